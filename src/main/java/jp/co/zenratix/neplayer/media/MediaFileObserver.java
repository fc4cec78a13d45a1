/*
 * Tracks the music rows of the external audio MediaStore table and reports which rows were
 * deleted, inserted or modified since the previous look. startWatcher takes a snapshot
 * synchronously and registers a content observer. Each change notification schedules a background
 * re-query that compares the new rows with the snapshot by row ID, replaces the snapshot, and
 * hands the three lists to the listener on the main thread in onPostExecute. stopWatcher
 * unregisters the observer. The listener field is read when each result arrives, so it can be set
 * before or after starting.
 */
package jp.co.zenratix.neplayer.media;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import jp.co.zenratix.neplayer.debug.LogExt;

/** メディアファイルの変更を監視するクラス */
class MediaFileObserver {

/** メディアファイルに変更があった時に呼び出されるコールバックインターフェース */
public interface OnFileChangedListener {
	/**
	 * 指定されたメディアファイルが削除された
	 * @param delete 削除されたメディア情報
	 */
	void onDelete(List<MediaItem> delete);

	/**
	 * 指定されたメディアファイルが追加された
	 * @param insert 追加されたメディア情報
	 */
	void onInsert(List<MediaItem> insert);

	/**
	 * 指定されたメディアファイルが変更された
	 * @param update 変更されたメディア情報
	 */
	void onUpdate(List<MediaItem> update);
}

/**
 * One row's file path and modification value; the row ID is kept as the key of the snapshot map.
 */
public static class MediaItem {
	public long modify;
	public String data;
}

private class AsyncUpdateMediaItem extends AsyncTask<Boolean, Void, Object[]> {

	@Override
	protected Object[] doInBackground(Boolean ... params) {
		boolean compair = params[0];
		return updateMediaItem(compair);
	}

	@Override
	protected void onPostExecute(Object[] result) {
		super.onPostExecute(result);
		// A null result means no comparison was requested, so nothing is reported. Lists are
		// reported in the order delete, insert, update, and empty lists are skipped.
		if (result != null) {
			try {
				if (mOnFileChangedListener != null) {
					List<MediaItem> delete = (List<MediaItem>)result[0];
					List<MediaItem> insert = (List<MediaItem>)result[1];
					List<MediaItem> update = (List<MediaItem>)result[2];

					if (delete.size() > 0) {
						mOnFileChangedListener.onDelete(delete);
					}
					if (insert.size() > 0) {
						mOnFileChangedListener.onInsert(insert);
					}
					if (update.size() > 0) {
						mOnFileChangedListener.onUpdate(update);
					}
				}
			}catch (Exception e) {
				LogExt.printStackTrace(e);
			}
		}
	}
}
/** データベース変更監視用クラス */
private class MyContentObserver extends ContentObserver {
	public MyContentObserver(Handler handler) {
		super(handler);
	}
	@Override
	public void onChange(boolean selfChange, Uri uri) {
		super.onChange(selfChange, uri);
		asyncUpdateMediaItem(true);
	}
}

/** コンテキスト */
private Context mContext;

/** データベース */
private LongSparseArray<MediaItem> mMediaList;

/** コールバック */
private OnFileChangedListener mOnFileChangedListener;

/** データベースを監視するクラス */
private MyContentObserver mContentObserver = null;


/** コンストラクタ。 */
public MediaFileObserver(Context context) {
	mContext = context;
	mMediaList = new  LongSparseArray<MediaItem> ();
}

/**
 * データベースからレコードを取得する。(非同期)
 * @param isCompair 前回との差分を検出する場合はtrue
 */
private void asyncUpdateMediaItem(boolean isCompair) {
	AsyncUpdateMediaItem task = new AsyncUpdateMediaItem();
	try {
		// SERIAL_EXECUTOR runs the queued tasks one after another, so a burst of notifications
		// produces successive comparisons, each against the snapshot left by the one before.
		task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, isCompair);
	}catch (RejectedExecutionException e) {
		LogExt.printStackTrace(e);
	}
}

/**
 * データベースからレコードを取得する。
 * @param isCompair 前回との差分を検出する場合はtrue
 * @return 削除・追加・変更されたメディア情報のリスト。差分を検出しない場合はnull
 */
private synchronized Object[] updateMediaItem(boolean isCompair) {
	// synchronized stops the baseline query from startWatcher and a background comparison from
	// replacing mMediaList at the same time.
	Object[] result = new Object[3];
	LongSparseArray<MediaItem> work = null;
	String[] cols = { MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.DATA,
			MediaStore.Audio.AudioColumns.DATE_MODIFIED };

	Cursor cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
			cols, "is_music=1",
			null, MediaStore.Audio.AudioColumns._ID);
	// A null or empty cursor yields an empty snapshot, so a comparing run then reports every
	// previously known row as deleted.
	if (cursor != null && cursor.moveToFirst()) {
		work = new LongSparseArray<MediaItem>(cursor.getCount());
		do {
			MediaItem item = new MediaItem();
			long id = cursor.getLong(0);
			item.data = cursor.getString(1);
			item.modify = cursor.getLong(2);
			work.append(id, item);
		} while (cursor.moveToNext());
		cursor.close();
	} else {
		if (cursor != null) {
			cursor.close();
		}
		work = new LongSparseArray<MediaItem>();
	}
	if ( !isCompair) {
		mMediaList = work;
		return null;
	} else {
		List<MediaItem> listDelete = new ArrayList<MediaItem>();
		List<MediaItem> listInsert = new ArrayList<MediaItem>();
		List<MediaItem> listUpdate = new ArrayList<MediaItem>();
		int count = mMediaList.size();
		MediaItem item1,item2;
		// Example: an old snapshot {1: modify 100, 2: modify 200} and a new one {2: modify 250, 3:
		// modify 300} give delete [old item 1], update [new item 2] and insert [new item 3].
		for (int i = 0; i < count; i++) {
			long key = mMediaList.keyAt(i);
			item1 = mMediaList.valueAt(i);
			if ((item2 = work.get(key)) != null) {
				if (item2.modify != item1.modify) {
					listUpdate.add(item2);
				}
			} else {
				listDelete.add(item1);
			}
		}
		count = work.size();
		for (int i = 0; i < count; i++) {
			long key = work.keyAt(i);
			item1 = mMediaList.get(key);
			if (item1 == null) {
				item1 = work.valueAt(i);
				listInsert.add(item1);
			}
		}
		// 新しいものに変更
		mMediaList = work;
		result[0] = listDelete;
		result[1] = listInsert;
		result[2] = listUpdate;
	}
	return result;
}

/**
 * コールバックを登録する。
 * @param listener コールバックインターフェース
 */
public void setOnFileChangedListener(OnFileChangedListener listener) {
	mOnFileChangedListener = listener;
}

/**
 * 監視を開始する。
 * @param handler コールバック用ハンドラ
 */
public void startWatcher(Handler handler) {
	// Restarting first unregisters the existing observer, so only one stays registered.
	if (mContentObserver != null) {
		stopWatcher();
	}
	// The baseline query runs on the calling thread and blocks until it finishes. Changes made
	// before the observer is registered are only picked up if a later notification triggers a
	// re-query.
	updateMediaItem(false);
	mContentObserver  = new MyContentObserver(handler);
	// Passing true also delivers changes to URIs below the external audio URI.
	mContext.getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mContentObserver);
}

/**
 * 監視を停止する。
 */
public void stopWatcher() {
	if (mContentObserver != null) {
		mContext.getContentResolver().unregisterContentObserver(mContentObserver);
		mContentObserver = null;
	}
}
}
