package com.apple.android.music.playback.model;

import android.support.annotation.NonNull;

/**
 * Pairs a media item with its queue id; by contract getItem never returns null.
 */
public interface PlayerQueueItem {

    /**
     * Returns the {@link PlayerMediaItem} held by this queue entry.
     */
    @NonNull
    PlayerMediaItem getItem();

    /**
     * Returns the identifier of this entry in the playback queue.
     */
    long getPlaybackQueueId();
}
