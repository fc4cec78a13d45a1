package jp.co.zenratix.neplayer.query;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.query2.QueryParameter;
import jp.co.zenratix.neplayer.query2.QueryUtil;
import jp.co.zenratix.neplayer.util.KanaUtil;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.MusicLoaderResultBase;

/**
 * 楽曲リストを生成するクラス。
 * 通常のリストと KANA 対応版を生成する。
 */
@Deprecated
public class MusicList
{
	/**
	 * Projection for every media-table query here except the album and artist searches, which use
	 * their own grouped projections. It holds each column that MusicLoaderResult and
	 * AlbumMusicLoaderResult read.
	 */
	private static String[] sMusicColumns = {
		MediaStore.Audio.AudioColumns._ID,				// インデックス: COLUMN_ID
		MediaStore.Audio.AudioColumns.TITLE,			// インデックス: COLUMN_TITLE
		MediaStore.Audio.ArtistColumns.ARTIST,			// インデックス: COLUMN_ARTIST
		MediaStore.Audio.AlbumColumns.ALBUM_ID,			// インデックス: COLUMN_ALBUM_ID
		MediaStore.Audio.AlbumColumns.ALBUM,			// インデックス: COLUMN_ALBUM
		MediaStore.Audio.AudioColumns.SIZE,				// インデックス: COLUMN_SIZE
		MediaStore.Audio.AudioColumns.DURATION,			// インデックス: COLUMN_DURATION
		MediaStore.Audio.AudioColumns.DATA,				// インデックス: COLUMN_DATA
		MediaStore.Audio.AudioColumns.DISPLAY_NAME,		// インデックス: COLUMN_DISPLAY_NAME
		MediaStore.Audio.AudioColumns.MIME_TYPE,		// インデックス: COLUMN_MIME_TYPE
	};

	/**
	 * Projection for a playlist's members table, where _ID is the membership row and AUDIO_ID the
	 * track. PlaylistMusicLoaderResult reads AUDIO_ID for any playlist other than 1.
	 */
	private static String[] sMusicPlaylistColumns = {
			MediaStore.Audio.Playlists.Members._ID,				// インデックス: COLUMN_ID
			MediaStore.Audio.Playlists.Members.AUDIO_ID,		// インデックス: COLUMN_AUDIO_ID
			MediaStore.Audio.AudioColumns.TITLE,				// インデックス: COLUMN_TITLE
			MediaStore.Audio.ArtistColumns.ARTIST,				// インデックス: COLUMN_ARTIST
			MediaStore.Audio.AlbumColumns.ALBUM_ID,				// インデックス: COLUMN_ALBUM_ID
			MediaStore.Audio.AlbumColumns.ALBUM,				// インデックス: COLUMN_ALBUM
			MediaStore.Audio.AudioColumns.SIZE,					// インデックス: COLUMN_SIZE
			MediaStore.Audio.AudioColumns.DURATION,				// インデックス: COLUMN_DURATION
			MediaStore.Audio.AudioColumns.DATA,					// インデックス: COLUMN_DATA
			MediaStore.Audio.AudioColumns.DISPLAY_NAME,			// インデックス: COLUMN_DISPLAY_NAME
			MediaStore.Audio.AudioColumns.MIME_TYPE,			// インデックス: COLUMN_MIME_TYPE
	};

	/**
	 * 全アーティストを表す値
	 */
	public static final int ALL_ARTIST = -1;

