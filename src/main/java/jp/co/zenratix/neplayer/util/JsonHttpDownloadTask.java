package jp.co.zenratix.neplayer.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.device.FirmwareVersionError;

import okhttp3.OkHttpClient;

/**
 * Downloads a JSON document and maps it onto an instance of the given class with Jackson. The
 * listener is called on the main thread; errors are FirmwareVersionError codes, and a document
 * that doesn't map to an instance gives ERROR_DOWNLOAD_URL.
 */
public class JsonHttpDownloadTask<T> {

    public interface OnCompleteListener<T> {
        void onCompleted(T data);

        void onFailed(int error);
    }

    private final HttpDownloadTask<ByteArrayOutputStream> mTask;
    private final Class<T> mClass;
    private OnCompleteListener<T> mListener;

    public JsonHttpDownloadTask(OkHttpClient client, Class<T> clazz) {
        mTask = new HttpDownloadTask<>(client, new ByteArrayOutputStream());
        mClass = clazz;
    }

    public void setOnCompleteListener(OnCompleteListener<T> listener) {
        mListener = listener;
    }

    public void start(String url) {
        mTask.setOnDownloadListener(new HttpDownloadTask.OnDownloadListener<ByteArrayOutputStream>() {
            @Override
            public void onSucceeded(HttpDownloadTask<ByteArrayOutputStream> task) {
                T data = null;
                try {
                    data = new ObjectMapper().readValue(task.getOutputStream().toByteArray(), mClass);
                } catch (IOException e) {
                    LogExt.printStackTrace(e);
                }
                // A body of "null" maps to null as well.
                if (data == null) {
                    onFailed(task, FirmwareVersionError.ERROR_DOWNLOAD_URL);
                    return;
                }
                if (mListener != null) {
                    mListener.onCompleted(data);
                }
            }

            @Override
            public void onProgress(HttpDownloadTask<ByteArrayOutputStream> task, long now, long max) {
            }

            @Override
            public void onFailed(HttpDownloadTask<ByteArrayOutputStream> task, int error) {
                if (mListener != null) {
                    mListener.onFailed(error);
                }
            }
        });
        mTask.start(url);
    }
}
