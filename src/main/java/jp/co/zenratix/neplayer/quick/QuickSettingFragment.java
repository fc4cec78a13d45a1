/*
 * Editor screen for one quick-setting entry, kept in mItem. The entry comes from the fragment
 * arguments or falls back to defaults. It is reloaded from the database by id on every onResume,
 * and updateUI copies it into the views. Title changes come from a dialog and location changes
 * from a picker activity; both are saved at once through updateQuick. The tap and repeat rows
 * replace this fragment with sub-screens, while the four toggle buttons only change mItem in
 * memory. Toggles are saved by onPause, which must run before the next onResume reload, otherwise
 * the reload would overwrite them.
 */
package jp.co.zenratix.neplayer.quick;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.fragment.base.FragmentUtil;
import jp.co.zenratix.neplayer.fragment.base.SongBaseFragment;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * クイックセッティングの編集画面
 * 
 */
public class QuickSettingFragment extends SongBaseFragment implements View.OnClickListener, CustomDialogFragment.CallbackEvent {

	public static final String TAG = QuickSettingFragment.class.getName();
	/**
	 * Request code for the rename dialog, checked in onResultDialogFragment.
	 */
	private static final int REQUEST_EDITQUICKSETTING = 101;

	private TextView textViewTitle;
	private TextView textViewLocation;
	private TextView textViewTap;
	private TextView textViewRepeat;
	private ViewGroup layoutQuickSetting;
	private ViewGroup layoutQuickLocation;
	private ViewGroup layoutTap;
	private ViewGroup layoutRepeat;
	private ViewGroup layoutShuffle;
	private ViewGroup layoutEqualizer;
	private ViewGroup layoutUSB;
	private ViewGroup layoutQuickHolder;
	private ViewGroup layoutQuickHolderArea;
	private ViewGroup layoutRepeatSeparator;
	private ViewGroup layoutShuffleSeparator;
	private ViewGroup layoutEqualizerSeparator;
	private ViewGroup layoutUSBSeparator;
	private ImageButton imageButtonShuffle;
	private ImageButton imageButtonEqualizer;
	private ImageButton imageButtonUSBDriver;
	private ImageButton imageButtonQuickHolder;

	/**
	 * Set in onAttach only when the host activity implements the interface, and cleared in
	 * onDetach.
	 */
	private OnQuickSettingListener mOnQuickSettingListener = null;

	/**
	 * The entry being edited. It is made non-null in onCreate and replaced in onResume with a
	 * fresh copy from the database.
	 */
	private QuickSettingItem mItem = null;
    /**
     * Because the picker is launched from this fragment, its result is delivered to this
     * fragment's onActivityResult under this code.
     */
    private static final int REQUEST_SELECT_EDIT_LOCATION     = 1001;

	/**
	 * The item is stored as a Parcelable under "mItem", which onCreate reads back. A null item is
	 * allowed, and onCreate then substitutes defaults.
	 */
	public static Bundle createBundle(QuickSettingItem item) {
	    Bundle bundle = new Bundle();
	    bundle.putParcelable("mItem", item);
	    return bundle;
	}

	/**
	 * Create Object
	 * 
	 */
	public static QuickSettingFragment newInstance() {
		// With no item, onCreate falls back to QuickSettingItem.createDefault().
		return QuickSettingFragment.newInstance(null);
	}

	/**
	 * Create Object
	 * 
	 */
	public static QuickSettingFragment newInstance(QuickSettingItem item) {
		QuickSettingFragment fragment = new QuickSettingFragment();
		fragment.setArguments(createBundle(item));
		return fragment;
	}

	/**
	 * Writes the whole item, then flags the application to refresh the quick holder. The flag is
	 * skipped when the fragment is no longer attached to an activity.
	 */
	private void updateQuick() {
	    QuickSettingHelper.updateItem(getActivity(), mItem);

        Activity activity = getActivity();
        if (activity != null) {
            NePlayerApplication application = (NePlayerApplication) activity.getApplication();
            if (application != null) {
                application.setForceUpdateQuicklHolder(true);
            }
        }
	}

