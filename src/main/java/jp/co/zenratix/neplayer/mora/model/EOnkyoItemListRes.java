/*
 * Reply listing the items for one goods number within an order, with the inherited result code.
 */
package jp.co.zenratix.neplayer.mora.model;

import java.util.List;

public class EOnkyoItemListRes extends EOnkyoResult {
    public String reqOrderID;
    public String reqGoodsNo;
    public List<EOnkyoItem> itemList;
}
