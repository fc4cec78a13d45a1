/*
 * Builds album listings from the platform media store, either as loaders for a UI or as an eager
 * list. Most queries splice ") group by ... order by (" into the selection, so one
 * content-provider query yields one row per album with a song count. The ILoaderResult classes
 * turn each row into an Albums object, and each must read the same column aliases its matching
 * query produced. The NAS variant joins media-store albums with per-format track counts from
 * SamplingrateProvider and returns them in a MatrixCursor, grouped by album and audio format
 * through AlbumGroup keys.
 */
package jp.co.zenratix.neplayer.query;

import android.content.ContentResolver;
import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zenratix.neplayer.SamplingrateProvider;
import jp.co.zenratix.neplayer.query2.QueryUtil;
import jp.co.zenratix.neplayer.util.AbstractCursorLoader;
import jp.co.zenratix.neplayer.util.Albums;
import jp.co.zenratix.neplayer.util.AudioFileUtil;
import jp.co.zenratix.neplayer.util.ILoaderResult;

@Deprecated
public class AlbumsList {

	/**
	 * Sentinel for no artist filter: createAlbumsCursorLoader and getMusicData compare artist ids
	 * against it, and MusicIdListAlbumsLoaderResult stores the same -1.
	 */
	public final static int ALL_ARTIST = -1;
	public final static int ALL_GENRE = -1;

    /**
     * Returns null when the context has no content resolver. Otherwise the loader's rows carry
     * NUMBER_OF_SONGS, _id (the album id), album, artist and artist_id, which is the shape
     * AlbumsLoaderResult reads.
     */
    public static Loader<Cursor> createAlbumsCursorLoader(Context activity,String path,int artist_id,int genre_id){
        ContentResolver cr = activity.getContentResolver();
        if (cr == null) return null;

        List<String> cv = new ArrayList<>();
        String where;
        // A path narrows the rows to files under it. With a null path the always-true 1=1 is used
        // instead, so every later clause can safely begin with AND.
        if (path != null)
        {
            // The trailing % makes LIKE a prefix match, so "/music/" selects every track whose
            // path starts with it; the value goes in as a bind argument rather than into the SQL
            // text.
            cv.add(path + "%");
            where = "_data LIKE ?";
        }else
        {
            where = "1=1";
        }

        String order;
        String group;

        // With a specific artist, only that artist's tracks are counted, grouped per album and
        // ordered by artist_id. With ALL_ARTIST each album_id becomes one row, ordered by
        // album_key.
        if (artist_id != ALL_ARTIST)
        {
        	where += " AND artist_id=" + artist_id;
        	group = "artist_id,album_id";
        	order = "artist_id";
        }else
        {
        	order = "album_key";
        	group = "album_id";
        }

        // count(*) counts tracks per group because the spliced GROUP BY collapses the track rows;
        // album_id is renamed _id, the row-key column cursor adapters expect.
        String[] m_sig = {
    				"count(*) as NUMBER_OF_SONGS", Audio.Media.ALBUM_ID+" as _id",Audio.Media.ALBUM,Audio.Media.ARTIST,Audio.Media.ARTIST_ID };
        // the closing/opening parentheses wrap the provider's own selection so GROUP BY can be injected
        String selection = where + " AND " + Audio.Media.IS_MUSIC + "=1) group by " + group + " order by (" + order;

        return new CursorLoader(activity, Audio.Media.EXTERNAL_CONTENT_URI,
                m_sig, selection, cv.toArray(new String[0]), null);

    }

    /**
     * Wraps the NAS merge in AlbumsCursorLoader; its rows add sampling and bit columns and are
     * read by AlbumsLoaderTestResult.
     */
    public static Loader<Cursor> createAlbumsCursorLoaderTest(Context activity,String nas_url, int artist_id){
        return new AlbumsCursorLoader(activity, nas_url, artist_id);
    }

