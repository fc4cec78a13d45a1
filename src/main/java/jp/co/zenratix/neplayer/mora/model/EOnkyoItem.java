/*
 * One item in an item list; isPrimary matches itemType "Primary" exactly, so a null value or a
 * different letter case gives false.
 */
package jp.co.zenratix.neplayer.mora.model;

public class EOnkyoItem {
    public String itemID;
    public int itemNo;
    public String itemType;
    public String itemEXT;
    public boolean downloadable;
    public int dlCount;
    public int dlLimit;

    public boolean isPrimary() {
        return "Primary".equals(itemType);
    }
}
