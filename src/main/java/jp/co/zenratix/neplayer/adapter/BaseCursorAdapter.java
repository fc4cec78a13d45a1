/*
 * A plain cursor adapter that turns cursor rows into typed items by delegating to an ILoaderResult
 * supplied through setLoaderResult. Until one is set, both lookup methods return null.
 */
package jp.co.zenratix.neplayer.adapter;

import android.content.Context;
import android.database.Cursor;

import androidx.cursoradapter.widget.CursorAdapter;

import jp.co.zenratix.neplayer.util.ILoaderResult;

public abstract class BaseCursorAdapter<T> extends CursorAdapter
{
	private ILoaderResult<T> mLoaderResult = null;

	public BaseCursorAdapter(Context context, Cursor c, int flags)
	{
		super(context, c, flags);
	}

	public BaseCursorAdapter(Context context, Cursor c, boolean autoRequery)
	{
		super(context, c, autoRequery);
	}

	public T getData(Cursor cursor)
	{
		if (mLoaderResult == null)
			return null;
		T item = mLoaderResult.getData(cursor);
		return item;
	}

	public T getDataAtPosition(int position)
	{
		if (mLoaderResult == null)
			return null;
		// CursorAdapter.getItem moves the shared cursor to this position and returns it, so
		// reading an item changes the cursor position as a side effect.
		Cursor cursor = (Cursor) getItem(position);
		T item = mLoaderResult.getData(cursor);
		return item;
	}

	public void setLoaderResult(ILoaderResult<T> loaderResult)
	{
		mLoaderResult = loaderResult;
	}

}
