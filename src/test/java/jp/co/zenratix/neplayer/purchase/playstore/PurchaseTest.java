/*
 * Drives the purchase screen under Robolectric and checks what it shows and stores, first with no
 * billing inventory and then with an inventory handed straight to its listener. The start helper
 * builds the activity and drains the main looper so posted work has run before any assertion. The
 * purchase helper makes INAPP receipts whose JSON carries the sku and a chosen purchase state. The
 * inventory test asserts the buttons, shared preferences and BillingManager state after the
 * inventory result.
 */
package jp.co.zenratix.neplayer.purchase.playstore;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import jp.co.zenratix.neplayer.Host;
import jp.co.zenratix.neplayer.PurchaseActivity;
import jp.co.zenratix.neplayer.billing.BillingManager;
import jp.co.zenratix.neplayer.purchase.OnPurchaseEventListener;
import jp.co.zenratix.neplayer_ver2.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Same order as the buttons array in the inventory test, so index i pairs a SKU with its
     * button.
     */
    private static final String[] SKUS = {BillingManager.SKU_ITEM1, BillingManager.SKU_ITEM2, BillingManager.SKU_ITEM3,
            BillingManager.SKU_ITEM4, BillingManager.SKU_ITEM5};

    private static PurchaseActivity start() {
        Host.prepare();
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        // Runs tasks queued on the main looper during setup, so views and preferences are settled
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static PurchaseV2 purchase(String sku, int jsonState) throws Exception {
        // The orderId ends with the SKU's last character, e.g. SKU_ITEM2 gives "GPA.0-2", which
        // the inventory test reads back from preferences; purchaseTime is fixed so the stored date
        // can be compared exactly.
        return new PurchaseV2(BillingClient.SkuType.INAPP, new Purchase("{\"orderId\":\"GPA.0-" + sku.charAt(sku.length() - 1)
                + "\",\"packageName\":\"jp.co.zenratix.neplayer_ver2\",\"productId\":\"" + sku + "\",\"purchaseTime\":1600000000000,"
                + "\"purchaseState\":" + jsonState + ",\"purchaseToken\":\"token\",\"acknowledged\":true}", "sig"));
    }

    @Test
    public void screenComesUpUnpaidWithoutPlay() {
        PurchaseActivity activity = start();

        TextView error = activity.findViewById(R.id.textViewError);
        assertEquals(View.VISIBLE, error.getVisibility());
        // With no inventory delivered, the screen shows the billing-unavailable message and hides
        // the main layout.
        assertEquals(activity.getString(R.string.IDS_BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE), error.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutMain).getVisibility());
        for (String sku : SKUS) {
            assertFalse(BillingManager.getInstance().isPurchaseItem(sku));
        }
        // Nothing with the PURCHASE_ prefix may be written when no purchase was reported.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getAll().keySet().stream()
                .noneMatch(key -> key.startsWith("PURCHASE_")));

        // The paid-version tile must launch an intent whose data is the store page of this
        // package.
        activity.findViewById(R.id.frameLayoutPaidVersion).performClick();
        assertEquals("market://details?id=jp.co.zenratix.neplayer_ver2",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void inventoryReceiptsUnlockOnlyPurchasedSkus() throws Exception {
        PurchaseActivity activity = start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Seeds an ACTIVE flag for a SKU that has no receipt in the inventory, so the test can
        // check that the stale flag is removed.
        prefs.edit().putBoolean("PURCHASE_" + BillingManager.SKU_ITEM3 + "_ACTIVE", true).commit();

        Inventory inventory = new Inventory();
        for (String sku : SKUS) {
            // Price text is "JPY " plus the SKU's last character plus "00", e.g. "JPY 200" for
            // SKU_ITEM2, checked against the price label at the end.
            inventory.addSkuDetails(new SkuDetailsV2(BillingClient.SkuType.INAPP, new SkuDetails("{\"productId\":\"" + sku
                    + "\",\"type\":\"inapp\",\"price\":\"JPY " + sku.substring(sku.length() - 1) + "00\",\"title\":\"t\",\"description\":\"d\"}")));
        }
        // State 0 is the receipt the test expects to unlock; the state-4 receipt for SKU_ITEM4
        // below must not unlock anything.
        inventory.addPurchase(purchase(BillingManager.SKU_ITEM2, 0));
        inventory.addPurchase(purchase(BillingManager.SKU_ITEM4, 4));
        // Reads the private listener by reflection and calls it directly, so no billing client or
        // service is needed to deliver the OK result.
        OnPurchaseEventListener billing = ReflectionHelpers.getField(activity, "mOnPurchaseEventListener");
        billing.onQueryInventoryFinished(new PlayPurchaseResultV2(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.OK).build()), inventory);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutMain).getVisibility());
        assertEquals("GPA.0-2", prefs.getString("PURCHASE_" + BillingManager.SKU_ITEM2 + "_ORDER", null));
        assertEquals(1600000000000L, prefs.getLong("PURCHASE_" + BillingManager.SKU_ITEM2 + "_DATE", 0));
        assertFalse(prefs.contains("PURCHASE_" + BillingManager.SKU_ITEM3 + "_ACTIVE"));
        assertFalse(prefs.contains("PURCHASE_" + BillingManager.SKU_ITEM4 + "_ACTIVE"));
        int[] buttons = {R.id.buttonPurchase24bit48kHz, R.id.buttonPurchase24bit192kHz, R.id.buttonPurchase32bit384kHz,
                R.id.buttonPurchaseDSD, R.id.buttonPurchaseUSBDriver};
        for (int i = 0; i < buttons.length; i++) {
            Button button = activity.findViewById(buttons[i]);
            // Only SKU_ITEM2 counts as bought; every other SKU must stay purchasable with an
            // enabled payment button.
            boolean bought = SKUS[i].equals(BillingManager.SKU_ITEM2);
            assertEquals(bought, BillingManager.getInstance().isPurchaseItem(SKUS[i]));
            assertEquals(activity.getString(bought ? R.string.IDS_BTN_PURCHASED : R.string.IDS_BTN_PAYMENT), button.getText().toString());
            assertEquals(!bought, button.isEnabled());
        }
        assertEquals("JPY 200", ((TextView) activity.findViewById(R.id.textViewPrice24bit192kHz)).getText().toString());
    }
}
