/*
 * Stores the app's Spotify login state in a private SharedPreferences file. The access token,
 * refresh token and expiry time are kept as plain values, and the user id and country go through
 * the inherited encrypt and decrypt with a key name of "v_" plus the preference key. getInstance
 * lazily builds one shared instance from the application context, and every read and write uses
 * the same SharedPreferences object. Getters return "" or 0 when a key is missing. String setters
 * skip the write when the value to store (after encryption, for id and country) is null, which
 * leaves the old entry in place.
 */
package jp.co.zenratix.neplayer.spotify;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.zenratix.neplayer.mora.EncryptPreferenceManager;

public class SpotifyPreferenceManager extends EncryptPreferenceManager {
    private static final String TAG = "SpotifyPreferenceManage";

    private final static String PREFS_NAME = "SpotifyPreferenceFile";
    private final static String KEY_USER_ID = "KEY_USER_ID";
    private final static String KEY_USER_COUNTRY = "KEY_USER_COUNTRY";
    private final static String KEY_ACCESSTOKEN = "KEY_ACCESSTOKEN";
    private final static String KEY_REFRESHTOKEN = "KEY_REFRESHTOKEN";
    private final static String KEY_ACCESSTOKEN_EXPIRY = "KEY_ACCESSTOKEN_EXPIRY";

    private SharedPreferences mSharedPreference = null;
    /**
     * Created on the first getInstance call and reused after that by SpotifyUtils and
     * SpotifyAccessTokenManager.
     */
    private static SpotifyPreferenceManager sSharedManager = null;

    private SpotifyPreferenceManager(Context context) {
        super(context, "NePLAYER_Mora#71");
        mSharedPreference = context.getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE);
    }

    public static SpotifyPreferenceManager getInstance(final Context context) {
        if (sSharedManager == null) {
            // Only the application context is kept, so the long-lived instance does not hold an
            // activity.
            sSharedManager = new SpotifyPreferenceManager(context.getApplicationContext());
        }

        return sSharedManager;
    }

    /**
     * The clear methods use apply(), which writes to disk in the background, while the setters use
     * commit(), which writes on the calling thread; other readers of this preferences object see
     * either change at once.
     */
    public void clearAccessToken() {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.remove(KEY_ACCESSTOKEN);
        editor.apply();
    }

    public void clearRefreshToken() {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.remove(KEY_REFRESHTOKEN);
        editor.apply();
    }

    public void clearUserCountry() {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.remove(KEY_USER_COUNTRY);
        editor.apply();
    }

    public void clearUserId() {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.remove(KEY_USER_ID);
        editor.apply();
    }

    public String getAccessToken() {
        return mSharedPreference.getString(KEY_ACCESSTOKEN, "");
    }

    /**
     * Milliseconds since the epoch. It is 0 when absent or after logout, and 0 always counts as
     * expired in SpotifyAccessTokenManager's five-minute check.
     */
    public long getAccessTokenExpiryTime() {
        return mSharedPreference.getLong(KEY_ACCESSTOKEN_EXPIRY, 0);
    }

    public String getRefreshToken() {
        return mSharedPreference.getString(KEY_REFRESHTOKEN, "");
    }

    public String getUserCountry() {
        // The stored ciphertext, or "" when the key is missing, is decrypted under the key name
        // "v_KEY_USER_COUNTRY". A null result becomes "", so callers never see null.
        String value = decrypt("v_" + KEY_USER_COUNTRY, mSharedPreference.getString(KEY_USER_COUNTRY, ""));
        if (value == null) {
            return "";
        }
        return value;
    }

    public String getUserId() {
        String value = decrypt("v_" + KEY_USER_ID, mSharedPreference.getString(KEY_USER_ID, ""));
        if (value == null) {
            return "";
        }
        return value;
    }

    /**
     * Null is ignored rather than removing the entry; clearAccessToken is the way to delete it.
     */
    public void setAccessToken(String tmp) {
        if (tmp != null) {
            SharedPreferences.Editor editor = mSharedPreference.edit();
            editor.putString(KEY_ACCESSTOKEN, tmp);
            editor.commit();
        }
    }

    public void setAccessTokenExpiryTime(long tmp) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putLong(KEY_ACCESSTOKEN_EXPIRY, tmp);
        editor.commit();
    }

    public void setRefreshToken(String tmp) {
        if (tmp != null) {
            SharedPreferences.Editor editor = mSharedPreference.edit();
            editor.putString(KEY_REFRESHTOKEN, tmp);
            editor.commit();
        }
    }

    public void setUserCountry(String tmp) {
        // Encryption runs before the null check, so the check applies to what encrypt returns, and
        // a null result leaves the previously stored country untouched.
        tmp = encrypt("v_" + KEY_USER_COUNTRY, tmp);
        if (tmp != null) {
            SharedPreferences.Editor editor = mSharedPreference.edit();
            editor.putString(KEY_USER_COUNTRY, tmp);
            editor.commit();
        }
    }

    public void setUserId(String tmp) {
        tmp = encrypt("v_" + KEY_USER_ID, tmp);
        if (tmp != null) {
            SharedPreferences.Editor editor = mSharedPreference.edit();
            editor.putString(KEY_USER_ID, tmp);
            editor.commit();
        }
    }
}
