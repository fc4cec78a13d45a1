package jp.co.zenratix.neplayer.applemusic.api;

import java.util.Map;

import jp.co.zenratix.neplayer.applemusic.api.models.ApplePager;
import jp.co.zenratix.neplayer.applemusic.api.models.Resource;
import jp.co.zenratix.neplayer.applemusic.api.models.album.AlbumData;
import jp.co.zenratix.neplayer.applemusic.api.models.artist.ArtistData;
import jp.co.zenratix.neplayer.applemusic.api.models.foryou.RecentlyPlayedData;
import jp.co.zenratix.neplayer.applemusic.api.models.foryou.RecommnedationList;
import jp.co.zenratix.neplayer.applemusic.api.models.playlist.PlayListData;
import jp.co.zenratix.neplayer.applemusic.api.models.search.Search;
import jp.co.zenratix.neplayer.applemusic.api.models.song.SongData;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.QueryMap;

/**
 * 【NePlayer】
 * Apple Music API のRetrofitインターフェース
 */
@SuppressWarnings("unused")
public interface NeplayerAppleApiService {
    // パラメータ名
    String LIMIT = "limit";
    String OFFSET = "offset";
    /**
     * Callers do not need to put authorization, the user token or "l" into these maps.
     * AppleApiInterceptor adds them to every request made through this interface. A map key equal
     * to "l" would add a second value for that parameter.
     */
    String INCLUDE = "include";

    /**
     * デバイストークンをセットした上で取得できるおすすめ曲を取得する
     * GET /v1/me/recommendations
     *
     * @param parameter          クエリパラメータ
     * @param ApplePagerCallback コールバック
     */
    @GET("/me/recommendations")
    void getMyRecommendations(@QueryMap Map<String, Object> parameter, Callback<RecommnedationList> ApplePagerCallback);

    /**
     * デバイストークンをセットした上で取得できる最近再生したアルバムを取得する
     * GET /v1/me/recent/played
     *
     * @param parameter          クエリパラメータ
     * @param ApplePagerCallback コールバック
     */
    @GET("/me/recent/played")
    void getRecentlyPlayed(@QueryMap Map<String, Object> parameter, Callback<RecentlyPlayedData> ApplePagerCallback);

    /**
     * ユーザー認証済みの曲を一覧を取得する
     * GET/v1/me/library/songs
     *
     * @param parameter          クエリパラメータ
     * @param ApplePagerCallback コールバック
     */
    @GET("/me/library/songs")
    void getMySongs(@QueryMap Map<String, Object> parameter, Callback<ApplePager<SongData>> ApplePagerCallback);

    /**
     * ユーザー認証済みの Apple Music カタログでアルバムの一覧を取得する
     * GET/v1/me/library/albums
     *
     * @param parameter          クエリパラメータ
     * @param ApplePagerCallback コールバック
     */
    @GET("/me/library/albums")
    void getMyAlbums(@QueryMap Map<String, Object> parameter, Callback<ApplePager<AlbumData>> ApplePagerCallback);

    /**
     * ユーザー認証済みの Apple Music カタログでプレイリストの一覧を取得する
     * GET /v1/me/library/playlists
     *
     * @param parameter          クエリパラメータ
     * @param ApplePagerCallback コールバック
     */
    @GET("/me/library/playlists")
    void getMyPlaylists(@QueryMap Map<String, Object> parameter, Callback<ApplePager<PlayListData>> ApplePagerCallback);

    /**
     * ユーザー認証済みの Apple Music カタログでアーティストの一覧を取得する
     * GET /v1/me/library/artists
     *
     * @param parameter          クエリパラメータ
     * @param ApplePagerCallback コールバック
     */
    @GET("/me/library/artists")
    void getMyArtists(@QueryMap Map<String, Object> parameter, Callback<ApplePager<ArtistData>> ApplePagerCallback);

    /**
     * ストアフロントIDを返す
     * GET /v1/me/storefront
     *
     * @param ApplePagerCallback コールバック
     */
    @GET("/me/storefront")
    void getMyMyStoreFront(Callback<ApplePager<Resource>> ApplePagerCallback);

