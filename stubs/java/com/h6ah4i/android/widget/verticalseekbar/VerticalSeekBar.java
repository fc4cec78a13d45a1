// Stands in for com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar (h6ah4i VerticalSeekBar,
// not served here).
package com.h6ah4i.android.widget.verticalseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright, minimum at the bottom. The horizontal bar is laid out with width and
 * height swapped and drawn turned by 90 degrees; a touch sets the progress from its height. A drag
 * reaches the listener as a change from the user.
 */
public class VerticalSeekBar extends SeekBar {
    private OnSeekBarChangeListener mListener;
    private boolean mDragging;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    /**
     * The orientation is fixed at minimum-at-bottom; the library's seekBarRotation attribute (CW90
     * or CW270) is not read from these attributes.
     */
    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    /**
     * The bar places its thumb by the view's width; laying it out again with the swapped size puts
     * the thumb back on the upright track.
     */
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
        mListener = listener;
        super.setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(seekBar, progress, fromUser || mDragging);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(seekBar);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mDragging = true;
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    trackTouch(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        trackTouch(event);
                    }
                    mDragging = false;
                    if (mListener != null) {
                        mListener.onStopTrackingTouch(this);
                    }
                }
                setPressed(false);
                break;
        }
        return true;
    }

    private void trackTouch(MotionEvent event) {
        int available = getHeight() - getPaddingTop() - getPaddingBottom();
        float fromBottom = available - (event.getY() - getPaddingTop());
        float scale = available > 0 ? Math.max(0f, Math.min(1f, fromBottom / available)) : 0f;
        setProgress(Math.round(scale * getMax()));
    }
}