    /**
     * Works in two passes. A direct query first collects the distinct album ids of the listed
     * tracks, still restricted to music and, when given, to the path prefix. A loader then groups
     * those tracks by album. The first pass runs synchronously on the calling thread before the
     * loader exists. Returns null when there is no resolver.
     */
    public static Loader<Cursor> createAlbumsCursorLoaderWithMusicIdList(Context activity,String nas_path, List<Integer> list){
        ContentResolver cr = activity.getContentResolver();
        if (cr == null) return null;

        //0: 存在するアルバムIDを取得する
        List<Integer> album_id_list = new ArrayList<>();
        {
            Uri extUri = Audio.Media.EXTERNAL_CONTENT_URI;
            String [] column = {"DISTINCT " + Audio.Media.ALBUM_ID};

            String where = "";
            List<String> cv = new ArrayList<>();
            if (nas_path != null)
            {
                cv.add(nas_path + "%");
                where = Audio.Media.DATA+" LIKE ? AND ";
            }
            where += Audio.Media.IS_MUSIC+"=1 AND " + QueryUtil.makeInUniqueIdList(list);

            // A null cursor just leaves album_id_list empty, and the second pass still runs with
            // it.
            Cursor c = cr.query(extUri, column, where, cv.toArray(new String[0]), Audio.Media.TITLE_KEY);

            if (c != null) {
                if (c.moveToFirst()) {
                    // The column index is looked up once and reused for every row.
                    int album_id = c.getColumnIndex(Audio.Media.ALBUM_ID);
                    do {
                        int albumId = c.getInt(album_id);
                        album_id_list.add(albumId);

                    } while (c.moveToNext());
                }
                c.close();
            }
        }

        // 1: listで指定された音楽IDおよび 0で取得したアルバムIDに一致する情報を抽出する
        {
            List<String> cv = new ArrayList<>();

            String where = "";
            if (nas_path != null)
            {
                cv.add(nas_path + "%");
                where = Audio.Media.DATA+" LIKE ? AND ";
            }
            // Gives one row per album of the listed tracks, ordered by artist_id, using the same
            // parenthesis splice as createAlbumsCursorLoader. The count is aliased numsongs, the
            // name MusicIdListAlbumsLoaderResult reads.
            String selection = QueryUtil.makeInAlbumIdList(album_id_list)+" AND "+QueryUtil.makeInUniqueIdList(list)+" AND " + where + Audio.Media.IS_MUSIC + "=1) group by " + Audio.Media.ALBUM_ID + " order by (" + Audio.Media.ARTIST_ID;

            String[] column = new String[]{
                    "count(*) as numsongs", Audio.Media.ALBUM_ID + " as _id", Audio.Media.ALBUM, Audio.Media.ARTIST, Audio.Media.ARTIST_ID};

            CursorLoader cursorLoader = new CursorLoader(activity, Audio.Media.EXTERNAL_CONTENT_URI, column,
                    selection, cv.toArray(new String[0]), null);

            return cursorLoader;
        }
    }

