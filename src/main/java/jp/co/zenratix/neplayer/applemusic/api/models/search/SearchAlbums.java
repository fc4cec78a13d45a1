package jp.co.zenratix.neplayer.applemusic.api.models.search;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import jp.co.zenratix.neplayer.applemusic.api.models.album.AlbumData;

/**
 * One page of album matches. Gson leaves absent keys null, so a null next means there is no
 * further page.
 */
public class SearchAlbums {
    @SerializedName("data") // The resources results of the matching albums.
    public List<AlbumData> data;

    @SerializedName("href") // The relative location for this collection of resources.
    public String href;

    @SerializedName("next") // The relative location for the next chunk of resources in this collection of resources. (Only included when additional resources are present.)
    public String next;
}
