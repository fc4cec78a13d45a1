/*
 * Creates, edits, exports and imports playlists kept in the app's NeMediaStore provider, where
 * each member row stores a path relative to a storage root instead of the full track URL. Every
 * write goes through the context's ContentResolver: the playlist row holds name, storage device
 * and added/modified times, and each member row holds relative_data, playlist_id and play_order.
 * The create, append, delete and reorder paths all use getRelativePath, and createPlaylistMember
 * filters tracks whose URL reduces to an empty relative path. Import parses a text file, deletes
 * any playlist with the same name and then calls createPlaylist, while export writes the same text
 * format.
 */
package jp.co.zenratix.neplayer.query2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.zenratix.neplayer.media.NeMediaStore;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.StringUtil;

public class PlaylistHelper {
    /**
     * Wraps the single track in a one-element list, so it is stored with play_order 0.
     */
    public static final void createPlaylist(Context context, String storageDevice, String rootPath, String name, Music music) {
        List<Music> musics = new ArrayList<Music>();
        musics.add(music);
        createPlaylist(context, storageDevice, rootPath, name, musics);
    }

    /**
     * Returns null when the URL reduces to an empty relative path, and callers treat null as "skip
     * this track".
     */
    private static final ContentValues createPlaylistMember(long playlistId, String data, String rootPath, int play_order) {
        String relative_data = getRelativePath(data, rootPath);
        if (relative_data.length() > 0) {
            ContentValues values = new ContentValues();
            values.put("relative_data", relative_data);
            values.put("playlist_id", playlistId);
            values.put("play_order", play_order);
            return values;
        }
        return null;
    }

    public static final void createPlaylist(Context context, String storageDevice, String rootPath, String name, List<Music> musics) {
        // One timestamp is taken up front so added and modified are identical on the new row.
        long now = Calendar.getInstance().getTimeInMillis();
        ContentResolver cr = context.getContentResolver();
        if (cr != null) {
            ContentValues cv1 = new ContentValues();
            cv1.put("name", name);
            cv1.put("storage_device", storageDevice);
            cv1.put("added", now);
            cv1.put("modified", now);
            Uri newUri = cr.insert(NeMediaStore.Playlists.CONTENT_URI, cv1);

            // The new playlist id is the last path segment of the URI returned by insert, parsed
            // as a long; a non-numeric segment makes parseLong throw NumberFormatException.
            String segment = newUri.getLastPathSegment();
            long playlist_id = Long.parseLong(segment);
            // Members get play_order equal to their list index from 0, and a skipped track leaves
            // a gap: if the second of three is skipped, the stored orders are 0 and 2.
            for (int i = 0; i < musics.size(); i++) {
                ContentValues values = createPlaylistMember(playlist_id, musics.get(i).getUrl(), rootPath, i);
                if (values != null) {
                    cr.insert(NeMediaStore.Playlists.Members.getContentUri(playlist_id), values);
                }
            }
        }
    }

    /**
     * Wraps the single track in a one-element list and appends it after the playlist's current
     * highest play_order.
     */
    public static final void appendPlaylist(Context context, String rootPath, long playlist_id, Music music) {
        List<Music> musics = new ArrayList<Music>();
        musics.add(music);
        appendPlaylist(context, rootPath, playlist_id, musics);

    }

