// Stand-in for the MusicKit for Android authentication SDK, which is not served here: builds the sign-in intent
// and reads the result that the sign-in activity returns (no intent: cancelled; else the user token, or an error).
package com.apple.android.sdk.authentication;

import android.content.Intent;

public class AuthenticationManager {
    AuthenticationManager() {
    }

    public AuthIntentBuilder createIntentBuilder(String developerToken) {
        return new AuthIntentBuilder(developerToken);
    }

    public TokenResult handleTokenResult(Intent data) {
        if (data == null) {
            return new TokenResult(null, TokenError.USER_CANCELLED);
        }
        String musicUserToken = data.getStringExtra(TokenResult.EXTRA_MUSIC_USER_TOKEN);
        if (musicUserToken == null) {
            return new TokenResult(null, TokenError.UNKNOWN);
        }
        return new TokenResult(musicUserToken, null);
    }
}
