// Stand-in for the MusicKit for Android authentication SDK, which is not served here: hands out the manager.
package com.apple.android.sdk.authentication;

import android.content.Context;

public class AuthenticationFactory {
    public static AuthenticationManager createAuthenticationManager(Context context) {
        return new AuthenticationManager();
    }
}
