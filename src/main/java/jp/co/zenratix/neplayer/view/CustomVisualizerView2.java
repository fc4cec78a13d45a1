/*
 * Draws the same two-row band meter as a fixed 192 x 46 dp view, but builds its own background:
 * tick marks and rate labels are rendered once into a bitmap and cached. The sampling rates choose
 * between two 45-entry band tables; BAND_TABLE_HIGH is used only when either rate is above 384000.
 * When a rate setter gets a new value, it reinstalls a table and drops the cached background, so
 * the next onDraw rebuilds it. onDraw fades the background and skips the bars when mUnused is set;
 * otherwise it calls VisualizerView.onDraw. onDrawBar sizes the upper row from dbLevelLeft and the
 * lower row from dbLevelRight.
 */
package jp.co.zenratix.neplayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import jp.co.zenratix.neplayer.util.NePlayerUtil;

public class CustomVisualizerView2 extends VisualizerView {

	public CustomVisualizerView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomVisualizerView2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * One color per band index, 45 entries, matching the length of both band tables; n must stay
	 * within 0..44.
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
	 * Gray used for baselines, for level bars at or above the output Nyquist limit, and for
	 * lower-row bars when mOtherDAC is set.
	 */
	private static final int sDisableColor = Color.rgb(136, 136, 136);

	// 通常時の周波数
	private static final float[] BAND_TABLE = {
		0, 80, 120, 160, 200,
		400, 600, 800, 1200, 1600,
		2000, 4000, 9012, 14024, 19036,
		22050, 22440, 22830, 23220, 23610,
		24000, 28800, 33600, 38400, 43200,
		48000, 52800, 57600, 62400, 67200,
		72000, 76800, 81600, 86400, 91200,
		96000, 112080, 128160, 144240, 160320,
		176400, 179520, 182640, 185760, 188880
	};

	// HighSampleRating時の周波数
	private static final float[] BAND_TABLE_HIGH = {
		0, 160, 240, 320, 400,
		800, 1200, 1600, 2400, 3200,
		4000, 8000, 16000, 24000, 36000,
		48000, 52800, 57600, 62400, 67200,
		72000, 76800, 81600, 86400, 91200,
		96000, 105600, 115200, 124800, 134400,
		144000, 153600, 163200, 172800, 182400,
		192000, 224160, 256320, 288480, 320640,
		352800, 359040, 365280, 371520, 377760
	};

	// ディスプレイの背景ドローブル
	private Drawable mBackgroundDrawable = null;
	
	// 入力サンプリングレート
	private int mInputSamplingrate = 44100;
	
	// 出力サンプリングレート
	private int mOutputSamplingrate = 44100;
	
	/**
	 * When true, lower-row bars are drawn in gray rather than the band's color.
	 */
	private boolean mOtherDAC = false;

	/**
	 * When true, onDraw shows only the background at reduced alpha and draws no bars.
	 */
	private boolean mUnused = false;

	/**
	 * The table is chosen from the default rates. It is replaced only when a rate setter
	 * receives a value different from the current one.
	 */
	private void init() {
		updateBandTable();
	}


