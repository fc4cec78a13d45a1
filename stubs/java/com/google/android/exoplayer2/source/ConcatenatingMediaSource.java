// Stand-in for ExoPlayer 2 (2.9-era API), which is not served here: a playlist of sources, one
// window each.
package com.google.android.exoplayer2.source;

import java.util.ArrayList;
import java.util.List;

public final class ConcatenatingMediaSource implements MediaSource {
    private final List<MediaSource> mSources = new ArrayList<>();

    public synchronized int getSize() {
        return mSources.size();
    }

    public synchronized void addMediaSource(MediaSource source) {
        mSources.add(source);
    }

    public synchronized void removeMediaSource(int index) {
        mSources.remove(index);
    }

    public synchronized void clear() {
        mSources.clear();
    }
}
