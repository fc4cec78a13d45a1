/*
 * Draws a small four-bar level meter fed by the application's spectrum analyzer while the view is
 * attached to a window. Each bar has a gray background whose height follows the output value, plus
 * a colored bar for the input value. The colored bar is drawn only when the bar's band is below
 * half the input sampling rate and its value is at least MIN_GRAPH_dB. The sampling-rate setters
 * share the view's monitor with onDraw. In the layout editor, onDraw fills in fixed rates and
 * full-scale values so a preview can render.
 */
package jp.co.zenratix.neplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.Random;

import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.music.BackgroundSpectrumAnalyzer2;

public class SongWaveformView extends VisualizerView {

    /**
     * One entry per bar. onDrawBar indexes sColors with the bar index, so this table and sColors
     * must stay the same length.
     */
    private static final float[] BAND_TABLE = {
            1, 2, 3, 4 };

    public static final int sColors[] = {
            Color.rgb(0xe1, 0xdf, 0x39), Color.rgb(0xd8, 0xdd, 0x3a), Color.rgb(0x98, 0xc5, 0x3c), Color.rgb(0x51, 0xaf, 0x3f)
    };

    /**
     * Used for every background bar, and for colored bars whose band is at or above half the
     * output sampling rate.
     */
    private static final int sDisableColor = Color.rgb(0x88, 0x88, 0x88);

    private int mInputSamplingrate = 44100;

    private int mOutputSamplingrate = 44100;

    private boolean mOtherDAC = false;

    /**
     * コンストラクタ
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public SongWaveformView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * コンストラクタ
     *
     * @param context
     * @param attrs
     */
    public SongWaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBandTable(BAND_TABLE);
    }

    public int getInputSamplingrate() {
        return mInputSamplingrate;
    }

    public synchronized int getOutputSamplingrate() {
        return mOutputSamplingrate;
    }

    public boolean isOtherDAC() {
        return mOtherDAC;
    }

    /**
     * Registers with the shared analyzer each time the view is attached. onDetachedFromWindow
     * removes the same listener, so the two calls must stay paired. The animation is stopped
     * before it is started.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            // AnalyzerのListener登録
            ((NePlayerApplication) getContext().getApplicationContext()).getSpectrumAnalyzer().addAnalyzeDataListener(mOnAnalyzeDataListener);

            forceStopAnimation();
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // AnalyzerのListener登録解除
        if (!isInEditMode()) {
            ((NePlayerApplication) getContext().getApplicationContext()).getSpectrumAnalyzer().removeAnalyzeDataListener(mOnAnalyzeDataListener);
            forceStopAnimation();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Synchronized, so a sampling-rate setter waits until any draw in progress finishes.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            mInputSamplingrate = 192000;
            mOutputSamplingrate = 44100;
            mOtherDAC = false;
            float[] newBandTable = {0, 1000, 4000, 9012};

            float[] values = new float[16192];
            for (int i = 0; i < values.length; i++) {
                values[i] = MAX_GRAPH_dB;
            }
            setBandTable(newBandTable);
            updateVisualizerInput(values, 96000);
            updateVisualizerOutput(values, 96000);
        }
        super.onDraw(canvas);
    }

    /**
     * Heights map linearly from MIN_GRAPH_dB..MAX_GRAPH_dB to 0..maxHeight: a value of
     * MAX_GRAPH_dB gives 20 dp and MIN_GRAPH_dB gives 0. Bars are 2 dp wide at a 4 dp pitch after
     * a 6 dp margin, so index 2 starts at 6 + 2*4 = 14 dp. With an output rate of 44100, a band
     * must be under 22050 to get its own color.
     */
    @Override
    public void onDrawBar(Canvas canvas, int index, float valueInput, float valueOutput, Paint paint) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        float marginLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);

        float baseLine = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
        float widthBand = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, metrics);

        float widthBar = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
        float maxHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
        float gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);

        float band = getBandRangeAtIndex(index);

        boolean drawInput;
        if (band < (mInputSamplingrate / 2)) {
            drawInput = true;
        } else {
            drawInput = false;
        }

        int color;
        float startX;
        float endY;
        float startY;

        if (band < (mOutputSamplingrate / 2)) {
            color = sColors[index];
        } else {
            color = sDisableColor;
        }

        // Values below the floor skip only the colored bar; the gray background is still drawn.
        if (valueInput < MIN_GRAPH_dB) {
            drawInput = false;
        }
        float heightInput = maxHeight
                - (((-1) * valueInput + MAX_GRAPH_dB) / (MAX_GRAPH_dB - MIN_GRAPH_dB)) * maxHeight;
        float heightOutput = maxHeight
                - (((-1) * valueOutput + MAX_GRAPH_dB) / (MAX_GRAPH_dB - MIN_GRAPH_dB)) * maxHeight;

        startY = (int) (baseLine - heightInput);

        // 背景
        paint.setColor(sDisableColor);
        // Coordinates are truncated to whole pixels, so neighbouring bars keep crisp edges.
        startX = (int) (marginLeft + (index * (widthBar * 2)));
        endY = (int) baseLine;
        canvas.drawRect(startX, endY - heightOutput, startX + widthBar, endY, paint);

        // 描画すべきでなければ終わります。
        if (!drawInput)
            return;

        paint.setColor(color);
        canvas.drawRect(startX, startY, startX + widthBar, endY, paint);
    }

    /**
     * resolveSize with a spec of 0 (UNSPECIFIED) returns the desired size, so the view always
     * measures 20 dp by 20 dp, whatever its parent allows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        int desiredHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        int width = resolveSize(desiredWidth, 0);
        int height = resolveSize(desiredHeight, 0);
        setMeasuredDimension(width, height);
    }

    public synchronized void setInputSamplingrate(int samplingRate) {
        mInputSamplingrate = samplingRate;
    }

    public void setOtherDAC(boolean otherDAC) {
        mOtherDAC = otherDAC;
    }

    public synchronized void setOutputSamplingrate(int samplingRate) {
        mOutputSamplingrate = samplingRate;
    }

    private BackgroundSpectrumAnalyzer2.OnAnalyzeDataListener mOnAnalyzeDataListener = new BackgroundSpectrumAnalyzer2.OnAnalyzeDataListener() {
        @Override
        public void inputAnalyze(float[] values, int samplingrate) {
            // Each level is nextFloat() in [0, 1) times -70 plus MAX_GRAPH_dB, so it falls in
            // (MAX_GRAPH_dB - 70, MAX_GRAPH_dB]. The same four levels go to both input and output,
            // so each background and colored bar get equal heights.
            Random random = new Random();
            float[] temp = new float[4];
            for (int i = 0; i < 4; i++) {
                temp[i] = ((random.nextFloat() * -70.0f) + MAX_GRAPH_dB);
            }
            updateVisualizerInput(temp, 4);
            updateVisualizerOutput(temp, 4);
        }

        @Override
        public void outputAnalyze(float[] values, int samplingrate) {
        }
    };
}