	/** シンプルなMusicList用のローダリザルト */
	public static class MusicLoaderResult extends MusicLoaderResultBase
	{
		private static final long serialVersionUID = -6413914345129555389L;
		/**
		 * Static, so it is called on the class rather than an instance; all three loader results
		 * here return TITLE.
		 */
		public static String getSectionColumn() {
			return MediaStore.Audio.AudioColumns.TITLE;
		}
		/**
		 * Reads every field from the current row, including the album id, and clears blchecked.
		 * The cursor must carry all the sMusicColumns columns.
		 */
		@Override
		public Music getData(Cursor cursor)
		{
			Music local2 = new Music();

			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
			String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
			String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.ArtistColumns.ARTIST));
			int album_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ID));
			String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM));

			long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE));
			long time = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
			String url =  cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
			String displayname = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
			String mimetype =  cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.MIME_TYPE));

			// Set value on object
			local2.setID(id);
			local2.setAlbum_id(album_id);
			local2.setTitle(title);
			local2.setSinger(artist);
			local2.setAlbum(album);

			local2.setSize(size);
			local2.setTime(time);
			local2.setUrl(url);
			local2.setName(displayname);
			local2.setmime_type(mimetype);
			local2.blchecked = false;

			return local2;
		}
	}

	/** アルバム用のローダリザルト */
	public static class AlbumMusicLoaderResult extends MusicLoaderResultBase
	{
		private static final long serialVersionUID = -6401736852778219279L;
		public static String getSectionColumn()
		{
			return MediaStore.Audio.AudioColumns.TITLE;
		}
		/**
		 * Album id supplied by the caller. getData stores it instead of reading ALBUM_ID, so that
		 * column need not be in the cursor.
		 */
		private int album_id;
		public AlbumMusicLoaderResult(int album_id)
		{
			this.album_id = album_id;
		}
		@Override
		public Music getData(Cursor cursor)
		{
			Music local2 = new Music();

			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
			String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
			String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.ArtistColumns.ARTIST));
			String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM));

			long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE));
			long time = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
			String url =  cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
			String displayname = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
			String mimetype =  cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.MIME_TYPE));

			// Set value on object
			local2.setID(id);
			local2.setAlbum_id(album_id);
			local2.setTitle(title);
			local2.setSinger(artist);
			local2.setAlbum(album);

			local2.setSize(size);
			local2.setTime(time);
			local2.setUrl(url);
			local2.setName(displayname);
			local2.setmime_type(mimetype);
			local2.blchecked = false;

			return local2;
		}
	}

	/** プレイリスト用のローダリザルト */
	public static class PlaylistMusicLoaderResult extends MusicLoaderResultBase
	{
		private static final long serialVersionUID = -4632745809586987001L;
		public static String getSectionColumn()
		{
			return MediaStore.Audio.AudioColumns.TITLE;
		}
		/**
		 * Playlist id that decides, in getData, which column holds the track id.
		 */
		private int pid;
		public PlaylistMusicLoaderResult(int pid)
		{
			this.pid = pid;
		}
		@Override
		public Music getData(Cursor cursor)
		{
			Music local2 = new Music();

			int id = 0;
			// プレイリストID 1 はメディアテーブルから直接取得しているため _id を使う
			if (pid == 1) {
				id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
			} else {
				// In a members table _ID is the membership row, so AUDIO_ID is the media id kept
				// as the Music id.
				id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));
			}
			String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
			String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.ArtistColumns.ARTIST));
			int album_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ID));
			String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM));

			long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE));
			long time = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
			String url =  cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
			String displayname = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
			String mimetype =  cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.MIME_TYPE));

			// Set value on object
			local2.setID(id);
			local2.setAlbum_id(album_id);
			local2.setTitle(title);
			local2.setSinger(artist);
			local2.setAlbum(album);

			local2.setSize(size);
			local2.setTime(time);
			local2.setUrl(url);
			local2.setName(displayname);
			local2.setmime_type(mimetype);
			return local2;
		}
	}

	// ヒラガナ・カタカナ表現用Cursor作成Helperクラス
	public static class HiraKanaHelper
	{
		/**
		 * Selection fragment and its placeholder values, fixed at construction. mArgs holds one
		 * value per ? in mSQL, in the same order.
		 */
		private String mSQL;
		private List<String> mArgs;

		// SQLを連結させ相対データとの結合
		public HiraKanaHelper(String target, String key)
		{
			StringBuilder sql = new StringBuilder();
			// Example: a key containing both hiragana and katakana gets three terms, the key as
			// typed plus one variant from each conversion, so three ? and three %...% values.
			if (key != null && key.length() > 0)
			{
				List<String> args = new ArrayList<String>();
				// 入力された受理キーをそのまま投げる
				String temp = target + " LIKE ?";
				sql.append(temp);
				// Wrapping the key in % makes each term a substring match anywhere in the column.
				args.add("%" + key + "%");

				// ひらがなを含む場合はカタカナを作成して投げる
				if (KanaUtil.hasHiragana(key))
				{
					temp = target + " LIKE ?";
					sql.append(" OR " + temp);
					args.add("%" + KanaUtil.toKatakanaCase(key) + "%");
				}

				// カタカナを含む場合はひらがなを作成して投げる
				if (KanaUtil.hasKatakana(key))
				{
					temp = target + " LIKE ?";
					sql.append(" OR " + temp);
					args.add("%" + KanaUtil.toHiraganaCase(key) + "%");
				}

				// 複数条件の場合で条件式と一緒になった場合、カッコ括りの設定
				String sqlString = sql.toString();
				// The parentheses keep the OR terms together when a caller joins this with AND;
				// without them, 'a AND x OR y' would bind as '(a AND x) OR y'.
				if (sqlString.length() > 0)
				{
					mSQL = "(" + sqlString + ")";
				}
				else
				{
					mSQL = sql.toString();
				}

				// パラメータを相対側に受け渡し
				mArgs = args;
			}
			else
			{
				// 条件が空の場合は何も一致しない条件の設定
				sql.append("1=0");
				mSQL = sql.toString();
				mArgs = new ArrayList<String>();
			}
		}

		public List<String> getArgs()
		{
			return mArgs;
		}

		public String getSQL()
		{
			return mSQL;
		}
	}

	/**
	 * Each loader, list and count wrapper below builds its QueryParameter with the matching
	 * factory, so the three forms of one kind of query select the same rows. The lists differ only
	 * in the row mapper passed to getDataList.
	 */
	public static Loader<Cursor> createAlbumSearchCursorLoader(Context context, String pathname, String conditions)
	{
		QueryParameter q = createQueryAlbumSearch(pathname, conditions);
		return q.createCursorLoader(context);
	}
	public static List<Music>createAlbumSearchList(Context context, String pathname, String conditions)
	{
		QueryParameter q = createQueryAlbumSearch(pathname, conditions);
		return q.getDataList(context.getContentResolver(), new MusicLoaderResult());
	}
	public static Loader<Cursor> createArtistSearchCursorLoader(Context context, String pathname, String conditions)
	{
		QueryParameter q = createQueryArtistSearch(pathname, conditions);
		return q.createCursorLoader(context);
	}
	public static List<Music>createArtistSearchList(Context context, String pathname, String conditions)
	{
		QueryParameter q = createQueryArtistSearch(pathname, conditions);
		return q.getDataList(context.getContentResolver(), new MusicLoaderResult());
	}
	public static Loader<Cursor> createMusicCursorLoaderWithAlbum(Context context, String pathname, int album_id, int artist_id, List<Integer> chektrack)
	{
		QueryParameter q = createQueryMusicWithAlbum(pathname, album_id, artist_id, chektrack);
		return q.createCursorLoader(context);
	}
	public static Loader<Cursor> createMusicCursorLoaderWithArtist(Context context, String pathname, int artist_id)
	{
		QueryParameter q = createQueryMusicWithArtist(pathname, artist_id);
		return q.createCursorLoader(context);
	}
	public static Loader<Cursor> createMusicCursorLoaderWithFormat(Context context, String pathname, String conditions)
	{
		QueryParameter q = createQueryMusicWithFormat(pathname, conditions);
		return q.createCursorLoader(context);
	}
	public static Loader<Cursor> createMusicCursorLoaderWithMusicIdList(Context context, String pathname, List<Integer> ids)
	{
		QueryParameter q = createQueryMusicWithMusicIdList(pathname, ids);
		return q.createCursorLoader(context);
	}
	public static Loader<Cursor> createMusicCursorLoaderWithPlaylistId(Context context, String pathname, int playlistid)
	{
		QueryParameter q = createQueryMusicWithPlaylistId(pathname, playlistid);
		return q.createCursorLoader(context);
	}
	/**
	 * Passes album_id to the mapper so each Music gets the requested album id, whatever the cursor
	 * holds.
	 */
	public static List<Music>createMusicListWithAlbum(Context context, String pathname, int album_id, int artist_id, List<Integer> chektrack)
	{
		QueryParameter q = createQueryMusicWithAlbum(pathname, album_id, artist_id, chektrack);
		return q.getDataList(context.getContentResolver(), new AlbumMusicLoaderResult(album_id));
	}
	public static List<Music>createMusicListWithArtist(Context context, String pathname, int artist_id)
	{
		QueryParameter q = createQueryMusicWithArtist(pathname, artist_id);
		return q.getDataList(context.getContentResolver(), new MusicLoaderResult());
	}
	public static List<Music>createMusicListWithFormat(Context context, String pathname, String conditions)
	{
		QueryParameter q = createQueryMusicWithFormat(pathname, conditions);
		return q.getDataList(context.getContentResolver(), new MusicLoaderResult());
	}
	public static List<Music>createMusicListWithMusicIdList(Context context, String pathname, List<Integer> ids)
	{
		QueryParameter q = createQueryMusicWithMusicIdList(pathname, ids);
		return q.getDataList(context.getContentResolver(), new MusicLoaderResult());
	}
	/**
	 * PlaylistMusicLoaderResult gets the playlist id so it reads the track id from the column that
	 * fits the table queried.
	 */
	public static List<Music>createMusicListWithPlaylistId(Context context, String pathname, int playlistid)
	{
		QueryParameter q = createQueryMusicWithPlaylistId(pathname, playlistid);
		return q.getDataList(context.getContentResolver(), new PlaylistMusicLoaderResult(playlistid));
	}
	public static Loader<Cursor> createMusicSearchCursorLoader(Context context, String pathname, String conditions)
	{
		QueryParameter q = createQueryMusicSearch(pathname, conditions);
		return q.createCursorLoader(context);
	}
	public static List<Music>createMusicSearchList(Context context, String pathname, String conditions)
	{
		QueryParameter q = createQueryMusicSearch(pathname, conditions);
		return q.getDataList(context.getContentResolver(), new MusicLoaderResult());
	}
	public static int getAlbumSearchCount(Context context, String pathname, String conditions)
	{
		QueryParameter q = createQueryAlbumSearch(pathname, conditions);
		return q.getDataCount(context.getContentResolver());
	}
	public static int getArtistSearchCount(Context context, String pathname, String conditions)
	{
		QueryParameter q = createQueryArtistSearch(pathname, conditions);
		return q.getDataCount(context.getContentResolver());
	}
	public static int getMusicSearchCount(Context context, String pathname, String conditions)
	{
		QueryParameter q = createQueryMusicSearch(pathname, conditions);
		return q.getDataCount(context.getContentResolver());
	}

	/** アルバムを検索するヘルパー */
	public static QueryParameter createQueryAlbumSearch(String pathname, String keyword)
	{
		// Keyword terms match the album column. An empty or null keyword leaves 1=0 in the
		// selection, so no album matches.
		HiraKanaHelper helper = new HiraKanaHelper(MediaStore.Audio.AlbumColumns.ALBUM, keyword);
		List<String> args = new ArrayList<String>();
		String where;

		// The path argument is added first because its ? comes first in the selection, and
		// placeholders bind by position.
		if (pathname != null) {
			args.add(pathname + "%");
			where = MediaStore.Audio.Media.DATA + " LIKE ?";
		} else {
			where = "1=1";
		}

		where += " AND " + helper.getSQL() + " AND " + MediaStore.Audio.AlbumColumns.ALBUM + "<>'<unknown>'";

		// Helper arguments are added only for a non-empty keyword, which matches the 1=0 fragment
		// having no ?.
		if (keyword != null && keyword.length() > 0) {
			args.addAll(helper.getArgs());
		}
		// One row per album: count(*) gives its track count, and ALBUM_ID is renamed to _id.
		String[] projection = {
				"count(*) as NUMBER_OF_SONGS",
				MediaStore.Audio.Media.ALBUM_ID + " as "+MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.ARTIST_ID,
		};
		where = where + " AND is_music=1) group by album_id order by (album_key";  // sort order指定できず
		// The selection closes a parenthesis after is_music=1 and leaves 'order by (album_key'
		// open, so it only balances when it is wrapped in one pair of parentheses as the query is
		// built. That is how group by album_id and the album_key order travel inside the
		// selection, and why the sort argument here is null.
		return new QueryParameter(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				projection,
				where,
				args.toArray(new String[]{}),
				null
				);
	}

	/**
	 * Follows the album search pattern on the artist column: path first, keyword terms after,
	 * '<unknown>' artists left out, and one row per artist_id carrying its track count and
	 * distinct album count.
	 */
	public static QueryParameter createQueryArtistSearch(String pathname, String keyword)
	{
		HiraKanaHelper helper = new HiraKanaHelper(MediaStore.Audio.ArtistColumns.ARTIST, keyword);
		List<String> args = new ArrayList<String>();
		String where;
		if (pathname != null) {
			args.add(pathname + "%");
			where = MediaStore.Audio.Media.DATA + " LIKE ?";
		} else {
			where = "1=1";
		}
		where += " AND " + helper.getSQL() + " AND " + MediaStore.Audio.ArtistColumns.ARTIST + "<>'<unknown>'";
		if (keyword != null && keyword.length() > 0) {
			args.addAll(helper.getArgs());
		}
		String[] projection = {
				"count(*) as number_of_tracks",
				"count(DISTINCT "+MediaStore.Audio.Media.ALBUM_ID+") as number_of_albums",
				MediaStore.Audio.Media.ARTIST + " as artist",
				MediaStore.Audio.Media.ARTIST_ID + " as _id"
		};
		where = where + ") GROUP BY (artist_id";  // sort order指定できず
		// 'GROUP BY (artist_id' relies on the same wrapping parenthesis as the album search.
		// Unlike that search, ARTIST_KEY is still passed as the sort order.
		return new QueryParameter(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				projection,
				where,
				args.toArray(new String[]{}),
				MediaStore.Audio.Artists.ARTIST_KEY
				);
	}

	/**
	 * Matches titles against the keyword among is_music rows. An empty keyword gives 'is_music = 1
	 * and (1=0)', so no rows match.
	 */
	public static QueryParameter createQueryMusicSearch(String pathname, String keyword)
	{
		List<String> args = new ArrayList<String>();

		HiraKanaHelper helper = new HiraKanaHelper(MediaStore.Audio.AudioColumns.TITLE, keyword);
		// When a path is given, its ? leads the selection, so its argument is added before the
		// helper's below.
		String where = (pathname != null) ?
				MediaStore.Audio.Media.DATA + " LIKE ? AND " : "";
				where += MediaStore.Audio.Media.IS_MUSIC + " = 1 and (" + helper.getSQL() + ")";

				if (pathname != null) {
					args.add(pathname + "%");
				}
				args.addAll(helper.getArgs());

				return new QueryParameter(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						sMusicColumns,
						where,
						args.toArray(new String[]{}),
						MediaStore.Audio.Media.TITLE_KEY
						);
	}

	/**
	 * Filters by album, by artist unless artist_id is ALL_ARTIST, and by QueryUtil's id clause
	 * when chektrack is not null, ordered by track number. Example: album_id 12, artist_id -1,
	 * chektrack null and no path give is_music=1 and album_id=12.
	 */
	public static QueryParameter createQueryMusicWithAlbum(String pathname, int album_id, int artist_id, List<Integer> chektrack)
	{
		List<String> args = new ArrayList<String>();
		String where;

		where = MediaStore.Audio.AudioColumns.IS_MUSIC + "=1" + " and " + MediaStore.Audio.AudioColumns.ALBUM_ID + "=" + album_id;
		if(artist_id != MusicList.ALL_ARTIST)
		{
			where += " and " + MediaStore.Audio.AudioColumns.ARTIST_ID + "=" + artist_id;
		}

		// sub query制限
		if(chektrack != null)
		{
			where +=  " and " + QueryUtil.makeInUniqueIdList(chektrack);
		}

		// The path clause comes last here and is the only ?, so args holds at most one value.
		if (pathname != null) {
			where += " AND " + MediaStore.Audio.AudioColumns.DATA + " LIKE ?";
			args.add(pathname + "%");
		}
		return new QueryParameter(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				sMusicColumns,
				where,
				args.toArray(new String[]{}),
				MediaStore.Audio.AudioColumns.TRACK);
	}

	/**
	 * Example: no path and artist_id 7 give is_music=1 and artist_id=7, while artist_id -1 gives
	 * every music row, sorted by title key.
	 */
	public static QueryParameter createQueryMusicWithArtist(String pathname, int artist_id)
	{
		List<String> args = new ArrayList<String>();
		String where = MediaStore.Audio.AudioColumns.IS_MUSIC+ "=1";
		if (pathname != null) {
			where += " AND " + MediaStore.Audio.AudioColumns.DATA + " LIKE ?";
			args.add(pathname + "%");
		}

		if(artist_id != ALL_ARTIST)
		{
			where += " and "+ MediaStore.Audio.AudioColumns.ARTIST_ID+ "=" + artist_id;
		}
		return new QueryParameter(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				sMusicColumns,
				where,
				args.toArray(new String[]{}),
				MediaStore.Audio.Media.TITLE_KEY);
	}

	/**
	 * Filters by display-name extension with the same rules as FormatList, preceded by the path
	 * clause when one is given.
	 */
	public static QueryParameter createQueryMusicWithFormat(String pathname, String constraint)
	{
		List<String> args = new ArrayList<String>();
		String formatlist;
		String where = "";

		if (pathname != null) {
			where = MediaStore.Audio.AudioColumns.DATA + " LIKE ? AND ";
			args.add(pathname + "%");
		}

		where += "(" + MediaStore.Audio.AudioColumns.DISPLAY_NAME+"='.@@@@@@@'";

		// An empty constraint rebuilds where from scratch, dropping the '.@@@@@@@' seed, and
		// restates the path prefix so its argument still lines up.
		if (constraint.equals(""))
		{
			String[] formatExtensions = { ".flac", ".wav", ".aac", ".mp4", ".m4a", ".wma", ".ogg", ".mp3" };
			where = (pathname != null ? MediaStore.Audio.AudioColumns.DATA + " LIKE ? AND " : "") + "(1=1";
			for (int i = 0; i < formatExtensions.length; i++) {
				formatlist = formatExtensions[i];
				where += " and  " + MediaStore.Audio.AudioColumns.DISPLAY_NAME+" not like'%" + formatlist + "'";
			}
		} else {
			// Example: no path and constraint '.flac| ' give (_display_name='.@@@@@@@' or
			// _display_name like'%.flac'). The blank piece adds nothing, and the ) added after
			// both branches keeps the OR chain inside the path's AND.
			String[] constraints = constraint.split("\\|");
			for (int i = 0; i < constraints.length; i++) {
				where += constraints[i].trim().equals("") ? "" : " or " + MediaStore.Audio.AudioColumns.DISPLAY_NAME+" like'%" + constraints[i] + "'";
			}
		}
		where += ")";

		return new QueryParameter(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				sMusicColumns,
				where,
				args.toArray(new String[]{}),
				MediaStore.Audio.Media.TITLE_KEY);
	}

	/**
	 * Restricts music rows to the ids in QueryUtil.makeInUniqueIdList's clause, sorted by title
	 * key, with the path prefix first when given.
	 */
	public static QueryParameter createQueryMusicWithMusicIdList(String pathname, List<Integer> musicidlist)
	{
		List<String> args = new ArrayList<String>();
		String where = "";
		if (pathname != null) {
			where = MediaStore.Audio.AudioColumns.DATA + " LIKE ? AND ";
			args.add(pathname + "%");
		}
		where += MediaStore.Audio.AudioColumns.IS_MUSIC+ "=1 AND " +
				QueryUtil.makeInUniqueIdList(musicidlist);
		return new QueryParameter(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				sMusicColumns,
				where,
				args.toArray(new String[]{}),
				MediaStore.Audio.Media.TITLE_KEY);
	}

	// プレイリストID 1 は更新から32日未満の楽曲、それ以外はプレイリストのメンバー
	public static QueryParameter createQueryMusicWithPlaylistId(String pathname, int playlistid)
	{
		List<String> args = new ArrayList<String>();
		// Playlist 1 queries the media table, so its rows carry _ID as the track id, which is what
		// PlaylistMusicLoaderResult reads for pid 1.
		if (playlistid == 1) {
			// strftime('%s','now') is the current Unix time in seconds, and dividing the age by
			// 86400 gives whole days. Example: a file modified 40 days ago gives 3456000/86400 =
			// 40, not below 32, so it is left out. Newest additions come first.
			String where = "(strftime('%s','now')-"+MediaStore.Audio.Media.DATE_MODIFIED+")/86400<32";
			if (pathname != null) {
				where += " AND " + MediaStore.Audio.Media.DATA + " LIKE ?";
				args.add(pathname + "%");
			}
			return new QueryParameter(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					sMusicColumns,
					where,
					args.toArray(new String[]{}),
					MediaStore.Audio.Media.DATE_ADDED + " desc");
		}

		// Other playlists read their members table through the content uri for that id. With no
		// path the selection is empty, and rows come in play order.
		String where = "";
		if (pathname != null) {
			where += MediaStore.Audio.Media.DATA + " LIKE ?";
			args.add(pathname + "%");
		}
		return new QueryParameter(
				MediaStore.Audio.Playlists.Members.getContentUri("external", playlistid),
				sMusicPlaylistColumns,
				where,
				args.toArray(new String[]{}),
				MediaStore.Audio.Playlists.Members.PLAY_ORDER);
	}
}
