/*
 * Wraps each Spotify Web API request the app makes behind one process-wide helper, so callers
 * never handle tokens themselves. Every request method first calls setAccessToken, which asks
 * SpotifyAccessTokenManager for a refreshed token and installs it on the shared NePlayerSpotifyApi
 * client. Only then, inside the completion consumer, does the method build the query map and fire
 * the call with the caller's Retrofit callback. Results and failures therefore reach the caller
 * only through that callback, and asynchronously. Market-scoped requests read the user's country
 * from SpotifyPreferenceManager when the request is built, not when the method is invoked.
 */
package jp.co.zenratix.neplayer.spotify.api;

import android.content.Context;
import androidx.core.util.Consumer;

import java.util.HashMap;

import jp.co.zenratix.neplayer.spotify.SpotifyPreferenceManager;
import jp.co.zenratix.neplayer.spotify.api.model.DetailedAlbumPager;
import jp.co.zenratix.neplayer.spotify.api.model.SpotifySearchResult;

import kaaes.spotify.webapi.android.SpotifyCallback;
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

public class SpotifyApiHelper {
    private static final String TAG = "SpotifyApiHelper";

    /**
     * Application context rather than the caller's, so the singleton held in a static field does
     * not keep an Activity or other short-lived context alive.
     */
    private final Context mAppContext;

    /**
     * Created lazily by getInstance; once it is set, the context passed on later calls is ignored.
     */
    private static SpotifyApiHelper instance = null;

    /**
     * One client shared by every request method; setAccessToken writes the token onto it before
     * each call, so each request relies on the token most recently installed here.
     */
    NePlayerSpotifyApi api = new NePlayerSpotifyApi();
    
    private SpotifyApiHelper(Context context) {
        mAppContext = context.getApplicationContext();
    }
    
    /**
     * Synchronized so that two threads asking at the same moment for the first time cannot build
     * two separate instances.
     */
    public static synchronized SpotifyApiHelper getInstance(Context context) {
        if(instance == null) {
            instance = new SpotifyApiHelper(context);
        }
        return instance;
    }

    /**
     * Requests a refreshed token and, once the manager delivers it, stores it on the api client
     * before signalling completion. Callers put their request inside completionConsumer so it runs
     * only after the token is in place. The shown code always passes true, and completion never
     * fires if the token manager never calls back.
     */
    public void setAccessToken(Consumer<Boolean> completionConsumer) {
        SpotifyAccessTokenManager.getInstance(mAppContext).getRefreshedToken(new Consumer<String>() {
                @Override
                public void accept(String s) {
                    // Must come before the completion call, because the request issued by the
                    // consumer goes through this same client.
                    api.setAccessToken(s);
                    completionConsumer.accept(true);
                }
            });
    }

