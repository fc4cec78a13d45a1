/*
 * Runs Spotify browse, search, saved-track paging, fragment teardown and AppRemote playback
 * against a local loopback HTTP server. setUp points the endpoint and refresh URL system
 * properties at that server and passes the preference, token and API helper classes to
 * Loopback.freshProcess; all of this happens before any getInstance call in the tests. Each test
 * stores tokens in preferences, registers canned replies keyed by path (and sometimes query), then
 * starts a request or shows a fragment. Loopback.await polls until the asynchronous result lands,
 * and only then are the recorded requests and headers checked. spotifyTrack and success are static
 * so SpotifyRulesTest can reuse them.
 */
package jp.co.zenratix.neplayer.spotify;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.zenratix.neplayer.Host;
import jp.co.zenratix.neplayer.applemusic.AppleMusicJobsTest;
import jp.co.zenratix.neplayer.applemusic.AppleMusicJobsTest.Loopback;
import jp.co.zenratix.neplayer.music.SwitchMediaPlayerAdapter;
import jp.co.zenratix.neplayer.spotify.api.SpotifyAccessTokenManager;
import jp.co.zenratix.neplayer.spotify.api.SpotifyApiHelper;
import jp.co.zenratix.neplayer.spotify.api.model.DetailedAlbumPager;
import jp.co.zenratix.neplayer.spotify.api.model.SpotifySearchResult;
import jp.co.zenratix.neplayer.spotify.view.fragment.SpotifyMySongListFragment;
import jp.co.zenratix.neplayer.spotify.view.fragment.SpotifySearchFragment;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer_ver2.R;

