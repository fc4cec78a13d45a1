/*
 * Top-level recommendation response: the JSON "data" array as RecommendationData entries.
 */
package jp.co.zenratix.neplayer.applemusic.api.models.foryou;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecommnedationList {

    @SerializedName("data")
    public List<RecommendationData> data;

}