    /**
     * Fetches the signed-in user's profile once a token is set; the callback receives either the
     * UserPrivate or the failure.
     */
    public void getUserProfile(final Callback<UserPrivate> callback) {
        setAccessToken(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBool) {
                    api.getNeplayerSpotifyService().getMe(callback);
                }
            });
    }

    /**
     * Pages through the user's playlists: offset is the index of the first item and limit is the
     * page size, so offset 20 with limit 20 asks for items 20 to 39.
     */
    public void getPlaylist(final int offset, final int limit, final SpotifyCallback<Pager<PlaylistSimple>> callback) {
        setAccessToken(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBool) {
                    // Double-brace initialization: an anonymous HashMap subclass whose initializer
                    // fills the query parameters from the captured final arguments.
                    api.getNeplayerSpotifyService().getMyPlaylists(new HashMap<String, Object>() {{
                            put("offset", offset);
                            put("limit", limit);
                        }}, callback);
                }
            });
    }

    /**
     * Loads one page of tracks from the playlist playListId, restricted to the market stored as
     * the user's country.
     */
    public void getPlaylistItem(final int offset, final int limit, final String playListId, final Callback<Pager<PlaylistTrack>> callback) {
        setAccessToken(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                    api.getNeplayerSpotifyService().getPlaylistTracks("", playListId, new HashMap<String, Object>() {{
                            put("offset", offset);
                            put("limit", limit);
                            put("market", SpotifyPreferenceManager.getInstance(mAppContext).getUserCountry());
                        }}, callback);
                }
            });
    }

    /**
     * Loads one page of the user's saved albums; unlike the track queries, no market parameter is
     * sent.
     */
    public void getAlbumlist(final int offset, final int limit, final SpotifyCallback<Pager<SavedAlbum>> callback) {
        setAccessToken(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean ignored) {
                    api.getNeplayerSpotifyService().getMySavedAlbums(new HashMap<String, Object>() {{
                            put("offset", offset);
                            put("limit", limit);
                        }}, callback);
                }
            });
    }

    /**
     * Fetches a single album by id, with the user's country as the market.
     */
    public void getAlbumDetails(final String albumId, final Callback<Album> callback) {
        setAccessToken(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean ignored) {
                    api.getNeplayerSpotifyService().getAlbum(albumId, new HashMap<String, Object>() {{
                            put("market", SpotifyPreferenceManager.getInstance(mAppContext).getUserCountry());
                        }}, callback);
                }
            });
    }

    /**
     * Loads one page of tracks for the album id, using offset and limit the same way as
     * getPlaylist.
     */
    public void getAlbumSongs(final int offset, final int limit, final String id, final Callback<Pager<Track>> callback) {
        setAccessToken(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean ignored) {
                    api.getNeplayerSpotifyService().getAlbumTracks(id, new HashMap<String, Object>() {{
                            put("offset", offset);
                            put("limit", limit);
                            put("market", SpotifyPreferenceManager.getInstance(mAppContext).getUserCountry());
                        }}, callback);
                }
            });
    }

    /**
     * Loads one page of the user's saved tracks, limited to the user's market.
     */
    public void getMySongs(final int offset, final int limit, final Callback<Pager<SavedTrack>> callback) {
        setAccessToken(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean ignored) {
                    api.getNeplayerSpotifyService().getMySavedTracks(new HashMap<String, Object>() {{
                            put("offset", offset);
                            put("limit", limit);
                            put("market", SpotifyPreferenceManager.getInstance(mAppContext).getUserCountry());
                        }}, callback);
                }
            });
    }

    /**
     * Followed artists are paged by cursor, not by offset: after is the cursor from the previous
     * ArtistsCursorPager, and null means start from the first page.
     */
    public void getArtistslist(final String after, final int limit, final Callback<ArtistsCursorPager> callback) {
        setAccessToken(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                    api.getNeplayerSpotifyService().getFollowedArtists(new HashMap<String, Object>() {{
                            // The after key is left out entirely when null rather than sent empty,
                            // so the first request carries only limit.
                            if(after != null) {
                                put("after", after);
                            }
                            put("limit", limit);
                        }
                    }, callback);
                }
            });
    }

    /**
     * Loads one page of an artist's albums; here the user's country goes under the key "country"
     * instead of "market".
     */
    public void getArtistAlbumsList(final int offset, final int limit, final String artistId, final Callback<Pager<Album>> callback) {
        setAccessToken(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                    api.getNeplayerSpotifyService().getArtistAlbums(artistId, new HashMap<String, Object>() {{
                                put("offset", offset);
                                put("limit", limit);
                                put("country", SpotifyPreferenceManager.getInstance(mAppContext).getUserCountry());
                            }
                        } , callback);
                }
            });
    }

    /**
     * Runs a combined search for key through searchInSpotify; the callback gets a
     * SpotifySearchResult whose Albums, Artists and Tracks sections hold only a total count.
     */
    public void search(final int offset, final int limit, final String key, final Callback<SpotifySearchResult> callback) {
        setAccessToken(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                    api.getNeplayerSpotifyService().searchInSpotify(key, new HashMap<String, Object>() {{
                            put("offset", offset);
                            put("limit", limit);
                            put("market", SpotifyPreferenceManager.getInstance(mAppContext).getUserCountry());
                        }}, callback);
                }
            });
    }

    /**
     * Searches artists matching key, one page at a time, in the user's market.
     */
    public void searchArtist(final int offset, final int limit, final String key, final Callback<ArtistsPager> callback) {
        setAccessToken(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                    api.getNeplayerSpotifyService().searchArtists(key, new HashMap<String, Object>() {{
                            put("offset", offset);
                            put("limit", limit);
                            put("market", SpotifyPreferenceManager.getInstance(mAppContext).getUserCountry());
                        }}, callback);
                }
            });
    }

    /**
     * Searches albums matching key; results arrive as DetailedAlbumPager, which wraps a Pager of
     * full Album models.
     */
    public void searchAlbums(final int offset, final int limit, final String key, final Callback<DetailedAlbumPager> callback) {
        setAccessToken(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                    api.getNeplayerSpotifyService().searchAlbums(key, new HashMap<String, Object>() {{
                                put("offset", offset);
                                put("limit", limit);
                                put("market", SpotifyPreferenceManager.getInstance(mAppContext).getUserCountry());
                            }}, callback);
                }
            });
    }
    
    /**
     * Searches playlists matching key, one page at a time, in the user's market.
     */
    public void searchPlayList(final int offset, final int limit, final String key, final Callback<PlaylistsPager> callback) {
        setAccessToken(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                    api.getNeplayerSpotifyService().searchPlaylists(key, new HashMap<String, Object>() {{
                                put("offset", offset);
                                put("limit", limit);
                                put("market", SpotifyPreferenceManager.getInstance(mAppContext).getUserCountry());
                            }}, callback);
                }
            });
    }
    
    /**
     * Searches tracks matching key, one page at a time, in the user's market.
     */
    public void searchMusic(final int offset, final int limit, final String key, final Callback<TracksPager> callback) {
        setAccessToken(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                    api.getNeplayerSpotifyService().searchTracks(key, new HashMap<String, Object>() {{
                                put("offset", offset);
                                put("limit", limit);
                                put("market", SpotifyPreferenceManager.getInstance(mAppContext).getUserCountry());
                            }}, callback);
                }
            });
    }

    /**
     * Loads one page of new album releases into a DetailedAlbumPager; neither market nor country
     * is sent.
     */
    public void getNewReleases(final int offset, final int limit, final Callback<DetailedAlbumPager> callback) {
        setAccessToken(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                    api.getNeplayerSpotifyService().getNewReleases(new HashMap<String, Object>() {{
                            put("offset", offset);
                            put("limit", limit);
                        }} , callback);
                }
            });
    }
    
}
