/*
 * Shows the capacity and action menus for internal storage, SD card and USB volumes, and redraws
 * them whenever the screen resumes or a volume's mount state changes. onCreate binds the views and
 * gives the move, copy and delete cells one shared click listener. refreshView asks the
 * application object to refresh its storage info, starts an audio media scan of each mounted
 * volume's path, then shows or hides each volume's section, text, gauge and action cells. A tap on
 * a cell is turned into a storage type and an action type, which are passed to SongPickerActivity.
 * The view fields are assigned only in onCreate and are null-checked before use in refreshView, so
 * a layout missing any of these views still draws.
 */
package jp.co.zenratix.neplayer;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.util.NePlayerStorageInfo;
import jp.co.zenratix.neplayer.util.VolumeInfo;
import jp.co.zenratix.neplayer.view.StorageGageView;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * ストレージ画面.
 */
public class StorageActivity extends AppBaseActivity {
	/** 現在選択されているタブの番号のタグ(Intent). */
	public static final String INTENT_TAG_CURRENT_TAB = "IntentTag:CurrentTab";

	/** 実行するFragmentのTAGのタグ(Intent. */
	public static final String INTENT_TAG_FRAGMENT_TAG = "IntentTag:FragmentTag";

	/**
	 * ギャラリーへスキャンするためのクラス(Callback).
	 */
	private final MediaScannerConnection.OnScanCompletedListener listenerCompleted = new MediaScannerConnection.OnScanCompletedListener() {
		// Scan results are discarded, so refreshView never waits for a scan to finish and draws
		// only from the storage info.
		@Override
		public void onScanCompleted(String path, Uri uri) {
			// 処理なし
		}
	};

	/** 内部ストレージメニューのレイアウト. */
	private LinearLayout linearLayoutInternal;

	/** 内部メモリの総容量のビュー. */
	private TextView textViewTotalSize_internal;

	/** 内部メモリの残り容量のビュー. */
	private TextView textViewAvailableSize_internal;

	/** 内部メモリのゲージのビュー. */
	private StorageGageView storageGageView_internal;

	/** 内部メモリの移動arrayViewセルのレイアウト. */
	private FrameLayout frameLayoutMove_internal;

	/** 内部メモリの移動のセパレータ. */
	private View viewSeparatorMove_internal;

	/** 内部メモリのコピーarrayViewセルのレイアウト. */
	private FrameLayout frameLayoutCopy_internal;

	/** 内部メモリのコピーのセパレータ. */
	private View viewSeparatorCopy_internal;

	/** 内部メモリの削除のレイアウト. */
	private FrameLayout frameLayoutDelete_internal;

	/** 外部SDメニューのレイアウト. */
	private LinearLayout linearLayoutSD;

	/** 外部メモリの総容量のビュー. */
	private TextView textViewTotalSize_sd;

	/** 外部メモリの残り容量のビュー. */
	private TextView textViewAvailableSize_sd;

	/** 外部メモリのゲージのビュー. */
	private StorageGageView storageGageView_sd;

	/** 外部メモリの移動arrayViewセルのレイアウト. */
	private FrameLayout frameLayoutMove_sd;

	/** 外部メモリの移動のセパレータ. */
	private View viewSeparatorMove_sd;

	/** 外部メモリのコピーarrayViewセルのレイアウト. */
	private FrameLayout frameLayoutCopy_sd;

	/** 外部メモリのコピーのセパレータ. */
	private View viewSeparatorCopy_sd;

	/** 外部メモリの削除のレイアウト. */
	private FrameLayout frameLayoutDelete_sd;

	/** 外部メモリの削除のセパレータ. */
	private View viewSeparatorDelete_sd;

	/** USBメニューのレイアウト. */
	private LinearLayout linearLayoutUSB;

	/** USBの総容量.  */
	private TextView textViewTotalSize_usb;

	/** USBの残り容量.  */
	private TextView textViewAvailableSize_usb;

	/** USBメモリのゲージのビュー. */
	private StorageGageView storageGageView_usb;

	/** USBの移動arrayViewセルのレイアウト. */
	private FrameLayout frameLayoutMove_usb;

	/** USBの移動のセパレータ. */
	private View viewSeparatorMove_usb;

