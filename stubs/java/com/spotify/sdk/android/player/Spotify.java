// Stand-in for the old Spotify Android player SDK (spotify-player), which is not served here: hands out the one player,
// shared by its observers, and destroys it when the last observer lets it go.
package com.spotify.sdk.android.player;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class Spotify {
    private static final Set<Object> sObservers = new HashSet<>();
    private static SpotifyPlayer sPlayer;

    public static SpotifyPlayer getPlayer(SpotifyPlayer.Builder builder, Object observer,
                                          SpotifyPlayer.InitializationObserver initializationObserver) {
        SpotifyPlayer player;
        synchronized (Spotify.class) {
            if (sPlayer == null) {
                sPlayer = new SpotifyPlayer(builder);
            }
            sObservers.add(observer);
            player = sPlayer;
        }
        player.initialize(initializationObserver);
        return player;
    }

    public static boolean awaitDestroyPlayer(Object observer, long timeout, TimeUnit unit) throws InterruptedException {
        synchronized (Spotify.class) {
            sObservers.remove(observer);
            if (sObservers.isEmpty() && sPlayer != null) {
                sPlayer.destroy();
                sPlayer = null;
            }
        }
        return true;
    }
}
