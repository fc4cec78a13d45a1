/*
 * Gson model for the playParams of an item: its ids, its kind and an isLibrary flag. When
 * isLibrary is absent from the JSON, it reads as false.
 */
package jp.co.zenratix.neplayer.applemusic.api.models;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class PlayParams {
    public @SerializedName("id")
    String id;
    public @SerializedName("purchasedId")
    String purchasedId;
    public @SerializedName("isLibrary")
    boolean isLibrary;
    public @SerializedName("kind")
    String kind;
    public @SerializedName("globalId")
    String globalId;
    public @SerializedName("catalogId")
    String catalogId;
}
