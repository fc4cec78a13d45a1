/*
 * Draws a fixed-size meter with two rows of small square blocks: the upper row for the input
 * sampling rate and the lower row for the output rate. The number of colored columns grows with
 * the rate, and the remaining columns stay gray. A static grid of tick marks and rate labels is
 * rendered once into a bitmap, and onDraw reuses it until the input rate crosses between the PCM
 * and DSD ranges. startAnimation posts a main-looper Runnable that invalidates the view every 50
 * ms, and each onDraw advances a time counter that shifts which cached gradient color each column
 * shows. forceStopAnimation ends the loop and drops the handler so that a later startAnimation can
 * start it again.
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
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.util.NePlayerUtil;

public class DSDVisualizerView extends View {
	private Drawable mBackgroundDrawable = null;
	/**
	 * The input rate decides PCM versus DSD mode for both rows' grid counts and for which label
	 * set the background uses.
	 */
	private int mInputSamplingrate = 44100;
	private int mOutputSamplingrate = 44100;
	/**
	 * When true, the output row is drawn with the gray gradient instead of the yellow one.
	 */
	private boolean mOtherDAC = false;
	/**
	 * Non-null from startAnimation until forceStopAnimation; startAnimation checks for null so it
	 * never posts a second loop.
	 */
	private Handler mHandler;

	final Paint mPaint = new Paint();
	private static final int GRID_NUM_44100HZ = 16;
	private static final int GRID_NUM_48000HZ = 18;
	private static final int GRID_NUM_96000HZ = 20;
	private static final int GRID_NUM_192000HZ = 24;
	private static final int GRID_NUM_352800HZ = 30;
	private static final int GRID_NUM_2_8MHZ = 18;
	private static final int GRID_NUM_5_6MHZ = 26;
	/**
	 * Number of columns drawn in every row. The label arrays have 31 entries, one tick position
	 * per column edge, so this many columns fill the span.
	 */
	private static final int GRID_NUM_MAX = 30;

	/**
	 * Gradient endpoints: the START values appear at both ends of a row and the END values near
	 * its middle.
	 */
	private static final int START_RED = 0xE1;
	private static final int END_RED = 0xFF;
	private static final int START_GREEN = 0xDF;
	private static final int END_GREEN = 0xFF;
	private static final int START_BLUE = 0x39;
	private static final int END_BLUE = 0xD0;
	/**
	 * Color for columns at or beyond the current grid count.
	 */
	private static final int NO_BAR_COLOR = Color.rgb(0x88, 0x88, 0x88);
	private static final int START_GRAY = 0x71;
	private static final int END_GRAY = 0xEF;

	/**
	 * Cached gradients. onDraw rebuilds one when its length no longer matches the grid count, so
	 * the empty initial arrays force a build on the first draw.
	 */
	private int[] mBarInputColors = new int[0];
	private int[] mBarOutputColors = new int[0];

	/**
	 * Advanced by 0.03 on each onDraw and never reset; it drives the color shift.
	 */
	private float mCurrentTime = 0;
	private boolean mPlayAnimation = false;

	/**
	 * Reposting every 50 ms gives about 20 invalidations a second. Once mPlayAnimation is false,
	 * the chain ends after the current run.
	 */
	Runnable drawLoop = new Runnable() {
		@Override
		public void run() {
			try {
				if (mPlayAnimation) {
					invalidate();
					mHandler.postDelayed(drawLoop, 50);
				}
			} catch (Exception e) {
				LogExt.printStackTrace(e);
			}
		}
	};



	public DSDVisualizerView(Context context) {
		super(context);
		init();
	}

	/*
	 * Just overload the constructors we need
	 */

	public DSDVisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DSDVisualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public DSDVisualizerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * Builds a rise-and-fall gradient. Example for 16: the first half (i = 0..7) uses factors 0,
	 * 0.125 … 0.875; the second half uses 8/8 down to 1/8, so index 8 gets exactly the END color
	 * and index 15 gets factor 0.125. A count of 0 returns an empty array.
	 */
	public static int[] gageColors(int grid_num) {
		int[] bar_colors = new int[grid_num];

		int max_num = grid_num / 2;
		for (int i=0; i<max_num; i++) {
			float factor = (float)i / (float) max_num;
			bar_colors[i] = Color.rgb(
					(int)(START_RED + (END_RED - START_RED) * factor),
					(int)(START_GREEN + (END_GREEN - START_GREEN) * factor),
					(int)(START_BLUE + (END_BLUE - START_BLUE) * factor));
		}

		// For odd counts the second half has one more entry than the first.
		int other_side_num = grid_num - max_num;
		for (int i=0; i<other_side_num; i++) {
			float factor = (float)(other_side_num - i) / (float)other_side_num;
			bar_colors[max_num + i] = Color.rgb(
					(int)(START_RED + (END_RED - START_RED) * factor),
					(int)(START_GREEN + (END_GREEN - START_GREEN) * factor),
					(int)(START_BLUE + (END_BLUE - START_BLUE) * factor));
		}

		return bar_colors;
	}

	/**
	 * Same rise-and-fall shape as gageColors, but in gray levels from 0x71 up to 0xEF.
	 */
	public static int[] gageGrayColors(int grid_num) {
		int[] bar_colors = new int[grid_num];

		int max_num = grid_num / 2;
		for (int i=0; i<max_num; i++) {
			float factor = (float)i / (float) max_num;
			int gray = (int)(START_GRAY + (END_GRAY - START_GRAY) * factor);
			bar_colors[i] = Color.rgb(
					gray,
					gray,
					gray);
		}

		int other_side_num = grid_num - max_num;
		for (int i=0; i<other_side_num; i++) {
			float factor = (float)(other_side_num - i) / (float)other_side_num;
			int gray = (int)(START_GRAY + (END_GRAY - START_GRAY) * factor);
			bar_colors[max_num + i] = Color.rgb(
					gray,
					gray,
					gray);
		}

		return bar_colors;
	}

	private void init() {
	}

	/**
	 * Rates above 384000 are treated as DSD; only the stored input rate is checked.
	 */
	private boolean isPCM() {
		if (mInputSamplingrate <= 384000)
			return true;
		return false;
	}

	/**
	 * Draws into the bitmap made by setupBackgroundDrawable. Label i sits at x = left + 6*i dp,
	 * the same pitch as the meter columns, so label 16 ("44.1") lines up with the right end of the
	 * 16 columns lit for 44.1 kHz.
	 */
	private void onDrawBackground(Canvas canvas) {
		DisplayMetrics dm = getResources().getDisplayMetrics();

		Paint paint = new Paint();
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

		String[] grids28MHz = new String[]{"0", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "2.8", "", "", "", "", "", "", "", "5.6", "", "", "", "11.2"};
		String[] gridsPCM = new String[]{"0", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "44.1", "", "48", "", "96", "", "", "", "192", "", "", "", "", "", "352.8"};

		// An empty string means no tick and no label at that position.
		String grid[] = gridsPCM;
		if (!isPCM())
			grid = grids28MHz;

		// setup clip
		int clip_left = getPaddingLeft();
		int clip_width = getWidth() - getPaddingLeft() - getPaddingRight();
		int clip_top = getPaddingTop();
		int clip_height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Before API 26 the clip replaces any earlier clip. From API 26 a save is made instead,
		// and it must be matched by the restore at the end of the method.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			canvas.clipRect(clip_left, clip_top, clip_width, clip_height, Region.Op.REPLACE);

		} else {
			canvas.save();
			canvas.clipRect(clip_left, clip_top, clip_width, clip_height);
		}

		//grid
		float left = getPaddingLeft() + 6 * dm.density;
		float top = getPaddingTop() + 2 * dm.density;
		for (int i = 0; i < grid.length; i++) {
			String text = grid[i];
			boolean grid_on = true;
			if (text.isEmpty()) {
				grid_on = false;
			}

			if (grid_on) {
				int grid_width = 18;
				float x = left + (6 * i) * dm.density;
				// The upper tick starts 1.25 dp above the input row and runs 18 dp; the lower tick
				// starts 26 dp below top, spanning the output row.
				float y = top + (0.25f - 1.5f) * dm.density;
				paint.setARGB(0xC0, 0x88, 0x88, 0x88);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(x, y, x + 0.5f * dm.density, y + (float)grid_width * dm.density, paint);
			}
			if (grid_on) {
				int grid_height = 18;
				float x = left + (6 * i) * dm.density;
				float y = top+ (28 - 2) * dm.density;
				paint.setARGB(0xC0, 0x88, 0x88, 0x88);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(x, y, x+0.5f * dm.density, y + (float)grid_height * dm.density, paint);
			}

			if (!text.isEmpty()) {
				textPaint.setTextSize(7 * dm.density);
				textPaint.setARGB(255, 255, 255, 255);
				// The last label is right-aligned so its text ends on the final tick instead of
				// running past it.
				if (i == (grid.length- 1)) {
					textPaint.setTextAlign(Paint.Align.RIGHT);
				} else {
					textPaint.setTextAlign(Paint.Align.CENTER);
				}

				NePlayerUtil.setCustomFontForPaint(getContext(), textPaint, "REGULAR");

				textPaint.getFontMetrics(fontMetrics);
				// Subtracting half of ascent plus descent centers the text vertically on top + 20
				// dp, between the two rows.
				canvas.drawText(text, left + (6 * i) * dm.density,
						top + 20 * dm.density - (fontMetrics.ascent + fontMetrics.descent) / 2, textPaint);

			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			canvas.restore();
		}

	}

	/**
	 * Returns early until the view has been measured, leaving mBackgroundDrawable null so onDraw
	 * retries on the next frame.
	 */
	private void setupBackgroundDrawable() {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		if (width == 0 || height == 0) {
			return;
		}

		Bitmap bgbitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas newcanvas = new Canvas( bgbitmap);
		onDrawBackground( newcanvas);

		mBackgroundDrawable = new BitmapDrawable(this.getResources(), bgbitmap);
	}

	/**
	 * Clears the flag first so that a drawLoop already running stops reposting, then removes
	 * queued posts from both the view and the handler.
	 */
	public void forceStopAnimation() {
		mPlayAnimation = false;
		removeCallbacks(drawLoop);
		if (mHandler != null) {
			mHandler.removeCallbacks(drawLoop);
		}
		// Nulling the handler lets startAnimation create a new one and post the loop again.
		mHandler = null;
	}

	/**
	 * サンプリングレートからグリッド数を取得する
	 */
	public int getGridNum(int samplingrate) {
		// The PCM or DSD branch comes from the input rate, even when the output rate is passed.
		// Examples: in PCM mode 96000 gives 20 and 352800 gives 30; in DSD mode 2822400 gives 18,
		// 5644800 gives 26, and anything higher gives 30.
		if (isPCM()) {
			if (samplingrate <= 44100) {
				return GRID_NUM_44100HZ;
			}
			if (samplingrate <= 48000) {
				return GRID_NUM_48000HZ;
			}
			if (samplingrate <= 96000) {
				return GRID_NUM_96000HZ;
			}
			if (samplingrate <= 192000) {
				return GRID_NUM_192000HZ;
			}
			return GRID_NUM_MAX;
		} else {
			if (samplingrate <= 2822400) {
				return GRID_NUM_2_8MHZ;
			}
			if (samplingrate <= 5644800) {
				return GRID_NUM_5_6MHZ;
			}
		}
		return GRID_NUM_MAX;
	}

	/**
	 * 入力PCMサンプリングレートを取得する
	 * @return サンプリングレート
	 */
	public int getInputSamplingrate() {
		return mInputSamplingrate;
	}

	/**
	 * 出力PCMサンプリングレートを取得する
	 * @return サンプリングレート
	 */
	public synchronized int getOutputSamplingrate() {
		return mOutputSamplingrate;
	}

	/**
	 * 野良DACかどうかを取得する
	 * @return 野良DACの場合はtrue
	 */
	public boolean isOtherDAC() {
		return mOtherDAC;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The background is built lazily because the measured size is known only after layout; it
		// is reset to null when the input mode changes.
		if (mBackgroundDrawable == null) {
			// サイズが取得できてから
			setupBackgroundDrawable();
			if (mBackgroundDrawable == null)
				return;
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();

		// background
		mBackgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
		mBackgroundDrawable.draw(canvas);

		// setup clip
		int clip_left = getPaddingLeft();
		int clip_width = getWidth() - getPaddingLeft() - getPaddingRight();
		int clip_top = getPaddingTop();
		int clip_height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			canvas.clipRect(clip_left, clip_top, clip_width, clip_height, Region.Op.REPLACE);
		} else {
			canvas.save();
			canvas.clipRect(clip_left, clip_top, clip_width, clip_height);
		}


		// Preview values for the layout editor, showing a DSD meter with a gray output row.
		if (isInEditMode()) {
			mInputSamplingrate = 5644800;
			mOutputSamplingrate = 5644800;
			mOtherDAC = true;
		}

		//gage
		int bar_width = 4;
		int bar_height = 4;
		int bar_left_interval = 6;
		float top_input = getPaddingTop() + (float)2 * dm.density;
		int grid_num_input = getGridNum(getInputSamplingrate());
		// The output rows start 27 dp below the input rows, which are three 4 dp blocks at a 6 dp
		// pitch.
		float top_output = top_input + (float)27 * dm.density;
		int grid_num_output = getGridNum(getOutputSamplingrate());
		float left = getPaddingLeft() + (float)6 * dm.density;

		// 色0とりあえずinput と同じ
		int[] bar_colors = mBarInputColors;
		// Regenerates only when the grid count changed, so steady playback reuses the same arrays.
		if (bar_colors.length != grid_num_input)
			bar_colors = null;
		if (bar_colors == null)
			bar_colors = mBarInputColors = gageColors(grid_num_input);

		//色1 outputはgrayカラー版がある
		int[] bar_colors_output = mBarOutputColors;
		if (bar_colors_output.length != grid_num_output)
			bar_colors_output = null;
		// The gray or colored choice is made only when rebuilding; setOtherDAC empties this cache
		// to force this branch.
		if (bar_colors_output == null) {
			if (isOtherDAC())
				bar_colors_output = mBarOutputColors = gageGrayColors(grid_num_output);
			else
				bar_colors_output = mBarOutputColors = gageColors(grid_num_output);
		}

		for (int bar = 0; bar < GRID_NUM_MAX; bar++) {
			int index_input = -0 + bar;
			int index_output = -0 + bar;

			// Animation
			index_input += (int) (-mCurrentTime * grid_num_input);
			// The shift is the integer part of time times the grid count. Example: grid 16 and
			// time 0.3 give -4, so column 0 maps to |-4 % 16| = 4 and column 2 maps to 2. abs
			// makes negative remainders positive, so indices reflect around the shift point.
			index_output += (int) (-mCurrentTime * grid_num_output);

			// The zero check keeps a grid count of 0 out of the modulo.
			index_input = grid_num_input > 0 ? Math.abs(index_input % grid_num_input) : 0;
			index_output = grid_num_output > 0 ? Math.abs(index_output % grid_num_output) : 0;

			int input_color = NO_BAR_COLOR;
			if (bar < bar_colors.length && index_input < bar_colors.length) {
				input_color = bar_colors[index_input];
			}

			int output_color = NO_BAR_COLOR;
			if (bar < bar_colors_output.length && index_output < bar_colors_output.length) {
				output_color = bar_colors_output[index_output];
			}

			int bar_index = bar;
			// input top
			for (int row = 0; row < 3; row++) {
				float x = left + bar_index * dm.density * (float)bar_left_interval;
				float y = top_input + row * (float)(bar_height + 2) * dm.density;
				int color = NO_BAR_COLOR;
				// Columns at or past the grid count stay gray, even though the loop always runs to
				// GRID_NUM_MAX.
				if (bar_index < grid_num_input) {
					color = input_color;
				}
				mPaint.setColor(color);
				mPaint.setStyle(Paint.Style.FILL);
				canvas.drawRect(x, y, x + (float)(bar_width) * dm.density,
						y + (float)(bar_height) * dm.density, mPaint);
			}

			// output bottom
			for (int row = 0; row < 3; row++) {
				float x = left + bar_index * dm.density * (float)bar_left_interval;
				float y = top_output + row * (float)(bar_height + 2) * dm.density;
				int color = NO_BAR_COLOR;
				if (bar_index < grid_num_output) {
					color = output_color;
				}
				mPaint.setColor(color);
				mPaint.setStyle(Paint.Style.FILL);
				canvas.drawRect(x, y, x + (float)(bar_width) * dm.density,
						y + (float)(bar_height) * dm.density, mPaint);
			}

		}

		// Animation
		mCurrentTime += 0.03f;
		// Matches the save made before clipping on API 26 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			canvas.restore();
		}
	}

	/**
	 * The incoming specs are ignored. resolveSize with a spec of 0 returns the minimum, so the
	 * view is 192 by 46 dp, e.g. 384 by 92 px at density 2; that fits 30 columns at 6 dp plus the
	 * 6 dp left margin.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Default Size
		int min_w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 192,
				getResources().getDisplayMetrics());
		int min_h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46,
				getResources().getDisplayMetrics());

		// fixed size, the incoming measure specs are not applied
		setMeasuredDimension(resolveSize(min_w, 0), resolveSize(min_h, 0));
	}

	/**
	 * アニメーションを動作させているかどうかの状態を受け取る
	 * @param stop アニメーション動作させている場合はtrue アニメーションしていない場合はfalse
	 */
	public void requireStopAnimation(boolean stop) {
		// Stops the animation whatever the argument is.
		forceStopAnimation();
	}

	/**
	 * 入力PCMサンプリングレートを更新する
	 * @param samplingrate 新しいサンプリングレート
	 */
	public synchronized void setInputSamplingrate(int samplingrate) {
		boolean was_pcm = isPCM();
		mInputSamplingrate = samplingrate;
		// Crossing between PCM and DSD changes the label set, so the cached background is dropped
		// and redrawn on the next onDraw.
		if (was_pcm != isPCM())
			mBackgroundDrawable = null;
	}

	/**
	 * 野良DACかどうかを設定する
	 * @param other_dac 野良DACの場合はtrue falseの場合はDSDネイティブDAC
	 */
	public void setOtherDAC(boolean other_dac) {
		// Emptying the cache makes onDraw rebuild the output colors in the new style.
		if (mOtherDAC != other_dac)
			mBarOutputColors = new int[0];
		mOtherDAC = other_dac;
	}

	/**
	 * 出力PCMサンプリングレートを更新する
	 * @param samplingrate 新しいサンプリングレート
	 */
	public synchronized void setOutputSamplingrate(int samplingrate) {
		mOutputSamplingrate = samplingrate;
	}

	/**
	 * アニメーショを開始させる
	 */
	public void startAnimation() {
		mPlayAnimation = true;
		// Only the first call after construction or after a stop posts drawLoop, so repeated calls
		// do not run parallel loops.
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(drawLoop);
		}
	}

}
