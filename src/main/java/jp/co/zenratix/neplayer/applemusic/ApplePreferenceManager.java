/*
 * Stores the Apple Music user token in a private SharedPreferences file, behind a lazily created
 * process-wide instance. The instance is built from the application context, so the context of the
 * first caller is not held.
 */
package jp.co.zenratix.neplayer.applemusic;

import android.content.Context;
import android.content.SharedPreferences;

public class ApplePreferenceManager {
    private static final String PREFS_NAME = "ApplePreferenceFile";
    private final static String KEY_USER_TOKEN = "KEY_USER_TOKEN";
    private static final String TAG = "AppleMusicPreferenceManager";

    private static ApplePreferenceManager sSharedManager = null;
    private SharedPreferences mSharedPreference = null;
    private ApplePreferenceManager(Context context) {
        mSharedPreference = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static ApplePreferenceManager getInstance(Context context) {
        if (sSharedManager == null) {
            sSharedManager = new ApplePreferenceManager(context.getApplicationContext());
        }
        return sSharedManager;
    }

    public void clearAll() {
        // Removes every key in this preferences file, not just the token.
        mSharedPreference.edit().clear().apply();
    }

    /**
     * remove user token from SharedPreference
     */
    public void clearUserToken() {
        SharedPreferences.Editor edit = mSharedPreference.edit();
        edit.remove(KEY_USER_TOKEN);
        edit.apply();
    }

    /**
     * get user token from SharedPref
     * @return user token
     */
    public String getUserToken() {
        // Returns empty text when no token has been stored, or after clearUserToken or clearAll;
        // AppleUtils.isLoggedIn relies on that default.
        return mSharedPreference.getString(KEY_USER_TOKEN, "");
    }

    /**
     * set user token to SharedPref
     * @param userToken user token
     */
    public void setUserToken(String userToken) {
        // A null token is ignored and does not clear the stored one. commit writes synchronously,
        // unlike the apply used by the clear methods.
        if (userToken != null) {
            SharedPreferences.Editor edit = mSharedPreference.edit();
            edit.putString(KEY_USER_TOKEN, userToken);
            edit.commit();
        }
    }
}
