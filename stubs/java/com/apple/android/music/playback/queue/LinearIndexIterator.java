// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: count indices in order,
// from start (0 unless given).
package com.apple.android.music.playback.queue;

final class LinearIndexIterator implements IndexIterator {
    private final int mEnd;
    private int mNext;

    LinearIndexIterator(int count) {
        this(0, count);
    }

    LinearIndexIterator(int start, int count) {
        mNext = start;
        mEnd = start + count;
    }

    @Override
    public int next() {
        return mNext < mEnd ? mNext++ : -1;
    }
}