	/**
	 * Needs the views bound in onCreateView, and redraws every one of them from mItem. Image level
	 * 1 shows a toggle as on and 0 as off.
	 */
	private void updateUI() {
        imageButtonShuffle.setImageLevel(mItem.isShuffle() ? 1 : 0);
        imageButtonEqualizer.setImageLevel(mItem.isEqualizer() ? 1 : 0);
        imageButtonUSBDriver.setImageLevel(mItem.isUSB() ? 1 : 0);
        imageButtonQuickHolder.setImageLevel(mItem.isQuickHolder() ? 1 : 0);
        textViewTitle.setText(mItem.getTitle());
        textViewLocation.setText(mItem.getDisplayLocationForUser(getActivity()));
        // タップ動作: 0 = 開く, 1 = 再生, 2 = 次へ
        switch (mItem.getTap()) {
        case 0:
            textViewTap.setText(R.string.IDS_LBL_QUICK_SETTING_TAP_OPEN);
            break;
        case 1:
            textViewTap.setText(R.string.IDS_LBL_QUICK_SETTING_TAP_PLAY);
            break;
        case 2:
            textViewTap.setText(R.string.IDS_LBL_QUICK_SETTING_TAP_NEXT);
            break;
        default:
            break;
        }

        // リピート: 0 = なし, 1 = 1曲, 2 = 全曲
        switch (mItem.getRepeat()) {
        case 0:
            textViewRepeat.setText(R.string.IDS_LBL_QUICK_SETTING_REPEAT_NONE);
            break;
        case 1:
            textViewRepeat.setText(R.string.IDS_LBL_QUICK_SETTING_REPEAT_ONE);
            break;
        case 2:
            textViewRepeat.setText(R.string.IDS_LBL_QUICK_SETTING_REPEAT_ALL);
            break;
        default:
            break;
        }

        // Only tap 1 shows the repeat, shuffle, equalizer and USB rows with their separators. The
        // quick holder area is hidden only for tap 2. For example, tap 0 hides the playback rows
        // but keeps the holder area, while tap 2 hides both.
        int visibleShuffle = (mItem.getTap() == 1) ? View.VISIBLE : View.GONE;
        int visibleQuickHolder = (mItem.getTap() != 2) ? View.VISIBLE : View.GONE;

        layoutRepeat.setVisibility(visibleShuffle);
        layoutShuffle.setVisibility(visibleShuffle);
        layoutEqualizer.setVisibility(visibleShuffle);
        layoutUSB.setVisibility(visibleShuffle);

        layoutRepeatSeparator.setVisibility(visibleShuffle);
        layoutShuffleSeparator.setVisibility(visibleShuffle);
        layoutEqualizerSeparator.setVisibility(visibleShuffle);
        layoutUSBSeparator.setVisibility(visibleShuffle);

        layoutQuickHolderArea.setVisibility(visibleQuickHolder);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
		// Sets the screen title every time the host activity is created, including after
		// recreation.
		changeTitle(getString(R.string.IDS_LBL_HOME_QUICK_SETTING));
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick changes the entry. Other results go to the superclass.
        if (requestCode == REQUEST_SELECT_EDIT_LOCATION && resultCode == Activity.RESULT_OK) {
            String displayLocation = data.getStringExtra("RESULT_DISPLAY_PATH");
            String location = data.getStringExtra("RESULT_PATH");
            String storageType = data.getStringExtra("RESULT_STORAGE_TYPE");
            boolean isMusic = data.getBooleanExtra("RESULT_IS_MUSIC", false);
            mItem.setDisplayLocation(displayLocation);
            mItem.setLocation(location);
            mItem.setStorageType(storageType);
            mItem.setMusic(isMusic);
            
            // Tap actions other than 0 are kept only for music locations. Otherwise tap resets to
            // 0, which also makes updateUI hide the playback rows.
            if (!mItem.isMusic()) {
                mItem.setTap(0);
            }
            
            // Saving before redrawing keeps the database and the screen in step, so the reload in
            // onResume sees the new location.
            updateQuick();
            updateUI();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof OnQuickSettingListener) {
			mOnQuickSettingListener = (OnQuickSettingListener) activity;
		}
	}

