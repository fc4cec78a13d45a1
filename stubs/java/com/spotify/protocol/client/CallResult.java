// Stand-in for the Spotify App Remote SDK, which is not served here: the pending result of a call, delivered to the
// callback on the handler once it is set.
package com.spotify.protocol.client;

import android.os.Handler;

public class CallResult<T> {
    public interface ResultCallback<T> {
        void onResult(T data);
    }

    private final Handler mHandler;
    private final T mResult;
    private final Throwable mError;

    public CallResult(Handler handler, T result, Throwable error) {
        mHandler = handler;
        mResult = result;
        mError = error;
    }

    public CallResult<T> setResultCallback(final ResultCallback<T> callback) {
        if (mError == null) {
            mHandler.post(() -> callback.onResult(mResult));
        }
        return this;
    }

    public CallResult<T> setErrorCallback(final ErrorCallback callback) {
        if (mError != null) {
            mHandler.post(() -> callback.onError(mError));
        }
        return this;
    }
}
