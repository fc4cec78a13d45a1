/*
 * Shows the queue of upcoming tracks passed in the launching intent inside a NextMusicFragment,
 * fixed to the storage type also given in that intent. The fragment reports its edited list
 * through updateActivity, and on back press that list is handed to the media browser helper as the
 * new next-music order. If the storage path for the launch type disappears on a mount change, the
 * screen closes.
 */
package jp.co.zenratix.neplayer;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.zenratix.neplayer.fragment.NextMusicFragment;
import jp.co.zenratix.neplayer.fragment.PlaylistFragment;
import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.fragment.base.FragmentUtil;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer_ver2.R;

public class NextMusicListActivity extends SongListActivity implements CustomDialogFragment.CallbackEvent, NextMusicFragment.OnActivityUpdateListener {
	public static final String PARAM_MUSICLIST = "PARAM_MUSICLIST";
	public static final String PARAM_STORAGE_TYPE = "PARAM_STORAGE_TYPE";
	public static final String CHANGED_MUSICLIST = "CHANGED_MUSICLIST";
    private ArrayList<Music> mMusicList;
    private ArrayList<Music> mResultMusicList;
	private ViewGroup layoutHeader;
	private ViewGroup layoutMoveItem;
	private Music mMusic;

	/**
	 * Both this and getInitialStorageType return the intent's storage type, so the tab stays on
	 * the storage the screen was opened for.
	 */
	@Override
	public String getFixSelectedTabType() {
		return getIntent().getStringExtra(PARAM_STORAGE_TYPE);
	}

	@Override
	public String getInitialStorageType() {
		return getIntent().getStringExtra(PARAM_STORAGE_TYPE);
	}

	/**
	 * Storage kind changes are ignored; the list stays on the storage given at launch.
	 */
	@Override
	protected void onChangeStorageKind(String storageType) {
	
	}

	@Override
	protected void onChangeStorageMountState(boolean isMounted) {
		super.onChangeStorageMountState(isMounted);
		
		NePlayerApplication app = (NePlayerApplication) getApplication();
		// A null path means the application no longer has a path for this storage type, which is
		// treated as the storage being gone.
		String storagePath = app.getStoragePath(getIntent().getStringExtra(PARAM_STORAGE_TYPE));
		if (storagePath == null) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		layoutHeader = (ViewGroup) findViewById(R.id.layoutHeader);
		layoutMoveItem = (ViewGroup) findViewById(R.id.layoutMoveItem);

		if (mMusicList == null) {
			mMusicList = new ArrayList<Music>();
		}
		// The list arrives as a serialized intent extra and replaces whatever was assigned just
		// above.
		mMusicList = (ArrayList<Music>) getIntent().getSerializableExtra(PARAM_MUSICLIST);

		TextView textViewMoveItemLabel = (TextView) findViewById(R.id.textViewMoveItemLabel);
		if (textViewMoveItemLabel != null) {
			textViewMoveItemLabel.setText(R.string.label_addplaylist);
		}
		if (layoutMoveItem != null) {
			layoutMoveItem.setVisibility(View.GONE);
		}

		if (layoutHeader != null) {
        	layoutHeader.setVisibility(View.GONE);
        }

		// Only on first creation; after recreation the fragment manager restores the existing
		// fragment instead of a second one being added.
		if (savedInstanceState == null) {
			NextMusicFragment fragment = NextMusicFragment.newInstance(mMusicList);
			FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.layoutMain, fragment, PlaylistFragment.TAG, false, false);
		}
	}

    /**
     * Null means the fragment never reported a change, so the player's queue is left as it was.
     */
    private void updatePlaylistOrder(ArrayList<Music> musicList) {
		if (musicList == null) {
			return;
		}

		getMediaBrowserHelper().updateNextMusicList(musicList);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_next_playlist;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		updatePlaylistOrder(mResultMusicList);
	}

	/**
	 * Called by NextMusicFragment with its current order; the list is only stored here and applied
	 * on back press.
	 */
	@Override
	public void updateActivity(ArrayList<Music> resultMusicList) {
		this.mResultMusicList = resultMusicList;
	}
}
