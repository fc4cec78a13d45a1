/*
 * Generic Gson model for a paged response: the list of Data items, any errors, this page's href
 * and the next page path.
 */
package jp.co.zenratix.neplayer.applemusic.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class ApplePager<Data> {
    public @SerializedName("data")
    List<Data> data;
    public @SerializedName("errors")
    Errors errors;
    public @SerializedName("href")
    String href;
    public @SerializedName("next")
    String next;
}
