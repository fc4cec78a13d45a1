/*
 * Formatting helpers for display strings: an album and track count label, byte counts as K or M,
 * splitting a file name at its last dot, joining tokens, turning milliseconds into a
 * colon-separated length, and title-casing words.
 */
package jp.co.zenratix.neplayer.util;

import android.content.Context;

import jp.co.zenratix.neplayer_ver2.R;

public class StringUtil {

    public static String getAlbumNum(final Context c, final int albumNum, final int musicNum) {
        return String.format(c.getString(R.string.label_albumnum_music_num), albumNum, musicNum);
    }

    /**
     * Divides by 1024 and rounds to two decimals. Above 1000 K it divides by 1024 again and shows
     * M. For example, 2,097,152 bytes gives 2048 K, which becomes "2.0M". Exactly 1,024,000 bytes
     * is 1000 K, not above 1000, so it shows "1000.0K".
     */
    public static String getMvalue(long value){

        double dvalue = (double)value / 1024;

        if (dvalue > 1000) {
            return String.valueOf((double)Math.round(dvalue / 1024 * 100) / 100) + "M";
        } else {
            return String.valueOf((double)Math.round(dvalue * 100) / 100) + "K";
        }
    }

    /**
     * Cuts at the last dot, so "a.b.mp3" gives "a.b". A name without a dot is returned whole.
     */
    public static String getPreffix(String file) {
        if (file == null) return null;
        int pointIndex = file.lastIndexOf(".");
        if (pointIndex != -1) {
            return file.substring(0, pointIndex);
        } else {
            return file;
        }
    }

    /**
     * Returns the text after the last dot, so "a.b.mp3" gives "mp3" and "file." gives an empty
     * string. Returns null when there is no dot.
     */
    public static String getSuffix(String file) {
        if (file == null) return null;
        int pointIndex = file.lastIndexOf(".");
        if (pointIndex != -1) {
            return file.substring(pointIndex + 1);
        } else {
            return null;
        }
    }

    /**
     * Returns a string containing the tokens joined by delimiters.
     */
    public static String join(String[] array, String delimiter) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) buffer.append(delimiter);
            buffer.append(array[i]);
        }
        return buffer.toString();
    }

    /**
     * Worked example: 125000 ms gives sec 125, hour 2 and min 5. Min is padded to two digits,
     * giving "2:05".
     */
    public static String timeToLengthString(long ms) {
        int sec = (int) (ms / 1000L);
        int min = sec % 60;
        int hour = sec / 60;

        StringBuilder sb = new StringBuilder("");
        sb.append(hour / 10 > 0 ? "" : "");
        sb.append(hour);
        sb.append(":");
        sb.append(min / 10 == 0 ? "0" : "");
        sb.append(min);

        return sb.toString();
    }

    /**
     * converts to title case by scanning itself.
     */
    public static String toTitleCase(String value) {
        // Whitespace starts a new word. The first non-whitespace character is title-cased and the
        // rest of the word is lowercased, so "hELLO  wORLD" becomes "Hello  World". Whitespace
        // itself is kept unchanged.
        if (value == null) return null;
        StringBuilder sb = new StringBuilder(value);
        boolean isword = true;
        final int size = sb.length();
        for (int i = 0; i < size; i++) {
            char ch = sb.charAt(i);
            if (isword) {
                if (!Character.isWhitespace(ch)) {
                    sb.setCharAt(i, Character.toTitleCase(ch));
                    isword = false;
                }
            } else {
                if (Character.isWhitespace(ch)) {
                    isword = true;
                } else {
                    sb.setCharAt(i, Character.toLowerCase(ch));
                }
            }
        }
        return sb.toString();
    }
}
