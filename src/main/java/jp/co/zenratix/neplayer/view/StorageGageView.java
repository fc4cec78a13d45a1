/*
 * Draws a horizontal storage gauge from three sizes passed to refresh. A progress bar takes
 * usedSize over maxTotalSize of the view width, and a window bar takes totalSize over
 * maxTotalSize; both start at the left edge. refresh and state restore both store the sizes and
 * call makeDrawable before asking for a redraw. So the drawables exist whenever maxTotalSize is
 * non-zero, and onDraw paints only in that case. The sizes survive configuration changes through
 * the nested SaveState parcel.
 */
package jp.co.zenratix.neplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import jp.co.zenratix.neplayer_ver2.R;

public class StorageGageView extends View {
    private Drawable progressDrawable;
    private Drawable windowDrawable;
    private double maxTotalSize;
    private double totalSize;
    private double usedSize;

    /**
     * Saved-state holder for the three gauge sizes. The Parcel constructor and writeToParcel must
     * keep the same order (max, total, used) after the superclass state.
     */
    static private class SaveState extends View.BaseSavedState {
        private double mMaxTotalSize;
        private double mTotalSize;
        private double mUsedSize;

        public SaveState(Parcel source) {
            super(source);
            double[] temp = new double[3];
            source.readDoubleArray(temp);
            mMaxTotalSize = Double.valueOf(temp[0]);
            mTotalSize = Double.valueOf(temp[1]);
            mUsedSize = Double.valueOf(temp[2]);
        }

        public SaveState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            double[] temp = new double[3];
            temp[0] = mMaxTotalSize;
            temp[1] = mTotalSize;
            temp[2] = mUsedSize;
            out.writeDoubleArray(temp);
        }

        public static final Parcelable.Creator<SaveState> CREATOR = new Parcelable.Creator<SaveState>() {
            @Override
            public SaveState createFromParcel(Parcel in) {
                return new SaveState(in);
            }

            @Override
            public SaveState[] newArray(int size) {
                return new SaveState[size];
            }
        };
    }

    public StorageGageView(Context context) {
        super(context);
    }

    public StorageGageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StorageGageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Loads each drawable only while its field is null. The enabled or disabled variant is
     * therefore picked by isEnabled() at the first call and kept from then on.
     */
    private void makeDrawable() {
        if (progressDrawable == null) {
            progressDrawable = getContext().getResources().getDrawable(
                    this.isEnabled() ? R.drawable.shape_gage_progress
                            : R.drawable.shape_gage_progress_disable);
        }
        if (windowDrawable == null) {
            windowDrawable = getContext()
                    .getResources()
                    .getDrawable(
                            this.isEnabled() ? R.drawable.shape_gage_background
                                    : R.drawable.shape_gage_background_disable);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        progressDrawable = null;
        windowDrawable = null;

        super.finalize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        double width = getWidth();
        // Returns before any division when the view has no width yet or maxTotalSize is zero. This
        // also keeps the drawables unused until refresh or restore has created them.
        if (width == 0 || maxTotalSize == 0) {
            return;
        }

        int restoreCount = canvas.getSaveCount();
        canvas.save();

        // 再生済み描画
        {
            // Example: width 200, maxTotalSize 100 and usedSize 25 give a bar 50 px wide; the int
            // cast drops any fraction.
            int sizeX = (int)(usedSize * width / maxTotalSize);
            progressDrawable.setBounds(0, 0, sizeX, getHeight());
            progressDrawable.draw(canvas);
        }

        // ウィンドウ描画
        {
            // Drawn after the progress bar, so the window drawable paints over it; with totalSize
            // 60 in the same example it spans 120 px.
            int sizeX = (int)(width * totalSize / maxTotalSize);
            windowDrawable.setBounds(0, 0, sizeX, getHeight());
            windowDrawable.draw(canvas);
        }

        canvas.restoreToCount(restoreCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Invalidates after every measure pass so the bars are redrawn at the newly measured size.
        invalidate();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any state not built by onSaveInstanceState here is passed straight to the superclass.
        if (!(state instanceof SaveState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SaveState ss = (SaveState)state;
        super.onRestoreInstanceState(ss.getSuperState());

        maxTotalSize = ss.mMaxTotalSize;
        totalSize = ss.mTotalSize;
        usedSize = ss.mUsedSize;
        // requestLayout leads to a measure, and onMeasure then invalidates, so the restored sizes
        // are redrawn.
        makeDrawable();
        this.requestLayout();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable st = super.onSaveInstanceState();
        StorageGageView.SaveState ss = new StorageGageView.SaveState(st);
        ss.mMaxTotalSize = maxTotalSize;
        ss.mTotalSize = totalSize;
        ss.mUsedSize = usedSize;
        return ss;
    }

    /**
     * 値の更新を行う
     */
    public void refresh(double maxTotalSize, double totalSize, double usedSize) {
        this.maxTotalSize = maxTotalSize;
        this.totalSize = totalSize;
        this.usedSize = usedSize;
        // The drawables are made before invalidate so that the next onDraw can use them.
        makeDrawable();
        invalidate();
    }
}
