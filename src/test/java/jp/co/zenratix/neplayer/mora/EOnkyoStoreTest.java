/*
 * Drives the store-2 screens (device-key sign-in, purchase history by period, and a single-track
 * download) under Robolectric against StoreServer, which answers SOAP calls by operation name and
 * records every request. setUp registers handlers for the four listing calls; they read the
 * orders, goods, items and infos fields when a request arrives. Each test fills those fields
 * through order and info before starting MoraActivity. Work the app does in the background is
 * awaited with until. Services the app starts are captured by started and run by hand, so a
 * download begins only when the test calls startCommand.
 */
package jp.co.zenratix.neplayer.mora;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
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
import java.util.HashMap;
import java.util.Map;

import jp.co.zenratix.neplayer.Host;
import jp.co.zenratix.neplayer_ver2.R;

import static jp.co.zenratix.neplayer.mora.MoraStoreTest.listOf;
import static jp.co.zenratix.neplayer.mora.StoreServer.requests;
import static jp.co.zenratix.neplayer.mora.StoreServer.result;
import static jp.co.zenratix.neplayer.mora.StoreServer.started;
import static jp.co.zenratix.neplayer.mora.StoreServer.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EOnkyoStoreTest {

    /**
     * Every stub response begins with this success header, and the handlers append their payload
     * after it.
     */
    private static final String OK = "<ResCode>OK</ResCode><ResMessage/>";

    private Application app;
    /**
     * Keyed by order ID and read by the GetGoodsList handler. A missing key makes the response
     * contain the text "null".
     */
    private final Map<String, String> goods = new HashMap<>();
    /**
     * Keyed by "orderId/goodsNo", for example "O1/G1", and read by GetItemList.
     */
    private final Map<String, String> items = new HashMap<>();
    /**
     * Keyed by "orderId/itemNo", for example "O1/2". Each value is the whole GetItemInfo body that
     * follows OK.
     */
    private final Map<String, String> infos = new HashMap<>();
    /**
     * Accumulates one Order element per order call, in call order. GetOrderList always returns all
     * of them, so any filtering by period is left to the app.
     */
    private final StringBuilder orders = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        StoreServer.reset();
        app = Host.prepare();
        // Clears any stored token so every test starts signed out. The second activity in the
        // sign-in test then depends only on the token the first one stored.
        EOnkyoPreferenceManager.sharedManager(app).signout();
        StoreServer.soap("GetOrderList", r -> result(OK + "<OrderList>" + orders + "</OrderList>"));
        StoreServer.soap("GetGoodsList", r -> result(OK + "<GoodsList>" + goods.get(r.param("OrderID")) + "</GoodsList>"));
        StoreServer.soap("GetItemList", r -> result(OK + "<ItemList>" + items.get(r.param("OrderID") + "/" + r.param("GoodsNo")) + "</ItemList>"));
        StoreServer.soap("GetItemInfo", r -> result(OK + infos.get(r.param("OrderID") + "/" + r.param("ItemNo"))));
    }

    @Test
    public void deviceKeyRegistersAndTheStoredTokenSignsInNextTime() throws Exception {
        // The token T-1 returned here must come back later as the Token of GetDeviceStatus.
        StoreServer.soap("RegDevice", r -> result(OK + "<Token>T-1</Token>"));
        StoreServer.soap("GetDeviceStatus", r -> result(OK + "<RegDate>2024-01-01T00:00:00</RegDate><DeviceUse>Use</DeviceUse>"));
        FragmentActivity signin = Robolectric.buildActivity(EOnkyoSigninActivity.class).setup().get();
        ((EditText) signin.findViewById(R.id.editTextDeviceKey)).setText("KEY-1");
        signin.findViewById(R.id.buttonSignIn).performClick();
        // Sign-in finishes only after the RegDevice round trip, so the test polls until the
        // activity is finishing.
        until(signin::isFinishing);

        Intent next = shadowOf(signin).getNextStartedActivity();
        assertEquals(MoraActivity.class.getName(), next.getComponent().getClassName());
        // Store type 2 routes MoraActivity to this store; MoraStoreTest starts the other store
        // with 1.
        assertEquals(2, next.getIntExtra(MoraActivity.EXTRAS_STORE_TYPE, 0));
        StoreServer.Req reg = requests("eonkyo/service.asmx#RegDevice").get(0);
        assertEquals("KEY-1", reg.param("AccessKey"));
        assertEquals("Android " + Build.MODEL, reg.param("DeviceName"));
        // The serial number must be 36 characters of uppercase hex digits and dashes, the length
        // of a UUID in its usual 8-4-4-4-12 form.
        assertTrue(reg.param("DeviceSerialNo").matches("[0-9A-F-]{36}"));

        // No key is entered this time. The activity finishes by itself using the stored token,
        // which GetDeviceStatus confirms by receiving T-1.
        FragmentActivity again = Robolectric.buildActivity(EOnkyoSigninActivity.class).setup().get();
        until(again::isFinishing);
        assertEquals(MoraActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals("T-1", requests("eonkyo/service.asmx#GetDeviceStatus").get(0).param("Token"));
    }

    @Test
    public void historyListsTheOrdersOfThePeriodOnly() throws Exception {
        // Dates used below: recent is 10 days ago, old is 8 months ago, and newYear is 2016-01-01
        // 00:00:01.
        Calendar recent = Calendar.getInstance();
        recent.add(Calendar.DAY_OF_MONTH, -10);
        Calendar old = Calendar.getInstance();
        old.add(Calendar.MONTH, -8);
        Calendar newYear = Calendar.getInstance();
        newYear.set(2016, Calendar.JANUARY, 1, 0, 0, 1);
        // O1 holds a PDF attachment as item 1 and the FLAC primary track as item 2.
        order("O1", recent, "G1", "Album", "<Item>" + item(1, "Attachment") + "</Item><Item>" + item(2, "Primary") + "</Item>");
        info("O1", 1, "PDF", 0, "Booklet");
        info("O1", 2, "FLAC 96kHz/24bit", 1, "First");
        order("O2", old, "G2", "Album", "<Item>" + item(1, "Primary") + "</Item>");
        info("O2", 1, "FLAC 96kHz/24bit", 1, "Old");
        order("O3", newYear, "G3", "Album", "<Item>" + item(1, "Primary") + "</Item>");
        info("O3", 1, "DSF 2.8MHz/1bit", 1, "New Year");
        FragmentActivity activity = startStore();
        until(() -> requests("eonkyo/service.asmx#GetItemInfo").size() == 2 && listOf(activity).getAdapter().getCount() == 1);

        ListView list = listOf(activity);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Album O1", ((TextView) row.findViewById(R.id.textViewTitle)).getText().toString());
        // The row shows the format of the primary item, FLAC, not the PDF of the attachment.
        assertEquals("FLAC", ((TextView) row.findViewById(R.id.textViewFormat)).getText().toString());
        assertEquals(1, requests("eonkyo/service.asmx#GetGoodsList").size());

        // Tapping the date frame puts the period list into layoutMain. Idling the main looper runs
        // that pending transaction before listOf reads it.
        activity.findViewById(R.id.frameLayoutDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView periods = listOf(activity);
        until(() -> shadowOf(periods).findIndexOfItemContainingText("2016") >= 0);
        shadowOf(periods).clickFirstItemContainingText("2016");
        until(() -> requests("eonkyo/service.asmx#GetGoodsList").size() == 2 && listOf(activity).getAdapter().getCount() == 1
                && shadowOf(listOf(activity)).findIndexOfItemContainingText("Album O3") == 0);
        assertEquals("O3", requests("eonkyo/service.asmx#GetGoodsList").get(1).param("OrderID"));
    }

    @Test
    public void singleTrackDownloadIsWrittenToTheMusicFolder() throws Exception {
        byte[] wav = StoreServer.wav();
        StoreServer.on("files/song.wav", r -> StoreServer.bytes(200, wav));
        // The save folder and file name fields are left empty, and the download URL points at the
        // wav file served above.
        StoreServer.soap("GetDlInfo", r -> result(OK + "<ReqOrderID>O1</ReqOrderID><ReqItemNo>3</ReqItemNo><SaveFolder1/><SaveFolder2/>"
                + "<SaveFileName/><DownloadUrl>" + StoreServer.BASE + "files/song.wav</DownloadUrl>"));
        Calendar recent = Calendar.getInstance();
        recent.add(Calendar.DAY_OF_MONTH, -1);
        order("O1", recent, "G1", "Track", "<Item>" + item(3, "Primary") + "</Item>");
        info("O1", 3, "WAV 44.1kHz/16bit", 5, "Song");
        // The active network is set to connected Wi-Fi, and no confirm dialog is answered before
        // the download service starts.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        FragmentActivity activity = startStore();
        until(() -> listOf(activity).getAdapter().getCount() == 1);
        ListView list = listOf(activity);
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewDownload).performClick();
        until(() -> started(MoraDownloadService.class) != null);
        StoreServer.Req dl = requests("eonkyo/service.asmx#GetDlInfo").get(0);
        assertEquals("O1", dl.param("OrderID"));
        assertEquals("3", dl.param("ItemNo"));

        Robolectric.buildService(MoraDownloadService.class, started(MoraDownloadService.class)).create().startCommand(0, 1);
        // The expected path is built as Music/AlbumArtist/AlbumTitle/TrackNo_TrackTitle.wav, which
        // gives Band, "Album O1" and "05_Song" from TrackNo 5 padded to two digits.
        File song = new File(Environment.getExternalStorageDirectory(), "Music/Band/Album O1/05_Song.wav");
        until(() -> downloadedFile() != null
                && list.getAdapter().getView(0, null, list).findViewById(R.id.progressDownload).getVisibility() == View.GONE);
        assertEquals(song.getPath(), downloadedFile());
        assertArrayEquals(wav, Files.readAllBytes(song.toPath()));
        // The temporary dl_tmp folder must be empty once the file has been written to the music
        // folder.
        assertEquals(0, new File(app.getExternalFilesDir(null), "dl_tmp").list().length);
        View row = list.getAdapter().getView(0, null, list);
        // After a successful download the row hides both the download button and the progress
        // view.
        assertEquals(View.GONE, row.findViewById(R.id.imageViewDownload).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.progressDownload).getVisibility());
    }

    private FragmentActivity startStore() {
        Intent intent = new Intent(app, MoraActivity.class).putExtra(MoraActivity.EXTRAS_STORE_TYPE, 2);
        return Robolectric.buildActivity(MoraActivity.class, intent).setup().get();
    }

    /**
     * Returns the file path of the first store-2 row in download state 3, or null when there is
     * none, so until can poll it.
     */
    private String downloadedFile() {
        try (Cursor c = app.getContentResolver().query(MoraStore.Download.CONTENT_URI, new String[]{"DOWNLOADED_FILE"},
                "STORE_TYPE=2 AND DOWNLOAD_STATE=3", null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * The purchase date is formatted in local time without a zone. Each order gets exactly one
     * goods entry and one item list, stored under "orderId/goodsNo".
     */
    private void order(String orderId, Calendar date, String goodsNo, String goodsType, String itemList) {
        orders.append("<Order><OrderID>").append(orderId).append("</OrderID><PurchaseDate>")
                .append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date.getTime()))
                .append("</PurchaseDate><DownloadableItemCnt>1</DownloadableItemCnt></Order>");
        goods.put(orderId, "<Goods><GoodsNo>" + goodsNo + "</GoodsNo><GoodsID>X</GoodsID><GoodsExt/><GoodsType>" + goodsType
                + "</GoodsType><DownloadableItemCnt>1</DownloadableItemCnt></Goods>");
        items.put(orderId + "/" + goodsNo, itemList);
    }

    /**
     * Builds one item as ItemID "I" plus its number, with 0 of 3 downloads used and marked
     * downloadable.
     */
    private static String item(int itemNo, String type) {
        return "<ItemNo>" + itemNo + "</ItemNo><ItemID>I" + itemNo + "</ItemID><ItemExt/><ItemType>" + type
                + "</ItemType><DlCount>0</DlCount><DlLimit>3</DlLimit><Downloadable>true</Downloadable>";
    }

    /**
     * Album title is "Album " plus the order ID, and the cover URL is img/ORDERID.jpg on
     * StoreServer. For example, info("O1", 3, ...) is stored under the key "O1/3".
     */
    private void info(String orderId, int itemNo, String fileType, int trackNo, String title) {
        infos.put(orderId + "/" + itemNo, "<ReqOrderID>" + orderId + "</ReqOrderID><ReqItemNo>" + itemNo + "</ReqItemNo><ItemID>I"
                + itemNo + "</ItemID><ItemExt/><ItemType>Primary</ItemType><FileTypeName>" + fileType + "</FileTypeName><AlbumID>A</AlbumID>"
                + "<TrackNo>" + trackNo + "</TrackNo><AlbumArtist>Band</AlbumArtist><AlbumTitle>Album " + orderId + "</AlbumTitle>"
                + "<TrackTitle>" + title + "</TrackTitle><CoverArtUrl>" + StoreServer.BASE + "img/" + orderId + ".jpg</CoverArtUrl>"
                + "<TrackLength>00:03:00</TrackLength><Filesize>1000</Filesize><GenreName/><Composers/><SaveFolder1/><SaveFolder2/>"
                + "<SaveFileName/><DlCount>0</DlCount><DlLimit>3</DlLimit><Downloadable>true</Downloadable>");
    }
}
