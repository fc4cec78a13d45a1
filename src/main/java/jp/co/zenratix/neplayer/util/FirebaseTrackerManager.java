/*
 * A lazily created singleton that reports user choices to Firebase Analytics. Each send method
 * builds a Bundle with the category "UserAction", an item_action label and the given value as the
 * item name, then logs it as a VIEW_ITEM event. In debug mode, which is on by default, the value
 * is only written to the debug log instead. setDebugMode(false) must be called before any event
 * reaches Firebase.
 */
package jp.co.zenratix.neplayer.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTrackerManager {
    private static final String TAG = "FirebaseTrackerManager";

    private static FirebaseTrackerManager firebaseTrackerManager;

    /**
     * Custom Bundle key carrying which kind of action the event records, alongside the standard
     * Firebase parameters.
     */
    private static final String ITEM_ACTION = "item_action";

    private static final String ACTION_SCREEN = "screen";
    private static final String ACTION_DAC = "外部DAC";
    private static final String ACTION_FORMAT = "Format";
    private static final String ACTION_SAMPLING_RATE = "SamplingRate";

    private static final String CATEGORY_USER = "UserAction";

    /**
     * Defaults to true, so every send method only calls Log.d until setDebugMode(false) is
     * invoked.
     */
    private boolean mIsDebug = true;

    private static FirebaseAnalytics getFirebaseAnalytics(Context context) {
        return FirebaseAnalytics.getInstance(context);
    }

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static FirebaseTrackerManager getInstance() {
        if (firebaseTrackerManager == null) {
            firebaseTrackerManager = new FirebaseTrackerManager();
        }
        return firebaseTrackerManager;
    }

    private boolean isDebug() {
        return mIsDebug;
    }

    public void sendScreenView(Context context, String screenName) {
        if (!isDebug()) {
            Bundle param = new Bundle();
            param.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, CATEGORY_USER);
            param.putString(ITEM_ACTION, ACTION_SCREEN);
            param.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
            getFirebaseAnalytics(context).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, param);
        } else {
            Log.d(TAG, screenName);
        }
    }

    public void sendDacName(Context context, String dacName) {
        // A null or empty DAC name is replaced with a fixed label, so the event always carries a
        // non-empty item name.
        if (dacName == null || dacName.length() <= 0) {
            dacName = "未接続";
        }

        if (!isDebug()) {
            Bundle param = new Bundle();
            param.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, CATEGORY_USER);
            param.putString(ITEM_ACTION, ACTION_DAC);
            param.putString(FirebaseAnalytics.Param.ITEM_NAME, dacName);
            getFirebaseAnalytics(context).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, param);
        } else {
            Log.d(TAG, dacName);
        }
    }

    public void sendFormat(Context context, String format) {
        if (!isDebug()) {
            Bundle param = new Bundle();
            param.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, CATEGORY_USER);
            param.putString(ITEM_ACTION, ACTION_FORMAT);
            param.putString(FirebaseAnalytics.Param.ITEM_NAME, format);
            getFirebaseAnalytics(context).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, param);
        } else {
            Log.d(TAG, format);
        }
    }

    public void sendSamplingRate(Context context, String samplingRate) {
        if (!isDebug()) {
            Bundle param = new Bundle();
            param.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, CATEGORY_USER);
            param.putString(ITEM_ACTION, ACTION_SAMPLING_RATE);
            param.putString(FirebaseAnalytics.Param.ITEM_NAME, samplingRate);
            getFirebaseAnalytics(context).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, param);
        } else {
            Log.d(TAG, samplingRate);
        }
    }

    /**
     * Changes where all later send calls go: true keeps them in the debug log, false sends them to
     * Firebase.
     */
    public void setDebugMode(boolean isDebug) {
        this.mIsDebug = isDebug;
    }
}
