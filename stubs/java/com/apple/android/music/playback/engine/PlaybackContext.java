// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: the context of one
// controller. It answers for the device (online or not) and the session's tokens, and passes the engine's repeat and
// shuffle changes on to the queue manager registered with it.
package com.apple.android.music.playback.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.apple.android.music.playback.model.PlayerMediaItem;
import com.apple.android.music.playback.session.SessionManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PlaybackContext implements com.apple.android.music.playback.player.PlaybackContext {
    private final Context mContext;
    private final Set<Listener> mListeners = new CopyOnWriteArraySet<>();

    PlaybackContext(Context context) {
        mContext = context;
    }

    @Override
    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public boolean isNetworkReachable() {
        return isOnline();
    }

    @Override
    public String getUserAgent() {
        String userAgent = System.getProperty("http.agent");
        return userAgent != null ? userAgent : "Android";
    }

    @Override
    public String getDeveloperToken() {
        return SessionManager.getInstance(mContext).getDeveloperToken();
    }

    @Override
    public String getUserToken() {
        return SessionManager.getInstance(mContext).getUserToken();
    }

    /**
     * Streams need the network; an item with a local file does not.
     */
    @Override
    public boolean canPlay(PlayerMediaItem item) {
        return item.getFilePath() != null || isOnline();
    }

    @Override
    public void registerListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void unregisterListener(Listener listener) {
        mListeners.remove(listener);
    }

    void setRepeatMode(int repeatMode) {
        for (Listener listener : mListeners) {
            listener.onRepeatChanged(repeatMode);
        }
    }

    void setShuffleMode(int shuffleMode) {
        for (Listener listener : mListeners) {
            listener.onShuffleChanged(shuffleMode);
        }
    }
}
