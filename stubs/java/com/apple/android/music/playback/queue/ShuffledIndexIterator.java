// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: the indices 0..count-1
// in random order, the given first index (if it is one of them) first.
package com.apple.android.music.playback.queue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ShuffledIndexIterator implements IndexIterator {
    private final List<Integer> mIndices = new ArrayList<>();
    private int mNext = 0;

    ShuffledIndexIterator(int firstIndex, int count) {
        for (int i = 0; i < count; i++) {
            if (i != firstIndex) {
                mIndices.add(i);
            }
        }
        Collections.shuffle(mIndices);
        if (firstIndex >= 0 && firstIndex < count) {
            mIndices.add(0, firstIndex);
        }
    }

    @Override
    public int next() {
        return mNext < mIndices.size() ? mIndices.get(mNext++) : -1;
    }
}
