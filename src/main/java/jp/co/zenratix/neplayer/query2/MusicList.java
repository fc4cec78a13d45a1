/*
 * Builds media-library queries for tracks and turns their rows into Music objects. Each filter,
 * such as artist, album, sampling rate, playlist, format, title search or folder, has a
 * createQuery method that builds a QueryParameter from a WHERE string and its bound arguments. A
 * CursorLoader variant and a List variant wrap each one, passing MusicLoaderResult so that cursor
 * rows become Music objects. The storage filter starts each WHERE clause, and "1=1" stands in when
 * storageType is 0 so that later " AND ..." parts always have a left operand.
 */
package jp.co.zenratix.neplayer.query2;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import androidx.loader.content.Loader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.media.NeMediaStore;
import jp.co.zenratix.neplayer.util.KanaUtil;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.MusicLoaderResultBase;
import jp.co.zenratix.neplayer_ver2.R;

public class MusicList
{
	/**
	 * Passing -1 as artistId leaves out the artist_id condition, so tracks by every artist match.
	 */
	public static final long ALL_ARTIST = -1;
	/**
	 * Passing -1 as both frequency and bit to createQueryMusicWithAlbumSamplingrate leaves out the
	 * samplingrate_group condition.
	 */
	public static final long ALL_SAMPLINGRATE = -1;
	public static final long ALL_BIT = -1;

	/**
	 * MusicLoaderResult.getData reads columns by position, so this order must stay in step with
	 * its indices 0 to 12. ifnull turns a null artist or album into '<unknown>', which getData
	 * then swaps for the localized label.
	 */
	public static String[] sMusicColumns = {
		"_id",
		"title",
		"ifnull(artist, '<unknown>') as artist",
		"album_id",
		"ifnull(album, '<unknown>') as album",
		"file_size",
		"duration",
		"_data",
		"frequency",
		"bit",
		"format_type",
		"favorite",
		"date_added",
	};

	/**
	 * Holds the same first twelve columns as sMusicColumns but has no date_added. It is used only
	 * for the playlist content URI.
	 */
	private static String[] sMusicPlaylistColumns = {
		"_id",
		"title",
		"ifnull(artist, '<unknown>') as artist",
		"album_id",
		"ifnull(album, '<unknown>') as album",
		"file_size",
		"duration",
		"_data",
		"frequency",
		"bit",
		"format_type",
		"favorite"
	};

	/**
	 * Maps each cursor row to a Music by fixed column position, and holds the localized unknown
	 * label read once from resources at construction.
	 */
	public static class MusicLoaderResult extends MusicLoaderResultBase
	{
		private static final long serialVersionUID = -6413914345129555389L;

		private final String mUnknownString;

		public MusicLoaderResult(Resources res)
		{
			// Read once here so that getData can do its per-row substitution without touching
			// Resources.
			mUnknownString = res.getString(R.string.label_unknown);
		}

		public static String getSectionColumn()
		{
			return "title";
		}

		@Override
		public Music getData(Cursor c)
		{
			Music	music		= new Music();
			long	id			= c.getLong	( 0);
			String	title		= c.getString( 1);
			String	singer		= QueryUtil.replaceUnknownString(c.getString(2), mUnknownString);
			long	album_id	= c.getLong	( 3);
			String	album		= QueryUtil.replaceUnknownString(c.getString(4), mUnknownString);
			long	size		= c.getLong	( 5);
			int		time		= c.getInt	( 6);
			String	data		= c.getString( 7);
			int		frequency	= c.getInt	( 8);
			int		bit			= c.getInt	( 9);
			int		formatType	= c.getInt	(10);
			int		favorite	= c.getInt	(11);
			// date_added can be null in the row, and the added date is set only when a value is
			// present, so a missing date is not stored as 0.
			if ( !c.isNull(12) ) {
				music.setAddedDate(c.getLong(12));
			}

			music.setID				(id);
			music.setTitle			(title);
			music.setSinger			(singer);
			music.setAlbum_id		(album_id);
			music.setAlbum			(album);
			music.setSize			(size);
			music.setTime			(time);
			music.setUrl			(data);
			music.setSamplingrate	(frequency);
			music.setFormatType		(formatType);
			music.setFavorite		(favorite);
			music.setBit			(bit);
			return music;
		}
	}

