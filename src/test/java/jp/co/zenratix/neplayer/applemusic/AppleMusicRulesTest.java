/*
 * Robolectric tests that drive the Apple Music screens, sign-in, developer token cache and
 * playback adapter against a local Loopback server. The server answers registered paths with
 * canned JSON or status codes and records every request line. Each test registers replies, opens
 * an activity or calls a service, waits with Loopback.await, then checks both the on-screen text
 * and the recorded requests and query parameters. setUp starts a server and calls Host.prepare
 * before every test, and tearDown stops it and calls Host.release. The private helpers at the end
 * read the empty-state message, a TextView's text and the song rows of a list.
 */
package jp.co.zenratix.neplayer.applemusic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apple.android.sdk.authentication.TokenResult;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.zenratix.neplayer.Host;
import jp.co.zenratix.neplayer.SettingsActivityUiux;
import jp.co.zenratix.neplayer.SongSelectActivity;
import jp.co.zenratix.neplayer.StreamingActivity;
import jp.co.zenratix.neplayer.applemusic.AppleMusicJobsTest.Loopback;
import jp.co.zenratix.neplayer.applemusic.api.AppleDeveloperTokenManager;
import jp.co.zenratix.neplayer.applemusic.api.models.song.SongData;
import jp.co.zenratix.neplayer.music.SwitchMediaPlayerAdapter;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer.util.ApplePlayContentBuilder;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer_ver2.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppleMusicRulesTest {
    /**
     * Started anew for each test in setUp. Its requests list is what the tests count and search,
     * and its query method gives the parameters seen for a path.
     */
    private Loopback server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so replies and the request log registered in one test do not
        // carry into the next.
        server = AppleMusicJobsTest.startAppleServer();
        Host.prepare();
    }

    @After
    public void tearDown() {
        // failuresShowTheirMessageInPlaceOfTheRows already stops the server itself, so in that
        // test stop is reached a second time here.
        server.stop();
        Host.release();
    }

    /**
     * The first page carries a next link and the second page renames the songs. The list must
     * fetch both pages exactly once and show all four titles in order. Clicking Song Two must then
     * start no activity and open a dialog with the do-not-stream error text.
     */
    @Test
    public void songListPagesByTheNextLinkAndRefusesUnplayableSongs() {
        // String.replace rewrites every "]}" in SONGS into
        // "],"next":"/v1/me/library/songs?offset=2"}", so the first page points at offset 2.
        server.reply("/v1/me/library/songs?offset=0", AppleMusicJobsTest.SONGS.replace("]}", "],\"next\":\"/v1/me/library/songs?offset=2\"}"));
        server.reply("/v1/me/library/songs?offset=2", AppleMusicJobsTest.SONGS.replace("Song One", "Song Three").replace("Song Two", "Song Four"));
        SongSelectActivity activity = AppleMusicJobsTest.openAppleMenu("MUSIC");
        View list = activity.findViewById(R.id.recyclerView);
        Loopback.await(() -> Loopback.texts(list).contains("Song Four"));
        // Two GETs in all: offset 0 and offset 2. The second page has no next link, so a third
        // request would fail this count.
        assertEquals(2, server.requests.stream().filter(r -> r.startsWith("GET /v1/me/library/songs")).count());
        // query must report offset 2 for this path, showing that the later request used the offset
        // from the next link.
        assertEquals("2", server.query("/v1/me/library/songs").get("offset"));
        // titles drops every row text not starting with "Song ", so other texts in the rows do not
        // affect this comparison.
        assertEquals(Arrays.asList("Song One", "Song Two", "Song Three", "Song Four"), titles(list));

        Loopback.clickText(list, "Song Two", 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(Loopback.texts(Loopback.dialog(activity).getDialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.IDS_LBL_ERROR_DONOT_STREAM_PLAYING)));
    }

    /**
     * The first page links to a second page whose data array is empty. After that page loads, only
     * the two song rows may remain on screen, with no trailing row.
     */
    @Test
    public void anEmptyLastPageTakesTheLoaderRowAway() {
        server.reply("/v1/me/library/songs?offset=0", AppleMusicJobsTest.SONGS.replace("]}", "],\"next\":\"/v1/me/library/songs?offset=2\"}"));
        server.reply("/v1/me/library/songs?offset=2", "{\"data\":[]}");
        SongSelectActivity activity = AppleMusicJobsTest.openAppleMenu("MUSIC");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The loader row below the two songs asks for the next page, which is empty and the last.
        Loopback.await(() -> server.requests.contains("GET /v1/me/library/songs?offset=2&limit=25&l=en-US"));
        // The second lambda builds the failure text, comparing the rows on screen with the
        // adapter's item count.
        Loopback.await(() -> list.getChildCount() == 2, () -> list.getChildCount() + " rows on screen for " + list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Song One", "Song Two"), titles(list));
    }

    /**
     * Each menu meets a different failure. A 401 with two error details shows both joined by a
     * newline. A nested errors object shows its inner detail. An empty data array shows the
     * no-item label. A stopped server shows the network error text.
     */
    @Test
    public void failuresShowTheirMessageInPlaceOfTheRows() {
        server.reply("/v1/me/library/songs", 401, "{\"errors\":[{\"detail\":\"Invalid user token\"},{\"detail\":\"Sign in again\"}]}");
        server.reply("/v1/me/library/albums", "{\"errors\":{\"errors\":[{\"detail\":\"Library unavailable\"}]}}");
        server.reply("/v1/me/library/artists", "{\"data\":[]}");
        SongSelectActivity activity = AppleMusicJobsTest.openAppleMenu("MUSIC");
        // message also asserts the RecyclerView is GONE, so the text must replace the rows rather
        // than sit beside them.
        assertEquals("Invalid user token\nSign in again", message(activity));

        Loopback.back(activity);
        AppleMusicJobsTest.tapMenu(activity, "ALBUM");
        assertEquals("Library unavailable", message(activity));

        Loopback.back(activity);
        AppleMusicJobsTest.tapMenu(activity, "ARTIST");
        Loopback.await(() -> activity.findViewById(R.id.tvNoItem).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.label_list_noitem), ((TextView) activity.findViewById(R.id.tvNoItem)).getText().toString());

        // With the server stopped, the playlist request cannot connect, which is the case the
        // network-error text covers.
        server.stop();
        Loopback.back(activity);
        AppleMusicJobsTest.tapMenu(activity, "PLAYLIST");
        assertEquals(activity.getString(R.string.IDS_LBL_NETWORK_ERROR_RECONFIRM), message(activity));
    }

    /**
     * Library albums and playlists open through /v1/me/library paths, and a recommended album
     * opens through /v1/catalog/jp. Each detail screen must request its tracks and show the header
     * and rows built from the reply.
     */
    @Test
    public void libraryItemsOpenFromTheLibraryAndRecommendationsFromTheCatalogue() {
        String album = "{\"id\":\"l.1\",\"type\":\"library-albums\",\"attributes\":{\"name\":\"Kind\",\"artistName\":\"Sextet\","
                + "\"playParams\":{\"id\":\"l.1\",\"kind\":\"album\",\"isLibrary\":true}}";
        // The album string leaves its object open. Here "}" closes it, while in the detail reply
        // the relationships part is appended before the closing braces.
        server.reply("/v1/me/library/albums", "{\"data\":[" + album + "}]}");
        server.reply("/v1/me/library/albums/l.1", "{\"data\":[" + album + ",\"relationships\":{\"tracks\":{\"data\":["
                + "{\"id\":\"i.5\",\"attributes\":{\"name\":\"So What\",\"trackNumber\":1,\"durationInMillis\":60000}},"
                + "{\"id\":\"i.6\",\"attributes\":{\"name\":\"Blue\",\"trackNumber\":2,\"durationInMillis\":65000}}]}}}]}");
        server.reply("/v1/me/library/playlists", "{\"data\":[{\"id\":\"p.1\",\"type\":\"library-playlists\",\"attributes\":{\"name\":\"Mix\","
                + "\"playParams\":{\"id\":\"p.1\",\"kind\":\"playlist\",\"isLibrary\":true}}}]}");
        server.reply("/v1/me/library/playlists/p.1/tracks", "{\"data\":[" + AppleMusicJobsTest.SONG_ONE + "]}");
        server.reply("/v1/me/recent/played", "{\"data\":[]}");
        server.reply("/v1/me/recommendations", "{\"data\":[{\"id\":\"r.1\",\"attributes\":{\"title\":{\"stringForDisplay\":\"New\"}},"
                + "\"relationships\":{\"contents\":{\"data\":[{\"id\":\"900\",\"type\":\"albums\",\"attributes\":{\"name\":\"Fresh\"}}]}}}]}");
        server.reply("/v1/catalog/jp/albums/900", "{\"data\":[{\"id\":\"900\",\"type\":\"albums\",\"attributes\":{\"name\":\"Fresh\","
                + "\"artistName\":\"Trio\"},\"relationships\":{\"tracks\":{\"data\":[]}}}]}");
        SongSelectActivity activity = AppleMusicJobsTest.openAppleMenu("ALBUM");
        Loopback.await(() -> Loopback.texts(activity.findViewById(R.id.recyclerView)).contains("Kind"));

        Loopback.clickText(activity.findViewById(R.id.recyclerView), "Kind", 0);
        Loopback.await(() -> Loopback.texts(activity.findViewById(R.id.recyclerView)).contains("So What"));
        assertEquals("tracks", server.query("/v1/me/library/albums/l.1").get("include"));
        assertEquals("Kind", text(activity, R.id.textViewAlbumTitle));
        assertEquals("Sextet", text(activity, R.id.textViewArtist));
        // Track durations 60000 + 65000 = 125000 ms, which shows as "2:05" beside a count of 2
        // tracks.
        assertEquals(String.format(activity.getString(R.string.label_album_all_time), 2, "2:05"), text(activity, R.id.textViewAlbumNum));
        // Each track row gives track number, name and duration: 60000 ms shows as "1:00" and 65000
        // ms as "1:05".
        assertEquals(Arrays.asList("1", "So What", "1:00", "2", "Blue", "1:05"), Loopback.texts(activity.findViewById(R.id.recyclerView)));

        // Two back steps, one for the detail screen and one for the album list, before the next
        // menu is tapped.
        Loopback.back(activity);
        Loopback.back(activity);
        AppleMusicJobsTest.tapMenu(activity, "PLAYLIST");
        Loopback.await(() -> Loopback.texts(activity.findViewById(R.id.recyclerView)).contains("Mix"));
        Loopback.clickText(activity.findViewById(R.id.recyclerView), "Mix", 0);
        Loopback.await(() -> Loopback.texts(activity.findViewById(R.id.recyclerView)).contains("Song One"));
        // Playlist tracks are paged from offset 0.
        assertEquals("0", server.query("/v1/me/library/playlists/p.1/tracks").get("offset"));

        Loopback.back(activity);
        Loopback.back(activity);
        AppleMusicJobsTest.tapMenu(activity, "APPLE_FORYOU");
        Loopback.await(() -> Loopback.texts(activity.findViewById(R.id.recyclerView)).contains("Fresh"));
        Loopback.clickText(activity.findViewById(R.id.recyclerView), "Fresh", 0);
        Loopback.await(() -> "Trio".equals(text(activity, R.id.textViewArtist)));
        // The recommendation content id 900 is opened from the catalogue with include=tracks, not
        // from the library.
        assertEquals("tracks", server.query("/v1/catalog/jp/albums/900").get("include"));
    }

    /**
     * Three presses of the login button. With no active network, a dialog shows the network error
     * and no request is sent. With a network but a 500 from /token, one request is sent and no
     * sign-in activity starts. With a token, sign-in starts, and cancelling it leaves the user
     * signed out and the button label unchanged.
     */
    @Test
    public void signInNeedsANetworkAndADeveloperTokenAndKeepsNothingWhenCancelled() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active NetworkInfo stands for no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        StreamingActivity activity = Robolectric.buildActivity(StreamingActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        TextView login = activity.findViewById(R.id.btn_apple_login);
        login.performClick();
        Loopback.idle();
        assertTrue(Loopback.texts(Loopback.dialog(activity).getDialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.IDS_LBL_NETWORK_ERROR_RECONFIRM)));
        assertTrue(server.requests.isEmpty());
        Loopback.dialog(activity).dismiss();

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        server.reply("/token", 500, "{}");
        Loopback.later();
        login.performClick();
        Loopback.await(() -> server.requests.size() == 1);
        // The sleep and idle give any late callback from the failed token request time to run
        // before the check that nothing was started.
        Thread.sleep(200);
        Loopback.idle();
        assertNull(shadow.getNextStartedActivityForResult());

        server.reply("/token", "{\"token\":\"dev-token\",\"ttl\":3600}");
        Loopback.later();
        login.performClick();
        Loopback.await(() -> shadow.peekNextStartedActivityForResult() != null);
        // RESULT_CANCELED with no data intent is the cancelled sign-in case.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        Loopback.idle();
        // The cancel reason must reach the user as a toast with this exact text.
        assertEquals("USER_CANCELLED", ShadowToast.getTextOfLatestToast());
        assertFalse(AppleUtils.isLoggedIn(activity));
        assertEquals(activity.getString(R.string.IDS_Login), login.getText().toString());
    }

    /**
     * A ttl of 1300 s is more than 20 minutes (1200 s), so the second call is served "long" from
     * the cache with one request in all. After Loopback.freshProcess for the manager class, a ttl
     * of 1100 s is under 1200 s, so both calls fetch again and the request count goes from 1 to 3.
     */
    @Test
    public void developerTokenIsReusedUntilTwentyMinutesBeforeItExpires() throws Exception {
        // CopyOnWriteArrayList because the callbacks may add from another thread while await reads
        // the size.
        List<String> tokens = new CopyOnWriteArrayList<>();
        server.reply("/token", "{\"token\":\"long\",\"ttl\":1300}");
        AppleDeveloperTokenManager.getInstance(RuntimeEnvironment.getApplication()).retrieveDeveloperToken(tokens::add);
        Loopback.await(() -> tokens.size() == 1);
        AppleDeveloperTokenManager.getInstance(RuntimeEnvironment.getApplication()).retrieveDeveloperToken(tokens::add);
        // The second callback has already run when this line is reached, with no await, so the
        // cached token is handed back at once.
        assertEquals(Arrays.asList("long", "long"), tokens);
        assertEquals(1, server.requests.size());

        Loopback.freshProcess(AppleDeveloperTokenManager.class);
        server.reply("/token", "{\"token\":\"short\",\"ttl\":1100}");
        AppleDeveloperTokenManager.getInstance(RuntimeEnvironment.getApplication()).retrieveDeveloperToken(tokens::add);
        Loopback.await(() -> tokens.size() == 3);
        AppleDeveloperTokenManager.getInstance(RuntimeEnvironment.getApplication()).retrieveDeveloperToken(tokens::add);
        Loopback.await(() -> tokens.size() == 4);
        assertEquals(3, server.requests.size());
    }

    /**
     * A stored user token makes the streaming banner finish StreamingActivity with
     * RESULT_STREAMING_APPLE and store the streaming type "APPLE". Passing that result back to the
     * main screen must switch its title to Apple Music and list For You.
     */
    @Test
    public void bannerOfASignedInUserBringsTheAppleLibraryToTheMainScreen() {
        SongSelectActivity main = Robolectric.buildActivity(SongSelectActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_more);
        // The settings intent is reused below as the intent of the result delivered to the main
        // screen.
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivityUiux.class.getName(), settings.getComponent().getClassName());

        ApplePreferenceManager.getInstance(main).setUserToken("user-token");
        StreamingActivity streaming = Robolectric.buildActivity(StreamingActivity.class).setup().get();
        streaming.findViewById(R.id.img_apple_banner).performClick();
        Loopback.idle();
        assertTrue(streaming.isFinishing());
        assertEquals(StreamingActivity.RESULT_STREAMING_APPLE, shadowOf(streaming).getResultCode());
        assertEquals("APPLE", AppPreferenceManager.sharedManager(streaming).getStreamingType());

        shadowOf(main).receiveResult(settings, StreamingActivity.RESULT_STREAMING_APPLE, null);
        Loopback.idle();
        assertEquals(main.getString(R.string.apple_music), text(main, R.id.textViewTitle));
        assertTrue(Loopback.texts(main.findViewById(android.R.id.list)).contains(main.getString(R.string.IDS_LBL_FOR_YOU)));
    }

    /**
     * The home banner starts sign-in with AppleUtils' login request code. A RESULT_OK carrying
     * EXTRA_MUSIC_USER_TOKEN must store that token, after which the same banner opens the Apple
     * Music screen.
     */
    @Test
    public void signInFromTheHomeBannerStoresTheTokenOnTheMainScreen() throws Exception {
        SongSelectActivity activity = Robolectric.buildActivity(SongSelectActivity.class).setup().get();
        activity.findViewById(R.id.imageViewAppleMusicBanner).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Loopback.await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertEquals(AppleUtils.getLoginRequestCode(), signIn.requestCode);

        shadow.receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra(TokenResult.EXTRA_MUSIC_USER_TOKEN, "home-token"));
        Loopback.idle();
        assertEquals("home-token", ApplePreferenceManager.getInstance(activity).getUserToken());
        Loopback.later();
        activity.findViewById(R.id.imageViewAppleMusicBanner).performClick();
        Loopback.idle();
        assertEquals(activity.getString(R.string.apple_music), text(activity, R.id.textViewTitle));
    }

    /**
     * Starting the first queued song must look up its catalogue id 111 and then the next song's id
     * 222, in that order, before playing. A URL whose encoded JSON has only a library id and no
     * catalogId must end in an "error -3" event with no player.
     */
    @Test
    public void appleCoreQueuesTheNextTrackAndRefusesUrlsWithoutAStoreId() {
        ApplePreferenceManager.getInstance(RuntimeEnvironment.getApplication()).setUserToken("user-token");
        server.reply("/v1/catalog/jp/songs?ids=111", "{\"data\":[{\"id\":\"111\",\"type\":\"songs\",\"attributes\":{\"name\":\"Song One\","
                + "\"playParams\":{\"id\":\"111\",\"kind\":\"song\"}}}]}");
        server.reply("/v1/catalog/jp/songs?ids=222", "{\"data\":[{\"id\":\"222\",\"type\":\"songs\",\"attributes\":{\"name\":\"Song Two\","
                + "\"playParams\":{\"id\":\"222\",\"kind\":\"song\"}}}]}");
        // Adds library playParams with catalogId 222 to the song whose duration is 245000, so that
        // song is looked up in the catalogue by 222.
        List<SongData> songs = new Gson().fromJson(AppleMusicJobsTest.SONGS.replace("\"durationInMillis\":245000", "\"durationInMillis\":245000,"
                + "\"playParams\":{\"id\":\"i.2\",\"kind\":\"song\",\"isLibrary\":true,\"catalogId\":\"222\"}"), SongsPage.class).data;
        List<Music> queue = ApplePlayContentBuilder.create().setTracks(songs).build().createMusicListNonQuery();
        List<String> events = new CopyOnWriteArrayList<>();
        SwitchMediaPlayerAdapter service = new SwitchMediaPlayerAdapter(RuntimeEnvironment.getApplication(),
                AppleMusicJobsTest.mediaService(events, queue.get(0), queue.get(1)));
        service.playFromMedia(AppleMusicJobsTest.metadata(queue.get(0)));
        Loopback.await(() -> server.requests.contains("GET /v1/catalog/jp/songs?ids=222"));
        // indexOf ordering: the current track is resolved before the next one is queued.
        assertTrue(server.requests.indexOf("GET /v1/catalog/jp/songs?ids=111") < server.requests.indexOf("GET /v1/catalog/jp/songs?ids=222"));
        Loopback.await(() -> service.getCurrentPlayer().isPlaying());

        Music noStoreId = new Music();
        // The URL carries the Base64 of JSON holding id i.9 and isLibrary but no catalogId.
        noStoreId.setUrl("applemusic:///" + Base64.encodeToString("{\"id\":\"i.9\",\"isLibrary\":true}".getBytes(), Base64.NO_WRAP));
        SwitchMediaPlayerAdapter refused = new SwitchMediaPlayerAdapter(RuntimeEnvironment.getApplication(),
                AppleMusicJobsTest.mediaService(events, noStoreId));
        refused.playFromMedia(AppleMusicJobsTest.metadata(noStoreId));
        Loopback.await(() -> events.contains("error -3"));
        assertNull(refused.getCurrentPlayer());
    }

    /**
     * Gson target that matches the top-level "data" array of a songs page.
     */
    private static class SongsPage {
        List<SongData> data;
    }

    /**
     * Waits until the no-item view is shown, requires the list to be hidden, and returns the
     * message text.
     */
    private static String message(SongSelectActivity activity) {
        Loopback.await(() -> activity.findViewById(R.id.tvNoItem).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
        return text(activity, R.id.tvNoItem);
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The copy keeps the order of the row texts and is filtered in place, so the caller gets only
     * the "Song " entries in screen order.
     */
    private static List<String> titles(View list) {
        List<String> titles = new CopyOnWriteArrayList<>(Loopback.texts(list));
        titles.removeIf(t -> !t.startsWith("Song "));
        return titles;
    }
}
