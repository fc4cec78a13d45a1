/*
 * Draws a ten-band equalizer response as a smooth curve over a grid made of a horizontal zero-gain
 * line and evenly spaced vertical band lines. The constructor keeps the band data from the given
 * settings. Each layout pass recomputes sizes, rebuilds grid positions and paints, maps each
 * band's frequency and gain to a knot, and chains the knots into cubic Bezier segments. onDraw
 * only paints what layout produced, so it relies on onLayout having run first.
 */
package jp.co.zenratix.neplayer.splineGraph.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;

import jp.co.zenratix.neplayer.equalizer.Utils.Constant;
import jp.co.zenratix.neplayer.splineGraph.Utils.BezierSplineUtil;
import jp.co.zenratix.neplayer.splineGraph.models.FrequencyLine;
import jp.co.zenratix.neplayer_ver2.R;
import jp.co.zenratix.player.NeBandParameter;
import jp.co.zenratix.player.NeEqualizerSettings;

/*
 *  Graph View10
 *  １０バンドイコライザー設定
 */
public class GraphView10 extends View {
    private Context context;
    private NeEqualizerSettings eqSettings;
    private NeEqualizerSettings eqSettingsDefault;
    private NeBandParameter[] bandData;

    private Paint linePaint, textPaint, curvePaint, circularPaint;
    private Path curvePath;
    private ArrayList<BezierSplineUtil.Knot> knots;

    private int totalWidth, totalHeight;
    private int graphWidth, graphHeight;
    /**
     * Horizontal inset on each side; the plot spans graphWidth between the two margins, with no
     * vertical inset.
     */
    private int graphMargin = Constant.SPLINE__MARGIN;

    private FrequencyLine[] freqLines;

    public GraphView10(Context context, NeEqualizerSettings settings) {
        super(context);
        this.context = context;
        eqSettings = settings;
        // Both fields hold the same settings object, so a change made through one is seen through
        // the other.
        eqSettingsDefault = settings;
        bandData = settings.getBandData();
    }

    //グラフにラインを描く
    private void drawLines(Canvas canvas) {
        // draw bandwidth line
        float startX = 0;
        float stoptX = totalWidth;

        //原点から._
        float posY = graphHeight/2 + 0;
        // The zero-gain line spans the full view width, margins included, at half the height by
        // integer division, e.g. a height of 401 gives y 200.
        canvas.drawLine(startX, posY, stoptX, posY, linePaint);

        //x軸(Hz)に垂直線 |__
        for (FrequencyLine freqLine: freqLines) {
            // Each band line covers the whole height at the evenly spaced x from
            // initializeFreqLines, which only approximates where the log-scaled knots sit.
            startX = freqLine.getPosX();
            canvas.drawLine(startX, 0, startX, graphHeight, linePaint);
        }
    }

    //周波数からX座標を求める
    private float getXposFromFrequency(float frequency) {
        // Log2 scale anchored at 32 Hz: 32 gives log2 5 and ratio 0, so x is graphMargin; 1000
        // gives about 9.97 and ratio 0.55; 16000 gives about 13.97 and ratio 0.997, just short of
        // the right margin.
        float logValue = log2(frequency);
        float fqPower = logValue - 5.0f;
        float ratio = fqPower / 9.0f;        // log2(32) = 5, log2(16000) ≈ 14 → 分母 9

        float xPos = graphMargin + graphWidth * ratio;
        return xPos;
    }

    //ゲインからY座標を求める
    private float getYposFromBandwidth(float bandwidth) {

        // Gain 0 lands on the vertical centre and positive gain moves up, since canvas y grows
        // downward; one gain unit is half the height divided by FREQLINES_HALF_COUNT.
        float halfHeight = (float)(graphHeight/2);
        float unit = halfHeight/ Constant.FREQLINES_HALF_COUNT;    //1目盛りあたりの高さ
        float yPos = graphHeight/2 - unit * bandwidth;     //bandwidth * unit
        return yPos;
    }

