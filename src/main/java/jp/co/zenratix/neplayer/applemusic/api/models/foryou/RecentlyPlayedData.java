/*
 * Gson model for a recently played response, whose JSON "data" array becomes a list of generic
 * Resource items.
 */
package jp.co.zenratix.neplayer.applemusic.api.models.foryou;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.zenratix.neplayer.applemusic.api.models.Resource;

public class RecentlyPlayedData {

    @SerializedName("data")
    public List<Resource> data;

}
