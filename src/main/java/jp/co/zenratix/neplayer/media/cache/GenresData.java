/*
 * Mutable holder pairing a genre's name with its numeric id.
 */
package jp.co.zenratix.neplayer.media.cache;

public class GenresData {
    public String name;
    public long id;
}
