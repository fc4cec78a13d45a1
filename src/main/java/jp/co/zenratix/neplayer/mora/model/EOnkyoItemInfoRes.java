/*
 * Detailed reply for a single item: track and album tags, a cover art URL, where to save the file,
 * and download count and limit, plus the inherited result code. reqItemNo is a String here, while
 * EOnkyoItem.itemNo is an int, so matching the two needs a conversion.
 */
package jp.co.zenratix.neplayer.mora.model;

public class EOnkyoItemInfoRes extends EOnkyoResult {
    public int filesize;
    public String reqOrderID;
    public String reqItemNo;
    public String itemID;
    public String itemType;
    public String itemExt;
    public String trackTitle;
    public String composers;
    public String albumTitle;
    public String albumArtist;
    public String trackLength;
    public String genreName;
    public String fileTypeName;
    public String coverArtUrl;
    public String saveFileName;
    public String saveFolder1;
    public String saveFolder2;
    public boolean downloadable;
    public int dlCount;
    public String albumID;
    public int trackNo;
    public int dlLimit;

    /**
     * Uses the same exact, case-sensitive match as EOnkyoItem.isPrimary, so a null itemType gives
     * false.
     */
    public boolean isPrimary() {
        return "Primary".equals(itemType);
    }
}
