/*
 * Inserts one album, artist and genre, two audio rows sharing that album and artist, a playlist
 * and one playlist member through the ContentResolver, then checks how many rows each NeMediaStore
 * URI returns. Every count is taken after all inserts, so each assertion sees the full set of
 * rows.
 */
package jp.co.zenratix.neplayer.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class NeMediaStoreTest {

    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Selection args are passed as null when none are given, so unparameterised selections work.
     * The cursor is asserted non-null with the URI as the message, so a URI the provider does not
     * answer fails by name.
     */
    private int count(Uri uri, String selection, String... args) {
        Cursor c = mResolver.query(uri, null, selection, args.length == 0 ? null : args, null);
        assertNotNull(uri.toString(), c);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void theProviderAnswersEveryContractUri() {
        ContentValues album = new ContentValues();
        album.put("name", "Blue");
        long albumId = ContentUris.parseId(mResolver.insert(NeMediaStore.Albums.CONTENT_URI, album));
        ContentValues artist = new ContentValues();
        artist.put("name", "Kei");
        long artistId = ContentUris.parseId(mResolver.insert(NeMediaStore.Artists.CONTENT_URI, artist));
        ContentValues genre = new ContentValues();
        genre.put("name", "Jazz");
        assertNotNull(mResolver.insert(NeMediaStore.Genres.CONTENT_URI, genre));
        // The root holds a space, a plus sign and a percent sign. The PlaylistsEx queries below
        // take it as a path, so these characters must come through getContentUri unchanged.
        String root = "/storage/My Music+1%";
        for (int rate : new int[] { 44100, 96000 }) {
            ContentValues audio = new ContentValues();
            audio.put("_data", root + "/Blue/" + rate + ".wav");
            audio.put("title", "T" + rate);
            audio.put("album_id", albumId);
            audio.put("artist_id", artistId);
            audio.put("samplingrate_group", NeMediaStore.Audio.createSamplingrateGroup(rate, 16));
            assertNotNull(mResolver.insert(NeMediaStore.Audio.CONTENT_URI, audio));
        }
        ContentValues playlist = new ContentValues();
        playlist.put("name", "Drive");
        playlist.put("storage_device", "dev");
        long playlistId = ContentUris.parseId(mResolver.insert(NeMediaStore.Playlists.CONTENT_URI, playlist));
        ContentValues member = new ContentValues();
        member.put("playlist_id", playlistId);
        // The member stores a path relative to the root, pointing at the 96000 Hz file inserted
        // above.
        member.put("relative_data", "Blue/96000.wav");
        member.put("play_order", 0);
        assertNotNull(mResolver.insert(NeMediaStore.Playlists.Members.getContentUri(playlistId), member));

        assertEquals(2, count(NeMediaStore.Audio.CONTENT_URI, null));
        assertEquals(1, count(NeMediaStore.Albums.CONTENT_URI, null));
        assertEquals(1, count(NeMediaStore.Artists.CONTENT_URI, null));
        assertEquals(1, count(NeMediaStore.Genres.CONTENT_URI, null));
        assertEquals(1, count(NeMediaStore.Playlists.CONTENT_URI, null));
        assertEquals(1, count(NeMediaStore.Playlists.Members.getContentUri(playlistId), null));
        // Only one album exists, yet AlbumsEx is expected to return two rows, one per audio row
        // inserted for that album.
        assertEquals(2, count(NeMediaStore.AlbumsEx.CONTENT_URI, null));
        assertEquals(2, count(NeMediaStore.AlbumsEx.CONTENT_URI_ARTIST, "artist_id=?", String.valueOf(artistId)));
        assertEquals(1, count(NeMediaStore.PlaylistsEx.getContentUri(root), "playlist_id=?", String.valueOf(playlistId)));
        // With the shorter "/storage/My Music" path the member's relative path no longer matches
        // anything, so the result is empty; the member is found only under the full root.
        assertEquals(0, count(NeMediaStore.PlaylistsEx.getContentUri("/storage/My Music"), null));
    }
}
