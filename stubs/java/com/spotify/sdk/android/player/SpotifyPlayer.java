// Stand-in for the old Spotify Android player SDK (spotify-player), which is not served here. It logs in when the
// configuration carries an access token and fails the login otherwise. Nothing is streamed: the player keeps the URI it
// was asked to play, whether it plays and the position, and reports them through its callbacks on the callback handler
// (the main thread unless the builder names one).
package com.spotify.sdk.android.player;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpotifyPlayer implements Player {
    public interface InitializationObserver {
        void onInitialized(SpotifyPlayer spotifyPlayer);

        void onError(Throwable error);
    }

    public static class Builder {
        private final Config mConfig;
        private Handler mCallbackHandler;

        public Builder(Config config) {
            mConfig = config;
        }

        /**
         * The controller is ignored, unlike in the SDK, whose player sends its decoded audio
         * through the controller given here.
         */
        public Builder setAudioController(AudioController audioController) {
            return this;
        }

        public Builder setCallbackHandler(Handler handler) {
            mCallbackHandler = handler;
            return this;
        }
    }

    private final Config mConfig;
    private final Handler mHandler;
    private final List<ConnectionStateCallback> mConnectionStateCallbacks = new CopyOnWriteArrayList<>();
    private final List<NotificationCallback> mNotificationCallbacks = new CopyOnWriteArrayList<>();
    private volatile boolean mLoggedIn = false;
    private volatile String mContextUri;
    private volatile boolean mPlaying = false;
    private volatile long mPositionMs = 0;

    SpotifyPlayer(Builder builder) {
        mConfig = builder.mConfig;
        mHandler = builder.mCallbackHandler != null ? builder.mCallbackHandler : new Handler(Looper.getMainLooper());
    }

    void initialize(final InitializationObserver observer) {
        mHandler.post(() -> observer.onInitialized(this));
        mHandler.post(this::login);
    }

    void destroy() {
        mLoggedIn = false;
        mPlaying = false;
    }

    private void login() {
        if (mLoggedIn) {
            return;
        }
        if (mConfig.accessToken != null && !mConfig.accessToken.isEmpty()) {
            mLoggedIn = true;
            for (ConnectionStateCallback callback : mConnectionStateCallbacks) {
                callback.onLoggedIn();
            }
        } else {
            for (ConnectionStateCallback callback : mConnectionStateCallbacks) {
                callback.onLoginFailed(Error.kSpErrorLoginBadCredentials);
            }
        }
    }

    public boolean isLoggedIn() {
        return mLoggedIn;
    }

    public void addConnectionStateCallback(ConnectionStateCallback callback) {
        mConnectionStateCallbacks.add(callback);
    }

    public void removeConnectionStateCallback(ConnectionStateCallback callback) {
        mConnectionStateCallbacks.remove(callback);
    }

    public void addNotificationCallback(NotificationCallback callback) {
        mNotificationCallbacks.add(callback);
    }

    public void removeNotificationCallback(NotificationCallback callback) {
        mNotificationCallbacks.remove(callback);
    }

    /**
     * The index is ignored and only the context URI is kept, while the SDK starts playback at that
     * track of the context.
     */
    public void playUri(OperationCallback callback, String uri, int index, int positionInMs) {
        mContextUri = uri;
        mPositionMs = positionInMs;
        mPlaying = true;
        succeed(callback);
        notifyEvent(PlayerEvent.kSpPlaybackNotifyTrackChanged);
        notifyEvent(PlayerEvent.kSpPlaybackNotifyMetadataChanged);
    }

    public void resume(OperationCallback callback) {
        mPlaying = true;
        succeed(callback);
    }

    public void seekToPosition(OperationCallback callback, int positionMs) {
        mPositionMs = positionMs;
        succeed(callback);
    }

    /**
     * Succeeds without storing the setting, which the SDK's player applies to playback.
     */
    public void setRepeat(OperationCallback callback, boolean enabled) {
        succeed(callback);
    }

    public PlaybackState getPlaybackState() {
        return new PlaybackState(mPlaying, mPositionMs);
    }

    public Metadata getMetadata() {
        return new Metadata(mContextUri, null);
    }

    private void succeed(final OperationCallback callback) {
        mHandler.post(callback::onSuccess);
    }

    private void notifyEvent(final PlayerEvent event) {
        mHandler.post(() -> {
            for (NotificationCallback callback : mNotificationCallbacks) {
                callback.onPlaybackEvent(event);
            }
        });
    }
}
