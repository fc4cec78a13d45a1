// Stand-in for the MusicKit for Android authentication SDK, which is not served here: the sign-in intent, addressed
// to the Apple Music app, which is not installed here.
package com.apple.android.sdk.authentication;

import android.content.Intent;

public class AuthIntentBuilder {
    private static final String ACTION_SIGN_IN = "com.apple.android.sdk.authentication.SIGN_IN";
    private static final String EXTRA_DEVELOPER_TOKEN = "developer_token";
    private static final String EXTRA_HIDE_START_SCREEN = "hide_start_screen";
    private static final String EXTRA_START_SCREEN_MESSAGE = "start_screen_message";
    private static final String APPLE_MUSIC_PACKAGE = "com.apple.android.music";

    private final String mDeveloperToken;
    private boolean mHideStartScreen;
    private String mStartScreenMessage;

    AuthIntentBuilder(String developerToken) {
        mDeveloperToken = developerToken;
    }

    public AuthIntentBuilder setHideStartScreen(boolean hideStartScreen) {
        mHideStartScreen = hideStartScreen;
        return this;
    }

    public AuthIntentBuilder setStartScreenMessage(String message) {
        mStartScreenMessage = message;
        return this;
    }

    public Intent build() {
        return new Intent(ACTION_SIGN_IN)
                .setPackage(APPLE_MUSIC_PACKAGE)
                .putExtra(EXTRA_DEVELOPER_TOKEN, mDeveloperToken)
                .putExtra(EXTRA_HIDE_START_SCREEN, mHideStartScreen)
                .putExtra(EXTRA_START_SCREEN_MESSAGE, mStartScreenMessage);
    }
}
