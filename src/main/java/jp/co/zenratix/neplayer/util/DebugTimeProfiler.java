/*
 * Logs the time in milliseconds between start and end, using elapsedRealtime. The single static
 * start time is shared, so overlapping measurements overwrite each other.
 */
package jp.co.zenratix.neplayer.util;

import android.os.SystemClock;

import jp.co.zenratix.neplayer.debug.LogExt;

public final class DebugTimeProfiler {
    private static final String TAG_NAME = "TimeProfiler";

    private static long mStart = 0;

    public static void start() {
        mStart = SystemClock.elapsedRealtime();

    }

    public static void end() {
        long t = SystemClock.elapsedRealtime() - mStart;
        LogExt.i(TAG_NAME, "Time:" + t + "ms");
    }

    public static void end(String message) {
        long t = SystemClock.elapsedRealtime() - mStart;
        LogExt.i(TAG_NAME, message + ":" + t + "ms");
    }
}
