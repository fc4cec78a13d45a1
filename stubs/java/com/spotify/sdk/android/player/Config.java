// Stand-in for the old Spotify Android player SDK (spotify-player), which is not served here: the player configuration,
// of which the stand-in player uses the access token.
package com.spotify.sdk.android.player;

import android.content.Context;

public class Config {
    final String accessToken;

    public Config(Context context, String accessToken, String clientId) {
        this.accessToken = accessToken;
    }
}
