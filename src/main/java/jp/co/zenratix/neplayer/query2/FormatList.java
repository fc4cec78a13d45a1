/*
 * Builds media-store queries that list the distinct audio format types in the library, all of them
 * or one by type. Each row maps to a Format holding the numeric type and a display name. The name
 * is computed in SQL by a CASE built from FORMAT_TITLE, and FormatLoaderResult reads columns in
 * the order the projection sets. Both overloads produce the same kind of QueryParameter, used by a
 * cursor loader, a one-item lookup and a full list.
 */
package jp.co.zenratix.neplayer.query2;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import java.util.List;

import jp.co.zenratix.neplayer.media.NeMediaStore;
import jp.co.zenratix.neplayer.util.Format;
import jp.co.zenratix.neplayer.util.ILoaderResult;

public class FormatList {
    public static class FormatLoaderResult implements ILoaderResult<Format> {
        public FormatLoaderResult() {
        }

        @Override
        public Format getData(@NonNull Cursor cursor) {
            // Column 0 is format_type and column 1 the name produced by the CASE expression.
            int type = cursor.getInt(0);
            String formatName = cursor.getString(1);
            Format format = new Format();
            format.setType(type);
            format.setFormatName(formatName);
            return format;
        }
    }

    // format_type is the 1-based index into this array
    private static final String[] FORMAT_TITLE = new String[] {
            "FLAC",
            "WAVE",
            "AAC",
            "WMA",
            "Ogg",
            "MP3",
            "ALAC",
            "DSD",
    };

    @NonNull
    public static QueryParameter createQueryFormat(@NonNull Context context) {
        return createQueryFormat(context, -1);
    }

    @NonNull
    public static QueryParameter createQueryFormat(@NonNull Context context, long type) {
        StringBuilder CASE_FORMAT=new StringBuilder();
        CASE_FORMAT.append(" CASE");
        // For i = 2 the loop appends WHEN format_type=3 THEN 'AAC'; types outside 1 to 8 fall to
        // 'unknown'.
        for (int i = 0; i < FORMAT_TITLE.length; i++) {
            CASE_FORMAT.append(
                    "  WHEN format_type=" + (i + 1) + " THEN " + "'" + FORMAT_TITLE[i] +"'"
            );
        }
        CASE_FORMAT.append(" ELSE 'unknown'");
        CASE_FORMAT.append(" END as name");

        String[] projection = {
                "DISTINCT format_type",
                CASE_FORMAT.toString(),
        };
        // Type 0 is excluded, also when a single type is requested.
        String selection = "format_type<>0";
        String[] selectionArgs = null;
        // Passing 0 yields no rows, since the two conditions conflict; -1 skips the type filter.
        if (type > -1) {
            selection += " AND format_type=?";
            selectionArgs = new String[]{
                    String.valueOf(type)
            };
        }
        // Formats come back in ascending numeric type, which follows the FORMAT_TITLE order.
        String sortOrder =
                "format_type";
        return new QueryParameter(
                NeMediaStore.Audio.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                sortOrder);
    }

    @NonNull
    public static Loader<Cursor> createFormatCursorLoader(@NonNull Context context) {
        QueryParameter query = createQueryFormat(context);
        return query.createCursorLoader(context);
    }

    @Nullable
    public static Format getFormatById(@NonNull Context context, long type) {
        QueryParameter query = createQueryFormat(context, type);
        List<Format> list = query.getDataList(context.getContentResolver(), new FormatList.FormatLoaderResult());
        // The result is null when the type does not occur in the library.
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    @NonNull
    public static List<Format> createFormatList(@NonNull Context context) {
        QueryParameter query = createQueryFormat(context);
        List<Format> list = query.getDataList(context.getContentResolver(), new FormatLoaderResult());
        return list;
    }
}
