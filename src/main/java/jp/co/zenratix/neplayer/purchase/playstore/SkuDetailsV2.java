/*
 * Exposes a billing library SkuDetails through the app's ISkuDetails interface; each getter
 * forwards to the wrapped details, and toString shows their original JSON.
 */
package jp.co.zenratix.neplayer.purchase.playstore;

import com.android.billingclient.api.SkuDetails;

import jp.co.zenratix.neplayer.purchase.ISkuDetails;

public class SkuDetailsV2 implements ISkuDetails {
    private final SkuDetails mSkuDetails;
    private final String mItemType;

    /**
     * itemType is the type the details were queried under; queryInventoryAsync passes INAPP or
     * SUBS.
     */
    public SkuDetailsV2(String itemType,
            SkuDetails skuDetails) {
        mItemType = itemType;
        mSkuDetails = skuDetails;
    }

    @Override
    public String getDescription() {
        return mSkuDetails.getDescription();
    }

    @Override
    public String getPrice() {
        return mSkuDetails.getPrice();
    }

    @Override
    public double getPriceAmountMicros() {
        // The price is in micro-units, so 1,500,000 means 1.5 in the currency given by
        // getPriceCurrencyCode.
        return mSkuDetails.getPriceAmountMicros();
    }

    @Override
    public String getPriceCurrencyCode() {
        return mSkuDetails.getPriceCurrencyCode();
    }

    @Override
    public String getSku() {
        return mSkuDetails.getSku();
    }

    @Override
    public String getTitle() {
        return mSkuDetails.getTitle();
    }

    @Override
    public String getType() {
        // Reads the type from the wrapped details, not from the itemType given to the constructor.
        return mSkuDetails.getType();
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mSkuDetails.getOriginalJson();
    }
}
