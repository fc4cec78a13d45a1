/*
 * Mutable holder for one album's name, id, art, artist and key.
 */
package jp.co.zenratix.neplayer.media.cache;

public class AlbumsData {
    public String name;
    public long id;
    public String art;
    public String artist;
    public String key;
}
