/*
 * Draws a fifteen-band equalizer response as a smooth curve over a grid of a horizontal zero-gain
 * line and fifteen evenly spaced vertical band lines. The constructor keeps the band data from the
 * given settings. Each layout pass recomputes sizes, then rebuilds grid positions, paints, one
 * knot per band from its frequency and gain, and a cubic Bezier path through the knots. onDraw
 * only paints the grid and that path, so onLayout must have run before the first draw.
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
 *  Graph View 15
 *  １５バンドイコライザー設定
 */
public class GraphView15 extends View {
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
     * Horizontal inset on both sides; graphWidth is what remains between them, while the graph
     * keeps the full height.
     */
    private int graphMargin = Constant.SPLINE__MARGIN;

    private FrequencyLine[] freqLines;

    public GraphView15(Context context, NeEqualizerSettings settings) {
        super(context);
        this.context = context;
        eqSettings = settings;
        // eqSettings and eqSettingsDefault are one and the same object.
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
        // The centre line reaches from x 0 to the full view width, crossing both margins, at
        // graphHeight/2 rounded down.
        canvas.drawLine(startX, posY, stoptX, posY, linePaint);

        //x軸(Hz)に垂直線 |__
        for (FrequencyLine freqLine: freqLines) {
            startX = freqLine.getPosX();
            // Vertical band lines use the evenly spaced x values, not the log-scaled knot x, so
            // they line up only roughly with the curve.
            canvas.drawLine(startX, 0, startX, graphHeight, linePaint);
        }
    }

    //周波数からX座標を求める
    private float getXposFromFrequency(float frequency) {
        // Log base 5 anchored at 25 Hz: 25 gives log5 2 and ratio 0, so x is graphMargin; 16000
        // gives about 6.015, ratio about 0.984, slightly left of the right margin.
        float logValue = log5(frequency);
        float fqPower = logValue - 2.0f;
        // A 1000 Hz band maps to about (4.292 - 2) / 4.08 ≈ 0.562 of the width, while the ninth
        // band line is at 8/14 ≈ 0.571.
        float ratio = fqPower / 4.08f;        //minFreq=25 (log5 = 2), maxFreq=16000 (log5 ≈ 6.01)

        float xPos = graphMargin + graphWidth * ratio;
        return xPos;
    }

    //ゲインからY座標を求める
    private float getYposFromBandwidth(float bandwidth) {

        // halfHeight is truncated before the cast; y grows downward, so positive gain moves the
        // knot above the centre by gain times halfHeight / FREQLINES_HALF_COUNT.
        float halfHeight = (float)(graphHeight/2);
        float unit = halfHeight/ Constant.FREQLINES_HALF_COUNT;     //1目盛りあたりの高さ
        float yPos = graphHeight/2 - unit * bandwidth;      //bandwidth * unit
        return yPos;
    }

    //周波数をセット
    private void initializeFreqLines() {

        // Fifteen fixed entries; only their count and order decide where lines go, because
        // positions are assigned by index.
        freqLines = new FrequencyLine[15];

        freqLines[0] = new FrequencyLine(25, 64);
        freqLines[1] = new FrequencyLine(40, 125);
        freqLines[2] = new FrequencyLine(63,250);
        freqLines[3] = new FrequencyLine(100, 500);
        freqLines[4] = new FrequencyLine(160,1000);
        freqLines[5] = new FrequencyLine(250,2000);
        freqLines[6] = new FrequencyLine(400,4000);
        freqLines[7] = new FrequencyLine(630,8000);
        freqLines[8] = new FrequencyLine(1000,16000);
        freqLines[9] = new FrequencyLine(1600,32000);
        freqLines[10] = new FrequencyLine(2500,2000);
        freqLines[11] = new FrequencyLine(4000,4000);
        freqLines[12] = new FrequencyLine(6300,8000);
        freqLines[13] = new FrequencyLine(10000,16000);
        freqLines[14] = new FrequencyLine(16000,32000);

        // 等間隔に配置
        int fqStep = graphWidth / (freqLines.length - 1);

        int currentX = 0;
        int itCount  = 0;

        // fqStep is graphWidth / 14 by integer division: with graphWidth 1000 the step is 71 and
        // the last line lands at graphMargin + 994; the first line is placed at graphMargin, each
        // later one a step further.
        for (FrequencyLine freqLine: freqLines) {
            if(itCount == 0) {
                currentX = graphMargin;
            } else {
                currentX += fqStep;
            }
            freqLine.setPosX(currentX);

            itCount++;
        }

    }

    //5を底とする対数を返す メソッド
    private float log5(float value) {
        // Change of base, ln(value)/ln(5); a value of 0 yields negative infinity.
        float logValue = (float)  (Math.log(value)/Math.log(5));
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

        // With fewer than two knots the helper returns null and this method leaves curvePath as it
        // was, null until a layout with at least two bands.
        BezierSplineUtil.Knot[][] curveSegControlPoints = BezierSplineUtil.getCurveControlPointsByIosAlgo(knots);

        if (curveSegControlPoints == null)
            return;

        BezierSplineUtil.Knot[] firstControlPoints = curveSegControlPoints[0];
        BezierSplineUtil.Knot[] secondControlPoints = curveSegControlPoints[1];
        // One cubic segment per adjacent pair of knots, each using control points from the same
        // index i.
        curvePath = new Path();

        curvePath.moveTo(knots.get(0).posX, knots.get(0).posY);

        for (int i = 0, length = firstControlPoints.length; i < length; i++) {

            curvePath.cubicTo(firstControlPoints[i].posX, firstControlPoints[i].posY,
                    secondControlPoints[i].posX, secondControlPoints[i].posY,
                    knots.get(i+1).posX, knots.get(i+1).posY);
        }
    }

    //座標のリストを作成
    private void setKnots() {
        // The list is rebuilt on every layout so knots always match the current size.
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

        graphWidth = totalWidth - (graphMargin * 2);
        graphHeight = totalHeight;

        // The grid and knots read graphWidth and graphHeight, so the sizes above must be set
        // first.
        initializeFreqLines();
        setLinePaintSettings();
        setTextPaintSettings();
        setCurvePaintSettings();

        // setCurvePath reads knots, so setKnots must run before it.
        setKnots();
        setCurvePath();

        setCircularPaintSettings();
    }

}
