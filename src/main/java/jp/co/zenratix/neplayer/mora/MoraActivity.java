/*
 * Hosts one music store's purchase history screens, choosing the store from an intent extra and
 * routing fragment requests (settings, album, download, sign-out, delete) to that store's API
 * manager or to FileService. The store type picks both the API manager singleton and the action
 * bar logo. Downloads first check the network: no connection shows an alert, Wi-Fi starts at once,
 * and other networks ask for confirmation through a dialog whose result comes back in
 * onResultDialogFragment. Delete results reach the activity in two ways: a broadcast receiver that
 * is active only between onResume and onPause, or an application-level "DELETE" end flag that
 * onResume checks for results that arrived while paused.
 */
package jp.co.zenratix.neplayer.mora;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.Locale;

import jp.co.zenratix.neplayer.AppBaseActivity;
import jp.co.zenratix.neplayer.CommonAlertDialogFragment;
import jp.co.zenratix.neplayer.CommonConfirmDialogFragment;
import jp.co.zenratix.neplayer.FileService;
import jp.co.zenratix.neplayer.FileServiceReceiver;
import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.ProductDefine;
import jp.co.zenratix.neplayer.fragment.base.AppBaseListFragment;
import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.fragment.base.FragmentUtil;
import jp.co.zenratix.neplayer.fragment.dialog.CommonProgressDialogFragment;
import jp.co.zenratix.neplayer.util.NePlayerStorageInfo;
import jp.co.zenratix.neplayer.util.ViewUtil;
import jp.co.zenratix.neplayer_ver2.R;

public class MoraActivity extends AppBaseActivity implements OnMoraSongListListener {
	public static final String EXTRAS_STORE_TYPE = "EXTRAS_STORE_TYPE";

	/**
	 * Request codes stored as each dialog's target request code; onResultDialogFragment switches
	 * on them to decide what the dialog's answer means.
	 */
	public static final int REQUST_CODE_ALERT = 101;
	public static final int REQUST_CODE_CONFIRM = 102;
	public static final int REQUST_CODE_PROGRESS = 103;
	public static final int REQUST_CODE_SIGNOUT_REQUEST = 104;
	public static final int REQUST_CODE_SIGNOUT_CONFIRM = 105;

	private TextView textViewTitle;

	/** ファイルサービスからの操作結果を受け取る受信機 */
	private FileServiceReceiver mFileServiceReceiver;

	/**
	 * Kept across recreation through the "mSettings" key in the saved state bundle, and replaced
	 * whenever a fragment calls changeSettings.
	 */
	private MoraSettings mSettings = null;

	private ConnectivityManager mConnectivityManager;

	private boolean mHistoryRequesting = false;

