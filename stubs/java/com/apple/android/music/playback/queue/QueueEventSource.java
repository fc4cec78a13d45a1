// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: the queue as the player
// sees it, and the events it sends to its listeners.
package com.apple.android.music.playback.queue;

import android.database.sqlite.SQLiteDatabase;

import com.apple.android.music.playback.model.PlayerQueueItem;
import com.apple.android.music.playback.reporting.PlaybackReport;

import java.util.List;

public interface QueueEventSource {
    interface QueueEventListener {
        void onQueueReplaced(QueueEventSource source, int insertionType);

        void onQueueChanged(QueueEventSource source, int insertionType);

        void onProviderAdded(QueueEventSource source, int mediaType, int insertionType, int offset);

        void onRepeatModeChanged(QueueEventSource source, int repeatMode);

        void onShuffleModeChanged(QueueEventSource source, int shuffleMode);

        void onQueueItemsChanged(QueueEventSource source);

        void onItemLoaded(QueueEventSource source, PlayerQueueItem item);

        void onProviderError(QueueEventSource source, PlaybackQueueItemProvider provider, Exception error);

        void onError(QueueEventSource source, Exception error);
    }

    void addListener(QueueEventListener listener);

    void removeListener(QueueEventListener listener);

    boolean canAcceptIndex(int insertionType);

    PlayerQueueItem getItemAt(int index);

    List<PlayerQueueItem> getItems();

    int getQueueSize();

    int getCurrentIndex();

    void setCurrentIndex(int index);

    long getItemId(int index);

    int getItemOffset(int index);

    int indexOfItemId(long id);

    int indexOfItem(long id);

    int findFirstPlayable();

    boolean isPlayableAt(int index);

    int nextPlayableIndex(int index);

    int previousPlayableIndex(int index);

    int getNextIndexAfterCompletion(int index);

    int wrapIndex(int index);

    String getProviderKey(int index);

    int getProviderOffset(int index);

    int getRepeatMode();

    int getShuffleMode();

    boolean isPlaybackReady();

    boolean isQueueReady();

    boolean hasActiveProvider();

    SQLiteDatabase getDatabase();

    void startLoaderAndWait();

    void reportPlayback(PlaybackReport report, int index);

    void release();
}
