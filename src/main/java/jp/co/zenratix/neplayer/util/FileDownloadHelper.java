/*
 * Wraps the platform DownloadManager so one download can be started, polled for progress and
 * picked up again later. start enqueues a request that saves into the app's external files
 * directory, then hands off to resume. resume starts a daemon Timer that queries the download's
 * row every mCallbackInterval milliseconds and posts each result to mHandler. On that handler's
 * thread the listener gets onProgress while the download runs, and onCompleted when it succeeds or
 * fails. After onCompleted the timer is cancelled and the stored id and path are cleared.
 * getDownloadData yields a Parcelable snapshot that can be kept and passed back to resume.
 */
package jp.co.zenratix.neplayer.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * ダウンロードヘルパークラス
 */
public class FileDownloadHelper {
    // ダウンロードマネージャ
    private DownloadManager mDownloadManager;
    // ダウンロードID
    private long mDownloadId;
    // 保存先
    private String mDestFile;
    // 進捗・完了通知用リスナー
    public interface FileDownloadListener {
        /**
         * Runs on the thread of the Handler given to the constructor, only while the row's status
         * is STATUS_RUNNING; both byte counts are copied straight from the DownloadManager row.
         */
        void onProgress(long downloaded, long total);
        /**
         * file is the destination path only when resultCode is SUCCESS; for every error code it is
         * null.
         */
        void onCompleted (int resultCode, File file);
    }
    // 戻り値
    public static class ResultCode {
        public static final int SUCCESS = 0;
        public static final int ERROR = 1;
        /**
         * Failure reasons ERROR_UNHANDLED_HTTP_CODE, ERROR_CANNOT_RESUME and ERROR_HTTP_DATA_ERROR
         * map here, while ERROR_FILE_ERROR, ERROR_DEVICE_NOT_FOUND and ERROR_INSUFFICIENT_SPACE
         * map to ERROR_DISK; any other reason stays ERROR.
         */
        public static final int ERROR_NETWORK = 2;
        public static final int ERROR_DISK = 3;
    }
    // ダウンロード再開用の情報
    public static class DownloadData implements Parcelable {
        private long mDownloadId;
        private String mDestPath;

        /**
         * Reads the fields in the same order writeToParcel writes them (long, then string);
         * changing one order without the other breaks restoring.
         */
        protected DownloadData(Parcel in) {
            mDownloadId = in.readLong();
            mDestPath = in.readString();
        }

        public DownloadData(long downloadId, String destFile) {
            mDownloadId = downloadId;
            mDestPath = destFile;
        }

        public long getDownloadId() {
            return mDownloadId;
        }

        public String getDestPath() {
            return mDestPath;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(mDownloadId);
            dest.writeString(mDestPath);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android looks up this field by the name CREATOR to rebuild DownloadData from a Parcel.
         */
        public final static Creator<DownloadData> CREATOR = new Creator<DownloadData>() {
            @Override
            public DownloadData createFromParcel(Parcel in) {
                return new DownloadData(in);
            }

            @Override
            public DownloadData[] newArray(int size) {
                return new DownloadData[size];
            }
        };
    }

    /**
     * Interval in milliseconds; mCallbackInterval copies it when the object is built, so changing
     * this field afterwards has no effect.
     */
    public long DEFAULT_CALLBACK_INTERVAL = 200;
    private Timer mTimer = null;
    private Handler mHandler = null; // コールバック実行用ハンドラ
    private FileDownloadListener mListener = null;
    private long mCallbackInterval = DEFAULT_CALLBACK_INTERVAL; // コールバックインターバル時間（ミリ秒）

    public FileDownloadHelper(FileDownloadListener listener, Handler handler) {
        mListener = listener;
        mHandler = handler;
    }

    /**
     * mDownloadManager is only assigned in resume, so start or resume must run first. This stops
     * polling and removes the download from the manager without calling the listener.
     */
    public void cancel() {
        if(mTimer != null) mTimer.cancel();
        mDownloadManager.remove(mDownloadId);
    }

