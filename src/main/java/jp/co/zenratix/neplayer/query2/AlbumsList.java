/*
 * Builds album queries against the album URIs of NeMediaStore, as CursorLoaders for lists and
 * search, as a search count or Music list, or as one-row lookups, and turns cursor rows into
 * Albums. Every selection starts with a storage_type filter, or "1=1" when storage_type is 0, so
 * each later condition can be added with " AND". An artist filter switches the URI to
 * CONTENT_URI_ARTIST. Search goes through a QueryParameter built from HiraKanaHelper. Every query
 * here projects the same six columns, which AlbumsLoaderResult reads by name.
 */
package jp.co.zenratix.neplayer.query2;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.media.NeMediaStore;
import jp.co.zenratix.neplayer.util.Albums;
import jp.co.zenratix.neplayer.util.ILoaderResult;
import jp.co.zenratix.neplayer.util.Music;

public class AlbumsList {

	/**
	 * All four sentinels share -1 and mean "no filter on this field", so an ID of -1 can never be
	 * used as a real filter value.
	 */
	public static final int ALL_ARTIST = -1; // これを含むアルバムすべて
	public static final int ALL_GENRE = -1; // これを含むアルバムすべて
	public static final int ALL_BIT = -1; // これを含むアルバムすべて
	public static final int ALL_SAMPLINGRATE = -1; // これを含むアルバムすべて

	/**
	 * アルバム検索：カーソルローダー作成
	 * 
	 * @param context
	 * @param storage_type
	 * @param search
	 *            文字列
	 * @return
	 */
	public static Loader<Cursor> createAlbumSearchCursorLoader(Context context, int storage_type, String search) {
		QueryParameter param = createQueryAlbumSearch(storage_type, search);
		return param.createCursorLoader(context);
	}

	/**
	 * アルバム：検索：List作成
	 * 
	 * @param context
	 * @param storage_type
	 * @param search
	 *            文字列
	 * @return
	 */
	public static List<Music> createAlbumSearchList(Context context, int storage_type, String search) {
		QueryParameter param = createQueryAlbumSearch(storage_type, search);
		return param.getDataList(context.getContentResolver(), new MusicList.MusicLoaderResult(context.getResources()));
	}

	/**
	 * アルバムリスト：カーソルローダー作成
	 * 
	 * @param context
	 * @param storage_type
	 * @param artist_id
	 *            アーティストID/all
	 * @param genre_id
	 * @param bit
	 * @param samplingrate
	 * @return
	 */
	public static Loader<Cursor> createAlbumsCursorLoader(Context context, int storage_type, long artist_id,
			long genre_id, int bit, int samplingrate) {
		List<String> whereArgs;
		StringBuilder whereclause;
		Uri uri;
		if (context.getContentResolver() == null)
			return null;

		whereArgs = new ArrayList<String>();
		whereclause = new StringBuilder();

		// storage_type 0 adds no restriction. "1=1" keeps the clause valid SQL so that each later
		// part can start with " AND" without checking whether it comes first.
		if (storage_type != 0) {
			whereclause.append("storage_type=?");
			whereArgs.add(String.valueOf(storage_type));
		} else {
			whereclause.append("1=1");
		}

		// Filtering by artist also switches to the artist URI; without it the plain album URI is
		// used.
		if (artist_id != ALL_ARTIST) {
			whereclause.append(" AND artist_id=?");
			whereArgs.add(String.valueOf(artist_id));
			uri = NeMediaStore.AlbumsEx.CONTENT_URI_ARTIST;
		} else {
			uri = NeMediaStore.AlbumsEx.CONTENT_URI;
		}

		// The sampling filter applies only when both bit and samplingrate are given; passing just
		// one of them filters nothing. createSamplingrateGroup turns the pair into one value,
		// which is matched against samplingrate_group.
		if (bit != ALL_BIT && samplingrate != ALL_SAMPLINGRATE) {
			long data = NeMediaStore.Audio.createSamplingrateGroup(samplingrate, bit);
			whereclause.append(" AND samplingrate_group=?");
			whereArgs.add(String.valueOf(data));
		}

		// Rows come sorted by the "key" column, and the projection matches the names
		// AlbumsLoaderResult reads.
		return new CursorLoader(context, uri,
				new String[] { "_id", "NUMBER_OF_SONGS", "name", "artist", "bit", "frequency" },
				whereclause.toString(), (String[]) whereArgs.toArray(new String[0]), "key");
	}

