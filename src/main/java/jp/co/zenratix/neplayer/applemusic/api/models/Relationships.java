/*
 * Gson model for a resource's relationships, holding only the tracks relation.
 */
package jp.co.zenratix.neplayer.applemusic.api.models;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Relationships {
    public @SerializedName("tracks")
    Tracks tracks;
}
