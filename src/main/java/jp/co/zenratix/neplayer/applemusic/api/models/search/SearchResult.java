package jp.co.zenratix.neplayer.applemusic.api.models.search;

import com.google.gson.annotations.SerializedName;

/**
 * Each group is null whenever its key is absent from the JSON, so check a group before reading its
 * data.
 */
public class SearchResult {
    @SerializedName("albums") // The matching albums.
    public SearchAlbums albums;

    @SerializedName("artists") // The matching artists.
    public SearchArtists artists;

    @SerializedName("songs") // The matching songs.
    public SearchSongs songs;

    @SerializedName("playlists") // The matching playlists.
    public SearchPlaylists playlists;
}
