// Stand-in for ExoPlayer 2 (2.9-era API), which is not served here. A media engine that plays nothing: it keeps the
// prepared source, the play-when-ready flag, the state, the window and the position that the calls set, and reports
// each change to the listeners on the thread that created it (prepare: BUFFERING, then READY, or ENDED for an empty
// source).
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler mHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final List<Player.EventListener> mListeners = new CopyOnWriteArrayList<>();
    private MediaSource mSource;
    private boolean mPlayWhenReady = false;
    private int mState = STATE_IDLE;
    private int mRepeatMode = REPEAT_MODE_OFF;
    private int mWindowIndex = 0;
    private long mPosition = 0;

    SimpleExoPlayer() {
    }

    /**
     * The attributes are ignored here; ExoPlayer applies them to its audio output.
     */
    public void setAudioAttributes(AudioAttributes audioAttributes) {
    }

    public void addListener(Player.EventListener listener) {
        mListeners.add(listener);
    }

    /**
     * Unlike ExoPlayer, which stays BUFFERING until the source has loaded, this stub reaches
     * READY, or ENDED for an empty timeline, before returning; listeners still receive both
     * changes later through the handler.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        mSource = mediaSource;
        if (resetPosition) {
            mWindowIndex = 0;
            mPosition = 0;
        }
        final Timeline timeline = getCurrentTimeline();
        final int reason = resetState ? TIMELINE_CHANGE_REASON_RESET : TIMELINE_CHANGE_REASON_PREPARED;
        setState(STATE_BUFFERING);
        post(listener -> listener.onTimelineChanged(timeline, null, reason));
        post(listener -> listener.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray()));
        setState(timeline.isEmpty() ? STATE_ENDED : STATE_READY);
    }

    public int getPlaybackState() {
        return mState;
    }

    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady != playWhenReady) {
            mPlayWhenReady = playWhenReady;
            final int state = mState;
            post(listener -> listener.onPlayerStateChanged(playWhenReady, state));
        }
    }

    public int getRepeatMode() {
        return mRepeatMode;
    }

    public void setRepeatMode(final int repeatMode) {
        if (mRepeatMode != repeatMode) {
            mRepeatMode = repeatMode;
            post(listener -> listener.onRepeatModeChanged(repeatMode));
        }
    }

    /**
     * The position changes only through seekTo in this stub; ExoPlayer advances it while playing.
     */
    public long getCurrentPosition() {
        return mPosition;
    }

    public void seekTo(long positionMs) {
        seekTo(mWindowIndex, positionMs);
    }

    /**
     * The window index is not checked against the timeline here; ExoPlayer throws
     * IllegalSeekPositionException for an index outside a non-empty timeline.
     */
    public void seekTo(int windowIndex, long positionMs) {
        mWindowIndex = windowIndex;
        mPosition = positionMs;
        post(listener -> listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK));
        post(Player.EventListener::onSeekProcessed);
    }

    public Timeline getCurrentTimeline() {
        if (mSource == null) {
            return new Timeline(0);
        }
        return new Timeline(mSource instanceof ConcatenatingMediaSource ? ((ConcatenatingMediaSource) mSource).getSize() : 1);
    }

    public int getCurrentWindowIndex() {
        return mWindowIndex;
    }

    public void stop() {
        setState(STATE_IDLE);
    }

    public void release() {
        mListeners.clear();
        mHandler.removeCallbacksAndMessages(null);
        mState = STATE_IDLE;
    }

    private void setState(int state) {
        if (mState != state) {
            mState = state;
            final boolean playWhenReady = mPlayWhenReady;
            post(listener -> listener.onPlayerStateChanged(playWhenReady, state));
        }
    }

    private interface Event {
        void sendTo(Player.EventListener listener);
    }

    private void post(final Event event) {
        mHandler.post(() -> {
            for (Player.EventListener listener : mListeners) {
                event.sendTo(listener);
            }
        });
    }
}
