// Stand-in for the old Spotify Android player SDK (spotify-player), which is not served here: the player error codes.
package com.spotify.sdk.android.player;

public enum Error {
    kSpErrorFailed,
    kSpErrorLoginBadCredentials,
    kSpErrorNotActiveDevice,
}
