/*
 * Exposes the fields of one completed purchase, such as order id, token, state, time and
 * signature; getSkuList allows several SKUs, while getSku returns only one.
 */
package jp.co.zenratix.neplayer.purchase;

import java.util.List;

/**
 * 購入インターフェース
 *
 */
public  interface IPurchase {
	public String getDeveloperPayload();

	public String getItemType();

	public String getOrderId();

	public String getOriginalJson();

	public String getPackageName();

	public int getPurchaseState();

	public long getPurchaseTime();

	public String getSignature();

	/**
	 * SKUを1つだけ返却します。
	 */
	@Deprecated
	public String getSku();

	public List<String> getSkuList();

	public String getToken();

}
