/*
 * Wraps the Apple Music web API calls for library content, catalog content and search. Each public
 * request first runs setTokens. setTokens gets a developer token from AppleDeveloperTokenManager
 * and sets it, with the stored user token, on the shared NePlayerAppleApi client. On its first
 * successful run it also looks up the user's storefront. Only then does the request build its
 * field map and issue the Retrofit call. The cached storefront id is reused by every catalog call,
 * and results and errors go straight to the caller's Retrofit Callback.
 */
package jp.co.zenratix.neplayer.applemusic.api;

import android.content.Context;

import androidx.core.util.Consumer;

import java.util.HashMap;
import java.util.Map;

import jp.co.zenratix.neplayer.applemusic.ApplePreferenceManager;
import jp.co.zenratix.neplayer.applemusic.AppleUtils;
import jp.co.zenratix.neplayer.applemusic.api.models.ApplePager;
import jp.co.zenratix.neplayer.applemusic.api.models.Resource;
import jp.co.zenratix.neplayer.applemusic.api.models.album.AlbumData;
import jp.co.zenratix.neplayer.applemusic.api.models.artist.ArtistData;
import jp.co.zenratix.neplayer.applemusic.api.models.foryou.RecentlyPlayedData;
import jp.co.zenratix.neplayer.applemusic.api.models.foryou.RecommnedationList;
import jp.co.zenratix.neplayer.applemusic.api.models.playlist.PlayListData;
import jp.co.zenratix.neplayer.applemusic.api.models.search.Search;
import jp.co.zenratix.neplayer.applemusic.api.models.song.SongData;
import jp.co.zenratix.neplayer.music.AppleMusicTokenProvider;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AppleApiHelper {
    private static final String TAG = "AppleApiHelper";
    /**
     * Created lazily by getInstance and kept for the life of the process, so the storefront id and
     * the client's tokens are shared by all callers.
     */
    private static AppleApiHelper instance;
    private final Context mAppContext;
    /**
     * Catalog storefront id. It stays null until getMyStoreFront returns a non-empty list, and
     * setTokens repeats the lookup while it is null.
     */
    private String mStoreFrontId;
    /**
     * One client is shared by all requests, and setTokens overwrites its tokens before each
     * request method runs.
     */
    private NePlayerAppleApi api = new NePlayerAppleApi();

    private AppleApiHelper(Context context) {
        // The application context is kept instead of the passed one, so the singleton does not
        // hold on to an Activity.
        mAppContext = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot create two instances; the context from the first call is
     * the one kept.
     */
    public static synchronized AppleApiHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppleApiHelper(context);
        }
        return instance;
    }

    /**
     * Asks the API for the user's storefronts and reports the first one's id to the consumer, or
     * null when the call fails or the list is empty.
     */
    private void getMyStoreFront(Consumer<String> storeFrontConsumer) {
        api.getNeplayerServiceService().getMyMyStoreFront(new Callback<ApplePager<Resource>>() {
            @Override
            public void failure(RetrofitError error) {
                // On failure the consumer gets null and mStoreFrontId is left as it was, so the
                // next setTokens call repeats the lookup.
                storeFrontConsumer.accept(null);
            }

            @Override
            public void success(ApplePager<Resource> resourceApplePager, Response response) {
                String storeFrontId = null;
                if (resourceApplePager.data != null && resourceApplePager.data.size() > 0) {
                    storeFrontId = resourceApplePager.data.get(0).id;
                    // The first storefront's supported language tags are also handed to the api
                    // client.
                    api.setSupportedLanguageTags(resourceApplePager.data.get(0).attributes.supportedLanguageTags);
                }
                // An empty data list stores null here, which likewise makes setTokens look the
                // storefront up again next time.
                mStoreFrontId = storeFrontId;
                storeFrontConsumer.accept(mStoreFrontId);
            }
        });

    }

    /**
     * Turns each space into a plus sign. For example, "blue in green" becomes "blue+in+green". The
     * regex is a single literal space, so tabs and other whitespace pass through unchanged.
     */
    private String modifySearchSentance(String searchSentence) {
        //modify the sentance according to our needs
        return searchSentence.replaceAll(" ", "+");
    }

    /**
     * Shared by both search overloads: rewrites the term, waits for setTokens, then sends offset,
     * limit, types and term as query fields against the cached storefront.
     */
    private void searchCatalog(final int offset, final int limit, final String types, final String term, final Callback<Search> consumer) {

        // A null term ends the search here, and the callback is never invoked.
        if (term == null) {
            return;
        }
        final String modifiedSeardSentence = modifySearchSentance(term);
        setTokens(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                NeplayerAppleApiService neplayerServiceService = api.getNeplayerServiceService();
                HashMap<String, Object> fields = new HashMap<>();
                fields.put("offset", offset);
                fields.put("limit", limit);
                fields.put("types", types);
                fields.put("term", modifiedSeardSentence);
                // mStoreFrontId is read only once the tokens are ready, after setTokens has had
                // its chance to fill it in.
                neplayerServiceService.searchCatalog(mStoreFrontId, fields, consumer);
            }
        });
    }

    /**
     * Builds a token provider for the given user token with the application context; this helper's
     * api client is not touched.
     */
    public AppleMusicTokenProvider createTokenProvider(String userToken) {
        return new AppleMusicTokenProvider(mAppContext, userToken);
    }

    /**
     * Requests a library album; include=tracks asks for the album's tracks in the same response.
     */
    public void getLibraryAlbumDetails(final String albumCollectionID, final Callback<ApplePager<AlbumData>> consumer) {

        setTokens(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                NeplayerAppleApiService neplayerServiceService = api.getNeplayerServiceService();
                Map<String, Object> maps = new HashMap<>();
                maps.put("include", "tracks");
                neplayerServiceService.getLibraryAlbumDetails(albumCollectionID, maps, consumer);
            }
        });

    }

    /**
     * Offset-based paging: the caller passes the offset of the wanted page, and the limit comes
     * from AppleUtils.getPagingLimit(). With a limit of 25, the second page would be offset 25.
     */
    public void getLibraryArtistAlbums(final int offset, final String artistCollectionID, final Callback<ApplePager<AlbumData>> consumer) {

        setTokens(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                NeplayerAppleApiService neplayerServiceService = api.getNeplayerServiceService();
                Map<String, Object> maps = new HashMap<>();
                maps.put("offset", offset);
                maps.put("limit", AppleUtils.getPagingLimit());
                neplayerServiceService.getLibraryArtistAlbums(artistCollectionID, maps, consumer);
            }
        });

    }

    /**
     * Same offset and limit scheme, for the songs of the library playlist named by
     * playListCollection.
     */
    public void getLibraryPlaylistSongs(final int offset, final String playListCollection, final Callback<ApplePager<SongData>> consumer) {
        setTokens(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                NeplayerAppleApiService neplayerServiceService = api.getNeplayerServiceService();
                Map<String, Object> maps = new HashMap<>();
                maps.put("offset", offset);
                maps.put("limit", AppleUtils.getPagingLimit());
                neplayerServiceService.getLibraryPlaylistSongs(playListCollection, maps, consumer);
            }
        });

    }

    /**
     * Pages through the user's library albums. This call takes no storefront id, though setTokens
     * still resolves one first.
     */
    public void getMyAlbums(final int offset, final Callback<ApplePager<AlbumData>> consumer) {

        setTokens(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                NeplayerAppleApiService neplayerServiceService = api.getNeplayerServiceService();
                Map<String, Object> maps = new HashMap<>();
                maps.put("offset", offset);
                maps.put("limit", AppleUtils.getPagingLimit());
                neplayerServiceService.getMyAlbums(maps, consumer);
            }
        });

    }

    /**
     * Pages through library artists with the same offset and limit fields.
     */
    public void getMyArtists(final int offset, final Callback<ApplePager<ArtistData>> consumer) {
        setTokens(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                NeplayerAppleApiService neplayerServiceService = api.getNeplayerServiceService();
                Map<String, Object> maps = new HashMap<>();
                maps.put("offset", offset);
                maps.put("limit", AppleUtils.getPagingLimit());
                neplayerServiceService.getMyArtists(maps, consumer);
            }
        });
    }

    /**
     * Pages through library playlists with the same offset and limit fields.
     */
    public void getMyPlaylists(final int offset, final Callback<ApplePager<PlayListData>> consumer) {
        setTokens(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                NeplayerAppleApiService neplayerServiceService = api.getNeplayerServiceService();
                Map<String, Object> maps = new HashMap<>();
                maps.put("offset", offset);
                maps.put("limit", AppleUtils.getPagingLimit());
                neplayerServiceService.getMyPlaylists(maps, consumer);
            }
        });

    }

    /**
     * Recommendations take no paging fields, so an empty map is sent.
     */
    public void getMyRecommnedations(final Callback<RecommnedationList> consumer) {
        setTokens(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                NeplayerAppleApiService neplayerServiceService = api.getNeplayerServiceService();
                Map<String, Object> maps = new HashMap<>();
                neplayerServiceService.getMyRecommendations(maps, consumer);
            }
        });
    }

    /**
     * Pages through library songs with the same offset and limit fields.
     */
    public void getMysongs(final int offset, final Callback<ApplePager<SongData>> consumer) {

        setTokens(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                NeplayerAppleApiService neplayerServiceService = api.getNeplayerServiceService();
                Map<String, Object> maps = new HashMap<>();
                maps.put("offset", offset);
                maps.put("limit", AppleUtils.getPagingLimit());
                neplayerServiceService.getMySongs(maps, consumer);
            }
        });

    }

    /**
     * Recently played items are requested with an empty field map and no paging.
     */
    public void getRecentlyPlayedlists(final Callback<RecentlyPlayedData> consumer) {
        setTokens(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                NeplayerAppleApiService neplayerServiceService = api.getNeplayerServiceService();
                Map<String, Object> maps = new HashMap<>();
                neplayerServiceService.getRecentlyPlayed(maps, consumer);
            }
        });


    }

    /**
     * Catalog counterpart of getLibraryAlbumDetails: the album is looked up in the cached
     * storefront, again with its tracks included.
     */
    public void getStoreAlbumDetails(final String albumCollectionID, final Callback<ApplePager<AlbumData>> consumer) {

        setTokens(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                NeplayerAppleApiService neplayerServiceService = api.getNeplayerServiceService();
                Map<String, Object> maps = new HashMap<>();
                maps.put("include", "tracks");
                neplayerServiceService.getStoreAlbumDetails(mStoreFrontId, albumCollectionID, maps, consumer);
            }
        });

    }

    /**
     * Catalog albums of an artist in the cached storefront, paged like the library calls.
     */
    public void getStoreArtistAlbums(final int offset, final String artistCollectionID, final Callback<ApplePager<AlbumData>> consumer) {

        setTokens(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                NeplayerAppleApiService neplayerServiceService = api.getNeplayerServiceService();
                Map<String, Object> maps = new HashMap<>();
                maps.put("offset", offset);
                maps.put("limit", AppleUtils.getPagingLimit());
                neplayerServiceService.getStoreArtistAlbums(mStoreFrontId, artistCollectionID, maps, consumer);
            }
        });

    }

    /**
     * Songs of a catalog playlist in the cached storefront, paged like the library calls.
     */
    public void getStorePlaylistSongs(final int offset, final String playListCollection, final Callback<ApplePager<SongData>> consumer) {
        setTokens(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                NeplayerAppleApiService neplayerServiceService = api.getNeplayerServiceService();
                Map<String, Object> maps = new HashMap<>();
                maps.put("offset", offset);
                maps.put("limit", AppleUtils.getPagingLimit());
                neplayerServiceService.getStorePlaylistSongs(mStoreFrontId, playListCollection, maps, consumer);
            }
        });

    }


    /**
     * Paged search over the given comma-separated types, using the standard paging limit.
     */
    public void search(final int offset, final String types, final String term, final Callback<Search> consumer) {
        searchCatalog(offset, AppleUtils.getPagingLimit(), types, term, consumer);
    }

    public void search(final String term, final Callback<Search> consumer) {
        // Preview search: offset 0 and limit 3, across songs, albums, playlists and artists.
        searchCatalog(0, 3, "songs,albums,playlists,artists", term, consumer);
    }

    /**
     * Runs before every request. It fetches the developer token from cache or the network, then
     * sets it and the stored user token on the api client. It resolves the storefront if none is
     * cached, then calls completionConsumer. The consumer always receives true, whether or not the
     * token or storefront lookup succeeded. It may run on the caller's thread when the token is
     * cached, or on a network callback thread otherwise.
     */
    public void setTokens(final Consumer<Boolean> completionConsumer) {
        AppleDeveloperTokenManager.getInstance(mAppContext).retrieveDeveloperToken(new Consumer<String>() {
            @Override
            public void accept(String s) {
                // The user token is reread from preferences on each call, so a newly saved token
                // is picked up.
                api.setAppleUserToken(ApplePreferenceManager.getInstance(mAppContext).getUserToken()).setAppleDeveloperToken(s);
                // Once a storefront id is cached, later calls skip the lookup and complete at
                // once.
                if (mStoreFrontId == null) {
                    getMyStoreFront(new Consumer<String>() {
                        @Override
                        public void accept(String s) {
                            // Completion runs whether or not a storefront id was found.
                            completionConsumer.accept(true);
                        }
                    });
                } else {
                    completionConsumer.accept(true);
                }

            }
        });
    }


}
