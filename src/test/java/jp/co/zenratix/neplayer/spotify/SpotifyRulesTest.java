/*
 * Pins the token refresh window, the paths, paging and market or country parameters of browse
 * calls, HTTP failure reporting, and AppRemote's refusal to connect when the Spotify app is
 * absent. The loopback setup matches SpotifyJobsTest, and each test gets fresh singletons and a
 * fresh server. refreshedToken and call turn callback APIs into blocking calls: each hands an
 * AtomicReference to the request, waits with Loopback.await until it is non-null, and returns the
 * value, so every assertion reads a finished result.
 */
package jp.co.zenratix.neplayer.spotify;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.zenratix.neplayer.applemusic.AppleMusicJobsTest;
import jp.co.zenratix.neplayer.applemusic.AppleMusicJobsTest.Loopback;
import jp.co.zenratix.neplayer.music.SwitchMediaPlayerAdapter;
import jp.co.zenratix.neplayer.spotify.api.SpotifyAccessTokenManager;
import jp.co.zenratix.neplayer.spotify.api.SpotifyApiHelper;
import jp.co.zenratix.neplayer.spotify.api.model.DetailedAlbumPager;
import jp.co.zenratix.neplayer.util.Music;

import kaaes.spotify.webapi.android.SpotifyCallback;
import kaaes.spotify.webapi.android.SpotifyError;
import kaaes.spotify.webapi.android.models.Album;
import kaaes.spotify.webapi.android.models.ArtistsCursorPager;
import kaaes.spotify.webapi.android.models.Pager;
import kaaes.spotify.webapi.android.models.PlaylistTrack;
import kaaes.spotify.webapi.android.models.SavedAlbum;

import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static jp.co.zenratix.neplayer.spotify.SpotifyJobsTest.success;

@RunWith(RobolectricTestRunner.class)
public class SpotifyRulesTest {
    private Loopback server;
    private Application app;
    private SpotifyPreferenceManager prefs;

