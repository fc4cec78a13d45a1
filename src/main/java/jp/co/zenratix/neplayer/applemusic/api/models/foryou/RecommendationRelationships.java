/*
 * Holds a recommendation's "contents" relationship, parsed by Gson into Contents.
 */
package jp.co.zenratix.neplayer.applemusic.api.models.foryou;

import com.google.gson.annotations.SerializedName;

public class RecommendationRelationships {

    @SerializedName("contents")
    public Contents contents;

}
