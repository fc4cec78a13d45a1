// Stand-in for the Spotify App Remote SDK, which is not served here: the connection listener.
package com.spotify.android.appremote.api;

public interface Connector {
    interface ConnectionListener {
        void onConnected(SpotifyAppRemote spotifyAppRemote);

        void onFailure(Throwable error);
    }
}
