/*
 * Robolectric tests and shared helpers for the media scan service. They write real tagged WAV and
 * FLAC files into the device's Music folder, ask the application for a scan, run
 * NeMediaScanService themselves and read back the NeMediaStore tables. scan() passes paths to
 * requestMediaScan and hands the service intent the app started to runScan. runScan runs that
 * service while collecting the scan commands it broadcasts, until the completed command or 30 s.
 * rows() and names() query the content provider sorted by _data or by name, so results compare as
 * ordered lists.
 */
package jp.co.zenratix.neplayer.media;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.zenratix.neplayer.NePlayerApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NeMediaScanServiceTest {

    /**
     * Held in a static field because java.util.logging keeps loggers only weakly, and a collected
     * logger would lose the OFF level.
     */
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    static {
        TAGGER_LOG.setLevel(Level.OFF);
    }

    /** The device's shared storage with a Music folder in it (the storage the scan indexes as type 1). */
    public static File musicDir() {
        // Robolectric's external storage must be marked mounted before the app treats it as
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        return dir;
    }

    /** A 0.1 s PCM WAV tagged through jaudiotagger; a null tag value is left out. */
    public static File writeWav(File dir, String name, int rate, int bits, String title, String artist, String album,
            String genre, String track) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        int channels = 2;
        int frame = channels * bits / 8;
        // Worked values: 44100 Hz at 16 bits gives a 4-byte frame and 4410 * 4 = 17640 data bytes;
        // 96000 Hz at 24 bits gives 6 and 57600.
        int size = rate / 10 * frame;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // DataOutputStream writes big-endian, so each WAV field is byte-reversed to
            // little-endian; the RIFF size is the 36 header bytes after it plus the data.
            out.writeInt(Integer.reverseBytes(36 + size));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            // A 16-byte fmt chunk with format code 1, plain PCM.
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) channels));
            out.writeInt(Integer.reverseBytes(rate));
            // Byte rate is rate * frame and block align is frame, both derived from the same frame
            // size as the data length.
            out.writeInt(Integer.reverseBytes(rate * frame));
            out.writeShort(Short.reverseBytes((short) frame));
            out.writeShort(Short.reverseBytes((short) bits));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(size));
            out.write(new byte[size]);
        }
        // Values and keys pair up by position, so the two arrays must stay in the same order.
        return tag(file, new String[] { title, artist, album, genre, track },
                FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM, FieldKey.GENRE, FieldKey.TRACK);
    }

    /** A 0.1 s 44.1 kHz 16-bit stereo FLAC of silence (one frame of constant subframes), tagged as an album's track. */
    public static File writeFlac(File dir, String name, String title, String artist, String album, String track) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        // 4410 samples at 44.1 kHz is the 0.1 s the block holds.
        int block = 4410;
        // Frame header (sync, fixed blocking, block size in 16 bits at its end, 44.1 kHz, left/right, 16 bits, frame 0),
        // its CRC-8, two constant subframes of 0, and the frame's CRC-16.
        byte[] frame = { (byte) 0xFF, (byte) 0xF8, 0x79, 0x18, 0, (byte) (block - 1 >> 8), (byte) (block - 1), 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        // The CRC-8 over bytes 0 to 6 must be stored at byte 7 first, because the CRC-16 covers
        // bytes 0 to 13, byte 7 included.
        frame[7] = (byte) crc(frame, 7, 0x07, 8);
        int crc16 = crc(frame, 14, 0x8005, 16);
        frame[14] = (byte) (crc16 >> 8);
        frame[15] = (byte) crc16;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("fLaC");
            // STREAMINFO: block sizes, unknown frame sizes, rate, channels - 1, bits - 1, samples, and no MD5.
            out.writeInt(34);
            out.writeShort(block);
            out.writeShort(block);
            out.write(new byte[6]);
            // Packs 20 bits of rate, 3 bits of channels - 1 (1 for stereo), 5 bits of bits - 1
            // (15) and 36 bits of total samples (4410).
            out.writeLong(44100L << 44 | 1L << 41 | 15L << 36 | block);
            out.write(new byte[16]);
            // The last metadata block: padding, room for the tags.
            out.writeInt(1 << 31 | 1 << 24 | 256);
            out.write(new byte[256]);
            out.write(frame);
        }
        // The artist is written both as ARTIST and ALBUM_ARTIST.
        return tag(file, new String[] { title, artist, artist, album, track },
                FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM_ARTIST, FieldKey.ALBUM, FieldKey.TRACK);
    }

    /** FLAC's CRC (no reflection, start 0) of the first length bytes of data. */
    private static int crc(byte[] data, int length, int polynomial, int bits) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            // Most-significant-bit-first CRC: each byte is XORed into the top 8 bits of the
            // register.
            crc ^= (data[i] & 0xff) << bits - 8;
            for (int bit = 0; bit < 8; bit++) {
                // Shifts out the top bit and XORs in the polynomial when it was set; bits that
                // spill above the width never reach the lower bits.
                crc = (crc & 1 << bits - 1) != 0 ? crc << 1 ^ polynomial : crc << 1;
            }
        }
        // The spilled high bits are dropped only here, which leaves the low 8 or 16 bits unchanged
        // from per-step masking.
        return crc & (1 << bits) - 1;
    }

    /** Tags file through jaudiotagger; a null value is left out. */
    private static File tag(File file, String[] values, FieldKey... keys) throws Exception {
        AudioFile audioFile = AudioFileIO.read(file);
        // A file without a tag gets the format's default tag created and attached.
        Tag tag = audioFile.getTagOrCreateAndSetDefault();
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null) {
                tag.setField(keys[i], values[i]);
            }
        }
        // commit() writes the tag back into the file on disk.
        audioFile.commit();
        return file;
    }

    /**
     * Asks the application for a scan of paths, runs the service it starts and waits for the
     * completed broadcast. Returns the scan commands broadcast on the way.
     */
    public static List<String> scan(String... paths) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ((NePlayerApplication) app).requestMediaScan(paths);
        // Robolectric records the service start rather than running it, so the recorded intent is
        // run here.
        return runScan(shadowOf(app).getNextStartedService());
    }

    /** Runs the scan service with the intent the app started it with, to the end; the commands it broadcast. */
    public static List<String> runScan(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> commands = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                commands.add(intent.getStringExtra("jp.co.zenratix.neplayer.music.MusicService.SCAN_COMMAND"));
            }
        };
        // Registered before the service is created so that SCAN_COMMAND_START is not missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(NeMediaScanService.ACTION_SCAN));
        ServiceController<NeMediaScanService> service = Robolectric.buildService(NeMediaScanService.class, intent)
                .create().startCommand(0, 1);
        // Polls for up to 30 s but does not fail on timeout; callers find out from a missing
        // SCAN_COMMAND_COMPLETED or missing rows.
        long end = System.currentTimeMillis() + 30000;
        while (!commands.contains("SCAN_COMMAND_COMPLETED") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The service is destroyed and the receiver removed, so a later scan starts with a fresh
        // service and only its own commands.
        service.destroy();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        return commands;
    }

    /** The library's files, ordered by path: the given columns of each, joined by "|". */
    public static List<String> rows(String... columns) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(NeMediaStore.Audio.CONTENT_URI, columns, null, null, "_data");
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < columns.length; i++) {
                // A SQL NULL column is appended as the text "null", which tests compare against.
                row.append(i > 0 ? "|" : "").append(c.getString(i));
            }
            rows.add(row.toString());
        }
        c.close();
        return rows;
    }

    private static List<String> names(Uri uri) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] { "name" }, null, null, "name");
        List<String> names = new ArrayList<>();
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }

    @Test
    public void scanOfAFolderFillsTheLibrary() throws Exception {
        File album = new File(musicDir(), "Blue");
        writeWav(album, "01.wav", 44100, 16, "Morning", "Kei", "Blue Sky", "Jazz", "1");
        writeWav(album, "02.wav", 96000, 24, "Evening", "Kei", "Blue Sky", "Jazz", "2");

        List<String> commands = scan(album.getPath());

        assertEquals("SCAN_COMMAND_START", commands.get(0));
        assertEquals("SCAN_COMMAND_COMPLETED", commands.get(commands.size() - 1));
        // samplingrate_group is expected to be rate << 6 | bits, e.g. 44100 * 64 = 2822400, | 16 =
        // 2822416; storage_type 1 is shared storage.
        assertEquals(Arrays.asList(
                "Morning|Kei|Blue Sky|1|44100|16|" + (44100 << 6 | 16) + "|1",
                "Evening|Kei|Blue Sky|2|96000|24|" + (96000 << 6 | 24) + "|1"),
                rows("title", "artist", "album", "track", "frequency", "bit", "samplingrate_group", "storage_type"));
        assertEquals(Arrays.asList("Blue Sky"), names(NeMediaStore.Albums.CONTENT_URI));
        assertEquals(Arrays.asList("Kei"), names(NeMediaStore.Artists.CONTENT_URI));
        assertEquals(Arrays.asList("Jazz"), names(NeMediaStore.Genres.CONTENT_URI));
        // Both tracks point at the single album, artist and genre row, each with id 1.
        assertEquals(Arrays.asList("1|1|1", "1|1|1"), rows("album_id", "artist_id", "genre_id"));
    }

    @Test
    public void rescanKeepsTheIndexInStepWithTheFolder() throws Exception {
        File dir = new File(musicDir(), "Mix");
        writeWav(dir, "a.wav", 44100, 16, "Kept", "X", "Mix", null, null);
        File changed = writeWav(dir, "b.wav", 44100, 16, "Old", "X", "Mix", null, null);
        File gone = writeWav(dir, "c.wav", 44100, 16, "Gone", "X", "Mix", null, null);
        scan(dir.getPath());
        // Ids and titles of a, b and c, in path order, taken before the folder changes.
        List<String> before = rows("_id", "title");

        assertTrue(gone.delete());
        writeWav(dir, "b.wav", 44100, 16, "New", "X", "Mix", null, null);
        // Moves b.wav's mtime 5 s later so the second scan sees a timestamp that differs from the
        // first.
        assertTrue(changed.setLastModified(changed.lastModified() + 5000));
        writeWav(new File(dir, "hidden"), "d.wav", 44100, 16, "Hidden", "X", "Mix", null, null);
        // A .nomedia file hides the hidden folder, so d.wav is expected to be skipped.
        assertTrue(new File(dir, "hidden/.nomedia").createNewFile());
        assertTrue(new File(dir, "e.txt").createNewFile());
        // Untagged file with an upper-case extension; e.txt alongside it is not audio.
        writeWav(dir, "Untagged.WAV", 44100, 16, null, null, null, null, null);
        scan(dir.getPath());

        List<String> after = rows("_id", "title", "album", "artist");
        String newId = after.get(0).split("\\|")[0];
        // Untagged.WAV sorts first because upper-case "U" precedes lower-case letters; it gets its
        // file name as title and "Mix" as album. a.wav keeps its row, b.wav keeps its id with the
        // new title, and c.wav is gone.
        assertEquals(Arrays.asList(
                newId + "|Untagged|Mix|null",
                before.get(0) + "|Mix|X",
                before.get(1).split("\\|")[0] + "|New|Mix|X"), after);
        // The new row does not reuse the id of the deleted c.wav.
        assertNotEquals(before.get(2).split("\\|")[0], newId);
        assertEquals(Arrays.asList("Mix"), names(NeMediaStore.Albums.CONTENT_URI));
    }
}
