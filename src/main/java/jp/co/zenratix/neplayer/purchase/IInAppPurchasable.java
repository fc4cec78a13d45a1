/*
 * Declares the billing operations the app drives: setup, inventory query, purchase launch,
 * consumption and activity-result handling. Outcomes come back through one registered
 * OnPurchaseEventListener rather than as return values, and the nested constants name the
 * subscription and in-app item types.
 */
package jp.co.zenratix.neplayer.purchase;

import android.content.Intent;

import java.util.List;

/**
 * 課金インターフェース
 *
 */
public interface IInAppPurchasable {
	
	/**
	 * 内部のアイテムタイプ定数群
	 */
	class PurchaseItemType {
		// Subscription item
		public static final String ITEM_TYPE_SUBS = "subs";
		// In-App item
		public static final String ITEM_TYPE_INAPP = "inapp";
	}
	
	public void consumeAsync( List<IPurchase> purchases );

	public void dispose();

	public boolean handleActivityResult( int requestCode , int resultCode , Intent data );

	public void launchPurchase( String sku , String payload , boolean subscription );

	public boolean purchaseSupported();

	public void queryInventoryAsync( List<String> skus );

	public void setOnPurchaseEventListener( OnPurchaseEventListener listener );

	public void startSetup();

	public boolean subscriptionsSupported();
}
