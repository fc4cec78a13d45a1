package jp.co.zenratix.neplayer.device;

/**
 * Dotted firmware version such as "1.2.10", compared part by part as numbers, so "1.10" is newer
 * than "1.9". Missing parts count as 0 ("1.2" equals "1.2.0"), and only the digits of a part are
 * read ("v1" is 1, an empty or null version is 0).
 */
public class Version implements Comparable<Version> {

	private final int[] mParts;

	public Version(String version) {
		String[] parts = (version == null) ? new String[0] : version.split("\\.");
		mParts = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			String digits = parts[i].replaceAll("\\D", "");
			mParts[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
		}
	}

	@Override
	public int compareTo(Version other) {
		int length = Math.max(mParts.length, other.mParts.length);
		for (int i = 0; i < length; i++) {
			int part = (i < mParts.length) ? mParts[i] : 0;
			int otherPart = (i < other.mParts.length) ? other.mParts[i] : 0;
			if (part != otherPart) {
				return (part < otherPart) ? -1 : 1;
			}
		}
		return 0;
	}
}
