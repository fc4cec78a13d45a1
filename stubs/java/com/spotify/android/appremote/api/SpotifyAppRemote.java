// Stand-in for the Spotify App Remote SDK, which is not served here. As the SDK does, it fails to connect while the
// Spotify app (package com.spotify.music) is missing from the device and connects when it is installed; its player
// then keeps the state the calls set instead of driving the app. Callbacks come on the main thread.
package com.spotify.android.appremote.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.spotify.android.appremote.api.error.CouldNotFindSpotifyApp;

public class SpotifyAppRemote {
    private static final String SPOTIFY_PACKAGE = "com.spotify.music";

    private final PlayerApi mPlayerApi = new PlayerApi();
    private final ImagesApi mImagesApi = new ImagesApi();

    public static boolean isSpotifyInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(SPOTIFY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void connect(Context context, ConnectionParams params, final Connector.ConnectionListener listener) {
        final boolean installed = isSpotifyInstalled(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (installed) {
                listener.onConnected(new SpotifyAppRemote());
            } else {
                listener.onFailure(new CouldNotFindSpotifyApp());
            }
        });
    }

    public static void disconnect(SpotifyAppRemote spotifyAppRemote) {
        spotifyAppRemote.mPlayerApi.cancelSubscriptions();
    }

    public PlayerApi getPlayerApi() {
        return mPlayerApi;
    }

    public ImagesApi getImagesApi() {
        return mImagesApi;
    }
}
