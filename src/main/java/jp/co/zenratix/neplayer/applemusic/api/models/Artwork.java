package jp.co.zenratix.neplayer.applemusic.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * Artwork of a resource. url is a template holding {w} and {h} for the requested pixel size;
 * width and height are the largest size available.
 */
@SuppressWarnings("unused")
public class Artwork {
    public @SerializedName("url")
    String url;
    public @SerializedName("width")
    int width;
    public @SerializedName("height")
    int height;

    /**
     * The URL of a square image of size pixels, e.g. 250 turns ".../{w}x{h}bb.jpg" into
     * ".../250x250bb.jpg".
     */
    public String getFullArtWorkUrl(int size) {
        return url.replace("{w}", String.valueOf(size)).replace("{h}", String.valueOf(size));
    }
}