    @Before
    public void setUp() throws Exception {
        server = Loopback.start();
        System.setProperty("neplayer.spotify.endpoint", server.url("/v1"));
        System.setProperty("neplayer.spotify.refresh.url", server.url("/refresh"));
        Loopback.freshProcess(SpotifyPreferenceManager.class, SpotifyAccessTokenManager.class, SpotifyApiHelper.class);
        app = RuntimeEnvironment.getApplication();
        prefs = SpotifyPreferenceManager.getInstance(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tokenIsRefreshedOnlyInItsLastFiveMinutesAndAFailedRefreshGivesNoToken() {
        // With no tokens stored, the callback gets an empty string and no request is sent.
        assertEquals("", refreshedToken());
        assertTrue(server.requests.isEmpty());

        prefs.setAccessToken("stored");
        prefs.setRefreshToken("refresh-1");
        // Six minutes before expiry, the stored token is returned as is and nothing is requested.
        prefs.setAccessTokenExpiryTime(System.currentTimeMillis() + 6 * 60 * 1000);
        assertEquals("stored", refreshedToken());
        assertTrue(server.requests.isEmpty());

        // Four minutes before expiry, a refresh is sent; with the six-minute case above, this
        // brackets the threshold.
        prefs.setAccessTokenExpiryTime(System.currentTimeMillis() + 4 * 60 * 1000);
        server.reply("/refresh", "{\"access_token\":\"fresh\",\"expires_in\":3600}");
        assertEquals("fresh", refreshedToken());
        assertEquals(Collections.singletonList("POST /refresh refresh_token=refresh-1"), server.requests);
        // expires_in 3600 moves the stored expiry about an hour ahead, so it is more than 59
        // minutes from now.
        assertTrue(prefs.getAccessTokenExpiryTime() > System.currentTimeMillis() + 59 * 60 * 1000);

        prefs.setAccessTokenExpiryTime(0);
        // A 400 from the refresh endpoint gives the caller an empty token but leaves the stored
        // access token "fresh" in place.
        server.reply("/refresh", 400, "{\"error\":\"invalid_grant\"}");
        assertEquals("", refreshedToken());
        assertEquals("fresh", prefs.getAccessToken());

        // With the server stopped, the refresh fails without any HTTP reply; this case clears the
        // stored access token but keeps the refresh token.
        server.stop();
        assertEquals("", refreshedToken());
        assertEquals("", prefs.getAccessToken());
        assertEquals("refresh-1", prefs.getRefreshToken());
    }

    @Test
    public void browseCallsSendTheirPathsPagingAndMarketAndReportHttpFailures() {
        prefs.setAccessToken("token");
        prefs.setRefreshToken("refresh-1");
        prefs.setAccessTokenExpiryTime(System.currentTimeMillis() + 3600 * 1000);
        prefs.setUserCountry("JP");
        // Keyed on type=artist, so the first and second artist pages get the same reply.
        server.reply("/v1/me/following?type=artist", "{\"artists\":{\"items\":[{\"id\":\"ar1\",\"name\":\"Trio\"}],\"limit\":20,"
                + "\"cursors\":{\"after\":\"ar1\"}}}");
        server.reply("/v1/artists/ar1/albums", "{\"items\":[{\"id\":\"al1\",\"name\":\"Live\"}],\"total\":1}");
        server.reply("/v1/albums/al1", "{\"id\":\"al1\",\"name\":\"Live\",\"tracks\":{\"items\":[{\"id\":\"t1\",\"name\":\"Intro\"}],\"total\":1}}");
        server.reply("/v1/me/albums", "{\"items\":[{\"album\":{\"id\":\"al2\",\"name\":\"Saved\"}}],\"total\":1}");
        server.reply("/v1/users//playlists/p1/tracks", "{\"items\":[{\"track\":{\"id\":\"t2\",\"name\":\"Song\",\"album\":{\"name\":\"A\"}}}]}");
        server.reply("/v1/browse/new-releases", "{\"albums\":{\"items\":[{\"id\":\"al3\",\"name\":\"Brand New\"}],\"total\":1}}");
        // Playlists answer 401 so the failure path of SpotifyCallback can be checked.
        server.reply("/v1/me/playlists", 401, "{\"error\":{\"status\":401,\"message\":\"The access token expired\"}}");
        SpotifyApiHelper helper = SpotifyApiHelper.getInstance(app);

        // A null cursor requests the first page; the second call passes the "after" cursor from
        // the first reply.
        ArtistsCursorPager first = call(result -> helper.getArtistslist(null, 20, success(result)));
        ArtistsCursorPager second = call(result -> helper.getArtistslist(first.artists.cursors.after, 20, success(result)));
        Pager<Album> artistAlbums = call(result -> helper.getArtistAlbumsList(0, 20, "ar1", success(result)));
        Album album = call(result -> helper.getAlbumDetails("al1", success(result)));
        Pager<SavedAlbum> saved = call(result -> helper.getAlbumlist(0, 20, new SpotifyCallback<Pager<SavedAlbum>>() {
            @Override
            public void success(Pager<SavedAlbum> pager, Response response) {
                result.set(pager);
            }

            @Override
            public void failure(SpotifyError error) {
                throw new AssertionError(error);
            }
        }));
        Pager<PlaylistTrack> tracks = call(result -> helper.getPlaylistItem(0, 20, "p1", success(result)));
        DetailedAlbumPager releases = call(result -> helper.getNewReleases(0, 20, success(result)));
        SpotifyError error = call(result -> helper.getPlaylist(0, 20, new SpotifyCallback<Pager<kaaes.spotify.webapi.android.models.PlaylistSimple>>() {
            @Override
            public void success(Pager<kaaes.spotify.webapi.android.models.PlaylistSimple> pager, Response response) {
                throw new AssertionError("no failure");
            }

            @Override
            public void failure(SpotifyError spotifyError) {
                result.set(spotifyError);
            }
        }));

        // The replace puts after and limit in one order, so the check passes whichever order the
        // second request used.
        assertEquals(Arrays.asList("GET /v1/me/following?type=artist&limit=20", "GET /v1/me/following?type=artist&after=ar1&limit=20"),
                server.requests.subList(0, 2).stream().map(r -> r.replace("limit=20&after=ar1", "after=ar1&limit=20")).collect(java.util.stream.Collectors.toList()));
        // Artist albums send the user country as "country", album details and playlist tracks send
        // it as "market", and saved albums and new releases send neither.
        assertEquals("JP", server.query("/v1/artists/ar1/albums").get("country"));
        assertEquals("JP", server.query("/v1/albums/al1").get("market"));
        assertEquals("JP", server.query("/v1/users//playlists/p1/tracks").get("market"));
        assertNull(server.query("/v1/me/albums").get("market"));
        assertNull(server.query("/v1/browse/new-releases").get("market"));
        assertEquals(Arrays.asList("Trio", "Live", "Intro", "Saved", "Song", "Brand New"), Arrays.asList(second.artists.items.get(0).name,
                artistAlbums.items.get(0).name, album.tracks.items.get(0).name, saved.items.get(0).album.name,
                tracks.items.get(0).track.name, releases.albums.items.get(0).name));
        // The 401 reaches failure, and its status can be read through the wrapped RetrofitError's
        // response.
        assertEquals(401, error.getRetrofitError().getResponse().getStatus());
    }

    @Test
    public void appRemoteRefusesToConnectWithoutTheSpotifyApp() {
        // No Spotify package is registered in this test, unlike the playback test in
        // SpotifyJobsTest.
        assertFalse(SpotifyUtils.isSpotifyInstalled(app));
        Music music = SpotifyJobsTest.spotifyTrack();
        List<String> events = new CopyOnWriteArrayList<>();
        SwitchMediaPlayerAdapter service = new SwitchMediaPlayerAdapter(app, AppleMusicJobsTest.mediaService(events, music));
        service.playFromMedia(AppleMusicJobsTest.metadata(music));
        // The adapter reports "error -5" through the media service events and ends with no current
        // player.
        Loopback.await(() -> events.contains("error -5"));
        assertNull(service.getCurrentPlayer());
    }

    /**
     * Blocks until the token manager calls back; an empty string still ends the wait because it is
     * non-null.
     */
    private String refreshedToken() {
        AtomicReference<String> token = new AtomicReference<>();
        SpotifyAccessTokenManager.getInstance(app).getRefreshedToken(token::set);
        Loopback.await(() -> token.get() != null);
        return token.get();
    }

    /**
     * The lambda gets the reference its callback must fill; the call returns once it has been set.
     */
    private static <T> T call(java.util.function.Consumer<AtomicReference<T>> request) {
        AtomicReference<T> result = new AtomicReference<>();
        request.accept(result);
        Loopback.await(() -> result.get() != null);
        return result.get();
    }
}
