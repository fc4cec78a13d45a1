package jp.co.zenratix.neplayer.query;

import java.util.Locale;

/**
 * Playback time helpers. Times come in milliseconds.
 */
public class Common {

	/**
	 * Formats as minutes:seconds, e.g. 185000 gives "3:05" and 3723000 gives "62:03".
	 */
	public static String toTime(int ms) {
		int second = toSecond(ms);
		return String.format(Locale.US, "%d:%02d", second / 60, second % 60);
	}

	/**
	 * Whole seconds, truncated.
	 */
	public static int toSecond(int ms) {
		return ms / 1000;
	}
}
