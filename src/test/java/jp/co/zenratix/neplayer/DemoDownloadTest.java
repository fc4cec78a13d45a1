/*
 * Robolectric tests of the demo download screen, run against a local HTTP server that serves one
 * WAV file at the AAC track's path. Static setup builds the track, starts the server and points
 * the neplayer.demo.url property at it before any test runs. Each test taps the AAC row, plays the
 * download manager's part through the shadow request, and polls the main looper until a result
 * dialog appears. The checked outcomes are a finished download that is scanned into the Tracks
 * list, a failed download, and taps that stop at an existing complete file or at a missing
 * network.
 */
package jp.co.zenratix.neplayer;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import jp.co.zenratix.neplayer.adapter.MusicAdapter;
import jp.co.zenratix.neplayer.fragment.dialog.DownloadProgressDialogFragment;
import jp.co.zenratix.neplayer.media.NeMediaScanService;
import jp.co.zenratix.neplayer.media.NeMediaScanServiceTest;
import jp.co.zenratix.neplayer_ver2.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DemoDownloadTest {
    /**
     * Static fields are initialised in the order written, so TRACK exists before serve sends it
     * and SERVER exists before BASE reads its port.
     */
    private static final byte[] TRACK = wav();
    /**
     * The server's handler threads add to this list while the test thread reads it, which is why
     * it is a copy-on-write list.
     */
    private static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    private static final HttpServer SERVER = serve();
    private static final String BASE = "http://127.0.0.1:" + SERVER.getAddress().getPort() + "/music/when/";
    private static final String AAC_FILE = "D878547D-3D17-408F-A0F4-1D2B6822A46B.m4a";

    /** The demo track as the server sends it: a short WAV, which the decoder knows by its content. */
    private static byte[] wav() {
        try {
            File file = File.createTempFile("demo", ".wav");
            file.deleteOnExit();
            // writeWav fills the temp file with a short silent stereo WAV, and its bytes become
            // the response body.
            return Files.readAllBytes(FileManagementTest.writeWav(file).toPath());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static HttpServer serve() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // Only this path is served. Each request records its path, so a test can check which
            // files were fetched and how often.
            server.createContext("/music/when/44.1_16.m4a", exchange -> {
                REQUESTS.add(exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(200, TRACK.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(TRACK);
                }
            });
            server.start();
            // The property is set during class initialisation, before any activity is built, so
            // the screen's download URLs point at this server.
            System.setProperty("neplayer.demo.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/music/when/");
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @AfterClass
    public static void stopServer() {
        SERVER.stop(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 20 ms and runs queued main-looper work between checks, because the screen
     * notices download status changes only through that work. Fails with "timed out" after 10
     * seconds.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    private static DemoDownloadActivity start() {
        // Host.prepare is called before the activity is built so that the app state it sets up is
        // in place for onCreate.
        Host.prepare();
        DemoDownloadActivity activity = Robolectric.buildActivity(DemoDownloadActivity.class).setup().get();
        idle();
        return activity;
    }

    private static String dialogText(DemoDownloadActivity activity, Class<?> type) {
        // Dialogs are found by the tag equal to their class name; null means that dialog is not
        // showing.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(type.getName());
        return dialog == null ? null : ((TextView) dialog.getView().findViewById(R.id.textViewTitle)).getText().toString();
    }

    /** Taps the AAC row and answers the download question with yes. */
    private static void downloadAac(DemoDownloadActivity activity) {
        activity.findViewById(R.id.frameLayoutDemoSongAAC).performClick();
        idle();
        // Taps the confirm dialog's action button (the yes answer), which is what enqueues the
        // download.
        activity.getSupportFragmentManager().findFragmentByTag(CommonConfirmDialogFragment.class.getName())
                .getView().findViewById(R.id.buttonAction).performClick();
        idle();
    }

    private static Intent startedScan(Application app) {
        // getNextStartedService removes each intent it returns, so this loop also consumes every
        // other service started before the scan request.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent().getClassName().equals(NeMediaScanService.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void rowDownloadsFromServerIntoDemoFolderAndRequestsScan() throws Exception {
        DemoDownloadActivity activity = start();
        assertEquals(activity.getString(R.string.IDS_LBL_DEMO_MUSIC_AAC),
                ((TextView) activity.findViewById(R.id.textViewFileNameAAC)).getText().toString());
        // Sizes are shown from the screen's own data, not from the server, since no request has
        // been made yet.
        assertEquals("6.5MB", ((TextView) activity.findViewById(R.id.textViewFileSizeAAC)).getText().toString());
        assertEquals("249.4MB", ((TextView) activity.findViewById(R.id.textViewFileSizeDSD1_5_8)).getText().toString());

        downloadAac(activity);

        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        // Exactly one request means confirming enqueued a single download and made no retry.
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        Uri uri = shadowOf(request).getUri();
        File target = new File(shadowOf(request).getDestination().getPath());
        assertEquals(BASE + "44.1_16.m4a", uri.toString());
        // The target lives in a hidden .demo folder under the app's external files directory,
        // named by AAC_FILE rather than by the served path.
        assertEquals(new File(activity.getExternalFilesDir(null), ".demo/" + AAC_FILE), target);
        // The progress dialog stays open while the download is pending.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(DownloadProgressDialogFragment.TAG) != null);

        // The download service's part: fetch the URI into the destination and report success.
        try (InputStream in = new URL(uri.toString()).openStream()) {
            // The real download service is absent under Robolectric, so the test fetches the URI
            // itself and writes the bytes where the request says.
            Files.write(target.toPath(), in.readAllBytes());
        }
        shadowOf(request).setBytesSoFar(TRACK.length);
        shadowOf(request).setTotalSize(TRACK.length);
        // Moving the shadow request to STATUS_SUCCESSFUL is what the screen's polling picks up;
        // the byte counts are set first so progress reads complete.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        idleUntil(() -> dialogText(activity, CommonAlertDialogFragment.class) != null);

        // The server logged one GET of the AAC path, so the file came from BASE plus 44.1_16.m4a.
        assertEquals(Arrays.asList("/music/when/44.1_16.m4a"), REQUESTS);
        assertArrayEquals(TRACK, Files.readAllBytes(target.toPath()));
        assertEquals(activity.getString(R.string.IDS_LBL_DIALOG_DEMO_DOWNLOAD_FINISHED), dialogText(activity, CommonAlertDialogFragment.class));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(DownloadProgressDialogFragment.TAG));
        Intent scan = startedScan(activity.getApplication());
        // The scan is asked for the target's folder, not for the file itself.
        assertArrayEquals(new String[] {target.getParent()},
                scan.getStringArrayExtra("jp.co.zenratix.neplayer.media.NeMediaScanService.EXTRA_SCAN_PATH"));

        // Running the scan adds the new file to the media store, so the Tracks list can show it.
        NeMediaScanServiceTest.runScan(scan);
        SongSelectActivity main = Robolectric.buildActivity(SongSelectActivity.class).setup().get();
        ListView tracks = FileManagementTest.tracks(main);
        // Row 0 of the Tracks list is its header, so the downloaded song is row 1.
        assertEquals(target.getPath(), ((MusicAdapter) tracks.getAdapter()).getDataAtPosition(1).getUrl());
        assertEquals(1, shadowOf(tracks).findIndexOfItemContainingText("D878547D-3D17-408F-A0F4-1D2B6822A46B"));
        // Releases what Host.prepare set up, after the second activity is done with it.
        Host.release();
    }

    @Test
    public void failedDownloadReplacesPartialFileAndScansNothing() throws Exception {
        DemoDownloadActivity activity = start();
        // A file already at the target, as left by an earlier attempt.
        File partial = new File(activity.getExternalFilesDir(null), ".demo/" + AAC_FILE);
        assertTrue(partial.getParentFile().mkdirs());
        Files.write(partial.toPath(), TRACK);

        downloadAac(activity);
        // Starting a new download removes the existing file before any bytes arrive.
        assertFalse(partial.exists());
        DownloadManager.Request request = shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(0);
        // A failed status brings up the failure dialog, and the test expects no scan request after
        // it.
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        idleUntil(() -> dialogText(activity, CommonAlertDialogFragment.class) != null);

        assertEquals(activity.getString(R.string.IDS_LBL_DIALOG_DEMO_DOWNLOAD_FAILED), dialogText(activity, CommonAlertDialogFragment.class));
        assertNull(startedScan(activity.getApplication()));
    }

    @Test
    public void rowTapStopsAtCompleteFileOrMissingNetwork() throws Exception {
        DemoDownloadActivity activity = start();
        File done = new File(activity.getExternalFilesDir(null), ".demo/" + AAC_FILE);
        assertTrue(done.getParentFile().mkdirs());
        try (RandomAccessFile file = new RandomAccessFile(done, "rw")) {
            // A file of exactly this length at the target makes the tap stop at the
            // already-downloaded dialog without asking to download.
            file.setLength(6524434);
        }

        activity.findViewById(R.id.frameLayoutDemoSongAAC).performClick();
        idle();
        assertEquals(activity.getString(R.string.IDS_LBL_DIALOG_DEMO_DOWNLOAD_ALREADY), dialogText(activity, CommonAlertDialogFragment.class));
        activity.getSupportFragmentManager().findFragmentByTag(CommonAlertDialogFragment.class.getName())
                .getView().findViewById(R.id.buttonAction).performClick();
        idle();

        assertTrue(done.delete());
        // With no active network the tap goes straight to the failure dialog.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.frameLayoutDemoSongAAC).performClick();
        idle();
        assertEquals(activity.getString(R.string.IDS_LBL_DIALOG_DEMO_DOWNLOAD_FAILED), dialogText(activity, CommonAlertDialogFragment.class));
        // No confirm dialog appears and no download request is made when there is no network.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(CommonConfirmDialogFragment.class.getName()));
        assertEquals(0, shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount());
    }
}