	@SuppressWarnings("deprecation")
	private void onDrawBackground(Canvas canvas) {
		Paint paint = new Paint();
		TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		Paint.FontMetrics fm = new Paint.FontMetrics();

		// 中身
		String[] bands;
		// Labels sit at indices 0, 15, 20, 25, 35, 40 and 45, and each equals twice that index's
		// band-table entry in thousands. For example, in BAND_TABLE index 15 is 22050, and 22050 *
		// 2 gives "44.1"; in BAND_TABLE_HIGH index 40 is 352800, giving "705.6". The label array
		// has 46 entries, one more than the band tables.
		if(useHighBandTable()) {
			bands = new String[] {
				"0",    "",     "", 	"",		"",
				"",		"",		"",		"",		"",
				"",		"",		"",		"",		"",
				"96",   "",		"",		"",		"",
				"",		"",		"",		"",		"",
				"192",	"",		"",		"",		"",
				"",   	"",		"", 	"",	 	"",
				"384",	"",		"",  	"",   	"",
				"705.6",	"",		"",		"",		"",
				"768",
			};
		} else {
			bands = new String[] {
				"0",    "",     "", 	"",		"",
				"",		"",		"",		"",		"",
				"",		"",		"",		"",		"",
				"44.1", "",		"",		"",		"",
				"48",	"",		"",     "",     "",
				"96",	"",		"",		"",		"",
				"",		"",		"",     "",     "",
				"192",	"", 	"", 	"", 	"",
				"352.8",	"",		"",		"",		"",
				"384",
			};
		}
		final int bandNum = bands.length;

		final int left = getPaddingLeft();
		final int right = getWidth() - getPaddingLeft() - getPaddingRight();
		final int top = getPaddingTop();
		final int bottom = getHeight() - getPaddingTop() - getPaddingBottom();
		// From API 26 the clip is applied with save and restore instead of Region.Op.REPLACE, and
		// the matching restore at the end undoes it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			canvas.save();
			canvas.clipRect(left, top, right, bottom);
		} else {
			canvas.clipRect(left, top, right, bottom, Region.Op.REPLACE);
		}

		// 160DPIで描画した部位の計算
		final float density = canvas.getDensity() / 160.0f;
		// x is i * 4 dp and offsetX starts 6 dp in, the same pitch and start as barLeft in
		// onDrawBar, so each tick lines up with a bar's left edge when padding is zero.
		final float offsetX = left + 6 * density;
		final float offsetY = top + 2 * density;

		for(int i = 0; i < bandNum; i++) {
			String value = bands[i];
			// Tick marks are drawn only on every fifth index: 0, 5, 10 and so on.
			boolean column0 = ((i % 5 == 0) ? true : false);
			float x = i * 4;

			if(column0) {
				paint.setARGB(192, 136, 136, 136);
				paint.setStyle(Paint.Style.FILL);
				// The upper tick runs from -1.25 to 16.75 dp past offsetY, spanning the upper bar
				// row.
				canvas.drawRect(offsetX + x * density, offsetY + -1.25f * density, offsetX + x * density + 0.5f * density, offsetY + -1.25f * density + 18 * density, paint);
			}

			if(column0) {
				paint.setARGB(192, 136, 136, 136);
				paint.setStyle(Paint.Style.FILL);
				// The lower tick runs from 26 to 44 dp past offsetY, spanning the lower row, which
				// starts at 29 dp.
				canvas.drawRect(offsetX + x * density, offsetY + 26 * density, offsetX + x * density + 0.5f * density, offsetY + 26 * density + 18 * density, paint);
			}

			if(!value.isEmpty()) {
				// テキストの出力
				textPaint.setTextSize(7.0f * density);
				textPaint.setARGB(255, 255, 255, 255);
				textPaint.setTextAlign(Paint.Align.CENTER);
				NePlayerUtil.setCustomFontForPaint(getContext(), textPaint, "REGULAR");
				textPaint.getFontMetrics(fm);
				// Adding (-ascent - descent) / 2 to the baseline centers the text vertically on 20
				// dp past offsetY, between the two rows.
				canvas.drawText(value, offsetX + x * density, offsetY + 20 * density + (-fm.ascent - fm.descent) / 2, textPaint);
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			canvas.restore();
		}
	}

	// 背景をDrawableに保存する
	private void setupBackgroundDrawable() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		// Before the view is measured there is nothing to size the bitmap by, so
		// mBackgroundDrawable is left null.
		if(width == 0 || height == 0) {
			return;
		}

		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		// Giving the canvas the screen's densityDpi lets onDrawBackground get the same dp scale
		// from canvas.getDensity() / 160.
		canvas.setDensity(metrics.densityDpi);

		onDrawBackground(canvas);

