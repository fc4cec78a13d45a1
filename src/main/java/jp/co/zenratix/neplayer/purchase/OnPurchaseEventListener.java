package jp.co.zenratix.neplayer.purchase;

/**
 * Receives the outcome of every IInAppPurchasable call. In the mock, callbacks run on the thread
 * that called startSetup, and onConsumeFinished gets a null sku for an empty list.
 */
public interface OnPurchaseEventListener {
	/**
	 * Consume(消費)終了時に呼び出されます。
	 *
	 * @param result
	 * @param sku
	 */
	public void onConsumeFinished( IPurchaseResult result , String sku );

	/**
	 * エラー発生時に呼び出されます。
	 *
	 * @param result
	 * @param message
	 */
	public void onError( IPurchaseResult result , String message );

	/**
	 * Purchase(購入)のトランザクションが終了時に呼び出されます。
	 *
	 * @param result
	 * @param purchase
	 */
	public void onPurchaseFinished( IPurchaseResult result , IPurchase purchase );

	/**
	 * Query(現在の有効な購入済みIABアイテムの取得)の完了通知（処理の呼び出し終了）です。
	 *
	 * 第2引数のインベントリデータを元にして処理を行います。
	 *
	 * @param result
	 * @param inventory
	 */
	public void onQueryInventoryFinished( IPurchaseResult result , IInventory inventory );

	/**
	 * 初期化が終了時に呼び出されます。
	 *
	 * @param result
	 */
	public void onPurchaseSetupFinished( IPurchaseResult result );
}
