/*
 * One track in a tracks reply, with snake_case fields named after the JSON keys. Numeric fields
 * bind directly. The four flag fields arrive as strings and go through setters that call
 * OtotoyModelUtil.convertBool. A flag key missing from the JSON leaves its field false.
 */
package jp.co.zenratix.neplayer.mora.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OtotoyTrack {

    public String title;
    public String dsd_suffix;
    public String attachment;
    public String purchased_format;
    public String suffix;
    public int disc_num;
    public int track_num;
    public int code;
    public int pcode;
    public int acode;
    public int freq;
    public int bit_depth;
    public int duration;

    public String ptitle;
    public int num_in_package;
    public String streamable_formats;
    public String possible_formats_when_free;

    public boolean dsd_exists;
    public boolean articles_exist;
    public boolean shown_in_app;
    public boolean album_articles_exist;

    /**
     * Kept as the raw string; no date parsing happens here.
     */
    public String purchase_date;

    /**
     * Jackson binds this key through this setter rather than the field, so "t" gives true and "f",
     * null or any other text gives false; the three setters below work the same way.
     */
    @JsonProperty("dsd_exists")
    public void setDsdExists(String value) {
        this.dsd_exists = OtotoyModelUtil.convertBool(value);
    }

    @JsonProperty("articles_exist")
    public void setArticlesExist(String value) {
        this.articles_exist = OtotoyModelUtil.convertBool(value);
    }

    @JsonProperty("shown_in_app")
    public void setShownInApp(String value) {
        this.shown_in_app = OtotoyModelUtil.convertBool(value);
    }

    @JsonProperty("album_articles_exist")
    public void setAlbumArticlesExist(String value) {
        this.album_articles_exist = OtotoyModelUtil.convertBool(value);
    }
}
