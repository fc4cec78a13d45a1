/*
 * Mutable holder for one artist's name, numeric id and key.
 */
package jp.co.zenratix.neplayer.media.cache;

public class ArtistsData {
    public String name;
    public long id;
    public String key;
}
