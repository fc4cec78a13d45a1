package com.apple.android.music.playback.queue;

/**
 * The queue item count provider interface.
 */
 interface CountProvider {
    /**
     * Returns the item count.
     *
     * @return The item count.
     */
    int count();
}