import kaaes.spotify.webapi.android.SpotifyCallback;
import kaaes.spotify.webapi.android.SpotifyError;
import kaaes.spotify.webapi.android.models.Pager;
import kaaes.spotify.webapi.android.models.PlaylistSimple;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpotifyJobsTest {
    private Loopback server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Loopback.start();
        System.setProperty("neplayer.spotify.endpoint", server.url("/v1"));
        System.setProperty("neplayer.spotify.refresh.url", server.url("/refresh"));
        Loopback.freshProcess(SpotifyPreferenceManager.class, SpotifyAccessTokenManager.class, SpotifyApiHelper.class);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Stops the server after each test so the next setUp starts a fresh one with new URLs.
        server.stop();
    }

    @Test
    public void browseRefreshesTheTokenThenReadsThePlaylistsPage() {
        SpotifyPreferenceManager prefs = SpotifyPreferenceManager.getInstance(app);
        // An access token with no expiry time stored, so the helper refreshes before browsing, as
        // the order of recorded requests below shows.
        prefs.setAccessToken("old-token");
        prefs.setRefreshToken("refresh-1");
        server.reply("/refresh", "{\"access_token\":\"new-token\",\"expires_in\":3600}");
        server.reply("/v1/me/playlists", "{\"items\":[{\"id\":\"p1\",\"name\":\"Road Trip\",\"tracks\":{\"total\":12}}],"
                + "\"limit\":50,\"offset\":0,\"total\":1}");

        AtomicReference<Pager<PlaylistSimple>> page = new AtomicReference<>();
        SpotifyApiHelper.getInstance(app).getPlaylist(0, 50, new SpotifyCallback<Pager<PlaylistSimple>>() {
            @Override
            public void success(Pager<PlaylistSimple> pager, Response response) {
                page.set(pager);
            }

            @Override
            public void failure(SpotifyError error) {
                throw new AssertionError(error);
            }
        });
        Loopback.await(() -> page.get() != null);

        // The refresh is a form POST carrying refresh_token, and the playlist page request carries
        // the offset and limit passed to getPlaylist(0, 50).
        assertEquals(Arrays.asList("POST /refresh refresh_token=refresh-1", "GET /v1/me/playlists?offset=0&limit=50"), server.requests);
        // Header names are read in lower case; the bearer value is the refreshed token, not
        // "old-token".
        assertEquals("Bearer new-token", server.headers.get("authorization"));
        assertNotNull(server.headers.get("accept-language"));
        // The refreshed token is written back to preferences.
        assertEquals("new-token", prefs.getAccessToken());
        assertEquals("Road Trip", page.get().items.get(0).name);
        assertEquals(1, page.get().total);
    }

    @Test
    public void searchCountsEachTypeThenListsTheAlbums() {
        SpotifyPreferenceManager prefs = SpotifyPreferenceManager.getInstance(app);
        prefs.setAccessToken("token");
        prefs.setRefreshToken("refresh-1");
        // Expiry is set an hour ahead so no refresh request is made.
        prefs.setAccessTokenExpiryTime(System.currentTimeMillis() + 3600 * 1000);
        prefs.setUserCountry("JP");
        // Replies are keyed by the type parameter, so the all-types count search and the
        // album-only search get different bodies.
        server.reply("/v1/search?type=album,artist,playlist,track", "{\"albums\":{\"total\":12},\"artists\":{\"total\":3},"
                + "\"playlists\":{\"total\":0},\"tracks\":{\"total\":40}}");
        server.reply("/v1/search?type=album", "{\"albums\":{\"items\":[{\"id\":\"a1\",\"name\":\"Blue Train\","
                + "\"artists\":[{\"name\":\"Quintet\"}]}],\"limit\":50,\"offset\":0,\"total\":12}}");

        AtomicReference<SpotifySearchResult> counts = new AtomicReference<>();
        SpotifyApiHelper.getInstance(app).search(0, 1, "blue train", success(counts));
        Loopback.await(() -> counts.get() != null);
        AtomicReference<DetailedAlbumPager> albums = new AtomicReference<>();
        SpotifyApiHelper.getInstance(app).searchAlbums(0, 50, "blue train", success(albums));
        Loopback.await(() -> albums.get() != null);

        // Both searches hit /v1/search; the parameters checked here belong to the album search,
        // made second, and include the stored user country as market.
        Map<String, String> query = server.query("/v1/search");
        assertEquals("blue train", query.get("q"));
        assertEquals("album", query.get("type"));
        assertEquals("JP", query.get("market"));
        assertEquals("Bearer token", server.headers.get("authorization"));
        // Each total comes from the matching section of the first reply: albums 12, artists 3,
        // playlists 0, tracks 40.
        assertEquals(Arrays.asList(12, 3, 0, 40), Arrays.asList(counts.get().getAlbums().getTotal(),
                counts.get().getArtists().getTotal(), counts.get().getPlaylists().getTotal(), counts.get().getTracks().getTotal()));
        assertEquals("Blue Train", albums.get().albums.items.get(0).name);
        assertEquals("Quintet", albums.get().albums.items.get(0).artists.get(0).name);
    }

    @Test
    public void savedTracksGoOnToTheNextPageWhenAPageHadOnlyUnplayableTracks() {
        SpotifyPreferenceManager prefs = SpotifyPreferenceManager.getInstance(app);
        prefs.setAccessToken("token");
        prefs.setAccessTokenExpiryTime(System.currentTimeMillis() + 3600 * 1000);
        // Three pages at offsets 0, 50 and 100 with a total of 3; only the middle page's single
        // track is unplayable.
        server.reply("/v1/me/tracks?offset=0", "{\"items\":[" + savedTrack("One", true) + "],\"offset\":0,\"limit\":50,\"total\":3}");
        server.reply("/v1/me/tracks?offset=50", "{\"items\":[" + savedTrack("Two", false) + "],\"offset\":50,\"limit\":50,\"total\":3}");
        server.reply("/v1/me/tracks?offset=100", "{\"items\":[" + savedTrack("Three", true) + "],\"offset\":100,\"limit\":50,\"total\":3}");

        // The second page holds only an unplayable track, so its rows stay as they were and nothing scrolls.
        Host.prepare();
        RecyclerView list = show(SpotifyMySongListFragment.newInstance()).getView().findViewById(R.id.recycler);
        // Passes once all three pages have been requested and the list shows two rows, One and
        // Three; the request list is the message if the wait fails.
        Loopback.await(() -> server.requests.size() == 3 && list.getAdapter().getItemCount() == 2, server.requests::toString);
        Host.release();
    }

    @Test
    public void aSearchAnsweredAfterItsScreenIsGoneDoesNotCrash() {
        SpotifyPreferenceManager prefs = SpotifyPreferenceManager.getInstance(app);
        prefs.setAccessToken("token");
        prefs.setAccessTokenExpiryTime(System.currentTimeMillis() + 3600 * 1000);
        // Keyed on the path alone, so any search query gets these counts.
        server.reply("/v1/search", "{\"albums\":{\"total\":12},\"artists\":{\"total\":3},\"playlists\":{\"total\":0},\"tracks\":{\"total\":40}}");

        SpotifySearchFragment search = show(SpotifySearchFragment.newInstance());
        // The loading view is captured before the fragment is removed so it can still be inspected
        // afterwards.
        View loading = search.getView().findViewById(R.id.layoutListLoading);
        ((SearchView) search.getView().findViewById(R.id.searchView)).setQuery("blue train", true);
        // The user leaves the screen before the answer arrives.
        search.getParentFragmentManager().beginTransaction().remove(search).commitNow();
        // Passes if the late answer hides the loading view without throwing, even though its
        // fragment is gone.
        Loopback.await(() -> loading.getVisibility() == View.GONE);
    }

    @Test
    public void playingATrackDrivesTheSpotifyAppThroughAppRemote() {
        PackageInfo spotify = new PackageInfo();
        spotify.packageName = "com.spotify.music";
        // Registers the Spotify package with Robolectric's package manager; without it, as in
        // SpotifyRulesTest, playback fails with an error event.
        shadowOf(app.getPackageManager()).installPackage(spotify);
        Music music = spotifyTrack();
        List<String> events = new CopyOnWriteArrayList<>();
        SwitchMediaPlayerAdapter service = new SwitchMediaPlayerAdapter(app, AppleMusicJobsTest.mediaService(events, music));

        service.playFromMedia(AppleMusicJobsTest.metadata(music));
        // Waits for the adapter to pick a player and for that player to report playing.
        Loopback.await(() -> service.getCurrentPlayer() != null && service.getCurrentPlayer().isPlaying());
        assertEquals(3, service.getCurrentPlayer().getType());
        assertEquals(3, service.getCurrentPlayer().getPlaybackState());

        service.pause();
        Loopback.await(() -> !service.getCurrentPlayer().isPlaying());
        assertEquals(2, service.getCurrentPlayer().getPlaybackState());
        // The event list from the fake media service must contain the paused state; its contents
        // are the failure message.
        assertTrue(events.toString(), events.contains("state " + PlaybackStateCompat.STATE_PAUSED));
    }

    /**
     * A track addressed by spotify: URIs with 44100 Hz and 16-bit values, shared with
     * SpotifyRulesTest.
     */
    static Music spotifyTrack() {
        Music music = new Music();
        music.setUrl("spotify:track:t1");
        music.setAlbumUrl("spotify:album:a1");
        music.setTitle("Track One");
        music.setSamplingrate(44100);
        music.setBit(16);
        return music;
    }

    private static String savedTrack(String name, boolean playable) {
        // Builds one saved-track item with empty artists and images; the is_playable flag decides
        // whether the list shows it.
        return "{\"track\":{\"name\":\"" + name + "\",\"is_playable\":" + playable + ",\"artists\":[],\"album\":{\"name\":\"A\",\"images\":[]}}}";
    }

    /** Shows the fragment in an activity, as a library screen does. */
    private static <F extends Fragment> F show(F fragment) {
        // setup() takes the activity through its lifecycle, and commitNow adds the fragment at
        // once, so getView is non-null when this returns.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Adapts a Retrofit callback to an AtomicReference: success stores the result for
     * Loopback.await, and failure raises an AssertionError instead of storing anything.
     */
    static <T> Callback<T> success(AtomicReference<T> result) {
        return new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                result.set(t);
            }

            @Override
            public void failure(RetrofitError error) {
                throw new AssertionError(error);
            }
        };
    }
}
