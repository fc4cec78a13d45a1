package jp.co.zenratix.neplayer.util;

import android.database.Cursor;

/**
 * Maps the current row of a loader's cursor to one item.
 */
public interface ILoaderResult<T> {
	T getData(Cursor cursor);
}