		mBackgroundDrawable = new BitmapDrawable(getResources(), bm);
	}

	// バンドテーブルの更新
	private void updateBandTable() {
		// The table is reinstalled, and the cached background cleared, each time this runs, even
		// when the high or normal choice is unchanged.
		if(useHighBandTable()) {
			setBandTable(BAND_TABLE_HIGH);
		} else {
			setBandTable(BAND_TABLE);
		}

		// 背景は次の描画で生成する
		mBackgroundDrawable = null;
	}

	// HighSamplingRatingを使うかどうかの判定
	private boolean useHighBandTable() {
		// 入力か出力のどちらかが384kHzを超える場合のみ
		return (mOutputSamplingrate > (384000) ||
				mInputSamplingrate > (384000));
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

	public boolean isUnused() {
		return mUnused;
	}

	/* (非 Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// The background bitmap is rebuilt only after updateBandTable has cleared it or before its
		// first build.
		if (mBackgroundDrawable == null) {
			setupBackgroundDrawable();
		}

		// An alpha of 76 out of 255 draws the background at about 30% opacity.
		if (mUnused) {
			mBackgroundDrawable.setAlpha(76);
		} else {
			mBackgroundDrawable.setAlpha(255);
		}

		mBackgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
		mBackgroundDrawable.draw(canvas);
		
		// Returning here skips both the edit-mode setup and super.onDraw, so no bars appear.
		if (mUnused) {
			return;
		}

		// The preview overwrites the rates, sets mOtherDAC, and installs a band table directly,
		// bypassing the setters and updateBandTable.
		if(isInEditMode()) {
			// デザインプレビュー用
			int input = 192000;
			int output = 44100;
			mInputSamplingrate = input;
			mOutputSamplingrate = output;
			mOtherDAC = true;

			// バンドテーブルの設定
			float[] band = new float[]{
				// 45 bands
				0, 40, 80, 120, 160,			// 0-4
				200, 400, 800, 1200, 1600,		// 5-9
				2000, 4000, 9012, 14024, 19036,	// 10-14
				22050, 22440, 22830, 23220, 23610,// 15-19
				24000, 28800, 33600, 38400, 43200,		// 20-24
				48000, 52800, 57600, 62400, 67200,	// 25-29
				72000, 76800, 81600, 86400, 91200,	// 30-34
				96000, 112080, 128160, 144240, 160320,		// 35-39
				176400, 179520, 182640, 185760, 188880		// 40-44
			};
			// Every bin is set to MAX_GRAPH_dB, so the preview data sits at the top of the scale.
			float[] fft = new float[16192];
			for (int n = 0; n < fft.length; n++) fft[n] = MAX_GRAPH_dB;
			
			setBandTable(band);
			updateVisualizerInput(fft, 96000);
			updateVisualizerOutput(fft, 96000);
		}
		
		super.onDraw(canvas);
	}

	@Override
	public void onDrawBar(Canvas canvas, int n, float dbLevelLeft, float dbLevelRight, Paint paint) {
		float offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
		float levelTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, getResources().getDisplayMetrics());
		float peakTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, getResources().getDisplayMetrics());
		float barWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());

		float levelHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		float peakHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

		float bandRange = getBandRangeAtIndex(n);
		// Integer division happens before widening, e.g. 44100 gives 22050.0.
		final float inputFreq = mInputSamplingrate / 2;	// Nyquist frequency 
		final float outputFreq = mOutputSamplingrate / 2;	// Nyquist frequency 
		// In range means strictly below the Nyquist limit. With input 192000 and output 44100,
		// band 24000 is in range for input but not for output, so its level bar is gray and its
		// lower bar is hidden.
		final boolean inputEnabled = (bandRange < inputFreq);
		final boolean outputEnabled = (bandRange < outputFreq);
		final boolean highFreqDeny = (bandRange >= outputFreq);
		// 最小レベル未満のときはバーを表示しない
		final boolean levelEnabled = !(dbLevelLeft < MIN_GRAPH_dB);
		// Each row has its own gate: a dbLevelRight below MIN_GRAPH_dB hides only the lower bar.
		final boolean peakEnabled = !(dbLevelRight < MIN_GRAPH_dB);
		int	colorLevel = (highFreqDeny ? sDisableColor : sColors[n]);	// レベルのバーの色
		float dbLevel = -dbLevelLeft + MAX_GRAPH_dB;
		float dbSizeRange = MAX_GRAPH_dB - MIN_GRAPH_dB;
		// dbSize = 16dp * (dbLevelLeft - MIN_GRAPH_dB) / (MAX_GRAPH_dB - MIN_GRAPH_dB). At
		// MAX_GRAPH_dB this is 16 dp, putting the bar's top at 1 dp; at MIN_GRAPH_dB it is zero.
		float dbSize = levelHeight - dbLevel / dbSizeRange * levelHeight;
		int level = (int)(levelTop - dbSize);

		final int barLeft = (int)(offset + n * 2 * barWidth);
		final float barRight = barLeft + barWidth;

		// バーの薄いグレーの表示
		paint.setColor(sDisableColor);
		// The 1 dp gray strip just above levelTop is always drawn, so out-of-range bands still
		// show a baseline.
		canvas.drawRect(barLeft, (int)levelTop - peakHeight, barRight, (int)levelTop, paint);

		// 実際のレベルをバーで表示
		if(inputEnabled == false || levelEnabled == false) {
			// OK do nothing.
		} else {
			// 実際のレベルをバーで表示
			paint.setColor(colorLevel);
			canvas.drawRect(barLeft, level, barRight, (int)levelTop, paint);
		}

		int	colorPeak = (mOtherDAC ? sDisableColor : sColors[n]);		// ピークのバーの色
		// The lower row applies the same scaling to dbLevelRight and grows downward from peakTop
		// to peakTop + dbSize.
		dbLevel = -dbLevelRight + MAX_GRAPH_dB;
		dbSizeRange = MAX_GRAPH_dB - MIN_GRAPH_dB;
		dbSize = levelHeight - dbLevel / dbSizeRange * levelHeight;
		level = (int)(dbSize + (int)peakTop);

		// ピークのバーの薄いグレーの表示
		paint.setColor(sDisableColor);
		// The gray 1 dp strip marks the lower row's baseline whether or not a bar is drawn.
		canvas.drawRect(barLeft, (int)peakTop, barRight, (int)peakTop + peakHeight, paint);

		// ピーク(上)をバーで表示
		if(inputEnabled == false || outputEnabled == false || peakEnabled == false) {
			// NG
		} else {
			paint.setColor(colorPeak);
			canvas.drawRect(barLeft, (int)peakTop, barRight, level, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 192, getResources().getDisplayMetrics()));
		int height = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, getResources().getDisplayMetrics()));
		// A spec of 0 is UNSPECIFIED, so resolveSize returns the dp size and the parent's
		// constraints are ignored.
		setMeasuredDimension(resolveSize(width, 0), resolveSize(height, 0));
	}

	public synchronized void setInputSamplingrate(int input) {
		// The flag is true for any change of value, not only for a crossing of 384000. A change
		// from 44100 to 96000 therefore still reinstalls BAND_TABLE and rebuilds the background.
		boolean highStatusChanged = (mInputSamplingrate != input);

		mInputSamplingrate = input;

		if(highStatusChanged) {
			updateBandTable();
		}
	}

	public void setOtherDAC(boolean other) {
		mOtherDAC = other;
	}

	public synchronized void setOutputSamplingrate(int output) {
		boolean highStatusChanged = (mOutputSamplingrate != output);

		mOutputSamplingrate = output;

		if(highStatusChanged) {
			updateBandTable();
		}
	}

	/**
	 * Not synchronized, unlike the rate setters. It calls invalidate so the faded or normal
	 * background shows on the next frame.
	 */
	public void setUnused(boolean value){
		mUnused = value;

		invalidate();
	}
}
