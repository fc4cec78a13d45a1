/*
 * One recommendation entry filled by Gson: id, href and type strings, shared Attributes, and
 * relationships whose contents hold the recommended resources.
 */
package jp.co.zenratix.neplayer.applemusic.api.models.foryou;

import com.google.gson.annotations.SerializedName;

import jp.co.zenratix.neplayer.applemusic.api.models.Attributes;

public class RecommendationData {

    @SerializedName("id")
    public String id;

    @SerializedName("href")
    public String href;

    @SerializedName("type")
    public String type;

    @SerializedName("attributes")
    public Attributes attributes;

    @SerializedName("relationships")
    public RecommendationRelationships relationships;

}
