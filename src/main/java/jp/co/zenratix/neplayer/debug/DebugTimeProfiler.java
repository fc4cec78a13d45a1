/*
 * Measures elapsed milliseconds with SystemClock.elapsedRealtime and logs them through LogExt.v,
 * so nothing appears unless LogExt's debug flag is on. Each instance times from its own
 * construction. The static pair shares one start time across all callers, so startStatic must run
 * before endStatic.
 */
package jp.co.zenratix.neplayer.debug;

import android.os.SystemClock;

/**
 * デバッグ用経過時間測定クラス
 *
 */
public final class DebugTimeProfiler {
	private final static String TAG_NAME = "TimeProfiler";
	private long mStart;
	/**
	 * Stays 0 until startStatic runs, so an earlier endStatic logs the whole time since boot.
	 */
	private static long mStartStatic;

	/**
	 * 経過時間記録開始
	 */
	public DebugTimeProfiler() {
		mStart = SystemClock.elapsedRealtime();
	}
	
	public static void startStatic() {
		mStartStatic = SystemClock.elapsedRealtime();
	}
	
	/**
	 * 経過時間記録を終了する
	 */
	public void end() {
		long end = SystemClock.elapsedRealtime();
		LogExt.v(TAG_NAME, "Time:" + (end - mStart) + "ms");
	}
	
	/**
	 * 経過時間記録を終了する
	 */
	public static void endStatic() {
		long end = SystemClock.elapsedRealtime();
		LogExt.v(TAG_NAME, "Time:" + (end - mStartStatic) + "ms");
	}
	
	/**
	 * 経過時間記録を終了する
	 */
	public void end(String tag) {
		long end = SystemClock.elapsedRealtime();
		LogExt.v(TAG_NAME, tag + ":" + (end - mStart) + "ms");
	}

	/**
	 * 経過時間記録を終了する
	 */
	public static void endStatic(String tag) {
		long end = SystemClock.elapsedRealtime();
		LogExt.v(TAG_NAME, tag + ":" + (end - mStartStatic) + "ms");
	}
	
	/**
	 * 中間結果を出力する
	 */
	public void elapsed() {
		// Logs the same as end(). Neither call resets mStart, so repeated calls report cumulative
		// time.
		long end = SystemClock.elapsedRealtime();
		LogExt.v(TAG_NAME, "Time:" + (end - mStart) + "ms");
	}

	/**
	 * 中間結果を出力する
	 */
	public void elapsed(String tag) {
		long end = SystemClock.elapsedRealtime();
		LogExt.v(TAG_NAME, tag + ":" + (end - mStart) + "ms");
	}

}