	/** USBのコピーarrayViewセルのレイアウト. */
	private FrameLayout frameLayoutCopy_usb;

	/** USBのコピーのセパレータ. */
	private View viewSeparatorCopy_usb;

	/** USBの削除のレイアウト. */
	private FrameLayout frameLayoutDelete_usb;

	/**
	 * ギャラリーへスキャンをかける.
	 * @param paths     スキャンするファイルデータのパス
	 * @param mimeTypes スキャンするファイルデータのMimeType
	 * @param listener  スキャン完了時のリスナー
	 */
	private void doScan(final String[] paths, final String[] mimeTypes, final MediaScannerConnection.OnScanCompletedListener listener) {
		// パラメータのチェック
		if (paths == null || paths.length <= 0) {
			// No paths means nothing to scan, for example when no volume is mounted and
			// refreshView passes an empty array.
			return;
		}
		if (mimeTypes == null || mimeTypes.length <= 0) {
			return;
		}
		// scanFile pairs paths[i] with mimeTypes[i], so arrays of different lengths skip the scan
		// entirely instead of mismatching entries.
		if (paths.length != mimeTypes.length) {
			return;
		}

		// The application context outlives this activity, so a scan still running after the screen
		// closes does not hold on to the activity.
		Context context = getApplicationContext();
		MediaScannerConnection.scanFile(context, paths, mimeTypes, listener);
	}