    /**
     * Returns null before start and after a completed or failed download, because both paths set
     * mDestFile back to null.
     */
    public DownloadData getDownloadData() {
        return mDestFile == null ? null : new DownloadData(mDownloadId, mDestFile);
    }

    public void resume(Context context, DownloadData downloadData) {
        // リクエスト再開準備
        mDownloadId = downloadData.getDownloadId();
        mDestFile = downloadData.mDestPath;
        mDownloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);

        // The interval is read once here, so setCallbackInterval only affects later start or
        // resume calls. With 200 the first query runs after 200 ms and then every 200 ms.
        final long intval = mCallbackInterval;

        // A daemon timer thread does not keep the process alive; the query below runs on it, off
        // the handler's thread.
        mTimer = new Timer(true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                DownloadManager.Query query = new DownloadManager.Query();
                // Filters by the id captured in downloadData rather than mDownloadId, which the
                // completion branches reset to 0.
                query.setFilterById(downloadData.getDownloadId());
                Cursor cursor = mDownloadManager.query(query);

                long downloaded = 0;
                long total = 0;
                // The defaults treat a null cursor or a missing row as STATUS_FAILED with reason
                // 0, which reaches onCompleted as plain ERROR.
                int status = DownloadManager.STATUS_FAILED;
                int reason = 0;
                if(null != cursor) {
                    if(cursor.moveToFirst()) {
                    downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    total =  cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                    }

                    cursor.close();
                }

                final long downloadedByte = downloaded;
                final long totalByte = total;
                final int statusCode = status;
                final int reasonCode = reason;
                // Posting moves listener calls and the field resets onto the handler's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // STATUS_PENDING and STATUS_PAUSED fall to default: no callback is made
                        // and polling continues.
                        switch (statusCode) {
                            case DownloadManager.STATUS_RUNNING:
                                if(mListener != null) mListener.onProgress(downloadedByte, totalByte);
                                break;
                            case DownloadManager.STATUS_SUCCESSFUL:
                                if(mListener != null) mListener.onCompleted(ResultCode.SUCCESS, new File(downloadData.getDestPath()));

                                // Stopping the timer here is what makes onCompleted fire once for
                                // a success; the cleared fields make getDownloadData return null.
                                mTimer.cancel();
                                mDestFile = null;
                                mDownloadId = 0;
                                break;
                            case DownloadManager.STATUS_FAILED:
                                int resultCode = ResultCode.ERROR;
                                switch (reasonCode) {
                                    case DownloadManager.ERROR_FILE_ERROR:
                                    case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                                    case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                        resultCode = ResultCode.ERROR_DISK;
                                        break;
                                    case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                                    case DownloadManager.ERROR_CANNOT_RESUME:
                                    case DownloadManager.ERROR_HTTP_DATA_ERROR:
                                        resultCode = ResultCode.ERROR_NETWORK;
                                        break;
                                    default:
                                        // 上記以外は汎用エラー
                                        break;
                                }

                                if(mListener != null) mListener.onCompleted(resultCode, null);

                                mTimer.cancel();
                                mDestFile = null;
                                mDownloadId = 0;
                                break;
                            default:
                                // do nothing
                                break;
                        }
                    }
                });
            }
        }, intval, intval);
    }

    /**
     * Milliseconds between polls; call before start or resume.
     */
    public void setCallbackInterval (long interval) {
        mCallbackInterval = interval;
    }

    // 初回起動用
    public void start(Context context, String url, String path, String filename, String title) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // path names a subdirectory of the app's external files directory and filename the file
        // inside it; the request allows both Wi-Fi and mobile networks.
        request.setDestinationInExternalFilesDir(context.getApplicationContext(), path, filename);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);
        request.setVisibleInDownloadsUi(false); // マネージャに表示しない
        if(title != null) request.setTitle(title);
        mDownloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        mDownloadId = mDownloadManager.enqueue(request);

        // Rebuilds the same location the request writes to, so the File passed to onCompleted
        // points at the downloaded data.
        mDestFile = new File(context.getExternalFilesDir(path), filename).getAbsolutePath();

        // callbackの登録を行う
        // 再開時も用いられる
        resume(context, new DownloadData(mDownloadId, mDestFile));
    }
}
