/*
 * Serializable value holder implementing ISkuDetails: the constructor stores the given strings,
 * and the getters return them unchanged.
 */
package jp.co.zenratix.neplayer.purchase.mock;

import java.io.Serializable;

import jp.co.zenratix.neplayer.purchase.ISkuDetails;

public class MockSkuDetails implements ISkuDetails, Serializable {

    private static final long serialVersionUID = 473503374496875489L;
    @SuppressWarnings("unused")
    String mItemType;
    String mType;
    String mSku;
    String mPrice;
    double mPriceAmountMicros;
    String mPriceCurrencyCode;
    String mTitle;
    String mDescription;

    /**
     * The argument order differs from the field order: the second argument becomes mSku and the
     * third becomes mType, so callers must pass the sku before the type.
     */
    public MockSkuDetails(String itemType, String sku, String type, String price, String title,
            String description) {
        mItemType = itemType;
        mSku = sku;
        mType = type;
        mPrice = price;
        mTitle = title;
        mDescription = description;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    @Override
    public String getPrice() {
        return mPrice;
    }

    @Override
    public double getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    @Override
    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    @Override
    public String getSku() {
        return mSku;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getType() {
        // Returns the constructor's type argument, not its itemType argument.
        return mType;
    }
}
