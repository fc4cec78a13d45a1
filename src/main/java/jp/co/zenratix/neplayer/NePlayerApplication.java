/*
 * Sets up app-wide services and holds shared state for the player. onCreate installs the crash
 * handler and starts the billing, audio-provider, LHDC, connected-device and A2DP helpers. It then
 * picks debug or release logging and analytics from USE_PRODUCTION_BUILD, loads two fonts, builds
 * the storage snapshot, registers a local scan-progress receiver, initializes the cloud backend
 * and subscribes the music library to changes; onTerminate undoes most of this. Screens read
 * storage through getStoragePath, getAllStorageInfo and the getSupported* lists, which rebuild the
 * snapshot when it has been cleared. The remaining members are simple flags and analytics calls
 * forwarded to the tracker fetched in onCreate.
 */
package jp.co.zenratix.neplayer;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nifty.cloud.mb.NCMB;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.nelhdclibrary.NeLHDCManager;
import jp.co.zenratix.neplayer.applemusic.AppleUtils;
import jp.co.zenratix.neplayer.billing.BillingManager;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.device.ConnectedDeviceManager;
import jp.co.zenratix.neplayer.media.NeMediaScanService;
import jp.co.zenratix.neplayer.music.BackgroundSpectrumAnalyzer2;
import jp.co.zenratix.neplayer.music.MusicLibrary;
import jp.co.zenratix.neplayer.spotify.SpotifyUtils;
import jp.co.zenratix.neplayer.util.A2dpHelper;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer.util.ExternalStorageManager;
import jp.co.zenratix.neplayer.util.FirebaseTrackerManager;
import jp.co.zenratix.neplayer.util.NePlayerStorageInfo;
import jp.co.zenratix.neplayer.util.RadiusUsbAudioProvider;
import jp.co.zenratix.neplayer_ver2.R;

public class NePlayerApplication extends Application {
    private static final String TAG = "NePlayerApplication";
    public static boolean USE_LVL_BUILD = true;

    /**
     * 本番ビルドかどうか
     */
    public static boolean USE_PRODUCTION_BUILD = true;
    public static final String GDNConversionId = "YOUR_GDN_CONVERSION_ID";

    public static final String GDNLabel = "YOUR_GDN_LABEL";

    public static final String GDNValue = "1800.00";
    
    /**
     * Both fonts start as Typeface.DEFAULT and keep it if the asset load in onCreate throws, so
     * getTypeface never hands out null.
     */
    private Typeface mTypefaceRegular = Typeface.DEFAULT;
    private Typeface mTypefaceExtraLight = Typeface.DEFAULT;
    private ExternalStorageManager mStorageManager;
    private NePlayerStorageInfo mStorageInfo;
    private Intent mServiceIntent = null;
    /**
     * True from the end of onCreate until createdProccess is called, so callers of isNewProccess
     * can tell a fresh process from one where that call has already happened.
     */
    private boolean mIsNewProccess;
    /**
     * Completion flags for the "MOVE", "COPY" and "DELETE" file actions, written by
     * setFileActionEndStatus and read by isEndedFileAction; all start false.
     */
    private boolean mIsEndedMoveAction;
    private boolean mIsEndedCopyAction;
    private boolean mIsEndedDeleteAction;
	private ScanBroadcastReciver mScanBroadcastReciver;
    private FirebaseTrackerManager mFireBaseTrackerManger;
    private BackgroundSpectrumAnalyzer2 mSpectrumAnalyzer = new BackgroundSpectrumAnalyzer2();
    private A2dpHelper mA2dpHelper = new A2dpHelper();
    
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Installed first so that an uncaught exception thrown by any later initialization step
        // already goes to LogExt's handler.
        setDebugHandler();

        // BillingManager
        BillingManager.getInstance().init(getApplicationContext());
        
        // LHDC Library
        RadiusUsbAudioProvider.getInstance().init(getApplicationContext());
        NeLHDCManager.getInstance().init(getApplicationContext());
        // Auto-connect is configured only after init has given the manager its context.
        NeLHDCManager.getInstance().setAutoConnect("test.savitech-ic.com");

        ConnectedDeviceManager.getInstance().init(getApplicationContext());
        mA2dpHelper.open(getApplicationContext());
        // Fetched before the build check below, which sets its debug mode; the send* methods use
        // this reference.
        mFireBaseTrackerManger = FirebaseTrackerManager.getInstance();
        
