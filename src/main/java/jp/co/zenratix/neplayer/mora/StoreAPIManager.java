/*
 * Gives each store-specific subclass a shared base for running requests and keeping the download
 * tables current. Requests are wrapped in CallbackFutureTask objects and passed to executeTask,
 * which records them in a bounded queue and runs them on a fixed thread pool. Each task removes
 * itself from that queue when it finishes, so cancel and cancelWithTag only reach live work. The
 * other methods read and write the Purchase, Album, History and Download tables of MoraStore
 * through the ContentResolver, and every query, insert, update and delete is scoped by the
 * subclass's getStoreType() so several stores can share the same tables. The CursorLoader
 * factories and the two LoaderResult mappers turn rows into MoraHistory and MoraHistoryAlbum
 * objects, and the updateDownloadState overloads write download progress back.
 */
package jp.co.zenratix.neplayer.mora;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.RemoteException;

import androidx.documentfile.provider.DocumentFile;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.util.ILoaderResult;

/**
 *
 *         ストアのAPI処理をまとめた基底クラス
 *
 */
public abstract class StoreAPIManager {

    /**
     * ログ表示用タグ
     */
    private static final String TAG = "StoreAPIManager";

    /**
     * すべて指定する場合の値
     */
    private static final int TRACK_ALL = -1;

    /**
     * ダウンロードキャンセル
     */
    public static final String ACTION_MORA_DOWNLOAD_CANCEL = "jp.co.zenratix.neplayer.mora.MoraAPIManager.ACTION_MORA_DOWNLOAD_CANCEL";
    /**
     * These three keys are the extras of the ACTION_MORA_DOWNLOAD_CANCEL broadcast, and
     * cancelDownload fills all three on every broadcast it sends.
     */
    public static final String EXTRA_PURCHASE_ID = "EXTRA_PURCHASE_ID";
    public static final String EXTRA_TRACKNO = "EXTRA_TRACKNO";
    public static final String EXTRA_STORE_TYPE = "EXTRA_STORE_TYPE";

    /**
     * 実行中のタスクリスト
     */
    private ArrayBlockingQueue<CallbackFutureTask> mTaskList = new ArrayBlockingQueue<>(16);

