/*
 * Supplies playlist lists to the UI in two forms: a Loader that reads NeMediaStore playlists for
 * one storage device into an in-memory MatrixCursor, and synchronous methods that read the
 * platform MediaStore playlists into Playlist lists. PlaylistLoaderResult turns a row of that
 * MatrixCursor back into a Playlist, so its column names must match the ones the loader builds.
 * The synchronous lists start with fixed entries, id 0 and in getPlaylist also id 1, ahead of the
 * real playlists, and getCount supplies their track counts with one query per playlist.
 */
package jp.co.zenratix.neplayer.query2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.media.NeMediaStore;
import jp.co.zenratix.neplayer.util.AbstractCursorLoader;
import jp.co.zenratix.neplayer.util.ILoaderResult;
import jp.co.zenratix.neplayer.util.Playlist;

public class PlaylistList {

    /**
     * Looks columns up by the names _id, playlist and count that createCursor builds, so column
     * order does not matter; the id is read as an int and widened to long.
     */
    public static class PlaylistLoaderResult implements ILoaderResult<Playlist> {
        @Override
        public Playlist getData(Cursor cursor) {
            Playlist item = new Playlist();

            long id = cursor.getInt(cursor.getColumnIndex("_id"));
            String playlist = cursor.getString(cursor.getColumnIndex("playlist"));
            int count = cursor.getInt(cursor.getColumnIndex("count"));

            item.setID(id);
            item.setPlaylist(playlist);
            item.setCount(count);
            return item;
        }
    }

    /**
     * This overload passes is_hidden as false, so the extra id-0 row is included.
     */
    public static Loader<Cursor> createPlaylistCursorLoader(Context context, final String storage_device, String label_add) {
        return new PlaylistCursorLoader(context, storage_device, label_add, false);
    }
    public static Loader<Cursor> createPlaylistCursorLoader(Context context, final String storage_device, String label_add, boolean is_hidden) {
        return new PlaylistCursorLoader(context, storage_device, label_add, is_hidden);
    }

    private static class PlaylistCursorLoader extends AbstractCursorLoader {
        /**
         * When true, createCursor leaves out the id-0 row that would otherwise come first.
         */
        private final boolean mIsHiddenCreatePlayListCell;

        public PlaylistCursorLoader(Context context, String storage_device, String label_add, boolean is_hidden) {
            // The arguments are packed into an array, and createCursor reads the storage device
            // back from index 0.
            super(context, new Object[]{storage_device, label_add});
            mIsHiddenCreatePlayListCell = is_hidden;
        }

        @Override
        protected AbstractCursor createCursor(Context context, Object[] args) {
            String storage_device = (String) args[0];
            List<Playlist> playlists = new ArrayList<>();
            Playlist item = null;

            // Gets this storage device's playlists, sorted by name.
            Cursor cursor = context.getContentResolver().query(NeMediaStore.Playlists.CONTENT_URI,
                    new String[]{
                            "_id",
                            "name"},
                    "storage_device=?",
                    new String[]{storage_device},
                    "name");
            // A failed query yields a null cursor from the loader.
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst()) {
                do {
                    item = new Playlist();
                    long id = cursor.getLong(0);
                    String name = cursor.getString(1);
                    item.setPlaylist(name);
                    item.setID(id);
                    // The loader does not count members, so every count is 0.
                    item.setCount(0);

                    playlists.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();

            {
                // The provider rows are copied into a MatrixCursor with the columns
                // PlaylistLoaderResult expects, renaming name to playlist.
                MatrixCursor matrixCursor = new MatrixCursor(new String[]{
                        "_id",
                        "playlist",
                        "count",
                });
                // When not hidden, the first row has id 0, an empty name and count 0, ahead of the
                // sorted playlists.
                if (!mIsHiddenCreatePlayListCell) {
                    // プレイリスト作成用のセル
                    matrixCursor.addRow(new Object[]{Integer.valueOf(0), "", Integer.valueOf(0)});
                }
                for (Playlist p : playlists) {
                    matrixCursor.addRow(new Object[]{
                            Long.valueOf(p.getID()),
                            p.getPlaylist(),
                            Integer.valueOf(p.getCount()),
                    });
                }
                matrixCursor.getCount();
                // Registering the Playlists URI lets change notifications on that URI reach
                // observers of this cursor.
                matrixCursor.setNotificationUri(context.getContentResolver(),
                        NeMediaStore.Playlists.CONTENT_URI);
                return matrixCursor;
            }
        }
    }

