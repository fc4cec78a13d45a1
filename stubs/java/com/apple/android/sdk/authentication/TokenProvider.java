// Stand-in for the MusicKit for Android authentication SDK, which is not served here: supplies the tokens that the
// playback SDK sends with its requests.
package com.apple.android.sdk.authentication;

public interface TokenProvider {
    String getDeveloperToken();

    String getUserToken();
}
