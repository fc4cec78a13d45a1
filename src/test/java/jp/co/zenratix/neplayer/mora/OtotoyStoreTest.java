/*
 * Drives the store's sign-in, purchase-history, track-download and sign-out screens against
 * StoreServer's local HTTP routes, with Robolectric running the activities. setUp registers the
 * login, last-download and artist answers that all four tests share. Each test then adds its own
 * track list through tracks() and track(). Most tests sign in through OtotoyAPIManager and then
 * open MoraActivity with store type 3. They poll with until() because the app's network calls run
 * on other threads. Assertions check both the screens and the requests StoreServer recorded, such
 * as the Cookie header the app sends.
 */
package jp.co.zenratix.neplayer.mora;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.zenratix.neplayer.CommonAlertDialogFragment;
import jp.co.zenratix.neplayer.Host;
import jp.co.zenratix.neplayer_ver2.R;

import static jp.co.zenratix.neplayer.mora.MoraStoreTest.listOf;
import static jp.co.zenratix.neplayer.mora.StoreServer.json;
import static jp.co.zenratix.neplayer.mora.StoreServer.requests;
import static jp.co.zenratix.neplayer.mora.StoreServer.started;
import static jp.co.zenratix.neplayer.mora.StoreServer.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtotoyStoreTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Clears the routes and recorded requests left by the test before, so requests() indexes
        // start at zero here.
        StoreServer.reset();
        app = Host.prepare();
        StoreServer.on("ototoy/auth/login", r -> json("{\"result\":\"OK\",\"token\":\"tok-" + r.form("email") + "\"}"));
        StoreServer.on("ototoy/info/lastDownload", r -> json("{\"result\":\"OK\",\"lastDownload\":\"L1\"}"));
        // Artist code 5 matches the acode that track() gives every entry, which is how history
        // rows get the artist name Band.
        StoreServer.on("ototoy/list/artists", r -> json("{\"result\":\"OK\",\"count\":1,\"artists\":[{\"name\":\"Band\",\"name_for_sort\":\"band\",\"code\":5}]}"));
    }

    @Test
    public void signInListsThePurchasesEachTime() throws Exception {
        // Two passes check that a second sign-in lists the purchases again, not only the first
        // one.
        tracks(track(101, 10, 1, "Song", "Album Ten", "flac", daysAgo(3)));
        for (int i = 0; i < 2; i++) {
            FragmentActivity signin = Robolectric.buildActivity(OtotoySigninActivity.class).setup().get();
            ((EditText) signin.findViewById(R.id.editTextMailAddress)).setText("a@example.com");
            ((EditText) signin.findViewById(R.id.editTextPassword)).setText("secret");
            signin.findViewById(R.id.buttonSignIn).performClick();
            until(signin::isFinishing);
            Intent next = shadowOf(signin).getNextStartedActivity();
            // Store type 3 is also what startStore() passes, so both ways of opening the store
            // match.
            assertEquals(3, next.getIntExtra(MoraActivity.EXTRAS_STORE_TYPE, 0));

            FragmentActivity store = Robolectric.buildActivity(MoraActivity.class, next).setup().get();
            until(() -> listOf(store).getAdapter().getCount() == 1);
            assertEquals(0, shadowOf(listOf(store)).findIndexOfItemContainingText("Album Ten"));
        }
        // Index 1 is the login sent by the second pass.
        StoreServer.Req login = requests("ototoy/auth/login").get(1);
        assertEquals("a@example.com", login.form("email"));
        assertEquals("secret", login.form("password"));
        // The first track-list request already carries the token issued by the first login.
        assertEquals("app_token=tok-a@example.com", requests("ototoy/list/tracks").get(0).header("Cookie"));
    }

    @Test
    public void historyFoldsTracksIntoOneRowPerPackage() throws Exception {
        // Five tracks across packages 10, 20 and 30, given out of order; the list is expected to
        // have only two rows, so the mp4 package 30 adds none.
        tracks(track(101, 10, 1, "One", "Album Ten", "flac", daysAgo(20)),
                track(201, 20, 1, "Other", "Album Twenty", "ogg", daysAgo(1)),
                track(202, 20, 2, "Other 2", "Album Twenty", "wav", daysAgo(10)),
                track(102, 10, 2, "Two", "Album Ten", "flac", daysAgo(2)),
                track(301, 30, 1, "Clip", "Video Thirty", "mp4", daysAgo(5)));
        signIn();
        FragmentActivity store = startStore();
        until(() -> listOf(store).getAdapter().getCount() == 2);

        ListView list = listOf(store);
        // Album Ten comes first even though Album Twenty holds the newest purchase, one day old.
        assertEquals(0, shadowOf(list).findIndexOfItemContainingText("Album Ten"));
        assertEquals(1, shadowOf(list).findIndexOfItemContainingText("Album Twenty"));
        // The artist name comes from the artists route, matched through code 5.
        assertEquals("Band", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textViewArtist)).getText().toString());
        // Package 20 mixes an ogg and a wav track, and its row is expected to show WAVE.
        assertEquals("WAVE", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.textViewFormat)).getText().toString());
    }

    @Test
    public void albumTrackDownloadWaitsWhileTheFileIsPrepared() throws Exception {
        // Track 2 is listed before track 1; the album screen is expected to put track number 1
        // first.
        tracks(track(102, 10, 2, "Two", "Album Ten", "flac", daysAgo(2)), track(101, 10, 1, "One", "Album Ten", "wav", daysAgo(2)));
        byte[] wav = StoreServer.wav();
        AtomicInteger asked = new AtomicInteger();
        // The first fetch gets 202 with an empty body and every later one gets the WAV bytes, so
        // the download has to ask again; the test later checks for exactly two fetches.
        StoreServer.on("ototoy/track/101.wav", r -> asked.incrementAndGet() == 1 ? StoreServer.bytes(202, new byte[0]) : StoreServer.bytes(200, wav));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports connected Wi-Fi as the active network before the download is requested.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        signIn();
        FragmentActivity store = startStore();
        until(() -> listOf(store).getAdapter().getCount() == 1);
        shadowOf(listOf(store)).performItemClick(0);
        // The album fragment replaces the history in layoutMain; this waits for the fragment and
        // its two tracks together.
        until(() -> store.getSupportFragmentManager().findFragmentById(R.id.layoutMain) instanceof MoraHistoryAlbumFragment
                && listOf(store).getAdapter() != null && listOf(store).getAdapter().getCount() == 2);
        ListView tracks = listOf(store);
        View first = tracks.getAdapter().getView(0, null, tracks);
        assertEquals("One", ((TextView) first.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("1", ((TextView) first.findViewById(R.id.textViewTrackNo)).getText().toString());

        View download = first.findViewById(R.id.imageViewDownload);
        // Gives the button 40 by 40 bounds so the touch at (1, 1) below falls inside it.
        download.layout(0, 0, 40, 40);
        long now = SystemClock.uptimeMillis();
        download.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        download.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        until(() -> started(MoraDownloadService.class) != null);
        // Robolectric only records startService, so the recorded intent is run here through a
        // service built by the test.
        Robolectric.buildService(MoraDownloadService.class, started(MoraDownloadService.class)).create().startCommand(0, 1);
        until(() -> downloadedFile() != null);

        // The file goes under artist and album folders and is named by the two-digit track number
        // and the title.
        File song = new File(Environment.getExternalStorageDirectory(), "Music/Band/Album Ten/01_One.wav");
        assertEquals(song.getPath(), downloadedFile());
        assertArrayEquals(wav, Files.readAllBytes(song.toPath()));
        assertEquals(2, requests("ototoy/track/101.wav").size());
        // The second fetch, the one that got the file, carries this query and the login cookie.
        assertEquals("stream_mode=with_meta", requests("ototoy/track/101.wav").get(1).query);
        assertEquals("app_token=tok-a@example.com", requests("ototoy/track/101.wav").get(1).header("Cookie"));
        // After the download, the first track's title is expected to become disabled.
        until(() -> tracks.getAdapter().getCount() == 2
                && !tracks.getAdapter().getView(0, null, tracks).findViewById(R.id.textViewTitle).isEnabled());
    }

    @Test
    public void signOutLogsOutAndClosesTheStore() throws Exception {
        tracks(track(101, 10, 1, "Song", "Album Ten", "flac", daysAgo(3)));
        StoreServer.on("ototoy/auth/logout", r -> json("{\"result\":\"OK\"}"));
        signIn();
        FragmentActivity store = startStore();
        until(() -> listOf(store).getAdapter().getCount() == 1);
        // frameLayoutDate opens the list holding the sign-out entry; idle lets that screen appear.
        store.findViewById(R.id.frameLayoutDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView settings = listOf(store);
        until(() -> shadowOf(settings).findIndexOfItemContainingText(app.getString(R.string.IDS_BTN_SIGNOUT)) >= 0);
        shadowOf(settings).clickFirstItemContainingText(app.getString(R.string.IDS_BTN_SIGNOUT));
        // The confirmation dialog is found by its tag, which is the class name.
        until(() -> store.getSupportFragmentManager().findFragmentByTag(CommonAlertDialogFragment.class.getName()) != null);

        CommonAlertDialogFragment alert = (CommonAlertDialogFragment) store.getSupportFragmentManager()
                .findFragmentByTag(CommonAlertDialogFragment.class.getName());
        assertEquals(app.getString(R.string.IDS_BTN_DID_SIGNOUT_MESSAGE),
                ((TextView) alert.getDialog().findViewById(R.id.textViewTitle)).getText().toString());
        // Signing out sends the saved token, then empties the session and deletes this store's
        // purchase rows.
        assertEquals("app_token=tok-a@example.com", requests("ototoy/auth/logout").get(0).header("Cookie"));
        assertEquals("", OtotoyAPIManager.getInstance().getSession());
        try (Cursor c = app.getContentResolver().query(MoraStore.Purchase.CONTENT_URI, null, "STORE_TYPE=3", null, null)) {
            assertEquals(0, c.getCount());
        }
        // Only the dialog's action button finishes the store activity.
        alert.getDialog().findViewById(R.id.buttonAction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(store.isFinishing());
    }

    private void signIn() {
        // A one-element array lets the callback set the flag that until() polls.
        boolean[] done = {false};
        OtotoyAPIManager.getInstance().signin(app, "a@example.com", "secret", new StoreAPIManager.ResultCallback() {
            @Override
            public void onResult(StoreAPIManager.Result result) {
                // Only a successful result ends the wait; a failure leaves done false until
                // until() times out.
                done[0] = result.isSuccessed();
            }
        });
        until(() -> done[0]);
    }

    private FragmentActivity startStore() {
        Intent intent = new Intent(app, MoraActivity.class).putExtra(MoraActivity.EXTRAS_STORE_TYPE, 3);
        return Robolectric.buildActivity(MoraActivity.class, intent).setup().get();
    }

    private String downloadedFile() {
        // Returns the path from the first row with store type 3 and DOWNLOAD_STATE 3, or null
        // while there is none.
        try (Cursor c = app.getContentResolver().query(MoraStore.Download.CONTENT_URI, new String[]{"DOWNLOADED_FILE"},
                "STORE_TYPE=3 AND DOWNLOAD_STATE=3", null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static void tracks(String... tracks) {
        // count is the number of entries passed, so callers need not count them; each call
        // replaces the previous track route.
        StoreServer.on("ototoy/list/tracks", r -> json("{\"result\":\"OK\",\"count\":" + tracks.length + ",\"tracks\":["
                + String.join(",", tracks) + "]}"));
    }

    private static String daysAgo(int days) {
        // Counts back from the moment the test runs, so daysAgo(3) is the current time three days
        // earlier, formatted as yyyy-MM-dd HH:mm:ss.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
    }

    private static String track(int code, int pcode, int trackNum, String title, String ptitle, String format, String date) {
        // Every entry shares artist code 5, disc 1, zero frequency and bit depth and the same
        // flags; only code, package code, track number, titles, format and date vary.
        return "{\"title\":\"" + title + "\",\"ptitle\":\"" + ptitle + "\",\"purchased_format\":\"" + format + "\",\"code\":" + code
                + ",\"pcode\":" + pcode + ",\"acode\":5,\"track_num\":" + trackNum + ",\"disc_num\":1,\"freq\":0,\"bit_depth\":0,"
                + "\"purchase_date\":\"" + date + "\",\"dsd_exists\":\"f\",\"articles_exist\":\"f\",\"shown_in_app\":\"t\","
                + "\"album_articles_exist\":\"f\"}";
    }
}
