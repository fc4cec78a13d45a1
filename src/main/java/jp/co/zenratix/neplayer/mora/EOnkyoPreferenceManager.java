/*
 * Keeps the store sign-in token and a UUID in one private SharedPreferences file, behind a single
 * process-wide instance. The token is passed through the superclass's encrypt and decrypt, and the
 * UUID is stored as given.
 */
package jp.co.zenratix.neplayer.mora;

import android.content.Context;
import android.content.SharedPreferences;

public class EOnkyoPreferenceManager extends EncryptPreferenceManager {
    private static final String PREFS_NAME = "EOnkyoPreferenceFile";

    // トークンは暗号化して保存
    private static final String KEY_TOKEN = "KEY_TOKEN";
    private static final String KEY_UUID = "UUID";

    private Context mContext = null;
    private SharedPreferences mSharedPreference = null;

    private static EOnkyoPreferenceManager sSharedManager = null;

    private EOnkyoPreferenceManager(Context context) {
        super(context, "NePLAYER_eonkyo#");
        mSharedPreference = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Created on the first call; later calls return that instance and ignore their context, so an
     * application context is the one to pass.
     */
    public static EOnkyoPreferenceManager sharedManager(Context context) {
        if (sSharedManager == null) {
            sSharedManager = new EOnkyoPreferenceManager(context);
        }
        return sSharedManager;
    }

    /**
     * Decrypts the stored value under the name v_KEY_TOKEN, the same name setToken encrypts with.
     * A null result becomes an empty string, which autoSignIn treats as not signed in.
     */
    public String getToken() {
        String keyName = "v_" + KEY_TOKEN;
        String e = mSharedPreference.getString(KEY_TOKEN, "");
        String ret = decrypt(keyName, e);
        if (ret != null) {
            return ret;
        }
        return "";
    }

    public String getUUID() {
        return mSharedPreference.getString(KEY_UUID, "");
    }

    /**
     * When encrypt returns null nothing is written and the previous token stays; commit writes
     * synchronously.
     */
    public void setToken(final String token) {
        String keyName = "v_" + KEY_TOKEN;
        String encryptKey = encrypt(keyName, token);
        if (encryptKey != null) {
            SharedPreferences.Editor editor = mSharedPreference.edit();
            editor.putString(KEY_TOKEN, encryptKey);
            editor.commit();
        }
    }

    public void setUUID(final String uuid) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putString(KEY_UUID, uuid);
        editor.commit();
    }

    /**
     * Blanks only the token; the UUID is kept.
     */
    public void signout() {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putString(KEY_TOKEN, "");
        editor.commit();
    }

}
