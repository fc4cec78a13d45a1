/*
 * Constants for in-app add-ons: a mock flag set to false and Google Play's reserved test product
 * IDs, which give fixed canceled, purchased, refunded and unavailable responses.
 */
package jp.co.zenratix.neplayer.billing;

public class AddonDefine {
    public static final boolean INAPPPURCHASE_MOCK = false;

    public static String ADDON_ID_PRODUCT_TEST_CANCELLED    = "android.test.canceled";
    public static String ADDON_ID_PRODUCT_TEST_PURCHASED    = "android.test.purchased";
    public static String ADDON_ID_PRODUCT_TEST_REFUNDED     = "android.test.refunded";
    public static String ADDON_ID_PRODUCT_TEST_UNAVAILABLE  = "android.test.item_unavailable";
    
}
