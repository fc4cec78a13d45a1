/*
 * Unchecked exception recording a queue provider and the index that caused it; it sets no message,
 * so getMessage returns null.
 */
package com.apple.android.music.playback.model;

import com.apple.android.music.playback.queue.PlaybackQueueItemProvider;

public final class QueueIndexException extends RuntimeException {

    private final PlaybackQueueItemProvider queueProvider;

    private final int index;

    public QueueIndexException(PlaybackQueueItemProvider queueProvider, int index) {
        this.queueProvider = queueProvider;
        this.index = index;
    }

}
