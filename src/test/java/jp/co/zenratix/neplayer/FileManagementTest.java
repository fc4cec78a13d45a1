/*
 * Robolectric tests of file management. They cover FileService copying, moving and deleting
 * between the device and SD-card storages, the storage screen, and the song menu's share, delete,
 * copy and move rows reached from the main screen's Library Tracks list. Each test prepares the
 * app through Host, writes songs to disk and scans them through NeMediaScanServiceTest, then taps
 * views and runs the started FileService itself. It polls the main looper until the work ends. The
 * helpers tracks and writeWav are also used by DemoDownloadTest.
 */
package jp.co.zenratix.neplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.zenratix.neplayer.adapter.MusicAdapter;
import jp.co.zenratix.neplayer.fragment.base.TabContainerFragment;
import jp.co.zenratix.neplayer.fragment.dialog.ConfirmActionDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.DeleteDataDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.ShareDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.SongDialogFragment;
import jp.co.zenratix.neplayer.media.NeMediaScanService;
import jp.co.zenratix.neplayer.media.NeMediaScanServiceTest;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.NePlayerStorageInfo;
import jp.co.zenratix.neplayer_ver2.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileManagementTest {

    /**
     * Holds one "action:status" entry per onEndedTask broadcast. run waits for this list to grow.
     * JUnit builds a new test instance per test, so the list starts empty each time.
     */
    private final List<String> mEnded = new ArrayList<>();

    @Test
    public void fileServiceCopiesMovesAndDeletes() throws Exception {
        NePlayerApplication app = (NePlayerApplication) Host.prepare();
        // Storage info is refreshed first so that getAllStorageInfo reports the device and SD-card
        // paths Host.prepare made available.
        app.refreshStorageInfo();
        NePlayerStorageInfo storage = app.getAllStorageInfo();
        File device = new File(storage.getPath("DEVICE"));
        File sd = new File(storage.getPath("SD_CARD"));
        // The receiver gets FileService's end-of-task broadcasts and records them in mEnded.
        app.registerReceiver(new FileServiceReceiver(new FileServiceReceiver.OnFileServiceResponseListener() {
            @Override
            public void onUpdateProgressValue(int progress) {
            }

            @Override
            public void onEndedTask(String action, int status) {
                mEnded.add(action + ":" + status);
            }
        }), new IntentFilter(FileServiceReceiver.Action_RECEIVE));

        // The name has two dots so that the numbering of duplicate names can be checked: the
        // suffix goes before the last dot, as in a.b(1).wav.
        File song = write(new File(device, "Music/a.b.wav"), "song");
        run("COPY", "DEVICE", "SD_CARD", storage, song);
        // The second copy to the same place keeps the first and gets the (1) suffix instead of
        // overwriting it.
        run("COPY", "DEVICE", "SD_CARD", storage, song);
        assertEquals("song", read(new File(sd, "Music/a.b.wav")));
        assertEquals("song", read(new File(sd, "Music/a.b(1).wav")));
        assertTrue(song.exists());
        // A finished copy leaves the ended flag for COPY set in the application.
        assertTrue(app.isEndedFileAction("COPY"));

        run("MOVE", "DEVICE", "SD_CARD", storage, song);
        assertFalse(song.exists());
        // A move to a folder that already holds a.b.wav and a.b(1).wav is numbered (2), and the
        // source file is removed.
        assertEquals("song", read(new File(sd, "Music/a.b(2).wav")));

        // gone.wav does not exist. The delete still ends with one DELETE:1 broadcast for the whole
        // request.
        run("DELETE", "SD_CARD", null, storage, new File(sd, "Music/a.b.wav"), new File(sd, "Music/gone.wav"));
        assertFalse(new File(sd, "Music/a.b.wav").exists());
        // Each of the four service runs sends exactly one end broadcast, with status 1.
        assertEquals(Arrays.asList("COPY:1", "COPY:1", "MOVE:1", "DELETE:1"), mEnded);
    }

    @Test
    public void storageScreenShowsMountedStoragesAndOpensPicker() {
        Host.prepare();
        // With the storages Host.prepare sets up, internal and SD are shown, and USB is hidden.
        StorageActivity activity = Robolectric.buildActivity(StorageActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutInternal).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.textViewTotalSize_internal)).getText().length() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutSD).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutUSB).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameLayoutMove_internal).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameLayoutDelete_internal).getVisibility());
        activity.findViewById(R.id.frameLayoutDelete_internal).performClick();
        // Tapping delete on internal storage opens SongPickerActivity with the storage and action
        // passed as string extras.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("DEVICE", picker.getStringExtra("IntentTag:storageType"));
        assertEquals("DELETE", picker.getStringExtra("IntentTag:actionType"));
    }

    @Test
    public void songMenuSharesThroughFileProviderAndDeletes() throws Exception {
        NePlayerApplication app = (NePlayerApplication) Host.prepare();
        File song = writeWav(new File(Environment.getExternalStorageDirectory(), "Music/share.wav"));
        scan(app);
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        // A fake mail app is registered for ACTION_SEND with octet-stream, so the share dialog has
        // one app to list.
        target.activityInfo.packageName = "com.example.mail";
        target.activityInfo.name = "com.example.mail.Compose";
        target.activityInfo.applicationInfo = new ApplicationInfo();
        target.activityInfo.applicationInfo.packageName = "com.example.mail";
        target.activityInfo.applicationInfo.nonLocalizedLabel = "Mail";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("application/octet-stream"), target);

        SongSelectActivity main = Robolectric.buildActivity(SongSelectActivity.class).setup().get();
        ListView songs = tracks(main);
        // Row 1 is the first song because row 0 is the header.
        assertEquals(song.getPath(), ((MusicAdapter) songs.getAdapter()).getDataAtPosition(1).getUrl());

        View menu = songMenu(main, songs);
        menu.findViewById(R.id.linearLayoutShare).performClick();
        idle();
        // Song dialogs are added to the parent fragment manager of the tab's root fragment, tagged
        // by their class name.
        DialogFragment share = (DialogFragment) rootOf(main).getParentFragmentManager().findFragmentByTag(ShareDialogFragment.class.getName());
        ViewGroup apps = share.getDialog().findViewById(R.id.linearLayoutContents);
        assertEquals("Mail", ((TextView) apps.getChildAt(0).findViewById(R.id.textViewAppName)).getText().toString());
        // Tapping the listed app starts ACTION_SEND aimed at that app's activity.
        apps.getChildAt(0).performClick();
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.example.mail.Compose", send.getComponent().getClassName());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("jp.co.zenratix.neplayer_ver2.fileprovider", stream.getAuthority());
        // The shared URI is a FileProvider URI, and querying it gives the file's display name and
        // byte size.
        try (Cursor c = main.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("share.wav", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(song.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }

        // The confirmed delete only starts FileService, so the test builds and runs that service
        // itself.
        Robolectric.buildService(FileService.class, confirmDelete(app, main, songs)).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 seconds for both effects: the file gone and the result toast shown.
        while ((song.exists() || ShadowToast.getLatestToast() == null) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(song.exists());
        // The toast text is the delete message formatted with the count 1.
        assertEquals(String.format(main.getString(R.string.msg_delete_data), 1), ShadowToast.getTextOfLatestToast());
        // Once the delete ends, its progress dialog is removed.
        assertNull(rootOf(main).getParentFragmentManager().findFragmentByTag(DeleteDataDialogFragment.DIALOG_TAG));
    }

    @Test
    public void deleteEndingWhileTheMainScreenIsPausedClosesTheProgressOnResume() throws Exception {
        NePlayerApplication app = (NePlayerApplication) Host.prepare();
        File song = writeWav(new File(Environment.getExternalStorageDirectory(), "Music/paused.wav"));
        scan(app);
        ActivityController<SongSelectActivity> main = Robolectric.buildActivity(SongSelectActivity.class).setup();
        // The delete is confirmed while the screen is active, and the service runs only after the
        // pause.
        Intent service = confirmDelete(app, main.get(), tracks(main.get()));
        main.pause();
        Robolectric.buildService(FileService.class, service).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 10000;
        // Waits until the application records that DELETE ended, while the main screen is still
        // paused.
        while (!app.isEndedFileAction("DELETE") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(song.exists());
        main.resume();
        idle();
        // Resuming clears the ended flag and closes the progress dialog that the delete left open.
        assertFalse(app.isEndedFileAction("DELETE"));
        assertNull(rootOf(main.get()).getParentFragmentManager().findFragmentByTag(DeleteDataDialogFragment.DIALOG_TAG));
    }

    @Test
    public void songMenuCopiesAndMovesASongToTheSdCard() throws Exception {
        NePlayerApplication app = (NePlayerApplication) Host.prepare();
        File song = writeWav(new File(Environment.getExternalStorageDirectory(), "Music/card.wav"));
        scan(app);
        ActivityController<SongSelectActivity> main = Robolectric.buildActivity(SongSelectActivity.class).setup();
        ListView songs = tracks(main.get());
        // The first storage button carries the SD_CARD tag and is visible, so the SD card is
        // offered as a destination.
        assertEquals("SD_CARD", main.get().findViewById(R.id.imageButtonStorage1).getTag());
        assertTrue(main.get().findViewById(R.id.imageButtonStorage1).isShown());
        File sd = new File(app.getAllStorageInfo().getPath("SD_CARD"), "Music");

        toSdCard(app, main, songMenu(main.get(), songs).findViewById(R.id.linearLayoutCopyData));
        assertTrue(song.exists());
        // After the copy, the original row on storage type 1 remains, and the copy appears as a
        // row on storage type 2.
        assertEquals(Arrays.asList(song.getPath() + "|1", new File(sd, "card.wav") + "|2"), NeMediaScanServiceTest.rows("_data", "storage_type"));

        toSdCard(app, main, songMenu(main.get(), songs).findViewById(R.id.linearLayoutMoveData));
        assertFalse(song.exists());
        // The move is renamed card(1).wav because card.wav is already there, and the original's
        // row is gone.
        assertEquals(Arrays.asList(new File(sd, "card(1).wav") + "|2", new File(sd, "card.wav") + "|2"),
                NeMediaScanServiceTest.rows("_data", "storage_type"));
        Host.release();
    }

    /** Taps a song menu's copy or move row, picks the SD card on the destination screen and confirms; runs the
     * file service and the scan it asks for. The main screen waits behind the destination screen. */
    private static void toSdCard(NePlayerApplication app, ActivityController<SongSelectActivity> main, View row) throws Exception {
        row.performClick();
        idle();
        Intent pick = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is paused and stopped to match it being covered by the destination
        // screen.
        main.pause().stop();
        assertEquals(SelectDistinationActivity.class.getName(), pick.getComponent().getClassName());
        SelectDistinationActivity destination = Robolectric.buildActivity(SelectDistinationActivity.class, pick).setup().get();
        // The destination screen hides the internal row for this song.
        assertEquals(View.GONE, destination.findViewById(R.id.linearLayoutInternal).getVisibility());
        destination.findViewById(R.id.linearLayoutCell_sd).performClick();
        idle();
        // Clearing the started services makes the next started service the one sent by the confirm
        // tap.
        shadowOf(app).clearStartedServices();
        ((DialogFragment) destination.getSupportFragmentManager().findFragmentByTag(ConfirmActionDialogFragment.DIALOG_TAG))
                .getDialog().findViewById(R.id.buttonAction).performClick();
        Robolectric.buildService(FileService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 seconds for the destination screen to finish, which follows the end of
        // the file task.
        while (!destination.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(destination.isFinishing());
        // The main screen comes back to the front before the scan runs.
        main.restart().resume();
        // The FileService intent was consumed above, so the next started service is the scan
        // request sent after the copy or move.
        NeMediaScanServiceTest.runScan(shadowOf(app).getNextStartedService());
    }

    /** Opens the Library tab's Tracks; its list, whose row 0 is the header. */
    static ListView tracks(SongSelectActivity main) {
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        // Selecting tab 1 lists the Library categories in the root fragment's list.
        idle();
        ListView library = rootOf(main).getView().findViewById(android.R.id.list);
        // Clicks the entry whose item is "MUSIC", which switches that list to the Tracks view.
        for (int i = 0; i < library.getAdapter().getCount(); i++) {
            if ("MUSIC".equals(library.getAdapter().getItem(i))) {
                library.performItemClick(library.getAdapter().getView(i, null, library), i, i);
            }
        }
        idle();
        // The list is looked up again after the click, because it now shows the tracks.
        return rootOf(main).getView().findViewById(android.R.id.list);
    }

    /** Taps a song menu's delete row and confirms; the FileService intent that asks for the delete. */
    private static Intent confirmDelete(NePlayerApplication app, SongSelectActivity main, ListView songs) {
        songMenu(main, songs).findViewById(R.id.linearLayoutDeleteData).performClick();
        idle();
        DialogFragment confirm = (DialogFragment) rootOf(main).getParentFragmentManager().findFragmentByTag(DeleteDataDialogFragment.DIALOG_TAG);
        // Clearing the started services first means the next started service is the one the
        // confirm tap sends.
        shadowOf(app).clearStartedServices();
        confirm.getDialog().findViewById(R.id.buttonAction).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FileService.class.getName(), service.getComponent().getClassName());
        return service;
    }

    private static View songMenu(SongSelectActivity main, ListView songs) {
        // Long-clicking row 1, the first song under the header, opens the song menu dialog.
        songs.getOnItemLongClickListener().onItemLongClick(songs, songs.getAdapter().getView(1, null, songs), 1, 1);
        idle();
        DialogFragment menu = (DialogFragment) rootOf(main).getParentFragmentManager().findFragmentByTag(SongDialogFragment.class.getName());
        // The dialog window's decor view is returned so callers can find the menu rows by id.
        return menu.getDialog().getWindow().getDecorView();
    }

    /**
     * Scans with a null path array, as the tests expect, so songs written under external storage
     * reach the Tracks list.
     */
    static void scan(NePlayerApplication app) throws Exception {
        NeMediaScanServiceTest.scan((String[]) null);
    }

    /**
     * Writes a 44-byte PCM WAV header followed by silence. size is 44100 / 10 * 4 = 17640 bytes,
     * which is 0.1 s of 16-bit stereo at 44100 Hz, and the RIFF size is 36 + size = 17676. The
     * values are byte-reversed because DataOutputStream writes big-endian and WAV fields are
     * little-endian. The format fields are PCM code 1, 2 channels, byte rate 44100 * 4 and block
     * align 4.
     */
    static File writeWav(File file) throws Exception {
        file.getParentFile().mkdirs();
        int size = 44100 / 10 * 4;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + size));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeInt(Integer.reverseBytes(44100));
            out.writeInt(Integer.reverseBytes(44100 * 4));
            out.writeShort(Short.reverseBytes((short) 4));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(size));
            out.write(new byte[size]);
        }
        return file;
    }

    private static Fragment rootOf(SongSelectActivity activity) {
        // The tab content fragment holds the root fragment of the current tab, and its view
        // contains the list.
        TabContainerFragment tab = (TabContainerFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        return tab.getContainerFragment();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Wraps each file's path in a Music entry and sends it to FileService in FileServiceParams
     * with the mode and the two storage types. It then waits up to 10 seconds for one more
     * onEndedTask entry.
     */
    private void run(String mode, String from, String to, NePlayerStorageInfo storage, File... files) throws Exception {
        List<Music> list = new ArrayList<>();
        for (File f : files) {
            Music music = new Music();
            music.setUrl(f.getPath());
            list.add(music);
        }
        int ended = mEnded.size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileService.class);
        intent.putExtra(FileService.INTENT_MODE, mode);
        intent.putExtra(FileService.INTENT_PARAMS, new FileService.FileServiceParams(from, to, list, storage));
        Robolectric.buildService(FileService.class, intent).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 10000;
        // The loop compares against the size taken before the start, so an earlier run's entry is
        // not mistaken for this one.
        while (mEnded.size() == ended && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * Creates the parent folders and writes the text as UTF-8, which read decodes the same way.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
