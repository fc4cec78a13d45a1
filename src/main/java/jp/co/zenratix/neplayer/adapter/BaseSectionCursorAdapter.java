/*
 * The sectioned counterpart of the typed cursor adapter. setLoaderResult stores both the converter
 * that turns a cursor row into an item and the section callback that the parent class obtains
 * through createSectionCallback. Both stay null until that setter runs, so getData and
 * getDataAtPosition return null before then.
 */
package jp.co.zenratix.neplayer.adapter;

import android.content.Context;
import android.database.Cursor;

import jp.co.zenratix.neplayer.util.ILoaderResult;

public abstract class BaseSectionCursorAdapter<T> extends SectionCursorAdapter {
	private ILoaderResult<T> mLoaderResult = null;
	private ISectionCallback mSectionCallback = null;
	/**
	 * Not reassigned anywhere in this class, so getSectionColumn returns this initial value.
	 */
	private String mColumn = "";

	public BaseSectionCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}

	public BaseSectionCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	@Override
	protected ISectionCallback createSectionCallback() {
		// Returns whatever setLoaderResult stored, or null if that method has not been called yet.
		return mSectionCallback;
	}

	/**
	 * Cursorからアイテムを取得する
	 *
	 * @param cursor Cursor
	 * @return 取得したアイテム。取得しなかった場合はnull
	 */
	public T getData(Cursor cursor) {
		if (mLoaderResult == null) {
			return null;
		}
		return mLoaderResult.getData(cursor);
	}

	/**
	 * 指定位置のアイテムを取得する
	 *
	 * @param position ポジション
	 * @return 取得したアイテム。取得しなかった場合はnull
	 */
	public T getDataAtPosition(int position) {
		if (mLoaderResult == null) {
			return null;
		}
		Cursor cursor = (Cursor)getItem(position);
		return mLoaderResult.getData(cursor);
	}

	/**
	 * カラム名を返す
	 *
	 * @return カラム名
	 */
	@Override
	public String getSectionColumn() {
		return mColumn;
	}

	public void setLoaderResult(ILoaderResult<T> loaderResult, ISectionCallback callback) {
		mLoaderResult = loaderResult;
		mSectionCallback = callback;
	}
}
