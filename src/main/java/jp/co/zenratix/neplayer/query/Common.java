package jp.co.zenratix.neplayer.query;

import jp.co.zenratix.neplayer.util.StringUtil;

/**
 * Playback time helpers. Times come in milliseconds.
 */
public class Common {

	/**
	 * Formats as minutes:seconds, e.g. 185000 gives "3:05" and 3723000 gives "62:03".
	 */
	public static String toTime(int ms) {
		return StringUtil.timeToLengthString(ms);
	}

	/**
	 * Whole seconds, truncated.
	 */
	public static int toSecond(int ms) {
		return ms / 1000;
	}
}
