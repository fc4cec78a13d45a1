// Stand-in for the MusicKit for Android authentication SDK, which is not served here: the outcome of a sign-in.
package com.apple.android.sdk.authentication;

public class TokenResult {
    public static final String EXTRA_MUSIC_USER_TOKEN = "music_user_token";

    private final String mMusicUserToken;
    private final TokenError mError;

    TokenResult(String musicUserToken, TokenError error) {
        mMusicUserToken = musicUserToken;
        mError = error;
    }

    public boolean isError() {
        return mError != null;
    }

    public String getMusicUserToken() {
        return mMusicUserToken;
    }

    public TokenError getError() {
        return mError;
    }
}
