/*
 * Builds artist listings by grouping NeMediaStore audio rows by artist_id, with the number of
 * tracks and of distinct albums for each artist. It makes CursorLoaders, search parameters, search
 * counts and single lookups. Each selection starts with a storage_type filter ("1=1" when 0) and
 * adds conditions with " AND". " GROUP BY artist_id" is added to the end of the selection text so
 * the aggregate projection gives one row per artist. Every path uses the same four-column
 * projection in the same order, which ArtistsLoaderResult reads by position.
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
import jp.co.zenratix.neplayer.util.Artists;
import jp.co.zenratix.neplayer.util.ILoaderResult;
import jp.co.zenratix.neplayer.util.Music;

public class ArtistsList {
	/**
	 * アーティスト検索：カーソルローダー作成
	 * 
	 * @param context
	 * @param storage_type
	 * @param search
	 *            文字列
	 * @return
	 */
	public static Loader<Cursor> createArtistSearchCursorLoader(Context context, int storage_type, String search) {
		QueryParameter param = createQueryArtistSearch(storage_type, search);
		return param.createCursorLoader(context);
	}

	/**
	 * アーティスト：検索：List作成
	 * 
	 * @param context
	 * @param storage_type
	 * @param search
	 *            文字列
	 * @return
	 */
	public static List<Music> createArtistSearchList(Context context, int storage_type, String search) {
		QueryParameter param = createQueryArtistSearch(storage_type, search);
		return param.getDataList(context.getContentResolver(), new MusicList.MusicLoaderResult(context.getResources()));
	}

	/**
	 * アーティストリスト：カーソルローダー作成
	 * 
	 * @param context
	 * @param storage_type
	 * @param genre
	 * @return
	 */
	public static Loader<Cursor> createArtistsCursorLoader(Context context, int storage_type, long genre) {
		List<String> whereArgs;
		StringBuilder whereclause;

		// Returns null without a resolver, so callers must handle a null loader.
		if (context.getContentResolver() == null)
			return null;

		whereArgs = new ArrayList<String>();
		whereclause = new StringBuilder();

		if (storage_type != 0) {
			whereclause.append("storage_type=?");
			whereArgs.add(String.valueOf(storage_type));
		} else {
			whereclause.append("1=1");
		}

		// ジャンル指定
		if (genre != -1L) {
			whereclause.append(" AND genre_id=?");
			whereArgs.add(String.valueOf(genre));
		}

		// count(*) counts tracks and count(DISTINCT album_id) counts albums: an artist with 12
		// tracks on 3 albums gives 12 and 3. A null artist becomes '<unknown>', and artist_id is
		// exposed as _id. GROUP BY sits after all placeholders in the selection, so the order of
		// whereArgs stays the same.
		return new CursorLoader(context, NeMediaStore.Audio.CONTENT_URI,
				new String[] { "count(*) as NUMBER_OF_TRACKS",
						"count(DISTINCT album_id) as NUMBER_OF_ALBUMS",
						"ifnull(artist,'<unknown>') as artist",
						"artist_id as _id" },
				whereclause.toString() + " GROUP BY artist_id",
				(String[]) whereArgs.toArray(new String[0]), "artist_key");
	}

	/**
	 * アーティスト検索：パラメータ作成
	 * 
	 * @param storage_type
	 * @param search
	 *            文字列
	 * @return
	 */
	public static QueryParameter createQueryArtistSearch(int storage_type, String search) {
		List<String> args;
		StringBuilder sql;

		// The helper builds the text-match fragment on the artist column from the search string.
		MusicList.HiraKanaHelper helper = new MusicList.HiraKanaHelper("artist", search);
		args = new ArrayList<String>();
		sql = new StringBuilder();

		if (storage_type != 0) {
			sql.append("storage_type=?");
			args.add(String.valueOf(storage_type));
		} else {
			sql.append("1=1");
		}
		// The helper fragment is always added, and artist<>'' leaves out empty names; rows whose
		// artist is null are not matched by that test.
		sql.append(" AND " + helper.getSQL() + " AND artist<>''");
		if (search != null && search.length() > 0) {
			args.addAll(helper.getArgs());
		}

		// The same projection and grouping as the list loader, so the same result class can read
		// the rows.
		return new QueryParameter(NeMediaStore.Audio.CONTENT_URI,
				new String[] { "count(*) as NUMBER_OF_TRACKS",
						"count(DISTINCT album_id) as NUMBER_OF_ALBUMS",
						"ifnull(artist,'<unknown>') as artist",
						"artist_id as _id" },
				sql.toString() + " GROUP BY artist_id", (String[]) args.toArray(new String[0]),
				"artist_key");
	}

	/**
	 * アーティスト単一データ取得
	 * 
	 * @param context
	 * @param storage_type
	 * @param id
	 * @return
	 */
	public static Artists getArtistById(Context context, int storage_type, long id) {
		Artists artists;
		Cursor c;
		List<String> whereArgs;
		StringBuilder whereclause;

		if (context.getContentResolver() == null)
			return null;

		Uri uri = NeMediaStore.Audio.CONTENT_URI;
		whereArgs = new ArrayList<String>();
		whereclause = new StringBuilder();

		if (storage_type != 0) {
			whereclause.append("storage_type=?");
			whereArgs.add(String.valueOf(storage_type));
		} else {
			whereclause.append("1=1");
		}
		// Grouping by artist_id while filtering on a single artist_id leaves at most one row.
		whereclause.append(" AND artist_id=?");
		whereArgs.add(String.valueOf(id));

		c = context.getContentResolver().query(uri,
				new String[] { "count(*) as NUMBER_OF_TRACKS",
						"count(DISTINCT album_id) as NUMBER_OF_ALBUMS",
						"ifnull(artist,'<unknown>') as artist",
						"artist_id as _id" },
				whereclause.toString() + " GROUP BY artist_id",
				(String[]) whereArgs.toArray(new String[0]), "artist_key");

		try {
			if (c != null) {
				// Converts that single grouped row, if there is one.
				if (c.moveToFirst()) {
					artists = new ArtistsLoaderResult(context.getResources()).getData(c);
					return artists;
				}
			}
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}

		// Reached when the cursor is null or there is no track for the artist; any cursor has
		// already been closed.
		return null;
	}

	public static int getArtistSearchCount(Context context, int storage_type, String search) {
		QueryParameter param = createQueryArtistSearch(storage_type, search);
		return param.getDataCount(context.getContentResolver());
	}

	public static class ArtistsLoaderResult implements ILoaderResult<Artists> {

		private Resources mResources;

		public ArtistsLoaderResult(Resources res) {
			mResources = res;
		}

		@Override
		public Artists getData(Cursor cursor) {
			// Values are read by position, so the projection order must stay tracks, albums,
			// artist, id; reordering it would put the values in the wrong fields without any
			// error.
			Artists item = new Artists();

			// 列順: 曲数, アルバム数, アーティスト名, アーティストID
			int tracks = cursor.getInt(0);
			int albums = cursor.getInt(1);
			String artist = QueryUtil.replaceUnknownString(mResources, cursor.getString(2));
			long artist_id = cursor.getLong(3);

			item.setArtist(artist);
			item.setArtist_id(artist_id);
			item.setSongs(tracks);
			item.setAlbumCount(albums);

			return item;
		}

		/**
		 * セクション用カラム名取得
		 * 
		 * @return
		 */
		public static String getSectionColumn() {
			// "artist" matches the alias that the projection gives to the artist-name column.
			return "artist";
		}
	}
}
