// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: the play order of a
// queue, as a growable list of queue item ids. resize only reserves room; the size changes with add, insert and
// removeAt. An index out of range has the id -1.
package com.apple.android.music.playback.util;

import java.util.Arrays;

public final class QueueOrder {
    private long[] mIds;
    private int mSize;

    public QueueOrder() {
        this(16);
    }

    public QueueOrder(int capacity) {
        mIds = new long[Math.max(capacity, 1)];
    }

    public int size() {
        return mSize;
    }

    public long idAt(int index) {
        return index >= 0 && index < mSize ? mIds[index] : -1;
    }

    public int indexOf(long id) {
        for (int i = 0; i < mSize; i++) {
            if (mIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    public void resize(int capacity) {
        if (capacity > mIds.length) {
            mIds = Arrays.copyOf(mIds, capacity);
        }
    }

    public void add(long id) {
        insert(mSize, id);
    }

    public void insert(int index, long id) {
        resize(mSize + 1);
        System.arraycopy(mIds, index, mIds, index + 1, mSize - index);
        mIds[index] = id;
        mSize++;
    }

    public long removeAt(int index) {
        long id = idAt(index);
        System.arraycopy(mIds, index + 1, mIds, index, mSize - index - 1);
        mSize--;
        return id;
    }

    public void clear() {
        mSize = 0;
    }
}
