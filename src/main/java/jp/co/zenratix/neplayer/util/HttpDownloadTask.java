/*
 * start() builds a request and enqueues it on OkHttp's dispatcher. onResponse copies the body in
 * chunks into the caller's stream, posting progress per chunk, then flushes and posts success.
 * Every notification goes through mHandler to the main looper and checks mCancelRequest only when
 * it runs, so cancel() drops events already queued. The task never closes the output stream; the
 * caller owns it.
 */
package jp.co.zenratix.neplayer.util;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.device.FirmwareVersionError;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one URL into the given stream on OkHttp's thread. The listener is called on the main
 * thread; errors are FirmwareVersionError codes. After cancel() no further callback comes.
 */
public class HttpDownloadTask<T extends OutputStream> {

    public interface OnDownloadListener<T extends OutputStream> {
        void onSucceeded(HttpDownloadTask<T> task);

        /** max is -1 when the server sends no length. */
        void onProgress(HttpDownloadTask<T> task, long now, long max);

        /**
         * error is ERROR_DOWNLOAD_URL for an unparsable URL, ERROR_DOWNLOAD for a non-success
         * status or missing body, and ERROR_COMMUNICATION for any I/O failure.
         */
        void onFailed(HttpDownloadTask<T> task, int error);
    }

    /**
     * Each read returns at most this many bytes, so a 1 MiB body posts at least 128 progress
     * events.
     */
    private static final int BUFFER_SIZE = 8192;

    private final OkHttpClient mClient;
    private final T mOutputStream;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnDownloadListener<T> mListener;
    private Call mCall;
    /**
     * Volatile because cancel() writes it from the caller's thread while the OkHttp thread and
     * posted runnables read it.
     */
    private volatile boolean mCancelRequest = false;

    public HttpDownloadTask(OkHttpClient client, T outputStream) {
        mClient = client;
        mOutputStream = outputStream;
    }

    public void setOnDownloadListener(OnDownloadListener<T> listener) {
        mListener = listener;
    }

    public T getOutputStream() {
        return mOutputStream;
    }

    public void start(String url) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            // Not an http or https URL.
            notifyFailed(FirmwareVersionError.ERROR_DOWNLOAD_URL);
            return;
        }
        // Kept so cancel() can abort the request in flight. A cancel before start() leaves it
        // null, but the flag still stops the copy and every callback.
        mCall = mClient.newCall(request);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogExt.printStackTrace(e);
                // OkHttp also reports a canceled call here; that failure is swallowed at delivery
                // because the flag is already set.
                notifyFailed(FirmwareVersionError.ERROR_COMMUNICATION);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every exit, including the early return on
                // cancel.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        notifyFailed(FirmwareVersionError.ERROR_DOWNLOAD);
                        return;
                    }
                    // -1 when the length is unknown, passed through to onProgress unchanged.
                    final long max = body.contentLength();
                    long now = 0;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    InputStream in = body.byteStream();
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        // Checked after the read and before the write, so a chunk read after
                        // cancel is not written, though the stream may keep a partial download.
                        if (mCancelRequest) {
                            return;
                        }
                        mOutputStream.write(buffer, 0, read);
                        now += read;
                        notifyProgress(now, max);
                    }
                    // Flushed before success is posted, so buffered streams hold every byte when
                    // onSucceeded runs.
                    mOutputStream.flush();
                    notifySucceeded();
                } catch (IOException e) {
                    LogExt.printStackTrace(e);
                    notifyFailed(FirmwareVersionError.ERROR_COMMUNICATION);
                }
            }
        });
    }

    public void cancel() {
        mCancelRequest = true;
        if (mCall != null) {
            mCall.cancel();
        }
    }

    private void notifySucceeded() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is read when the runnable runs, not when it was posted, so a cancel
                // wins over events already queued.
                if (!mCancelRequest && mListener != null) {
                    mListener.onSucceeded(HttpDownloadTask.this);
                }
            }
        });
    }

    private void notifyProgress(final long now, final long max) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mCancelRequest && mListener != null) {
                    mListener.onProgress(HttpDownloadTask.this, now, max);
                }
            }
        });
    }

    private void notifyFailed(final int error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mCancelRequest && mListener != null) {
                    mListener.onFailed(HttpDownloadTask.this, error);
                }
            }
        });
    }
}
