// Stand-in for the MusicKit for Android authentication SDK, which is not served here: why a sign-in gave no token.
package com.apple.android.sdk.authentication;

public enum TokenError {
    USER_CANCELLED,
    UNKNOWN,
}
