/*
 * Static helpers that change Android MediaStore playlists on the "external" volume: add tracks,
 * check whether a name is taken, create, rename and delete playlists, and remove a track. Each
 * call gets a ContentResolver from the given Context and sends its own insert, query, update or
 * delete requests, so no state is kept between calls. The single-track overloads wrap the track in
 * a one-element list and pass it to the list versions. appendPlaylist needs the ID of an existing
 * playlist, while createPlaylist makes the playlist row and fills it in the same call.
 */
package jp.co.zenratix.neplayer.query;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.util.Music;

@Deprecated
public class PlaylistHelper {
	/**
	 * プレイリストに曲追加
	 * 
	 * @param ctx
	 * @param dest
	 * @param tracks
	 */
	public final static void appendPlaylist(Context ctx, int dest, List<Music> tracks) {

		ContentResolver resolver = ctx.getContentResolver();
		ContentValues values = new ContentValues();

		// Each track becomes its own member row, and PLAY_ORDER is the index in this list, so
		// numbering starts at 0 on every call: appending two tracks gives them orders 0 and 1,
		// whatever rows the playlist already holds.
		for (int i = 0; i < tracks.size(); i++) {
			// create new row.
			values = new ContentValues();
			// The members URI and PLAYLIST_ID both use dest, so the row is tied to that playlist
			// in the URI and in its values.
			values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, tracks.get(i).getID());
			values.put(MediaStore.Audio.Playlists.Members.PLAYLIST_ID, dest);
			values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
			resolver.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", dest), values);
		}

	}

	/**
	 * プレイリストに曲追加
	 * 
	 * @param ctx
	 * @param dest
	 * @param track
	 */
	public final static void appendPlaylist(Context ctx, int dest, Music track) {

		// Builds a one-element list so one track goes through the same loop and gets play order 0.
		List<Music> tracks = new ArrayList<Music>();
		tracks.add(track);
		appendPlaylist(ctx, dest, tracks);
	}

	/**
	 * プレイリスト名の重複チェック<br>
	 * <br>
	 * 
	 * @param ctx
	 * @param name
	 *            プレイリスト名<br>
	 * @return true:重複している<br>
	 *         false:重複していない<br>
	 */
	public final static boolean checkExists(Context ctx, String name) {

		String title;
		ContentResolver resolver;
		boolean ret;
		Cursor cursor;

		// The result stays false when there is no resolver, when the query returns null, or when
		// no name matches.
		ret = false;

		resolver = ctx.getContentResolver();
		if (resolver != null) {
			// Playlist exists?
			cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, null);
			if (cursor == null) {
				return false;
			}
			// Every playlist row is scanned, with no early exit on a match, and the match ignores
			// case, so "Rock" counts as taken when "rock" exists.
			if (cursor.moveToFirst()) {
				do {
					// プレイリスト名
					title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
					if (title == null) {
						title = "";
					}
					// A null stored name has become "", so an empty name passed in counts as a
					// duplicate of a nameless playlist.
					if (title.equalsIgnoreCase(name)) {
						ret = true;
					}

				} while (cursor.moveToNext());
			}

			cursor.close();
			cursor = null;

		}
		return ret;
	}

	/**
	 * プレイリストを作成して曲を登録 <br>
	 * 
	 * @param ctx
	 * @param playlist
	 *            プレイリスト名
	 * @param tracks
	 */
	public final static void createPlaylist(Context ctx, String playlist, List<Music> tracks) {

		ContentResolver resolver = ctx.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Playlists.NAME, playlist);
		// The insert returns the URI of the new playlist row, and that URI is what the following
		// lines read the ID from.
		Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
		// The new playlist ID is the last segment of the returned path: a path ending in
		// "/playlists/42" gives dest "42", used as PLAYLIST_ID and to build the members URI by
		// hand.
		String[] pathSegments = uri.getPath().split("/");
		String dest = pathSegments[pathSegments.length - 1];

		// The tracks get play orders 0, 1, 2 and so on, in list order.
		for (int i = 0; i < tracks.size(); i++) {
			ContentValues values2 = new ContentValues();
			values2.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, tracks.get(i).getID());
			values2.put(MediaStore.Audio.Playlists.Members.PLAYLIST_ID, dest);
			values2.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
			resolver.insert(Uri.parse("content://media/external/audio/playlists/" + dest + "/members"), values2);
		}
	}

	public final static void createPlaylist(Context ctx, String playlist, Music track) {

		List<Music> tracks = new ArrayList<Music>();
		tracks.add(track);
		createPlaylist(ctx, playlist, tracks);
	}

	/**
	 * プレイリストから曲を削除 <br>
	 * 
	 * @param ctx
	 * @param playlist
	 * @param del
	 */
	public final static void deleteMusicFromPlaylist(Context ctx, int playlist, Music del) {

		// Deletes every member row with this audio ID from the playlist, so a track that was added
		// twice loses both rows.
		ContentResolver resolver = ctx.getContentResolver();
		resolver.delete(MediaStore.Audio.Playlists.Members.getContentUri("external", playlist),
				MediaStore.Audio.Playlists.Members.AUDIO_ID + "=" + del.getID(), null);

	}

	/**
	 * プレイリストを削除
	 * 
	 * @param ctx
	 * @param dest
	 */
	public final static void deletePlaylist(Context ctx, int dest) {
		// Deletes only the playlists row whose _ID equals dest; nothing in this method touches its
		// member rows.
		ContentResolver resolver = ctx.getContentResolver();
		resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "_ID="
				+ String.valueOf(dest), null);
	}

	/**
	 * プレイリスト名を変更
	 * 
	 * @param ctx
	 * @param id
	 *            プレイリストID
	 * @param playlist
	 *            変更後の名前
	 */
	public final static void updatePlaylistName(Context ctx, int id, String playlist) {
		ContentResolver resolver = ctx.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Playlists.NAME, playlist);
		// Renames only the row with this _ID and does not check for duplicate names; call
		// checkExists first if names must stay unique.
		resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values, "_ID="
				+ String.valueOf(id), null);
	}
}
