package com.apple.android.music.playback.queue;

import android.support.annotation.NonNull;

import com.apple.android.music.playback.model.PlayerMediaItem;
import com.apple.android.music.playback.model.PlayerQueueItem;

/**
 * The {@link PlayerMediaItem} wrapper class.
 */
final class QueueItemWrapper implements PlayerQueueItem {
    /**
     * The {@link PlayerMediaItem} instance.
     */
    private final PlayerMediaItem item;

    /**
     * The playback queue identifier.
     */
    private final long playbackQueueId;

    /**
     * Constructs a new {@link QueueItemWrapper} instance.
     *
     * @param item The {@link PlayerMediaItem}.
     * @param playbackQueueId The playback queue identifier.
     */
    QueueItemWrapper(@NonNull PlayerMediaItem item, long playbackQueueId) {
        // Both fields are final, so a wrapper keeps the item and queue id it was created with. The
        // item must be non-null because getItem promises non-null.
        this.item = item;
        this.playbackQueueId = playbackQueueId;
    }

    @Override
    public long getPlaybackQueueId() {
        return playbackQueueId;
    }

    @NonNull
    @Override
    public PlayerMediaItem getItem() {
        return item;
    }
}
