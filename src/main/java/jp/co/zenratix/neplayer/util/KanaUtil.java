package jp.co.zenratix.neplayer.util;

import java.text.Normalizer;

/**
 * ひらがな・カタカナの変換と、セクション見出し用の文字の正規化.
 * Hiragana ぁ(U+3041) to ゖ(U+3096) and katakana ァ(U+30A1) to ヶ(U+30F6) are the same letters
 * 0x60 apart.
 */
public class KanaUtil {

	private static final char HIRAGANA_FIRST = '\u3041';
	private static final char HIRAGANA_LAST = '\u3096';
	private static final char KATAKANA_FIRST = '\u30A1';
	private static final char KATAKANA_LAST = '\u30F6';
	private static final int KANA_OFFSET = KATAKANA_FIRST - HIRAGANA_FIRST;

	private static boolean isHiragana(char c) {
		return c >= HIRAGANA_FIRST && c <= HIRAGANA_LAST;
	}

	private static boolean isKatakana(char c) {
		return c >= KATAKANA_FIRST && c <= KATAKANA_LAST;
	}

	public static boolean hasHiragana(String value) {
		for (int i = 0; i < value.length(); i++) {
			if (isHiragana(value.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasKatakana(String value) {
		for (int i = 0; i < value.length(); i++) {
			if (isKatakana(value.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hiragana become katakana; every other character is kept. "あいウ1" gives "アイウ1".
	 */
	public static String toKatakanaCase(String value) {
		StringBuilder sb = new StringBuilder(value);
		for (int i = 0; i < sb.length(); i++) {
			char c = sb.charAt(i);
			if (isHiragana(c)) {
				sb.setCharAt(i, (char) (c + KANA_OFFSET));
			}
		}
		return sb.toString();
	}

	/**
	 * Katakana become hiragana; every other character is kept. "アイう1" gives "あいう1".
	 */
	public static String toHiraganaCase(String value) {
		StringBuilder sb = new StringBuilder(value);
		for (int i = 0; i < sb.length(); i++) {
			char c = sb.charAt(i);
			if (isKatakana(c)) {
				sb.setCharAt(i, (char) (c - KANA_OFFSET));
			}
		}
		return sb.toString();
	}

	/**
	 * Maps a leading character to the letter its section is looked up by: full and half width
	 * forms fold together (NFKD), voiced marks drop, katakana become hiragana, small kana become
	 * large, and letters become upper case. 'ガ' and 'ｶﾞ' give 'か', 'ょ' gives 'よ', 'ａ' gives 'A'.
	 */
	public static char keyMapping(char c) {
		String decomposed = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFKD);
		char key = decomposed.length() > 0 ? decomposed.charAt(0) : c;
		if (isKatakana(key)) {
			key = (char) (key - KANA_OFFSET);
		}
		switch (key) {
			case 'ぁ': case 'ぃ': case 'ぅ': case 'ぇ': case 'ぉ':
			case 'っ': case 'ゃ': case 'ゅ': case 'ょ': case 'ゎ':
				key++;
				break;
			case 'ゕ':
				key = 'か';
				break;
			case 'ゖ':
				key = 'け';
				break;
		}
		return Character.toUpperCase(key);
	}
}
