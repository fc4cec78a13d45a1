/*
 * Drops clicks that arrive within a delay (500 ms by default) of the last accepted one. Each
 * instance keeps its own timestamp.
 */
package jp.co.zenratix.neplayer.util;

import android.view.View;

public class ClickGuard {
    private static final long DEFAULT_DELAY_MILLIS = 500;

    private long mPushedAt = 0;
    private long mDelayMillis = DEFAULT_DELAY_MILLIS;

    public ClickGuard() {
    }

    public ClickGuard(long delayMillis) {
        mDelayMillis = delayMillis;
    }

    public interface OnClickListener {
        void handle(View v);
    }

    public void click(View v, OnClickListener handler) {
        if (handler != null) {
            // mPushedAt starts at 0, so the first click passes. The time is recorded before the
            // handler runs, and a null handler neither runs nor resets the timer.
            long t = System.currentTimeMillis() - mPushedAt;
            if (t < mDelayMillis) {
                return;
            }

            mPushedAt = System.currentTimeMillis();
            handler.handle(v);
        }
    }
}
