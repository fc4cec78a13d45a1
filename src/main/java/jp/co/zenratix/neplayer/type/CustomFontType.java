/*
 * String constants naming custom font variants; each value equals its own field name.
 */
package jp.co.zenratix.neplayer.type;

public class CustomFontType {
    public static final String UNKNOWN = "UNKNOWN";
    public static final String REGULAR = "REGULAR";
    public static final String EXTRA_LIGHT = "EXTRA_LIGHT";
}