    /**
     * Builds the album list eagerly on the calling thread. A missing resolver gives an empty list
     * but a null cursor gives null, so callers must handle both; a query with no matches gives an
     * empty list.
     */
    @Deprecated
    public static List<Albums> getMusicData(Context activity,int artist_id,int type){
		 
        List<Albums> list = new ArrayList<>();

        ContentResolver cr = activity.getContentResolver();
        if (cr == null) return list;

        String where="";
        String order;
        // For one artist, the media table is grouped per album with the same splice the loaders
        // use. Otherwise the Albums table is read in its default sort order, and its own
        // NUMBER_OF_SONGS column supplies the count.
        if (artist_id != ALL_ARTIST)
        {
        	where += Audio.Media.ARTIST_ID+"="  + artist_id + " and "  + Audio.Media.IS_MUSIC + "=1) group by " + Audio.Media.ARTIST_ID + "," + Audio.Media.ALBUM_ID + " order by (" + Audio.Media.ARTIST_ID;
        	String []column={"count(*) as NUMBER_OF_SONGS", Audio.Media.ALBUM_ID+" as _id",Audio.Media.ALBUM,Audio.Media.ARTIST,Audio.Media.ARTIST_ID };

        	Cursor c = cr.query(Audio.Media.EXTERNAL_CONTENT_URI, column, where, null, null);

        	if (c == null) {
        		return null;
        	}else if(c.moveToFirst()){

				do{
					Albums projectData = new Albums();  
					
					String artist = c.getString(c.getColumnIndex(Audio.Media.ARTIST));
					// "_id" here is the alias the projection gives album_id.
					int album_id = c.getInt(c.getColumnIndex("_id"));
		        	String album = c.getString(c.getColumnIndex(Audio.Media.ALBUM));
		        	int songs = c.getInt(c.getColumnIndex("NUMBER_OF_SONGS"));

					projectData.setAlbum_id(album_id);
					projectData.setAlbum(album);
					projectData.setSongs(songs);
					projectData.setArtist(artist);
		            
		            projectData.setArtistID(artist_id);
		            
		            list.add(projectData);
		        
				}while(c.moveToNext());
        	}
			c.close();
        }else{ 
        	order = Audio.Albums.DEFAULT_SORT_ORDER;

            Uri extUri = Audio.Albums.EXTERNAL_CONTENT_URI;
            String [] column = null;
            Cursor c = cr.query(extUri, column, null, null, order);

			if (c == null) {
				return null;
			}else if (c.moveToFirst()) {

				do{
					Albums projectData = new Albums();

					String artist = c.getString(c.getColumnIndex(Audio.Media.ARTIST));
					int album_id = c.getInt(c.getColumnIndex("_id"));
					String album = c.getString(c.getColumnIndex(Audio.Media.ALBUM));
					int songs = c.getInt(c.getColumnIndex(Audio.Albums.NUMBER_OF_SONGS));

					projectData.setAlbum_id(album_id);
					projectData.setAlbum(album);
					projectData.setSongs(songs);
					projectData.setArtist(artist);
		           
		            // In this branch artist_id is always ALL_ARTIST, so every entry carries -1
		            // rather than the album's own artist id.
		            projectData.setArtistID(artist_id);
					list.add(projectData); 
				}while(c.moveToNext());
			}
			c.close();
        }

		return list;

    }

    /**
     * Maps rows from createAlbumsCursorLoader by alias, so the NUMBER_OF_SONGS and _id names here
     * must stay in step with that projection. The artist id comes from the constructor, not from
     * the row.
     */
    public static class AlbumsLoaderResult implements ILoaderResult<Albums> {
        public static String getSectionColumn()
        {
            return Audio.Media.ALBUM;
        }
        private int artist_id;
        public AlbumsLoaderResult(int artist_id)
        {
            this.artist_id = artist_id;
        }
        @Override
        public Albums getData(Cursor c)
        {
            Albums projectData = new Albums();
            String artist = c.getString(c.getColumnIndex(Audio.Media.ARTIST));
            int album_id = c.getInt(c.getColumnIndex("_id"));
            String album = c.getString(c.getColumnIndex(Audio.Media.ALBUM));
            int songs = c.getInt(c.getColumnIndex("NUMBER_OF_SONGS"));

            projectData.setAlbum_id(album_id);
            projectData.setAlbum(album);
            projectData.setSongs(songs);
            projectData.setArtist(artist);
            projectData.setArtistID(artist_id);
            return projectData;
        }
    }

    /**
     * Same mapping as AlbumsLoaderResult, plus the sampling and bit columns that only
     * AlbumsCursorLoader's MatrixCursor provides.
     */
    public static class AlbumsLoaderTestResult implements ILoaderResult<Albums> {
        private int artist_id;
        public AlbumsLoaderTestResult(int artist_id)
        {
            this.artist_id = artist_id;
        }
        @Override
        public Albums getData(Cursor c)
        {
            Albums projectData = new Albums();
            String artist = c.getString(c.getColumnIndex(Audio.Media.ARTIST));
            int album_id = c.getInt(c.getColumnIndex("_id"));
            String album = c.getString(c.getColumnIndex(Audio.Media.ALBUM));
            int songs = c.getInt(c.getColumnIndex("NUMBER_OF_SONGS"));

            projectData.setAlbum_id(album_id);
            projectData.setAlbum(album);
            projectData.setSongs(songs);
            projectData.setArtist(artist);
            projectData.setArtistID(artist_id);
            projectData.setSamplingrate(c.getInt(c.getColumnIndex("sampling")));
            projectData.setBit(c.getInt(c.getColumnIndex("bit")));
            return projectData;
        }
    }

