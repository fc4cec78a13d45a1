/*
 * One goods entry from a goods list; isAlbum is true only for the exact, case-sensitive goodsType
 * "Album", and false when it is null.
 */
package jp.co.zenratix.neplayer.mora.model;

public class EOnkyoGoods {
    public String goodsID;
    public String goodsNo;
    public String goodsType;
    public String goodsExt;
    public int downloadableItemCnt;

    public boolean isAlbum() {
        return "Album".equals(goodsType);
    }
}
