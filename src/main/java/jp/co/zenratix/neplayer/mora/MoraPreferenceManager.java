/*
 * Keeps the Mora mail address, password and session string in a private SharedPreferences file,
 * passing each value through the inherited encrypt before writing and decrypt after reading.
 * sharedManager creates one instance lazily and reuses it, so every caller reads and writes the
 * same preference file. The mail and password getters return an empty string when decrypt yields
 * null. signout blanks those two entries but leaves the session entry.
 */
package jp.co.zenratix.neplayer.mora;

import android.content.Context;
import android.content.SharedPreferences;

import javax.crypto.spec.SecretKeySpec;

/** Moraの各種共通設定 */
public class MoraPreferenceManager extends EncryptPreferenceManager {
	/**
	 * プリファランス名
	 */
	private static final String PREFS_NAME = "MoraPreferenceFile";
	
	/**
	 * Moraメールアドレスのキー
	 */
	private static final String KEY_MAIL = "KEY_MAIL";
	/**
	 * Moraのパスワード
	 */
	private static final String KEY_PASS = "KEY_PASS";

	private static final String KEY_SESSION = "KEY_SESSION";
	
	/**
	 * プリファランスマネージャークラス
	 */
	private static MoraPreferenceManager sSharedManager = null;
	
	/**
	 * プリファランス
	 */
	private SharedPreferences mSharedPreference = null;
	
	/**
	 * 暗号キー
	 */
	private SecretKeySpec mKey = null;
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	private MoraPreferenceManager(Context context) {
        super(context, "ENCRYPTION_KEY_PLACEHOLDER");
		mSharedPreference = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * インスタンスを取得する
	 * @param context コンテキスト
	 */
	public static MoraPreferenceManager sharedManager(Context context) {
		// Only the first caller's context builds the instance; later calls ignore their context
		// argument.
		if (sSharedManager == null) {
			sSharedManager = new MoraPreferenceManager(context);
		}

		return sSharedManager;
	}
	
	/** 
	 * Moraで登録したメールアドレスを取得
	 * 
	 * @return String
	 */
	public String getMailAddress() {
		
		// 取得
		String param = mSharedPreference.getString(KEY_MAIL, "");
		// The name given to decrypt is the preference key prefixed with "v_", the same name
		// setMailAddress gives to encrypt.
		param = decrypt("v_" + KEY_MAIL, param);
		
		// A null from decrypt becomes an empty string, so this getter never returns null.
		if (param == null) {
			// 取得に失敗した場合は初期化する
			param = "";
		}
		return param;
			
	}
	
	/** 
	 * Moraのパスワードを取得
	 * 
	 * @return String
	 */
	public String getPassword() {
		
		// 取得
		String param = mSharedPreference.getString(KEY_PASS, "");
		param = decrypt("v_" + KEY_PASS, param);
		
		if (param == null) {
			// 取得に失敗した場合は初期化する
			param = "";
		}
		return param;

	}
	
	/** 
	 * Moraのセッションを取得
	 * 
	 * @return String
	 */
	@Deprecated
	public String getSession() {
		
		// 取得
		String param = mSharedPreference.getString(KEY_SESSION, "");
		param = decrypt("v_" + KEY_SESSION, param);
		
		// Unlike the mail and password getters, there is no null check, so a null from decrypt
		// reaches the caller.
		return param;

	}	
	
	/** 
	 * Moraで登録したメールアドレスを設定
	 */
	public void setMailAddress(String mailAddress) {
		
		// 設定
		String param = mailAddress;
		param = encrypt("v_" + KEY_MAIL, param);
		// When encrypt returns null nothing is written, and the previously stored value stays.
		if (param != null) {
			SharedPreferences.Editor editor = mSharedPreference.edit();
			editor.putString(KEY_MAIL, param);
			// commit writes synchronously before returning.
			editor.commit();
		}

	}
	
	/** 
	 * Moraのパスワードを設定
	 */
	public void setPassword(String password) {
		
		// 設定
		String param = password;
		param = encrypt("v_" + KEY_PASS, param);
		if (param != null) {
			SharedPreferences.Editor editor = mSharedPreference.edit();
			editor.putString(KEY_PASS, param);
			editor.commit();
		}
	}

	/** 
	 * Moraのセッションを設定
	 */
	@Deprecated
	public void setSession(String session) {
		
		// 設定
		String param = session;
		param = encrypt("v_" + KEY_SESSION, param);
		if (param != null) {
			SharedPreferences.Editor editor = mSharedPreference.edit();
			editor.putString(KEY_SESSION, param);
			editor.commit();
		}
		
	}	
	
	/**
	 * サインアウト
	 */
	public void signout() {
		SharedPreferences.Editor editor = mSharedPreference.edit();
		// Only the mail and password entries are blanked; the session entry written by setSession
		// is kept.
		editor.putString(KEY_MAIL, "");
		editor.putString(KEY_PASS, "");
		editor.commit();
	}
}