	/**
	 * アルバム検索：パラメータ作成
	 * 
	 * @param storage_type
	 * @param search
	 *            文字列
	 * @return
	 */
	public static QueryParameter createQueryAlbumSearch(int storage_type, String search) {
		List<String> args;
		StringBuilder sql;

		// The helper builds the text-match fragment on the album column from the search string.
		MusicList.HiraKanaHelper helper = new MusicList.HiraKanaHelper("album", search);

		args = new ArrayList<String>();
		sql = new StringBuilder();
		if (storage_type != 0) {
			sql.append("storage_type=?");
			args.add(String.valueOf(storage_type));
		} else {
			sql.append("1=1");
		}

		// The helper fragment is always added, and album<>'' leaves out albums with an empty name.
		sql.append(" AND " + helper.getSQL() + " AND album<>''");
		// The helper arguments are bound only for a non-empty search, so the placeholders in the
		// fragment are filled only in that case.
		if (search != null && search.length() > 0) {
			args.addAll(helper.getArgs());
		}

		return new QueryParameter(NeMediaStore.AlbumsEx.CONTENT_URI,
				new String[] { "_id", "NUMBER_OF_SONGS", "name", "artist", "bit", "frequency" },
				sql.toString(), args.toArray(new String[0]), "key");
	}

	/**
	 * 単一データを取得
	 * 
	 * @param context
	 * @param storage_type
	 * @param album
	 *            アルバムID
	 * @param artist_id
	 *            アーティストID/all
	 * @return
	 */
	public static Albums getAlbumArtistById(Context context, int storage_type, long album, long artist_id) {
		Albums albums;
		Cursor c;
		List<String> whereArgs;
		StringBuilder whereclause;
		if (context.getContentResolver() == null)
			return null;

		Uri uri = NeMediaStore.AlbumsEx.CONTENT_URI;
		whereArgs = new ArrayList<String>();
		whereclause = new StringBuilder();

		if (storage_type != 0) {
			whereclause.append("storage_type=?");
			whereArgs.add(String.valueOf(storage_type));
		} else {
			whereclause.append("1=1");
		}
		// The album ID condition is always added, so at most the rows for that album match.
		whereclause.append(" AND album._id=?");
		whereArgs.add(String.valueOf(album));

		// As in createAlbumsCursorLoader, giving an artist switches to the artist URI.
		if (artist_id != AlbumsList.ALL_ARTIST) {
			whereclause.append(" AND artist_id=?");
			whereArgs.add(String.valueOf(artist_id));
			uri = NeMediaStore.AlbumsEx.CONTENT_URI_ARTIST;
		}

		c = context.getContentResolver().query(uri,
				new String[] { "_id", "NUMBER_OF_SONGS", "name", "artist", "bit", "frequency" },
				whereclause.toString(), (String[]) whereArgs.toArray(new String[0]), "key");
		try {
			if (c != null) {
				if (c.moveToFirst()) {
					// Only the first matching row is converted. artist_id is passed through to the
					// result, so ALL_ARTIST (-1) becomes the artist ID of the returned Albums.
					albums = new AlbumsLoaderResult(context.getResources(), artist_id).getData(c);
					return albums;
				}
			}
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}

		// Reached when the cursor is null or empty; the finally block has already closed any
		// cursor.
		return null;
	}

	public static Albums getAlbumById(Context context, int storage_type, long album) {
		return getAlbumArtistById(context, storage_type, album, AlbumsList.ALL_ARTIST);
	}

	public static int getAlbumSearchCount(Context context, int storage_type, String search) {
		QueryParameter param = createQueryAlbumSearch(storage_type, search);
		return param.getDataCount(context.getContentResolver());
	}

	/**
	 * アルバムリスト：ローダー結果＞変換クラス
	 *
	 */
	public static class AlbumsLoaderResult implements ILoaderResult<Albums> {

		private Resources mResources;
		/**
		 * Not read from the cursor: the caller's value is copied into every Albums built, so the
		 * artist filter goes along with each item.
		 */
		private long artist_id;

		public AlbumsLoaderResult(Resources res, long artist_id) {
			mResources = res;
			this.artist_id = artist_id;
		}

		@Override
		public Albums getData(Cursor cursor) {
			Albums item = new Albums();

			// Columns are looked up by name, so the order of the projection does not matter here,
			// but each of the six names must be present.
			long album_id = cursor.getLong(cursor.getColumnIndex("_id"));
			int songs = cursor.getInt(cursor.getColumnIndex("NUMBER_OF_SONGS"));
			String album_name = QueryUtil.replaceUnknownString(mResources,
					cursor.getString(cursor.getColumnIndex("name")));
			String artist = QueryUtil.replaceUnknownString(mResources,
					cursor.getString(cursor.getColumnIndex("artist")));
			int bit = cursor.getInt(cursor.getColumnIndex("bit"));
			int samplingrate = cursor.getInt(cursor.getColumnIndex("frequency"));

			item.setAlbum_id(album_id);
			item.setSongs(songs);
			item.setAlbum(album_name);
			item.setArtist(artist);
			item.setArtistID(artist_id);
			item.setBit(bit);
			item.setSamplingrate(samplingrate);

			return item;
		}

		/**
		 * セクション用カラム名取得
		 * 
		 * @return
		 */
		public static String getSectionColumn() {
			// "name" matches the album-name column projected by every query in this class.
			return "name";
		}
	}
}
