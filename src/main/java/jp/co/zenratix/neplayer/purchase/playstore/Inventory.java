/*
 * Caches the sku details and purchases found for the store in two maps keyed by sku string. The
 * add methods fill the maps, and the get and has methods read them. A lookup for an unknown sku
 * returns null or false.
 */
package jp.co.zenratix.neplayer.purchase.playstore;

import java.util.HashMap;
import java.util.Map;

import jp.co.zenratix.neplayer.purchase.IInventory;
import jp.co.zenratix.neplayer.purchase.IPurchase;
import jp.co.zenratix.neplayer.purchase.ISkuDetails;

/**
 * Sku details and purchases found by PlayInAppPurchaseV2.queryInventoryAsync, keyed by sku. A
 * purchase of several skus is stored under each of them.
 */
public class Inventory implements IInventory {

    private final Map<String, ISkuDetails> mSkuMap = new HashMap<String, ISkuDetails>();
    private final Map<String, IPurchase> mPurchaseMap = new HashMap<String, IPurchase>();

    @Override
    public void addPurchase(IPurchase purchase) {
        // The same purchase object is stored under every sku it lists.
        for (String sku : purchase.getSkuList()) {
            mPurchaseMap.put(sku, purchase);
        }
    }

    @Override
    public void addSkuDetails(ISkuDetails details) {
        // Later details for the same sku replace the earlier ones.
        mSkuMap.put(details.getSku(), details);
    }

    @Override
    public void erasePurchase(String sku) {
        // Removes only this sku's entry. Other skus of the same purchase still map to it.
        mPurchaseMap.remove(sku);
    }

    @Override
    public IPurchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    @Override
    public ISkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    @Override
    public boolean hasDetails(String sku) {
        return mSkuMap.containsKey(sku);
    }

    @Override
    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }
}
