/*
 * Holds the arguments of one ContentResolver query in Serializable form, so the same query can be
 * passed around and later run as a row count, as a mapped list or as a background CursorLoader.
 * The URI is kept as a string because android.net.Uri is not Serializable, and it is parsed again
 * on each run.
 */
package jp.co.zenratix.neplayer.query2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.util.ILoaderResult;

public class QueryParameter implements Serializable {
    /** serialVersionUID */
    private static final long serialVersionUID = 2320190695995656204L;
    private String mUriString;
    private String[] mProjection;
    private String mSelecion;
    private String[] mSelectionArgs;

    private String mSortOrder;

    public QueryParameter(Uri uri, String[] projection, String selecion, String[] selectionArgs, String sortOrder) {
        mUriString = uri.toString();
        mProjection = projection;
        mSelecion = selecion;
        mSelectionArgs = selectionArgs;
        mSortOrder = sortOrder;
    }

    /**
     * Runs the stored query; getDataCount and getDataList both use it.
     */
    private Cursor query(ContentResolver resolver) {
        return resolver.query(Uri.parse(mUriString), mProjection, mSelecion, mSelectionArgs, mSortOrder);
    }

    /**
     * Returns 0 when nothing matches and also when the resolver or cursor is null, so callers
     * cannot tell these cases apart.
     */
    public int getDataCount(ContentResolver resolver) {
        if (resolver == null) {
            return 0;
        }
        Cursor cursor = query(resolver);
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Calls result.getData once per row with the cursor on that row, keeping cursor order. Returns
     * null when the resolver or cursor is null, and an empty list when there are no rows.
     */
    public <T> List<T> getDataList(ContentResolver resolver, ILoaderResult<T> result) {
        if (resolver == null) {
            return null;
        }
        Cursor cursor = query(resolver);
        if (cursor == null) {
            return null;
        }
        List<T> dataList = new ArrayList<>(cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                T data;
                data = result.getData(cursor);
                dataList.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dataList;
    }

    /**
     * The CursorLoader runs the same query on a background thread and does not go through
     * getDataList.
     */
    public Loader<Cursor> createCursorLoader(Context context) {
        return new CursorLoader(context, Uri.parse(mUriString), mProjection, mSelecion, mSelectionArgs, mSortOrder);
    }
}
