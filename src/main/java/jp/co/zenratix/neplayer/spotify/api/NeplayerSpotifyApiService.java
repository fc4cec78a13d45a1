/*
 * Declares Spotify Web API calls for Retrofit, which builds the implementation at runtime. Every
 * method returns void and delivers the parsed body, or an error, to its Callback. Endpoints that
 * fix a type in the path still take extra query parameters from the @Query and @QueryMap
 * arguments, which Retrofit appends after it. Most list results come back as pager models that the
 * caller pages through with the options map.
 */
package jp.co.zenratix.neplayer.spotify.api;

import java.util.Map;

import jp.co.zenratix.neplayer.spotify.api.model.DetailedAlbumPager;
import jp.co.zenratix.neplayer.spotify.api.model.SpotifySearchResult;

import kaaes.spotify.webapi.android.models.Album;
import kaaes.spotify.webapi.android.models.ArtistsCursorPager;
import kaaes.spotify.webapi.android.models.ArtistsPager;
import kaaes.spotify.webapi.android.models.Pager;
import kaaes.spotify.webapi.android.models.PlaylistSimple;
import kaaes.spotify.webapi.android.models.PlaylistTrack;
import kaaes.spotify.webapi.android.models.PlaylistsPager;
import kaaes.spotify.webapi.android.models.SavedAlbum;
import kaaes.spotify.webapi.android.models.SavedTrack;
import kaaes.spotify.webapi.android.models.Track;
import kaaes.spotify.webapi.android.models.TracksPager;
import kaaes.spotify.webapi.android.models.UserPrivate;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

/**
 * Spotify Web API v1 endpoints, relative to https://api.spotify.com/v1. The options map carries
 * query parameters such as offset, limit and market; results arrive on the callback.
 */
public interface NeplayerSpotifyApiService {

    /**
     * Profile of the signed-in user as UserPrivate; this call takes no options.
     */
    @GET("/me")
    void getMe(Callback<UserPrivate> callback);

    @GET("/me/playlists")
    void getMyPlaylists(@QueryMap Map<String, Object> options, Callback<Pager<PlaylistSimple>> callback);

    /**
     * A playlist's tracks are addressed by the owner's user id and the playlist id together, and
     * both fill path segments.
     */
    @GET("/users/{user_id}/playlists/{playlist_id}/tracks")
    void getPlaylistTracks(@Path("user_id") String userId, @Path("playlist_id") String playlistId, @QueryMap Map<String, Object> options, Callback<Pager<PlaylistTrack>> callback);

    @GET("/me/albums")
    void getMySavedAlbums(@QueryMap Map<String, Object> options, Callback<Pager<SavedAlbum>> callback);

    @GET("/albums/{id}")
    void getAlbum(@Path("id") String albumId, @QueryMap Map<String, Object> options, Callback<Album> callback);

    @GET("/albums/{id}/tracks")
    void getAlbumTracks(@Path("id") String albumId, @QueryMap Map<String, Object> options, Callback<Pager<Track>> callback);

    @GET("/me/tracks")
    void getMySavedTracks(@QueryMap Map<String, Object> options, Callback<Pager<SavedTrack>> callback);

    /**
     * The artist type is fixed in the path. The result is a cursor pager, so paging follows its
     * cursors rather than an offset.
     */
    @GET("/me/following?type=artist")
    void getFollowedArtists(@QueryMap Map<String, Object> options, Callback<ArtistsCursorPager> callback);

    /**
     * Albums of one artist; the options map pages or narrows the list.
     */
    @GET("/artists/{id}/albums")
    void getArtistAlbums(@Path("id") String artistId, @QueryMap Map<String, Object> options, Callback<Pager<Album>> callback);

    /**
     * One search over every type that SpotifySearchResult has a section for.
     */
    @GET("/search?type=album,artist,playlist,track")
    void searchInSpotify(@Query("q") String q, @QueryMap Map<String, Object> options, Callback<SpotifySearchResult> callback);

    @GET("/search?type=artist")
    void searchArtists(@Query("q") String q, @QueryMap Map<String, Object> options, Callback<ArtistsPager> callback);

    /**
     * Album search and getNewReleases both parse into DetailedAlbumPager from this project's model
     * package, not the library's album pager.
     */
    @GET("/search?type=album")
    void searchAlbums(@Query("q") String q, @QueryMap Map<String, Object> options, Callback<DetailedAlbumPager> callback);

    @GET("/search?type=playlist")
    void searchPlaylists(@Query("q") String q, @QueryMap Map<String, Object> options, Callback<PlaylistsPager> callback);

    @GET("/search?type=track")
    void searchTracks(@Query("q") String q, @QueryMap Map<String, Object> options, Callback<TracksPager> callback);

    @GET("/browse/new-releases")
    void getNewReleases(@QueryMap Map<String, Object> options, Callback<DetailedAlbumPager> callback);
}
