package jp.co.zenratix.neplayer.splineGraph.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import jp.co.zenratix.neplayer.equalizer.Utils.Constant;
import jp.co.zenratix.neplayer.splineGraph.Utils.BezierSplineUtil;
import jp.co.zenratix.neplayer.splineGraph.models.FrequencyLine;
import jp.co.zenratix.neplayer_ver2.R;
import jp.co.zenratix.player.NeBandParameter;
import jp.co.zenratix.player.NeEqualizerSettings;

/*

Main task of this class is to initialize all others necessary functions (e.g. : canvas painting)
and handle all touch activities on canvas.

 */

public class SplineView extends View {

    private int xTouchOnDown = 0;
    private int yTouchOnDown = 0;

    private int graphWidth, graphHeight;
    private int totalWidth, totalHeight;
    private int graphSideMargin = Constant.SPLINE__MARGIN;
    private int textHeight = Constant.SPLINE__TEXT_SPACE_HEIGHT;

    private float oneDbLength;      /* Length of one dB on the y axis */
    private float halfLength;       /* Length from top to midpoint */

    /* radius: NORMAL(normal state) , PRESS(while touched) */
    private int topBottomOffsetForKnot = Constant.SPLINE__KNOT_RADIUS_NORMAL;
    private int normalRadius = Constant.SPLINE__KNOT_RADIUS_NORMAL;
    private int pressRadius = Constant.SPLINE__KNOT_RADIUS_NORMAL;

    private Paint linePaint;       /* for separator lines, select lines */
    private Paint textPaint;       /* text on maker-line */
    private Paint circularPaint;
    private Paint curvePaint;

    private Path curvePath;

    private FrequencyLine freqLines[];

    private NeEqualizerSettings eqSettings;
    private EQChangeListener eqChangeListener;
    private NeBandParameter[] bandDataArray;

    private ArrayList<BezierSplineUtil.Knot> knots;
    private boolean knotsLog5;      /* knots placed on the base-5 scale: more than 10 bands at setKnots */
    private Context context;

    /**
     * This is a reference into knots, so changing its position moves the knot that is drawn.
     */
    BezierSplineUtil.Knot touchedKnot = null;           /* currently touched knot */
    int touchedKnotIndex = Constant.SPLINE__KNOT_INVALID_INDEX; /* currently touched knot's index */

    /**
     * Holds the y of the last event of a touch that missed every knot.
     */
    float touchPointOutsideSpline = 0;    /* to detect point outside spline */

    private ArrayList<Path> devidedPaths;

    private int splineHeight;
    private float currentFreq, currentBandWidth;
    boolean removable = true;

    /* Constructor */
    public SplineView(Context context, EQChangeListener listener, NeEqualizerSettings settings) {
        super(context);
        this.context = context;
        eqChangeListener = listener;
        eqSettings = settings;
        // Edits replace this reference with new arrays and push them back through
        // eqSettings.setBandData.
        bandDataArray = settings.getBandData();
    }

    /* As this is a custom view, we need to write this method to
        detect changes relating to its parent layout */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // All geometry, paints, knots and the curve are rebuilt from bandDataArray on every
        // layout. The order matters: freq lines need graphWidth, knots need oneDbLength and
        // halfLength, and the curve path needs the knots.
        super.onLayout(changed, left, top, right, bottom);
        totalWidth = right - left;
        totalHeight = bottom - top;

        graphWidth = totalWidth - (2 * graphSideMargin);
        graphHeight = totalHeight - textHeight;

        /* exclude top and bottom area for knot(normal view) so that spline is not touching the edge */
        splineHeight = graphHeight - topBottomOffsetForKnot;

        // Pixels per dB: half the usable spline height is split over FREQLINES_HALF_COUNT steps.
        // For example, splineHeight 400 with a count of 10 gives 20 px per dB. splineHeight / 2 is
        // integer division.
        oneDbLength = (splineHeight / 2) / Constant.FREQLINES_HALF_COUNT;
        // 0 dB lies at the vertical middle of the graph.
        halfLength = graphHeight / 2;

