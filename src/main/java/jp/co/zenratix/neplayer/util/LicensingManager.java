package jp.co.zenratix.neplayer.util;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class LicensingManager {

    /**
     * IGNORE_MODE is only produced by startCheck, always with reason 0; the other three come from
     * the library callback with its reason or error code.
     */
    public enum CallbackType {
        ALLOW,
        DONT_ALLOW,
        APPLICATION_ERROR,
        IGNORE_MODE,
    }

    public interface OnLicensingListener {

        /**
         * チェックの結果を返します。
         */
        void onResult(CallbackType type, int reason);
    }

    private final Context mContext;
    private final Handler mHandler;
    /**
     * A single callback instance serves every checkAccess call; as an inner class it reads and
     * clears the outer mIsProcessing.
     */
    private final LicensingManager.MyLicenseCheckerCallback mCallbackMyLicenseChecker = new LicensingManager.MyLicenseCheckerCallback();
    private final OnLicensingListener mOnLicensingListener;
    /**
     * True from a successful startCheck until the first result is taken.
     */
    private boolean mIsProcessing;
    private boolean mIsIgnore;
    private LicenseChecker mLicenseChecker;

    /**
     * Constructor
     * @param context context.
     */
    public LicensingManager(final Context context, final OnLicensingListener listener) {
        this.mContext = context;
        // A Handler built without a Looper binds to the calling thread's looper, so construct this
        // on a thread that has one; every listener call is posted there.
        this.mHandler = new Handler();
        this.mIsProcessing = false;
        this.mOnLicensingListener = listener;
    }

    public void setIgnoreMode(final boolean value) {
        this.mIsIgnore = value;
    }

    public void createAndStart() {
        create();
        startCheck();
    }

    public void create() {
        // Calling create again runs the old checker's onDestroy before replacing it.
        if (mLicenseChecker != null) {
            destroy();
        }
        final String packageName = this.mContext.getPackageName();
        final String android_ID = Settings.Secure.getString(this.mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        this.mLicenseChecker = new LicenseChecker(
                this.mContext,
                new ServerManagedPolicy(this.mContext, new AESObfuscator(LicensingManager.SALT, packageName, android_ID)),
                String.valueOf(LicensingManager.BASE64_PUBLIC_KEY));
    }

    public void destroy() {
        if (this.mLicenseChecker != null) {
            this.mLicenseChecker.onDestroy();
            this.mLicenseChecker = null;
        }
    }

    /**
     * Returns false and does nothing while a check is running, otherwise true. Outside ignore mode
     * it needs a checker from create(), since mLicenseChecker is used unchecked.
     */
    public boolean startCheck() {
        if(this.mIsProcessing) {
            return false;
        }

        this.mIsProcessing = true;

        if(isIgnore()) {
            // Posting instead of calling the listener directly means the result arrives after
            // startCheck returns, as on the library path.
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Skips delivery if the flag was already cleared before this runnable ran.
                    if(!mIsProcessing) {
                        return;
                    }
                    mIsProcessing = false;

                    if(mOnLicensingListener != null) mOnLicensingListener.onResult(CallbackType.IGNORE_MODE, 0);

                    mHandler.removeCallbacks(this);
                }
            });
        } else {
            this.mLicenseChecker.checkAccess(this.mCallbackMyLicenseChecker);
        }

        return true;
    }

    private boolean isIgnore() {
        return this.mIsIgnore;
    }

    /**
     * Only reasons 291 and 561 get their own string; any other reason gives "UNKNOWN".
     */
    public static String getDontAllowMessage(final int reason) {
        switch (reason) {
            case 291:
                return "ErrorCode:291";
            case 561:
                return "ErrorCode:561";
        }

        return "UNKNOWN";
    }

    /**
     * Codes 1 to 6 map to "ErrorCode:" plus the code, so 4 gives "ErrorCode:4"; 0, 7 or a negative
     * code give "UNKNOWN".
     */
    public static String getErrorMessage(final int error_code) {
        switch (error_code) {
            case 1:
                return "ErrorCode:1";
            case 2:
                return "ErrorCode:2";
            case 3:
                return "ErrorCode:3";
            case 4:
                return "ErrorCode:4";
            case 5:
                return "ErrorCode:5";
            case 6:
                return "ErrorCode:6";
            default:
                break;
        }
        return "UNKNOWN";
    }


    /**
     * These may be invoked on a thread other than the handler's, so each method clears the flag at
     * once and posts the listener call to mHandler.
     */
    public class MyLicenseCheckerCallback implements LicenseCheckerCallback  {
        @Override
        public void allow(final int reason) {
            // Ignores a result when no check is pending, so a late or repeated callback never
            // reaches the listener twice.
            if(!mIsProcessing) {
                return;
            }
            mIsProcessing = false;

            LicensingManager.this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(LicensingManager.this.mOnLicensingListener != null) LicensingManager.this.mOnLicensingListener.onResult(CallbackType.ALLOW, reason);

                    LicensingManager.this.mHandler.removeCallbacks(this);
                }
            });
        }

        @Override
        public void dontAllow(final int reason) {
            if(!mIsProcessing) {
                return;
            }
            mIsProcessing = false;

            LicensingManager.this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(LicensingManager.this.mOnLicensingListener != null) LicensingManager.this.mOnLicensingListener.onResult(CallbackType.DONT_ALLOW, reason);

                    LicensingManager.this.mHandler.removeCallbacks(this);
                }
            });
        }

        @Override
        public void applicationError(final int errorCode) {
            if(!mIsProcessing) {
                return;
            }
            mIsProcessing = false;

            LicensingManager.this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(LicensingManager.this.mOnLicensingListener != null) LicensingManager.this.mOnLicensingListener.onResult(CallbackType.APPLICATION_ERROR, errorCode);

                    LicensingManager.this.mHandler.removeCallbacks(this);
                }
            });
        }
    }

    /*** private ***/

    // Generate 20 random bytes, and put them here.
    private static final byte[] SALT = new byte[] {
            (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
            (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0
    };
    // Base64-encoded licensing public key.
    private static final char[] BASE64_PUBLIC_KEY = {'Y', 'O', 'U', 'R', '_', 'B', 'A', 'S', 'E', '6', '4', '_',
            'P', 'U', 'B', 'L', 'I', 'C', '_', 'K', 'E', 'Y'};


}
