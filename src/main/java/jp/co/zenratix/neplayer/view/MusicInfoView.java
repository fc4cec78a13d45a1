/*
 * Shows either a cover-art panel or a panel of track and playback details, and switches between
 * them when the user taps without dragging. After inflation it looks up its child views once.
 * updateMusicInfo and updateMusicPlayInfo then fill the text rows and show or hide the
 * output-device rows and their separators. Remote cover art loads asynchronously, and the image is
 * hidden only if the load takes longer than 100 ms. The shown MusicInfo, MusicPlayInfo and the
 * current panel are written into a SaveState and reapplied on restore, so initView must run before
 * any other method touches the views.
 */
package jp.co.zenratix.neplayer.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

import jp.co.zenratix.neplayer.adapter.callback.LoadUrlImageCallback;
import jp.co.zenratix.neplayer.music.MusicInfo;
import jp.co.zenratix.neplayer.music.MusicPlayInfo;
import jp.co.zenratix.neplayer.util.AudioFileUtil;
import jp.co.zenratix.neplayer.util.ViewUtil;
import jp.co.zenratix.neplayer_ver2.R;

public class MusicInfoView extends FrameLayout {
	private AsyncImageView imageViewCoverArt;

	private ViewGroup layoutAlbumArtArea;
	private ViewGroup layoutInfoArea;
	private ViewGroup layoutInfoAlbum;
	private ViewGroup layoutInfoArtist;
	private ViewGroup layoutInfoBitrate;
	private ViewGroup layoutInfoDevice;
	private ViewGroup layoutInfoFileSize;
	private ViewGroup layoutInfoFormat;
	private ViewGroup layoutInfoOutputCodec;
	private ViewGroup layoutInfoOutputSamplingrate;
	private ViewGroup layoutInfoSamplingrate;
	private ViewGroup layoutInfoTitle;

	/**
	 * Separators of the output-device section, found by name in initView. Slot 0 is shown whenever
	 * the section is shown, slot 1 goes with the device row, slot 2 with the output sampling rate
	 * row and slot 3 with the output codec row, matching the toggles in updateMusicPlayInfo.
	 */
	private View[] layoutSeparatorMusicDevice;

	/**
	 * Last data shown, kept so onSaveInstanceState can store it and onRestoreInstanceState can
	 * redraw it.
	 */
	private MusicInfo mMusicInfo;
	private MusicPlayInfo mPlayInfo;

	/**
	 * Bound to the main looper, so the delayed hide runs on the UI thread and showLoading(false)
	 * can cancel it.
	 */
	private Handler mHandlerLoading = new Handler(Looper.getMainLooper());

	/**
	 * Hides the cover image with INVISIBLE, keeping its layout space, once a load has lasted
	 * longer than the delay set in showLoading.
	 */
	private Runnable mRunnableDelayLoading = new Runnable() {
		@Override
		public void run() {
			imageViewCoverArt.setVisibility(View.INVISIBLE);
		}
	};

	// ドラッグされて指を離した時のｙ座標の画面上での位置を格納しておく変数を用意します。
	private float yCoordinateOfDragRelease;
	// タッチダウンした時のｙ座標の画面上での位置
	private float yCoordinateOfScreenTouch;

	// ドラッグと認めるｙ座標の最小の移動距離を設定します
	private static final int MIN_DISTANCE = 10;

	private TextView textViewInfoLabelMusicDevice;

	private TextView textViewInfoLabelMusicInfo;

	private TextView textViewInfoValueAlbum;

	private TextView textViewInfoValueArtist;

	private TextView textViewInfoValueBitrate;

	private TextView textViewInfoValueDevice;

	private TextView textViewInfoValueFileSize;

	private TextView textViewInfoValueFormat;

	private TextView textViewInfoValueOutputCodec;

	private TextView textViewInfoValueOutputSamplingrate;

	private TextView textViewInfoValueSamplingrate;

	private TextView textViewInfoValueTitle;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public MusicInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * コンストラクタ
	 *
	 * @param context
	 */
	public MusicInfoView(Context context) {
		super(context);
	}

	/**
	 * コンストラクタ
	 *
	 * @param context
	 * @param attrs
	 */
	public MusicInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Treats a down/up pair whose vertical travel is at most MIN_DISTANCE pixels as a tap and
	 * switches panels. For example, down at y=100 and up at y=108 switches, but up at y=115 does
	 * not. Only y is compared, so horizontal movement never blocks a switch. The event still
	 * reaches the children, yet true is returned whatever they do, so this view always claims the
	 * gesture.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// コンテナ上でタッチダウンした時の処理
		case MotionEvent.ACTION_DOWN:
			yCoordinateOfScreenTouch = event.getY();
			break;

