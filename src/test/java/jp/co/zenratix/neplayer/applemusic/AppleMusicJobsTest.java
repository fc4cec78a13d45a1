package jp.co.zenratix.neplayer.applemusic;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apple.android.music.playback.message.StoreFrontResolver;
import com.apple.android.music.playback.queue.db.QueueDatabaseHelper;
import com.apple.android.sdk.authentication.TokenResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import jp.co.zenratix.neplayer.Host;
import jp.co.zenratix.neplayer.PlayActivity;
import jp.co.zenratix.neplayer.SongSelectActivity;
import jp.co.zenratix.neplayer.StreamingActivity;
import jp.co.zenratix.neplayer.applemusic.api.AppleApiHelper;
import jp.co.zenratix.neplayer.applemusic.api.AppleDeveloperTokenManager;
import jp.co.zenratix.neplayer.applemusic.api.AppleSoundWaveHelper;
import jp.co.zenratix.neplayer.music.PlaybackInfoListener;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer.util.AppleMusicUtil;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer_ver2.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppleMusicJobsTest {
    private Loopback server;

    @Before
    public void setUp() throws Exception {
        server = startAppleServer();
        Host.prepare();
    }

    @After
    public void tearDown() {
        server.stop();
        Host.release();
    }

    /** The token and storefront answers every Apple Music job starts with, in a fresh app process. */
    static Loopback startAppleServer() throws Exception {
        Loopback server = Loopback.start();
        server.reply("/token", "{\"token\":\"dev-token\",\"ttl\":3600}");
        server.reply("/v1/me/storefront", "{\"data\":[{\"id\":\"jp\",\"attributes\":{\"supportedLanguageTags\":[\"ja\",\"en-US\"]}}]}");
        System.setProperty("neplayer.apple.token.url", server.url("/token"));
        System.setProperty("neplayer.apple.endpoint", server.url("/v1"));
        Loopback.freshProcess(ApplePreferenceManager.class, AppleDeveloperTokenManager.class, AppleApiHelper.class,
                AppleSoundWaveHelper.class, AppPreferenceManager.class, QueueDatabaseHelper.class, StoreFrontResolver.class);
        return server;
    }

    @Test
    public void connectFromStreamingScreenStoresTheUserToken() {
        StreamingActivity activity = Robolectric.buildActivity(StreamingActivity.class).setup().get();
        TextView login = activity.findViewById(R.id.btn_apple_login);
        assertEquals(activity.getString(R.string.IDS_Login), login.getText().toString());

        login.performClick();
        ShadowActivity shadow = shadowOf(activity);
        Loopback.await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertEquals("com.apple.android.music", signIn.intent.getPackage());
        assertEquals("dev-token", signIn.intent.getStringExtra("developer_token"));

        shadow.receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(TokenResult.EXTRA_MUSIC_USER_TOKEN, "user-token"));
        Loopback.idle();
        assertEquals("user-token", ApplePreferenceManager.getInstance(activity).getUserToken());
        assertEquals(activity.getString(R.string.logout), login.getText().toString());
    }

    @Test
    public void browseLibrarySongsShowsTheServersRows() {
        server.reply("/v1/me/library/songs", SONGS);
        SongSelectActivity activity = openAppleMenu("MUSIC");
        Loopback.await(() -> Loopback.texts(activity.findViewById(R.id.recyclerView)).contains("Song One"));

        assertEquals(Arrays.asList("GET /token", "GET /v1/me/storefront", "GET /v1/me/library/songs?offset=0&limit=25&l=en-US"),
                server.requests);
        assertEquals("Bearer dev-token", server.headers.get("authorization"));
        assertEquals("user-token", server.headers.get("music-user-token"));
        assertEquals(Arrays.asList("Song One", "Artist/Album", "3:00", "Song Two", "Artist/Album", "4:05"),
                Loopback.texts(activity.findViewById(R.id.recyclerView)));
    }

    @Test
    public void searchShowsTopItemsPerTypeAndShowAllListsOneType() {
        server.reply("/v1/catalog/jp/search", "{\"results\":{\"songs\":{\"data\":[" + SONG_ONE + "]},"
                + "\"albums\":{\"data\":[{\"id\":\"l.9\",\"type\":\"albums\",\"attributes\":{\"name\":\"Blue Album\"}}]}}}");
        server.reply("/v1/catalog/jp/search?types=songs", "{\"results\":{\"songs\":{\"data\":[" + SONG_ONE + "]}}}");
        SongSelectActivity activity = openAppleMenu("SEARCH");
        SearchView search = activity.findViewById(R.id.searchView);
        search.setQuery("blue train", true);
        View list = activity.findViewById(R.id.recyclerView);
        Loopback.await(() -> Loopback.texts(list).contains("Song One"));
        Map<String, String> query = server.query("/v1/catalog/jp/search");
        assertEquals("blue+train", query.get("term"));
        assertEquals("songs,albums,playlists,artists", query.get("types"));
        assertEquals("3", query.get("limit"));
        List<String> rows = Loopback.texts(list);
        assertEquals(Arrays.asList(activity.getString(R.string.menu_album), activity.getString(R.string.lb_show_all), "Blue Album",
                activity.getString(R.string.menu_music), activity.getString(R.string.lb_show_all), "Song One"), rows);

        Loopback.clickText(list, activity.getString(R.string.lb_show_all), 1);
        Loopback.await(() -> Loopback.texts(activity.findViewById(R.id.recyclerView)).equals(Arrays.asList("Song One", "Artist/Album", "3:00")));
        query = server.query("/v1/catalog/jp/search");
        assertEquals("songs", query.get("types"));
        assertEquals("25", query.get("limit"));
        assertEquals("blue+train", query.get("term"));
    }

    @Test
    public void forYouShowsRecentlyPlayedThenRecommendations() {
        server.reply("/v1/me/recent/played", "{\"data\":[{\"id\":\"p.1\",\"type\":\"playlists\",\"attributes\":{\"name\":\"Daily Mix\"}}]}");
        server.reply("/v1/me/recommendations", "{\"data\":[{\"id\":\"r.1\",\"type\":\"personal-recommendation\","
                + "\"attributes\":{\"title\":{\"stringForDisplay\":\"Made for You\"}},"
                + "\"relationships\":{\"contents\":{\"data\":[{\"id\":\"a.1\",\"type\":\"albums\",\"attributes\":{\"name\":\"New Album\"}}]}}}]}");
        SongSelectActivity activity = openAppleMenu("APPLE_FORYOU");
        View list = activity.findViewById(R.id.recyclerView);
        Loopback.await(() -> Loopback.texts(list).contains("New Album"));

        assertEquals(Arrays.asList("GET /token", "GET /v1/me/storefront", "GET /v1/me/recent/played?l=en-US", "GET /v1/me/recommendations?l=en-US"),
                server.requests);
        assertEquals(Arrays.asList(activity.getString(R.string.IDS_LBL_RECENTLY_PLAYED), "Daily Mix", "Made for You", "New Album"),
                Loopback.texts(list));
    }

    @Test
    public void playingASongRunsTheAppleCoreOnTheCataloguesItem() {
        server.reply("/v1/me/library/songs", SONGS);
        server.reply("/v1/catalog/jp/songs", "{\"data\":[{\"id\":\"111\",\"type\":\"songs\",\"attributes\":"
                + "{\"name\":\"Song One\",\"durationInMillis\":180000,\"playParams\":{\"id\":\"111\",\"kind\":\"song\"}}}]}");
        SongSelectActivity activity = openAppleMenu("MUSIC");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Loopback.await(() -> list.getChildCount() == 2);
        list.getChildAt(0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        Music music = (Music) play.getSerializableExtra(PlayActivity.PARAM_MUSIC);
        assertEquals("Song One", music.getTitle());
        assertEquals("111", AppleMusicUtil.getDefault().getStoreId(AppleMusicUtil.getDefault().getPlayParameterFromAppleMusicUrl(music.getUrl())));

        MediaControllerCompat controller = new MediaControllerCompat(activity, Host.service().getSessionToken());
        Loopback.await(() -> controller.getPlaybackState() != null
                && controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING, () -> "" + server.requests);
        assertTrue(server.requests.toString(), server.requests.contains("GET /v1/catalog/jp/songs?ids=111"));
        assertEquals("Song One", controller.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));

        controller.getTransportControls().pause();
        Loopback.await(() -> controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED);
    }

    @Test
    public void disconnectFromStreamingScreenClearsTheToken() {
        ApplePreferenceManager.getInstance(RuntimeEnvironment.getApplication()).setUserToken("user-token");
        StreamingActivity activity = Robolectric.buildActivity(StreamingActivity.class).setup().get();
        TextView login = activity.findViewById(R.id.btn_apple_login);
        assertEquals(activity.getString(R.string.logout), login.getText().toString());

        login.performClick();
        Loopback.idle();
        Loopback.dialog(activity).getDialog().findViewById(R.id.buttonAction).performClick();
        Loopback.idle();
        assertEquals("", ApplePreferenceManager.getInstance(activity).getUserToken());
        assertEquals(activity.getString(R.string.IDS_Login), login.getText().toString());
    }

    static final String SONG_ONE = "{\"id\":\"i.1\",\"type\":\"library-songs\",\"attributes\":{\"name\":\"Song One\",\"artistName\":\"Artist\","
            + "\"albumName\":\"Album\",\"durationInMillis\":180000,\"playParams\":{\"id\":\"i.1\",\"kind\":\"song\",\"isLibrary\":true,\"catalogId\":\"111\"}}}";
    static final String SONGS = "{\"data\":[" + SONG_ONE + ",{\"id\":\"i.2\",\"type\":\"library-songs\",\"attributes\":{\"name\":\"Song Two\","
            + "\"artistName\":\"Artist\",\"albumName\":\"Album\",\"durationInMillis\":245000}}]}";

    /** The media service's side of a player: it hands out the queue's music (the second as the next) and notes the states and errors. */
    public static PlaybackInfoListener mediaService(List<String> events, Music... queue) {
        return (PlaybackInfoListener) Proxy.newProxyInstance(PlaybackInfoListener.class.getClassLoader(),
                new Class<?>[]{PlaybackInfoListener.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "onPlaybackStateChange":
                            events.add("state " + ((PlaybackStateCompat) args[0]).getState());
                            return null;
                        case "onPlaybackError":
                            events.add("error " + args[0]);
                            return null;
                        case "requireNext":
                            return queue.length > 1 ? metadata(queue[1]) : null;
                        case "requireMusic":
                            for (Music music : queue) {
                                if (music.getUrl().equals(((MediaMetadataCompat) args[0]).getDescription().getMediaId())) {
                                    return music;
                                }
                            }
                            return null;
                        default:
                            return null;
                    }
                });
    }

    public static MediaMetadataCompat metadata(Music music) {
        return new MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, music.getUrl()).build();
    }

    /** The main screen with a signed-in user: the Apple banner opens the Apple library, whose row of the menu type is tapped. */
    static SongSelectActivity openAppleMenu(String menuType) {
        ApplePreferenceManager.getInstance(RuntimeEnvironment.getApplication()).setUserToken("user-token");
        SongSelectActivity activity = Robolectric.buildActivity(SongSelectActivity.class).setup().get();
        Loopback.idle();
        activity.findViewById(R.id.imageViewAppleMusicBanner).performClick();
        Loopback.idle();
        tapMenu(activity, menuType);
        return activity;
    }

    /** Taps the row of the menu type in the library list on screen. */
    static void tapMenu(SongSelectActivity activity, String menuType) {
        ListView menu = activity.findViewById(android.R.id.list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menuType.equals(menu.getAdapter().getItem(i))) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            }
        }
        Loopback.idle();
    }

    /** A JDK HttpServer on 127.0.0.1 that answers fixed bodies by path and keeps the requests it got. */
    public static final class Loopback {
        final HttpServer http;
        public final List<String> requests = new CopyOnWriteArrayList<>();
        public final Map<String, String> headers = new ConcurrentHashMap<>();
        private final Map<String, String> bodies = new ConcurrentHashMap<>();

        private Loopback(HttpServer http) {
            this.http = http;
        }

        public static Loopback start() throws Exception {
            Loopback server = new Loopback(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
            server.http.createContext("/", exchange -> {
                String uri = exchange.getRequestURI().getRawPath()
                        + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery());
                String posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                server.requests.add(exchange.getRequestMethod() + " " + uri + (posted.isEmpty() ? "" : " " + posted));
                exchange.getRequestHeaders().forEach((k, v) -> server.headers.put(k.toLowerCase(), v.get(0)));
                String answer = server.answer(uri);
                if (answer == null) {
                    answer = "404 {\"errors\":[{\"detail\":\"Not found " + uri + "\"}]}";
                }
                int status = Integer.parseInt(answer.substring(0, 3));
                String body = answer.substring(4);
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.http.start();
            return server;
        }

        public String url(String path) {
            return "http://127.0.0.1:" + http.getAddress().getPort() + path;
        }

        /** Answers a request of the path that carries (at least) the given query parameters, e.g. "/v1/search?types=songs". */
        public void reply(String pathAndQuery, String json) {
            reply(pathAndQuery, 200, json);
        }

        public void reply(String pathAndQuery, int status, String json) {
            bodies.put(pathAndQuery, status + " " + json);
        }

        private String answer(String uri) {
            List<String> params = Arrays.asList(uri.replaceFirst("^[^?]*\\??", "").split("&"));
            String match = null;
            for (String key : bodies.keySet()) {
                String[] parts = key.split("\\?", 2);
                if (uri.split("\\?")[0].equals(parts[0]) && (parts.length == 1 || params.containsAll(Arrays.asList(parts[1].split("&"))))
                        && (match == null || key.length() > match.length())) {
                    match = key;
                }
            }
            return match == null ? null : bodies.get(match);
        }

        public void stop() {
            http.stop(0);
        }

        /** Lets the main looper and the app's worker threads run until the condition holds (at most 10 s). */
        public static void await(BooleanSupplier condition) {
            await(condition, () -> "timed out");
        }

        public static void await(BooleanSupplier condition, Supplier<String> state) {
            for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            assertTrue(state.get(), condition.getAsBoolean());
        }

        public static void idle() {
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** The decoded query parameters of the last GET of the path. */
        public Map<String, String> query(String path) {
            Map<String, String> values = new HashMap<>();
            String uri = null;
            for (String request : requests) {
                if (request.startsWith("GET " + path + "?")) {
                    uri = request;
                }
            }
            for (String pair : uri.substring(uri.indexOf('?') + 1).split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            return values;
        }

        /** The texts of the visible text views under the view, in layout order. */
        static List<String> texts(View view) {
            List<String> texts = new ArrayList<>();
            if (view.getVisibility() == View.VISIBLE) {
                if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().length() > 0) {
                    texts.add(((TextView) view).getText().toString());
                }
                if (view instanceof ViewGroup) {
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                    }
                }
            }
            return texts;
        }

        /** Clicks the n-th (from 0) text view under the view that shows the text, or the row around it that takes the click. */
        static void clickText(View view, String text, int n) {
            List<View> found = new ArrayList<>();
            findText(view, text, found);
            View target = found.get(n);
            while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            target.performClick();
            idle();
        }

        private static void findText(View view, String text, List<View> found) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                found.add(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    findText(((ViewGroup) view).getChildAt(i), text, found);
                }
            }
        }

        /** The dialog shown by the activity or one of its fragments. */
        static DialogFragment dialog(FragmentActivity activity) {
            DialogFragment dialog = dialog(activity.getSupportFragmentManager());
            if (dialog == null) {
                throw new AssertionError("no dialog");
            }
            return dialog;
        }

        private static DialogFragment dialog(FragmentManager manager) {
            for (Fragment fragment : manager.getFragments()) {
                DialogFragment dialog = fragment instanceof DialogFragment ? (DialogFragment) fragment : dialog(fragment.getChildFragmentManager());
                if (dialog != null) {
                    return dialog;
                }
            }
            return null;
        }

        /** Goes back, as the user's back key. */
        static void back(FragmentActivity activity) {
            activity.onBackPressed();
            idle();
        }

        /** Lets the time pass that a user takes before tapping again (the app's click guard reads the wall clock). */
        static void later() throws InterruptedException {
            Thread.sleep(600);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }

        /** A new process: the static state (singletons, caches) of these classes starts over. */
        public static void freshProcess(Class<?>... types) throws Exception {
            for (Class<?> type : types) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }
}
