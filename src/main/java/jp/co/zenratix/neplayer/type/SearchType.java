/*
 * Integer codes 0 to 3 for a search's category; SearchItem defaults to ALBUM.
 */
package jp.co.zenratix.neplayer.type;

public class SearchType {
    public static final int ALBUM = 0;
    public static final int ARTIST = 1;
    public static final int MUSIC = 2;
    public static final int PLAYLIST = 3;
}
