/*
 * Lets the user choose exactly four entries from a menu list and saves them as menu slots 0 to 3
 * in AppPreferenceManager, while a header shows up to five storage buttons. On first creation the
 * list is built with selected menus followed by non-selected ones. On recreation it is restored
 * from the saved-state bundle, so an unsaved selection survives. Row taps toggle selection through
 * the adapter and re-evaluate the finish button. Finishing writes the four slots and returns
 * RESULT_OK. The storage header is rebuilt in onCreate and again whenever the storage mount state
 * changes.
 */
package jp.co.zenratix.neplayer;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.adapter.OtherEditAdapter;
import jp.co.zenratix.neplayer.type.StorageType;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer.util.Menu;
import jp.co.zenratix.neplayer_ver2.R;

public class OtherActivity extends AppBaseActivity {

	/**
	 * Carries the menu list across activity recreation; it is written to the bundle under
	 * "SaveParams" and read back in onCreate.
	 */
	private static class SaveParams implements Serializable {

		private static final long serialVersionUID = -8550584264196802319L;

		public List<Menu> mMenuList;

	}

	private SaveParams mSaveParams;

	private final static int MAX_STORAGE_COUNT = 5;
	private ImageButton[] imageButtonStorage;
	private ImageView[] imageViewHeaderSeparator;
	private ListView list;
	private Button buttonSelectMenuFinish;
	private OtherEditAdapter mAdapter;

	/**
	 * Selection is toggled on the tapped row, then the finish button is re-evaluated so that it
	 * tracks the count after every tap.
	 */
	private final AdapterView.OnItemClickListener listenerItemClicked = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(mAdapter == null) {
				return;
			}
			Menu menu = (Menu)mAdapter.getItem(position);
			if(menu.isSelected()) {
				mAdapter.deleteSelected(position);
			}else {
				mAdapter.setSelected(position);
			}
			mAdapter.notifyDataSetChanged();

			refreshFinishButton();
		}
	};

	/**
	 * Enabled only at exactly four selected; with three or five selected the button stays
	 * disabled.
	 */
	private void refreshFinishButton() {
		if(buttonSelectMenuFinish != null && mAdapter != null) {
			buttonSelectMenuFinish.setEnabled((mAdapter.getSelectedCount() == 4));
		}
	}

	private final View.OnClickListener listenerClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id) {
			case R.id.imageButtonSelectMenuFinish:
				if(mAdapter == null) {
					return;
				}
				// This check keeps menuSel below from being indexed when fewer than four entries
				// are selected.
				if(mAdapter.getSelectedCount() != 4) {
					return;
				}
				
				// The array index becomes the preference slot number, so menuSel[0] goes to slot 0
				// and so on up to slot 3.
				Menu[] menuSel = mAdapter.getSelectedMenuWithOrderNo();
				AppPreferenceManager.sharedManager(getApplicationContext()).setMenuType(0, menuSel[0].getMenuType());
				AppPreferenceManager.sharedManager(getApplicationContext()).setMenuType(1, menuSel[1].getMenuType());
				AppPreferenceManager.sharedManager(getApplicationContext()).setMenuType(2, menuSel[2].getMenuType());
				AppPreferenceManager.sharedManager(getApplicationContext()).setMenuType(3, menuSel[3].getMenuType());
				setResult(RESULT_OK);
				finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Shows one header button per supported storage, capped at MAX_STORAGE_COUNT. Separator i-1
	 * sits before button i, so it is visible only when button i is. With two supported entries,
	 * buttons 0 and 1 and separator 0 are shown, while buttons 2 to 4 and separators 1 to 3 are
	 * gone.
	 */
	private void setupStorage() {
		Resources resources = getResources();
		NePlayerApplication myApp = (NePlayerApplication)getApplication();
		myApp.refreshStorageInfo();
		String[] supportedStorageList = myApp.getSupportedList();

		for(int i = 0; i < MAX_STORAGE_COUNT; i++) {
			String supportedStorage;
			boolean enabled;
			if(i >= supportedStorageList.length) {
				enabled = false;
			}else {
				enabled = true;
			}
			if(enabled) {
				supportedStorage = supportedStorageList[i];
				imageButtonStorage[i].setImageDrawable(StorageType.getDrawable(resources, supportedStorage));
				imageButtonStorage[i].setTag(supportedStorage);
				imageButtonStorage[i].setVisibility(View.VISIBLE);
				if(i > 0) {
					imageViewHeaderSeparator[i - 1].setVisibility(View.VISIBLE);
				}
			}else {
				imageButtonStorage[i].setVisibility(View.GONE);
				if(i > 0) {
					imageViewHeaderSeparator[i - 1].setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void onChangeStorageMountState(boolean changeStorage) {
		super.onChangeStorageMountState(changeStorage);
		setupStorage();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other);

		// リスト
		list = (ListView)findViewById(R.id.list);
		if(list != null) {
			// A restored bundle supplies the list as the user left it; otherwise selected menus
			// are placed ahead of non-selected ones.
			if(savedInstanceState != null) {
				mSaveParams = (SaveParams)savedInstanceState.getSerializable("SaveParams");
			}else {
				mSaveParams = new SaveParams();
				mSaveParams.mMenuList = new ArrayList<Menu>();
				mSaveParams.mMenuList.addAll(Menu.getSelectedMenuList(getApplicationContext()));
				mSaveParams.mMenuList.addAll(Menu.getNonSelectedMenuList(getApplicationContext()));
			}

			mAdapter = new OtherEditAdapter(getApplicationContext(), mSaveParams.mMenuList);
			list.setAdapter(mAdapter);
			list.setOnItemClickListener(listenerItemClicked);
		}

		buttonSelectMenuFinish = (Button)findViewById(R.id.imageButtonSelectMenuFinish);
		if(buttonSelectMenuFinish != null) {
			buttonSelectMenuFinish.setOnClickListener(listenerClicked);
		}
		
		//ストレージデバイス
        final String PACKAGE = getPackageName();
        // Buttons are looked up by the id names imageButtonStorage0 to imageButtonStorage4, and
        // each one starts disabled.
        imageButtonStorage = new ImageButton[MAX_STORAGE_COUNT];
        for(int i = 0; i < imageButtonStorage.length; i++) {
        	String resourceName = "imageButtonStorage" + i;
        	int id = getResources().getIdentifier(resourceName, "id", PACKAGE);
        	imageButtonStorage[i] = (ImageButton)findViewById(id);
        	imageButtonStorage[i].setEnabled(false);
        }

        // One separator sits between each adjacent pair of buttons, giving four, looked up as
        // imageViewHeaderSeparator0 to imageViewHeaderSeparator3.
        imageViewHeaderSeparator = new ImageView[MAX_STORAGE_COUNT - 1];
        for(int i = 0; i < imageViewHeaderSeparator.length; i++) {
        	String resourceName = "imageViewHeaderSeparator" + i;
        	int id = getResources().getIdentifier(resourceName, "id", PACKAGE);
        	imageViewHeaderSeparator[i] = (ImageView)findViewById(id);
        }
		// This runs only after both arrays are filled, because setupStorage indexes into them.
		setupStorage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Brings the button state in line with the current selection, including a selection
		// restored from the bundle.
		refreshFinishButton();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current menu list so that onCreate can rebuild it after recreation.
		outState.putSerializable("SaveParams", mSaveParams);
	}


}