    public static final void appendPlaylist(Context context, String rootPath, long playlist_id, List<Music> musics) {
        long now = Calendar.getInstance().getTimeInMillis();
        long last_order = 0;
        ContentResolver cr = context.getContentResolver();
        if (cr != null) {
            // The projection is a raw SQL aggregate, so its single result column is the highest
            // play_order among this playlist's members.
            final String[] cols = new String[]{"MAX(play_order) as max_id"};
            Cursor cursor = cr.query(NeMediaStore.Playlists.Members.getContentUri(playlist_id), cols,
                    "playlist_id=?", new String[]{String.valueOf(playlist_id)}, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    last_order = cursor.getLong(0);
                }
                cursor.close();
            }

            // New members are numbered after the current maximum: with a maximum of 4, three
            // appended tracks get 5, 6 and 7. When nothing is read, last_order stays 0 and
            // numbering starts at 1.
            int base_play_order = (int) last_order;
            base_play_order++;
            for (int i = 0; i < musics.size(); i++) {
                ContentValues values = createPlaylistMember(playlist_id, musics.get(i).getUrl(), rootPath, base_play_order + i);
                if (values != null) {
                    cr.insert(NeMediaStore.Playlists.Members.getContentUri(playlist_id), values);
                    // The playlist's modified time is rewritten after each inserted member, always
                    // with the same now value, and not at all if every track was skipped.
                    ContentValues map = new ContentValues();
                    map.put("modified", now);
                    cr.update(NeMediaStore.Playlists.CONTENT_URI, map, "_id=?", new String[]{String.valueOf(playlist_id)});
                }
            }
        }
    }

    /**
     * Removes every occurrence of rootPath from path, then strips one leading '/'; for example
     * '/sd/music/a.mp3' with root '/sd' gives 'music/a.mp3', and a path equal to the root gives an
     * empty string.
     */
    private static final String getRelativePath(String path, String rootPath) {
        String ret = path.replace(rootPath, "");
        if (ret.length() > 0) {
            if (ret.charAt(0) == '/') {
                ret = ret.substring(1);
            }
            return ret;
        }
        return "";
    }

    public static final void deleteMusicFromPlaylist(Context context, String rootPath, long playlistId, Music music) {
        long now = Calendar.getInstance().getTimeInMillis();
        // When the URL reduces to an empty relative path, nothing is deleted and the modified time
        // is left alone.
        String relative = getRelativePath(music.getUrl(), rootPath);
        if (relative.length() > 0) {
            ContentResolver cr = context.getContentResolver();
            if (cr != null) {
                // Removes every member row of this playlist that has the same relative path, so
                // duplicate entries of one track all go.
                cr.delete(NeMediaStore.Playlists.Members.getContentUri(playlistId),
                        "playlist_id=? AND relative_data=?",
                        new String[]{String.valueOf(playlistId), relative});
                ContentValues map = new ContentValues();
                map.put("modified", now);
                cr.update(NeMediaStore.Playlists.CONTENT_URI, map, "_id=?", new String[]{String.valueOf(playlistId)});
            }

        }
    }

    /**
     * Sets play_order to each track's index in the given list, matching rows by relative path.
     * Rows whose path is not in the list keep their old order, and duplicate paths all get the
     * same index. The modified time is not touched.
     */
    public static final void orderPlaylist(Context context, String rootPath, long playlistId, List<Music> musics) {
        ContentResolver cr = context.getContentResolver();
        ContentValues map = new ContentValues();
        for (int i = 0; i < musics.size(); i++) {
            String relative = getRelativePath(musics.get(i).getUrl(), rootPath);
            map = new ContentValues();
            map.put("play_order", i);
            cr.update(NeMediaStore.Playlists.Members.getContentUri(playlistId), map,
                    "playlist_id=? AND relative_data=?", new String[]{String.valueOf(playlistId), relative});
        }
    }

    /**
     * Rewrites the name and stamps the current time as modified in a single update.
     */
    public static final void updatePlaylistName(Context context, int playlistId, String name) {
        long now = Calendar.getInstance().getTimeInMillis();
        ContentResolver cr = context.getContentResolver();
        ContentValues map = new ContentValues();
        map.put("name", name);
        map.put("modified", now);
        cr.update(NeMediaStore.Playlists.CONTENT_URI, map, "_id=?", new String[]{String.valueOf(playlistId)});
    }

    /**
     * 指定したプレイリストをファイルにエクスポートします.
     *
     * @param context    コンテキスト
     * @param playlistId プレイリストID
     * @param volume     ボリューム名
     * @param rootPath   出力先フォルダ
     * @param name       プレイリスト名
     * @param filename   出力ファイル名
     * @return プレイリストを取得できなかった場合は false
     */
    public static boolean exportPlaylist(Context context, long playlistId, String volume, String rootPath, String name, String filename) {
        // The paths are collected first so the cursor is closed before any file I/O begins.
        final List<String> datas = new ArrayList<String>();
        {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = null;
            try {
                String[] projection = new String[]{"relative_data"};
                // Reads relative paths from the PlaylistsEx view for the given volume, sorted by
                // play_order so the file keeps the playlist's order.
                cursor = cr.query(NeMediaStore.PlaylistsEx.getContentUri(volume),
                        projection, "playlist_id=?",
                        new String[]{String.valueOf(playlistId)},
                        "play_order");
                // Returns false without writing a file; the finally block still runs and finds the
                // cursor null.
                if (cursor == null) {
                    return false;
                }

                if (cursor.moveToFirst()) {
                    do {
                        datas.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }


        PrintWriter pw = null;
        try {
            File file = new File(rootPath, filename);
            pw = new PrintWriter(
                    new BufferedWriter(new FileWriter(file)));

            // The first line is the header that importPlaylist reads to restore the name, and each
            // later line is one relative path; an empty playlist yields a file with only this
            // header.
            pw.println("#PLAYLIST:"+name);

            for (String data : datas) {
                pw.println(data);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
        // PrintWriter swallows write IOExceptions and only records them, so the error flag is read
        // after close and a failed write is reported as false.
        return !pw.checkError();
    }

    /**
     * Returns true only when every listed path exists under rootPath; missing entries are dropped,
     * but the playlist is still created without them. An IOException while opening or reading the
     * file reaches the caller.
     */
    public static boolean importPlaylist(Context context, String storage_device, String rootPath, String path) throws IOException {
        List<String> datas = new ArrayList<String>();
        File infile = new File(path);
        // The name starts as StringUtil.getPreffix of the file name and is replaced by any
        // '#PLAYLIST:' header.
        String name = StringUtil.getPreffix(infile.getName());

        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(new FileInputStream(infile), StandardCharsets.UTF_8))) {
            String line;
            for (; ; ) {
                line = br.readLine();
                if (line == null) {
                    break;
                }
                // The header check must run before the general '#' skip, because the header line
                // also starts with '#'; if several headers appear, the last one wins.
                if (line.startsWith("#PLAYLIST:")) {
                    name = line.substring("#PLAYLIST:".length());
                }
                if (line.startsWith("#")) {
                    // コメント行は読み飛ばし
                    continue;
                }
                if (line.isEmpty()) {
                    continue;
                }
                datas.add(line);
            }
        }

        boolean complete = true;
        List<Music> musics = new ArrayList<>(datas.size());
        for (String data : datas) {
            // Each entry is resolved against rootPath only to test that the file exists. The
            // stored URL stays the relative text, which getRelativePath in createPlaylist leaves
            // unchanged except for a leading '/' when the text does not contain rootPath.
            File file = new File(rootPath, data);
            if (file.exists()) {
                Music music = new Music();
                music.setUrl(data);
                musics.add(music);
            } else {
                complete = false;
            }
        }
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            String[] columns = new String[]{"_id"};
            String where = "name=?";
            String[] whereVal = new String[]{name};
            // Every playlist that matches this name through name=? is deleted, on any storage
            // device since the query has no storage_device filter, so an import replaces a
            // playlist instead of duplicating it.
            cursor = cr.query(NeMediaStore.Playlists.CONTENT_URI, columns, where, whereVal, "name");
            // If the lookup fails, nothing is deleted or created and the result is false.
            if (cursor == null) {
                return false;
            }
            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(0);

                    deletePlaylist(context, id);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The new playlist is created only after the deletes, so the name lookup above cannot
        // catch it.
        createPlaylist(context, storage_device, rootPath, name, musics);
        return complete;
    }

    /**
     * Deletes the playlist row with this _id; it does nothing when there is no resolver.
     */
    public static final void deletePlaylist(Context context, long id) {
        ContentResolver cr = context.getContentResolver();
        if (cr != null) {
            cr.delete(NeMediaStore.Playlists.CONTENT_URI, "_id=?",
                    new String[]{String.valueOf(id)});
        }
    }

    /**
     * 同じプレイリスト名があるかどうか調べます.
     *
     * @param context        コンテキスト
     * @param storage_device ストレージデバイス
     * @param playlistname   プレイリスト名
     * @return 同じ名前があれば true
     */
    public static final boolean checkExists(Context context, String storage_device, String playlistname) {

        // Names are compared in Java with equalsIgnoreCase, so 'Rock' matches 'rock'. Only
        // playlists on the given storage device are checked, and a null name counts as empty.
        ContentResolver cr = context.getContentResolver();
        if (cr != null) {
            Cursor cursor = cr.query(NeMediaStore.Playlists.CONTENT_URI,
                    new String[]{"name"},
                    "storage_device=?",
                    new String[]{storage_device},
                    null);
            if (cursor == null) {
                return false;
            }
            if (cursor.moveToFirst()) {
                do {
                    String s = cursor.getString(0);
                    if (s == null) {
                        s = "";
                    }
                    if (s.equalsIgnoreCase(playlistname)) {
                        // The cursor is closed before the early return because this method has no
                        // finally block.
                        cursor.close();
                        return true;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return false;
    }

    /**
     * プレイリスト名を取得します.
     *
     * @param context    コンテキスト
     * @param playlistID プレイリストID
     * @return プレイリスト名
     */
    public static String getPlaylistName(Context context, int playlistID) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(NeMediaStore.Playlists.CONTENT_URI,
                    new String[]{"name"},
                    "_id=?",
                    new String[]{String.valueOf(playlistID)},
                    "name");

            // Stays empty when no row has this id or the query fails.
            String playlistName = "";
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    playlistName = cursor.getString(0);
                }
            }
            return playlistName;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
