/*
 * Gson model for a title, holding the text under stringForDisplay.
 */
package jp.co.zenratix.neplayer.applemusic.api.models;

import com.google.gson.annotations.SerializedName;

public class Title {
    public @SerializedName("stringForDisplay")
    String stringForDisplay;
}
