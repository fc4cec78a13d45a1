// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: reported by the queue
// manager instead of replacing a queue that still has items after the current one; the provider waits to be loaded
// again by whoever decides.
package com.apple.android.music.playback.model;

import com.apple.android.music.playback.queue.PlaybackQueueItemProvider;

public final class ProviderRequest extends Exception {
    private final PlaybackQueueItemProvider mProvider;

    public ProviderRequest(PlaybackQueueItemProvider provider, int remainingItemCount) {
        super(remainingItemCount + " items follow the current one");
        mProvider = provider;
    }

    public PlaybackQueueItemProvider getProvider() {
        return mProvider;
    }
}