	/**
	 * ストレージ情報を最新状態にして再描画する.
	 */
	private void refreshView() {

		// ストレージ情報を更新する
		NePlayerApplication app = null;
		// If the application object is not a NePlayerApplication, nothing is refreshed and every
		// view keeps whatever it showed before.
		if (getApplication() instanceof NePlayerApplication) {
			app = (NePlayerApplication)getApplication();
		}
		if (app == null) {
			return;
		}
		// The refresh must happen before getAllStorageInfo so the mount flags, sizes and
		// action-cell flags read below match the current state.
		app.refreshStorageInfo();

		NePlayerStorageInfo allStorageInfo = app.getAllStorageInfo();
		if (allStorageInfo == null) {
			return;
		}

		// メディアスキャンを行う（メディアライブラリ用）
		List<String> scanTargetList = new ArrayList<String>();

		// スキャン対象のPATHを追加してスキャンを行う
		if (allStorageInfo.isMountedInternal()) {
			// Paths are collected in the order DEVICE, SD_CARD, USB and only for mounted volumes;
			// with internal storage and USB mounted, the list holds two paths.
			scanTargetList.add(allStorageInfo.getPath("DEVICE"));
		}
		if (allStorageInfo.isMountedSD()) {
			scanTargetList.add(allStorageInfo.getPath("SD_CARD"));
		}
		if (allStorageInfo.isMountedUSB()) {
			scanTargetList.add(allStorageInfo.getPath("USB"));
		}
		String[] mimeTypes = new String[scanTargetList.size()];
		for (int index = 0; index < scanTargetList.size(); index++) {
			mimeTypes[index] = "audio/*";
		}

		// スキャンを処理する
		doScan(scanTargetList.toArray(new String[0]), mimeTypes, listenerCompleted);
		// toArray has already copied the paths into the array handed to doScan, so clearing the
		// list afterwards does not affect the scan request.
		scanTargetList.clear();

		// 各情報の取得と描画を行う.
		double maxTotalSize = allStorageInfo.getMaxTotalSize();
		// The same maxTotalSize goes to all three gauges, so each volume is drawn against one
		// shared value rather than only its own total.
		if (linearLayoutInternal != null) {
			// An unmounted volume hides its whole section. A mounted volume with null VolumeInfo
			// stays visible but keeps its previous text, gauge and cell states.
			if (!allStorageInfo.isMountedInternal()) {
				linearLayoutInternal.setVisibility(View.GONE);

			} else {
				linearLayoutInternal.setVisibility(View.VISIBLE);

				VolumeInfo tmpInfo = allStorageInfo.getInfo("DEVICE");
				if (tmpInfo != null) {
					if (textViewTotalSize_internal != null) {
						textViewTotalSize_internal.setText(tmpInfo.getTotalSize_StorageFragment(getResources()));
					}
					if (textViewAvailableSize_internal != null) {
						textViewAvailableSize_internal.setText(tmpInfo.getAvailableSize_StorageFragment(getResources()));
					}
					if (storageGageView_internal != null) {
						storageGageView_internal.refresh(maxTotalSize, tmpInfo.getTotalSize_GB(), tmpInfo.getUsedSize_GB());
					}
					if (frameLayoutMove_internal != null) {
						// Internal move and copy cells and their separators all follow one flag.
						// The internal delete cell is never changed here and keeps its layout
						// visibility.
						frameLayoutMove_internal.setVisibility(allStorageInfo.isShowInternalActionCell() ? View.VISIBLE : View.GONE);
					}
					if (viewSeparatorMove_internal != null) {
						viewSeparatorMove_internal.setVisibility(allStorageInfo.isShowInternalActionCell() ? View.VISIBLE : View.GONE);
					}
					if (frameLayoutCopy_internal != null) {
						frameLayoutCopy_internal.setVisibility(allStorageInfo.isShowInternalActionCell() ? View.VISIBLE : View.GONE);
					}
					if (viewSeparatorCopy_internal != null) {
						viewSeparatorCopy_internal.setVisibility(allStorageInfo.isShowInternalActionCell() ? View.VISIBLE : View.GONE);
					}
				}
			}
		}
		if (linearLayoutSD != null) {
			if (!allStorageInfo.isMountedSD()) {
				linearLayoutSD.setVisibility(View.GONE);

			} else {
				linearLayoutSD.setVisibility(View.VISIBLE);

				VolumeInfo tmpInfo = allStorageInfo.getInfo("SD_CARD");
				if (tmpInfo != null) {
					if (textViewTotalSize_sd != null) {
						textViewTotalSize_sd.setText(tmpInfo.getTotalSize_StorageFragment(getResources()));
					}
					if (textViewAvailableSize_sd != null) {
						textViewAvailableSize_sd.setText(tmpInfo.getAvailableSize_StorageFragment(getResources()));
					}
					if (storageGageView_sd != null) {
						storageGageView_sd.refresh(maxTotalSize, tmpInfo.getTotalSize_GB(), tmpInfo.getUsedSize_GB());
					}
					if (frameLayoutMove_sd != null) {
						// The SD card has separate flags for move, copy and delete. Each flag
						// controls both the cell and its separator, so a hidden cell leaves no
						// stray divider.
						frameLayoutMove_sd.setVisibility(allStorageInfo.isShowSDMoveActionCell() ? View.VISIBLE : View.GONE);
					}
					if (viewSeparatorMove_sd != null) {
						viewSeparatorMove_sd.setVisibility(allStorageInfo.isShowSDMoveActionCell() ? View.VISIBLE : View.GONE);
					}
					if (frameLayoutCopy_sd != null) {
						frameLayoutCopy_sd.setVisibility(allStorageInfo.isShowSDCopyActionCell() ? View.VISIBLE : View.GONE);
					}
					if (viewSeparatorCopy_sd != null) {
						viewSeparatorCopy_sd.setVisibility(allStorageInfo.isShowSDCopyActionCell() ? View.VISIBLE : View.GONE);
					}
					if (frameLayoutDelete_sd != null) {
						frameLayoutDelete_sd.setVisibility(allStorageInfo.isShowSDDeleteActionCell() ? View.VISIBLE : View.GONE);
					}
					if (viewSeparatorDelete_sd != null) {
						viewSeparatorDelete_sd.setVisibility(allStorageInfo.isShowSDDeleteActionCell() ? View.VISIBLE : View.GONE);
					}
				}
			}
		}
		if (linearLayoutUSB != null) {
			if (!allStorageInfo.isMountedUSB()) {
				linearLayoutUSB.setVisibility(View.GONE);

			} else {
				linearLayoutUSB.setVisibility(View.VISIBLE);

				VolumeInfo tmpInfo = allStorageInfo.getInfo("USB");
				if (tmpInfo != null) {
					if (textViewTotalSize_usb != null) {
						textViewTotalSize_usb.setText(tmpInfo.getTotalSize_StorageFragment(getResources()));
					}
					if (textViewAvailableSize_usb != null) {
						textViewAvailableSize_usb.setText(tmpInfo.getAvailableSize_StorageFragment(getResources()));
					}
					if (storageGageView_usb != null) {
						storageGageView_usb.refresh(maxTotalSize, tmpInfo.getTotalSize_GB(), tmpInfo.getUsedSize_GB());
					}
					if (frameLayoutMove_usb != null) {
						// USB works like internal storage: one flag drives move, copy and both
						// separators, and the USB delete cell is left at its layout visibility.
						frameLayoutMove_usb.setVisibility(allStorageInfo.isShowUSBActionCell() ? View.VISIBLE : View.GONE);
					}
					if (viewSeparatorMove_usb != null) {
						viewSeparatorMove_usb.setVisibility(allStorageInfo.isShowUSBActionCell() ? View.VISIBLE : View.GONE);
					}
					if (frameLayoutCopy_usb != null) {
						frameLayoutCopy_usb.setVisibility(allStorageInfo.isShowUSBActionCell() ? View.VISIBLE : View.GONE);
					}
					if (viewSeparatorCopy_usb != null) {
						viewSeparatorCopy_usb.setVisibility(allStorageInfo.isShowUSBActionCell() ? View.VISIBLE : View.GONE);
					}
				}
			}
		}
	}