    //周波数をセット
    private void initializeFreqLines() {

        // Positions are assigned by index, not from these frequencies, so only the order of the
        // entries affects placement.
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

        // 等間隔に配置
        int fqStep = graphWidth / (freqLines.length - 1);

        int currentX = 0;
        int itCount  = 0;

        // fqStep comes from integer division: with graphWidth 1000 the step is 111, so the tenth
        // line sits at graphMargin + 999 rather than exactly on the right margin.
        for (FrequencyLine freqLine: freqLines) {
            if(itCount == 0) { // start p
                currentX = graphMargin;
            } else {
                currentX += fqStep;
            }
            freqLine.setPosX(currentX);

            itCount++;
        }

    }

    //2を底とする対数を返す メソッド
    private float log2(float value) {
        // Change of base, ln(value)/ln(2); a value of 0 gives negative infinity.
        float logValue = (float)  (Math.log(value)/Math.log(2));
        return logValue;
    }

    //円のペイント設定
    private void setCircularPaintSettings() {
        //ブラシ
        circularPaint = new Paint();
        circularPaint.setAntiAlias(true);
        circularPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circularPaint.setColor(getResources().getColor(R.color.app_yellow));
    }

    //曲線ペイント設定
    private void setCurvePaintSettings() {
        //ブラシ
        curvePaint = new Paint();
        curvePaint.setAntiAlias(true);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setColor(getResources().getColor(R.color.app_yellow));
        curvePaint.setStrokeWidth(2);
    }

    private void setCurvePath() {

        // Null comes back when there are fewer than two bands; the path is then not rebuilt and
        // keeps its earlier value, null before any successful layout.
        BezierSplineUtil.Knot[][] curveSegControlPoints = BezierSplineUtil.getCurveControlPointsByIosAlgo(knots);

        if (curveSegControlPoints == null)
            return;

        BezierSplineUtil.Knot[] firstControlPoints = curveSegControlPoints[0];
        BezierSplineUtil.Knot[] secondControlPoints = curveSegControlPoints[1];
        // Segment i runs from knot i to knot i+1 through the i-th pair of control points, so n
        // knots give n-1 cubic segments.
        curvePath = new Path();

        //初めの点
        curvePath.moveTo(knots.get(0).posX, knots.get(0).posY);

        //区間ごとに
        for (int i = 0, length = firstControlPoints.length; i < length; i++) {

            //制御点1、制御点2を利用して
            curvePath.cubicTo(firstControlPoints[i].posX, firstControlPoints[i].posY,
                    secondControlPoints[i].posX, secondControlPoints[i].posY,
                    knots.get(i+1).posX, knots.get(i+1).posY);
        }
    }

    //座標のリストを作成
    private void setKnots() {
        // One knot per band in band order; a fresh list on each layout keeps knots from an earlier
        // size out of the curve.
        knots = new ArrayList<>();

        for (int i = 0, length = bandData.length; i < length; i++) {

            float freqX = getXposFromFrequency(bandData[i].getFrequency());
            float bandY = getYposFromBandwidth(bandData[i].getGain());

            knots.add(new BezierSplineUtil.Knot(freqX, bandY));
        }
    }

    //ラインペイントの設定
    private void setLinePaintSettings() {
        //ブラシ
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(getResources().getColor(R.color.dark_gray));
        linePaint.setStrokeWidth(2);
        linePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setTextSize(20);
    }

    //テキストペイントの設定
    private void setTextPaintSettings() {
        //ブラシ
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setStrokeWidth(1);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        //ラインを描く
        drawLines(canvas);
        //曲線を描く
        canvas.drawPath(curvePath, curvePaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //Layoutが変更される場合に値をセット
        totalWidth = right - left;
        totalHeight = bottom - top;

        // Sizes must be set before the grid and the knots are built, since both read graphWidth
        // and graphHeight.
        graphWidth = totalWidth - (graphMargin * 2);
        graphHeight = totalHeight;

        initializeFreqLines();
        setLinePaintSettings();
        setTextPaintSettings();
        setCurvePaintSettings();

        // Knots must exist before setCurvePath, which reads them to build the curve.
        setKnots();
        setCurvePath();

        setCircularPaintSettings();
    }

}
