/*
 * Builds the playlist listings that the player shows, from MediaStore, as Playlist lists or as a
 * MatrixCursor made by a cursor loader. Each path reads every playlist row, skips rows named
 * "ReOrder playlist" or "Quick list" (case ignored), and asks getCount for the member count of
 * each playlist that is kept. The list builders put placeholder entries first: ID 0 in both, and
 * in getPlaylist also ID 1, carrying the count of recent tracks. The loader writes the same kind
 * of rows, ID 0 unless hidden, then ID 1, then the real playlists. It first recounts members by a
 * path prefix and drops playlists left with none; PlaylistLoaderResult turns its rows back into
 * Playlist objects.
 */
package jp.co.zenratix.neplayer.query;

import android.content.ContentResolver;
import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.util.AbstractCursorLoader;
import jp.co.zenratix.neplayer.util.ILoaderResult;
import jp.co.zenratix.neplayer.util.Playlist;
import jp.co.zenratix.neplayer_ver2.R;

@Deprecated
public class PlaylistList {
	/**
	 * Returns the member count of a playlist, or the recent-track count when id is -1, and returns
	 * 0 when there is no resolver or no cursor.
	 */
	private static int getCount(Context context, int id) {
		ContentResolver resolver;
		Cursor c2;
		int count;

		count = 0;

		resolver = context.getContentResolver();
		if (resolver != null) {
			// id -1 は最近の曲リスト（更新から32日未満の曲）
			if (id == -1) {
				// Whole days come from integer division by 86400 seconds: a file changed 31.9 days
				// ago gives 31 and is counted, one changed 32 days ago gives 32 and is not. The
				// sort order has no effect on the count.
				c2 = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
						"(strftime('%s','now')-date_modified)/86400<32", null, "date_modified desc");
			} else {
				// Only the number of rows is read, so the PLAY_ORDER sort does not change the
				// result.
				c2 = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", id), null, null, null,
						MediaStore.Audio.Playlists.Members.PLAY_ORDER);
			}
			if (c2 != null) {
				count = c2.getCount();
				c2.close();
				c2 = null;
			}
		}
		return count;
	}

	/**
	 * Builds the loader with the create-playlist row (ID 0) shown.
	 */
	public static Loader<Cursor> createPlaylistCursorLoader(Context context, String dataPrefix) {
		return new PlaylistCursorLoader(context, dataPrefix, false);
	}

	public static Loader<Cursor> createPlaylistCursorLoader(Context context, String dataPrefix,
			boolean mIsHiddenCreatePlayListCell) {
		return new PlaylistCursorLoader(context, dataPrefix, mIsHiddenCreatePlayListCell);
	}

	public static List<Playlist> getMusicDataAdd(Context context) {

		Cursor c1;
		String title;
		int id;
		ContentResolver resolver;
		Playlist item;
		List<Playlist> playlistdata;

		// A placeholder with ID 0 and an empty name leads the list, ahead of any real playlist.
		playlistdata = new ArrayList<Playlist>();
		item = new Playlist();
		item.setID(0L);
		item.setPlaylist("");
		playlistdata.add(item);

		resolver = context.getContentResolver();
		if (resolver != null) {
			// Playlist exists?
			c1 = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, null);
			if (c1 == null) {
				// Returns null instead of a list when the query fails, so callers must handle both
				// null and a list that holds only the placeholder.
				return null;
			}
			if (c1.moveToFirst()) {
				do {
					item = new Playlist();
					title = c1.getString(c1.getColumnIndex(MediaStore.Audio.Playlists.NAME));
					if (title == null) {
						title = "";
					}
					id = c1.getInt(c1.getColumnIndex(MediaStore.Audio.Playlists._ID));

					// In a do-while loop, continue jumps to the moveToNext test, so skipping a row
					// still moves the cursor on.
					if (title.equalsIgnoreCase("ReOrder playlist") || title.equalsIgnoreCase("Quick list")) {
						continue;
					}
					item.setPlaylist(title);
					item.setID(id);
					// Each playlist that is kept costs one more query for its member count.
					item.setCount(getCount(context, id));
					playlistdata.add(item);
				} while (c1.moveToNext());
			}
			c1.close();

		}
		return playlistdata;
	}

	/**
	 * プレイリストの一覧を取得
	 * 
	 * @param context
	 * @return
	 */
	public static List<Playlist> getPlaylist(Context context) {
		Cursor c1;
		String title;
		int id;
		ContentResolver resolver;
		Playlist item;
		List<Playlist> playlistdata;

		playlistdata = new ArrayList<Playlist>();
		item = new Playlist();
		item.setID(0L);
		item.setPlaylist("");
		playlistdata.add(item);

		// A second placeholder, ID 1 with an empty name, carries the count of tracks changed
		// within the last 32 days, from the -1 branch of getCount.
		item = new Playlist();
		item.setID(1L);
		item.setPlaylist("");
		item.setCount(getCount(context, -1));
		playlistdata.add(item);

		resolver = context.getContentResolver();
		if (resolver != null) {
			// Playlist exists?
			c1 = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, null);
			if (c1 == null) {
				// As in getMusicDataAdd, a failed query gives null even though placeholders were
				// already built.
				return null;
			}
			if (c1.moveToFirst()) {
				do {
					item = new Playlist();
					title = c1.getString(c1.getColumnIndex(MediaStore.Audio.Playlists.NAME));
					if (title == null) {
						title = "";
					}
					id = c1.getInt(c1.getColumnIndex(MediaStore.Audio.Playlists._ID));

					if (title.equalsIgnoreCase("ReOrder playlist") || title.equalsIgnoreCase("Quick list")) {
						continue;
					}
					item.setPlaylist(title);
					item.setID(id);
					item.setCount(getCount(context, id));
					playlistdata.add(item);
				} while (c1.moveToNext());
			}
			c1.close();

		}
		return playlistdata;
	}

	/**
	 * プレイリストリスト用ローダ結果、変換クラス<br>
	 * <br>
	 */
	public static class PlaylistLoaderResult implements ILoaderResult<Playlist> {
		/**
		 * Reads the columns by the names that createCursor gives its MatrixCursor: "_id",
		 * "playlist" and "count".
		 */
		@Override
		public Playlist getData(Cursor cursor) {
			Playlist playlistdata = new Playlist();

			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
			String playlist = cursor.getString(cursor.getColumnIndex("playlist"));
			int count = cursor.getInt(cursor.getColumnIndex("count"));

			playlistdata.setID(id);
			playlistdata.setPlaylist(playlist);
			playlistdata.setCount(count);

			return playlistdata;
		}
	}

	/**
	 * プレイリスト一覧用カーソルローダ<br>
	 * <br>
	 */
	private static class PlaylistCursorLoader extends AbstractCursorLoader {
		/**
		 * When true, the create-playlist row with ID 0 is left out of the cursor.
		 */
		private final boolean mIsHiddenCreatePlayListCell;

		public PlaylistCursorLoader(Context context, String filter, boolean isHiddenCreatePlayListCell) {
			// The path prefix travels as args[0] and is read back in createCursor; it may be null.
			super(context, new Object[] { filter });
			mIsHiddenCreatePlayListCell = isHiddenCreatePlayListCell;
		}

		@Override
		protected AbstractCursor createCursor(final Context context, final Object[] args) {
			String dataPrefix = (String) args[0];
			String title;
			int id;
			ContentResolver resolver;
			Cursor c1, c2;

			resolver = context.getContentResolver();
			// Playlist exists?
			c1 = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, null);
			if (c1 == null) {
				return null;
			}
			// The first pass collects playlists and their full member counts; the block below may
			// replace or discard those counts.
			List<Playlist> listItems = new ArrayList<Playlist>(c1.getCount());
			if (c1.moveToFirst()) {
				do {
					Playlist item = new Playlist();
					title = c1.getString(c1.getColumnIndex(MediaStore.Audio.Playlists.NAME));
					if (title == null) {
						title = "";
					}
					id = c1.getInt(c1.getColumnIndex(MediaStore.Audio.Playlists._ID));

					if (title.equalsIgnoreCase("ReOrder playlist") || title.equalsIgnoreCase("Quick list")) {
						continue;
					}
					item.setPlaylist(title);
					item.setID(id);
					item.setCount(getCount(context, id));
					listItems.add(item);
				} while (c1.moveToNext());
			}
			c1.close();

			{
				// The member query matches on the _data path: prefix "/storage/sd" is bound as
				// "/storage/sd%". With no prefix, "1=1" matches every member, so the counts equal
				// plain membership.
				String whereClause = "";
				Integer count;
				List<Object> whereArgs = new ArrayList<Object>();

				if (dataPrefix != null) {
					// データベースの　_dataカラムの先頭文字が引数で受け取った文字列と一致するか
					whereClause += "_data LIKE ?";
					whereArgs.add(new StringBuilder().append(dataPrefix).append("%").toString());
				} else {
					whereClause += "1=1";
				}

				// 登録されていないプレイリストはデータがないはずなので検索対象外にする
				// なのでデータ数は再チェックする
				for (int i = listItems.size() - 1; i >= 0; i--) {

					// count starts at 0 for each playlist, so a null cursor counts as empty and
					// the playlist is dropped. The loop runs from the last index down, so
					// remove(i) never shifts an item that has not been checked yet.
					count = 0;
					Playlist p = listItems.get(i);
					c2 = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", p.getID()),
							new String[] { "_id" }, whereClause, (String[]) whereArgs.toArray(new String[0]), null);
					if (c2 != null) {
						count = c2.getCount();
						c2.close();
						c2 = null;
					}

					// A playlist with no members under the prefix is removed from the list;
					// otherwise its count becomes the filtered one.
					if (count > 0) {
						p.setCount(count);
					} else {
						listItems.remove(i);
					}
				}
			}

			// These column names must match the ones that PlaylistLoaderResult reads.
			MatrixCursor matrixCursor = new MatrixCursor(
					new String[] { "_id", "playlist", "count" });

			// Rows with ID 0 and ID 1 come before the real playlists, both with count 0; here,
			// unlike getPlaylist, no recent-track count is worked out.
			if (!mIsHiddenCreatePlayListCell) {
				/*
				 * + create playlist cell
				 */
				matrixCursor.addRow(new Object[] { 0, "", 0 });
			}
			/*
			 * + recently played list
			 */
			matrixCursor.addRow(new Object[] { 1,
					context.getResources().getString(R.string.label_resentplaylist), 0 });
			/*
			 * + playlist
			 */
			for (Playlist d : listItems) {
				matrixCursor.addRow(new Object[] { d.getID(), d.getPlaylist(), d.getCount() });
			}

			matrixCursor.getCount();
			// register for this uri change
			matrixCursor.setNotificationUri(context.getContentResolver(),
					MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI);
			return matrixCursor;
		}
	}
}
