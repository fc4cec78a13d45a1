// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: yields the item indices
// of a provider in the order they go into the queue, then -1.
package com.apple.android.music.playback.queue;

interface IndexIterator {
    int next();
}
