/*
 * Draws a grey full-circle track, then a yellow arc from the top that sweeps in proportion to
 * progress over 100. setProgress stores the value and invalidates, so each onDraw recomputes the
 * geometry from the current size and padding.
 */
package jp.co.zenratix.neplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import jp.co.zenratix.neplayer_ver2.R;

/**
 * Ring that fills clockwise from the top with a download progress of 0 to 100 percent.
 */
public class DonutProgress extends View {
    private static final int MAX = 100;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress = 0;

    public DonutProgress(Context context) {
        super(context);
        init();
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is a tenth of the smaller side thick and stays inside the padded area.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float stroke = size / 10f;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        // The rect is inset by half the stroke so the line stays inside the square. For a 200x120
        // view with no padding, size is 120, stroke 12 and left 40, giving (46, 6, 154, 114).
        mRect.set(left + stroke / 2f, top + stroke / 2f, left + size - stroke / 2f, top + size - stroke / 2f);
        mPaint.setStrokeWidth(stroke);

        mPaint.setColor(getResources().getColor(R.color.dark_gray));
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        mPaint.setColor(getResources().getColor(R.color.app_yellow));
        // Starting at -90 puts the arc at the top. Progress 25 sweeps 90 degrees, and the float
        // math keeps 33 at 118.8 rather than truncating.
        canvas.drawArc(mRect, -90, 360f * mProgress / MAX, false, mPaint);
    }
}
