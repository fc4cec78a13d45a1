/*
 * Writes a small WAV library, scans it into the media store, then runs the query2 list builders
 * and loaders against it and checks grouping, counts and order. Before each test, three 44.1
 * kHz/16-bit tracks by one artist go in the Blue folder and one 96 kHz/24-bit track with no genre
 * goes in Red. Cursor loaders are run synchronously through the read helper and mapped with their
 * matching loader-result classes. The plain list builders are called directly. Tests compare
 * joined strings so one assertion checks name, grouping and order together.
 */
package jp.co.zenratix.neplayer.query2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.zenratix.neplayer.media.NeMediaScanServiceTest;
import jp.co.zenratix.neplayer.media.NeMediaStore;
import jp.co.zenratix.neplayer.util.Albums;
import jp.co.zenratix.neplayer.util.Category;
import jp.co.zenratix.neplayer.util.FileItem;
import jp.co.zenratix.neplayer.util.Format;
import jp.co.zenratix.neplayer.util.ILoaderResult;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.SamplingrateItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LibraryListsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Root of the written music folder, set again before each test.
     */
    private File mMusic;

    @Before
    public void scanLibrary() throws Exception {
        mMusic = NeMediaScanServiceTest.musicDir();
        File blue = new File(mMusic, "Blue");
        // Files are written out of name order and track numbers 1, 10 and 2 are mixed, so the
        // album track order below (Morning, Noon, Evening) shows numeric track sorting, not file
        // or string order.
        NeMediaScanServiceTest.writeWav(blue, "01.wav", 44100, 16, "Morning", "Kei", "Blue Sky", "Jazz", "1");
        NeMediaScanServiceTest.writeWav(blue, "10.wav", 44100, 16, "Evening", "Kei", "Blue Sky", "Jazz", "10");
        NeMediaScanServiceTest.writeWav(blue, "02.wav", 44100, 16, "Noon", "Kei", "Blue Sky", "Jazz", "2");
        // Genre is null here, which is why the genre list ends with "Unknown genre".
        NeMediaScanServiceTest.writeWav(new File(mMusic, "Red"), "01.wav", 96000, 24, "アサ", "ミナ", "Red", null, "1");
        NeMediaScanServiceTest.scan(mMusic.getPath());
    }

    private static <T> List<T> read(Loader<Cursor> loader, ILoaderResult<T> result) {
        // Calls loadInBackground on the test thread instead of going through a LoaderManager, so
        // the cursor is ready at once; the cast holds only for loaders built on AsyncTaskLoader.
        Cursor cursor = ((AsyncTaskLoader<Cursor>) loader).loadInBackground();
        List<T> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(result.getData(cursor));
        }
        // Closed after all rows are mapped, so the returned objects must not hold on to the
        // cursor.
        cursor.close();
        return list;
    }

    private static List<String> titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music music : musics) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    /**
     * Passing -1 for bit and rate returns albums of every format, as the first test asserts; real
     * values such as 24 and 96000 narrow the list to Red.
     */
    private List<Albums> albumList(long artistId, int bit, int rate) {
        return read(AlbumsList.createAlbumsCursorLoader(mContext, 0, artistId, -1, bit, rate),
                new AlbumsList.AlbumsLoaderResult(mContext.getResources(), artistId));
    }

    private List<String> albums(long artistId, int bit, int rate) {
        List<String> rows = new ArrayList<>();
        for (Albums a : albumList(artistId, bit, rate)) {
            // One string per album of name, artist and song count, e.g. "Blue Sky|Kei|3".
            rows.add(a.getAlbum() + "|" + a.getArtist() + "|" + a.getSongs());
        }
        return rows;
    }

    @Test
    public void albumsArtistsAndTracksComeFromTheScannedRows() throws Exception {
        assertEquals(Arrays.asList("Blue Sky|Kei|3", "Red|ミナ|1"), albums(AlbumsList.ALL_ARTIST, -1, -1));

        List<String> artists = new ArrayList<>();
        long kei = 0;
        for (jp.co.zenratix.neplayer.util.Artists a : read(ArtistsList.createArtistsCursorLoader(mContext, 0, -1),
                new ArtistsList.ArtistsLoaderResult(mContext.getResources()))) {
            artists.add(a.getArtist() + "|" + a.getAlbumCount() + "|" + a.getSongs());
            // Keeps Kei's artist id for the per-artist queries below; it stays 0 if Kei is not
            // listed.
            kei = "Kei".equals(a.getArtist()) ? a.getArtist_id() : kei;
        }
        assertEquals(Arrays.asList("Kei|1|3", "ミナ|1|1"), artists);
        assertEquals("Kei", ArtistsList.getArtistById(mContext, 1, kei).getArtist());
        assertEquals(Arrays.asList("Blue Sky|Kei|3"), albums(kei, -1, -1));

        Albums blue = AlbumsList.getAlbumArtistById(mContext, 1, albumList(kei, -1, -1).get(0).getAlbum_id(), kei);
        assertEquals("Blue Sky", blue.getAlbum());
        assertEquals(Arrays.asList("Morning", "Noon", "Evening"),
                titles(MusicList.createMusicListWithAlbum(mContext, 1, blue.getAlbum_id(), kei)));
        // Over all artists with sort order 0 the titles come out in title order, mixing both
        // albums.
        assertEquals(Arrays.asList("Evening", "Morning", "Noon", "アサ"),
                titles(MusicList.createMusicListWithArtist(mContext, 0, MusicList.ALL_ARTIST)));
        assertEquals(0, MusicList.createMusicListWithArtist(mContext, 2, MusicList.ALL_ARTIST).size());

        // The second row of Kei's list in sort order 1 must be Morning; its url, id lookup, rate
        // and bit are then checked against the written file.
        Music morning = MusicList.createMusicListWithArtist(mContext, 1, kei).get(1);
        assertEquals(new File(mMusic, "Blue/01.wav").getPath(), morning.getUrl());
        assertEquals("Morning", MusicList.createMusicWithId(mContext, morning.getID()).getTitle());
        assertEquals(44100, morning.getSamplingrate());
        assertEquals(16, morning.getBit());
    }

    @Test
    public void genresFormatsRatesAndFoldersGroupTheTracks() throws Exception {
        List<String> genres = new ArrayList<>();
        for (Category c : CategoryList.createGenreList(mContext)) {
            genres.add(c.getGenre());
        }
        assertEquals(Arrays.asList("Jazz", "Unknown genre"), genres);
        List<String> formats = new ArrayList<>();
        for (Format f : FormatList.createFormatList(mContext)) {
            formats.add(f.getType() + "|" + f.getFormatName());
        }
        // All four tracks share one WAVE format entry of type 2, and the format query for type 2
        // returns all four.
        assertEquals(Arrays.asList("2|WAVE"), formats);
        assertEquals(4, MusicList.createMusicListWithFormat(mContext, 1, 2).size());

        List<String> rates = new ArrayList<>();
        for (SamplingrateItem s : SamplingrateList.createSamplingrate(mContext, 0)) {
            rates.add(s.getSamplingrate() + "/" + s.getBit() + "|" + s.getCount());
        }
        // Groups are listed high rate first, each with its track count: one 96000/24 track and
        // three 44100/16 tracks.
        assertEquals(Arrays.asList("96000/24|1", "44100/16|3"), rates);
        SamplingrateItem hires = SamplingrateList.getSamplingrateById(mContext, 1,
                NeMediaStore.Audio.createSamplingrateGroup(96000, 24));
        assertEquals(96000, hires.getSamplingrate());
        assertEquals(Arrays.asList("Red|ミナ|1"), albums(AlbumsList.ALL_ARTIST, hires.getBit(), hires.getSamplingrate()));
        Albums red = AlbumsList.getAlbumById(mContext, 1, albumList(AlbumsList.ALL_ARTIST, 24, 96000).get(0).getAlbum_id());
        assertEquals(Arrays.asList("アサ"), titles(MusicList.createMusicListWithAlbumSamplingrate(mContext, 1,
                red.getAlbum_id(), MusicList.ALL_ARTIST, red.getBit(), red.getSamplingrate())));
        assertEquals(Arrays.asList("アサ"), titles(MusicList.createMusicListWithSamplinglate(mContext, 1, 96000, 24)));

        // An empty playlist file in Blue checks that playlists are listed, and listed ahead of the
        // audio files.
        assertTrue(new File(mMusic, "Blue/mix.m3u").createNewFile());
        List<String> items = new ArrayList<>();
        FileItemList.FileItemLoaderResult result = new FileItemList.FileItemLoaderResult(mContext);
        for (FileItem item : read(FileItemList.createFileItemCursorLoader(mContext, 1, mMusic.getPath(), false, false), result)) {
            items.add(item.getName() + "|" + item.isFolder());
        }
        // Sorted because only the set of folders at the root is checked, not their order.
        Collections.sort(items);
        assertEquals(Arrays.asList("Blue|true", "Red|true"), items);
        items.clear();
        for (FileItem item : read(FileItemList.createFileItemCursorLoader(mContext, 1, mMusic.getPath() + "/Blue", false, true), result)) {
            items.add(item.getName() + "|" + item.isPlaylist() + "|" + (item.getMusic() == null ? null : item.getMusic().getTitle()));
        }
        // After the playlist the files follow their titles (Evening, Morning, Noon), not the names
        // 01, 02, 10; the playlist has no Music attached.
        assertEquals(Arrays.asList("mix.m3u|true|null", "10.wav|false|Evening", "01.wav|false|Morning", "02.wav|false|Noon"), items);
    }

    @Test
    public void recentlyAddedHoldsTheLast32DaysNewestFirst() throws Exception {
        ContentValues old = new ContentValues();
        // 40 days times 86400000 ms per day puts Noon outside the recent window, so it must drop
        // out.
        old.put("date_added", String.valueOf(System.currentTimeMillis() - 40L * 86400000L));
        old.put("date_modified", String.valueOf(System.currentTimeMillis() - 40L * 86400000L));
        mContext.getContentResolver().update(NeMediaStore.Audio.CONTENT_URI, old, "title=?", new String[] { "Noon" });
        ContentValues newest = new ContentValues();
        // One second in the future makes アサ the newest row, so it must come first.
        newest.put("date_added", String.valueOf(System.currentTimeMillis() + 1000));
        mContext.getContentResolver().update(NeMediaStore.Audio.CONTENT_URI, newest, "title=?", new String[] { "アサ" });

        List<String> recent = titles(MusicList.createMusicListWithPlaylistId(mContext, 1, "", "", 1));
        // Three of the four tracks remain: アサ, Morning and Evening, with Noon excluded by its old
        // date.
        assertEquals(3, recent.size());
        assertEquals("アサ", recent.get(0));
        assertTrue(!recent.contains("Noon") && recent.containsAll(Arrays.asList("Morning", "Evening")));
    }
}
