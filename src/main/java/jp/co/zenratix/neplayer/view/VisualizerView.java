/*
 * Bar-graph visualizer. Callers set band edges with setBandTable, then feed FFT values in dB
 * through updateVisualizerInput or updateVisualizerOutput, which reduce them to one level per
 * band. While the animation runs, drawLoop invalidates about every 20 ms. onDraw lets each band
 * jump up to a new peak and then fall linearly, reaching MIN_GRAPH_dB after the animation time.
 * requireStopAnimation drops pending peaks and lets the bars fall, after which onDraw calls
 * forceStopAnimation. setBandTable must come before the other methods that touch the band arrays,
 * since they fill arrays it allocates.
 */
package jp.co.zenratix.neplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

import jp.co.zenratix.neplayer.debug.LogExt;

/**
 * ビジュアライザー表示用クラス<br/>
 * FFTの値を入れると自動的に描画されます
 */
public class VisualizerView extends View {
    // 表示開始dB値
    static public float MAX_GRAPH_dB = -30.0f;
    // 表示停止dB値
    static public float MIN_GRAPH_dB = -125.0f;
    // もっとも小さいdB値
    static public float MIN_dB = -200.0f;

    /**
     * Peak arrays hold the newest reduced levels not yet shown, Value arrays the displayed levels,
     * and Easing arrays the dB lost per animation period; MIN_dB marks empty.
     */
    private int mBandNum = 0;
    private float[] mBandRange;
    private float mBandPeekValue[];
    private float mBandValue[];
    private float[] mBandEasingValue;

    private float[] mBandOutputPeekValue;
    private float[] mBandOutputValue;
    private float[] mBandOutputEasingValue;
    private Paint mPaint;
    private Handler mHandler;

    private long mPrevDrawTime = 0;

    // アニメーション時間（秒）
    private float mAnimTime = 0.75f;
    private float mExitAnimTime = 0.75f;