        // Debug builds turn on console and file logging and put analytics in debug mode;
        // production builds turn all three off.
        if (NePlayerApplication.USE_PRODUCTION_BUILD == false) {
            // デバッグログ有効
            LogExt.setDebugFlag(true);
            // ファイルログ有効
            LogExt.setDebugFileFlag(true);
            // ファイヤーベースを本番にするか、テストにするか
            mFireBaseTrackerManger.setDebugMode(true);
        } else {
            // リリースバージョンの時にはデバッグログ無効
            LogExt.setDebugFlag(false);
            // リリースバージョンの時にはファイルログ無効
            LogExt.setDebugFileFlag(false);
            // ファイヤーベースを本番にするか、テストにするか
            mFireBaseTrackerManger.setDebugMode(false);
        }
        // Written after the log flags are set, so whether this marker reaches the log file follows
        // the build type.
        LogExt.writeLogFile("----start----");
        
        // On any load failure both fields keep Typeface.DEFAULT and startup continues.
        try {
            mTypefaceRegular = Typeface.createFromAsset(getAssets(), "fonts/KozGoPro-Regular.otf");
            mTypefaceExtraLight = Typeface.createFromAsset(getAssets(), "fonts/KozGoPro-ExtraLight.otf");
        } catch (Exception e) {
        }
        
        // SDカード、USBメモリーのマウントを更新
        refreshStorageInfo();
        
