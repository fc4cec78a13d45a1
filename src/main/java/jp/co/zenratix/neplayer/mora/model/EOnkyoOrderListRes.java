/*
 * Reply wrapping a list of orders, plus the inherited result code and message.
 */
package jp.co.zenratix.neplayer.mora.model;

import java.util.List;

public class EOnkyoOrderListRes extends EOnkyoResult {
    public List<EOnkyoOrderData> orderList;
}
