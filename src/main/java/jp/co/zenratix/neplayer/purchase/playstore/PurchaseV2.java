/*
 * Exposes a billing library Purchase through the app's IPurchase interface and pairs it with an
 * item type supplied by the caller; PlayInAppPurchaseV2 passes INAPP or SUBS. Every getter
 * forwards to the wrapped purchase except getItemType, which returns the stored type.
 */
package jp.co.zenratix.neplayer.purchase.playstore;

import com.android.billingclient.api.Purchase;

import java.util.List;

import jp.co.zenratix.neplayer.purchase.IPurchase;

public class PurchaseV2 implements IPurchase {
    private final Purchase mPurchase;
    private final String mItemType;

    PurchaseV2(String ItemType, Purchase purchase) {
        mPurchase = purchase;
        mItemType = ItemType;
    }

    @Override
    public String getDeveloperPayload() {
        return mPurchase.getDeveloperPayload();
    }

    @Override
    public String getItemType() {
        return mItemType;
    }

    @Override
    public String getOrderId() {
        return mPurchase.getOrderId();
    }

    @Override
    public String getOriginalJson() {
        return mPurchase.getOriginalJson();
    }

    @Override
    public String getPackageName() {
        return mPurchase.getPackageName();
    }

    @Override
    public int getPurchaseState() {
        return mPurchase.getPurchaseState();
    }

    @Override
    public long getPurchaseTime() {
        return mPurchase.getPurchaseTime();
    }

    @Override
    public String getSignature() {
        return mPurchase.getSignature();
    }

    @Override
    @Deprecated
    public String getSku() {
        // Returns only the first entry of the sku list; use getSkuList when a purchase can cover
        // several skus.
        return mPurchase.getSkus().get(0);
    }

    @Override
    public List<String> getSkuList() {
        return mPurchase.getSkus();
    }

    @Override
    public String getToken() {
        return mPurchase.getPurchaseToken();
    }

    @Override
    public String toString() {
        // Combines the stored item type with the purchase's original JSON, for example
        // "PurchaseInfo(type:subs):{...}".
        return "PurchaseInfo(type:" + mItemType + "):" + mPurchase.getOriginalJson();
    }
}
