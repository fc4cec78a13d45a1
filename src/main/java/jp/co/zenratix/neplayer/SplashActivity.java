/*
 * Runs the launch sequence. On a new process it shows the splash, secures storage access
 * (all-files access on Android R and later, read and write permissions before that), checks the
 * licence or refreshes Lite purchase info, then opens a DAC screen or the song list. A process
 * that already ran goes straight to the song list. onResume schedules actionFilpScreen, which
 * leads to a delayed actionTranslate, while the licence listener reports separately. Both reach
 * gotoNextScreen, which counts calls in mFinishCount and needs mIsLicensed. mIsActionable, set in
 * onResume and cleared in onPause, stops posted runnables from acting while paused.
 */
package jp.co.zenratix.neplayer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import jp.co.zenratix.neplayer.billing.BillingManager;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.device.RadiusDacInfo;
import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.LicensingErrorDialogFragment;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer.util.LicensingManager;
import jp.co.zenratix.neplayer.util.NePlayerUtil;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * オープニング画面. 起動時処理を行う.
 */
public class SplashActivity extends AppBaseActivity {
	/**
	 * Delay before actionFilpScreen runs after onResume; zero still posts it to the message queue
	 * instead of running it inside onResume.
	 */
	private static final long SPLASH_DISPLAY_LENGTH = 0;
	private static final long SPLASH_DISPLAY_LENGTH_HIGHRES = 2000;	// 2000ms

	/**
	 * Target request code of the licence error dialog; onResultDialogFragment finishes the
	 * activity when that dialog returns.
	 */
	private final int REQUEST_CODE_LICENSING_ERROR = 100;
	private final int REQUEST_WRITE_EXTERNAL_STORAGE = 101;
	private final int REQUEST_ALL_FILES_ACCESS = 102;
	/**
	 * Target request code of the all-files access prompt; its dialog result decides whether the
	 * system settings screen opens.
	 */
	private final int REQUEST_MANAGE_EXTERNAL_STORAGE = 1000;

	/**
	 * True only between onResume and onPause; every posted runnable here returns early while it is
	 * false.
	 */
	private boolean mIsActionable = false;
	/**
	 * Set by the licence listener or the Lite shortcut; gotoNextScreen will not navigate until it
	 * is true.
	 */
	private boolean mIsLicensed = false;

	private LicensingManager mLicenseManager;
	private Handler						mHandlerHighRes = null;
	private Handler						mHandler = null;

	/**
	 * Calls to gotoNextScreen since onResume last reset it to zero.
	 */
	private int mFinishCount;

