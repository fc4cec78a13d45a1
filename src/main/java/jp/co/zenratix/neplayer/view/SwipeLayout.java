/*
 * Row container that hides a menu child past its right edge by giving it a negative right margin
 * equal to its measured width. The child is found by the resource id read from the SwipeLayout
 * styleable. openMenu animates that margin to zero and closeMenu animates it back to minus the
 * width, each over 150 ms with deceleration. onLayout derives the isShowMenu flag from the current
 * margin, so the flag changes only after a layout pass. SwipeListView reads the flag and calls
 * these methods.
 */
package jp.co.zenratix.neplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import androidx.core.view.GestureDetectorCompat;

import jp.co.zenratix.neplayer_ver2.R;

public class SwipeLayout extends FrameLayout {
    private boolean mInitLayout = false;
    private boolean mShowMenu = false;
    private int mSwipeId;
    private View mSwipeItemView;

    private GestureDetectorCompat mDetector;

    public SwipeLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * メニューを閉める
     */
    public void closeMenu() {
        // Each frame rewrites the margin from startMargin. diffMargin is chosen so that at
        // interpolatedTime 1 the margin equals minus the measured width. Example: width 120 and
        // margin -40 give diffMargin 80 and an end margin of -120.
        final View swipeItemView = getSwipeItemView();
        MarginLayoutParams mrgParams = (MarginLayoutParams)swipeItemView.getLayoutParams();
        final int startMargin = mrgParams.rightMargin;
        final int diffMargin = swipeItemView.getMeasuredWidth() + mrgParams.rightMargin;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                MarginLayoutParams mrgParams = (MarginLayoutParams)swipeItemView
                        .getLayoutParams();
                mrgParams.rightMargin = (int)(startMargin - (diffMargin * interpolatedTime));
                swipeItemView.setLayoutParams(mrgParams);
            }
        };
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(150);
        swipeItemView.startAnimation(animation);
    }

    /**
     * メニューを表示する
     */
    public void openMenu() {
        // Here diffMargin equals the starting margin, so the margin moves from its current value
        // to exactly 0, showing the whole menu; a margin already at 0 leaves nothing to animate.
        final View swipeItemView = getSwipeItemView();
        MarginLayoutParams mrgParams = (MarginLayoutParams)swipeItemView.getLayoutParams();
        final int startMargin = mrgParams.rightMargin;
        final int diffMargin = mrgParams.rightMargin;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                MarginLayoutParams mrgParams = (MarginLayoutParams)swipeItemView
                        .getLayoutParams();
                mrgParams.rightMargin = (int)(startMargin - (diffMargin * interpolatedTime));
                swipeItemView.setLayoutParams(mrgParams);
            }
        };
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(150);
        swipeItemView.startAnimation(animation);
    }

    /**
     * メニューとなるレイアウトを取得する
     * @return
     *     メニューとなるレイアウト
     */
    public View getSwipeItemView() {
        // Caches the first successful lookup; a null result is not stored, so the lookup runs
        // again on the next call.
        if (mSwipeItemView != null) {
            return mSwipeItemView;
        }

        mSwipeItemView = (View)this.findViewById(mSwipeId);
        return mSwipeItemView;
    }

    public void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SwipeLayout,
                defStyle, 0);

        try {
            // The TypedArray is recycled in finally, so it is released even if reading the id
            // throws.
            mSwipeId = a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * メニューが表示されているかどうかを取得する。
     * 
     * @return
     *     メニューが表示されているかどうか
     */
    public boolean isShowMenu() {
        return mShowMenu;
    }

    /**
     * レイアウトがされた時マージンを補正する
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // On the first layout the menu is pushed fully off the right edge, using the width set by
        // the preceding measure pass.
        if (!mInitLayout) {
            View swipeItemView = getSwipeItemView();
            if (swipeItemView != null) {
                MarginLayoutParams mrgParams = (MarginLayoutParams)swipeItemView
                        .getLayoutParams();
                mrgParams.rightMargin = -swipeItemView.getMeasuredWidth();
                swipeItemView.setLayoutParams(mrgParams);
            }

            mInitLayout = true;
        }

        // メニュー表示状態を保持しておく。
        View swipeItemView = getSwipeItemView();
        if (swipeItemView != null) {
            MarginLayoutParams mrgParams = (MarginLayoutParams)swipeItemView.getLayoutParams();
            // Any margin above minus the width leaves at least part of the menu on screen, which
            // counts as shown.
            if (mrgParams.rightMargin > -swipeItemView.getMeasuredWidth()) {
                mShowMenu = true;
            } else {
                mShowMenu = false;
            }
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