		mScanBroadcastReciver = new ScanBroadcastReciver();
		// Only broadcasts with this action reach the receiver, and the local broadcast manager
		// delivers only those sent within this app process.
		IntentFilter intentFilter = new IntentFilter("jp.co.zenratix.neplayer.media.NeMediaScanService.ACTION_SCAN");
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mScanBroadcastReciver, intentFilter);
		

        // ================== ニフティクラウドの初期設定 ==================
        try {
            // Production and development builds read different key pairs from string resources;
            // any exception is only logged, so startup continues without stopping here.
            if (USE_PRODUCTION_BUILD) {
                NCMB.initialize(
                        this,
                        getString(R.string.nifty_cloud_appkey_production),
                        getString(R.string.nifty_cloud_clientkey_production));
            } else {
                NCMB.initialize(
                        this,
                        getString(R.string.nifty_cloud_appkey_dev),
                        getString(R.string.nifty_cloud_clientkey_dev));
            }
            NCMB.enableResponseValidation(true);
        } catch (Exception e) {
            LogExt.printStackTrace(e);
        }

        MusicLibrary musicLibrary = MusicLibrary.getInstance();
        musicLibrary.registerMusicChange(getApplicationContext());

        // Set last, after every step above has run.
        mIsNewProccess = true;

    }
    
    private void setDebugHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new LogExt.CustomExceptionHandler());
    }

    public void createdProccess() {
        mIsNewProccess = false;
    }
    
    public boolean isNewProccess() {
        return mIsNewProccess;
    }
    
    /**
     * key must not be null because equals is called on it; keys other than the three are ignored.
     */
    public void setFileActionEndStatus(String key, boolean isEnded) {
        if (key.equals("MOVE")) {
            mIsEndedMoveAction = isEnded;
        } else if (key.equals("COPY")) {
            mIsEndedCopyAction = isEnded;
        } else if (key.equals("DELETE")) {
            mIsEndedDeleteAction = isEnded;
        }
    }
    
    /**
     * Unlike the setter this accepts null; any key other than the three returns false.
     */
    public boolean isEndedFileAction(String key) {
        if ("MOVE".equals(key)) {
            return mIsEndedMoveAction;
        } else if ("COPY".equals(key)) {
            return mIsEndedCopyAction;
        } else if ("DELETE".equals(key)) {
            return mIsEndedDeleteAction;
        }
        
        return false;
    }

    /**
     * The first call constructs the manager, and later calls have it update its storage list
     * instead. The snapshot object is created once and then refilled with the mounted default, SD
     * and USB storage info, so every holder of mStorageInfo sees the new values.
     */
    public void refreshStorageInfo() {
        
        if (mStorageManager == null) {
            mStorageManager = new ExternalStorageManager(getApplicationContext());
        } else {
            mStorageManager.updateStorageList();
        }
        
        if (mStorageInfo == null) {
            mStorageInfo = new NePlayerStorageInfo();
        }
        mStorageInfo.setStorageInfo(mStorageManager.getMountedDefaultStorageInfo(),
            mStorageManager.getMountedSDStorageInfo(),
            mStorageManager.getMountedUSBStorageInfo());
    }
    
    /**
     * Returns null while no snapshot exists, for example after onTerminate has cleared it;
     * otherwise the snapshot resolves the path for the given type.
     */
    public String getStoragePath(String type) {
        if (mStorageInfo == null) {
            return null;
        }
        return mStorageInfo.getPath(type);
    }
    
    /**
     * Rebuilds the snapshot if it has been cleared, then returns clone() of it rather than the
     * field itself.
     */
    public NePlayerStorageInfo getAllStorageInfo() {
        if (mStorageInfo == null) {
            refreshStorageInfo();
        }
            
        if (mStorageInfo == null) {
            return null;
        } else {
            return mStorageInfo.clone();
        }
    }

    /**
     * Local storages in the order DEVICE, SD_CARD, USB, followed by SPOTIFY and APPLE when logged
     * in. Example: internal and USB mounted with only the first service logged in gives {"DEVICE",
     * "USB", "SPOTIFY"}.
     */
    @Deprecated
    public String[] getSupportedList() {
        if (mStorageInfo == null) {
            refreshStorageInfo();
        }
            
        if (mStorageInfo == null) {
            return null;
        }
        
        List<String> list = new ArrayList<>();
        if (mStorageInfo.isMountedInternal()) {
            list.add("DEVICE");
        }
        if (mStorageInfo.isMountedSD()) {
            list.add("SD_CARD");
        }
        if (mStorageInfo.isMountedUSB()) {
            list.add("USB");
        }
        
        if (SpotifyUtils.isSpotifyLogedIn(this)) {
            list.add("SPOTIFY");
        }
            
        if (AppleUtils.isLoggedIn(this)) {
            list.add("APPLE");
        }

        String[] str = list.toArray(new String[0]);
        list.clear();
        
        return str;
    }

    /**
     * "LIBRARY" yields the mounted local storages, "STREAMING" yields the logged-in services, and
     * any other group, including null, yields an empty array rather than null.
     */
    public String[] getSupportedList(String group) {
        if (mStorageInfo == null) {
            refreshStorageInfo();
        }
            
        if (mStorageInfo == null) {
            return null;
        }

        List<String> list = new ArrayList<String>();

        if ("LIBRARY".equals(group)) {
            if (mStorageInfo.isMountedInternal()) {
                list.add("DEVICE");
            }
            if (mStorageInfo.isMountedSD()) {
                list.add("SD_CARD");
            }
            if (mStorageInfo.isMountedUSB()) {
                list.add("USB");
            }
        } else if ("STREAMING".equals(group)) {
            if (SpotifyUtils.isSpotifyLogedIn(this)) {
                list.add("SPOTIFY");
            }
            if (AppleUtils.isLoggedIn(this)) {
                list.add("APPLE");
            }
        }
        String[] str = list.toArray(new String[0]);
        list.clear();
        
        return str;
    }
    
    /**
     * Gives the same result as the LIBRARY group of getSupportedList(String), with no streaming
     * entries.
     */
    public String[] getSupportedLocalStorageList() {
        if (mStorageInfo == null) {
            refreshStorageInfo();
        }
            
        if (mStorageInfo == null) {
            return null;
        }
        
        List<String> list = new ArrayList<>();
        if (mStorageInfo.isMountedInternal()) {
            list.add("DEVICE");
        }
        if (mStorageInfo.isMountedSD()) {
            list.add("SD_CARD");
        }
        if (mStorageInfo.isMountedUSB()) {
            list.add("USB");
        }
        
        String[] str = list.toArray(new String[0]);
        list.clear();
        
        return str;
    }
    
    /**
     * "REGULAR" and "EXTRA_LIGHT" select the fonts loaded in onCreate; any other key, including
     * null, gives Typeface.DEFAULT.
     */
    public Typeface getTypeface(String regular) {
        Typeface tf = Typeface.DEFAULT;
        if ("REGULAR".equals(regular)) {
            tf = mTypefaceRegular;
        } else if ("EXTRA_LIGHT".equals(regular)) {
            tf = mTypefaceExtraLight;
        }
        
        return tf;
    }
    
    public void requestMediaScan(String[] path) {
        // The intent is kept so onTerminate can stop the service; each call replaces it, and the
        // path array travels as an extra for the service to scan.
        mServiceIntent = new Intent(this, NeMediaScanService.class);
        mServiceIntent.putExtra("jp.co.zenratix.neplayer.media.NeMediaScanService.EXTRA_SCAN_PATH", path);
        startService(mServiceIntent);
    }
    
	/**
	 * Only logs scan progress; the count extra falls back to 0 when missing, and absent or unknown
	 * commands are ignored.
	 */
	private class ScanBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String scanCommand = intent.getStringExtra("jp.co.zenratix.neplayer.music.MusicService.SCAN_COMMAND");
        	if ("SCAN_COMMAND_START".equals(scanCommand)) {
        		LogExt.d(TAG, "スキャンを開始しました");
        	} else if ("SCAN_COMMAND_PROGRESS".equals(scanCommand)) {
    			int scanCount = intent.getIntExtra("jp.co.zenratix.neplayer.music.MusicService.SCAN_COUNT", 0);
    			LogExt.d(TAG, String.valueOf(scanCount) + "件のファイルが見つかりました。");
        	} else if ("SCAN_COMMAND_COMPLETED".equals(scanCommand)) {
    			int scanCount = intent.getIntExtra("jp.co.zenratix.neplayer.music.MusicService.SCAN_COUNT", 0);
    			LogExt.d(TAG, String.valueOf(scanCount) + "件のファイルのスキャンが終わりました。");
        	}
        }
    }
	
    
    @Override
    public void onTerminate() {
        super.onTerminate();
        
        // Releases what onCreate set up: the music-change subscription, A2DP helper, storage
        // snapshot, spectrum analyzer, scan receiver and scan service, then writes the end marker.
        MusicLibrary musicLibrary = MusicLibrary.getInstance();
        musicLibrary.unregisterMusicChange(getApplicationContext());
        
        mA2dpHelper.close();
        
        // Clearing both makes the storage getters rebuild them on their next call.
        mStorageManager = null;
        mStorageInfo = null;

        getSpectrumAnalyzer().close();
       
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mScanBroadcastReciver);
        
        if (mServiceIntent != null) stopService(mServiceIntent);
        mFireBaseTrackerManger = null;
        
        LogExt.writeLogFile("----end----");

    }

    /**
     * Review prompt interval, counted in app launches.
     */
    private final int REVIEW_INTERVAL = 30;
    public boolean isShowLaunchReviewDialog() {
        // 30回おき
        int count = AppPreferenceManager.sharedManager(getApplicationContext()).getAppLaunchCount();
        if (!AppPreferenceManager.sharedManager(getApplicationContext()).isIgnoreReviewDialog()) {
            // True when the launch count is one short of a multiple of 30: a count of 29 gives 29
            // % 30 == 29 and shows the prompt, while 30 gives 0 and does not. The ignore setting
            // checked above suppresses it entirely.
            if (count % REVIEW_INTERVAL == REVIEW_INTERVAL-1) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }
 
    /**
     * E-onkyoへのリンクを起動する
     * @param activity　アクティビティ
     */
    public void linkEOnkyo(Activity activity) {
		// e-onkyo music用
		String url = getString(R.string.eonkyo_store);
		// Opens the store link from string resources in whichever app handles ACTION_VIEW for that
		// URI.
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(it);
    	
    }
    
    /**
     * Plain flag with no side effects, false until its setter changes it.
     */
    private boolean isOtherServiceSelected = false;
    public boolean isOtherServiceSelected() {
    	return isOtherServiceSelected;
    }
    
    public void setOtherServiceSelected(boolean isOtherServiceSelected) {
    	this.isOtherServiceSelected = isOtherServiceSelected;
    }
    
    /**
     * Plain flag with no side effects, false until setForceUpdateQuicklHolder changes it.
     */
    private boolean mForceUpdateQuicklHolder = false;
    public boolean isForceUpdateQuicklHolder() {
    	return mForceUpdateQuicklHolder;
    }
	public void setForceUpdateQuicklHolder(boolean force) {
		mForceUpdateQuicklHolder = force;
	}
	
	/**
	 * The same analyzer instance lasts for the application's lifetime and is closed in
	 * onTerminate.
	 */
	public BackgroundSpectrumAnalyzer2 getSpectrumAnalyzer() {
	    return mSpectrumAnalyzer;
	}
	
	public A2dpHelper getA2dpHelper() {
	    return mA2dpHelper;
	}

	/**
	 * Analytics calls are forwarded to the tracker obtained in onCreate.
	 */
	public void sendScreenView(Context context, String value) {
        mFireBaseTrackerManger.sendScreenView(context, value);
	}

    public void sendDacName(Context context, String value) {
        mFireBaseTrackerManger.sendDacName(context, value);
    }

    public void sendSamplingRate(Context context, String value) {
        mFireBaseTrackerManger.sendSamplingRate(context, value);
    }

    public void sendFormat(Context context, String value) {
        mFireBaseTrackerManger.sendFormat(context, value);
    }
}
