/*
 * Drives the store-1 screens under Robolectric against StoreServer, which matches requests by path
 * and records them. Covered are sign-in, purchase history by month and by year with paging, an
 * album's track list, album and single downloads, and deleting a downloaded file. Each test
 * registers JSON handlers, often through serveThisMonth with the page and item helpers, then
 * starts MoraActivity with store type 1 and polls with until. Services the app starts are captured
 * by started and built by hand, so downloads, media scans and file deletes run only when the test
 * calls startCommand. listOf is shared with EOnkyoStoreTest.
 */
package jp.co.zenratix.neplayer.mora;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.zenratix.neplayer.CommonAlertDialogFragment;
import jp.co.zenratix.neplayer.CommonConfirmDialogFragment;
import jp.co.zenratix.neplayer.FileService;
import jp.co.zenratix.neplayer.Host;
import jp.co.zenratix.neplayer.fragment.dialog.DeleteDataDialogFragment;
import jp.co.zenratix.neplayer.media.NeMediaScanService;
import jp.co.zenratix.neplayer.media.NeMediaScanServiceTest;
import jp.co.zenratix.neplayer_ver2.R;

import static jp.co.zenratix.neplayer.mora.StoreServer.json;
import static jp.co.zenratix.neplayer.mora.StoreServer.requests;
import static jp.co.zenratix.neplayer.mora.StoreServer.started;
import static jp.co.zenratix.neplayer.mora.StoreServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoraStoreTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        StoreServer.reset();
        app = Host.prepare();
    }

    @Test
    public void signInOpensTheStoreScreen() throws Exception {
        // Only the password "secret" gets the success code together with the JSESSIONID=s1 cookie.
        // Any other password gets a different code, which the screen shows as the wrong ID or
        // password alert.
        StoreServer.on("mora/signin.do", r -> "secret".equals(r.form("password"))
                ? json("{\"resultCode\":\"SM0301000\"}").header("Set-Cookie", "JSESSIONID=s1")
                : json("{\"resultCode\":\"EH1011002\"}"));
        FragmentActivity signin = Robolectric.buildActivity(MoraSigninActivity.class).setup().get();
        ((EditText) signin.findViewById(R.id.editTextMailAddress)).setText("a@example.com");
        ((EditText) signin.findViewById(R.id.editTextPassword)).setText("wrong");
        signin.findViewById(R.id.buttonSignIn).performClick();
        until(() -> signin.getSupportFragmentManager().findFragmentByTag(CommonAlertDialogFragment.class.getName()) != null);
        CommonAlertDialogFragment alert = (CommonAlertDialogFragment) signin.getSupportFragmentManager()
                .findFragmentByTag(CommonAlertDialogFragment.class.getName());
        assertEquals(app.getString(R.string.IDS_LBL_WRONG_ID_PWD),
                ((TextView) alert.getDialog().findViewById(R.id.textViewTitle)).getText().toString());
        // After a failed sign-in the screen stays open, and the alert's button dismisses it before
        // the retry.
        assertFalse(signin.isFinishing());
        alert.getDialog().findViewById(R.id.buttonAction).performClick();

        ((EditText) signin.findViewById(R.id.editTextPassword)).setText("secret");
        signin.findViewById(R.id.buttonSignIn).performClick();
        until(signin::isFinishing);
        Intent next = shadowOf(signin).getNextStartedActivity();
        assertEquals(MoraActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra(MoraActivity.EXTRAS_STORE_TYPE, 0));
        // Index 1 is the second, successful request; index 0 carried the wrong password.
        assertEquals("a@example.com", requests("mora/signin.do").get(1).form("mailAddress"));
        // The cookie from the response is kept by the MoraAPIManager singleton as the session.
        assertEquals("JSESSIONID=s1", MoraAPIManager.getInstance().getSession());
    }

    @Test
    public void historyListsThePurchasesOfTheLastHalfYear() throws Exception {
        String thisMonth = thisMonth();
        // Only the current month returns purchases, and every other month gets an empty page.
        StoreServer.on("mora/purchaseHistory.do", r -> json(thisMonth.equals(r.form("period"))
                ? page(item(1, 501, "Album One", hoursAgo(2), 8), item(2, 502, "Single Two", hoursAgo(1), 6))
                : page()));
        FragmentActivity activity = startStore();
        ListView list = listOf(activity);
        // The default period asks for seven months: this month and the six before it, for example
        // 2024/06 back to 2023/12.
        until(() -> requests("mora/purchaseHistory.do").size() == 7 && list.getAdapter().getCount() == 2);

        // The purchase made 1 hour ago is listed before the one made 2 hours ago, so the list runs
        // newest first.
        assertEquals(0, shadowOf(list).findIndexOfItemContainingText("Single Two"));
        assertEquals(1, shadowOf(list).findIndexOfItemContainingText("Album One"));
        List<String> periods = new ArrayList<>();
        for (StoreServer.Req r : requests("mora/purchaseHistory.do")) {
            periods.add(r.form("period"));
        }
        Calendar month = Calendar.getInstance();
        List<String> expected = new ArrayList<>();
        for (int i = 0; i <= 6; i++) {
            expected.add(new SimpleDateFormat("yyyy/MM", Locale.US).format(month.getTime()));
            month.add(Calendar.MONTH, -1);
        }
        // The months must be requested in order, newest first, in yyyy/MM form.
        assertEquals(expected, periods);
    }

    @Test
    public void yearPeriodAsksEveryMonthAndPagesWhileAPageIsFull() throws Exception {
        // Only 2015/03 has purchases. Page 1 returns 30 items, a full page, which makes the app
        // ask for page 2; page 2 returns 2 items, which ends the paging.
        StoreServer.on("mora/purchaseHistory.do", r -> {
            if (!"2015/03".equals(r.form("period"))) {
                return json(page());
            }
            int first = r.form("page").equals("1") ? 0 : 30;
            int count = r.form("page").equals("1") ? 30 : 2;
            String[] items = new String[count];
            for (int i = 0; i < count; i++) {
                // Only the first item, Song 0, gets mediaType 7. The list is expected to show 31
                // of the 32 items and never Song 0.
                items[i] = item(2, 1000 + first + i, "Song " + (first + i), "2015/03/10 10:00:00", first + i == 0 ? 7 : 8);
            }
            return json(page(items));
        });
        FragmentActivity activity = startStore();
        // The seven default-period requests must finish before the period is switched, since the
        // later indexes start at 7.
        until(() -> requests("mora/purchaseHistory.do").size() == 7);

        activity.findViewById(R.id.frameLayoutDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView periods = listOf(activity);
        until(() -> shadowOf(periods).findIndexOfItemContainingText("2015") >= 0);
        shadowOf(periods).clickFirstItemContainingText("2015");
        // The year 2015 adds 12 month requests plus one extra page for March, 13 in all.
        until(() -> requests("mora/purchaseHistory.do").size() == 7 + 13 && listOf(activity).getAdapter().getCount() == 31);

        List<String> asked = new ArrayList<>();
        for (StoreServer.Req r : requests("mora/purchaseHistory.do").subList(7, 20)) {
            asked.add(r.form("period") + "#" + r.form("page"));
        }
        // Months run from December downwards, so index 9 is March (12 minus 9), index 10 is its
        // second page, and index 11 is February.
        assertEquals("2015/12#1", asked.get(0));
        assertEquals("2015/03#1", asked.get(9));
        assertEquals("2015/03#2", asked.get(10));
        assertEquals("2015/02#1", asked.get(11));
        assertEquals("2015", ((TextView) activity.findViewById(R.id.textViewHistoryDate)).getText().toString());
        assertEquals(-1, shadowOf(listOf(activity)).findIndexOfItemContainingText("Song 0"));
    }

    @Test
    public void albumRowOpensItsTrackList() throws Exception {
        serveThisMonth(item(1, 501, "Album One", hoursAgo(2), 8));
        // Tracks arrive in the order 2, 1, 3 with mediaTypes 8, 10 and 5. Only two rows are
        // expected, First before Second, so the list is sorted by track number and leaves out
        // Third.
        StoreServer.on("mora/redownloadRequest.do", r -> json("{\"resultCode\":\"SM0310000\",\"downloadUrlId\":7,\"resultList\":[{\"kind\":1,"
                + "\"trackList\":[" + track(2, "Second", 8) + "," + track(1, "First", 10) + "," + track(3, "Third", 5) + "]}]}"));
        FragmentActivity activity = startStore();
        until(() -> listOf(activity).getAdapter().getCount() == 1);
        shadowOf(listOf(activity)).performItemClick(0);
        until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.layoutMain) instanceof MoraHistoryAlbumFragment
                && listOf(activity).getAdapter() != null && listOf(activity).getAdapter().getCount() == 2);

        ListView tracks = listOf(activity);
        assertEquals(0, shadowOf(tracks).findIndexOfItemContainingText("First"));
        assertEquals(1, shadowOf(tracks).findIndexOfItemContainingText("Second"));
        assertEquals("Album One", ((TextView) activity.findViewById(R.id.textViewAlbumTitle)).getText().toString());
        assertEquals("501", requests("mora/redownloadRequest.do").get(0).form("purchaseId"));
        // The request carries purchaseId 501 and mac "0".
        assertEquals("0", requests("mora/redownloadRequest.do").get(0).form("mac"));
    }

    @Test
    public void albumDownloadOnMobileNetworkAsksFirstThenFilesTheTracksIntoTheLibrary() throws Exception {
        signIn();
        serveThisMonth(item(1, 501, "Album One", hoursAgo(1), 8));
        StoreServer.on("mora/redownloadRequest.do", r -> json("{\"resultCode\":\"SM0310000\",\"downloadUrlId\":77,\"resultList\":[{\"kind\":1,"
                + "\"trackList\":[" + track(1, "First", 8) + "," + track(2, "Second", 8) + "]}]}"));
        String[] titles = {"First", "Second"};
        StringBuilder files = new StringBuilder();
        // Builds two real FLAC files tagged with title, artist, album and track number, and serves
        // them at files/501-1 and files/501-2. The JSON lists each file URL with a query of
        // fileUrl=F1 or F2.
        for (int no = 1; no <= 2; no++) {
            byte[] flac = Files.readAllBytes(NeMediaScanServiceTest.writeFlac(app.getCacheDir(), no + ".flac", titles[no - 1], "Artist",
                    "Album One", String.valueOf(no)).toPath());
            StoreServer.on("files/501-" + no, r -> StoreServer.bytes(200, flac));
            files.append(no == 1 ? "" : ",").append("{\"trackNo\":").append(no).append(",\"fileUrl\":\"").append(StoreServer.BASE)
                    .append("files/501-").append(no).append("?fileUrl=F").append(no).append("\"}");
        }
        int[] polls = {0};
        StoreServer.on("mora/getDownloadUrl.do", r -> json(polls[0]++ == 0 ? "{\"resultCode\":\"SM0306010\",\"waitTime\":0}"
                : "{\"resultCode\":\"SM0308000\",\"resultList\":[{\"kind\":1,\"purchaseId\":501,\"trackList\":[" + files + "]}]}"));
        FragmentActivity activity = startStore();
        until(() -> listOf(activity).getAdapter().getCount() == 1);
        shadowOf(listOf(activity)).performItemClick(0);
        until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.layoutMain) instanceof MoraHistoryAlbumFragment
                && listOf(activity).getAdapter() != null && listOf(activity).getAdapter().getCount() == 2);
        activity.findViewById(R.id.buttonAllDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CommonConfirmDialogFragment confirm = (CommonConfirmDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(CommonConfirmDialogFragment.class.getName());
        assertEquals(1, requests("mora/redownloadRequest.do").size());
        confirm.getDialog().findViewById(R.id.buttonAction).performClick();
        until(() -> started(MoraDownloadService.class) != null);
        assertEquals(2, requests("mora/getDownloadUrl.do").size());
        // The second poll sends the downloadUrlId 77 that redownloadRequest returned.
        assertEquals("77", requests("mora/getDownloadUrl.do").get(1).form("downloadUrlId"));

        Robolectric.buildService(MoraDownloadService.class, started(MoraDownloadService.class)).create().startCommand(0, 1);
        // Both tracks must reach state 3, the same state downloadedFile in EOnkyoStoreTest reads
        // for a finished download.
        until(() -> downloadState(501, 1) == 3 && downloadState(501, 2) == 3);
        // Runs the media scan service the download started, so the library holds the new files.
        NeMediaScanServiceTest.runScan(started(NeMediaScanService.class));
        File album = new File(Environment.getExternalStorageDirectory(), "Music/Artist/Album One");
        // Each row is title|track|_data. Files are named with the two-digit track number and title
        // under Music/Artist/Album One.
        assertEquals(Arrays.asList("First|1|" + new File(album, "01_First.flac"), "Second|2|" + new File(album, "02_Second.flac")),
                NeMediaScanServiceTest.rows("title", "track", "_data"));
    }

    @Test
    public void trackAnsweredWithNotFoundIsReportedAsFailedAndCanBeDownloadedAgain() throws Exception {
        signIn();
        serveThisMonth(item(2, 502, "Single Two", hoursAgo(1), 8));
        StoreServer.on("mora/redownloadRequest.do", r -> json("{\"resultCode\":\"SM0310000\",\"downloadUrlId\":78,\"resultList\":[]}"));
        StoreServer.on("mora/getDownloadUrl.do", r -> json("{\"resultCode\":\"SM0308000\",\"resultList\":[{\"kind\":2,\"purchaseId\":502,"
                + "\"trackNo\":1,\"fileUrl\":\"" + StoreServer.BASE + "files/502-1?fileUrl=F1\"}]}"));
        // The file URL answers 404 with an HTML body instead of audio.
        StoreServer.on("files/502-1", r -> StoreServer.bytes(404, "<html><body>404 Not Found</body></html>".getBytes("UTF-8")));
        StoreServer.on("mora/downloadComplete.do", r -> json("{\"resultCode\":\"SM0309000\"}"));
        FragmentActivity activity = startStore();
        until(() -> listOf(activity).getAdapter().getCount() == 1);
        ListView list = listOf(activity);
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CommonConfirmDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(CommonConfirmDialogFragment.class.getName()))
                .getDialog().findViewById(R.id.buttonAction).performClick();
        until(() -> started(MoraDownloadService.class) != null);

        Robolectric.buildService(MoraDownloadService.class, started(MoraDownloadService.class)).create().startCommand(0, 1);
        // After the failure the track's state drops back to 0 and downloadComplete is called.
        until(() -> downloadState(502, 1) == 0 && !requests("mora/downloadComplete.do").isEmpty());
        List<String> reported = new ArrayList<>();
        for (StoreServer.Req r : requests("mora/downloadComplete.do")) {
            reported.add(r.form("fileUrl") + "=" + r.form("result"));
        }
        // Exactly one report is expected, carrying F1 (the fileUrl query of the failed URL) with
        // result 9.
        assertEquals(Arrays.asList("F1=9"), reported);
        // The download button becomes visible again, so the track can be requested once more.
        until(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewDownload).getVisibility() == View.VISIBLE);
    }

    /** Signs in through store 1's sign-in screen, so that later requests carry the session. */
    private static void signIn() {
        StoreServer.on("mora/signin.do", r -> json("{\"resultCode\":\"SM0301000\"}").header("Set-Cookie", "JSESSIONID=s1"));
        FragmentActivity signin = Robolectric.buildActivity(MoraSigninActivity.class).setup().get();
        ((EditText) signin.findViewById(R.id.editTextMailAddress)).setText("a@example.com");
        ((EditText) signin.findViewById(R.id.editTextPassword)).setText("secret");
        signin.findViewById(R.id.buttonSignIn).performClick();
        until(signin::isFinishing);
    }

    @Test
    public void longPressDeletesTheDownloadedFile() throws Exception {
        // Seeds a file on disk and a finished download row (state 3) for purchase 502, track 1,
        // store 1, so the row starts with its download button hidden.
        serveThisMonth(item(2, 502, "Single Two", hoursAgo(1), 8));
        File song = new File(Environment.getExternalStorageDirectory(), "Music/Artist/Album/01_Single Two.flac");
        song.getParentFile().mkdirs();
        Files.write(song.toPath(), new byte[]{1, 2, 3});
        ContentValues row = new ContentValues();
        row.put("PURCHASE_ID", "502");
        row.put("TRACKNO", 1);
        row.put("STORE_TYPE", 1);
        row.put("DOWNLOAD_STATE", 3);
        row.put("DOWNLOAD_PROGRESS", 0);
        row.put("DOWNLOADED_FILE", song.getPath());
        app.getContentResolver().insert(MoraStore.Download.CONTENT_URI, row);
        FragmentActivity activity = startStore();
        until(() -> listOf(activity).getAdapter().getCount() == 1);
        ListView list = listOf(activity);
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewDownload).getVisibility());

        // Calls the long-click listener directly with the row view instead of simulating a touch
        // gesture.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        DeleteDataDialogFragment dialog = (DeleteDataDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DeleteDataDialogFragment.DIALOG_TAG);
        dialog.getDialog().findViewById(R.id.buttonAction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The delete is carried out by FileService, built from the captured intent and started by
        // hand.
        Robolectric.buildService(FileService.class, started(FileService.class)).create().startCommand(0, 1);
        until(() -> ShadowToast.getLatestToast() != null);

        assertFalse(song.exists());
        // The toast reports a count of 1 deleted item.
        assertEquals(String.format(Locale.getDefault(), app.getString(R.string.msg_delete_data), 1), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(DeleteDataDialogFragment.DIALOG_TAG));
        // Once the file is gone the row shows its download button again.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewDownload).getVisibility());
    }

    private void serveThisMonth(String item) {
        String month = thisMonth();
        // The item is served only for the current month's period, and every other month gets an
        // empty page.
        StoreServer.on("mora/purchaseHistory.do", r -> json(month.equals(r.form("period")) ? page(item) : page()));
    }

    /**
     * Returns -1 when no row exists, keeping it distinct from state 0.
     */
    private int downloadState(long purchaseId, int trackNo) {
        try (Cursor c = app.getContentResolver().query(MoraStore.Download.CONTENT_URI, new String[]{"DOWNLOAD_STATE"},
                "PURCHASE_ID=? AND TRACKNO=? AND STORE_TYPE=1", new String[]{String.valueOf(purchaseId), String.valueOf(trackNo)}, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    private static String thisMonth() {
        // Locale.US keeps the digits ASCII so the value matches the period the app sends.
        return new SimpleDateFormat("yyyy/MM", Locale.US).format(Calendar.getInstance().getTime());
    }

    /**
     * Shifting the purchase time by hours controls the order in which purchases are listed within
     * the current month.
     */
    private static String hoursAgo(int hours) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, -hours);
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(c.getTime());
    }

    private static String track(int trackNo, String title, int mediaType) {
        return "{\"trackNo\":" + trackNo + ",\"title\":\"" + title + "\",\"artist\":\"Artist\",\"mediaType\":" + mediaType
                + ",\"samplingFreq\":0,\"imageUrl\":\"" + StoreServer.BASE + "img/t.jpg\"}";
    }

    private FragmentActivity startStore() {
        Intent intent = new Intent(app, MoraActivity.class).putExtra(MoraActivity.EXTRAS_STORE_TYPE, 1);
        return Robolectric.buildActivity(MoraActivity.class, intent).setup().get();
    }

    /**
     * Package-private so EOnkyoStoreTest can use it. It casts whatever fragment is in layoutMain
     * to ListFragment, so it throws a ClassCastException if any other fragment type is shown
     * there.
     */
    static ListView listOf(FragmentActivity activity) {
        return ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layoutMain)).getListView();
    }

    /**
     * total and count both equal the number of items, so a call with no arguments is an empty page
     * that ends paging for that month.
     */
    private static String page(String... items) {
        return "{\"resultCode\":\"SM0307000\",\"kindList\":[{\"kind\":\"1\",\"total\":" + items.length
                + ",\"count\":" + items.length + ",\"list\":[" + String.join(",", items) + "]}]}";
    }

    /**
     * Each purchase has track number 1, 96000 Hz and 24 bits, and only kind, ID, title, date and
     * mediaType vary.
     */
    private static String item(int kind, long purchaseId, String title, String date, int mediaType) {
        return "{\"kind\":" + kind + ",\"purchaseId\":" + purchaseId + ",\"purchaseDate\":\"" + date + "\",\"title\":\"" + title
                + "\",\"artistName\":\"Artist\",\"artistNameKana\":\"ARTIST\",\"trackNo\":1,\"samplingFreq\":96000,"
                + "\"bitPerSample\":\"24\",\"mediaType\":" + mediaType + ",\"mediaFormatNo\":1,\"imageUrl\":\"" + StoreServer.BASE + "img/"
                + purchaseId + ".jpg\"}";
    }
}
