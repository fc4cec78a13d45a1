/*
 * Home screen fragment: it shows a "last played" card, store and service banners, and a two-column
 * grid of quick-setting shortcuts. The card is filled from AppPreferenceManager's current play
 * content when the activity is created and again on each local broadcast whose action is
 * LAST_PLAYED_INTENT_KEY; the receiver is registered in onAttach and removed in onDetach. View
 * clicks go through a ClickGuard, then a switch on the view id starts sign-in activities, opens
 * dialogs, replays the stored track or hands off to the host activity. The quick grid is rebuilt
 * on every onResume, and its taps are forwarded to the host's OnOtherMenuEventListener.
 */
package jp.co.zenratix.neplayer.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.CommonAlertDialogFragment;
import jp.co.zenratix.neplayer.DemoDownloadActivity;
import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.ProductDefine;
import jp.co.zenratix.neplayer.adapter.callback.LoadUrlImageCallback;
import jp.co.zenratix.neplayer.applemusic.AppleUtils;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.fragment.base.OnOtherMenuEventListener;
import jp.co.zenratix.neplayer.fragment.base.SongBaseFragment;
import jp.co.zenratix.neplayer.fragment.dialog.ImportSettingsDialogFragment;
import jp.co.zenratix.neplayer.mora.EOnkyoSigninActivity;
import jp.co.zenratix.neplayer.mora.MoraSigninActivity;
import jp.co.zenratix.neplayer.mora.OtotoySigninActivity;
import jp.co.zenratix.neplayer.music.MusicInfo;
import jp.co.zenratix.neplayer.query.Common;
import jp.co.zenratix.neplayer.quick.QuickSettingHelper;
import jp.co.zenratix.neplayer.quick.QuickSettingItem;
import jp.co.zenratix.neplayer.spotify.SpotifyUtils;
import jp.co.zenratix.neplayer.type.FormatType;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer.util.AudioFileUtil;
import jp.co.zenratix.neplayer.util.ClickGuard;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer.util.ViewUtil;
import jp.co.zenratix.neplayer.view.AsyncImageView;
import jp.co.zenratix.neplayer.view.AsyncTextView;
import jp.co.zenratix.neplayer.view.ExtraLightTextView;
import jp.co.zenratix.neplayer.view.RegularTextView;
import jp.co.zenratix.neplayer_ver2.R;

public class HomeFragment extends SongBaseFragment implements View.OnClickListener {
	public final static String TAG = HomeFragment.class.getName();

	/**
	 * Broadcast action that makes the card reload; the receiver ignores the Intent's extras and
	 * re-reads the stored play content, so a sender only needs to save the content and then
	 * broadcast this action.
	 */
	public static final String LAST_PLAYED_INTENT_KEY = "_LAST_PLAYED_INTENT_KEY";

	/**
	 * Set in onAttach only when the host activity implements the interface, and cleared in
	 * onDetach; every use checks for null, so without such a host the taps that depend on it do
	 * nothing.
	 */
	private OnOtherMenuEventListener mOnOtherMenuEventListener = null;

	/**
	 * Every click on this fragment's views passes through this guard, which decides whether the
	 * switch in handle runs.
	 */
	private ClickGuard mClickGuard = new ClickGuard();

