/*
 * Artist entry whose snake_case fields match the JSON keys.
 */
package jp.co.zenratix.neplayer.mora.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OtotoyArtist {

    public String name;
    public String name_for_sort;
    public int code;
    public boolean articles_exist;

    /**
     * The flag arrives as a string, so this setter maps it through convertBool: only "t" gives
     * true, and "f", null or any other text gives false.
     */
    @JsonProperty("articles_exist")
    public void setArticlesExist(String value) {
        this.articles_exist = OtotoyModelUtil.convertBool(value);
    }
}
