/*
 * Wraps another g.a callback for one queue position. When a(...) fires, it stores the received v
 * under index in the shared items array, then passes source, a new QueueTimeline built from queue
 * and items, and null to the delegate in place of the loader's arguments.
 */
package com.apple.android.music.playback.formats.mp4;

import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.a.a.a.g.g;
import com.a.a.a.v;
import com.apple.android.music.playback.queue.PlaybackQueue;

final class ChunkLoadCallback implements g.a {
    private final QueueMediaSource source;
    private final PlaybackQueue queue;
    private final int index;
    /**
     * The same array may be shared by several callbacks, so each timeline built here includes
     * every v stored so far.
     */
    private final SparseArray<v> items;
    private final g.a delegate;

    ChunkLoadCallback(QueueMediaSource source, PlaybackQueue queue, int index, SparseArray<v> items, g.a delegate) {
        this.source = source;
        this.queue = queue;
        this.index = index;
        this.items = items;
        this.delegate = delegate;
    }

    @Override
    public void a(g loader, v manifest, @Nullable Object object) {
        items.put(index, manifest);
        delegate.a(source, new QueueTimeline(queue, items), null);
    }
}
