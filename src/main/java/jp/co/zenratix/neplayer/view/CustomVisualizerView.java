/*
 * Draws a fixed 192 x 46 dp meter with two rows of bars, one 2 dp bar per band index, spaced 4 dp
 * apart. The upper row grows up from 17 dp and the lower row grows down from 29 dp. onDraw loads
 * the gage drawable once and stretches it over the view. In the layout editor it also seeds rates,
 * a band table and a flat spectrum, then calls VisualizerView.onDraw. onDrawBar turns a dB value
 * into pixels and picks gray or the band's color from the rates the setters store and from
 * mOtherDAC.
 */
package jp.co.zenratix.neplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import jp.co.zenratix.neplayer_ver2.R;

@Deprecated
public class CustomVisualizerView extends VisualizerView{
	public CustomVisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomVisualizerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * One color per band index, 45 entries, so onDrawBar only accepts n from 0 to 44.
	 */
	public static final int[] sColors = {
			Color.rgb(225, 223, 57), Color.rgb(225, 223, 57), Color.rgb(225, 223, 57), Color.rgb(225, 223, 57), Color.rgb(224, 223, 57), // 0-4
			Color.rgb(223, 223, 57), Color.rgb(223, 223, 57), Color.rgb(222, 222, 57), Color.rgb(220, 222, 57), Color.rgb(219, 222, 57), // 5-9
			Color.rgb(217, 222, 58), Color.rgb(216, 221, 58), Color.rgb(214, 221, 58), Color.rgb(212, 220, 57), Color.rgb(211, 219, 57), // 10-14
			Color.rgb(209, 218, 57), Color.rgb(206, 218, 58), Color.rgb(204, 217, 58), Color.rgb(201, 216, 58), Color.rgb(199, 215, 58), // 15-19
			Color.rgb(196, 214, 58), Color.rgb(193, 213, 58), Color.rgb(191, 211, 58), Color.rgb(187, 210, 58), Color.rgb(184, 209, 58), // 20-24
			Color.rgb(180, 207, 59), Color.rgb(176, 206, 59), Color.rgb(172, 205, 58), Color.rgb(170, 203, 59), Color.rgb(164, 202, 59), // 25-29
			Color.rgb(159, 200, 59), Color.rgb(155, 199, 60), Color.rgb(152, 197, 60), Color.rgb(146, 195, 60), Color.rgb(141, 194, 60), // 30-34
			Color.rgb(136, 192, 60), Color.rgb(130, 191, 61), Color.rgb(126, 189, 61), Color.rgb(119, 187, 61), Color.rgb(111, 185, 62), // 35-39
			Color.rgb(105, 183, 62), Color.rgb(99, 181, 62), Color.rgb(93, 179, 62), Color.rgb(87, 177, 63), Color.rgb(81, 175, 63)       // 40-44
		};

	/**
	 * Gray used for the baseline strips, for level bars at or above the output Nyquist limit, and
	 * for lower-row bars when mOtherDAC is set.
	 */
	private static final int sDisableColor = Color.rgb(136, 136, 136);

	// ディスプレイの背景ドローブル
	private Drawable mBackgroundDrawable = null;
	
	// 入力サンプリングレート
	private int mInputSamplingrate = 44100;
	
	// 出力サンプリングレート
	private int mOutputSamplingrate = 44100;
	
	/**
	 * When true, the lower-row bar is drawn in gray rather than the band's color.
	 */
	private boolean mOtherDAC = false;


	public int getInputSamplingrate() {
		return mInputSamplingrate;
	}

	public synchronized int getOutputSamplingrate() {
		return mOutputSamplingrate;
	}

	public boolean isOtherDAC() {
		return mOtherDAC;
	}
	