	/**
	 * "移動"・"コピー"・"削除"をクリックした時のリスナー.
	 */
	private final View.OnClickListener listenerClicked = new View.OnClickListener() {
		// actionType starts as "MOVE", so the move cases set only storageType. For example,
		// frameLayoutCopy_sd gives SD_CARD and COPY.
		@Override
		public void onClick(View v) {

			// 処理するアイテムを決定する
			String actionType = "MOVE";
			String storageType = "";
			switch (v.getId()) {
			case R.id.frameLayoutMove_internal:
				storageType = "DEVICE";
				break;
			case R.id.frameLayoutCopy_internal:
				storageType = "DEVICE";
				actionType = "COPY";
				break;
			case R.id.frameLayoutDelete_internal:
				storageType = "DEVICE";
				actionType = "DELETE";
				break;
			case R.id.frameLayoutMove_sd:
				storageType = "SD_CARD";
				break;
			case R.id.frameLayoutCopy_sd:
				storageType = "SD_CARD";
				actionType = "COPY";
				break;
			case R.id.frameLayoutDelete_sd:
				storageType = "SD_CARD";
				actionType = "DELETE";
				break;
			case R.id.frameLayoutMove_usb:
				storageType = "USB";
				break;
			case R.id.frameLayoutCopy_usb:
				storageType = "USB";
				actionType = "COPY";
				break;
			case R.id.frameLayoutDelete_usb:
				storageType = "USB";
				actionType = "DELETE";
				break;
			// An unrecognised view id leaves both strings empty, but the picker is still started
			// with those empty extras.
			default:
				actionType = "";
				break;
			}

			// The picker receives the storage and action types under the "IntentTag:storageType"
			// and "IntentTag:actionType" keys, which must match what SongPickerActivity reads.
			Intent intent = new Intent(getApplicationContext(), SongPickerActivity.class);
			intent.putExtra("IntentTag:storageType", storageType);
			intent.putExtra("IntentTag:actionType", actionType);
			startActivity(intent);
		}
	};

	@Override
	protected boolean isShowStorageButton() {
		return false;
	}