	/**
	 * Builds a parenthesized LIKE condition on one column that matches the text as given and also
	 * its kana-converted forms, together with the list of bound arguments in matching order.
	 */
	public static class HiraKanaHelper {
		private String mSQL;
		private List<String> mArgs;

		public HiraKanaHelper(String columnName, String name) {
			StringBuilder sql = new StringBuilder();
			// A null or empty search gives "1=0" and no arguments, so the search returns no rows
			// instead of matching everything with "%%".
			if ((name == null) || (name.length() <= 0)) {
				sql.append("1=0");
				mSQL = sql.toString();
				mArgs = new ArrayList<String>();
				return;
			}
			
			List<String> args = new ArrayList<String>();
			
			sql.append(columnName + " LIKE ?");
			// The text is wrapped in % on both sides, giving a substring match anywhere in the
			// column value.
			args.add("%" + name + "%");

			// For text with hiragana, a second LIKE matches the form returned by
			// KanaUtil.toKatakanaCase. Text with both scripts gets all three alternatives, giving
			// three arguments.
			if (KanaUtil.hasHiragana(name)) {
				sql.append(" OR " + columnName + " LIKE ?");
				String katakana = KanaUtil.toKatakanaCase(name);
				args.add("%" + katakana + "%");
			}
			if (KanaUtil.hasKatakana(name)) {
				sql.append(" OR " + columnName + " LIKE ?");
				String hiragana = KanaUtil.toHiraganaCase(name);
				args.add("%" + hiragana + "%");
			}
			String content = sql.toString();
			if (content.length() > 0) {
				content = "(" + content + ")";
			}
			mSQL = content;
			mArgs = args;
		}

		public List<String> getArgs() {
			return mArgs;
		}

		public String getSQL() {
			return mSQL;
		}

	}

	/**
	 * Selects one track by _id. The title_key order only matters if more than one row comes back.
	 */
	public static QueryParameter createQueryMusicWithId(long id)
	{
		return new QueryParameter(
					NeMediaStore.Audio.CONTENT_URI,
					sMusicColumns,
					"_id=?",
					new String[] { String.valueOf(id) },
					"title_key");
	}

	public static Loader<Cursor> createMusicCursorLoaderWithId(Context context, long id)
	{
		return createQueryMusicWithId(id).createCursorLoader(context);
	}

