/*
 * Integer repeat modes 0 to 2, with MAX equal to their count.
 */
package jp.co.zenratix.neplayer.type;

public class RepeatType {
    public static final int NORMAL = 0;
    public static final int REPEAT_ALL = 1;
    public static final int REPEAT_ONE = 2;
    public static final int MAX = 3;
}