    /**
     * タスクを実行するスレッドプール
     */
    private final ExecutorService mPool = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));

    /**
     * すべてのリクエストを中止
     */
    public void cancel() {
        LogExt.d(TAG, "cancel");

        // The loop walks the live queue filled by executeTask. Its iterator is weakly consistent,
        // so tasks that remove themselves on completion during the loop cause no
        // ConcurrentModificationException.
        for (FutureTask task : mTaskList) {
            if(!task.isCancelled() && !task.isDone()) {
                // Passing true interrupts a worker thread that is already running the task. The
                // task's done() then fires onCancelled, and its done-listener drops it from
                // mTaskList.
                task.cancel(true);
            }
        }
    }

    /**
     * ダウンロードキャンセル
     * @param context
     * @param purchaseId
     * @param trackNo
     */
    public void cancelDownload(Context context, String purchaseId, int trackNo) {
        LogExt.d(TAG, "cancelDownload purchaseId=" + purchaseId + " trackNo=" + trackNo);

        Intent intent = new Intent();
        intent.setAction(ACTION_MORA_DOWNLOAD_CANCEL);
        intent.putExtra(EXTRA_PURCHASE_ID, purchaseId);
        intent.putExtra(EXTRA_TRACKNO, trackNo);
        intent.putExtra(EXTRA_STORE_TYPE, getStoreType());
        // Cancelling a download is announced as a broadcast instead of cancelling a queued task,
        // so the download code must listen for this action. This method itself changes no database
        // row.
        context.sendBroadcast(intent);
    }

    /**
     * 指定したtagのオブジェクトを中止する
     *
     * @param tag
     */
    public void cancelWithTag(String tag) {
        LogExt.d(TAG, "cancelWithTag=" + tag);

        // Only StoreFutureTask carries a tag. Plain CallbackFutureTask entries are skipped here,
        // so cancel() is the only way to stop them.
        for (FutureTask task : mTaskList) {
            if (!task.isCancelled() && !task.isDone() && task instanceof StoreFutureTask) {
                // The tag is compared with equals on the argument, so tag must be non-null. A task
                // built without a tag holds the empty string and matches only an empty tag.
                if (tag.equals(((StoreFutureTask) task).getTag())) {
                    task.cancel(true);
                }
            }
        }
    }

    /**
     * 各種データの削除
     *
     * @param context
     */
    protected void cleanUpDatabase(Context context) {
        // 購入リストの削除
        context.getContentResolver().delete(MoraStore.Purchase.CONTENT_URI, "STORE_TYPE=?", new String[]{String.valueOf(getStoreType())});

        // アルバムリストの削除
        context.getContentResolver().delete(MoraStore.Album.CONTENT_URI, "STORE_TYPE=?", new String[]{String.valueOf(getStoreType())});

        // ダウンロードリストの更新
        ContentValues download = new ContentValues();
        // Download rows are reset, not deleted. Only this store's rows whose DOWNLOAD_STATE is 1
        // or 2 go back to state 0 with progress 0. Rows in any other state keep their values,
        // including DOWNLOADED_FILE.
        download.put("DOWNLOAD_STATE", 0);
        download.put("DOWNLOAD_PROGRESS", 0);
        // The format call expands to "(DOWNLOAD_STATE=1 OR DOWNLOAD_STATE=2) AND STORE_TYPE=?",
        // and only the store type is bound as an argument.
        context.getContentResolver().update(MoraStore.Download.CONTENT_URI, download,
                String.format(Locale.getDefault(), "(%s=%d OR %s=%d) AND %s=?", "DOWNLOAD_STATE", 1, "DOWNLOAD_STATE", 2,
                        "STORE_TYPE"), new String[]{String.valueOf(getStoreType())});
    }

    /**
     * 履歴情報の削除
     *
     * @param context
     * @param param
     */
    public void clearHistories(Context context, StoreHistoriesParameter param) {

        // Nothing happens when the resolver is null. Otherwise param must hold non-null dates,
        // because both are passed to Calendar.setTime.
        ContentResolver resolver = context.getContentResolver();
        if (resolver != null) {
            Calendar startTime = Calendar.getInstance();
            startTime.setTime(param.getStartDate());
            Calendar endTime = Calendar.getInstance();
            endTime.setTime(param.getEndDate());
            // This builds a zero-padded "yyyy-MM-dd HH:mm:ss" string in the default time zone.
            // Calendar.MONTH is zero-based, hence the +1: month index 0 becomes "01" and 11
            // becomes "12".
            String startDate = String.format(Locale.getDefault(), "%04d-%02d-%02d %02d:%02d:%02d",
                    startTime.get(Calendar.YEAR), (startTime.get(Calendar.MONTH) + 1), startTime.get(Calendar.DAY_OF_MONTH),
                    startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE), startTime.get(Calendar.SECOND));
            String endDate = String.format(Locale.getDefault(), "%04d-%02d-%02d %02d:%02d:%02d",
                    endTime.get(Calendar.YEAR), (endTime.get(Calendar.MONTH) + 1), endTime.get(Calendar.DAY_OF_MONTH),
                    endTime.get(Calendar.HOUR_OF_DAY), endTime.get(Calendar.MINUTE), endTime.get(Calendar.SECOND));
            // Both bounds are inclusive. With fixed-width fields ordered from the largest unit
            // down, string order matches time order for DATE values kept in the same layout. Only
            // Purchase rows are deleted here, and Album and Download rows for those purchases
            // stay.
            resolver.delete(MoraStore.Purchase.CONTENT_URI, "DATE>=? AND DATE<=? AND STORE_TYPE=?", new String[]{startDate, endDate, String.valueOf(getStoreType())});
        }
    }

    /**
     * 履歴アルバムの削除
     */
    public void clearHistoryAlbums(Context context, String purchaseId) {
        ContentResolver resolver = context.getContentResolver();
        if (resolver != null) {
            // This removes the per-track album rows of one purchase for this store only, and the
            // matching Purchase row is left in place.
            resolver.delete(MoraStore.Album.CONTENT_URI, "PURCHASE_ID=? AND STORE_TYPE=?", new String[]{purchaseId, String.valueOf(getStoreType())});
        }
    }

    /**
     * 購入履歴のCursorLoaderの生成
     *
     * @param context
     * @param param
     * @return
     */
    public Loader<Cursor> createHistoriesCursorLoader(Context context, StoreHistoriesParameter param) {
        // The loader stays null and is returned as null when no ContentResolver is available, so
        // callers must handle a null loader.
        Loader<Cursor> loader = null;

        ContentResolver resolver = context.getContentResolver();
        if (resolver != null) {

            Calendar startTime = Calendar.getInstance();
            startTime.setTime(param.getStartDate());
            Calendar endTime = Calendar.getInstance();
            endTime.setTime(param.getEndDate());
            // These bounds use the same layout and inclusive comparison as clearHistories, so one
            // StoreHistoriesParameter selects the same DATE range in both.
            String startDate = String.format(Locale.getDefault(), "%04d-%02d-%02d %02d:%02d:%02d",
                    startTime.get(Calendar.YEAR), (startTime.get(Calendar.MONTH) + 1), startTime.get(Calendar.DAY_OF_MONTH),
                    startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE), startTime.get(Calendar.SECOND));
            String endDate = String.format(Locale.getDefault(), "%04d-%02d-%02d %02d:%02d:%02d",
                    endTime.get(Calendar.YEAR), (endTime.get(Calendar.MONTH) + 1), endTime.get(Calendar.DAY_OF_MONTH),
                    endTime.get(Calendar.HOUR_OF_DAY), endTime.get(Calendar.MINUTE), endTime.get(Calendar.SECOND));

            String selection = "DATE>=? AND DATE<=? AND STORE_TYPE=?";
            // Rows are read from the History URI, not Purchase. They come newest first, then by
            // ARTIST_KANA ascending, then by PURCHASE_ID, so rows with equal date and artist keep
            // a fixed order.
            loader = new CursorLoader(context, MoraStore.History.CONTENT_URI, null, selection,
                    new String[]{startDate, endDate, String.valueOf(getStoreType())}, "DATE DESC,ARTIST_KANA ASC,"
                    + "PURCHASE_ID ASC");
        }
        return loader;
    }

    /**
     * 購入履歴（アルバムまたはシングル）の中身（トラック情報、DL情報の連結）を取得するCursorLoaderを生成する。
     *
     * @param context
     * @param purchaseId
     * @return
     */
    public Loader<Cursor> createHistoryAlbumsCursorLoader(Context context, String purchaseId) {
        Loader<Cursor> loader = null;
        ContentResolver resolver = context.getContentResolver();
        if (resolver != null) {
            String selection = "PURCHASE_ID=? AND STORE_TYPE=?";
            // As above, a null resolver gives a null loader. The tracks of the one purchase are
            // ordered by TRACKNO ascending.
            loader = new CursorLoader(context, MoraStore.HistoryAlbum.CONTENT_URI, null, selection,
                    new String[]{purchaseId, String.valueOf(getStoreType())}, "TRACKNO ASC");
        }
        return loader;
    }

    /**
     * 履歴（アルバム場合はアルバム）
     */
    public static class MoraHistoriesLoaderResult implements ILoaderResult<MoraHistory> {

        // リソース
        private Resources mResources;

        public MoraHistoriesLoaderResult(Resources resources) {
            mResources = resources;
        }

        @Override
        public MoraHistory getData(Cursor cursor) {
            // This maps the row the cursor is currently positioned on, so the caller must move the
            // cursor first. Each column index is looked up by name on every call, and all of these
            // columns must be present in the History projection.
            String _purchaseId = cursor.getString(cursor.getColumnIndex("PURCHASE_ID"));
            String _title = cursor.getString(cursor.getColumnIndex("TITLE"));
            int _trackNo = cursor.getInt(cursor.getColumnIndex("TRACKNO"));
            String _artist = cursor.getString(cursor.getColumnIndex("ARTIST"));
            String _artistKana = cursor.getString(cursor.getColumnIndex("ARTIST_KANA"));
            int _format = cursor.getInt(cursor.getColumnIndex("FORMAT"));
            int _samplingrate = cursor.getInt(cursor.getColumnIndex("SAMPLIGRATE"));
            int _bit = cursor.getInt(cursor.getColumnIndex("BIT"));
            String _date = cursor.getString(cursor.getColumnIndex("DATE"));
            String _thumbnailURL = cursor.getString(cursor.getColumnIndex("THUMBNAIL_URL"));
            int _albumFlg = cursor.getInt(cursor.getColumnIndex("ALBUM_FLG"));
            int _storeType = cursor.getInt(cursor.getColumnIndex("STORE_TYPE"));
            String _extra1 = cursor.getString(cursor.getColumnIndex("EXTRA1"));
            String _extra2 = cursor.getString(cursor.getColumnIndex("EXTRA2"));
            String _extra3 = cursor.getString(cursor.getColumnIndex("EXTRA3"));
            String _extra4 = cursor.getString(cursor.getColumnIndex("EXTRA4"));
            int _downloadProgress = cursor.getInt(cursor.getColumnIndex("DOWNLOAD_PROGRESS"));
            int _downloadState = cursor.getInt(cursor.getColumnIndex("DOWNLOAD_STATE"));
            String _downloadedFile = cursor.getString(cursor.getColumnIndex("DOWNLOADED_FILE"));

            MoraHistory item = new MoraHistory();
            item.setPurchaseId(_purchaseId);
            item.setTitle(_title);
            item.setTrackNo(_trackNo);
            item.setArtist(_artist);
            item.setArtistKana(_artistKana);
            item.setFormat(_format);
            item.setSamplingrate(_samplingrate);
            item.setBit(_bit);
            item.setDate(_date);
            item.setThumbnailURL(_thumbnailURL);
            // Any positive ALBUM_FLG becomes true, and 0 or a negative value becomes false.
            item.setAlbumFlg(_albumFlg > 0);
            item.setStoreType(_storeType);
            item.setExtra1(_extra1);
            item.setExtra2(_extra2);
            item.setExtra3(_extra3);
            item.setExtra4(_extra4);
            item.setDownloadProgress(_downloadProgress);
            item.setDownloadState(_downloadState);
            item.setDownloadedFile(_downloadedFile);
            return item;

        }
    }

    /**
     * アルバム内トラック
     */
    public static class MoraHistoryAlbumsLoaderResult implements ILoaderResult<MoraHistoryAlbum> {

        // リソース
        private Resources mResources;

        public MoraHistoryAlbumsLoaderResult(Resources resources) {
            mResources = resources;
        }

        @Override
        public MoraHistoryAlbum getData(Cursor cursor) {
            // This is the same mapping as for histories, without the artist, date and album-flag
            // columns, and it matches the per-track rows from createHistoryAlbumsCursorLoader.
            String _purchaseId = cursor.getString(cursor.getColumnIndex("PURCHASE_ID"));
            String _title = cursor.getString(cursor.getColumnIndex("TITLE"));
            int _trackNo = cursor.getInt(cursor.getColumnIndex("TRACKNO"));
            int _format = cursor.getInt(cursor.getColumnIndex("FORMAT"));
            int _samplingrate = cursor.getInt(cursor.getColumnIndex("SAMPLIGRATE"));
            int _bit = cursor.getInt(cursor.getColumnIndex("BIT"));
            String _thumbnailURL = cursor.getString(cursor.getColumnIndex("THUMBNAIL_URL"));
            int _storeType = cursor.getInt(cursor.getColumnIndex("STORE_TYPE"));
            String _extra1 = cursor.getString(cursor.getColumnIndex("EXTRA1"));
            String _extra2 = cursor.getString(cursor.getColumnIndex("EXTRA2"));
            String _extra3 = cursor.getString(cursor.getColumnIndex("EXTRA3"));
            String _extra4 = cursor.getString(cursor.getColumnIndex("EXTRA4"));
            int _downloadProgress = cursor.getInt(cursor.getColumnIndex("DOWNLOAD_PROGRESS"));
            int _downloadState = cursor.getInt(cursor.getColumnIndex("DOWNLOAD_STATE"));
            String _downloadedFile = cursor.getString(cursor.getColumnIndex("DOWNLOADED_FILE"));

            MoraHistoryAlbum item = new MoraHistoryAlbum();
            item.setPurchaseId(_purchaseId);
            item.setTitle(_title);
            item.setTrackNo(_trackNo);
            item.setFormat(_format);
            item.setSamplingrate(_samplingrate);
            item.setBit(_bit);
            item.setThumbnailURL(_thumbnailURL);
            item.setStoreType(_storeType);
            item.setExtra1(_extra1);
            item.setExtra2(_extra2);
            item.setExtra3(_extra3);
            item.setExtra4(_extra4);
            item.setDownloadProgress(_downloadProgress);
            item.setDownloadState(_downloadState);
            item.setDownloadedFile(_downloadedFile);
            return item;

        }
    }


    /**
     * シンプルな結果を格納するクラス
     */
    public static class Result {
        /**
         * Result holds only a success flag and a free-form description, and nothing here requires
         * the description to be non-null.
         */
        private boolean mResult;
        private String mDescription;

        public Result(boolean result, String description) {
            mResult = result;
            mDescription = description;
        }

        public boolean isSuccessed() {
            return mResult;
        }

        public String getDescription() {
            return mDescription;
        }
    }

    /**
     * 購入リストリクエストに使用するパラメーター
     */
    public static class StoreHistoriesParameter {
        /**
         * 開始時
         */
        private Date mStartDate;
        /**
         * 終了時
         */
        private Date mEndDate;

        /**
         * Both dates must be non-null, because build, clearHistories and
         * createHistoriesCursorLoader all pass them to Calendar.setTime.
         */
        public StoreHistoriesParameter(Date start, Date end) {
            mStartDate = start;
            mEndDate = end;
        }


        /**
         * リクエストに Stringに変換したDateパラメーターを構築して渡す
         *
         * @return
         */
        List<String> build() {
            // build returns one "yyyy/MM" string per calendar month, starting at the start date's
            // month, and uses the default time zone and locale.
            List<String> container = new ArrayList<>();

            Calendar startCal = Calendar.getInstance();
            startCal.setTime(mStartDate);
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(mEndDate);

            // The comparison covers the full instant, and the start keeps its day and time as it
            // advances one month at a time. For example, a start on day 1 of month 11 and an end
            // on day 15 of month 1 of the next year give "YYYY/11", "YYYY/12" and the next year's
            // "/01". A start later than the end gives an empty list.
            while (startCal.compareTo(endCal) <= 0) {
                container.add(String.format(Locale.getDefault(), "%04d/%02d", startCal.get(Calendar.YEAR),
                        startCal.get(Calendar.MONTH) + 1));
                // Calendar.add pins the day to the month's last day when a month is shorter: day
                // 31 plus one month lands on day 30 or earlier, and that pinned day is kept for
                // later steps.
                startCal.add(Calendar.MONTH, 1);
            }

            return container;
        }

        /**
         * 終了時を取得する
         *
         * @return
         */
        public Date getEndDate() {
            return mEndDate;
        }

        /**
         * 開始時を取得する
         *
         * @return
         */
        public Date getStartDate() {
            return mStartDate;
        }
    }

    /**
     * 各種リクエスト処理用のFutureTask
     * キャンセルした時と完了した時のコールバックを扱う機能を実装する。
     */
    public static class CallbackFutureTask<T> extends FutureTask<T> {

        /**
         * Each task delivers at most one of these two calls, on the thread that completed or
         * cancelled it. A Callable that throws or returns null delivers neither.
         */
        public interface Callback<T> {

            /**
             * コールバックリスナ
             * キャンセルした時に呼び出される
             */
            void onCancelled();

            /**
             * コールバックリスナ
             * リクエスト結果を返す
             *
             * @param result
             */
            void onResult(T result);
        }

        /**
         * リクエストの完了リスナ
         */
        public interface OnDoneListener<T> {

            /**
             * 完了リスナ
             *
             * @param task
             */
            void onDone(CallbackFutureTask<T> task);
        }

        /**
         * mCallback may be null, in which case done() only runs the done-listener.
         */
        private Callback<T> mCallback;

        /**
         * executeTask sets this listener, and done() clears it after its first call.
         */
        private OnDoneListener<T> mOnDoneListener;

        public CallbackFutureTask(Callable<T> callable, Callback<T> callback) {
            super(callable);
            mCallback = callback;
        }

        /**
         * 完了時
         */
        @Override
        protected void done() {
            // FutureTask calls done() once, from the thread that finishes run() or calls cancel,
            // so callbacks cannot assume they run on the UI thread.
            super.done();

            // 完了リスナが存在すれば呼び出す
            if (mOnDoneListener != null) {
                // The listener runs before any callback, so the task has already left the
                // manager's queue when onResult or onCancelled runs. Setting the field to null
                // afterwards keeps it from firing again and drops the reference to the manager.
                mOnDoneListener.onDone(this);
                mOnDoneListener = null;
            }

            T result = null;

            // A cancelled task only calls onCancelled and returns before get(), which would throw
            // CancellationException for a cancelled task.
            if (isCancelled()) {
                // 中止
                if (mCallback != null) {
                    mCallback.onCancelled();
                }
                return;
            }

            try {
                // get() does not block here, because done() is only reached after completion. An
                // exception thrown by the Callable comes back as ExecutionException, is logged,
                // and leaves result null.
                result = get();
            } catch (InterruptedException | ExecutionException e) {
                LogExt.printStackTrace(e);
            }

            // A null result is treated like a failure, and the callback receives nothing.
            if (result != null && mCallback != null) {
                // 結果を返す
                mCallback.onResult(result);
            }
        }

        /**
         * 完了リスナ
         *
         * @param onDoneListener
         */
        public void setOnDoneListener(OnDoneListener<T> onDoneListener) {
            // This overwrites any earlier listener, since only one is kept.
            mOnDoneListener = onDoneListener;
        }
    }

    /**
     * Tagを設定用のRequest
     */
    public static class StoreFutureTask extends CallbackFutureTask<Result> {

        /**
         * The tag defaults to the empty string, so the two-argument constructor never leaves it
         * null. The three-argument constructor stores whatever it is given.
         */
        private String mTag = "";

        public StoreFutureTask(Callable<Result> callable, Callback<Result> callback) {
            super(callable, callback);
        }

        public StoreFutureTask(String tag, Callable<Result> callable, Callback<Result> callback) {
            super(callable, callback);
            mTag = tag;
        }

        public String getTag() {
            return mTag;
        }

    }

    /**
     * リクエスト結果を格納するCallbackクラス
     */
    public static abstract class ResultCallback implements CallbackFutureTask.Callback<Result> {
        /**
         * Cancellation is ignored by default. Subclasses must supply onResult and override this
         * method only when they need to react to cancel() or cancelWithTag.
         */
        @Override
        public void onCancelled() {
            // nothing
        }
    }

    /**
     * ストアを示す値を返す
     *
     * @return
     */
    public abstract int getStoreType();

    /**
     * Tagを発行する
     *
     * @return
     */
    public abstract String getRequestTag();

    /**
     * サインアウト
     */
    public abstract void signOut(Context context, ResultCallback callback);

    /**
     * 購入履歴リクエスト
     *
     * @param context
     * @param param
     * @param callback
     */
    public abstract void requestHistories(Context context, StoreHistoriesParameter param, ResultCallback callback);

    /**
     * ダウンロード情報リクエスト
     *
     * @param context
     * @param history
     * @param callback
     */
    public abstract void requestHistoryAlbums(Context context, MoraHistory history, ResultCallback callback);

    /**
     * ダウンロードURLのリクエスト
     *
     * @param context
     * @param history
     * @param historyAlbumList
     * @param callback
     */
    public abstract void downloadRequest(Context context, MoraHistory history, MoraHistoryAlbum[] historyAlbumList, ResultCallback callback);

    /**
     * ダウンロード処理
     *
     * @param context
     * @param urlStr
     * @param docFile
     * @param listener
     * @throws IOException
     */
    public abstract void downloadUrl(Context context, String urlStr, DocumentFile docFile, OnDownloadProgressCallback listener) throws IOException;

    /**
     * ダウンロード完了のリクエスト
     *
     * @param context
     * @param callback
     */
    public abstract void sendDownloadCompleted(Context context, String tag, boolean completed, ResultCallback callback);

    /**
     * ダウンロード状態更新
     *
     * @param context
     * @param purchaseId
     * @param trackNoList
     * @param state
     * @param progress
     * @param downloadedFile
     * @return
     */
    public boolean updateDownloadState(Context context, String purchaseId, int[] trackNoList, int state, int progress, String downloadedFile) {
        // trackNoList must be non-null, because its length is read for the log before anything
        // else.
        LogExt.d(TAG, "updateDownloadState purchaseIds" + purchaseId + " historyAlbumList=" + trackNoList.length);

        // 更新対象アルバムリスト分繰り返す
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        // Each track number gets its own update, matched on purchase ID, track number and store
        // type together, so the same track number under another purchase or store is never
        // touched. Every track receives the same progress, state and file name.
        for (int trackNo : trackNoList) {
            ContentValues values = new ContentValues();
            values.put("DOWNLOAD_PROGRESS", progress);
            values.put("DOWNLOAD_STATE", state);
            values.put("DOWNLOADED_FILE", downloadedFile);
            batch.add(ContentProviderOperation
                    .newUpdate(MoraStore.Download.CONTENT_URI)
                    .withValues(values)
                    .withSelection("PURCHASE_ID=? AND TRACKNO=? AND STORE_TYPE=?", new String[]{purchaseId, String.valueOf(trackNo), String.valueOf(getStoreType())} )
                    .build()
            );
        }

        try {
            // All updates go to the provider in a single applyBatch call under
            // MoraProvider.AUTHORITY. A true result means the batch ran without an exception, not
            // that any row matched.
            context.getContentResolver().applyBatch(MoraProvider.AUTHORITY, batch);
            return true;
        } catch (RemoteException e) {
            LogExt.printStackTrace(e);
        } catch (OperationApplicationException e) {
            LogExt.printStackTrace(e);
        }
        // RemoteException and OperationApplicationException are logged and reported as false, and
        // any other exception propagates to the caller.
        return false;
    }

    /**
     * ダウンロード状態更新
     *
     * @param context
     * @param purchaseId
     * @param trackNo
     * @param state
     * @param progress
     * @param downloadedFile
     * @return
     */
    public boolean updateDownloadState(Context context, String purchaseId, int trackNo, int state, int progress, String downloadedFile) {
        LogExt.d(TAG, "updateDownloadState purchaseId=" + purchaseId + " trackNo=" + trackNo + " state=" + state);

        // DBを更新
        ContentValues values = new ContentValues();
        values.put("DOWNLOAD_PROGRESS", progress);
        values.put("DOWNLOAD_STATE", state);
        values.put("DOWNLOADED_FILE", downloadedFile);
        // TRACK_ALL (-1) drops the TRACKNO condition and updates every track of the purchase in
        // this store. Any other value, including other negatives, must match a track number
        // exactly.
        if (trackNo == TRACK_ALL) {
            context.getContentResolver().update(MoraStore.Download.CONTENT_URI, values,
                    "PURCHASE_ID=? AND STORE_TYPE=?", new String[]{purchaseId, String.valueOf(getStoreType())});
        } else {
            context.getContentResolver().update(MoraStore.Download.CONTENT_URI, values,
                    "PURCHASE_ID=? AND TRACKNO=? AND STORE_TYPE=?", new String[]{purchaseId, String.valueOf(trackNo), String.valueOf(getStoreType())});
        }

        // The method returns true whatever number of rows update changed, including none.
        return true;
    }

    /**
     * A non-null album array gives one track number per entry, in array order, and an empty array
     * gives an empty list. When the array is null, the item's own track number is used alone.
     */
    protected int[] getTrackNoList(MoraHistory item, MoraHistoryAlbum[] historyAlbumList) {
        int[] trackNoList;
        if (historyAlbumList != null) {
            trackNoList = new int[historyAlbumList.length];
            for (int i = 0; i < historyAlbumList.length; i++) {
                trackNoList[i] = historyAlbumList[i].getTrackNo();
            }
        } else {
            trackNoList = new int[]{item.getTrackNo()};
        }
        return trackNoList;
    }

    /**
     * Returns the _id of the first matching Purchase row. It returns null when no row matches or
     * the query gives no cursor, and a non-null cursor is closed either way.
     */
    protected Long getPurchaseTableIdOrNull(Context context, String purchaseId) {
        Long id = null;
        Cursor cursor = context.getContentResolver().query(MoraStore.Purchase.CONTENT_URI,
                new String[]{"_id"},
                "PURCHASE_ID=? AND STORE_TYPE=?",
                new String[]{String.valueOf(purchaseId), String.valueOf(getStoreType())}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        return id;
    }

    protected boolean insertDownloadInfo(ContentResolver resolver, String purchaseId, int trackNo) {
        // The default is true, so a null cursor leads to an insert without the existence check.
        boolean isInsertInfo = true;
        Cursor cursor = resolver.query(MoraStore.Download.CONTENT_URI,
                new String[]{"PURCHASE_ID", "TRACKNO", "STORE_TYPE"},
                "PURCHASE_ID=? AND TRACKNO=? AND STORE_TYPE=?",
                new String[]{purchaseId, String.valueOf(trackNo), String.valueOf(getStoreType())}, null);
        if (cursor != null) {
            // An existing row for this purchase, track and store blocks the insert. Calling this
            // again for the same combination in sequence therefore inserts only the first time.
            isInsertInfo = !cursor.moveToFirst();
            cursor.close();
        }
        if(isInsertInfo) {
            // データが存在しないのでデータを登録する
            ContentValues content = new ContentValues();
            // A new row starts with zero progress, state, last error and downloaded date. The
            // return value tells the caller whether this call created the row.
            content.put("PURCHASE_ID", purchaseId);
            content.put("TRACKNO", trackNo);
            content.put("STORE_TYPE", getStoreType());
            content.put("DOWNLOAD_PROGRESS", 0);
            content.put("DOWNLOAD_STATE", 0);
            content.put("DOWNLOAD_LASTERROR", 0);
            content.put("DOWNLOADED_DATE", 0);
            resolver.insert(MoraStore.Download.CONTENT_URI, content);
        }
        return isInsertInfo;
    }

    /**
     * Executor経由でTaskを実行する
     *
     * @param task
     */
    protected <T> void executeTask(CallbackFutureTask<T> task) {
        // The done-listener is attached before the task is queued or run, so even a task that
        // finishes at once removes itself from mTaskList. The task is also added to the queue
        // before mPool.execute, so cancel() can reach it as soon as it can start. The queue holds
        // 16 entries, and add throws IllegalStateException when it is full; in that case the task
        // is never executed. The pool runs at least two threads, or one per available processor
        // when there are more.
        task.setOnDoneListener(new CallbackFutureTask.OnDoneListener<T>() {
            @Override
            public void onDone(CallbackFutureTask<T> task) {
                // タスクリストから完了したタスクを削除する
                mTaskList.remove(task);
            }
        });
        // リクエストをリストに追加する
        mTaskList.add(task);
        // プールで実行する
        mPool.execute(task);
    }

}
