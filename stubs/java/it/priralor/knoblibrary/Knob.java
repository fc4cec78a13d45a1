// Stands in for it.priralor.knoblibrary.Knob (a rotary knob view library that is not in the tree
// and not served here).
package it.priralor.knoblibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A rotary control with a fixed number of states, drawn as a disc with an indicator line. State 0
 * points down-left and the last state down-right, through the top; turning the knob by dragging
 * around its centre steps through the states. The number of states comes from the layout's
 * integer attribute kNumberOfStates.
 */
public class Knob extends View {
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    public interface OnStateChanged {
        void onState(int state);
    }

    private int numberOfStates = 6;
    private int state;
    private OnStateChanged onStateChanged;
    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Knob(Context context) {
        this(context, null);
    }

    public Knob(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Knob(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("kNumberOfStates".equals(attrs.getAttributeName(i))) {
                    numberOfStates = Math.max(2, attrs.getAttributeIntValue(i, numberOfStates));
                }
            }
        }
        discPaint.setColor(Color.DKGRAY);
        indicatorPaint.setColor(Color.WHITE);
        indicatorPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnStateChanged(OnStateChanged onStateChanged) {
        this.onStateChanged = onStateChanged;
    }

    /**
     * Always reports the state to the listener, also when it is unchanged.
     */
    public void setState(int state) {
        this.state = Math.max(0, Math.min(numberOfStates - 1, state));
        invalidate();
        if (onStateChanged != null) {
            onStateChanged.onState(this.state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, discPaint);
        double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * state / (numberOfStates - 1));
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        indicatorPaint.setStrokeWidth(radius * 0.1f);
        canvas.drawLine(cx + cos * radius * 0.4f, cy + sin * radius * 0.4f,
                cx + cos * radius * 0.85f, cy + sin * radius * 0.85f, indicatorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int newState = stateAt(event.getX(), event.getY());
                if (newState != state) {
                    setState(newState);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * The state whose indicator points nearest to (x, y); in the gap at the bottom the nearer end
     * wins.
     */
    private int stateAt(float x, float y) {
        float cx = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2f;
        double angle = Math.toDegrees(Math.atan2(y - cy, x - cx));
        double fromStart = ((angle - START_ANGLE) % 360 + 360) % 360;
        double fraction;
        if (fromStart <= SWEEP_ANGLE) {
            fraction = fromStart / SWEEP_ANGLE;
        } else {
            fraction = fromStart > (SWEEP_ANGLE + 360) / 2 ? 0 : 1;
        }
        return (int) Math.round(fraction * (numberOfStates - 1));
    }
}
