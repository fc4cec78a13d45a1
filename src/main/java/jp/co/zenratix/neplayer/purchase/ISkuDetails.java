/*
 * Describes one product offered for sale: its SKU, type, title, description and price, given both
 * as text and in micros.
 */
package jp.co.zenratix.neplayer.purchase;

/**
 * Product の SKU の詳細情報のインターフェースです。
 *
 */

public  interface ISkuDetails {
	public String getDescription();

	public String getPrice();

	public double getPriceAmountMicros();

	public String getPriceCurrencyCode();

	public String getSku();

	public String getTitle();

	public String getType();

}
