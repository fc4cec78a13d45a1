/*
 * Holds device version details as hex strings, with or without a "0x" prefix, and interprets them.
 * It parses vendor id, product id and last version as numbers, picks a version page URL for two
 * known product ids, tells whether two infos describe the same device, and tells whether another
 * info carries a newer version. The public fields are filled by the caller; null or empty strings
 * count as 0.
 */
package jp.co.zenratix.neplayer.util;

import java.io.Serializable;

public class DeviceVersionInfo implements Serializable {
    private static final long serialVersionUID = 4825771489030351126L;

    public static final int RESULT_IS_NEWEST_VERSION = 0;
    public static final int RESULT_IS_NEED_UPDATE = 1;

    private final String PRODUCT_ID_RK_LCH61 = "0x340C";
    private final String PRODUCT_ID_HP_APA11 = "0x341b";

    /**
     * The base is read from a system property, with a built-in default, and the page name is
     * appended.
     */
    private final String URL_RK_LCH61 = System.getProperty("neplayer.firmware.url", "http://firmware.example/fw/") + "version_RK-LCH61.html";
    private final String URL_HP_APA11 = System.getProperty("neplayer.firmware.url", "http://firmware.example/fw/") + "version_HP-APA11.html";

    public String displayName;
    public String displayVersion;
    public String lastVersion_16;
    public String productId_16;
    public String venderId_16;

    /**
     * Despite the suffix, the string is parsed as base 16, so "0x1A" gives 26. Every "0x"
     * occurrence is removed, and non-hex text throws NumberFormatException, which is not caught
     * here.
     */
    private long getLongValue_10(String value) {
        if(value == null) {
            return 0;
        }
        return Long.parseLong(removeHeaderString(value), 16);
    }

    private String removeHeaderString(String value) {
        if(value == null) {
            return null;
        }
        return value.replace("0x", "");

    }

    public long getVenderId() {
        if(venderId_16 != null && venderId_16.length() > 0) {
            return getLongValue_10(venderId_16);
        }
        return 0;
    }

    public long getProductId() {
        if(productId_16 != null && productId_16.length() > 0) {
            return getLongValue_10(productId_16);
        }
        return 0;
    }

    /**
     * Compared numerically, so letter case and the prefix do not matter: "0x341b" and "341B" are
     * equal. An unknown product id, or 0, yields null.
     */
    public String getUrl() {
        final long productId = getProductId();

        if(productId == getLongValue_10(PRODUCT_ID_RK_LCH61)) {
            return URL_RK_LCH61;
        } else if(productId == getLongValue_10(PRODUCT_ID_HP_APA11)) {
            return URL_HP_APA11;
        }
        return null;
    }

    public boolean isMatch(DeviceVersionInfo newInfo) {
        if(newInfo == null) {
            return false;
        }

        // The version is ignored; only the vendor and product ids must match.
        if(getVenderId() == newInfo.getVenderId() && getProductId() == newInfo.getProductId()) {
            return true;
        }
        return false;
    }

    public long getLastVersion() {
        if(lastVersion_16 != null && lastVersion_16.length() > 0) {
            return getLongValue_10(lastVersion_16);
        }
        return 0;
    }

    /**
     * Only a strictly greater version in newInfo means an update, so "0x0102" against "0x0103"
     * (258 < 259) gives RESULT_IS_NEED_UPDATE. Equal, older or null gives
     * RESULT_IS_NEWEST_VERSION.
     */
    public int checkVersion(DeviceVersionInfo newInfo) {
        if(newInfo == null) {
            return RESULT_IS_NEWEST_VERSION;
        }

        if(getLastVersion() < newInfo.getLastVersion()) {
            return RESULT_IS_NEED_UPDATE;
        }
        return RESULT_IS_NEWEST_VERSION;
    }
}
