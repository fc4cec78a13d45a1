/*
 * ImageView whose picture comes from an OnLoadThumbnailListener. In async mode it shows the
 * default drawable first, then loads on a background AsyncTask and fades the result in. Otherwise
 * it sets the drawable and calls onLoadComplete at once. Only one task per view is live: loadStart
 * and onDetachedFromWindow cancel the previous one, so a late result cannot overwrite a newer
 * image or touch a detached view.
 */
package jp.co.zenratix.neplayer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.co.zenratix.neplayer.debug.LogExt;

public class AsyncImageView extends ImageView {

    /**
     * Fade-in length in milliseconds, as passed to the view animator.
     */
    private static final int DURATION_ANIM_SHOW_THUMBNAIL = 200;

    /**
     * Task currently loading for this view, or null when none is pending.
     */
    private ImageThumbnailLoadTask mTask;

    public static interface OnLoadThumbnailListener {

        /**
         * true なら読み込み前の Drawable を表示し、スレッド上で Drawable を読み込んでアニメ表示する<br>
         * false なら直で Drawable を読み込む（アニメなし）
         */
        boolean isAsync();

        /**
         * スレッド上で呼ばれるため注意<br>
         * 直接 ImageView 等へ触れないこと。
         */
        Drawable getDrawable();

        Drawable getDefaultDrawable();

        /**
         * 読み込み完了時に呼ばれる
         */
        void onLoadComplete();
    }

    /**
     * getDrawable runs on a background thread. The drawable is applied and onLoadComplete is
     * called back on the main thread in onPostExecute.
     */
    private static class ImageThumbnailLoadTask extends AsyncTask<Void, Void, Drawable> {

        private AsyncImageView mImageView;
        private OnLoadThumbnailListener mOnLoadThumbnailListener;

        public ImageThumbnailLoadTask(AsyncImageView imageView,
                OnLoadThumbnailListener l) {
            mImageView = imageView;
            mOnLoadThumbnailListener = l;
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            if (isCancelled())
                return null;
            if (mOnLoadThumbnailListener == null)
                return null;
            try {
                return mOnLoadThumbnailListener.getDrawable();

            } catch (OutOfMemoryError e) {
                LogExt.printStackTrace(e);
            }
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Drawable result) {
            // A cancelled task neither changes the view nor calls onLoadComplete, because the view
            // may already be showing a newer load.
            if (isCancelled())
                return;

            if (result != null) {
                mImageView.setImageDrawable(result);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // Starts fully transparent and animates to opaque over 200 ms.
                    mImageView.setAlpha(0.0f);
                    mImageView.animate()
                            .alpha(1.0f)
                            .setDuration(DURATION_ANIM_SHOW_THUMBNAIL)
                            .start();
                }
            }

            if (mOnLoadThumbnailListener != null) {
                mOnLoadThumbnailListener.onLoadComplete();
            }
        }
    }

    public AsyncImageView(Context context) {
        super(context);
        init(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

    }

    @SuppressLint("NewApi")
    public static void releaseImageViewBitmap(ImageView itemImageView) {

    }

    /**
     * l must not be null. Any earlier task is cancelled first, so only the newest request can set
     * the image.
     */
    public void loadStart(OnLoadThumbnailListener l) {
        if (mTask != null) {
            if (!mTask.isCancelled()) {
                mTask.cancel(true);
            }
            mTask = null;
        }
        if (l.isAsync()) {
            setImageDrawable(l.getDefaultDrawable());
            if (Build.VERSION.SDK_INT >= 14) {
                // Restores full opacity, which an earlier load may have set to 0 for its fade.
                setAlpha(1.0f);
            }
            mTask = new ImageThumbnailLoadTask(this, l);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The serial executor runs these tasks one at a time, in the order they were
                // submitted.
                mTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                mTask.execute();
            }
        } else {
            setImageDrawable(l.getDrawable());
            if (Build.VERSION.SDK_INT >= 14) {
                setAlpha(1.0f);
            }
            // In the synchronous path the callback runs at once on the calling thread.
            l.onLoadComplete();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancels the pending load so its result is never applied after the view leaves the
        // window.
        if (mTask != null) {
            if (!mTask.isCancelled()) {
                mTask.cancel(true);
            }
            mTask = null;
        }
        releaseImageViewBitmap(this);
        super.onDetachedFromWindow();
    }
}
