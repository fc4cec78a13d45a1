// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: the playback
// engine of a controller. It plays nothing. Its queue is the SDK's PlaybackQueueManager, which loads the item
// providers; the engine keeps the current item, the position and the state (STOPPED, PLAYING, PAUSED) that the calls
// set, and reports the changes of queue, item, state and modes to its listeners. Items never end by themselves.
package com.apple.android.music.playback.engine;

import android.os.Handler;
import android.view.Surface;

import com.apple.android.music.playback.engine.queue.QueueChangeItem;
import com.apple.android.music.playback.model.EndOfQueueMarker;
import com.apple.android.music.playback.model.MediaPlayerException;
import com.apple.android.music.playback.model.PlaybackMarker;
import com.apple.android.music.playback.model.PlaybackState;
import com.apple.android.music.playback.model.PlayerQueueItem;
import com.apple.android.music.playback.model.ProviderRequest;
import com.apple.android.music.playback.queue.PlaybackQueueInsertionType;
import com.apple.android.music.playback.queue.PlaybackQueueItemProvider;
import com.apple.android.music.playback.queue.PlaybackQueueManager;
import com.apple.android.music.playback.queue.QueueEventSource;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PlaybackEngine implements QueueEventSource.QueueEventListener {
    public interface Listener {
        default void onRepeatModeChanged(PlaybackEngine engine, int repeatMode) {
        }

        default void onPlaybackStateUpdated(PlaybackEngine engine) {
        }

        default void onPlaybackStateChanged(PlaybackEngine engine, int oldState, int newState) {
        }

        default void onBufferingStateChanged(PlaybackEngine engine, boolean buffering) {
        }

        default void onShuffleModeChanged(PlaybackEngine engine, int shuffleMode) {
        }

        default void onPlaybackIndexChanged(PlaybackEngine engine, int oldIndex, int newIndex) {
        }

        /**
         * The controller hands these on as (index, count, previousLength).
         */
        default void onQueueItemsAdded(PlaybackEngine engine, int count, int previousLength, int index) {
        }

        default void onQueueItemsChanged(PlaybackEngine engine, List<QueueChangeItem> changes) {
        }

        default void onBufferedPositionChanged(PlaybackEngine engine, long bufferedPosition, long duration) {
        }

        default void onPositionChanged(PlaybackEngine engine, long position, long duration) {
        }

        default void onMetadataUpdated(PlaybackEngine engine, PlayerQueueItem item) {
        }

        default void onItemEnded(PlaybackEngine engine, PlayerQueueItem item, long position) {
        }

        default void onPlaybackQueueChanged(PlaybackEngine engine, List<PlayerQueueItem> items) {
        }

        default void onMarkersReached(PlaybackEngine engine, Set<PlaybackMarker> markers) {
        }

        default void onPlaybackError(PlaybackEngine engine, MediaPlayerException error) {
        }

        default void onVideoSizeChanged(PlaybackEngine engine, int width, int height, float pixelRatio) {
        }
    }

    private final PlaybackContext mContext;
    private final PlaybackQueueManager mQueue;
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private volatile int mState = PlaybackState.STOPPED;
    private volatile int mIndex = -1;
    private volatile int mQueueSize = 0;
    private volatile long mPosition = 0;
    private volatile boolean mPlayWhenReady = false;

    PlaybackEngine(PlaybackContext context, Handler handler) {
        mContext = context;
        mQueue = new PlaybackQueueManager(context, null, handler, handler);
        mQueue.addListener(this);
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void prepare(PlaybackQueueItemProvider provider, int insertionType, boolean playWhenReady) {
        mPlayWhenReady = playWhenReady;
        mQueue.onProviderRequested(provider, insertionType);
    }

    public void addQueueItems(PlaybackQueueItemProvider provider, int insertionType) {
        mQueue.onProviderRequested(provider, insertionType);
    }

    public void restorePlayerState() {
        mQueue.startLoaderAndWait();
    }

    public void play() {
        mPlayWhenReady = true;
        if (mIndex != -1) {
            setState(PlaybackState.PLAYING);
        }
    }

    public void pause() {
        mPlayWhenReady = false;
        if (mState == PlaybackState.PLAYING) {
            setState(PlaybackState.PAUSED);
        }
    }

    public void stop() {
        mPlayWhenReady = false;
        mPosition = 0;
        setState(PlaybackState.STOPPED);
    }

    public void release() {
        mListeners.clear();
        mQueue.release();
    }

    public void seekTo(long position) {
        mPosition = position;
        for (Listener listener : mListeners) {
            listener.onPlaybackStateUpdated(this);
        }
    }

    public void skip(int offset) {
        int index = offset > 0 ? mQueue.nextPlayableIndex(mIndex) : mQueue.previousPlayableIndex(mIndex);
        if (index != -1) {
            moveTo(index);
        }
    }

    public void skipToItem(long queueItemId) {
        int index = mQueue.indexOfItem(queueItemId);
        if (index != -1) {
            moveTo(index);
        }
    }

    public void removeItem(long queueItemId) {
        mQueue.onItemRemoved(queueItemId);
    }

    public void moveQueueItem(long queueItemId, long targetQueueItemId, int direction) {
        mQueue.onItemMoved(queueItemId, targetQueueItemId, direction);
    }

    public void setRepeatMode(int repeatMode) {
        mContext.setRepeatMode(repeatMode);
    }

    public void setShuffleMode(int shuffleMode) {
        mContext.setShuffleMode(shuffleMode);
    }

    /**
     * Nothing is played, so there is no volume, surface, option, time or marker to apply.
     */
    public void setVolume(int volume) {
    }

    public void setVolumeScale(float scale) {
    }

    public void setVideoSurface(Surface surface) {
    }

    public void setOptions(PlaybackOptions options) {
    }

    public void addTimeObserver(TimeObserver observer, Handler handler) {
    }

    public void addMarker(PlaybackMarker marker) {
    }

    public int getPlaybackState() {
        return mState;
    }

    /**
     * Always false in this stub, which loads and streams nothing; the SDK's engine, which streams
     * audio, can report buffering.
     */
    public boolean isBuffering() {
        return false;
    }

    public boolean isLiveStream() {
        return false;
    }

    public float getPlaybackRate() {
        return mState == PlaybackState.PLAYING ? 1.0f : 0.0f;
    }

    /**
     * The position stays where a seek or an item change left it, even while PLAYING, because this
     * stub plays nothing; in the SDK's engine it advances with playback.
     */
    public long getCurrentPosition() {
        return mPosition;
    }

    /**
     * A fixed -1 in this stub, where nothing is ever buffered, unlike the SDK's engine, whose
     * buffered position follows the loaded stream.
     */
    public long getBufferedPosition() {
        return -1;
    }

    public long getDuration() {
        PlayerQueueItem item = getCurrentItem();
        return item != null ? item.getItem().getDuration() : -1;
    }

    public PlayerQueueItem getCurrentItem() {
        return mQueue.getItemAt(mIndex);
    }

    public PlayerQueueItem getItemAt(int index) {
        return mQueue.getItemAt(index);
    }

    public List<PlayerQueueItem> getQueueItems() {
        return mQueue.getItems();
    }

    public int getPlaybackQueueIndex() {
        return mIndex;
    }

    public int getPlaybackQueueItemCount() {
        return mQueue.getQueueSize();
    }

    public int getNextItemIndex() {
        return mQueue.nextPlayableIndex(mIndex);
    }

    public int getPreviousItemIndex() {
        return mQueue.previousPlayableIndex(mIndex);
    }

    public int getCurrentContainerIndex() {
        return mQueue.getItemOffset(mIndex);
    }

    public String getCurrentContainerStoreId() {
        return mQueue.getProviderKey(mIndex);
    }

    public int getCurrentContainerType() {
        PlayerQueueItem item = getCurrentItem();
        return item != null ? item.getItem().getContainerType() : 0;
    }

    public int getRepeatMode() {
        return mQueue.getRepeatMode();
    }

    public int getShuffleMode() {
        return mQueue.getShuffleMode();
    }

    public boolean canAddItems(int insertionType) {
        return mQueue.canAcceptIndex(insertionType);
    }

    public boolean canEditPlaybackQueue() {
        return mQueue.hasActiveProvider();
    }

    public boolean canSkipToQueueItem() {
        return mQueue.isQueueReady();
    }

    public boolean canSeek() {
        return getCurrentItem() != null;
    }

    public boolean canSetRepeatMode() {
        return mQueue.isPlaybackReady();
    }

    public boolean canSetShuffleMode() {
        return mQueue.isPlaybackReady();
    }

    @Override
    public void onProviderAdded(QueueEventSource source, int mediaType, int insertionType, int offset) {
        int previousLength = mQueueSize;
        mQueueSize = source.getQueueSize();
        int index;
        if (insertionType == PlaybackQueueInsertionType.INSERTION_TYPE_REPLACE
                || insertionType == PlaybackQueueInsertionType.INSERTION_TYPE_CLEAR_AND_REPLACE) {
            previousLength = 0;
            index = 0;
        } else if (insertionType == PlaybackQueueInsertionType.INSERTION_TYPE_AFTER_CURRENT_ITEM) {
            index = mIndex + 1;
        } else if (insertionType == PlaybackQueueInsertionType.INSERTION_TYPE_BEFORE_CURRENT_ITEM
                || insertionType == PlaybackQueueInsertionType.INSERTION_TYPE_KEEP_AND_REPLACE) {
            index = Math.max(mIndex, 0);
        } else {
            index = previousLength;
        }
        for (Listener listener : mListeners) {
            listener.onQueueItemsAdded(this, mQueueSize - previousLength, previousLength, index);
        }
    }

    @Override
    public void onQueueReplaced(QueueEventSource source, int insertionType) {
        mQueueSize = source.getQueueSize();
        mIndex = source.getCurrentIndex();
        mPosition = 0;
        List<PlayerQueueItem> items = source.getItems();
        for (Listener listener : mListeners) {
            listener.onPlaybackQueueChanged(this, items);
            listener.onPlaybackIndexChanged(this, -1, mIndex);
        }
        if (mIndex != -1) {
            setState(mPlayWhenReady ? PlaybackState.PLAYING : PlaybackState.PAUSED);
        }
    }

    @Override
    public void onQueueChanged(QueueEventSource source, int insertionType) {
        mQueueSize = source.getQueueSize();
        List<PlayerQueueItem> items = source.getItems();
        for (Listener listener : mListeners) {
            listener.onPlaybackQueueChanged(this, items);
        }
        int index = source.getCurrentIndex();
        if (index != mIndex) {
            int oldIndex = mIndex;
            mIndex = index;
            for (Listener listener : mListeners) {
                listener.onPlaybackIndexChanged(this, oldIndex, index);
            }
        }
    }

    @Override
    public void onQueueItemsChanged(QueueEventSource source) {
    }

    @Override
    public void onRepeatModeChanged(QueueEventSource source, int repeatMode) {
        for (Listener listener : mListeners) {
            listener.onRepeatModeChanged(this, repeatMode);
        }
    }

    @Override
    public void onShuffleModeChanged(QueueEventSource source, int shuffleMode) {
        for (Listener listener : mListeners) {
            listener.onShuffleModeChanged(this, shuffleMode);
        }
    }

    @Override
    public void onItemLoaded(QueueEventSource source, PlayerQueueItem item) {
        for (Listener listener : mListeners) {
            listener.onMetadataUpdated(this, item);
        }
    }

    @Override
    public void onProviderError(QueueEventSource source, PlaybackQueueItemProvider provider, Exception error) {
        MediaPlayerException exception = new MediaPlayerException(error);
        for (Listener listener : mListeners) {
            listener.onPlaybackError(this, exception);
        }
    }

    /**
     * A queue that still has items after the current one is replaced all the same (a request of the queue manager),
     * and a queue without a playable item stops playback.
     */
    @Override
    public void onError(QueueEventSource source, Exception error) {
        if (error instanceof ProviderRequest) {
            mQueue.onProviderRequested(((ProviderRequest) error).getProvider(),
                    PlaybackQueueInsertionType.INSERTION_TYPE_CLEAR_AND_REPLACE);
        } else if (error instanceof EndOfQueueMarker) {
            stop();
        }
    }

    private void moveTo(int index) {
        int oldIndex = mIndex;
        PlayerQueueItem endedItem = getCurrentItem();
        long endPosition = mPosition;
        mQueue.setCurrentIndex(index);
        mIndex = index;
        mPosition = 0;
        for (Listener listener : mListeners) {
            if (endedItem != null) {
                listener.onItemEnded(this, endedItem, endPosition);
            }
            listener.onPlaybackIndexChanged(this, oldIndex, index);
        }
    }

    private void setState(int state) {
        int oldState = mState;
        if (oldState != state) {
            mState = state;
            for (Listener listener : mListeners) {
                listener.onPlaybackStateChanged(this, oldState, state);
            }
        }
    }
}