        initializeFreqLines();
        setLinePaintSettings();
        setTextPaintSettings();
        setCurvePaintSettings();
        setKnots();
        setCurvePath();
        setCircularPaintSettings();
    }


    /* method to draw on canvas */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawLines(canvas);      /* draw all constant lines { horizontal, vertica (freqLines) and texts}*/

        canvas.drawPath(curvePath, curvePaint);                 /* draw spline curve */

        int knotsSize = knots.size();
        // Knots are drawn after the curve so they appear on top of it.
        for (int index = 0; index < knotsSize; ++index) {
            canvas.drawCircle(knots.get(index).posX, knots.get(index).posY, knots.get(index).radius, circularPaint);
        }
    }


    private void drawLines(Canvas canvas) {
        float halfHeight = graphHeight / 2;

        /* to draw horizontal line at the middle screen */
        canvas.drawLine(0, halfHeight, totalWidth, halfHeight, linePaint);

        for (FrequencyLine frequencyLine : freqLines) {
            int value = frequencyLine.getFrequency();
            float currentPosX = frequencyLine.getPosX();
            canvas.drawLine(currentPosX, 0.f, currentPosX, graphHeight, linePaint);

            /* Now handle maker-line texts */
            String text;
            // Values of 1000 or more are shown in whole thousands. For example, 16000 becomes
            // "16k", and 1500 would show as "1k".
            if (value < 1000)
                text = Integer.toString(value);
            else
                text = value / 1000 + "k";

            // Labels sit 25 px below the graph, inside the textHeight band.
            canvas.drawText(text, currentPosX, graphHeight + 25, textPaint);
        }
    }


    private void setTextPaintSettings() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setStrokeWidth(1.f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20.f);
    }


    private void setCurvePaintSettings() {
        curvePaint = new Paint();
        curvePaint.setAntiAlias(true);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setColor(getResources().getColor(R.color.app_yellow));
        curvePaint.setStrokeWidth(2);
    }


    private void setLinePaintSettings() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(getResources().getColor(R.color.dark_gray));       /* color: gray */
        linePaint.setStrokeWidth(2);
        linePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setTextSize(20.f);
    }


    private void setCircularPaintSettings() {
        circularPaint = new Paint();
        circularPaint.setAntiAlias(true);
        circularPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circularPaint.setColor(getResources().getColor(R.color.app_yellow));        /* color: yellow */
    }


    private void initializeFreqLines() {
        freqLines = new FrequencyLine[10];
        freqLines[0] = new FrequencyLine(32, 64);
        freqLines[1] = new FrequencyLine(64, 125);
        freqLines[2] = new FrequencyLine(125, 250);
        freqLines[3] = new FrequencyLine(250, 500);
        freqLines[4] = new FrequencyLine(500, 1000);
        freqLines[5] = new FrequencyLine(1000, 2000);
        freqLines[6] = new FrequencyLine(2000, 4000);
        freqLines[7] = new FrequencyLine(4000, 8000);
        freqLines[8] = new FrequencyLine(8000, 16000);
        freqLines[9] = new FrequencyLine(16000, 32000);
        int size = freqLines.length;
        // There are ten lines with nine gaps. With graphWidth 900 the lines sit at margin, margin
        // + 100, up to margin + 900.
        int gapWidth = graphWidth / 9;
        int xPosition = 0;

        for (int index = 0; index < size; index++) {
            if (index == 0) xPosition = graphSideMargin;
            else xPosition += gapWidth;
            FrequencyLine line = freqLines[index];
            line.setPosX(xPosition);
        }
    }


    /* Converts bandwidth to it's corresponding y position */
    private float getYposFromBandwidth(float bandWidth) {
        // Positive gain moves upward. With halfLength 200 and oneDbLength 20, a gain of 3 gives y
        // = 140.
        return halfLength - (oneDbLength * bandWidth);
    }


    /* calculates frequency at certain x-pos; x-axis is log2 type, log5 when setKnots placed the knots so */
    private float getFreqFromXpos(float xpos) {
        float minVal = knotsLog5 ? 2.f : 5.f; /* 25Hz : 32Hz */
        float range = knotsLog5 ? 4.02f : 9.f; /* up to 5^6.02 : 32*2^9 = 16384 */
        // freq = 2^(5 + fraction × 9). The left margin gives 32 Hz and the midpoint gives 2^9.5,
        // about 724 Hz. The right edge gives 16384 Hz, which the next check clamps to 16000.
        // On the base-5 scale freq = 5^(2 + fraction × 4.02), and the left margin's 25 Hz is
        // clamped to 32.
        float freq = (float) Math.pow(knotsLog5 ? 5 : 2, minVal + ((xpos - graphSideMargin) / graphWidth) * range);

        if (freq > 16000.f) return 16000.f;

        if (freq < 32.f) return 32.f;

        return freq;
    }

    /* Converts frequency to xPos, as ticks have been placed at even intervals */
    private float getXposFromFrequency(float freq) {
        float range, minLogValue, logValue;
        int logBase;
        // Two scales are used here. Base 5 applies when the frequency is 25, or when there are
        // more than 10 bands and the frequency is neither 15 nor 32; otherwise base 2 applies.
        // getFreqFromXpos reads positions back on the scale that setKnots placed the knots on, so a
        // band added or removed by touch leaves the knots on screen where they are read.
        if (freq == 25.f || (bandDataArray.length > 10 && freq != 15 && freq != 32)) {
            logBase = 5;
            minLogValue = 2; /* base 5 log value */
            // With base 5 the left margin is 5^2 = 25 Hz and the right edge is 5^(2 + 4.02), about
            // 16.1 kHz.
            range = 4.02f;
        } else {
            logBase = 2;
            minLogValue = 5; /* 32Hz */
            range = 9; /* up to 16kHz(2^14), 32*2^9 = 16384 */
        }

        // A frequency of 0 gives a log of negative infinity, so the x position becomes negative
        // infinity.
        logValue = getLogValue(freq, logBase) - minLogValue;

        float inc = (logValue / range);
        float xPos = graphSideMargin + (inc * graphWidth);

        return xPos;
    }


    /* Calculates any base log value */
    private float getLogValue(float value, int base) {
        return (float) (Math.log(value) / Math.log(base));
    }


    /* Converts y position to bandwidth (vice versa for getYposFromBandwidth) */
    private float getBandwidthFromYpos(float yPos) {
        // This is the inverse of getYposFromBandwidth: y = 140 gives 3 with the same numbers.
        float bandwidth = (halfLength - yPos) / oneDbLength;

        return bandwidth;
    }


    private void setKnots() {
        knots = new ArrayList<>();

        int bandNumber = bandDataArray.length;
        knotsLog5 = bandNumber > 10;

        for (int index = 0; index < bandNumber; ++index) {
            float freq = bandDataArray[index].getFrequency();
            float gain = bandDataArray[index].getGain();
            knots.add(new BezierSplineUtil.Knot(getXposFromFrequency(freq), getYposFromBandwidth(gain)));
        }
    }


    /* Calculates curve path data for the respective knots */
    private void setCurvePath() {
        devidedPaths = new ArrayList<>();
        BezierSplineUtil.Knot[][] controlPoints = BezierSplineUtil.getCurveControlPointsByIosAlgo(knots);

        // When no control points are returned, curvePath keeps its previous value and devidedPaths
        // stays empty.
        if (controlPoints == null)
            return;

        BezierSplineUtil.Knot[] firstControlPoints = controlPoints[0];
        BezierSplineUtil.Knot[] secondControlPoints = controlPoints[1];

        curvePath = new Path();

        // The loop reads knots.get(index + 1), so there must be no more control points than knots
        // minus one.
        curvePath.moveTo(knots.get(0).posX, knots.get(0).posY);

        int controlPointsSize = firstControlPoints.length;

        /* Draw the curve using cubic bezier curve utility */
        for (int index = 0; index < controlPointsSize; ++index) {
            curvePath.cubicTo(firstControlPoints[index].posX, firstControlPoints[index].posY,
                    secondControlPoints[index].posX, secondControlPoints[index].posY,
                    knots.get(index + 1).posX, knots.get(index + 1).posY);

            // Each segment is also stored separately so that a long press can be tested against
            // only the segment under the touch.
            Path curve = new Path();
            curve.moveTo(knots.get(index).posX, knots.get(index).posY);
            curve.cubicTo(firstControlPoints[index].posX, firstControlPoints[index].posY,
                    secondControlPoints[index].posX, secondControlPoints[index].posY,
                    knots.get(index + 1).posX, knots.get(index + 1).posY);

            devidedPaths.add(curve);
        }
    }


    /* Method that handles pressing a point on screen */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean consumed = false;

        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                /* call the handler to wait before effecting long press */
                handler.postDelayed(mLongPressed, Constant.EQ_CURVE_PRESS_EFFECT_TIME);
                /*draw knots with default dot sizes */
                removable = true;
                resetAllRadius();
                /* remember where the touch started */
                xTouchOnDown = (int) e.getX(0);
                yTouchOnDown = (int) e.getY(0);
                /* locate touchedKnot & touchedKnotIndex */
                handleTouchOnCurve((int) e.getX(0), (int) e.getY(0));
                if (touchedKnot != null)
                    touchedKnot.radius = pressRadius; /* enlarge radius of touchedKnot */
                consumed = true;
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                /* get x,y positions */
                int x = (int) e.getX(0), y = (int) e.getY(0);

                int maxGraphWidth = totalWidth - graphSideMargin;
                int minGraphStartPos = graphSideMargin;
                // x is kept within the graph area between the side margins.
                if (x > maxGraphWidth) x = maxGraphWidth;   /* right padding */
                else if (x < minGraphStartPos) x = minGraphStartPos; /* left padding */

                /* top padding */
                if (y < topBottomOffsetForKnot) y = topBottomOffsetForKnot - 1;
                else if (y > splineHeight) y = splineHeight; /* bottom padding */

                /* touch moved more than 3px from the down position */
                if (Math.abs(xTouchOnDown - x) > 3 || Math.abs(yTouchOnDown - y) > 3)
                /* cancel long press effect on curve */
                    handler.removeCallbacks(mLongPressed);
                /*check if (x,y) is inside padding area*/
                if (y < (topBottomOffsetForKnot - 1) || y > graphHeight) {
                    consumed = false;
                    handler.removeCallbacks(mLongPressed);
                    break;
                }
                // Dragging a knot cancels any pending long press, even without movement beyond 3
                // px.
                if (touchedKnot != null) {
                    handler.removeCallbacks(mLongPressed);
                    /* specialKnot: 0th or Last knot; */
                    if (touchedKnotIndex == 0 || touchedKnotIndex == knots.size() - 1) {
                        touchedKnot.posY = y;
                    } else {    /* for normal knot */
                        // knots and bandDataArray must stay the same length and in the same order,
                        // because knot i is written to bandDataArray[i]. Every knot removal is
                        // paired with removeBandData at the same index.
                        if (removable) {
                            /* drag our touchedKnot beyond previous point */
                            if (touchedKnotIndex != 0 && x <= knots.get(touchedKnotIndex - 1).posX) {
                                /* copy & set previous point */
                                BezierSplineUtil.Knot tmpKnot = knots.get(touchedKnotIndex - 1);
                                touchedKnot.posX = tmpKnot.posX;
                                knots.remove(touchedKnotIndex - 1);
                                removeBandData(touchedKnotIndex - 1);
                                // The previous knot was removed, so the dragged knot moved down
                                // one index. Decrementing keeps touchedKnotIndex pointing at
                                // touchedKnot.
                                --touchedKnotIndex;
                            }
                            /* drag our touchedKnot beyond next point */
                            if (touchedKnotIndex != knots.size() - 1) {
                                if (x >= knots.get(touchedKnotIndex + 1).posX) {
                                    /* copy & set next point */
                                    BezierSplineUtil.Knot tmpKnot = knots.get(touchedKnotIndex + 1);
                                    touchedKnot.posX = tmpKnot.posX;
                                    knots.remove(touchedKnotIndex + 1);
                                    removeBandData(touchedKnotIndex + 1);
                                }
                            }
                        }
                        touchedKnot.posX = x;
                        touchedKnot.posY = y;
                    }
                } else {
                    // Touch missed every knot, so the whole curve moves vertically by the change
                    // since the last event. minY and maxY are the same for every knot, so either
                    // all knots shift or none do, and the curve never leaves the range from
                    // topBottomOffsetForKnot to splineHeight.
                    float diffYPos = y - touchPointOutsideSpline;

                    float minY = getTopPeak() + diffYPos;
                    float maxY = getBottomPeak() + diffYPos;

                    int knotSize = knots.size();

                    for (int i = 0; i < knotSize; i++) {
                        BezierSplineUtil.Knot knot = knots.get(i);

                        if (minY > topBottomOffsetForKnot && maxY < splineHeight) {
                            knot.posY = knot.posY + diffYPos;
                            bandDataArray[i].setGain(getBandwidthFromYpos(knot.posY));
                            eqSettings.setBandData(bandDataArray);

                            currentFreq = bandDataArray[i].getFrequency();
                            currentBandWidth = bandDataArray[i].getGain();

                            // The listener is called once per band on each move event here, always
                            // with isDragEnded false.
                            eqChangeListener.OnEQChange(currentBandWidth, currentFreq, eqSettings, false);
                        }
                    }

                    // Store this y so the next move event applies only the new difference.
                    touchPointOutsideSpline = y;

                }
                /* redraw curve */
                setCurvePath();
                invalidate();
                if (touchedKnot != null) {
                    getFrequency(touchedKnot);
                    changeEQ(touchedKnot, touchedKnotIndex);
                }
                consumed = true;
            }
            break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                consumed = true;
                /* stop long press checking*/
                handler.removeCallbacks(mLongPressed);
                /* invalidate touchedKnot */
                touchedKnot = null;
                /*draw knots with default dot */
                resetAllRadius();
                /* invalidate canvas for redraw */
                invalidate();
            }
            break;
        }

        // Events not consumed here may still be handled by View.
        return super.onTouchEvent(e) || consumed;
    }

    private void handleTouchOnCurve(int x, int y) {
        touchedKnotIndex = getTouchedKnotIndex(x, y);

        if (touchedKnotIndex == Constant.SPLINE__KNOT_INVALID_INDEX) {
            touchedKnot = null;
            touchPointOutsideSpline = y;
        } else {
            touchedKnot = knots.get(touchedKnotIndex);
        }
    }

    private int getTouchedKnotIndex(int x, int y) {
        int touchedKnotIndex = Constant.SPLINE__KNOT_INVALID_INDEX;
        int size = knots.size();

        for (int index = 0; index < size; ++index) {
            BezierSplineUtil.Knot knot = knots.get(index);
            float diffX = (knot.posX - x) * (knot.posX - x);
            float diffY = (knot.posY - y) * (knot.posY - y);
            float squaredSum = diffX + diffY;

            /* 600 is extra tolerance around the knot radius */
            if (squaredSum <= (normalRadius * normalRadius + 600)) {
                touchedKnotIndex = index;
                break;
            }
        }

        return touchedKnotIndex;
    }

    private void resetAllRadius() {
        for (BezierSplineUtil.Knot knot : knots)
            knot.radius = normalRadius;
    }

    /**
     * The smallest y is the highest point on screen. The search starts at graphHeight, below every
     * knot.
     */
    private float getTopPeak() {
        float val = graphHeight; /* start with lowest */

        for (BezierSplineUtil.Knot knot : knots)
            if (knot.posY < val)
                val = knot.posY;
        return val;
    }

    /**
     * The largest y is the lowest point on screen. The search starts at 0, above every knot.
     */
    private float getBottomPeak() {
        float val = 0; /* start with highest */

        for (BezierSplineUtil.Knot knot : knots)
            if (knot.posY > val)
                val = knot.posY;
        return val;
    }

    /*********************************************************
     *********detect long press edge point or middle********
     ********************************************************/
    final Handler handler = new Handler();
    Runnable mLongPressed = new Runnable() {
        @Override
        public void run() {
            /* check curve area only */
            if (touchedKnotIndex != Constant.SPLINE__KNOT_INVALID_INDEX
                    || !isTouchOnCurveDevidedPath()
                    || knots.size() >= Constant.MAX_KNOTS_LIMIT)
                return;

            /*handle middle point */
            touchedKnotIndex = getNewKnotIndex();
            // The new knot sits at the down position. This is valid because any move of more than
            // 3 px cancels this runnable.
            BezierSplineUtil.Knot newKnot = new BezierSplineUtil.Knot(xTouchOnDown, yTouchOnDown);
            knots.add(touchedKnotIndex, newKnot);
            // touchedKnotIndex and touchedKnot now point at the new knot, so the following move
            // events drag it.
            touchedKnot = knots.get(touchedKnotIndex);
            /* add some data to NeBandParameter data */
            float newFrequency = getBandwidthFromYpos(yTouchOnDown);
            addBandData(touchedKnotIndex, newFrequency);
            setCurvePath();
            invalidate();

            getFrequency(touchedKnot);
            changeEQ(touchedKnot, touchedKnotIndex);
        }
    };

    private void addBandData(int touchedKnotIndex, float value) {
        /* previous data */
        NeBandParameter[] bandData = new NeBandParameter[bandDataArray.length + 1];

        for (int i = 0; i < touchedKnotIndex; ++i)
            bandData[i] = bandDataArray[i];

        /* copy values from previous index, so that we don't have same values */
        NeBandParameter param = new NeBandParameter(0.f, 0.f, 0.f);
        // touchedKnotIndex must be at least 1. The new band starts as a copy of the band to its
        // left, and changeEQ then sets its frequency from x.
        bandDataArray[touchedKnotIndex - 1].copyTo(param);
        param.setGain(value);
        bandData[touchedKnotIndex] = param; /* add new data */

        /* copy data of rest of the indices */
        int newLength = bandData.length;
        for (int i = touchedKnotIndex + 1; i < newLength; ++i)
            bandData[i] = bandDataArray[i - 1];

        /* Change bandDataArray to newly created data */
        bandDataArray = bandData;
    }

    private void removeBandData(int touchedKnotIndex) {
        /* previous data */
        NeBandParameter[] bandData = new NeBandParameter[bandDataArray.length - 1];

        for (int i = 0; i < touchedKnotIndex; ++i)
            bandData[i] = bandDataArray[i];

        int newLength = bandDataArray.length;
        for (int i = touchedKnotIndex + 1; i < newLength; ++i)
            bandData[i - 1] = bandDataArray[i];

        /* Change bandDataArray to newly created data */
        bandDataArray = bandData;
    }

    /* check touched point coordinates is on curve or not */
    private boolean isTouchOnCurve() {
        RectF all = new RectF();
        Region modify = new Region();//modifyTouchRegion

        curvePath.computeBounds(all, true);//get rectangle bounds
        modify.setPath(curvePath, new Region((int) all.left, (int) all.top, (int) all.right,
                (int) all.bottom));

        /* check middle point/passing */
        if (modify.contains(xTouchOnDown, yTouchOnDown)) {
            Log.v("mytesting13", "MAIN THEKE curve e long press hoise");
            return true;
        }

        /* check nearby points around the touch */
        for (int loop = 0; loop < 30; ++loop) {
            /* right */
            if (modify.contains(xTouchOnDown + loop, yTouchOnDown)) {
                Log.v("mytesting13", "CONDITION 1 THEKE curve e long press hoise");
                return true;
            }

            /* left */
            if (modify.contains(xTouchOnDown - loop, yTouchOnDown)) {
                Log.v("mytesting13", "CONDITION 2 THEKE curve e long press hoise");
                return true;
            }

            /* below */
            if (modify.contains(xTouchOnDown, yTouchOnDown + loop)) {
                Log.v("mytesting13", "CONDITION 3 THEKE curve e long press hoise");
                return true;
            }
            /* above */
            if (modify.contains(xTouchOnDown, yTouchOnDown - loop)) {
                Log.v("mytesting13", "CONDITION 4 THEKE curve e long press hoise");
                return true;
            }
        }
        return false;
    }

    private boolean isTouchOnCurveDevidedPath() {
        Path devidedPath = getDevidedPathFromTouch();
        RectF all = new RectF();
        devidedPath.computeBounds(all, true);    //get rectangle bounds

        float offset = 20;
        float height = all.bottom - all.top;
        // Near-flat segments get 20 px added above and below. Without this their bounding box
        // would be almost zero in height and a long press could not hit them.
        if (height < offset) {
            all.bottom += offset;
            all.top -= offset;
        }
        /* check middle point/passing */
        if (all.contains(xTouchOnDown, yTouchOnDown)) {
            return true;
        }

        return false;
    }

    private Path getDevidedPathFromTouch() {
        int index = -1;
        for (int i = 0; i < knots.size() - 1; ++i) {
            // Segment i runs from knot i to knot i + 1. A touch to the right of the last knot
            // selects the last segment.
            if (xTouchOnDown <= knots.get(i + 1).posX) {
                index = i;
                break;
            }
        }

        if (index == -1)
            index = devidedPaths.size() - 1;

        return devidedPaths.get(index);
    }

    private int getNewKnotIndex() {
        int size = knots.size();
        for (int i = 0; i < size; ++i) {
            if (knots.get(i).posX > xTouchOnDown)
                return i;
        }

        return -1;
    }

    private float getFrequency(BezierSplineUtil.Knot knot) {
        return 0.f;
    }

    /**
     * Writes the knot's x-derived frequency (clamped to 32–16000) and y-derived gain into the band
     * at the index, then pushes the whole array to the settings.
     */
    private void changeEQ(BezierSplineUtil.Knot knot, int touchedKnotIndex) {
        currentBandWidth = getBandwidthFromYpos(knot.posY);
        currentFreq = getFreqFromXpos(knot.posX);
        bandDataArray[touchedKnotIndex].setFrequency(currentFreq);
        bandDataArray[touchedKnotIndex].setGain(currentBandWidth);
        eqSettings.setBandData(bandDataArray);

        eqChangeListener.OnEQChange(currentBandWidth, currentFreq, eqSettings, true);
    }

    public interface EQChangeListener {
        void OnEQChange(float bandWidth, float freq, NeEqualizerSettings neEqualizerSettings, boolean isDragEnded);
    }
}
