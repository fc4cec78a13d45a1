/*
 * Tests playlist creation, appending, reordering, renaming, deleting, m3u export and import, and
 * the scoping of playlists to one storage, all against a library scanned under Robolectric. Before
 * each test, six WAV files are written (five under Blue, one under Red) and scanned, and the
 * storage root, storage playlist key and full track list are cached. Tracks are then found by
 * title, and a playlist's members are read back in the order the playlist query returns them.
 * Playlist rows are listed through the same cursor loader the playlist screen uses. Ids are never
 * hard-coded: id() looks each one up by name, so every lookup runs the query again.
 */
package jp.co.zenratix.neplayer.query2;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.media.NeMediaScanServiceTest;
import jp.co.zenratix.neplayer.media.NePlaylist;
import jp.co.zenratix.neplayer.util.Music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlaylistHelperTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private String mRoot;
    private String mDevice;
    private List<Music> mTracks;

    @Before
    public void scanLibrary() throws Exception {
        File music = NeMediaScanServiceTest.musicDir();
        for (int i = 1; i <= 5; i++) {
            // Builds 01.wav to 05.wav with titles T1 to T5 and track numbers "1" to "5", all by
            // the same artist and album.
            NeMediaScanServiceTest.writeWav(new File(music, "Blue"), "0" + i + ".wav", 44100, 16, "T" + i, "Kei", "Blue", null, String.valueOf(i));
        }
        NeMediaScanServiceTest.writeWav(new File(music, "Red"), "01.wav", 44100, 16, "R1", "Mina", "Red", null, "1");
        // The music list below is read only after this scan, so the written tracks can be found by
        // title.
        NeMediaScanServiceTest.scan(music.getPath());
        ((NePlayerApplication) mContext).refreshStorageInfo();
        // Root path of the "DEVICE" storage, passed as the root to every helper call.
        mRoot = ((NePlayerApplication) mContext).getStoragePath("DEVICE");
        // Playlist key derived from the app files folder; the last test shows the same folder
        // always yields this same key.
        mDevice = NePlaylist.createStoragePlaylistInfo(mContext.getFilesDir());
        mTracks = MusicList.createMusicListWithArtist(mContext, 1, MusicList.ALL_ARTIST);
    }

    /**
     * Returns the first track with an exact title match and fails with the missing title as its
     * message, so a track the scan did not pick up is reported by name.
     */
    private Music track(String title) {
        for (Music m : mTracks) {
            if (m.getTitle().equals(title)) {
                return m;
            }
        }
        throw new AssertionError(title);
    }

    private List<Music> tracks(String... titles) {
        List<Music> list = new ArrayList<>();
        for (String title : titles) {
            list.add(track(title));
        }
        return list;
    }

    /**
     * The titles come back in query order, which the assertions take to be the playlist's own
     * order.
     */
    private List<String> members(long id) {
        List<String> titles = new ArrayList<>();
        for (Music m : MusicList.createMusicListWithPlaylistId(mContext, 1, mDevice, mRoot, id)) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    /** The playlists the PLAYLIST list shows for this storage: id and name, the "new playlist" row first. */
    private List<String> playlists() {
        // Calls loadInBackground directly, so the query runs synchronously on the test thread
        // without a LoaderManager; each row becomes "id|name", and the first row is "0|", the
        // new-playlist entry.
        Cursor c = ((AsyncTaskLoader<Cursor>) PlaylistList.createPlaylistCursorLoader(mContext, mDevice, "")).loadInBackground();
        List<String> rows = new ArrayList<>();
        PlaylistList.PlaylistLoaderResult result = new PlaylistList.PlaylistLoaderResult();
        while (c.moveToNext()) {
            rows.add(result.getData(c).getID() + "|" + result.getData(c).getPlaylist());
        }
        c.close();
        return rows;
    }

    /**
     * Matches on the "|name" suffix, so a row for "Night drive" is not taken for "Drive".
     */
    private long id(String name) {
        for (String row : playlists()) {
            if (row.endsWith("|" + name)) {
                // The pipe is escaped because split takes a regular expression, in which a bare |
                // means alternation.
                return Long.parseLong(row.split("\\|")[0]);
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void playlistIsCreatedAppendedOrderedAndEdited() {
        PlaylistHelper.createPlaylist(mContext, mDevice, mRoot, "Drive", tracks("T1", "T2", "T3", "T4", "T5"));
        long drive = id("Drive");
        // Appending puts R1 after the five tracks the playlist was created with.
        PlaylistHelper.appendPlaylist(mContext, mRoot, drive, track("R1"));
        assertEquals(Arrays.asList("T1", "T2", "T3", "T4", "T5", "R1"), members(drive));

        PlaylistHelper.createPlaylist(mContext, mDevice, mRoot, "Short", tracks("T5", "T1"));
        // Rows follow the new-playlist row in creation order.
        assertEquals(Arrays.asList("0|", drive + "|Drive", id("Short") + "|Short"), playlists());
        // The name check ignores case ("drive" finds "Drive") and is limited to the given storage
        // key, so "other" finds nothing.
        assertTrue(PlaylistHelper.checkExists(mContext, mDevice, "drive"));
        assertFalse(PlaylistHelper.checkExists(mContext, "other", "Drive"));

        PlaylistHelper.orderPlaylist(mContext, mRoot, drive, tracks("R1", "T5", "T4", "T3", "T2", "T1"));
        assertEquals(Arrays.asList("R1", "T5", "T4", "T3", "T2", "T1"), members(drive));
        // Reordering Drive back leaves Short untouched, which shows that ordering applies to one
        // playlist id only.
        PlaylistHelper.orderPlaylist(mContext, mRoot, drive, tracks("T1", "T2", "T3", "T4", "T5", "R1"));
        assertEquals(Arrays.asList("T5", "T1"), members(id("Short")));

        PlaylistHelper.deleteMusicFromPlaylist(mContext, mRoot, drive, track("T3"));
        // The rename and name lookup take an int id, hence the cast from the long id.
        PlaylistHelper.updatePlaylistName(mContext, (int) drive, "Night drive");
        assertEquals("Night drive", PlaylistHelper.getPlaylistName(mContext, (int) drive));
        // Only T3 is removed; the remaining members keep their order.
        assertEquals(Arrays.asList("T1", "T2", "T4", "T5", "R1"), members(drive));
        PlaylistHelper.deletePlaylist(mContext, drive);
        assertEquals(Arrays.asList("0|", id("Short") + "|Short"), playlists());
    }

    @Test
    public void exportedM3uImportsBackAndReplacesTheSameName() throws Exception {
        PlaylistHelper.createPlaylist(mContext, mDevice, mRoot, "Drive", tracks("T2", "R1", "T1"));
        File out = new File(mContext.getCacheDir(), "export");
        assertTrue(out.mkdirs());

        // The export writes a "#PLAYLIST:" header and then each member's path relative to the
        // root, in playlist order.
        assertTrue(PlaylistHelper.exportPlaylist(mContext, id("Drive"), mRoot, out.getPath(), "Drive", "Drive.m3u"));
        File m3u = new File(out, "Drive.m3u");
        assertEquals(Arrays.asList("#PLAYLIST:Drive", "Music/Blue/02.wav", "Music/Red/01.wav", "Music/Blue/01.wav"),
                Files.readAllLines(m3u.toPath(), StandardCharsets.UTF_8));

        long old = id("Drive");
        // Importing a file whose playlist name already exists replaces that playlist under a new
        // id instead of adding a second "Drive" row.
        assertTrue(PlaylistHelper.importPlaylist(mContext, mDevice, mRoot, m3u.getPath()));
        assertNotEquals(old, id("Drive"));
        assertEquals(Arrays.asList("0|", id("Drive") + "|Drive"), playlists());
        assertEquals(Arrays.asList("T2", "R1", "T1"), members(id("Drive")));

        File other = new File(out, "Other list.m3u");
        try (FileWriter w = new FileWriter(other)) {
            // Holds a comment line, a blank line, one existing file and one path that was never
            // written.
            w.write("# comment\n\nMusic/Blue/05.wav\nMusic/Gone/09.wav\n");
        }
        // The import reports false because a line could not be resolved, yet it still creates
        // "Other list" (named after the file without ".m3u") holding the one track it found.
        assertFalse(PlaylistHelper.importPlaylist(mContext, mDevice, mRoot, other.getPath()));
        assertEquals(Arrays.asList("T5"), members(id("Other list")));
    }

    @Test
    public void storagePlaylistInfoStaysWithTheFolder() {
        // A folder other than the files folder, standing for removable storage.
        File sd = new File(mContext.getCacheDir(), "sd/Android/data/app/files");
        String id = NePlaylist.createStoragePlaylistInfo(sd);
        assertEquals(id, NePlaylist.createStoragePlaylistInfo(sd));
        assertEquals(mDevice, NePlaylist.createStoragePlaylistInfo(mContext.getFilesDir()));
        assertNotEquals(mDevice, id);
        // A null folder yields an empty key.
        assertEquals("", NePlaylist.createStoragePlaylistInfo(null));
        PlaylistHelper.createPlaylist(mContext, id, mRoot, "On SD", tracks("T1"));
        // A playlist created under a different storage key is absent from this storage's list.
        assertEquals(Arrays.asList("0|"), playlists());
    }
}