	/**
	 * Registered as a field initializer so it exists before the activity starts, as the result API
	 * requires. On return from settings it checks access again; if access is still missing, the
	 * prompt is shown again.
	 */
	ActivityResultLauncher<Intent> mRequestAllFilesAccess = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					Log.d("TAG", result.toString());
					if (checkManageStroagePermission()) {
						setupSplash();
					}
				}
			});

	/**
	 * Always true below Android R; on R and later, true only with all-files access. Otherwise it
	 * shows the prompt dialog as a side effect and returns false, so callers stop and wait for the
	 * dialog result.
	 */
	private boolean checkManageStroagePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			if (Environment.isExternalStorageManager()) {
				return true;
			} else {
				String message = this.getString(R.string.IDS_LBL_DIALOG_MANAGE_EXTERNAL_STORAGE);
				CommonAlertDialogFragment.newInstance(message)
						.showDialogIfNeeds(getSupportFragmentManager(),
								null,
								REQUEST_MANAGE_EXTERNAL_STORAGE);
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Lite builds refresh purchase info and continue from the callback whether or not the update
	 * succeeded; other builds continue at once. Either way the next step is switchHighResSplash.
	 */
	private void goNextCheck() {
		if (ProductDefine.isLite() == true) {
			LogExt.d("課金情報の問い合わせを行います。");
			BillingManager.getInstance()
					.updatePurchaseInfo(new BillingManager.OnUpdatePurchaseInfoListener() {
						@Override
						public void updateFinished(boolean isSucceed) {
							if (isSucceed == true) {
								LogExt.d("課金情報の更新に成功しました。");
							} else {
								LogExt.d("課金情報の更新に失敗しました。");
							}
							switchHighResSplash();
						}
					});
		} else {
			switchHighResSplash();
		}
	}

	/**
	 * Runs the launch steps only on its second call since the last onResume. The two calls are the
	 * licence result (or the Lite post) and either the delayed actionTranslate or a tap, so the
	 * splash waits for both the licence check and the delay. Taps alone never pass: the licence
	 * result must have arrived.
	 */
	private void gotoNextScreen() {
		// 2回目の呼び出しで次画面へ遷移する
		mFinishCount++;
		// Example: onResume sets the count to 0; an ALLOW result makes it 1 and returns here;
		// actionTranslate two seconds later makes it 2 with mIsLicensed true, so navigation goes
		// ahead.
		if (mFinishCount < 2 || mIsLicensed == false) {
			return;
		}
		NePlayerApplication app = (NePlayerApplication) getApplication();
		app.createdProccess();

		// 起動回数を +1
		AppPreferenceManager.sharedManager(getApplicationContext()).setAppLaunchCount(
				AppPreferenceManager.sharedManager(getApplicationContext()).getAppLaunchCount()
						+ 1);

		// メディアスキャン実行
		((NePlayerApplication) getApplication()).requestMediaScan(null);

		// Connection mode routes to one of the DAC screens, otherwise the song list opens; every
		// branch calls finish so the splash closes behind the new screen.
		if (AppPreferenceManager.sharedManager(getApplicationContext()).isShowConnectionMode()) {
			// DAC接続画面の表示チェック
			String radiusDacName = NePlayerUtil.getUsbDacName(getApplicationContext());
			String dacDispName = NePlayerUtil.parseRadiusDacName(radiusDacName);
			// Only a non-empty parsed name counts as a connected DAC; a name absent from
			// RadiusDacInfo goes to the unconnected screen, as does no name at all.
			if (dacDispName != null && dacDispName.length() > 0) {
				// RadiusDacNameリストにより有効なDACかチェック
				if (RadiusDacInfo.getDacInfo(dacDispName) != null) {
					final Intent intent = new Intent(this, DacConnectedActivity.class);
					intent.putExtra("IntentTag:DacName", dacDispName);
					startActivity(intent);
					finish();
				} else {
					// DACとして対応していない場合はUnconnected画面を表示
					final Intent intent = new Intent(this, DacUnconnectedActivity.class);
					startActivity(intent);
					finish();
				}
			} else {
				// Dacが接続されていない場合
				final Intent intent = new Intent(this, DacUnconnectedActivity.class);
				startActivity(intent);
				finish();
			}
		} else {
			// SongList画面に次画面遷移
			final Intent intent = new Intent(this, SongSelectActivity.class);
			intent.putExtra("INTENT_TAG_REVIEW", app.isShowLaunchReviewDialog());
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Must run before the automatic advance can be scheduled, because switchHighResSplash posts
	 * nothing while mHandlerHighRes is null.
	 */
	private void setupSplash() {
		mHandlerHighRes = new Handler();

		// タップで次画面へ
		ViewGroup layoutSplash = (ViewGroup) this.findViewById(R.id.layoutSplash);
		layoutSplash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the pending actionTranslate makes the tap stand in for the delay, so no
				// extra call arrives later.
				mHandlerHighRes.removeCallbacks(actionTranslate);
				gotoNextScreen();
			}
		});

		if (ProductDefine.isLite() == true) {
			// Lite版の場合はライセンスチェックを行わない
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mIsLicensed = true;
					gotoNextScreen();
				}
			});
			// Lite builds never create mLicenseManager, so onResume and onPause skip their calls
			// on it.
			return;
		}

		mLicenseManager = new LicensingManager(getApplicationContext(), listenerLicensing);
		// USE_LVL_BUILD chooses a real check or ignore mode; the check itself starts in onResume
		// through createAndStart.
		if (NePlayerApplication.USE_LVL_BUILD == true) {
			mLicenseManager.setIgnoreMode(false);
		} else {
			mLicenseManager.setIgnoreMode(true);
		}
	}

	/**
	 * The catch also calls finish, so the splash closes whether or not the toast can be shown.
	 */
	private void showRequirePermission() {
		try {
			Toast.makeText(SplashActivity.this, R.string.IDS_SPLASH_ALERT, Toast.LENGTH_LONG)
					.show();
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			LogExt.printStackTrace(e);
			finish();
		}
	}

	private void switchHighResSplash() {
		NePlayerUtil.useHighresLogo(this);
		// A null mIsHandlerHighRes, as when setupSplash has not run because storage access is
		// still pending, means nothing is posted.
		if (((NePlayerApplication) getApplication()).isNewProccess() == true) {
			if (mHandlerHighRes != null) {
				mHandlerHighRes.postDelayed(actionTranslate, SPLASH_DISPLAY_LENGTH_HIGHRES);
			}
		}
	}

	/**
	 * Posted from onResume and after a storage grant; starts the purchase or high-res step only
	 * while the activity is resumed.
	 */
	private final Runnable actionFilpScreen = new Runnable() {
		@Override
		public void run() {
			if (mIsActionable == false)
				return;

			goNextCheck();
		}
	};

	private final Runnable actionError = new Runnable() {
		@Override
		public void run() {
			if (mIsActionable == false)
				return;
			showRequirePermission();
		}
	};

	private final Runnable actionTranslate = new Runnable() {
		@Override
		public void run() {
			if (mIsActionable == false)
				return;
			gotoNextScreen();
		}
	};

	/**
	 * ALLOW and IGNORE_MODE both mark the app licensed and count one gotoNextScreen call.
	 * DONT_ALLOW and APPLICATION_ERROR show the error dialog with a message chosen by reason, and
	 * closing that dialog finishes the activity.
	 */
	private final LicensingManager.OnLicensingListener listenerLicensing = new LicensingManager.OnLicensingListener() {
		public void onResult(LicensingManager.CallbackType action, int reason) {
			if (action == LicensingManager.CallbackType.ALLOW) {
				mIsLicensed = true;
				gotoNextScreen();
			} else if (action == LicensingManager.CallbackType.DONT_ALLOW) {
				// 許可ではないのでエラーを表示します
				String message = LicensingManager.getDontAllowMessage(reason);
				LicensingErrorDialogFragment.newInstance(message)
						.showDialogIfNeeds(getSupportFragmentManager(), null,
								REQUEST_CODE_LICENSING_ERROR);
			} else if (action == LicensingManager.CallbackType.APPLICATION_ERROR) {
				// ライセンス認証のレスポンスが取得できなかったので、エラーを表示します。
				String message = LicensingManager.getErrorMessage(reason);
				LicensingErrorDialogFragment.newInstance(message)
						.showDialogIfNeeds(getSupportFragmentManager(), null,
								REQUEST_CODE_LICENSING_ERROR);
			} else if (action == LicensingManager.CallbackType.IGNORE_MODE) {
				// ライセンスチェック無効時は次画面へ遷移します
				mIsLicensed = true;
				gotoNextScreen();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 縦画面固定
		if (getResources().getBoolean(R.bool.splash_rotate_fixed) == true) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		NePlayerApplication app = (NePlayerApplication) getApplication();
		boolean result = app.isNewProccess();
		// An existing process skips the splash entirely but still counts the launch, as
		// gotoNextScreen does on the full path.
		if (result == false) {
			AppPreferenceManager.sharedManager(getApplicationContext()).setAppLaunchCount(
					AppPreferenceManager.sharedManager(getApplicationContext()).getAppLaunchCount()
							+ 1);

			final Intent intent = new Intent(this, SongSelectActivity.class);
			intent.putExtra("INTENT_TAG_REVIEW", app.isShowLaunchReviewDialog());
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.activity_splash);
			updateSplashLogo();
			mHandler = new Handler(Looper.getMainLooper());

			// Below R, both permissions must already be granted before setupSplash runs; otherwise
			// the system request is made and onRequestPermissionsResult continues the flow.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				if (checkManageStroagePermission() == true) {
					setupSplash();
				}
			} else {
				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
						PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
						Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					setupSplash();
				} else {
					ActivityCompat.requestPermissions(this,
							new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.READ_EXTERNAL_STORAGE },
							REQUEST_WRITE_EXTERNAL_STORAGE);
				}
			}
		}
	}

	/**
	 * INVISIBLE keeps the hidden high-res logo's space in the layout; the ASUS variation takes
	 * priority over the Lite check when picking the app icon.
	 */
	private void updateSplashLogo() {
		// ハイレゾロゴ表示
		ImageView imageHighResLogo = (ImageView) this.findViewById(R.id.imageViewLogo);
		if (NePlayerUtil.useHighresLogo(this) == true) {
			imageHighResLogo.setVisibility(View.VISIBLE);
		} else {
			imageHighResLogo.setVisibility(View.INVISIBLE);
		}

		// アプリロゴ表示
		ImageView imageViewAppLogo = (ImageView) this.findViewById(R.id.imageViewAppLogo);
		if ("ASUS".equals(ProductDefine.getVariation())) {
			imageViewAppLogo.setImageResource(R.drawable.splash_icon_neprayer_asus);
		} else {
			if (ProductDefine.isLite() == true) {
				imageViewAppLogo.setImageResource(R.drawable.splash_icon_neprayer_lite);
			} else {
				imageViewAppLogo.setImageResource(R.drawable.splash_icon_neprayer);
			}
		}
	}

	@Override
	protected void onDestroy() {
		mLicenseManager = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Clearing this first makes any queued runnable a no-op; the licence check is torn down
		// here and started again by the next onResume.
		mIsActionable = false;
		if (mLicenseManager != null) {
			mLicenseManager.destroy();
		}
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {
			// Two results are expected, one per requested permission; any other length, such as an
			// empty array, leaves the splash waiting.
			if (grantResults.length != 2)
				return;

			if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				// setupSplash runs here because onCreate skipped it while permissions were
				// missing.
				setupSplash();
				mHandler.postDelayed(actionFilpScreen, 0);
			} else {
				// actionError still checks mIsActionable before showing the notice and finishing.
				new Handler().postDelayed(actionError, 100);
			}
		}
	}

	@Override
	public void onResultDialogFragment(CustomDialogFragment f, String tag, Bundle bundle,
			int resultType, Object value) {
		int requestCode = f.getTargetRequestCode();
		if (requestCode == this.REQUEST_CODE_LICENSING_ERROR) {
			finish();
		} else if (requestCode == this.REQUEST_MANAGE_EXTERNAL_STORAGE) {
			// Only resultType 2 opens the system all-files access screen for this package; any
			// other result leaves the splash with no further step.
			if (resultType == 2) {
				Uri uri = Uri.parse("package:jp.co.zenratix.neplayer_ver2");
				Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
				mRequestAllFilesAccess.launch(intent);
			}
		} else {
			super.onResultDialogFragment(f, tag, bundle, resultType, value);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		mIsActionable = true;
		// Resetting here means calls made before a pause do not count toward the two needed.
		mFinishCount = 0;
		if (mLicenseManager != null) {
			mLicenseManager.createAndStart();
		}
		if (((NePlayerApplication) getApplication()).isNewProccess() == true) {
			// 次画面遷移チェックを開始
			new Handler().postDelayed(actionFilpScreen, SPLASH_DISPLAY_LENGTH);
		}
	}
}
