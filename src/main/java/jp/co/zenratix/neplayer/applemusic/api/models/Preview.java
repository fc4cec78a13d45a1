/*
 * Gson model for one entry of Attributes.previews, holding only its url.
 */
package jp.co.zenratix.neplayer.applemusic.api.models;

@SuppressWarnings("unused")
public class Preview {
    public String url;
}
