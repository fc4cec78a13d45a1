/*
 * Keeps the store login email and password in a private SharedPreferences file. Each value is
 * encrypted by the EncryptPreferenceManager parent under an IV name made of IV_PREFIX plus the
 * key. Access goes through one lazily created shared instance. Getters decrypt on read, and
 * setters write only when encryption returns non-null.
 */
package jp.co.zenratix.neplayer.mora;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import javax.crypto.spec.SecretKeySpec;

public class OtotoyPreferenceManager extends EncryptPreferenceManager {

	// IDs
	private final static String PREFS_NAME = "OtotoyPreferenceFile";
	private final static String KEY_MAIL = "KEY_MAIL";
	private final static String KEY_PASS = "KEY_PASS";
	private final static String KEY_SESSION = "KEY_SESSION";
	/**
	 * Joined with each key name so each value has its own IV name, for example
	 * "v_ototoy_KEY_MAIL".
	 */
	private final static String IV_PREFIX = "v_ototoy_";

	private static OtotoyPreferenceManager sSharedManager;
	private SharedPreferences mSharedPreference = null;
	private SecretKeySpec mKey = null;

	private OtotoyPreferenceManager(Context context) {
		super(context, "ENCRYPTION_KEY_PLACEHOLDER");
		mSharedPreference = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The first call's context builds the instance, and later calls ignore their argument.
	 */
	public static OtotoyPreferenceManager sharedManager(Context context) {
		if (sSharedManager == null) {
			sSharedManager = new OtotoyPreferenceManager(context);
		}
		return sSharedManager;
	}

	public String getMailAddress() {
		String string = mSharedPreference.getString(KEY_MAIL, "");
		string = decrypt(IV_PREFIX + KEY_MAIL, string);
		// A null from decrypt becomes an empty string, and autoSignIn relies on this when it tests
		// lengths.
		return (string != null) ? string : "";
	}

	public String getPassword() {
		String string = mSharedPreference.getString(KEY_PASS, "");
		string = decrypt(IV_PREFIX + KEY_PASS, string);
		return (string != null) ? string : "";
	}

	@Deprecated
	public String getSession() {
		String string = mSharedPreference.getString(KEY_SESSION, "");
		string = decrypt(IV_PREFIX + KEY_SESSION, string);
		// Unlike the other getters, a null from decrypt is returned as is.
		return string;
	}

	public void setMailAddress(String string) {
		String encryptString = encrypt(IV_PREFIX + KEY_MAIL, string);
		// When encrypt returns null, the previously stored value is kept.
		if (encryptString != null) {
			Editor editor = mSharedPreference.edit();
			editor.putString(KEY_MAIL, encryptString);
			// commit writes synchronously on the calling thread.
			editor.commit();
		}
	}

	public void setPassword(String string) {
		String encryptString = encrypt(IV_PREFIX + KEY_PASS, string);
		if (encryptString != null) {
			Editor editor = mSharedPreference.edit();
			editor.putString(KEY_PASS, encryptString);
			editor.commit();
		}
	}

	@Deprecated
	public void setSession(String string) {
		String encryptString = encrypt(IV_PREFIX + KEY_SESSION, string);
		if (encryptString != null) {
			Editor editor = mSharedPreference.edit();
			editor.putString(KEY_SESSION, encryptString);
			editor.commit();
		}
	}

	/**
	 * Clears only the email and password entries, leaving KEY_SESSION as it was; later reads pass
	 * "" to decrypt.
	 */
	public void signout() {
		Editor editor = mSharedPreference.edit();
		editor.putString(KEY_MAIL, "");
		editor.putString(KEY_PASS, "");
		editor.commit();
	}

}
