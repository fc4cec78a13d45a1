// Stand-in for the Spotify App Remote SDK, which is not served here: the error callback of calls and subscriptions.
package com.spotify.protocol.client;

public interface ErrorCallback {
    void onError(Throwable error);
}