	/**
	 * Runs the query at once on the calling thread and returns the first Music, or null when no
	 * row has that id.
	 */
	public static Music createMusicWithId(Context context, long id)
	{
		List<Music> list = createQueryMusicWithId(id).getDataList(
			context.getContentResolver(),
			new MusicLoaderResult(context.getResources()));
		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * Holds no bound arguments. The id values are placed in the IN list by
	 * QueryUtil.makeLongPlaceholders.
	 */
	public static QueryParameter createQueryMusicWithIdList(List<Long> idList)
	{
		return new QueryParameter(
					NeMediaStore.Audio.CONTENT_URI,
					sMusicColumns,
                "_id IN (" + QueryUtil.makeLongPlaceholders(idList) + ")",
                new String[] {},
                    "title_key");
	}

	public static List<Music> createMusicListWithIdList(Context context, List<Long> idList)
	{
		// 一度取得してListを作成
		List<Music> list = createQueryMusicWithIdList(idList).getDataList(
			context.getContentResolver(),
			new MusicLoaderResult(context.getResources()));
		// idListに合わせた順序のListを作り直す
		List<Music> resultList = new ArrayList<Music>();
		// Rebuilds the list in idList order, because the query returns rows sorted by title_key.
		// An id with no row is skipped, and an id listed twice adds the same Music object twice.
		// For example, idList [7, 3, 9] with rows for 3 and 7 only gives [music7, music3]. The
		// nested scan costs idList size times row count.
		for (int i = 0; i < idList.size(); i++) {
			long id = idList.get(i);
			for (Music music : list) {
				if (music.getID() == id) {
					resultList.add(music);
					break;
				}
			}
		}
		return resultList;
	}

	/**
	 * The WHERE clause has at most two parts. For example, storageType 2 with artistId 15 gives
	 * "storage_type=? AND artist_id=?" with args ["2", "15"], and storageType 0 with ALL_ARTIST
	 * gives just "1=1".
	 */
	public static QueryParameter createQueryMusicWithArtist(int storageType, long artistId)
	{
		List<String> args = new ArrayList<String>();
		StringBuilder sql = new StringBuilder();
		if (storageType != 0) {
			sql.append("storage_type=?");
			args.add(String.valueOf(storageType));
		}
		else {
			sql.append("1=1");
		}
		if (artistId != ALL_ARTIST) {
			sql.append(" AND artist_id=?");
			args.add(String.valueOf(artistId));
		}
        return new QueryParameter(
				NeMediaStore.Audio.CONTENT_URI,
				sMusicColumns,
                sql.toString(),
                args.toArray(new String[0]),
					"title_key");
	}

	public static Loader<Cursor> createMusicCursorLoaderWithArtist(Context context, int storageType, long artistId)
	{
		return createQueryMusicWithArtist(storageType, artistId).createCursorLoader(context);
	}

	public static List<Music> createMusicListWithArtist(Context context, int storageType, long artistId)
	{
		return createQueryMusicWithArtist(storageType, artistId).getDataList(
			context.getContentResolver(),
			new MusicLoaderResult(context.getResources()));
	}

	/**
	 * Same clause as createQueryMusicWithArtist, plus a fixed favorite=1 condition with no bound
	 * argument.
	 */
	public static QueryParameter createQueryFavoriteMusicWithArtist(int storageType, long artistId)
	{
		List<String> args = new ArrayList<String>();
		StringBuilder sql = new StringBuilder();
		if (storageType != 0) {
			sql.append("storage_type=?");
			args.add(String.valueOf(storageType));
		}
		else {
			sql.append("1=1");
		}
		if (artistId != ALL_ARTIST) {
			sql.append(" AND artist_id=?");
			args.add(String.valueOf(artistId));
		}
		sql.append(" AND favorite=1");

        return new QueryParameter(
				NeMediaStore.Audio.CONTENT_URI,
				sMusicColumns,
                sql.toString(),
                args.toArray(new String[0]),
					"title_key");
	}

	public static Loader<Cursor> createFavoriteMusicCursorLoaderWithArtist(Context context, int storageType, long artistId)
	{
		return createQueryFavoriteMusicWithArtist(storageType, artistId).createCursorLoader(context);
	}

	/**
	 * albumId is always bound, because no sentinel for all albums is checked. Rows are ordered by
	 * the track number cast in the order clause instead of by title.
	 */
	public static QueryParameter createQueryMusicWithAlbum(int storageType, long albumId, long artistId)
	{
		List<String> args = new ArrayList<String>();
		StringBuilder sql = new StringBuilder();
		if (storageType != 0) {
			sql.append("storage_type=?");
			args.add(String.valueOf(storageType));
		}
		else {
			sql.append("1=1");
		}
		// The condition begins with " AND", which relies on the storage part having written either
		// storage_type=? or 1=1 before it.
		sql.append(" AND album_id=?");
		args.add(String.valueOf(albumId));
		if (artistId != ALL_ARTIST) {
			sql.append(" AND artist_id=?");
			args.add(String.valueOf(artistId));
		}
        return new QueryParameter(
				NeMediaStore.Audio.CONTENT_URI,
				sMusicColumns,
                sql.toString(),
                args.toArray(new String[0]),
                    "CAST(track AS SINGED)");
	}

	public static Loader<Cursor> createMusicCursorLoaderWithAlbum(Context context, int storageType, long albumId, long artistId)
	{
		return createQueryMusicWithAlbum(storageType, albumId, artistId).createCursorLoader(context);
	}

	public static List<Music> createMusicListWithAlbum(Context context, int storageType, long albumId, long artistId)
	{
		return createQueryMusicWithAlbum(storageType, albumId, artistId).getDataList(
			context.getContentResolver(),
			new MusicLoaderResult(context.getResources()));
	}

	public static QueryParameter createQueryMusicWithAlbumSamplingrate(int storageType, long albumId, long artistId, int frequency, int bit)
	{
		List<String> args = new ArrayList<String>();
		StringBuilder sql = new StringBuilder();
		if (storageType != 0) {
			sql.append("storage_type=?");
			args.add(String.valueOf(storageType));
		}
		else {
			sql.append("1=1");
		}
		sql.append(" AND album_id=?");
		args.add(String.valueOf(albumId));
		// Either value differing from its -1 sentinel adds the condition. Both values go to
		// NeMediaStore.Audio.createSamplingrateGroup, so a single -1 is still passed through to
		// it.
		if ((frequency != ALL_SAMPLINGRATE) || (bit != ALL_BIT)) {
			long group = NeMediaStore.Audio.createSamplingrateGroup(bit, frequency);
			sql.append(" AND samplingrate_group=?");
			args.add(String.valueOf(group));
		}
		// Bound arguments are added in the same order as the placeholders: storage, album, group,
		// artist.
		if (artistId != ALL_ARTIST) {
			sql.append(" AND artist_id=?");
			args.add(String.valueOf(artistId));
		}
        return new QueryParameter(
				NeMediaStore.Audio.CONTENT_URI,
				sMusicColumns,
                sql.toString(),
				args.toArray(new String[0]),
                    "CAST(track AS SINGED), title");
	}

	public static Loader<Cursor> createMusicCursorLoaderWithAlbumSamplingrate(Context context, int storageType, long albumId, long artistId, int frequency, int bit)
	{
		return createQueryMusicWithAlbumSamplingrate(storageType, albumId, artistId, frequency, bit).createCursorLoader(context);
	}

	public static List<Music> createMusicListWithAlbumSamplingrate(Context context, int storageType, long albumId, long artistId, int frequency, int bit)
	{
		return createQueryMusicWithAlbumSamplingrate(storageType, albumId, artistId, frequency, bit).getDataList(
			context.getContentResolver(),
			new MusicLoaderResult(context.getResources()));
	}

    /**
     * Playlist id 1 is handled as a built-in smart list over the whole audio table, ordered
     * newest-added first. Any other id reads the playlist table of the given volume, filtered by
     * playlist and storage device and ordered by play_order. storageType affects only the smart
     * list, and storageDevice and volumeName affect only real playlists.
     */
    public static QueryParameter createQueryMusicWithPlaylistId(int storageType, String storageDevice, String volumeName, long playlistId)
    {
		// スマートプレイリスト
		if (playlistId == 1) {
			// The smart list uses the full sMusicColumns set, including date_added, unlike the
			// playlist branch.
			List<String> args = new ArrayList<String>();
			StringBuilder sql = new StringBuilder();
			if (storageType != 0) {
				sql.append("storage_type=?");
				args.add(String.valueOf(storageType));
			}
			else {
				sql.append("1=1");
			}

			// Keeps files whose age in whole days is under 32. Whole seconds since date_modified
			// (stored in milliseconds) are divided by 86400 with integer division. For example,
			// 31.9 days gives 31 and is kept, while 32.0 days gives 32 and is dropped.
			sql.append(" AND (strftime('%s','now')-date_modified/1000)/86400<32");
        
        return new QueryParameter(
				NeMediaStore.Audio.CONTENT_URI,
				sMusicColumns,
                    sql.toString(),
					args.toArray(new String[0]),
                    "date_added DESC");
		}

		// Here the storage filter is the storage_device string instead of storage_type.
		List<String> args = new ArrayList<String>();
		StringBuilder sql = new StringBuilder();
		sql.append("playlist_id=?");
		args.add(String.valueOf(playlistId));
		sql.append(" AND storage_device=?");
		args.add(storageDevice);

		return new QueryParameter(
				NeMediaStore.PlaylistsEx.getContentUri(volumeName),
				sMusicPlaylistColumns,
				sql.toString(),
				args.toArray(new String[0]),
				"play_order"
				);
    }

    public static Loader<Cursor> createMusicCursorLoaderWithPlaylistId(Context context, int storageType, String storageDevice, String volumeName, long playlistId)
    {
        return createQueryMusicWithPlaylistId(storageType, storageDevice, volumeName, playlistId).createCursorLoader(context);
    }

    public static List<Music> createMusicListWithPlaylistId(Context context, int storageType, String storageDevice, String volumeName, long playlistId)
    {
        return createQueryMusicWithPlaylistId(storageType, storageDevice, volumeName, playlistId).getDataList(
                context.getContentResolver(),
                new MusicLoaderResult(context.getResources()));
    }

	/**
	 * Matches tracks whose format_type equals the given value exactly, with no sentinel for all
	 * formats.
	 */
	public static QueryParameter createQueryMusicWithFormat(int storageType, int formatType)
	{
		List<String> args = new ArrayList<String>();
		StringBuilder sql = new StringBuilder();
		if (storageType != 0) {
			sql.append("storage_type=?");
			args.add(String.valueOf(storageType));
		}
		else {
			sql.append("1=1");
		}
		sql.append(" AND format_type=?");
		args.add(String.valueOf(formatType));
        return new QueryParameter(
				NeMediaStore.Audio.CONTENT_URI,
				sMusicColumns,
                sql.toString(),
                args.toArray(new String[0]),
                    "title_key");
	}

	public static Loader<Cursor> createMusicCursorLoaderWithFormat(Context context, int storageType, int formatType)
	{
		return createQueryMusicWithFormat(storageType, formatType).createCursorLoader(context);
	}

	public static List<Music> createMusicListWithFormat(Context context, int storageType, int formatType)
	{
		return createQueryMusicWithFormat(storageType, formatType).getDataList(
			context.getContentResolver(),
			new MusicLoaderResult(context.getResources()));
	}

	/**
	 * The pair 0 and 0 selects tracks whose samplingrate_group is 0. Any other pair must match
	 * frequency and bit exactly. For example, 44100 and 16 gives "frequency=? AND bit=?" with args
	 * ["44100", "16"], while 0 and 16 looks for frequency 0 with bit 16.
	 */
	public static QueryParameter createQueryMusicWithSamplinglate(int storageType, int frequency, int bit)
	{
		List<String> args = new ArrayList<String>();
		StringBuilder sql = new StringBuilder();
		if (storageType != 0) {
			sql.append("storage_type=?");
			args.add(String.valueOf(storageType));
		}
		else {
			sql.append("1=1");
		}
		if (frequency == 0 && bit == 0) {
			sql.append(" AND samplingrate_group=0");
		}
		else {
			sql.append(" AND frequency=?");
			args.add(String.valueOf(frequency));
			sql.append(" AND bit=?");
			args.add(String.valueOf(bit));
		}
        return new QueryParameter(
				NeMediaStore.Audio.CONTENT_URI,
				sMusicColumns,
                sql.toString(),
                args.toArray(new String[0]),
                    "title_key");
	}

	public static Loader<Cursor> createMusicCursorLoaderWithSamplinglate(Context context, int storageType, int frequency, int bit)
	{
		return createQueryMusicWithSamplinglate(storageType, frequency, bit).createCursorLoader(context);
	}

	public static List<Music> createMusicListWithSamplinglate(Context context, int storageType, int frequency, int bit)
	{
		return createQueryMusicWithSamplinglate(storageType, frequency, bit).getDataList(
			context.getContentResolver(),
			new MusicLoaderResult(context.getResources()));
	}

	/**
	 * Searches titles through HiraKanaHelper. The helper's own parentheses are wrapped once more,
	 * so that its OR alternatives bind tighter than the storage AND.
	 */
	public static QueryParameter createQueryMusicSearch(int storageType, String name)
	{
		HiraKanaHelper hiraKanaHelper = new HiraKanaHelper("title", name);
		List<String> args = new ArrayList<String>();
		StringBuilder sql = new StringBuilder();
		if (storageType != 0) {
			sql.append("storage_type=?");
			args.add(String.valueOf(storageType));
		}
		else {
			sql.append("1=1");
		}
		sql.append(" AND (" + hiraKanaHelper.getSQL() + ")");
		// The helper's arguments are appended after the storage argument, matching where its
		// placeholders appear in the SQL.
		args.addAll(hiraKanaHelper.getArgs());
        return new QueryParameter(
				NeMediaStore.Audio.CONTENT_URI,
				sMusicColumns,
                    sql.toString(),
                args.toArray(new String[0]),
                    "title_key");
	}

	public static Loader<Cursor> createMusicSearchCursorLoader(Context context, int storageType, String name)
	{
		return createQueryMusicSearch(storageType, name).createCursorLoader(context);
	}

	public static List<Music> createMusicSearchList(Context context, int storageType, String name)
	{
		return createQueryMusicSearch(storageType, name).getDataList(
			context.getContentResolver(),
			new MusicLoaderResult(context.getResources()));
	}

	/**
	 * Runs the same search as createQueryMusicSearch but asks only for the number of matching
	 * rows.
	 */
	public static int getMusicSearchCount(Context context, int storageType, String name)
	{
		return createQueryMusicSearch(storageType, name).getDataCount(
				context.getContentResolver());
	}

	/**
	 * Lists the folder's direct entries on disk when the query is built, skipping subdirectories,
	 * so nested folders are not searched. listFiles returns null when the path is not a readable
	 * directory, and that case is treated like an empty folder.
	 */
	public static QueryParameter createQueryMusicFolder(int storageType, String folder)
	{
		File[] files = new File(folder).listFiles();
		List<String> fileNames = new ArrayList<String>();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) continue;
				fileNames.add(f.getPath());
			}
		}
		List<String> args = new ArrayList<String>();
		StringBuilder sql = new StringBuilder();
		if (storageType != 0) {
			sql.append("storage_type=?");
			args.add(String.valueOf(storageType));
		}
		else {
			sql.append("1=1");
		}
		// With no files, " AND FALSE" makes the query match nothing instead of producing an empty
		// IN () list.
		if (!fileNames.isEmpty()) {
			sql.append(
					" AND " +
					"_data IN(" + QueryUtil.makeStringPlaceholders(fileNames) + ")");
		}
		else {
			sql.append(" AND FALSE");
		}
		return new QueryParameter(
				NeMediaStore.Audio.CONTENT_URI,
				sMusicColumns,
				sql.toString(),
				args.toArray(new String[0]),
					"title_key");
	}

	public static Loader<Cursor> createMusicFolderCursorLoader(Context context, int storageType, String folder)
	{
		return createQueryMusicFolder(storageType, folder).createCursorLoader(context);
	}

	public static List<Music> createMusicFolderList(Context context, int storageType, String folder)
	{
		return createQueryMusicFolder(storageType, folder).getDataList(
			context.getContentResolver(),
			new MusicLoaderResult(context.getResources()));
	}

	/**
	 * Same folder filter as createQueryMusicFolder, but the caller supplies the path list and the
	 * query runs at once through ContentResolver.query. The returned Cursor belongs to the caller,
	 * who must close it, and ContentResolver.query may return null.
	 */
	public static Cursor createCursorMusicFolder(Context context, int storageType, List<String> fileNames)
	{
		List<String> args = new ArrayList<String>();
		StringBuilder sql = new StringBuilder();
		if (storageType != 0) {
			sql.append("storage_type=?");
			args.add(String.valueOf(storageType));
		}
		else {
			sql.append("1=1");
		}
		// An empty fileNames list gives a query with no rows. A null list would throw at isEmpty.
		if (!fileNames.isEmpty()) {
			sql.append(
					" AND " +
					"_data IN(" + QueryUtil.makeStringPlaceholders(fileNames) + ")");
		}
		else {
			sql.append(" AND FALSE");
		}
		return context.getContentResolver().query(
				NeMediaStore.Audio.CONTENT_URI,
				MusicList.sMusicColumns,
				sql.toString(),
				args.toArray(new String[0]),
				"title_key");
	}
}