	@Override
	protected void onChangeStorageMountState(boolean isShow) {
		super.onChangeStorageMountState(isShow);
		// After the base handling, the screen is redrawn so sections appear or disappear with the
		// new mount state, and a new media scan is started.
		refreshView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById call, or every lookup below returns null.
		setContentView(R.layout.activity_storage);

		linearLayoutInternal = (LinearLayout) findViewById(R.id.linearLayoutInternal);
		textViewTotalSize_internal = (TextView) findViewById(R.id.textViewTotalSize_internal);
		textViewAvailableSize_internal = (TextView) findViewById(R.id.textViewAvailableSize_internal);
		frameLayoutMove_internal = (FrameLayout) findViewById(R.id.frameLayoutMove_internal);
		// A listener is attached only when the cell exists in the layout; all nine action cells
		// share listenerClicked, which tells them apart by view id.
		if (frameLayoutMove_internal != null) {
			frameLayoutMove_internal.setOnClickListener(listenerClicked);
		}
		viewSeparatorMove_internal = (View) findViewById(R.id.viewSeparatorMove_internal);
		frameLayoutCopy_internal = (FrameLayout) findViewById(R.id.frameLayoutCopy_internal);
		if (frameLayoutCopy_internal != null) {
			frameLayoutCopy_internal.setOnClickListener(listenerClicked);
		}
		viewSeparatorCopy_internal = (View) findViewById(R.id.viewSeparatorCopy_internal);
		frameLayoutDelete_internal = (FrameLayout) findViewById(R.id.frameLayoutDelete_internal);
		if (frameLayoutDelete_internal != null) {
			frameLayoutDelete_internal.setOnClickListener(listenerClicked);
		}
		storageGageView_internal = (StorageGageView) findViewById(R.id.storageGageView_internal);

		linearLayoutSD = (LinearLayout) findViewById(R.id.linearLayoutSD);
		textViewTotalSize_sd = (TextView) findViewById(R.id.textViewTotalSize_sd);
		textViewAvailableSize_sd = (TextView) findViewById(R.id.textViewAvailableSize_sd);
		frameLayoutMove_sd = (FrameLayout) findViewById(R.id.frameLayoutMove_sd);
		if (frameLayoutMove_sd != null) {
			frameLayoutMove_sd.setOnClickListener(listenerClicked);
		}
		viewSeparatorMove_sd = (View) findViewById(R.id.viewSeparatorMove_sd);
		frameLayoutCopy_sd = (FrameLayout) findViewById(R.id.frameLayoutCopy_sd);
		if (frameLayoutCopy_sd != null) {
			frameLayoutCopy_sd.setOnClickListener(listenerClicked);
		}
		viewSeparatorCopy_sd = (View) findViewById(R.id.viewSeparatorCopy_sd);
		frameLayoutDelete_sd = (FrameLayout) findViewById(R.id.frameLayoutDelete_sd);
		if (frameLayoutDelete_sd != null) {
			frameLayoutDelete_sd.setOnClickListener(listenerClicked);
		}
		viewSeparatorDelete_sd = (View) findViewById(R.id.viewSeparatorDelete_sd);
		storageGageView_sd = (StorageGageView) findViewById(R.id.storageGageView_sd);

		linearLayoutUSB = (LinearLayout) findViewById(R.id.linearLayoutUSB);
		textViewTotalSize_usb = (TextView) findViewById(R.id.textViewTotalSize_usb);
		textViewAvailableSize_usb = (TextView) findViewById(R.id.textViewAvailableSize_usb);
		frameLayoutMove_usb = (FrameLayout) findViewById(R.id.frameLayoutMove_usb);
		if (frameLayoutMove_usb != null) {
			frameLayoutMove_usb.setOnClickListener(listenerClicked);
		}
		viewSeparatorMove_usb = (View) findViewById(R.id.viewSeparatorMove_usb);
		frameLayoutCopy_usb = (FrameLayout) findViewById(R.id.frameLayoutCopy_usb);
		if (frameLayoutCopy_usb != null) {
			frameLayoutCopy_usb.setOnClickListener(listenerClicked);
		}
		viewSeparatorCopy_usb = (View) findViewById(R.id.viewSeparatorCopy_usb);
		frameLayoutDelete_usb = (FrameLayout) findViewById(R.id.frameLayoutDelete_usb);
		if (frameLayoutDelete_usb != null) {
			frameLayoutDelete_usb.setOnClickListener(listenerClicked);
		}
		storageGageView_usb = (StorageGageView) findViewById(R.id.storageGageView_usb);
	}

	@Override
	protected void onResume() {
		// Redrawing on every resume picks up volumes mounted or removed while another screen was
		// in front, and it also rescans each mounted volume each time.
		super.onResume();

		// 表示の最新化を行う
		refreshView();

		// AnalyticsTracker
		NePlayerApplication app = (NePlayerApplication)getApplication();
		// Reports a screen view under the label given here after the redraw; the cast assumes the
		// application is a NePlayerApplication.
		app.sendScreenView(this, "ストレージ");
	}
}