	@Override
	protected void onChangeStorage(String storageType) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layoutQuickSetting:
		    // The dialog targets this fragment with REQUEST_EDITQUICKSETTING, so its result
		    // arrives in this fragment's onResultDialogFragment, pre-filled with the current
		    // title.
		    MakeQuickSettingDialogFragment dialog = MakeQuickSettingDialogFragment.newInstance(true, mItem.getTitle());
		    dialog.showDialogIfNeeds(getFragmentManager(), this, REQUEST_EDITQUICKSETTING);
			break;
		case R.id.layoutQuickLocation:
	        Intent intent = new Intent(getActivity(), SelectLocationQuickSettingActivity.class);
	        intent.putExtra("PARAM_QUICK_SETTING_NAME", mItem.getTitle());
	        startActivityForResult(intent, REQUEST_SELECT_EDIT_LOCATION);
			break;
		// Replacing this editor runs its onPause, which saves mItem first. When the user comes
		// back, onResume reloads the entry from the database.
		case R.id.layoutTap: {
            QuickSettingTapFragment fragment = QuickSettingTapFragment.newInstance(mItem);
            FragmentUtil.replaceFragment(getFragmentManager(), R.id.layoutMain, fragment, QuickSettingTapFragment.TAG, true, true);
			break;
		}
		case R.id.layoutRepeat: {
            QuickSettingLoopFragment fragment = QuickSettingLoopFragment.newInstance(mItem);
            FragmentUtil.replaceFragment(getFragmentManager(), R.id.layoutMain, fragment, QuickSettingTapFragment.TAG, true, true);
			break;
		}
		// Taps on these rows do nothing; only the image buttons toggle.
		case R.id.layoutShuffle:
			break;
		case R.id.layoutEqualizer:
			break;
		case R.id.layoutUSB:
			break;
		case R.id.imageButtonShuffle:
	        // Each toggle changes mItem and its icon only, and onPause writes the change to the
	        // database.
	        mItem.setShuffle( !mItem.isShuffle() );
	        imageButtonShuffle.setImageLevel(mItem.isShuffle() ? 1 : 0);
			break;
		case R.id.imageButtonEqualizer:
	        mItem.setEqualizer( !mItem.isEqualizer() );
	        imageButtonEqualizer.setImageLevel(mItem.isEqualizer() ? 1 : 0);
			break;
		case R.id.imageButtonUSBDriver:
	        mItem.setUSB( !mItem.isUSB() );
	        imageButtonUSBDriver.setImageLevel(mItem.isUSB() ? 1 : 0);
			break;
		case R.id.imageButtonQuickHolder:
	        mItem.setQuickHolder( !mItem.isQuickHolder() );
	        imageButtonQuickHolder.setImageLevel(mItem.isQuickHolder() ? 1 : 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The argument item is null when built with newInstance(); the check below then supplies
		// defaults.
		if (getArguments() != null) {
			mItem = getArguments().getParcelable("mItem");
		}
		if (mItem == null) {
		    mItem = QuickSettingItem.createDefault();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		// Every view lookup must finish before updateUI runs below, because it touches all of
		// these fields.
		View view = inflater.inflate(R.layout.fragment_quick_setting, container, false);

		textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		textViewLocation = (TextView) view.findViewById(R.id.textViewLocation);
		textViewTap = (TextView) view.findViewById(R.id.textViewTap);
		textViewRepeat = (TextView) view.findViewById(R.id.textViewRepeat);
		layoutQuickSetting = (ViewGroup) view.findViewById(R.id.layoutQuickSetting);
		layoutQuickLocation = (ViewGroup) view.findViewById(R.id.layoutQuickLocation);
		layoutTap = (ViewGroup) view.findViewById(R.id.layoutTap);
		layoutRepeat = (ViewGroup) view.findViewById(R.id.layoutRepeat);
		layoutShuffle = (ViewGroup) view.findViewById(R.id.layoutShuffle);
		layoutEqualizer = (ViewGroup) view.findViewById(R.id.layoutEqualizer);
		layoutUSB = (ViewGroup) view.findViewById(R.id.layoutUSB);
		layoutQuickHolder = (ViewGroup) view.findViewById(R.id.layoutQuickHolder);
		layoutQuickHolderArea = (ViewGroup) view.findViewById(R.id.layoutQuickHolderArea);
		layoutRepeatSeparator = (ViewGroup) view.findViewById(R.id.layoutRepeatSeparator);
		layoutShuffleSeparator = (ViewGroup) view.findViewById(R.id.layoutShuffleSeparator);
		layoutEqualizerSeparator = (ViewGroup) view.findViewById(R.id.layoutEqualizerSeparator);
		layoutUSBSeparator = (ViewGroup) view.findViewById(R.id.layoutUSBSeparator);
		imageButtonShuffle = (ImageButton) view.findViewById(R.id.imageButtonShuffle);
		imageButtonEqualizer = (ImageButton) view.findViewById(R.id.imageButtonEqualizer);
		imageButtonUSBDriver = (ImageButton) view.findViewById(R.id.imageButtonUSBDriver);
		imageButtonQuickHolder = (ImageButton) view.findViewById(R.id.imageButtonQuickHolder);

		layoutQuickSetting.setOnClickListener(this);
		layoutQuickLocation.setOnClickListener(this);
        layoutTap.setOnClickListener(this);
		layoutRepeat.setOnClickListener(this);
		layoutShuffle.setOnClickListener(this);
		imageButtonShuffle.setOnClickListener(this);
		imageButtonEqualizer.setOnClickListener(this);
		imageButtonUSBDriver.setOnClickListener(this);
		imageButtonQuickHolder.setOnClickListener(this);

		// First draw from the argument item; onResume draws again after reloading from the
		// database.
		updateUI();

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mOnQuickSettingListener = null;
	}

	@Override
	public void onPause() {
	    // Saves before leaving so toggle changes reach the database before a sub-screen reads the
	    // entry or onResume reloads it.
	    updateQuick();
	    
		super.onPause();
		
	}

    @Override
    public void onResultDialogFragment(CustomDialogFragment fragment, String tag, Bundle bundle, int selectedButton, Object object) {
        // Cancel leaves the title unchanged. On OK the object is cast to the new name.
        if (fragment.getTargetRequestCode() == REQUEST_EDITQUICKSETTING && selectedButton == CustomDialogFragment.OK) {
            String title = (String) object;

            mItem.setTitle(title);

            updateQuick();
            updateUI();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Reloading by id picks up changes made by the tap and repeat sub-screens while this
        // fragment was replaced. Any in-memory edit not yet saved would be dropped here, which is
        // why onPause saves first.
        mItem = QuickSettingHelper.getItem(getContext(), mItem.getID());
        updateUI();
    }
}