    // アニメーションを停止してもよい状態か
    private boolean mRequireStopAnimation = false;
    private boolean mPlayAnimation = false;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Returns the first band whose upper edge exceeds value, else the last band. Example with
     * edges {0, 1, 4, 100}: 0.5 gives 0, 2 gives 1, 50 gives 2 and 150 gives 3.
     */
    private int getBandIndex(float value) {
        for (int ii = 0; ii < mBandRange.length - 1; ii++) {
            if (value < mBandRange[ii + 1] ) {
                return ii;
            }
        }

        return mBandRange.length - 1;
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.BLUE);
    }

    private void updateVisualizerInternal(float[] fftBytes, float[] bandIn, int topkHz) {
        float[] mulByTable = new float[bandIn.length];
        float[] mulByNum = new float[bandIn.length];

        Arrays.fill(bandIn, MIN_dB);
        for (int ii = 0; ii < fftBytes.length; ii++) {
            // A bin's frequency is its 1-based position times topkHz over the bin count, in the
            // band table's unit; for example 256 bins and topkHz 22 put bin 127 at 11.
            int index = getBandIndex(((float)(ii + 1) / (float)fftBytes.length) * topkHz);
            bandIn[index] = Math.max(bandIn[index], fftBytes[ii]);
            mulByTable[index] += fftBytes[ii];
            mulByNum[index] += 1;
        }

        // Each band ends as the mean of its bins, or MIN_dB when no bin fell in it; for example
        // bins at -50 and -70 give -60.
        for (int ii = 0; ii < bandIn.length; ii++) {
            if (mulByNum[ii] == 0) {
                bandIn[ii] = MIN_dB;
            } else {
                bandIn[ii] = mulByTable[ii] / mulByNum[ii];
            }
        }

        for (int ii = 0; ii < bandIn.length; ii++) {
            // Capped at MAX_GRAPH_dB so no bar rises above the top of the view.
            bandIn[ii] = Math.min(bandIn[ii], MAX_GRAPH_dB);
        }
    }

    // アニメーションを強制的に停止する
    public void forceStopAnimation() {
        // Stops the loop and clears all peaks and displayed levels; onDraw also calls it once an
        // exit fall has ended.
        mPlayAnimation = false;
        mRequireStopAnimation = false;

        if (mHandler != null) {
            mHandler.removeCallbacks(drawLoop);
        }
        mHandler = null;

        // ピークを0にする
        Arrays.fill(mBandPeekValue, MIN_dB);
        Arrays.fill(mBandOutputPeekValue, MIN_dB);
        Arrays.fill(mBandValue, MIN_dB);
        Arrays.fill(mBandOutputValue, MIN_dB);
    }

    /**
     * バンド数を取得する
     * 
     * @return
     *     バンド数
     */
    public int getBandNum() {
        return mBandNum;
    }

    /**
     * 指定されたインデックス位置のバンド範囲を取得する
     * 
     * @param index
     *     インデックス
     * @return
     *     指定位置のバンド範囲
     */

    public float getBandRangeAtIndex(int index) {
        return mBandRange[index];
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (mBandNum == 0) {
            super.onDraw(canvas);
            return;
        }

        long nowTime = System.nanoTime();
        // Milliseconds since the previous frame; the division is done in long arithmetic, so
        // fractions of a millisecond are dropped.
        float timeDiff = (float)((nowTime - mPrevDrawTime) / 1000000);

        boolean noRequireStopAni = true;
        for (int ii = 0; ii < mBandPeekValue.length; ii++) {

            // 入力側
            if (mBandValue[ii] > MIN_dB) {
                float animTime = mRequireStopAnimation ? mExitAnimTime : mAnimTime;
                // Linear fall. A peak of -45 gives an easing of 125 - 45 = 80 dB; at 0.75 s per
                // animation the level loses 80 dB in 750 ms and reaches -125, the MIN_GRAPH_dB
                // floor.
                mBandValue[ii] -= mBandEasingValue[ii] * (timeDiff / (animTime * 1000));
            }
            // A newer peak above the falling level replaces it at once and is then consumed, so
            // each peak is shown once.
            if (mBandValue[ii] < mBandPeekValue[ii]) {
                mBandValue[ii] = mBandPeekValue[ii];
                mBandEasingValue[ii] = Math.max(Math.abs(MIN_GRAPH_dB) - Math.abs(mBandPeekValue[ii]), 0.0f);
                mBandPeekValue[ii] = MIN_dB;
            }
            float inputVal = mBandValue[ii];

            // 出力側
            if (mBandOutputValue[ii] > MIN_dB) {
                float animTime = mRequireStopAnimation ? mExitAnimTime : mAnimTime;
                mBandOutputValue[ii] -= mBandOutputEasingValue[ii] * (timeDiff / (animTime * 1000));
            }
            if (mBandOutputValue[ii] < mBandOutputPeekValue[ii]) {
                mBandOutputValue[ii] = mBandOutputPeekValue[ii];
                mBandOutputEasingValue[ii] = Math.max(Math.abs(MIN_GRAPH_dB) - Math.abs(mBandOutputPeekValue[ii]), 0.0f);
                mBandOutputPeekValue[ii] = MIN_dB;
            }
            float outputVal = mBandOutputValue[ii];

            onDrawBar(canvas, ii, inputVal, outputVal, mPaint);
            // Any band still above the floor keeps the animation running during an exit.
            if (inputVal > MIN_GRAPH_dB || outputVal > MIN_GRAPH_dB) {
                noRequireStopAni = false;
            }
        }

        if (mRequireStopAnimation && noRequireStopAni) {
            forceStopAnimation();
        }

        mPrevDrawTime = nowTime;
    }

    public void onDrawBar(Canvas canvas, int index, float inputVal, float outputVal, Paint paint) {
        // The base implementation draws only inputVal and skips bands at or below MIN_GRAPH_dB.
        if (inputVal <= MIN_GRAPH_dB) {
            return;
        }

        int barWidth = getWidth() / mBandNum;
        // Maps MAX_GRAPH_dB to the top and MIN_GRAPH_dB to the bottom, so -77.5 dB lands at half
        // height. barWidth uses integer division, so any leftover pixels stay empty at the right.
        int topPos = (int)(getHeight() * (((inputVal * -1.0f) + MAX_GRAPH_dB) / (MAX_GRAPH_dB - MIN_GRAPH_dB)));

        canvas.drawRect(barWidth * index, topPos, barWidth * index + barWidth, getHeight(), paint);
    }

    /**
     * アニメーションを停止してもよい合図
     * 
     * @param eagerForce
     */
    public void requireStopAnimation(boolean eagerForce) {
        // Ignored when the animation is not running.
        if (!mPlayAnimation) {
            return;
        }

        mRequireStopAnimation = true;

        // ピークを0にする
        Arrays.fill(mBandPeekValue, MIN_dB);
        Arrays.fill(mBandOutputPeekValue, MIN_dB);
    }

    /**
     * ビジュアライザーの境界を設定する
     * 
     * @param bandTable
     *     ビジュアライザーの境界<br/>
     *     1つのバンドを設ける場合は最初に0.0f、終わりに境界外の値（表示したい最大Hz数以上）を指定してください。<br/>
     *     2つのバンドを設ける場合は最初に0.0f,中間値、終わりに境界外の値（表示したい最大Hz数以上）を入れてください。<br/>
     *     3つ以上でも同様です。
     */
    synchronized public void setBandTable(float[] bandTable) {
        // One band per table entry; getBandIndex matches values against these edges.
        mBandNum = bandTable.length;
        mBandRange = new float[mBandNum];
        mBandPeekValue = new float[mBandNum];
        mBandValue = new float[mBandNum];
        mBandEasingValue = new float[mBandNum];

        mBandOutputPeekValue = new float[mBandNum];
        mBandOutputValue = new float[mBandNum];
        mBandOutputEasingValue = new float[mBandNum];

        mBandRange = bandTable;

        Arrays.fill(mBandPeekValue, MIN_dB);
        Arrays.fill(mBandValue, MIN_dB);
        Arrays.fill(mBandOutputPeekValue, MIN_dB);
        Arrays.fill(mBandOutputValue, MIN_dB);
    }

    /**
     * アニメーションを開始する<br/>
     * 既に開始している場合は値のクリアのみになります
     */
    public void startAnimation() {
        mPlayAnimation = true;
        mRequireStopAnimation = false;

        // ピークを0にする
        Arrays.fill(mBandPeekValue, MIN_dB);
        Arrays.fill(mBandOutputPeekValue, MIN_dB);
        Arrays.fill(mBandValue, MIN_dB);
        Arrays.fill(mBandOutputValue, MIN_dB);

        // A handler is made only when none exists, so repeated starts do not add a second draw
        // loop.
        if (mHandler == null) {
            mHandler = new Handler();
            mHandler.post(drawLoop);
        }
    }

    /**
     * Synchronized with onDraw so reduced peaks are not written in the middle of a frame.
     */
    synchronized public void updateVisualizerInput(float[] fftBytes, int topkHz) {
        updateVisualizerInternal(fftBytes, mBandPeekValue, topkHz);
    }

    synchronized public void updateVisualizerOutput(float[] fftBytes, int topkHz) {
        updateVisualizerInternal(fftBytes, mBandOutputPeekValue, topkHz);
    }

    /**
     * 再描画ループ
     */
    Runnable drawLoop = new Runnable() {

        @Override
        public void run() {
            try {
                // Posts itself again only while the animation runs; forceStopAnimation also
                // removes any pending post.
                if (mPlayAnimation) {
                    invalidate();
                    mHandler.postDelayed(drawLoop, 20);
                }
            } catch (Exception e) {
                LogExt.printStackTrace(e);
            }
        }
    };
}
