/*
 * Screen where the user switches quick play on or off and picks the action it performs. Every
 * change goes through the shared NeQuickPlayManager, and updateUI redraws from it. updateUI runs
 * after the view is built, on resume, after the toggle button is pressed, and after the selection
 * dialog reports back under REQUEST_SELECT_MENU.
 */
package jp.co.zenratix.neplayer.quick;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.fragment.base.SongBaseFragment;
import jp.co.zenratix.neplayer.fragment.dialog.QuickPlaySettingDialogFragment;
import jp.co.zenratix.neplayer_ver2.R;

public class QuickPlaySettingFragment extends SongBaseFragment implements View.OnClickListener, CustomDialogFragment.CallbackEvent {
	public static final String TAG = QuickPlaySettingFragment.class.getName();
	private TextView textViewTap;
	private ViewGroup layoutQuickSetting;
	private ViewGroup layoutTap;
	private ImageButton imageButtonQuickSetting;
	/**
	 * Request code given to the selection dialog; onResultDialogFragment checks it to recognise
	 * that dialog's result.
	 */
	private static final int REQUEST_SELECT_MENU = 101;

	public static Bundle createBundle() {
		Bundle args = new Bundle();

		return args;
	}

	public static QuickPlaySettingFragment newInstance() {
		QuickPlaySettingFragment fragment = new QuickPlaySettingFragment();
		final Bundle args = createBundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View m = inflater.inflate(R.layout.fragment_quick_play, container, false);
		textViewTap = (TextView) m.findViewById(R.id.textViewTap);
		layoutQuickSetting = (ViewGroup) m.findViewById(R.id.layoutQuickSetting);
		layoutTap = (ViewGroup) m.findViewById(R.id.layoutTap);
		imageButtonQuickSetting = (ImageButton) m.findViewById(R.id.imageButtonQuickSetting);

		layoutQuickSetting.setOnClickListener(this);
		layoutTap.setOnClickListener(this);
		imageButtonQuickSetting.setOnClickListener(this);
		// The views are filled here once, and onResume refreshes them so changes made elsewhere
		// appear when the screen returns.
		updateUI();

		return m;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateUI();
	}

	private void updateUI() {
		NeQuickPlayManager manager = NeQuickPlayManager.sharedManager(getActivity());
		// The button's drawable level follows the enabled flag: 1 when on, 0 when off.
		imageButtonQuickSetting.setImageLevel(manager.getQuickPlayEnabled() ? 1 : 0);
		textViewTap.setText(manager.getCurrentQuickPlayTypeName());
	}

	@Override
	protected void onChangeStorage(String storageKind) {
	}

	/**
	 * アクティビティがフラグメントにアタッチされる際に呼び出されます。
	 *
	 * @param activity
	 *            フラグメントがアタッチされるアクティビティ
	 */
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * アクティビティからフラグメントが分離される際に呼び出されます。
	 */
	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		changeTitle(getString(R.string.IDS_LBL_MENU_QUICK_PLAY_SETTING));
	}

	@Override
	public void onResultDialogFragment(CustomDialogFragment dialog, String actionTag, Bundle arg, int result, Object tag) {
		// Only the selection dialog's result causes a redraw, whatever the result code, so the
		// label shows the newly chosen action.
		if ( dialog.getTargetRequestCode() == REQUEST_SELECT_MENU){
			updateUI();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutTap:
			QuickPlaySettingDialogFragment dialog = QuickPlaySettingDialogFragment.newInstance();
			// This fragment is the dialog's target with REQUEST_SELECT_MENU, so the outcome
			// returns to onResultDialogFragment.
			dialog.showDialogIfNeeds(getFragmentManager(), this, REQUEST_SELECT_MENU);
			break;
		case R.id.imageButtonQuickSetting:
			// The enabled flag is inverted in preferences, and the button is redrawn at once.
			NeQuickPlayManager.sharedManager(getActivity()).setQuickPlayEnabled(!NeQuickPlayManager.sharedManager(getActivity()).getQuickPlayEnabled());
			updateUI();
			break;
		case R.id.layoutQuickSetting:
			// Clicks on the quick setting row are accepted but do nothing.
			break;
		}
	}
}