	/**
	 * Selects the store: 1 and any unknown value use MoraAPIManager, 2 uses EOnkyoAPIManager, 3
	 * uses OtotoyAPIManager.
	 */
	private int mStoreType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mora);
		mConnectivityManager =
			(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

		// インテントからストアタイプ取得
		Intent intent = getIntent();
		mStoreType = intent.getIntExtra(EXTRAS_STORE_TYPE, 1);

		// MORAタイトル
		textViewTitle = (TextView)findViewById(R.id.textViewTitle);

		// savedInstanceStateがnullの時のみ，トップページを表示する
		if (savedInstanceState == null) {
			mSettings = MoraSettings.createDefaultSettings(this);

			AppBaseListFragment fragment = null;
			String tag = null;

			// Store type 2 on the "ASUS" variation opens a store selection menu; every other
			// combination, such as type 2 on another variation, opens the history list.
			if ((mStoreType == 2) && ("ASUS".equals(ProductDefine.getVariation()))) {
				fragment = MoraSelectMenuFragment.newInstance(mStoreType);
				tag = MoraSelectMenuFragment.TAG;
			} else {
				// 通常はヒストリーを表示
				fragment = MoraHistoryFragment.newInstance();
				tag = MoraHistoryFragment.TAG;
			}
			FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.layoutMain,
					fragment, tag, false, false);
		} else {
			// This can be null if the bundle holds no settings; onRestoreInstanceState later falls
			// back to the defaults in that case.
			mSettings = (MoraSettings)savedInstanceState.getSerializable("mSettings");
		}
	}

	protected int getContainerId() {
		return R.id.layoutMain;
	}

	@Override
	protected boolean isShowStorageButton() {
		// ストレージボタンは表示しない
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 設定内容を保持
		outState.putSerializable("mSettings", mSettings);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if ((mSettings = (MoraSettings)savedInstanceState.getSerializable("mSettings")) == null) {
			// nullの場合はデフォルトの設定を利用する
			mSettings = MoraSettings.createDefaultSettings(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = super.onCreateOptionsMenu(menu);

		ImageView imgView = new ImageView(this);
		// A store type outside 1 to 3 leaves the ImageView with no image, so the custom action bar
		// view is blank.
		switch(mStoreType) {
		case 1:
			imgView.setImageResource(R.drawable.logo_mora_title);
			break;
		case 2:
			imgView.setImageResource(R.drawable.logo_e_onkyomusic_title);
			break;
		case 3:
			imgView.setImageResource(R.drawable.ototoy_logo2);
			break;
		}
		ActionBar.LayoutParams layoutparams =
				new ActionBar.LayoutParams(Gravity.CENTER);
		imgView.setLayoutParams(layoutparams);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions( ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(imgView);
		}

		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();

		NePlayerApplication application = (NePlayerApplication)getApplication();
		// A delete that finished while the receiver was unregistered leaves this flag set, so the
		// history fragment is told here and the flag is cleared so the result is handled only
		// once.
		if (application.isEndedFileAction("DELETE")) {
			// ファイル操作完了
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(MoraHistoryFragment.TAG);
			if (fragment != null) {
				((AppBaseListFragment)fragment).onEndedTask();
			}
			application.setFileActionEndStatus("DELETE", false);
		}

		// Registered on every resume and unregistered in onPause, so the pair must stay symmetric
		// or unregisterReceiver would get a null or stale receiver.
		mFileServiceReceiver = new FileServiceReceiver(listenerReceive);
		IntentFilter filter = new IntentFilter();
		filter.addAction("jp.co.zenratix.neplayer.v2.FileServiceReceiver.Response");
		registerReceiver(mFileServiceReceiver, filter);
	}

	@Override
	protected void onPause() {
		unregisterReceiver(mFileServiceReceiver);
		mFileServiceReceiver = null;

		super.onPause();
	}

	/**
	 * ファイルサービスからの操作結果を受け取ります。
	 */
	private final FileServiceReceiver.OnFileServiceResponseListener listenerReceive =
			new FileServiceReceiver.OnFileServiceResponseListener() {

		@Override
		public void onUpdateProgressValue(int value) {
		}

		/**
		 * サービス内部の処理を全て完了したときのイベントです。
		 * @param mode サービスの目的
		 * @param target 完了メッセージに表示する数値
		 */
		@Override
		public void onEndedTask(String mode, int target) {

			// Only the fragment tagged as the history list is refreshed; if it is not in the
			// manager, only the flag reset and toast below still run.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(MoraHistoryFragment.TAG);
            if (fragment instanceof AppBaseListFragment) {
				((AppBaseListFragment)fragment).onEndedTask();
				if (fragment instanceof MoraHistoryFragment) {
					((MoraHistoryFragment)fragment).updateList();
				} else if (fragment instanceof MoraHistoryAlbumFragment) {
					((MoraHistoryAlbumFragment)fragment).updateList();
				}
			}
			NePlayerApplication application = (NePlayerApplication)getApplication();
			application.setFileActionEndStatus(mode, false);

			// The count from the service fills the message format, e.g. target 3 gives that
			// message with 3 files.
			String str = String.format(Locale.getDefault() ,getString(R.string.msg_delete_data), target);
			Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
		}

	};

	@Override
	public void onTitleChanged(Fragment fragment, String title) {
		if (textViewTitle != null) {
			ViewUtil.setMarqueeText(textViewTitle, title);
		}
	}

	@Override
	public MoraSettings getSettings() {
		return mSettings;
	}

	@Override
	public boolean isHistoryRequesting() {
		return mHistoryRequesting;
	}

	@Override
	public void selectSettings(Fragment fragment) {
		// 設定画面を表示
		MoraSettingsFragment moraSettingsFragment = MoraSettingsFragment.newInstance(mStoreType);
		FragmentUtil.replaceFragment(getSupportFragmentManager(), getContainerId(),
				moraSettingsFragment, MoraHistoryAlbumFragment.TAG, true, true);
	}

	@Override
	public void requestSignout(Fragment fragment) {
		final CommonProgressDialogFragment dialog =
				CommonProgressDialogFragment.newInstance(getString(R.string.IDS_LBL_BE_SIGNOUT));
		dialog.showDialogIfNeeds(getSupportFragmentManager(), null, REQUST_CODE_SIGNOUT_REQUEST);

		// The sign-out call starts one second after the progress dialog is shown.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getAPIManager().signOut(getApplicationContext(), new StoreAPIManager.ResultCallback() {

					@Override
					public void onResult(StoreAPIManager.Result result) {
						// サインアウト結果
						dialog.dismissAllowingStateLoss();

						CommonAlertDialogFragment newFragment =
								CommonAlertDialogFragment.newInstance(getString(R.string.IDS_BTN_DID_SIGNOUT_MESSAGE), R.drawable.btn_tojiru);
						// Its request code makes onResultDialogFragment close the activity when
						// the user dismisses this message.
						newFragment.showDialogIfNeeds(getSupportFragmentManager(), null, REQUST_CODE_SIGNOUT_CONFIRM);

					}
				});

			}

		}, 1000);

	}

	@Override
	public StoreAPIManager getAPIManager(Fragment f) {
		return getAPIManager();
	}

	@Override
	public void changeSettings(Fragment fragment, MoraSettings setting) {
		// Outstanding requests carrying the manager's current tag are cancelled so no response
		// produced under the old settings is applied.
		mSettings = setting;
		// 設定を変更したので通信は解除
		getAPIManager().cancelWithTag(getAPIManager().getRequestTag());
	}

	@Override
	public void deleteDownloadedFile(Fragment fragment, String filePath) {
		NePlayerApplication application = (NePlayerApplication)getApplication();
		NePlayerStorageInfo info = application.getAllStorageInfo();
		// Cleared before starting the service so that a stale true from an earlier delete is not
		// taken by onResume as this one's completion.
		application.setFileActionEndStatus("DELETE", false);
		FileService.FileServiceParams params = new FileService.FileServiceParams(
				"DEVICE", null, filePath, info);
        Intent intent = new Intent(getApplicationContext(), FileService.class);
        intent.putExtra("FileService.IntentTag.Target", "DOWNLOADED");
        intent.putExtra("FileService.IntentTag.Mode", "DELETE");
        intent.putExtra("FileService.IntentTag.Params", params);
        startService(intent);

	}

	@Override
	public void selectPurchase(Fragment fragment) {
		// 購入
		NePlayerApplication application = (NePlayerApplication)getApplication();
		application.linkEOnkyo(this);
	}

	private void prepareDownload(final MoraHistory history, final MoraHistoryAlbum[] list) {
		boolean isConnected = false;
		boolean isWiFi = false;
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		if ((info != null) && (info.isConnected())) {
			isConnected = true;
			// Any connected network that is not Wi-Fi, such as mobile data, goes to the
			// confirmation branch below.
			isWiFi = (info.getType() == ConnectivityManager.TYPE_WIFI);
		}

		if (isConnected == false) {
			CommonAlertDialogFragment fragment =
					CommonAlertDialogFragment.newInstance(getString(R.string.IDS_LBL_DIALOG_DEMO_DOWNLOAD_FAILED));
			fragment.showDialogIfNeeds(getSupportFragmentManager(), null, REQUST_CODE_ALERT);
		} else {
			if (isWiFi) {
				requestDownload(history, list);
			} else {
				// The history and optional album list travel in the dialog's bundle because the
				// download must be rebuilt from them after the user taps OK.
				Bundle bundle = new Bundle();
				bundle.putSerializable("history", history);
				// When no list is stored, the confirm handler reads null back and requests the
				// whole history item, matching downloadHistory.
				if (list != null) {
					bundle.putSerializable("historyAlbumList", list);
				}
				CommonConfirmDialogFragment fragment = CommonConfirmDialogFragment.newInstance(
						getString(R.string.IDS_LBL_DIALOG_DEMO_WIFI_DOWNLOAD), bundle);
				fragment.showDialogIfNeeds(getSupportFragmentManager(), null, REQUST_CODE_CONFIRM);
			}
		}

	}

	@Override
	public void downloadHistory(Fragment fragment, MoraHistory history) {
		prepareDownload(history, null);
	}

	@Override
	public void downloadHistoryAlbum(Fragment fragment, MoraHistory history,
			MoraHistoryAlbum[] historyAlbumList) {
		prepareDownload(history, historyAlbumList);
	}

	private void requestDownload(final MoraHistory history, final MoraHistoryAlbum[] list) {
		// ダウンロードリクエスト送信
		StoreAPIManager apiMgr = getAPIManager();
		apiMgr.downloadRequest(getApplicationContext(), history, list,
			new StoreAPIManager.ResultCallback() {

				@Override
				public void onResult(final StoreAPIManager.Result result) {
					// ダウンロード結果
					if (!result.isSuccessed()) {
						// 失敗時
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// ダウンロードの失敗を通知
								CommonAlertDialogFragment fragment =
										CommonAlertDialogFragment.newInstance(result.getDescription());
								fragment.showDialogIfNeeds(getSupportFragmentManager(), null, REQUST_CODE_ALERT);
							}
						});
					}
				}
			});
	}

	@Override
	public void onResultDialogFragment(CustomDialogFragment fragment,
			String response, Bundle bundle, int resultCode,
			Object deliverValue) {
		int requestCode = fragment.getTargetRequestCode();

		switch (requestCode) {
		case REQUST_CODE_ALERT:
			break;

		case REQUST_CODE_CONFIRM:
			// Cancelling the mobile-network confirmation drops the download without a message.
			if (resultCode == CustomDialogFragment.OK) {
				Bundle params = ((CommonConfirmDialogFragment)fragment).getRequestParams();
				MoraHistory history = (MoraHistory)params.getSerializable("history");
				Serializable data = params.getSerializable("historyAlbumList");
				MoraHistoryAlbum[] list = null;
				if (data != null) {
					list = (MoraHistoryAlbum[])data;
				}
				requestDownload(history, list);
			}
			break;

		case REQUST_CODE_SIGNOUT_CONFIRM:
			// サインアウト確認のメッセージ
			// OKだけなので閉じる
			finish();
			break;

		default:
			// Unhandled codes, including the sign-out progress dialog's code, go to the base
			// activity.
			super.onResultDialogFragment(fragment, response, bundle, resultCode, deliverValue);
			break;
		}
	}

	@Override
	public void selectHistory(Fragment fragment) {
		// ヒストリー表示に戻る
		MoraHistoryFragment newFragment = MoraHistoryFragment.newInstance();
		FragmentUtil.replaceFragment(getSupportFragmentManager(), getContainerId(),
				newFragment, MoraHistoryFragment.TAG, true, true);
	}

	@Override
	public void selectAlbum(Fragment fragment, MoraHistory history) {
		// 選択した曲のあるアルバムに遷移
			MoraHistoryAlbumFragment newFragment =
					MoraHistoryAlbumFragment.newInstance(history);
			FragmentUtil.replaceFragment(getSupportFragmentManager(), getContainerId(),
					newFragment, MoraHistoryAlbumFragment.TAG, true, true);
	}

	private StoreAPIManager getAPIManager() {
		switch(mStoreType) {
		// The default label shares the branch with case 1, so an unexpected store type silently
		// uses the mora manager.
		case 1: default: return MoraAPIManager.getInstance();
		case 2: return EOnkyoAPIManager.getInstance();
		case 3: return OtotoyAPIManager.getInstance();
		}
	}
}
