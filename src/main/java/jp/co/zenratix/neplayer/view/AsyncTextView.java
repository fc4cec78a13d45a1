/*
 * TextView whose text comes from an OnLoadTextListener, on the same pattern as AsyncImageView but
 * without fading or a completion callback. In async mode it shows the default text and loads the
 * real text on a background AsyncTask. Otherwise it sets the text directly. loadStart and
 * onDetachedFromWindow cancel any pending task, so only the newest request can change the text.
 */
package jp.co.zenratix.neplayer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AsyncTextView extends ExtraLightTextView {

    private TextLoadTask mTask;

    public static interface OnLoadTextListener {

        /**
         * true なら読み込み前の 初期文字列を表示してからスレッド上で 文字列を読み込む<br>
         * false なら直で 文字列を読み込む
         */
        boolean isAsync();

        /**
         * スレッド上で呼ばれるため注意<br>
         * 直接 View 等へ触れないこと。
         */
        CharSequence getText();

        CharSequence getDefaultText();
    }

    /**
     * getText runs off the main thread, and the result is set on the main thread in onPostExecute.
     */
    private static class TextLoadTask extends AsyncTask<Void, Void, CharSequence> {

        private AsyncTextView mTextView;
        private OnLoadTextListener mOnLoadTextListener;

        public TextLoadTask(AsyncTextView textView,
                OnLoadTextListener l) {
            mTextView = textView;
            mOnLoadTextListener = l;
        }

        @Override
        protected CharSequence doInBackground(Void... params) {
            if (isCancelled())
                return null;
            if (mOnLoadTextListener == null)
                return null;
            return mOnLoadTextListener.getText();
        }

        @Override
        protected void onPostExecute(CharSequence result) {
            // A cancelled task leaves the text as it is, since a newer load or a detach has taken
            // over.
            if (isCancelled())
                return;
            // A null result keeps the default text shown by loadStart.
            if (result != null) {
                mTextView.setText(result);
            }
        }
    }

    public AsyncTextView(Context context) {
        super(context);
        init(context);
    }

    public AsyncTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AsyncTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

    }

    @SuppressLint("NewApi")
    public static void releaseImageViewBitmap(ImageView itemImageView) {

    }

    /**
     * l must not be null. The previous task is cancelled before a new one starts.
     */
    public void loadStart(OnLoadTextListener l) {
        if (mTask != null) {
            if (!mTask.isCancelled()) {
                mTask.cancel(true);
            }
            mTask = null;
        }
        if (l.isAsync()) {
            setText(l.getDefaultText());
            mTask = new TextLoadTask(this, l);
            // Always uses the serial executor, so text loads run one after another in submission
            // order.
            mTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            setText(l.getText());
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancels the pending load so a detached view is not updated.
        if (mTask != null) {
            if (!mTask.isCancelled()) {
                mTask.cancel(true);
            }
            mTask = null;
        }
        super.onDetachedFromWindow();
    }
}
