package com.apple.android.music.playback.queue;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The playback queue insertion type definitions.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PlaybackQueueInsertionType {
    /**
     * The default no insertion type. No Op.
     */
    int INSERTION_TYPE_NONE = 0;

    /**
     * Replace all items in the queue with the ones supplied.
     */
    int INSERTION_TYPE_REPLACE = 1;

    /**
     * Insert the items at the end of the queue.
     */
    int INSERTION_TYPE_AT_END = 2;

    /**
     * Insert the items after current item.
     */
    int INSERTION_TYPE_AFTER_CURRENT_ITEM = 3;

    /**
     * Insert the items before current item.
     */
    int INSERTION_TYPE_BEFORE_CURRENT_ITEM = 4;

    /**
     * Values must stay distinct. With SOURCE retention, callers pass them as plain ints at run
     * time.
     */
    int INSERTION_TYPE_CLEAR_AND_REPLACE = 5;

    int INSERTION_TYPE_KEEP_AND_REPLACE = 6;
}
