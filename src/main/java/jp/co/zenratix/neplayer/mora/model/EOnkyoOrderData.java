/*
 * One order entry: its ID, its purchase date and its count of downloadable items.
 */
package jp.co.zenratix.neplayer.mora.model;

import java.util.Date;

public class EOnkyoOrderData {
    public String orderID;
    public Date purchaseDate;
    public int downloadableItemCnt;
}