    /**
     * ユーザー認証済みの Apple Music カタログでアルバムの詳細を取得する
     * GET/v1/me/library/albums/{albumId}
     *
     * @param parameter          クエリパラメータ
     * @param ApplePagerCallback コールバック
     */
    @GET("/me/library/albums/{albumId}")
    void getLibraryAlbumDetails(@Path("albumId") String albumId, @QueryMap Map<String, Object> parameter, Callback<ApplePager<AlbumData>> ApplePagerCallback);

    /**
     * ユーザー認証済みの Apple Music カタログでトラックの一覧を取得する
     * GET /v1/me/library/playlists/{playListId}/tracks
     *
     * @param parameter          クエリパラメータ
     * @param ApplePagerCallback コールバック
     */
    @GET("/me/library/playlists/{playListId}/tracks")
    void getLibraryPlaylistSongs(@Path("playListId") String id, @QueryMap Map<String, Object> parameter, Callback<ApplePager<SongData>> ApplePagerCallback);

    /**
     * ユーザー認証済みの Apple Music カタログでアーティストのアルバムの一覧を取得する
     * GET /v1/me/library/artists/{id}/albums
     *
     * @param parameter          クエリパラメータ
     * @param ApplePagerCallback コールバック
     */
    @GET("/me/library/artists/{artistId}/albums")
    void getLibraryArtistAlbums(@Path("artistId") String id, @QueryMap Map<String, Object> parameter, Callback<ApplePager<AlbumData>> ApplePagerCallback);

    /**
     * 指定した Apple Music カタログ ID のアルバムのカタログ情報を取得する
     * GET /v1/catalog/{storefront}/albums/{albumId}
     *
     * @param storeFrontId       ストアフロントID
     * @param parameter          クエリパラメータ
     * @param ApplePagerCallback コールバック
     */
    @GET("/catalog/{storeFrontId}/albums/{albumId}")
    void getStoreAlbumDetails(@Path("storeFrontId") String storeFrontId, @Path("albumId") String albumId, @QueryMap Map<String, Object> parameter, Callback<ApplePager<AlbumData>> ApplePagerCallback);

    /**
     * 指定した Apple Music カタログ ID のアーティストのアルバムの一覧を取得する
     * GET /v1/catalog/{storefront}/artists/{id}/albums
     *
     * @param storeFrontId       ストアフロントID
     * @param parameter          クエリパラメータ
     * @param ApplePagerCallback コールバック
     */
    @GET("/catalog/{storeFrontId}/artists/{artistId}/albums")
    void getStoreArtistAlbums(@Path("storeFrontId") String storeFrontId, @Path("artistId") String id, @QueryMap Map<String, Object> parameter, Callback<ApplePager<AlbumData>> ApplePagerCallback);

    /**
     * Apple Music カタログのプレイリストに含まれるトラックを取得する
     * GET /v1/catalog/{storefront}/playlists/{playListId}/tracks
     *
     * @param storeFrontId       ストアフロントID
     * @param parameter          クエリパラメータ
     * @param ApplePagerCallback コールバック
     */
    @GET("/catalog/{storeFrontId}/playlists/{playListId}/tracks")
    void getStorePlaylistSongs(@Path("storeFrontId") String storeFrontId, @Path("playListId") String id, @QueryMap Map<String, Object> parameter, Callback<ApplePager<SongData>> ApplePagerCallback);

    /**
     * Apple Music カタログのリソースに対して特定の種類（アルバム、アーティスト、曲など）の一致を検索する
     * GET /v1/catalog/{storefront}/search
     *
     * @param storeFrontId ストアフロントID
     * @param parameter    クエリパラメータ
     * @param callback     コールバック
     */
    @GET("/catalog/{storeFrontId}/search")
    void searchCatalog(@Path("storeFrontId") String storeFrontId, @QueryMap Map<String, Object> parameter, Callback<Search> callback);
}
