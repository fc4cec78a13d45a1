/*
 * Lists genres that have at least one mapped track, either as a loader or as an eager list. The
 * eager list also appends an unknown entry with id 0 when some track has no genre. Both the eager
 * list and GenreLoaderResult leave out genres whose name is empty.
 */
package jp.co.zenratix.neplayer.query;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.util.Category;
import jp.co.zenratix.neplayer.util.ILoaderResult;

@Deprecated
public class CategoryList {

    public static Loader<Cursor> createGenreCursorLoader(Context context) {
        ContentResolver cr = context.getContentResolver();
        if (cr == null) return null;
        // The subquery keeps only genres referenced by audio_genres_map, so genres with no tracks
        // are hidden.
        return new CursorLoader(context, Audio.Genres.EXTERNAL_CONTENT_URI, null, "_id in (select genre_id from audio_genres_map)", null, Audio.Genres.DEFAULT_SORT_ORDER);
    }

    @Deprecated
    public static List<Category> getMusicDataTitle(Context ourInstance) {

        List<Category> list = new ArrayList<>();

        ContentResolver cr = ourInstance.getContentResolver();
        if (cr == null) return list;

		Cursor c = cr.query(Audio.Genres.EXTERNAL_CONTENT_URI,
                null, "_id in (select genre_id from audio_genres_map)", null, Audio.Genres.DEFAULT_SORT_ORDER);

		if (c == null) {
			return null;
		}else if (c.moveToFirst()){
			 do{
				 String genre = c.getString(c.getColumnIndex(Audio.Genres.NAME));
				 // The value read into songs is the genre's _id, and it is stored as the genre id.
				 int songs = c.getInt(c.getColumnIndex("_id"));
				 if (genre.equals(""))
				 {
				 }else{
					 Category projectData = new Category();
					 projectData.setGenre(genre);
					 projectData.setGenre_id(songs);
					 list.add(projectData);
				 }
		        }while(c.moveToNext());
		}
		c.close();

		// checks whether any audio has no genre at all
		String[] sig = new String[] { Audio.Genres._ID, Audio.Genres.NAME, };
        // Starting with 1=0) makes the provider's own genre selection match nothing, so only the
        // union part returns rows: tracks left-joined to genres where no genre matched. Only
        // whether any such row exists is used.
        String where;
        where = "1=0) union select ifnull(a.[_id],0) as _id,ifnull(a.name,'unknown') as name from audio c "
        				+ "left join audio_genres_map b on b.audio_id=c._id "
        				+ "left join audio_genres a on a.[_id]=b.genre_id "
        				+ "where ifnull(a.[_id],0)=0 group by (a.name ";
		 c = cr.query(Audio.Genres.EXTERNAL_CONTENT_URI, sig, where, null, Audio.Genres.DEFAULT_SORT_ORDER);

		 if (c == null) {
		 }else {
			 if (c.getCount() > 0)
			 {
				 // This entry's id 0 is the value ArtistsList treats as no genre.
				 Category projectData = new Category();

				 projectData.setGenre("unknown");
				 projectData.setGenre_id(0);
				 list.add(projectData);
			 }
			 c.close();
		 }
        
        return list;
    }

    public static class GenreLoaderResult implements ILoaderResult<Category> {
            @Override
            public Category getData(Cursor c)
            {
                String genre = c.getString(c.getColumnIndex(Audio.Genres.NAME));
                int songs = c.getInt(c.getColumnIndex("_id"));
                if (genre.equals(""))
                {
                    // Returning null for an empty name leaves each caller to skip that row.
                    return null;
                }else{
                    Category projectData = new Category();
                    projectData.setGenre(genre);
                    projectData.setGenre_id(songs);
                    return projectData;
                }
            }
        }
}
