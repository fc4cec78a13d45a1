// Stand-in for the Spotify App Remote SDK, which is not served here. Nothing is played: the player keeps whether it is
// paused and the position that the calls set, and pushes that state to the player-state subscriptions. It knows no
// track metadata, so the state it reports has no track.
package com.spotify.android.appremote.api;

import android.os.Handler;
import android.os.Looper;

import com.spotify.protocol.client.CallResult;
import com.spotify.protocol.client.Subscription;
import com.spotify.protocol.types.Empty;
import com.spotify.protocol.types.PlayerState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerApi {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Subscription<PlayerState>> mSubscriptions = new CopyOnWriteArrayList<>();
    private boolean mPaused = true;
    private long mPosition = 0;

    public Subscription<PlayerState> subscribeToPlayerState() {
        Subscription<PlayerState> subscription = new Subscription<>(mHandler);
        mSubscriptions.add(subscription);
        subscription.start(currentState());
        return subscription;
    }

    public CallResult<Empty> queue(String uri) {
        return done();
    }

    public CallResult<Empty> resume() {
        mPaused = false;
        return changed();
    }

    public CallResult<Empty> pause() {
        mPaused = true;
        return changed();
    }

    public CallResult<Empty> seekTo(long positionMs) {
        mPosition = positionMs;
        return changed();
    }

    public CallResult<Empty> skipNext() {
        mPosition = 0;
        return changed();
    }

    public CallResult<Empty> skipPrevious() {
        mPosition = 0;
        return changed();
    }

    public CallResult<Empty> skipToIndex(String uri, int index) {
        mPaused = false;
        mPosition = 0;
        return changed();
    }

    public CallResult<Empty> setRepeat(int repeatMode) {
        return done();
    }

    public CallResult<Empty> setShuffle(boolean enabled) {
        return done();
    }

    void cancelSubscriptions() {
        for (Subscription<PlayerState> subscription : mSubscriptions) {
            subscription.cancel();
        }
        mSubscriptions.clear();
    }

    private PlayerState currentState() {
        return new PlayerState(null, mPaused, mPosition);
    }

    private CallResult<Empty> changed() {
        PlayerState state = currentState();
        for (Subscription<PlayerState> subscription : mSubscriptions) {
            subscription.publish(state);
        }
        return done();
    }

    private CallResult<Empty> done() {
        return new CallResult<>(mHandler, new Empty(), null);
    }
}
