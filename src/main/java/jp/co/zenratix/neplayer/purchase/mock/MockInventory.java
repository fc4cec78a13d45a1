/*
 * In-memory inventory that MockInAppPurchase fills on each query, using two HashMaps keyed by SKU:
 * one for purchases and one for SKU details. A second entry with the same SKU replaces the first.
 * The methods that return lists hand out new lists, ordered as the HashMap iterates.
 */
package jp.co.zenratix.neplayer.purchase.mock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zenratix.neplayer.purchase.IInventory;
import jp.co.zenratix.neplayer.purchase.IPurchase;
import jp.co.zenratix.neplayer.purchase.ISkuDetails;

public class MockInventory implements IInventory  {

	Map<String, ISkuDetails> mSkuMap = new HashMap<String, ISkuDetails>();
	Map<String, IPurchase> mPurchaseMap = new HashMap<String, IPurchase>();

	/**
	 * Package-private, so only classes in this package, such as MockInAppPurchase, create
	 * inventories.
	 */
	MockInventory() {
	}

	@Override
	public void addPurchase(IPurchase purchase) {

		mPurchaseMap.put(purchase.getSku(), purchase);
	}

	@Override
	public void addSkuDetails(ISkuDetails details) {

		mSkuMap.put(details.getSku(), details);
	}

	@Override
	public void erasePurchase(String sku) {

		// Erasing an SKU that is not present leaves the map unchanged.
		if(mPurchaseMap.containsKey(sku))
			mPurchaseMap.remove(sku);
	}

	/**
	 * @return 所有するすべての SKU のリスト
	 */
	List<String> getAllOwnedSkus(){

		List<String> resultList = new ArrayList<String>(mPurchaseMap.keySet());
		return resultList;
	}
		
	/**
	 * Keeps only purchases whose item type equals the argument; for example, passing
	 * ITEM_TYPE_INAPP leaves out purchases typed "subs".
	 */
	List<String> getAllOwnedSkus( final String itemTypeInApp ) {

		List<String> resultList = new ArrayList<String>();
		for( IPurchase cur : mPurchaseMap.values() ) {
			final String type = cur.getItemType();
			if( type.equals( itemTypeInApp ) ) {
				resultList.add( cur.getSku() );
			}
		}
		return resultList;
	}

	/**
	 * すべてのタイプの Purchase リストを取得します。
	 *
	 * @return すべてのタイプの IPurchase リスト
	 */
	List<IPurchase> getAllPurchases() {
		return new ArrayList<IPurchase>( mPurchaseMap.values() );
	}

	@Override
	public IPurchase getPurchase(String sku) {

		return mPurchaseMap.get(sku);
	}
	
	@Override
	public ISkuDetails getSkuDetails(String sku){

		return mSkuMap.get(sku);
	}
	
	@Override
	public boolean hasDetails(String sku){

		return mSkuMap.containsKey(sku);
	}
	
	@Override
	public boolean hasPurchase(String sku) {

		return mPurchaseMap.containsKey(sku);
	}
}