	/* (非 Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas){
		// The drawable is loaded on the first draw and reused after that.
		if (mBackgroundDrawable == null){
			mBackgroundDrawable = getResources().getDrawable(R.drawable.gage);
		}

		// Bounds are set again on every draw, so the background follows any size the view ends up
		// with.
		mBackgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
		mBackgroundDrawable.draw(canvas);
		
		// The preview overwrites the real fields; 192000 and 44100 give Nyquist limits of 96000
		// and 22050. Bands between those limits show gray level bars and no lower-row bar.
		if(isInEditMode()) {
			// デザインのプレビュー用のコード
			int input = 192000;
			int output = 44100;
			mInputSamplingrate = input;
			mOutputSamplingrate = output;
			mOtherDAC = false;
			
			// バンドテーブルの設定
			float[] band = new float[]{
					// 45 bands
					20, 26, 32, 38, 44,				// 0-4
					50, 60, 70, 80, 90, 100,		// 5-10
					180, 260, 340, 420, 500,		// 11-15
					600, 700, 800, 900, 1000,		// 16-20
					1800, 2600, 3400, 4200, 5000,	// 21-25
					6000, 7000, 8000, 9000, 10000,	// 26-30
					12800, 15600, 18400,			// 31-33
					21200, 24000, 28800,			// 34-36
					33600, 38400, 43200,			// 37-39
					48000, 57600, 67200,			// 40-42
					76800, 86400					// 43-44
				};
			// Every bin is set to MAX_GRAPH_dB, so whatever the superclass derives from this
			// spectrum sits at the top of the scale.
			float[] fft = new float[16192];
			for (int n = 0; n < fft.length; n++) fft[n] = MAX_GRAPH_dB;
			
			setBandTable(band);
			updateVisualizerInput(fft, 96000);
			updateVisualizerOutput(fft, 96000);
		}
		// Called last so the bars are painted over the background.
		super.onDraw(canvas);
	}

	/**
	 * Maps a dB level onto 0..16 dp. dbSize = 16dp * (dbLevelLeft - MIN_GRAPH_dB) / (MAX_GRAPH_dB
	 * - MIN_GRAPH_dB). At MAX_GRAPH_dB this gives 16 dp and a top edge at 1 dp; halfway gives 8
	 * dp; at MIN_GRAPH_dB it gives zero height. Pixel sizes come from dp, so the layout scales
	 * with screen density.
	 */
	@Override
	public void onDrawBar(Canvas canvas, int n, float dbLevelLeft, float dbLevelRight, Paint paint) {
		float offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
		float levelTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, getResources().getDisplayMetrics());
		float peakTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, getResources().getDisplayMetrics());
		float barWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

		float levelHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		float peakHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

		float bandRange = getBandRangeAtIndex(n);
		// The rates are halved with integer division before widening, e.g. 44100 gives 22050.0.
		final float inputFreq = mInputSamplingrate / 2;	// Nyquist frequency 
		final float outputFreq = mOutputSamplingrate / 2;	// Nyquist frequency 
		// A band counts as in range only when it lies strictly below the Nyquist limit, so a band
		// exactly at 22050 is out of range for 44100.
		final boolean inputEnabled = (bandRange < inputFreq);
		final boolean outputEnabled = (bandRange < outputFreq);
		final boolean highFreqDeny = (bandRange >= outputFreq);
		// 最小レベル未満のときはバーを表示しない
		final boolean levelEnabled = !(dbLevelLeft < MIN_GRAPH_dB);
		final int	colorLevel = (highFreqDeny ? sDisableColor : sColors[n]);	// レベルのバーの色
		float dbLevel = -dbLevelLeft + MAX_GRAPH_dB;
		float dbSizeRange = MAX_GRAPH_dB - MIN_GRAPH_dB;
		float dbSize = levelHeight - dbLevel / dbSizeRange * levelHeight;
		int level = (int)(levelTop - dbSize);

		// Bars sit 4 dp apart, each 2 dp wide: band 0 spans 6-8 dp and band 44 spans 182-184 dp.
		final int barLeft = (int)(offset + n * 2 * barWidth);
		final float barRight = barLeft + barWidth;

		// バーの薄いグレーの表示
		paint.setColor(sDisableColor);
		// The 1 dp gray strip just above levelTop is always drawn, so a band with no level still
		// shows a baseline.
		canvas.drawRect(barLeft, (int)levelTop - peakHeight, barRight, (int)levelTop, paint);

		// 実際のレベルをバーで表示
		if(inputEnabled == false || levelEnabled == false) {
			// do nothing.
		} else {
			// 実際のレベルをバーで表示
			paint.setColor(colorLevel);
			canvas.drawRect(barLeft, level, barRight, (int)levelTop, paint);
		}

		// The lower row has no separate level input here: it reuses dbSize from dbLevelLeft and
		// mirrors the upper bar downward from peakTop.
		final int colorPeak = (mOtherDAC ? sDisableColor : sColors[n]);		// ピークのバーの色
		level = (int)(dbSize + (int)peakTop);

		// ピークのバーの薄いグレーの表示
		paint.setColor(sDisableColor);
		canvas.drawRect(barLeft, (int)peakTop, barRight, (int)peakTop + peakHeight, paint);

		// ピーク(上)をバーで表示
		if(inputEnabled == false || outputEnabled == false || levelEnabled == false) {
			// 出力周波数に対応していないときは表示しない
		} else {
			paint.setColor(colorPeak);
			canvas.drawRect(barLeft, (int)peakTop, barRight, level, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int width = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 192, getResources().getDisplayMetrics()));
		int height = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, getResources().getDisplayMetrics()));
		
		// A measure spec of 0 is UNSPECIFIED, so resolveSize returns the requested size and the
		// parent's specs are ignored.
		setMeasuredDimension(resolveSize(width, 0), resolveSize(height, 0));
	}

	/**
	 * The two rate setters and getOutputSamplingrate lock on the view, as onDraw does, so a rate
	 * cannot change in the middle of a frame.
	 */
	public synchronized void setInputSamplingrate(int inputSamplingrate) {
		mInputSamplingrate = inputSamplingrate;
	}

	public void setOtherDAC(boolean otherDAC) {
		mOtherDAC = otherDAC;
	}

	public synchronized void setOutputSamplingrate(int outputSamplingrate) {
		mOutputSamplingrate = outputSamplingrate;
	}

}
