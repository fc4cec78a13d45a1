package jp.co.zenratix.neplayer.applemusic.api.models.search;

import com.google.gson.annotations.SerializedName;

/**
 * Root of a search response; results stays null if that key is missing.
 */
public class Search {
    @SerializedName("results") // Search results grouped by content type.
    public SearchResult results;
}
