/*
 * Shows the streaming settings screen with an Apple Music login button and banner. The button's
 * label and color follow AppleUtils login state, refreshed when the activity is created and after
 * a confirmed logout. A button click either opens a logout confirmation dialog targeted at this
 * fragment or starts login. A banner click either records the "APPLE" streaming type and asks the
 * host to open the "STREAMING_APPLE" submenu, or starts login. Confirmed dialogs return through
 * onResultDialogFragment, which logs out, stops playback and refreshes the label.
 */
package jp.co.zenratix.neplayer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.co.zenratix.neplayer.CommonConfirmDialogFragment;
import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.SongSelectActivity;
import jp.co.zenratix.neplayer.applemusic.AppleUtils;
import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.fragment.base.OnOtherMenuEventListener;
import jp.co.zenratix.neplayer.fragment.base.SongBaseFragment;
import jp.co.zenratix.neplayer.music.MediaBrowserHelper;
import jp.co.zenratix.neplayer.spotify.SpotifyUtils;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer.util.ClickGuard;
import jp.co.zenratix.neplayer.view.ExtraLightTextButton;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * Streaming設定画面を表現するFragment
 *
 * Use the {@link StreamingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StreamingFragment extends SongBaseFragment implements CustomDialogFragment.CallbackEvent, View.OnClickListener {	
    public static final String TAG = StreamingFragment.class.getName();

	// Spotify操作 Code
	private final int REQUEST_CODE_SPOTIFY_LOGOUT = 5;

	// AppleMusic操作 Code
	private final int REQUEST_CODE_APPLE_LOGOUT = 6;

	/**
	 * Stays null when the activity does not implement OnOtherMenuEventListener, so the banner
	 * handler checks it before use.
	 */
	private OnOtherMenuEventListener mOnOtherMenuEventListener = null;
    /**
     * Every click on the button and banner goes through this guard before the switch in onClick
     * runs.
     */
    private ClickGuard mClickGuard = new ClickGuard();

    private ExtraLightTextButton mLoginApple;
    private ImageView mBannerApple;


    /**
	 * Create instance
	 * @return New instance.
	 */
    public static StreamingFragment newInstance() {
		StreamingFragment fragment = new StreamingFragment();
        fragment.setArguments(createBundle());
		return fragment;
    }

    public static Bundle createBundle(){
    	return new Bundle();
	}

	public StreamingFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	/**
	 * Reads mLoginApple, so it must run after onCreateView has bound the button. onActivityCreated
	 * and the dialog result satisfy this.
	 */
	public void notifyLoginState() {
		// AppleMusicがログインOKかどうかで表示切替
		if (AppleUtils.isLoggedIn(getContext())) {
			mLoginApple.setText(R.string.logout);
			mLoginApple.setTextColor(getResources().getColor(R.color.white));
		} else {
			mLoginApple.setText(R.string.IDS_Login);
			mLoginApple.setTextColor(getResources().getColor(R.color.sctl_tel_color));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		changeTitle(getString(R.string.IDS_TABTITLE_STREAMING));
		notifyLoginState();
        NePlayerApplication app = (NePlayerApplication)getActivity().getApplication();
        app.sendScreenView(getActivity(), getString(R.string.IDS_TABTITLE_STREAMING));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_streaming, container, false);
		
		mLoginApple = rootView.findViewById(R.id.btn_apple_login);
		mBannerApple = rootView.findViewById(R.id.img_apple_banner);

		mLoginApple.setOnClickListener(this);
		mBannerApple.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mOnOtherMenuEventListener = null;
	}
	
	@Override
	protected void onChangeStorage(String targetFolderPath) {
	}

	@Override
	protected String storageGroupType() {
		return "NONE";
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof OnOtherMenuEventListener){
			mOnOtherMenuEventListener = (OnOtherMenuEventListener)activity;
		}
	}

	@Override
	public void onResultDialogFragment(CustomDialogFragment dialog, String tag, Bundle data,
			int resultCode, Object selectedObject) {
		// The request code is the one passed to showDialogIfNeeds. For example, a confirmed dialog
		// with code 6 logs out of Apple Music. Non-OK results do nothing.
		int requestCode = dialog.getTargetRequestCode();
		if (resultCode == CustomDialogFragment.OK) {
			if (requestCode == REQUEST_CODE_SPOTIFY_LOGOUT) {
				SpotifyUtils.logoutSpotify(getContext());
			} else if (requestCode == REQUEST_CODE_APPLE_LOGOUT) {
				// AppleMusicログアウト
				AppleUtils.logoutAppleMusic(getContext());
			}
			// オンライン再生の停止
			if (getActivity() instanceof SongSelectActivity) {
				MediaBrowserHelper mediaBrowser = ((SongSelectActivity) getActivity()).getMediaBrowserHelper();
				if (mediaBrowser != null) {
					mediaBrowser.stop();
				}
			}
			notifyLoginState();
		}
	}

	@Override
	public void onClick(final View v) {
		// The handler receives the clicked view from the guard and switches on its id, so one
		// listener serves both the button and the banner.
		mClickGuard.click(v, new ClickGuard.OnClickListener() {
			@Override
			public void handle(View view) {
				switch(view.getId()){
					case R.id.btn_apple_login:
						if(AppleUtils.isLoggedIn(getContext())){
							final CommonConfirmDialogFragment dialog = CommonConfirmDialogFragment
									.newInstance(getString(R.string.IDS_LBL_SPOTIFY_LOGOUT_CONFIRMATION));
							// Targeting this fragment with REQUEST_CODE_APPLE_LOGOUT routes the
							// dialog's answer back to onResultDialogFragment.
							dialog.showDialogIfNeeds(getFragmentManager(), StreamingFragment.this, REQUEST_CODE_APPLE_LOGOUT);
						}else{
							AppleUtils.loginAppleMusic(getActivity());
						}
						break;
					case R.id.img_apple_banner:
						if(AppleUtils.isLoggedIn(getContext())){
							// The streaming type is recorded before navigation, and only when
							// already logged in.
							AppPreferenceManager.sharedManager(getContext())
									.addStreamingType("APPLE");
							// AppleMusic用のLibaryを表示
							if(mOnOtherMenuEventListener != null) {
								mOnOtherMenuEventListener.onSelectedSubMenu(StreamingFragment.this, "STREAMING_APPLE", false);
							}
						} else {
							AppleUtils.loginAppleMusic(getActivity());

						}
						break;
					default:break;
				}
			}
		});
	}

}
