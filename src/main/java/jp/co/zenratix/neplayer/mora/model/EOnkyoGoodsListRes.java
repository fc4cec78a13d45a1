/*
 * Reply listing the goods for one order, plus the inherited result code.
 */
package jp.co.zenratix.neplayer.mora.model;

import java.util.List;

public class EOnkyoGoodsListRes extends EOnkyoResult {
    public String reqOrderID;
    public List<EOnkyoGoods> goodsList;
}
