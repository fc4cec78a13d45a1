// Stand-in for ExoPlayer 2 (2.9-era API), which is not served here: the windows of the prepared
// source.
package com.google.android.exoplayer2;

public final class Timeline {
    private final int mWindowCount;

    Timeline(int windowCount) {
        mWindowCount = windowCount;
    }

    public boolean isEmpty() {
        return mWindowCount == 0;
    }
}
