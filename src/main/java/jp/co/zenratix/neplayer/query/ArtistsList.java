/*
 * Builds artist listings from the media store, as loaders or as an eager list, optionally limited
 * to a path prefix and a genre. Genre filters are subqueries over audio_genres_map_noid. Genre id
 * 0 means artists with no genre-mapped track, the same 0 that CategoryList gives its unknown
 * entry. ArtistsLoaderResult maps the rows that createArtistsCursorLoader produces.
 */
package jp.co.zenratix.neplayer.query;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.query2.QueryUtil;
import jp.co.zenratix.neplayer.util.Artists;
import jp.co.zenratix.neplayer.util.ILoaderResult;

@Deprecated
public class ArtistsList {

	/**
	 * genre_id -1 applies no genre filter. 0 keeps artists none of whose tracks appear in the
	 * genre map, and any other value keeps artists with at least one track in that genre. Music
	 * tracks are grouped by artist_id and ordered by artist_key through the parenthesis splice.
	 */
	public static Loader<Cursor> createArtistsCursorLoader(Context activity, String path, int genre_id) {
        ContentResolver cr = activity.getContentResolver();
        if (cr == null) return null;
        List<String> cv = new ArrayList<>();
        String where;
        if (path != null)
        {
            cv.add(path + "%");
            where = "_data LIKE ?";
        }else
        {
            where = "1=1";
        }

        if (genre_id != -1)
        {
            if (genre_id == 0){
                //0支持
                where += " AND " +Audio.Media.ARTIST_ID + " not in (select artist_id from audio where (_id in(select audio_id from audio_genres_map_noid )))" ;
            }else
            {
                where += " AND " +Audio.Media.ARTIST_ID + " in (select artist_id from audio where (_id in(select audio_id from audio_genres_map_noid where genre_id=" + genre_id +")))";
            }
        }

        // The track count is count(*) over each artist group, and the album count counts distinct
        // album ids, so an artist with 12 tracks across 3 albums yields 12 and 3.
        String[] m_sig = {
    				"count(*) as " + Audio.Artists.NUMBER_OF_TRACKS
    				,"count(DISTINCT "+Audio.Media.ALBUM_ID+") as " + Audio.Artists.NUMBER_OF_ALBUMS
    				,Audio.Media.ARTIST + " as artist"
    				,Audio.Media.ARTIST_ID + " as _id" };

        String selection = where + " AND " + Audio.Media.IS_MUSIC + "=1) group by " + Audio.Media.ARTIST_ID + " order by (" + Audio.Media.ARTIST_KEY;

        return new CursorLoader(activity, Audio.Media.EXTERNAL_CONTENT_URI,
                m_sig, selection, cv.toArray(new String[0]), null);
    }    
    /**
     * First collects the distinct artist ids that have music, under the path when one is given,
     * then queries the Artists table for those ids with the genre subquery. There is no -1 case:
     * any genre_id other than 0 goes straight into the subquery.
     */
    @Deprecated
    public static Loader<Cursor> createArtistsCursorLoaderWithGenre(Context activity, String path, int genre_id) {
        ContentResolver cr = activity.getContentResolver();
        if (cr == null) return null;

        List<Integer> artist_id_list = new ArrayList<>();

        Cursor c;

        {
            Uri extUri = Audio.Media.EXTERNAL_CONTENT_URI;
            String [] column = {"DISTINCT " + Audio.Media.ARTIST_ID};

            if (path != null)
            {
                c = cr.query(extUri, column, Audio.Media.IS_MUSIC+"=1" + " AND " + Audio.Media.DATA+" LIKE ?", new String[] { path + "%" }, Audio.Media.ARTIST_ID);
            }else
            {
                c = cr.query(extUri, column, Audio.Media.IS_MUSIC+"=1",	null, Audio.Media.TITLE_KEY);
            }

            if (c != null) {
                if (c.moveToFirst()) {
                    int artist_id = c.getColumnIndex(Audio.Media.ARTIST_ID);

                    do {
                        int artistId = c.getInt(artist_id);
                        artist_id_list.add(artistId);

                    } while (c.moveToNext());
                }
                c.close();
            }
        }
        // On the Artists table _id is the artist id, so the genre subqueries compare it directly
        // instead of artist_id.
        String where = QueryUtil.makeInUniqueIdList(artist_id_list) + " AND ";
        if (genre_id == 0){
            //0支持
            where += "_id not in (select artist_id from audio where (_id in(select audio_id from audio_genres_map_noid )))";
        }else
        {
            where += "_id in (select artist_id from audio where (_id in(select audio_id from audio_genres_map_noid where genre_id=" + genre_id +")))";
        }

        Uri uri = Audio.Artists.EXTERNAL_CONTENT_URI;
        return new CursorLoader(activity, uri,
                null, where, null, Audio.Artists.ARTIST_KEY);
    }
	/**
	 * The selection string is passed to the provider unchanged and without arguments. A missing
	 * resolver gives an empty list, but a null cursor gives null.
	 */
	@Deprecated
	public static List<Artists> getMusicData(Context activity,String selectinGenre){
		List<Artists> list = new ArrayList<>();

		ContentResolver cr = activity.getContentResolver();
		if (cr == null) return list;

		Cursor c = cr.query(Audio.Artists.EXTERNAL_CONTENT_URI,
                null, selectinGenre, null, Audio.Artists.ARTIST_KEY);

		if (c == null) {
			return null;
		}else if (c.moveToFirst()) {
			 do{
		            
		            Artists projectData = new Artists();
		            String artist = c.getString(c.getColumnIndex(Audio.Artists.ARTIST));
		            int artist_id = c.getInt(c.getColumnIndex(Audio.Artists._ID));
		            int songs = c.getInt(c.getColumnIndex(Audio.Artists.NUMBER_OF_TRACKS));
		            int albumCount = c.getInt(c.getColumnIndex(Audio.Artists.NUMBER_OF_ALBUMS));
		            projectData.setArtist_id(artist_id);
		            projectData.setSongs(songs);
		            
		            projectData.setArtist(artist);
		            projectData.setAlbumCount(albumCount);

		            list.add(projectData); 
		        }while(c.moveToNext());
		        
		}

		c.close();

		return list;
    }

    /**
     * The column names match createArtistsCursorLoader's aliases: _id carries the artist id, and
     * the two counts keep the Artists column names.
     */
    public static class ArtistsLoaderResult implements ILoaderResult<Artists> {
        public static String getSectionColumn()
        {
            return Audio.Media.ARTIST;
        }
        @Override
        public Artists getData(Cursor c)
        {
            Artists projectData = new Artists();
            String artist = c.getString(c.getColumnIndex(Audio.Media.ARTIST));
            int artist_id = c.getInt(c.getColumnIndex(Audio.Media._ID));
            int songs = c.getInt(c.getColumnIndex(Audio.Artists.NUMBER_OF_TRACKS));
            int albumCount = c.getInt(c.getColumnIndex(Audio.Artists.NUMBER_OF_ALBUMS));
            projectData.setArtist_id(artist_id);
            projectData.setSongs(songs);

            projectData.setArtist(artist);
            projectData.setAlbumCount(albumCount);
            return projectData;
        }
    }


}