    /**
     * Matches createAlbumsCursorLoaderWithMusicIdList, whose count alias is numsongs. The artist
     * id is fixed at -1, the same value as ALL_ARTIST.
     */
    public static class MusicIdListAlbumsLoaderResult implements ILoaderResult<Albums> {
        public static String getSectionColumn()
        {
            return Audio.Media.ALBUM;
        }
        @Override
        public Albums getData(Cursor c)
        {
            Albums projectData = new Albums();
            String artist = c.getString(c.getColumnIndex(Audio.Media.ARTIST));
            int album_id = c.getInt(c.getColumnIndex("_id"));
            String album = c.getString(c.getColumnIndex(Audio.Media.ALBUM));
            int songs = c.getInt(c.getColumnIndex("numsongs"));

            projectData.setAlbum_id(album_id);
            projectData.setAlbum(album);
            projectData.setSongs(songs);
            projectData.setArtist(artist);
            projectData.setArtistID(-1);
            return projectData;
        }
    }
	
    /**
     * Runs two queries and joins them in memory. The first gives album rows from the media store,
     * one per album_id, ordered by album_key. The second gives format rows from
     * SamplingrateProvider, one per album_id, bit and frequency, each with a track count. The
     * parameters travel through the Object[] handed to AbstractCursorLoader and are unpacked by
     * position in createCursor.
     */
    private static class AlbumsCursorLoader extends AbstractCursorLoader {
        public AlbumsCursorLoader(Context context, String nas_url, int artist_id)
        {
            super(context, new Object[]{nas_url,artist_id});
        }
        @Override
        protected AbstractCursor createCursor(Context context, Object[] param)
        {
            // The order must match the array built in the constructor: index 0 holds the URL,
            // index 1 the boxed artist id.
            String nas_url = (String) param[0];
            int artist_id = (Integer) param[1];

            List<String> cv = new ArrayList<>();
            String where;
            if (nas_url != null)
            {
                cv.add(nas_url + "%");
                where = "_data LIKE ?";
            }else
            {
                where = "1=1";
            }
            where += " AND " + Audio.Media.IS_MUSIC + "=1";
            String[] projection = { BaseColumns._ID, Audio.Media.ALBUM_ID, Audio.Media.ALBUM,Audio.Media.ARTIST,Audio.Media.ARTIST_ID,Audio.Media.ALBUM_KEY };
            // Same splice as the other album queries: the provider's parenthesis is closed before
            // GROUP BY and reopened around album_key for ORDER BY.
            String selection = where + ") GROUP BY " + Audio.Media.ALBUM_ID + " order by (" + Audio.Media.ALBUM_KEY;

            Cursor album_cursor = context.getContentResolver().query(
                    Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, cv.toArray(new String[0]), null);

            // The sampling table is filtered on music_url, its own path column, with the same
            // prefix pattern.
            List<String> cv2 = new ArrayList<>();
            String where2 = "1=1";
            if(nas_url != null)
            {
                cv2.add(nas_url + "%");
                where2 = "music_url LIKE ?";
            }
            // Grouping per album_id, bit and frequency makes each row's count the number of that
            // album's tracks in one format.
            String where3 = where2 + " GROUP BY album_id,bit,frequency";
			Cursor sampling_cursor = context.getContentResolver().query(SamplingrateProvider.CONTENT_URI,
					new String[] { "album_id", "bit", "frequency", "count(*) as NUMBER_OF_SONGS" },
                    where3, cv2.toArray(new String[0]), null);
			// When the format query fails, the album cursor is closed before returning null, so no
			// cursor is left open.
			if (sampling_cursor == null) {
				if (album_cursor != null) album_cursor.close();
				return null;
			}

            HashMap<String, AlbumGroup> hashMap = new HashMap<>();

            // For each album row, the whole format cursor is rescanned from moveToFirst, so the
            // join costs album rows times format rows. The column indexes follow the projection
            // orders: in the album cursor, 1 is album_id, 2 album, 3 artist, 4 artist_id and 5
            // album_key; in the format cursor, 0 is album_id, 1 bit, 2 frequency and 3 the count.
            if (album_cursor.moveToFirst())
			{
				do{
                    int album_id_1 = album_cursor.getInt(1);

					int album_id;

					if(sampling_cursor.moveToFirst()){
						do{
							album_id = sampling_cursor.getInt(0);
							if(album_id_1 == album_id)
							{
							    int album_id_2 = album_cursor.getInt(1);

								String albumstr = album_cursor.getString(2);
								String artistStr = album_cursor.getString(3);
                                int bartist_id = album_cursor.getInt(4);

								int bit = sampling_cursor.getInt(1);
								int frequency = sampling_cursor.getInt(2);
								int numofalbum = sampling_cursor.getInt(3);

                                String album_key = album_cursor.getString(5);

                                // Format rows that map to the same key are summed into one group.
                                // For example, counts of 3 and 5 under one key give 8. The bit and
                                // frequency stored on the group stay those of the first row seen
                                // for that key.
                                String key = AlbumGroup.genKey(album_id_2, bit, frequency);
                                AlbumGroup agroup = hashMap.get(key);

                                if(agroup != null) {
                                    agroup.count += numofalbum;
                                } else {
                                    Albums projectData = new Albums();
                                    projectData.setAlbum(albumstr);
                                    projectData.setAlbum_id(album_id_2);
                                    projectData.setArtist(artistStr);
                                    projectData.setArtistID(bartist_id);
                                    projectData.setSamplingrate(frequency);
                                    projectData.setBit(bit);
                                    hashMap.put(key, new AlbumGroup(projectData, numofalbum, album_key));
                                }
							}
						}while(sampling_cursor.moveToNext());
					}
				}while(album_cursor.moveToNext());
			}
			album_cursor.close();
			sampling_cursor.close();

            // Sorting by the album_key kept in each group restores album order, which HashMap
            // iteration lacks. Groups of the same album tie, and since the sort is stable they
            // stay in the order the map returned them.
            List<Map.Entry<String,AlbumGroup>> entries = new ArrayList<>(hashMap.entrySet());
            Collections.sort(entries, new Comparator<Map.Entry<String,AlbumGroup>>() {
                @Override
                public int compare(final Map.Entry<String, AlbumGroup> entry1, final Map.Entry<String, AlbumGroup> entry2) {
                    return entry1.getValue().key.compareTo(entry2.getValue().key);
                }});

            // These names must match what AlbumsLoaderTestResult reads: NUMBER_OF_SONGS, _id,
            // album, artist, artist_id, sampling and bit.
            String[] m_sig = {
                    "NUMBER_OF_SONGS", "_id", Audio.Media.ALBUM, Audio.Media.ARTIST, Audio.Media.ARTIST_ID, "sampling", "bit" };

			MatrixCursor matrixCursor = new MatrixCursor(m_sig);
            for(Map.Entry<String, AlbumGroup> entry : entries){
                int count = entry.getValue().count;
                Albums p = entry.getValue().albums;
                matrixCursor.addRow(new Object[]{
                    count, p.getAlbum_id(), p.getAlbum(), p.getArtist(), p.getArtistID(), p.getSamplingrate(), p.getBit()
                });
            }
            if(matrixCursor.getCount() > 0) {
                matrixCursor.getCount();
            }

            // Registers the cursor for change notifications on the media-store audio URI, so
            // observers learn when that table changes.
            matrixCursor.setNotificationUri(context.getContentResolver(), Audio.Media.EXTERNAL_CONTENT_URI);
			return matrixCursor;
        }
    };

    /**
     * Accumulates one output row: the Albums built from the first matching format row, the summed
     * track count, and the album_key used for sorting.
     */
    static class AlbumGroup{
        public Albums albums;
        public int count;
        public String key;
        public AlbumGroup(Albums albums, int count, String key)
        {
            this.albums = albums;
            this.count = count;
            this.key = key;
        }
        /**
         * Each format that isHighResolution accepts gets its own key, album_bit_frequency, so
         * album 7 at 24 bit and 96000 would be 7_24_96000 and show as a separate row. All other
         * formats of an album share one key such as 7_other.
         */
        public static String genKey(int album_id, int bit, int frequency)
        {
            if(AudioFileUtil.isHighResolution(frequency, bit)){
                return album_id+"_"+bit+"_"+frequency;
            } else {
                return album_id+"_other";
            }

        }
    };
}
