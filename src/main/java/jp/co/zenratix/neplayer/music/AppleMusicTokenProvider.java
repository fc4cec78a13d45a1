/*
 * Supplies tokens to the Apple Music SDK. The developer token is fixed when the provider is built.
 * The user token is read from ApplePreferenceManager on every call, so a newly stored user token
 * takes effect without building a new provider.
 */
package jp.co.zenratix.neplayer.music;

import android.content.Context;

import com.apple.android.sdk.authentication.TokenProvider;

import jp.co.zenratix.neplayer.applemusic.ApplePreferenceManager;

public class AppleMusicTokenProvider implements TokenProvider {
	private final String token;
	private final Context context;

	public AppleMusicTokenProvider(Context context, String token) {
		// Keeps the application context rather than the one passed in, so the provider does not
		// hold a shorter-lived context such as an Activity.
		this.context = context.getApplicationContext();
		this.token = token;
	}

	@Override
	public String getDeveloperToken() {
		return token;
	}

	@Override
	public String getUserToken() {
		return ApplePreferenceManager.getInstance(context).getUserToken();
	}
}
