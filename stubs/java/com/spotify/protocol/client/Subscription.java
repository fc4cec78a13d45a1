// Stand-in for the Spotify App Remote SDK, which is not served here: a subscription that starts, receives the current
// state and then every change, on the handler, until it is cancelled.
package com.spotify.protocol.client;

import android.os.Handler;

public class Subscription<T> {
    public interface EventCallback<T> {
        void onEvent(T data);
    }

    public interface LifecycleCallback {
        void onStart();

        void onStop();
    }

    private final Handler mHandler;
    private EventCallback<T> mEventCallback;
    private LifecycleCallback mLifecycleCallback;
    private volatile boolean mCanceled = false;

    public Subscription(Handler handler) {
        mHandler = handler;
    }

    public Subscription<T> setEventCallback(EventCallback<T> callback) {
        mEventCallback = callback;
        return this;
    }

    public Subscription<T> setLifecycleCallback(LifecycleCallback callback) {
        mLifecycleCallback = callback;
        return this;
    }

    /**
     * The callback is ignored, so it never hears of a failure; the SDK's subscription reports its
     * errors to it.
     */
    public Subscription<T> setErrorCallback(ErrorCallback callback) {
        return this;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public void cancel() {
        if (mCanceled) {
            return;
        }
        mCanceled = true;
        if (mLifecycleCallback != null) {
            mLifecycleCallback.onStop();
        }
    }

    public void start(final T data) {
        mHandler.post(() -> {
            if (!mCanceled && mLifecycleCallback != null) {
                mLifecycleCallback.onStart();
            }
            deliver(data);
        });
    }

    public void publish(final T data) {
        mHandler.post(() -> deliver(data));
    }

    private void deliver(T data) {
        if (!mCanceled && mEventCallback != null) {
            mEventCallback.onEvent(data);
        }
    }
}