		// コンテナ上でタッチアップした時の処理
		case MotionEvent.ACTION_UP:
			yCoordinateOfDragRelease = event.getY();
			if (Math.abs(yCoordinateOfDragRelease - yCoordinateOfScreenTouch) > MIN_DISTANCE) {
				break;
			}
			switchInfoArea();
			break;
		}
		super.dispatchTouchEvent(event);
		return true;
	}

	/**
	 * Caches every child view from rootView and must run before any show or update method. It
	 * leaves the cover-art panel showing and starts with empty info objects.
	 */
	public void initView(ViewGroup rootView) {
		if (isInEditMode()) {
			return;
		}
		layoutAlbumArtArea = (ViewGroup) rootView
				.findViewById(R.id.layoutAlbumArtArea);
		layoutInfoArea = (ViewGroup) rootView
				.findViewById(R.id.layoutInfoArea);

		imageViewCoverArt = (AsyncImageView) rootView
				.findViewById(R.id.imageViewCoverArt);

		textViewInfoLabelMusicInfo = (TextView) rootView.findViewById(R.id.textViewInfoLabelMusicInfo);

		layoutInfoFormat = (ViewGroup) rootView
				.findViewById(R.id.layoutInfoFormat);
		textViewInfoValueFormat = (TextView) rootView
				.findViewById(R.id.textViewInfoValueFormat);
		layoutInfoAlbum = (ViewGroup) rootView
				.findViewById(R.id.layoutInfoAlbum);
		textViewInfoValueAlbum = (TextView) rootView
				.findViewById(R.id.textViewInfoValueAlbum);
		layoutInfoArtist = (ViewGroup) rootView
				.findViewById(R.id.layoutInfoArtist);
		textViewInfoValueArtist = (TextView) rootView
				.findViewById(R.id.textViewInfoValueArtist);
		layoutInfoTitle = (ViewGroup) rootView
				.findViewById(R.id.layoutInfoTitle);
		textViewInfoValueTitle = (TextView) rootView
				.findViewById(R.id.textViewInfoValueTitle);
		layoutInfoSamplingrate = (ViewGroup) rootView
				.findViewById(R.id.layoutInfoSamplingrate);
		textViewInfoValueSamplingrate = (TextView) rootView
				.findViewById(R.id.textViewInfoValueSamplingrate);
		layoutInfoBitrate = (ViewGroup) rootView
				.findViewById(R.id.layoutInfoBitrate);
		textViewInfoValueBitrate = (TextView) rootView
				.findViewById(R.id.textViewInfoValueBitrate);
		layoutInfoFileSize = (ViewGroup) rootView
				.findViewById(R.id.layoutInfoFileSize);
		textViewInfoValueFileSize = (TextView) rootView
				.findViewById(R.id.textViewInfoValueFileSize);

		textViewInfoLabelMusicDevice = (TextView) rootView.findViewById(R.id.textViewInfoLabelMusicDevice);

		layoutInfoDevice = (ViewGroup) rootView
				.findViewById(R.id.layoutInfoDevice);
		textViewInfoValueDevice = (TextView) rootView
				.findViewById(R.id.textViewInfoValueDevice);

		layoutInfoOutputSamplingrate = (ViewGroup) rootView
				.findViewById(R.id.layoutInfoOutputSamplingrate);
		textViewInfoValueOutputSamplingrate = (TextView) rootView
				.findViewById(R.id.textViewInfoValueOutputSamplingrate);

		layoutInfoOutputCodec = (ViewGroup) rootView
				.findViewById(R.id.layoutInfoOutputCodec);
		textViewInfoValueOutputCodec = (TextView) rootView
				.findViewById(R.id.textViewInfoValueOutputCodec);

		// The four separators are looked up by the names layoutSeparatorMusicDevice0 to
		// layoutSeparatorMusicDevice3 in the app's package, and searched among this view's own
		// children.
		String pName = getContext().getPackageName();
		layoutSeparatorMusicDevice = new View[4];
		for (int i = 0; i < layoutSeparatorMusicDevice.length; i++) {
			String str = "layoutSeparatorMusicDevice" + i;
			int id = getResources().getIdentifier(str, "id", pName);
			layoutSeparatorMusicDevice[i] = findViewById(id);
		}

		if (!this.isInEditMode()) {
			showCoverArt();
		}

		mMusicInfo = new MusicInfo();
		mPlayInfo = new MusicPlayInfo();
	}

	/**
	 * CoverArtを表示しているか？
	 *
	 * @return
	 */
	public boolean isShowCoverArt() {
		// Cover art counts as shown only when its area is VISIBLE. The info panel is taken to be
		// the opposite, because showCoverArt and showMusicInfo always set the two areas to
		// opposite states.
		return layoutAlbumArtArea.getVisibility() == View.VISIBLE ? true : false;
	}

	/**
	 * Runs once the XML children exist, so initView can find them inside this view.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView(this);
	}

	/**
	 * A state that is not a SaveState goes straight to the superclass. Otherwise the panel is
	 * chosen first, then both update methods redraw from the restored objects; the restored
	 * MusicInfo must be non-null for updateMusicInfo.
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SaveState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		SaveState ss = (SaveState) state;
		super.onRestoreInstanceState(ss.getSuperState());

		mMusicInfo = ss.mMusicInfo;
		mPlayInfo = ss.mPlayInfo;

		if (ss.mShowCoverArt) {
			showCoverArt();
		} else {
			showMusicInfo();
		}
		updateMusicInfo(mMusicInfo);
		updateMusicPlayInfo(mPlayInfo);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// The superclass state is wrapped first, and SaveState writes its own fields after it.
		Parcelable superState = super.onSaveInstanceState();
		SaveState ss = new SaveState(superState);

		ss.mMusicInfo = mMusicInfo;
		ss.mPlayInfo = mPlayInfo;

		ss.mShowCoverArt = isShowCoverArt();
		return ss;
	}

	/**
	 * カバーを表示
	 *
	 * @param resId
	 */
	public void setCoverArt(int resId) {
		imageViewCoverArt.setImageResource(resId);
	}

	/**
	 * カバーを表示
	 *
	 * @param file
	 */
	public void setCoverArt(File file) {
		imageViewCoverArt.setImageURI(Uri.fromFile(file));
	}

	/**
	 * A string whose lowercase form starts with http (so https too) is loaded asynchronously
	 * through AsyncImageView, and anything else is read as a local file path. url must be
	 * non-null, since it is lowercased before any check.
	 */
	public void setCoverArt(String url) {
		if (url.toLowerCase().startsWith("http")) {
			// Arms the delayed hide before the load starts; the completion callback's
			// showLoading(false) cancels it.
			showLoading(true);
			imageViewCoverArt.loadStart(new LoadUrlImageCallback(getContext(), url, null) {
				@Override
				public void onLoadComplete() {
					showLoading(false);
				}
            });
		} else {
			setCoverArt(new File(url));
		}
	}

	/**
	 * カバーアートを表示
	 */
	public void showCoverArt() {
		layoutAlbumArtArea.setVisibility(View.VISIBLE);
		layoutInfoArea.setVisibility(View.GONE);
	}

	/**
	 * With true, the cover image is hidden only after 100 ms, so a load that finishes sooner
	 * causes no flicker. With false, any pending hide is cancelled. The image is then shown if it
	 * has a drawable, or removed from layout with GONE if the load produced nothing.
	 */
	public void showLoading(boolean isLoading) {
		if (isLoading) {
			mHandlerLoading.postDelayed(mRunnableDelayLoading, 100);
		} else {
			mHandlerLoading.removeCallbacks(mRunnableDelayLoading);
			if (imageViewCoverArt.getDrawable() != null) {
				imageViewCoverArt.setVisibility(View.VISIBLE);
			} else {
				imageViewCoverArt.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 音楽ファイル情報を表示
	 */
	public void showMusicInfo() {
		layoutAlbumArtArea.setVisibility(View.GONE);
		layoutInfoArea.setVisibility(View.VISIBLE);
	}

	public void switchInfoArea() {
		if (isShowCoverArt()) {
			showMusicInfo();
		} else {
			showCoverArt();
		}
	}

	/**
	 * 音楽ファイル情報更新
	 *
	 * @param info
	 */
	public void updateMusicInfo(MusicInfo info) {
		// info and its format must be non-null. A format of "unknown" is replaced by a streaming
		// label for streams, or by an unknown label otherwise.
		String strFormat = info.getFormat();
		if (strFormat.equals("unknown")) {
			if (info.isStreaming()) {
				strFormat = getResources().getString(R.string.IDS_LBL_FORMAT_STREAMING);
			} else {
				strFormat = getResources().getString(R.string.label_unknown);
			}
		}
		ViewUtil.setMarqueeText(textViewInfoValueFormat, strFormat);
		ViewUtil.setMarqueeText(textViewInfoValueAlbum, info.getAlbum());
		ViewUtil.setMarqueeText(textViewInfoValueArtist, info.getArtist());
		ViewUtil.setMarqueeText(textViewInfoValueTitle, info.getTitle());
		// Streams show "-" for sampling rate and bit rate. A local file with a sampling rate of 0
		// shows "Loading" until a later call passes a non-zero rate.
		if (info.isStreaming()) {
			ViewUtil.setMarqueeText(textViewInfoValueSamplingrate, "-");
			ViewUtil.setMarqueeText(textViewInfoValueBitrate, "-");
		} else {
			if (info.getSamplingrate() == 0) {
				ViewUtil.setMarqueeText(textViewInfoValueSamplingrate, "Loading");
			} else {
				ViewUtil.setMarqueeText(textViewInfoValueSamplingrate, info.getSamplingrateString());
			}
			ViewUtil.setMarqueeText(textViewInfoValueBitrate, info.getBitString());
		}
		ViewUtil.setMarqueeText(textViewInfoValueFileSize, info.getFileSizeString(getContext()));

		// Stored only after every row is filled, so a save always reflects what is on screen.
		mMusicInfo = info;
	}

	/**
	 * 再生情報更新
	 *
	 * @param info
	 */
	public void updateMusicPlayInfo(MusicPlayInfo info) {
		// When info is null, or it has neither a device name nor Bluetooth, the whole
		// output-device section is hidden, including its header and all four separators.
		if ((info == null) || ("".equals(info.getDeviceName()) && !info.isBluetooth())) {
			textViewInfoLabelMusicDevice.setVisibility(View.GONE);
			layoutInfoDevice.setVisibility(View.GONE);
			layoutInfoOutputSamplingrate.setVisibility(View.GONE);
			layoutInfoOutputCodec.setVisibility(View.GONE);
			for (View view : layoutSeparatorMusicDevice) {
				view.setVisibility(View.GONE);
			}
			return;
		}
		// From here, the header and separator 0 are always shown, and the other rows are decided
		// one by one.
		layoutSeparatorMusicDevice[0].setVisibility(View.VISIBLE);

		textViewInfoLabelMusicDevice.setVisibility(View.VISIBLE);
		// getDeviceName must be non-null here, because equals is called on it. The device row
		// appears only with a non-empty name.
		if (!info.getDeviceName().equals("")) {
			ViewUtil.setMarqueeText(textViewInfoValueDevice,
					info.getDeviceName());
			layoutInfoDevice.setVisibility(View.VISIBLE);
			layoutSeparatorMusicDevice[1].setVisibility(View.VISIBLE);
		} else {
			layoutInfoDevice.setVisibility(View.GONE);
			layoutSeparatorMusicDevice[1].setVisibility(View.GONE);
		}

		// Exactly one of the two output rows is shown: the output sampling rate for a
		// non-Bluetooth device, or the Bluetooth codec for Bluetooth, each with its own separator.
		if (!info.isBluetooth()) {
			ViewUtil.setMarqueeText(textViewInfoValueOutputSamplingrate,
					String.valueOf(AudioFileUtil
							.getSamplingrateString(info.getOutputSamplingrate())));
			layoutInfoOutputSamplingrate.setVisibility(View.VISIBLE);
			layoutSeparatorMusicDevice[2].setVisibility(View.VISIBLE);

			layoutInfoOutputCodec.setVisibility(View.GONE);
			layoutSeparatorMusicDevice[3].setVisibility(View.GONE);
		} else {
			layoutInfoOutputSamplingrate.setVisibility(View.GONE);
			layoutSeparatorMusicDevice[2].setVisibility(View.GONE);

			ViewUtil.setMarqueeText(textViewInfoValueOutputCodec,
					info.getBluetoothCodec());
			layoutInfoOutputCodec.setVisibility(View.VISIBLE);
			layoutSeparatorMusicDevice[3].setVisibility(View.VISIBLE);
		}
	}

	/**
	 * After the superclass state, the parcel holds MusicInfo as a Serializable, then MusicPlayInfo
	 * as a Parcelable, then the panel flag as an int 1 or 0. The Parcel constructor must read in
	 * the same order that writeToParcel writes.
	 */
	private static class SaveState extends BaseSavedState {
		private boolean mShowCoverArt;
		private MusicInfo mMusicInfo;
		private MusicPlayInfo mPlayInfo;

		public SaveState(Parcel source) {
			super(source);
			mMusicInfo = (MusicInfo) source.readSerializable();
			mPlayInfo = (MusicPlayInfo) source.readParcelable(MusicPlayInfo.class.getClassLoader());
			mShowCoverArt = source.readInt() != 0 ? true : false;
		}

		public SaveState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeSerializable(mMusicInfo);
			out.writeParcelable(mPlayInfo, flags);
			out.writeInt(mShowCoverArt ? 1 : 0);
		}

		/**
		 * Required by the Parcelable contract, so the framework can rebuild a SaveState from a
		 * parcel when restoring.
		 */
		public static final Parcelable.Creator<SaveState> CREATOR = new Parcelable.Creator<SaveState>() {
			public SaveState createFromParcel(Parcel in) {
				return new SaveState(in);
			}

			public SaveState[] newArray(int size) {
				return new SaveState[size];
			}
		};

	}

}
