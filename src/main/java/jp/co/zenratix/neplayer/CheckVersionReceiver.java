/*
 * Receives version-check broadcasts and forwards them to a listener given in the constructor. The
 * RESPONSE_KEY_MODE extra selects the route: MODE_ERROR passes the message to onError, and
 * MODE_COMPLETE passes status, name and version to onComplete. Any other mode is ignored,
 * including a missing one, which reads as 0. CheckVersionService builds these broadcasts with the
 * same action and keys.
 */
package jp.co.zenratix.neplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CheckVersionReceiver extends BroadcastReceiver {
    // 呼び出し側から指定
    private OnCheckVersionReceiverListener mOnCheckVersionReceiverListener;

    /**
     * The listener may be null; each branch of onReceive checks it before calling.
     */
    public CheckVersionReceiver(OnCheckVersionReceiverListener onCheckVersionReceiverListener) {
        super();
        mOnCheckVersionReceiverListener = onCheckVersionReceiverListener;
    }

    // 受取側の識別用文字列
    public static final String Action_RECEIVE = CheckVersionReceiver.class.getName() + ".Response";

    // 受信者に送る情報のモード / ERROR or COMPLETE
    public final static int MODE_ERROR = 1;
    /**
     * Both modes are nonzero, so the default of 0 used in onReceive never matches a real mode.
     */
    public final static int MODE_COMPLETE = 2;

    // 受取側のキー先
    public static final String RESPONSE_KEY_MODE = "ResponseKey:Mode";
    public static final String RESPONSE_KEY_ERROR_MESSAGE = "ResponseKey:ErrorMessage";
    public static final String RESPONSE_KEY_RESULT = "ResponseKey:Result";
    public static final String RESPONSE_KEY_NAME = "ResponseKey:Name";
    public static final String RESPONSE_KEY_VERSION = "ResponseKey:Version";

    /**
     * Exactly one of the two methods is called for each broadcast with a known mode.
     */
    public interface OnCheckVersionReceiverListener {
        void onComplete(int resultStatus, String displayName, String displayVersion);
        void onError(String errorMessage);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 受信したコマンドを調べる
        int mode = intent.getIntExtra(RESPONSE_KEY_MODE, 0);
        switch ( mode ){
            case MODE_ERROR:{
                String message = intent.getStringExtra(RESPONSE_KEY_ERROR_MESSAGE);
                if( mOnCheckVersionReceiverListener != null) {
                    mOnCheckVersionReceiverListener.onError(message);
                }
                break;
            }
            case MODE_COMPLETE:{
                // A missing result extra is reported to onComplete as 0.
                int result = intent.getIntExtra(RESPONSE_KEY_RESULT, 0);
                String name = intent.getStringExtra(RESPONSE_KEY_NAME);
                String version = intent.getStringExtra(RESPONSE_KEY_VERSION);
                if( mOnCheckVersionReceiverListener != null ){
                    mOnCheckVersionReceiverListener.onComplete(result, name, version);
                }
                break;
            }
            default:
                break;
        }
    }
}