    /**
     * プレイリストIDからプレイリストの曲数を取得します.
     *
     * @param context    コンテキスト
     * @param playlistId プレイリストID
     * @return 曲数
     */
    private static int getCount(Context context, int playlistId) {
        int count = 0;
        ContentResolver cr = context.getContentResolver();
        if (cr != null) {
            Cursor cursor;
            // Id -1 asks for the fixed entry (row id 1) counting audio files modified within the last
            // 32 days. The age in whole days is (now − date_modified) / 86400 in seconds, so an age of
            // 2,764,799 seconds (31 days) passes and 2,764,800 (32 days) does not.
            if (playlistId == -1) {
                cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        null, "(strftime('%s','now')-date_modified)/86400<32",
                        null, "date_modified desc");
            } else {
                // Any other id counts the rows in the platform MediaStore members table of that
                // playlist on the external volume.
                cursor = cr.query(
                        MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                        null, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
            }
            // A failed query leaves the count at 0.
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        }
        return count;
    }

    /**
     * プレイリスト一覧を取得します.
     *
     * @param context コンテキスト
     * @return プレイリストのリスト
     */
    public static List<Playlist> getPlaylist(Context context) {
        // Entry id 0 with an empty name comes first, and entry id 1 holds the recent-files count;
        // real playlists follow in the provider's default order.
        List<Playlist> playlists = new ArrayList<Playlist>();
        Playlist item = new Playlist();
        item.setID(0L);
        item.setPlaylist("");
        playlists.add(item);
        item = new Playlist();
        item.setID(1L);
        item.setPlaylist("");
        item.setCount(getCount(context, -1));
        playlists.add(item);
        ContentResolver cr = context.getContentResolver();
        if (cr != null) {
            Cursor cursor = cr.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    null, null, null, null);
            // A failed query returns null and discards the fixed entries already built.
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst()) {
                do {
                    item = new Playlist();
                    String name = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Playlists.NAME));
                    if (name == null)
                        name = "";

                    int id = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Audio.Playlists._ID));

                    // Playlists named 'ReOrder playlist' or 'Quick list', in any letter case, are
                    // left out. A continue inside a do-while jumps to the while test, so the
                    // cursor still advances.
                    if (name.equalsIgnoreCase("ReOrder playlist")
                            || name.equalsIgnoreCase("Quick list")) {
                        continue;
                    }
                    item.setPlaylist(name);
                    item.setID(id);
                    // Each listed playlist costs one more query to count its members.
                    item.setCount(getCount(context, id));
                    playlists.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return playlists;
    }

    /**
     * Works like getPlaylist, except that only the id-0 entry comes before the real playlists and
     * there is no recent-files entry.
     */
    public static List<Playlist> getMusicDataAdd(Context context) {
        List<Playlist> playlists = new ArrayList<Playlist>();
        Playlist item = new Playlist();
        item.setID(0L);
        item.setPlaylist("");
        playlists.add(item);

        ContentResolver cr = context.getContentResolver();
        if (cr != null) {
            Cursor cursor = cr.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    null, null, null, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst()) {
                do {
                    item = new Playlist();
                    String name = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Playlists.NAME));
                    if (name == null)
                        name = "";

                    int id = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Audio.Playlists._ID));
                    if (name.equalsIgnoreCase("ReOrder playlist")
                            || name.equalsIgnoreCase("Quick list")) {
                        continue;
                    }
                    item.setPlaylist(name);
                    item.setID(id);

                    item.setCount(getCount(context, id));

                    playlists.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return playlists;
    }

    /**
     * Try-with-resources closes the cursor on every path and skips close when it is null. Returns
     * null when the resolver, the query or the row is missing; the count is always 0.
     */
    public static Playlist getPlaylistById(Context context, long playlist_id) {
        ContentResolver cr = context.getContentResolver();
        if (cr == null) {
            return null;
        }
        try (Cursor cursor = cr.query(NeMediaStore.Playlists.CONTENT_URI,
                new String[]{
                        "_id",
                        "name"},
                "_id=?",
                new String[]{String.valueOf(playlist_id)},
                "name")) {
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst()) {
                Playlist item = new Playlist();
                long id = cursor.getLong(0);
                String name = cursor.getString(1);
                item.setPlaylist(name);
                item.setID(id);
                item.setCount(0);
                return item;
            }
        }
        return null;
    }
}
