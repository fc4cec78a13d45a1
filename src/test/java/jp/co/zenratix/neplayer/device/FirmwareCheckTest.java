/*
 * Robolectric tests that drive the settings screen's firmware update dialog against a local HTTP
 * server standing in for the firmware site. serve() runs during class initialization: it starts
 * the server on a free loopback port and points the neplayer.firmware.url system property at its
 * /fw/ path. Each request is answered from the shared PAGES map and its path is recorded in
 * REQUESTS. Tests fill PAGES, open the dialog, let the version check run and then assert on the
 * ViewFlipper page shown and on the requests made. After each test both collections are cleared
 * and an LHDC disconnect is broadcast, and the server stops once after all tests.
 */
package jp.co.zenratix.neplayer.device;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import jp.co.zenratix.neplayer.CheckVersionService;
import jp.co.zenratix.neplayer.Host;
import jp.co.zenratix.neplayer.SettingsActivityUiux;
import jp.co.zenratix.neplayer.fragment.dialog.UpdateDialogFragment;
import jp.co.zenratix.neplayer.music.MusicService3;
import jp.co.zenratix.neplayer_ver2.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirmwareCheckTest {
    /**
     * Maps a request path to its response body; the server's handler thread reads it while the
     * test thread writes it, hence a concurrent map.
     */
    private static final Map<String, String> PAGES = new ConcurrentHashMap<>();
    /**
     * Request paths in arrival order; the handler thread appends while tests read, so a
     * copy-on-write list is used.
     */
    private static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    /**
     * Static fields initialize in textual order, so this runs after PAGES and REQUESTS exist and
     * before BASE reads the port.
     */
    private static final HttpServer SERVER = serve();
    /**
     * Same value serve() puts in the system property; tests use it to build firmware URLs that
     * lead back to this server.
     */
    private static final String BASE = "http://127.0.0.1:" + SERVER.getAddress().getPort() + "/fw/";
    private static final String LHDC = "LHDC-T1";

    private static HttpServer serve() {
        try {
            // Port 0 lets the OS choose a free port, and backlog 0 asks for the system default.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                REQUESTS.add(exchange.getRequestURI().getPath());
                String page = PAGES.get(exchange.getRequestURI().getPath());
                byte[] body = (page == null ? "" : page).getBytes(StandardCharsets.UTF_8);
                // A path with no page gets 404; a length of -1 tells HttpServer no body follows,
                // whereas 0 would mean chunked. A page mapped to "" would also send 200 with no
                // body.
                exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            System.setProperty("neplayer.firmware.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/fw/");
            return server;
        } catch (IOException e) {
            // A static initializer cannot throw a checked exception, so the IOException is
            // wrapped.
            throw new UncheckedIOException(e);
        }
    }

    @AfterClass
    public static void stopServer() {
        SERVER.stop(0);
    }

    @After
    public void disconnectLhdc() {
        PAGES.clear();
        REQUESTS.clear();
        // Disconnects the LHDC device the LHDC test connects so it is not still connected in later
        // tests; sendBroadcastSync delivers before returning.
        Intent intent = new Intent(MusicService3.ACTION_LHDC_DEVICE_DISCONNECTED)
                .putExtra(MusicService3.EXTRAS_LHDC_DEVICE_NAME, LHDC);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcastSync(intent);
    }

    private static String usbJson(String productId, String lastVersion) {
        // Vendor 0x040D matches the device built in appWithUsbDac; only productId and lastVersion
        // vary between tests.
        return "{\"displayName\":\"RK-LCH61\",\"displayVersion\":\"2.0\",\"venderId\":\"0x040D\",\"productId\":\""
                + productId + "\",\"lastVersion\":\"" + lastVersion + "\"}";
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 s, failing with "timed out"; each round sleeps 20 ms so background
        // work can progress, then runs tasks posted to the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static SettingsActivityUiux settings() {
        // setup() takes the activity through create, start and resume, and idling runs anything it
        // posted on the way.
        SettingsActivityUiux activity = Robolectric.buildActivity(SettingsActivityUiux.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View openUpdateDialog(SettingsActivityUiux activity) {
        activity.findViewById(R.id.updateSupportDevice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by its tag only after idling, because the click's fragment
        // transaction runs on the main looper.
        return activity.getSupportFragmentManager().findFragmentByTag(UpdateDialogFragment.DIALOG_TAG).getView();
    }

    /** The system's part: runs the version service the activity started and waits for the page it leads to. */
    private static View awaitUsbResult(Application app, ViewFlipper flipper) throws InterruptedException {
        Intent started;
        do {
            // Skips any other started services until the CheckVersionService intent the dialog
            // asked for.
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(CheckVersionService.class.getName()));
        // Robolectric only records started services, so the test creates and starts the service
        // itself with the captured intent.
        Robolectric.buildService(CheckVersionService.class, started).create().startCommand(0, 1);
        // The result is ready once the flipper leaves the progress page; whichever page replaced
        // it is returned.
        idleUntil(() -> flipper.getDisplayedChild() != UpdateDialogFragment.STATUS_CHECK_VERSION_PROGRESS);
        return flipper.getCurrentView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static Application appWithUsbDac() {
        Application app = Host.prepare();
        // One HID-class interface on one configuration; the device has vendor 0x040D, product
        // 0x340C, name RK-LCH61 and version "1.0".
        UsbConfiguration config = new UsbConfiguration(1, "c", 0, 0);
        config.setInterfaces(new Parcelable[] {new UsbInterface(0, 0, "hid", UsbConstants.USB_CLASS_HID, 0, 0)});
        UsbDevice dac = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x040D, 0x340C, 0, 0, 0, "m", "RK-LCH61", "1.0",
                new UsbConfiguration[] {config}, null, true, false, false, false, false).build(new IUsbSerialReader.Default());
        // Attaches the device to the shadow UsbManager with permission granted.
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(dac, true);
        return app;
    }

    @Test
    public void usbDacCheckShowsNewerServerVersion() throws Exception {
        // The server's lastVersion 0x00000102 is expected to count as newer, so the dialog shows
        // "update needed" with the page's displayName and displayVersion.
        PAGES.put("/fw/version_RK-LCH61.html", usbJson("0x340C", "0x00000102"));
        Application app = appWithUsbDac();
        View dialog = openUpdateDialog(settings());
        ViewFlipper flipper = dialog.findViewById(R.id.viewFlipperState);

        View page = awaitUsbResult(app, flipper);

        // Exactly one request, for the version page named after the device's product name.
        assertEquals(List.of("/fw/version_RK-LCH61.html"), REQUESTS);
        assertEquals(UpdateDialogFragment.STATUS_NEWEST_VERSION, flipper.getDisplayedChild());
        assertEquals(app.getString(R.string.label_update_need_update), text(page, R.id.textViewResult));
        assertEquals("RK-LCH61", text(page, R.id.textViewModel));
        assertEquals("2.0", text(page, R.id.textViewVersion));
    }

    @Test
    public void usbDacCheckErrorsOnFailedOrForeignAnswerAndRetries() throws Exception {
        Application app = appWithUsbDac();
        View dialog = openUpdateDialog(settings());
        ViewFlipper flipper = dialog.findViewById(R.id.viewFlipperState);

        // No page is set yet, so the server answers 404 and the dialog shows a communication
        // error.
        View page = awaitUsbResult(app, flipper);
        assertEquals(UpdateDialogFragment.STATUS_CHECK_VERSION_OLD_ERROR, flipper.getDisplayedChild());
        assertEquals(app.getString(R.string.label_update_communication_error), text(page, R.id.textViewAlert));

        // The page now names product 0x341B instead of the device's 0x340C; the test expects this
        // to be rejected with the same error page.
        PAGES.put("/fw/version_RK-LCH61.html", usbJson("0x341B", "0x00000102"));
        page.findViewById(R.id.buttonRestart).performClick();
        page = awaitUsbResult(app, flipper);
        assertEquals(UpdateDialogFragment.STATUS_CHECK_VERSION_OLD_ERROR, flipper.getDisplayedChild());

        // The product id in lower case, 0x340c, is expected to match 0x340C, and lastVersion 0 to
        // report the newest version.
        PAGES.put("/fw/version_RK-LCH61.html", usbJson("0x340c", "0x00000000"));
        page.findViewById(R.id.buttonRestart).performClick();
        page = awaitUsbResult(app, flipper);
        // One request per attempt: the first try plus two restarts.
        assertEquals(3, REQUESTS.size());
        assertEquals(UpdateDialogFragment.STATUS_NEWEST_VERSION, flipper.getDisplayedChild());
        assertEquals(app.getString(R.string.label_update_newest_version), text(page, R.id.textViewResult));
    }

    @Test
    public void lhdcCheckComparesDottedVersionsAndReportsDownloadFailure() throws Exception {
        // The LHDC device with version "1.9" is connected by broadcast before the activity is
        // built.
        Application app = Host.prepare();
        Intent connected = new Intent(MusicService3.ACTION_LHDC_DEVICE_CONNECTED)
                .putExtra(MusicService3.EXTRAS_LHDC_DEVICE_NAME, LHDC)
                .putExtra(MusicService3.EXTRAS_LHDC_DEVICE_VERSION, "1.9");
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(connected);
        SettingsActivityUiux activity = settings();

        View dialog = openUpdateDialog(activity);
        ViewFlipper flipper = dialog.findViewById(R.id.viewFlipperState);
        // With no version page yet the check fails, and the error page shows the download-failed
        // text.
        idleUntil(() -> flipper.getDisplayedChild() == UpdateDialogFragment.STATUS_CHECK_VERSION_ERROR);
        assertEquals(app.getString(R.string.IDS_LBL_DIALOG_DACUPDATE_FIRMWARE_DOWNLOAD_FAILED),
                text(flipper.getCurrentView(), R.id.textViewAlert));

        // displayVersion "1.10" against the device's "1.9": the test expects "update needed", so
        // versions are compared part by part (10 > 9), not as decimals, where 1.10 < 1.9.
        // firmwareURL points at missing.bin, which has no page.
        PAGES.put("/fw/version_" + LHDC + ".html", "{\"displayName\":\"" + LHDC + "\",\"displayVersion\":\"1.10\","
                + "\"firmwareURL\":\"" + BASE + "missing.bin\",\"notes\":\"-\"}");
        flipper.getCurrentView().findViewById(R.id.buttonRestart).performClick();
        idleUntil(() -> flipper.getDisplayedChild() == UpdateDialogFragment.STATUS_CHECK_VERSION_NEEDUPDATE);
        assertTrue(text(flipper.getCurrentView(), R.id.textViewNewestResult).contains("1.10"));

        // The action button starts the firmware download, which gets a 404 from the server.
        flipper.getCurrentView().findViewById(R.id.buttonAction).performClick();
        idleUntil(() -> flipper.getDisplayedChild() == UpdateDialogFragment.STATUS_ERROR_PROGRESS);
        assertEquals(app.getString(R.string.IDS_LBL_DIALOG_DACUPDATE_FIRMWARE_DOWNLOAD_FAILED),
                text(flipper.getCurrentView(), R.id.textViewAlert));
        // The last request proves the download used the firmwareURL from the version page.
        assertEquals("/fw/missing.bin", REQUESTS.get(REQUESTS.size() - 1));

        flipper.getCurrentView().findViewById(R.id.buttonCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the dialog is cancelled the server reports "1.9.0", which the test expects to
        // count as equal to the device's "1.9".
        PAGES.put("/fw/version_" + LHDC + ".html", "{\"displayName\":\"" + LHDC + "\",\"displayVersion\":\"1.9.0\"}");
        ViewFlipper again = openUpdateDialog(activity).findViewById(R.id.viewFlipperState);
        idleUntil(() -> again.getDisplayedChild() == UpdateDialogFragment.STATUS_CHECK_VERSION_NEWEST);
        assertEquals(LHDC, text(again.getCurrentView(), R.id.textViewModel));
        assertEquals("1.9.0", text(again.getCurrentView(), R.id.textViewVersion));
    }
}