	/**
	 * Can fire before onCreateView, because it is registered in onAttach; setLastPlayedMusicInfo
	 * returns early while relativeLayOutLastPlay is still null.
	 */
	private BroadcastReceiver lastPlayUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setLastPlayedMusicInfo(
					AppPreferenceManager.sharedManager(getActivity()).getCurrentPlayContent());
		}
	};

	private RelativeLayout relativeLayOutLastPlay;
	private RegularTextView textViewTitle;
	private ExtraLightTextView textViewTime;
	private ExtraLightTextView textViewFormat;
	private ExtraLightTextView textViewArtist;
	private RegularTextView textViewTrackNo;
	private AsyncTextView textViewSamplingrate;
	private AsyncImageView imageViewThumbnail;
	private ImageView imageViewArrow;
	private RegularTextView textViewTitleLastPlay;
	private ImageView imageViewAppleMusicBanner;
	private ImageView imageViewMoraBanner;
	private ImageView imageViewEonkyoMusicBanner;
	/**
	 * Shown instead of imageViewEonkyoMusicBanner in the ASUS variation; both open the same
	 * sign-in screen.
	 */
	private ImageView imageViewEonkyoMusicBannerForASUS;
	private RegularTextView textViewBuyEOnkyoDestinationSetting;
	private ImageView imageViewOttotoyMusicBanner;
	/**
	 * Bound to R.id.imageViewSpecialContentLink; a tap opens DemoDownloadActivity.
	 */
	private ImageView imageViewRadiusInfoLink;
	/**
	 * Bound to R.id.buttonImportDestinationSetting; a tap opens ImportSettingsDialogFragment.
	 */
	private RegularTextView textViewSpecialContentTitle;
	private RecyclerView recyclerViewQuick;

	/**
	 * Returns an empty Bundle; the fragment reads no argument values.
	 */
	public static Bundle createBundle() {
		Bundle args = new Bundle();
		return args;
	}

	/**
	 * Please use it to create an instance of the fragment
	 */
	public static HomeFragment newInstance() {
		HomeFragment fragment = new HomeFragment();
		fragment.setArguments(createBundle());
		return fragment;
	}

	/**
	 * Android recreates fragments through this public no-argument constructor, so state must come
	 * from arguments and not from constructor parameters.
	 */
	public HomeFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		textViewTitle = (RegularTextView) view.findViewById(R.id.textViewTitle);
		textViewTime = (ExtraLightTextView) view.findViewById(R.id.textViewTime);
		textViewFormat = (ExtraLightTextView) view.findViewById(R.id.textViewFormat);
		textViewArtist = (ExtraLightTextView) view.findViewById(R.id.textViewArtist);
		textViewTrackNo = (RegularTextView) view.findViewById(R.id.textViewTrackNo);
		textViewSamplingrate = (AsyncTextView) view.findViewById(R.id.textViewSamplingrate);
		imageViewArrow = (ImageView) view.findViewById(R.id.imageViewArrow);
		imageViewAppleMusicBanner = (ImageView) view.findViewById(R.id.imageViewAppleMusicBanner);
		imageViewMoraBanner = (ImageView) view.findViewById(R.id.imageViewMoraBanner);
		imageViewEonkyoMusicBanner = (ImageView) view.findViewById(R.id.imageViewEonkyoMusicBanner);
		imageViewEonkyoMusicBannerForASUS = (ImageView) view.findViewById(R.id.imageViewEonkyoMusicBannerForASUS);
		textViewBuyEOnkyoDestinationSetting = (RegularTextView) view.findViewById(R.id.textViewBuyEOnkyoDestinationSetting);
		imageViewOttotoyMusicBanner = (ImageView) view.findViewById(R.id.imageViewOttotoyMusicBanner);
		imageViewRadiusInfoLink = (ImageView) view.findViewById(R.id.imageViewSpecialContentLink);
		imageViewThumbnail = (AsyncImageView) view.findViewById(R.id.imageViewThumbnail);
		relativeLayOutLastPlay = (RelativeLayout) view.findViewById(R.id.relativeLayOutLastPlay);
		textViewTitleLastPlay = (RegularTextView) view.findViewById(R.id.textViewTitleLastPlay);
		textViewSpecialContentTitle = (RegularTextView) view.findViewById(R.id.buttonImportDestinationSetting);
		recyclerViewQuick = (RecyclerView) view.findViewById(R.id.recyclerViewQuick);


		relativeLayOutLastPlay.setOnClickListener(this);
		imageViewArrow.setOnClickListener(this);
		imageViewAppleMusicBanner.setOnClickListener(this);
		imageViewMoraBanner.setOnClickListener(this);
		imageViewEonkyoMusicBanner.setOnClickListener(this);
		imageViewEonkyoMusicBannerForASUS.setOnClickListener(this);
		imageViewOttotoyMusicBanner.setOnClickListener(this);
		textViewSpecialContentTitle.setOnClickListener(this);
		imageViewRadiusInfoLink.setOnClickListener(this);
		textViewBuyEOnkyoDestinationSetting.setOnClickListener(this);

		// Variation switch: ASUS builds show the buy-destination text and the ASUS banner, and
		// every other build shows the standard banner. Exactly one e-onkyo banner is visible
		// either way.
		if ("ASUS".equals(ProductDefine.getVariation())) {
			textViewBuyEOnkyoDestinationSetting.setVisibility(View.VISIBLE);
			imageViewEonkyoMusicBanner.setVisibility(View.GONE);
			imageViewEonkyoMusicBannerForASUS.setVisibility(View.VISIBLE);
		} else {
			textViewBuyEOnkyoDestinationSetting.setVisibility(View.GONE);
			imageViewEonkyoMusicBanner.setVisibility(View.VISIBLE);
			imageViewEonkyoMusicBannerForASUS.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so the view fields are set before the card is filled for the
		// first time.
		changeTitle(getString(R.string.home_screen_title));

		NePlayerApplication application = (NePlayerApplication) getActivity().getApplication();
		application.sendScreenView(getActivity(), getString(R.string.home_screen_title));

		setLastPlayedMusicInfo(
				AppPreferenceManager.sharedManager(getActivity()).getCurrentPlayContent());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof OnOtherMenuEventListener) {
			mOnOtherMenuEventListener = (OnOtherMenuEventListener) activity;
		}

		// Registered on the application context's LocalBroadcastManager. onDetach uses the same
		// instance to unregister, so the pair must stay symmetric.
		LocalBroadcastManager.getInstance(activity.getApplicationContext())
				.registerReceiver(lastPlayUpdateReceiver,
						new IntentFilter(LAST_PLAYED_INTENT_KEY));
	}

	@Override
	public void onDetach() {
		mOnOtherMenuEventListener = null;

		// super.onDetach is called only after this block, so getActivity still returns the host
		// while the receiver is removed.
		if (getActivity() != null) {
			LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
					.unregisterReceiver(lastPlayUpdateReceiver);
		}

		super.onDetach();
	}

	//-------------------------------------------------------------------------
	// override SongBaseFragment
	//-------------------------------------------------------------------------
	@Override
	protected String storageGroupType() {
		// This screen uses the storage group "NONE" and shows no storage-specific list, so
		// onChangeStorage below ignores storage changes.
		return "NONE";
	}

	@Override
	protected void onChangeStorage(String type) {
	}

	//-------------------------------------------------------------------------
	// override View.OnClickListener
	//-------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		// The anonymous handler runs only if ClickGuard calls it; any id not matched below is
		// ignored.
		mClickGuard.click(v, new ClickGuard.OnClickListener() {
			@Override
			public void handle(View v) {
				switch (v.getId()) {
					case R.id.imageViewMoraBanner:
						startActivity(new Intent(getActivity(), MoraSigninActivity.class));
						break;
					case R.id.imageViewEonkyoMusicBanner:
					// Both e-onkyo banners share one target, and only one of them is visible in a
					// given variation.
					case R.id.imageViewEonkyoMusicBannerForASUS:
						startActivity(new Intent(getActivity(), EOnkyoSigninActivity.class));
						break;
					case R.id.imageViewAppleMusicBanner:
						onAppleMusicClick();
						break;
					case R.id.imageViewOttotoyMusicBanner:
						startActivity(new Intent(getActivity(), OtotoySigninActivity.class));
						break;
					case R.id.buttonImportDestinationSetting: {
						ImportSettingsDialogFragment fragment = ImportSettingsDialogFragment.newInstance();
						fragment.showDialogIfNeeds(getFragmentManager());
						break;
					}
					case R.id.imageViewSpecialContentLink: {
						Intent intent = new Intent(getContext(), DemoDownloadActivity.class);
						startActivity(intent);
						break;
					}
					case R.id.imageViewArrow:
					case R.id.relativeLayOutLastPlay: {
						// The content is read again at tap time, not taken from what the card
						// shows. With null content the tap does nothing; if playCurrentMusic
						// returns false, a short toast reports the playback error.
						PlayContentEx content = AppPreferenceManager.sharedManager(getActivity()).getCurrentPlayContent();
						if (content != null) {
							if (playCurrentMusic(HomeFragment.this, content) == false) {
								Toast toast = Toast.makeText(getActivity(), getString(R.string.IDS_LBL_MUSICPLAY_ERROR), Toast.LENGTH_SHORT);
								toast.show();
							}
						}
						break;
					}
					case R.id.textViewBuyEOnkyoDestinationSetting : {
						// The purchase-destination link is delegated to the application object
						// with the current activity.
						NePlayerApplication application = (NePlayerApplication) getActivity().getApplication();
						application.linkEOnkyo(getActivity());
						break;
					}
				}
			}
		});
	}

	//-------------------------------------------------------------------------
	// onResume
	//-------------------------------------------------------------------------
	@Override
	public void onResume() {
		super.onResume();

		// RecyclerViewの初期化
		List<QuickSettingItem> data = new ArrayList<>();
		// The list is rebuilt on every resume, so changes made on the quick-setting screen appear
		// on return. With no saved items it becomes [heading with ID -1, trailing item]; with
		// three saved items it becomes [item, item, item, trailing item].
		data.addAll(QuickSettingHelper.createList(getActivity()));
		// Quick設定Itemがデータなしの場合、「Quick」を追加する
		if (data.isEmpty()) {
			QuickSettingItem item = new QuickSettingItem();
			item.setID(QuickAdapter.QUICK_NOTHING_ID);
			data.add(item);
		}
		//  「Quick設定」を追加する。
		data.add(new QuickSettingItem());

		// A new adapter is created each time, and the adapter keeps a reference to this list
		// rather than a copy.
		final QuickAdapter adapter = new QuickAdapter(data);
		adapter.setOnItemClickListener(quickItemClickListener);
		recyclerViewQuick.setAdapter(adapter);
		// Two columns, vertical scrolling, not reversed; with three saved items plus the trailing
		// item the grid shows two rows of two.
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
		recyclerViewQuick.setLayoutManager(layoutManager);


	}

	/**
	 * Spotify flow: when already linked, it adds "SPOTIFY" as a streaming type and asks the host
	 * to open the STREAMING_SPOTIFY submenu. Otherwise it starts the Spotify login if the app is
	 * installed, and if not it shows a welcome-message dialog.
	 */
	@Deprecated
	private void onSpotifyClick() {
		FragmentActivity activity = getActivity();
		// Login and dialogs need a live activity, so the method returns quietly when the fragment
		// is detached.
		if (activity == null) return;

		// SPOTIFYが連携していれば
		if (SpotifyUtils.isSpotifyLogedIn(getContext())) {
			// 連携していればデータソースを切り替えて、連携データを表示する
			AppPreferenceManager.sharedManager(getContext()).addStreamingType("SPOTIFY");
			if (mOnOtherMenuEventListener != null) {
				mOnOtherMenuEventListener.onSelectedSubMenu(this, "STREAMING_SPOTIFY", false);
			}
		} else {
			// 連携していなければSPOTIFYの連携を開始する
			if (SpotifyUtils.isSpotifyInstalled(getContext())) {
				// SPOTIFYアプリがインストールされていれば
				SpotifyUtils.loginSpotify(activity);
			} else {
				// インストールされていなければメッセージを出す
				CommonAlertDialogFragment fragment =
						CommonAlertDialogFragment.newInstance(
								getString(R.string.IDS_LBL_SPOTIFY_WELCOM_MESSAGE));
				// The dialog goes on the child fragment manager, so it is tied to this fragment's
				// lifecycle.
				fragment.showDialogIfNeeds(getChildFragmentManager(), null, 0);
			}
		}
	}

	/**
	 * Apple Music Icon Click
	 */
	private void onAppleMusicClick() {
		// Same pattern as the Spotify flow: when logged in, Apple Music is added as a streaming
		// type and the host opens its submenu; otherwise the Apple Music login is started on the
		// activity.
		FragmentActivity activity = getActivity();
		if (activity == null) return;

		// Apple Music login check
		if (AppleUtils.isLoggedIn(getContext())) {
			// Change stream menu
			AppPreferenceManager.sharedManager(getContext()).addStreamingType("APPLE");
			// Refresh apple
			if (mOnOtherMenuEventListener != null) {
				// Skipped silently when no host listener is attached; the streaming type above has
				// already been saved by then.
				mOnOtherMenuEventListener.onSelectedSubMenu(this, "STREAMING_APPLE", false);
			}
		} else {
			// login
			AppleUtils.loginAppleMusic(activity);
		}
	}

	/**
	 * Set last played music information
	 *
	 * @param info
	 */
	private void setLastPlayedMusicInfo(PlayContentEx info) {

		// Views are not created yet
		if (relativeLayOutLastPlay == null) {
			// Views not created yet, or this is a broadcast before onCreateView; the next call
			// from onActivityCreated fills the card.
			return;
		}

		// No stored content: the card and its heading are hidden together, so no empty heading is
		// left on screen.
		if (info == null) {
			relativeLayOutLastPlay.setVisibility(View.GONE);
			textViewTitleLastPlay.setVisibility(View.GONE);
			return;
		}

		Music music = info.curMusic;
		if (music == null) {
			relativeLayOutLastPlay.setVisibility(View.GONE);
			textViewTitleLastPlay.setVisibility(View.GONE);
			return;
		}
		// Spotify music is not displayed when not logged in
		if (music.isSpotifyMusic() && !SpotifyUtils.isSpotifyLogedIn(getActivity())) {
			// A Spotify track is hidden while the user is signed out, even though it is still the
			// stored current content.
			relativeLayOutLastPlay.setVisibility(View.GONE);
			textViewTitleLastPlay.setVisibility(View.GONE);
			return;
		}
		// apple not show music for user because not login
		if (music.isAppleMusic() && !AppleUtils.isLoggedIn(getActivity())) {
			relativeLayOutLastPlay.setVisibility(View.GONE);
			textViewTitleLastPlay.setVisibility(View.GONE);
			return;
		}

		// Reached only when all checks pass: views exist, the content and curMusic are non-null,
		// and any Spotify or Apple track has its service logged in.
		relativeLayOutLastPlay.setVisibility(View.VISIBLE);
		textViewTitleLastPlay.setVisibility(View.VISIBLE);

		// If any call in this block throws, the exception is logged and the remaining fields keep
		// their earlier text. The visibility and thumbnail steps below still run.
		try {
			ViewUtil.setMarqueeText(textViewTitle, music.getTitle());
			// The artist line joins singer and album, for example "Singer / Album".
			ViewUtil.setMarqueeText(textViewArtist, music.getSinger() + " / " + music.getAlbum());
			// The duration is truncated to int before Common.toTime formats it.
			ViewUtil.setMarqueeText(textViewTime, Common.toTime((int) music.getTime()));
			String formatTypeStr = FormatType.getFormat(music.getFormatType());
			// FormatType reports "unknown" for formats it cannot name. A streaming track then
			// shows the streaming label and a local file shows the unknown label.
			if (formatTypeStr.equals("unknown")) {
				if (music.isStreamingService()) {
					formatTypeStr = getResources().getString(R.string.IDS_LBL_FORMAT_STREAMING);
				} else {
					formatTypeStr = getResources().getString(R.string.label_unknown_genre);
				}
			}
			textViewFormat.setText(formatTypeStr);
			textViewSamplingrate.setText(
					AudioFileUtil.getSamplingRateAndBitCountString(music.getSamplingrate(), music.getBit()));
			// One drawable, chosen from sampling rate and bit depth, is used as the background of
			// both badges so they match.
			int resId = AudioFileUtil.getSamplingrateDrawableId(music.getSamplingrate(), music.getBit());
			textViewFormat.setBackgroundResource(resId);
			textViewSamplingrate.setBackgroundResource(resId);

		} catch (Exception e) {
			LogExt.printStackTrace(e);
		}

		// Hide format information for streaming
		if (music.isStreamingService()) {
			textViewFormat.setVisibility(View.GONE);
			textViewSamplingrate.setVisibility(View.GONE);
		} else {
			textViewFormat.setVisibility(View.VISIBLE);
			textViewSamplingrate.setVisibility(View.VISIBLE);
		}

		// Jacket image
		try {
			String thumbnailPath = new MusicInfo(getContext(), info.curMusic, true).getAlbumArtUrl();
			if (thumbnailPath != null && thumbnailPath.length() > 0) {
				if(thumbnailPath.toLowerCase().startsWith("http")) {
					LoadUrlImageCallback callback = new LoadUrlImageCallback(getContext(), thumbnailPath, null) {

						@Override
						public void onLoadComplete() {

						}
					};
					imageViewThumbnail.loadStart(callback);
				} else {
					File file = new File(thumbnailPath);
					imageViewThumbnail.setImageURI(Uri.fromFile(file));
				}
			} else {
				// No jacket image: show the default icon
				imageViewThumbnail.setImageResource(R.drawable.old_icon04);
			}
		} catch (IOException e) {
			LogExt.printStackTrace(e);
			imageViewThumbnail.setImageResource(R.drawable.old_icon04);

		}

	}

	//-------------------------------------------------------------------------
	// Quick RecyclerView 用の Adapter
	//-------------------------------------------------------------------------
	private static class QuickAdapter extends RecyclerView.Adapter<QuickAdapter.ViewHolder> {
		/**
		 * Sentinel IDs: -1 marks the "Quick" heading that is added only when there are no saved
		 * items, and 0 marks the quick-settings button. Any item whose ID is 0 is drawn as that
		 * button.
		 */
		public static final long QUICK_NOTHING_ID = -1;
		public static final long QUICK_SETTING_ID = 0;

		/**
		 * Held by reference; getItemCount and onBindViewHolder read it directly.
		 */
		private final List<QuickSettingItem> mQuickSettingList;
		private OnItemClickListener mOnItemClickListener;
		public void setOnItemClickListener(OnItemClickListener listener) {
			mOnItemClickListener = listener;
		}

		/**
		 * Two callbacks: a tap on a saved quick item, and a tap on the quick-settings button.
		 */
		interface OnItemClickListener {
			void onItemClick(QuickSettingItem item);
			void onQuickSettingClick();
		}

		public QuickAdapter(List<QuickSettingItem> data) {
			mQuickSettingList = data;
		}

		@Override
		public int getItemCount() {
			return mQuickSettingList.size();
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			final QuickSettingItem item = mQuickSettingList.get(position);
			// Each branch sets the visibility of all three child views, because RecyclerView
			// reuses holders and a holder bound as a heading may later be bound as an item or as
			// the button.
			if (item.getID() == QUICK_SETTING_ID) {
				// "Quick Settings" ボタン
				holder.layoutBackground.setBackground(null);
				holder.textViewTitle.setVisibility(View.GONE);
				holder.imageViewIcon.setVisibility(View.GONE);
				holder.buttonQuickSetting.setVisibility(View.VISIBLE);
				holder.buttonQuickSetting.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnItemClickListener != null) {
							mOnItemClickListener.onQuickSettingClick();
						}
					}
				});
			} else if (item.getID() == QUICK_NOTHING_ID) {
				// Quick 見出し
				holder.layoutBackground.setBackground(null);
				holder.textViewTitle.setVisibility(View.VISIBLE);
				holder.imageViewIcon.setVisibility(View.GONE);
				holder.buttonQuickSetting.setVisibility(View.GONE);
				// The heading branch sets no click listener.
				holder.textViewTitle.setText(R.string.IDS_LBL_HOME_QUICK);
			} else {
				// 各クイック

				// 背景
				holder.layoutBackground.setBackgroundResource(R.drawable.shape_round_quick);
				holder.textViewTitle.setVisibility(View.VISIBLE);
				holder.imageViewIcon.setVisibility(View.VISIBLE);
				holder.buttonQuickSetting.setVisibility(View.GONE);
				holder.textViewTitle.setText(item.getTitle());

				// アイコン
				switch (item.getTap()) {
					case 0:
						holder.imageViewIcon.setImageResource(R.drawable.icon_home_library);
						break;
					case 1:
						holder.imageViewIcon.setImageResource(R.drawable.icon_home_quick);
						break;
					case 2:
						holder.imageViewIcon.setImageResource(R.drawable.icon_home_quick);
						break;
					default:
						break;
				}

				// The click forwards the item captured at bind time, so a rebind with another
				// position replaces the listener with the new item.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnItemClickListener != null) {
							mOnItemClickListener.onItemClick(item);
						}
					}
				});
			}

		}

		@Override
		public QuickAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			Context context = viewGroup.getContext();
			LayoutInflater inflater = LayoutInflater.from(context);

			// Inflate the custom layout
			View contactView = inflater.inflate(R.layout.item_grid_quick, viewGroup, false);

			// Return a new holder instance
			return new QuickAdapter.ViewHolder(contactView);
		}


		/**
		 * Holds the background layout, title, icon and settings button, looked up once per
		 * inflated view so rebinding needs no findViewById.
		 */
		public static class ViewHolder extends RecyclerView.ViewHolder {
			// ４個のアイテムを格納しておく
			final ViewGroup layoutBackground;
			final TextView textViewTitle;
			final ImageView imageViewIcon;
			final Button buttonQuickSetting;

			public ViewHolder(View itemView) {
				super(itemView);
				layoutBackground = (ViewGroup) itemView.findViewById(R.id.layoutBackground);
				textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
				imageViewIcon = (ImageView) itemView.findViewById(R.id.imageViewIcon);
				buttonQuickSetting = (Button) itemView.findViewById(R.id.buttonQuickSetting);
			}
		}
	}

	//クイックグリッドのタップ時の処理
	private QuickAdapter.OnItemClickListener quickItemClickListener = new QuickAdapter.OnItemClickListener() {

		@Override
		public void onItemClick(QuickSettingItem item) {
			// Field initialised at construction, so it exists before onResume hands it to the
			// adapter. Item taps reach the host only when mOnOtherMenuEventListener is attached.
			if (mOnOtherMenuEventListener != null) {
				mOnOtherMenuEventListener.onSelectedQuickSettingItem(HomeFragment.this, item, false);
			}
		}

		@Override
		public void onQuickSettingClick() {
			if (mOnOtherMenuEventListener != null) {
				// The settings button asks the host to open the "QUICK_SETTING" submenu; after
				// editing there, the next onResume rebuilds the grid.
				mOnOtherMenuEventListener.onSelectedSubMenu(HomeFragment.this, "QUICK_SETTING", false);
			}
		}
	};
}
