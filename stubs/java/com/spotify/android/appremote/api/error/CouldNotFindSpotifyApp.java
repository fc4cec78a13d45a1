// Stand-in for the Spotify App Remote SDK, which is not served here: the error a connect attempt fails with while the
// Spotify app is not installed.
package com.spotify.android.appremote.api.error;

public class CouldNotFindSpotifyApp extends Exception {
    public CouldNotFindSpotifyApp() {
        super("Spotify app is not installed");
    }
}
