/*
 * Builds media-store queries that list the distinct genres of the audio tracks, either all of them
 * or one genre by id, and turns each result row into a Category. Both overloads of
 * createQueryGenre produce the same kind of QueryParameter. That parameter is used by a cursor
 * loader, a one-item lookup and a full list. GenreLoaderResult reads rows in the column order the
 * projection sets: genre_id first, display name second.
 */
package jp.co.zenratix.neplayer.query2;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import java.util.List;

import jp.co.zenratix.neplayer.media.NeMediaStore;
import jp.co.zenratix.neplayer.util.Category;
import jp.co.zenratix.neplayer.util.ILoaderResult;
import jp.co.zenratix.neplayer_ver2.R;

public class CategoryList {
    public static class GenreLoaderResult implements ILoaderResult<Category> {
        @Override
        public Category getData(@NonNull Cursor cursor) {
            int id = cursor.getInt(0);
            String genre = cursor.getString(1);

            Category category = null;
            // Rows whose genre text is empty give null instead of a Category. A row with genre_id
            // 0 gets the unknown label in place of its stored text, so it is kept.
            if (!genre.equals("")) {
                category = new Category();
                category.setGenre(genre);
                category.setGenre_id(id);
            }
            return category;
        }
    }

    @NonNull
    public static QueryParameter createQueryGenre(@NonNull Context context) {
        // -1 means no id filter, so every genre is returned.
        return createQueryGenre(context, -1);
    }

    @NonNull
    public static QueryParameter createQueryGenre(@NonNull Context context, long id) {
        // 0はNullと同じ扱いなのでUnknownとしてここで設定
        String CASE_GENRE ="(CASE WHEN genre_id=0 THEN " + "'"+ context.getString(R.string.label_unknown_genre) + "'" + " ELSE genre END) as genre";
        String[] projection = {
                "DISTINCT genre_id",
                CASE_GENRE,
        };
        String selection = "";
        String[] selectionArgs = null;
        // Any id of 0 or more, including 0 for the unknown genre, narrows the query to that one
        // genre_id.
        if (id > -1) {
            selection = "genre_id=?";
            selectionArgs = new String[]{
                    String.valueOf(id)
            };
        }
        // The CASE yields 1 for genre_id 0 and 0 for the rest, so the unknown genre sorts after
        // all named genres, which are ordered by name.
        String sortOrder =
                "CASE genre_id WHEN 0 THEN 1 ELSE 0 END, "
                        + "genre ASC;";
        return new QueryParameter(
                NeMediaStore.Audio.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                sortOrder);
    }

    @NonNull
    public static Loader<Cursor> createGenreCursorLoader(@NonNull Context context) {
        QueryParameter query = createQueryGenre(context);
        return query.createCursorLoader(context);
    }

    @Nullable
    public static Category getGenreById(@NonNull Context context, long id) {
        QueryParameter query = createQueryGenre(context, id);
        List<Category> list = query.getDataList(context.getContentResolver(), new GenreLoaderResult());
        // Only the first row is used; the result is null when the list is empty.
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;

    }

    @NonNull
    public static List<Category> createGenreList(@NonNull Context context) {
        QueryParameter query = createQueryGenre(context);
        List<Category> list = query.getDataList(context.getContentResolver(), new GenreLoaderResult());
        return list;
    }
}
