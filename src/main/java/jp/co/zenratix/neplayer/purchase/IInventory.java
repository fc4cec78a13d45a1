/*
 * Holds purchases and SKU details keyed by SKU string, so callers can add, look up, test for and
 * erase entries after an inventory query.
 */
package jp.co.zenratix.neplayer.purchase;

/**
 * インベントリのインターフェース
 *
 */
public interface IInventory {

	public void addPurchase( IPurchase purchase );

	public void addSkuDetails( ISkuDetails details );

	public void erasePurchase( String sku );

	public IPurchase getPurchase( String sku );

	/**
	 * SKUの詳細を取得します。
	 */
	public ISkuDetails getSkuDetails( String sku );

	/**
	 * SKUの詳細情報を持っているかチェックします。
	 */
	public boolean hasDetails( String sku );

	public boolean hasPurchase( String sku );
}
