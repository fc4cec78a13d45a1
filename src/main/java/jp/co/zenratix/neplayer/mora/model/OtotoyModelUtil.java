/*
 * Maps string flags to booleans: only "t" is true, and null or any other text is false.
 */
package jp.co.zenratix.neplayer.mora.model;

public class OtotoyModelUtil {
    public static boolean convertBool(String value) {
        if ("t".equals(value)) {
            return true;
        }
        return false;
    }

}
