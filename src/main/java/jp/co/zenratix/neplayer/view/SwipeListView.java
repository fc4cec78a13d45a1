/*
 * ListView that lets the user drag a SwipeLayout row's menu in from the right. On ACTION_DOWN,
 * onTouchEvent closes open menus the touch misses and remembers the touched row. The gesture
 * detector fixes a horizontal direction on the first scroll and sets the menu's right margin
 * straight from the drag distance. On ACTION_UP or ACTION_CANCEL, autoMenu snaps the menu open or
 * closed by the last movement direction, and the long-click listener taken away during the swipe
 * is put back. Item clicks are swallowed once a swipe has begun in the current gesture.
 */
package jp.co.zenratix.neplayer.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.core.view.GestureDetectorCompat;

/** SwipeListView実装クラス */
public class SwipeListView extends ListView {
    /**
     * Rectangles reused for hit testing in onTouchEvent, so no Rect is allocated per touch.
     */
    private final Rect mRect = new Rect();
    private final Rect mMenuRect = new Rect();
    /**
     * X of the last point that changed the margin; it is compared with the next point to find the
     * latest direction.
     */
    private float mPrevX = 0;

    // 移動方向
    private int mMoveDirection = 0;
    /**
     * mMoveDirection is fixed on the first scroll (-1 left, 1 right, 0 none). mLastMoveDirection
     * is the direction of the latest margin change. Both reset on each down event.
     */
    private int mLastMoveDirection = 0;

    private boolean mIsFirstMove = false;
    private boolean mCancelClick = false;
    private SwipeLayout mCurrentSwipeLayout = null;

    /**
     * Holds the item long-click listener while it is removed during a swipe.
     */
    private OnItemLongClickListener mBackupOnItemLongClickListener = null;
    private final Handler mHandler = new Handler();

    /**
     * Tolerance in degrees either side of horizontal for a scroll to count as a left or right
     * swipe.
     */
    private final double mDefaultThreshold = 20.0;

    private GestureDetectorCompat mDetector;

    public SwipeListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Null when the current down event hit no SwipeLayout row.
     */
    private View getSwipeItemView() {
        if (mCurrentSwipeLayout != null) {
            return mCurrentSwipeLayout.getSwipeItemView();
        }
        return null;
    }

    private void init(Context context) {
        mDetector = new GestureDetectorCompat(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Each new gesture resets direction tracking so the next onScroll picks a
                        // direction afresh.
                        mPrevX = e.getX();
                        mIsFirstMove = false;
                        mMoveDirection = 0;
                        mLastMoveDirection = 0;

                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                            float arg3) {

                        // Angle from the down point to the current point. atan2 yields -180 to 180
                        // degrees: 0 for a move to the right and ±180 for a move to the left, with
                        // screen Y growing downward.
                        double degree = getRadian(arg0.getX(), arg0.getY(), arg1.getX(), arg1.getY()) * 180
                                / Math.PI;

                        boolean isMove = false;
                        final View swipeItemView = getSwipeItemView();
                        if (swipeItemView != null) {

                            // 最初の移動方向を決める
                            if (!mIsFirstMove) {
                                if (isToLeft(degree)) {
                                    mMoveDirection = -1;
                                } else if (isToRight(degree)) {
                                    MarginLayoutParams mrgParams = (MarginLayoutParams)swipeItemView
                                            .getLayoutParams();
                                    // A rightward swipe is accepted only while the menu is not
                                    // fully hidden, that is while the margin is above minus its
                                    // width; otherwise the direction stays 0 and nothing moves.
                                    if (mrgParams.rightMargin * -1 < swipeItemView.getMeasuredWidth()) {

                                        mMoveDirection = 1;
                                    }
                                }

                                // The direction is settled once per gesture even when neither test
                                // matched, so a mostly vertical start never turns into a swipe
                                // later.
                                mIsFirstMove = true;
                                mCancelClick = true;

                                // ロングクリックを一時的に外す
                                if (getOnItemLongClickListener() != null) {
                                    mBackupOnItemLongClickListener = getOnItemLongClickListener();
                                    setOnItemLongClickListener(null);
                                }
                            }

                            if (mMoveDirection == -1) {
                                // Margin is the leftward drag distance minus the menu width, kept
                                // between minus the width and 0. Example: width 120 dragged 50 px
                                // left gives -70, showing 50 px; a 200 px drag clamps to 0, fully
                                // open.
                                int moveValue = Math.min((int)(arg0.getX() - arg1.getX())
                                        - swipeItemView.getWidth(), 0);
                                int rightMarginValue = Math.max(-swipeItemView.getWidth(),
                                        moveValue);

                                MarginLayoutParams mrgParams = (MarginLayoutParams)swipeItemView
                                        .getLayoutParams();
                                if (mrgParams.rightMargin != rightMarginValue) {
                                    mrgParams.rightMargin = rightMarginValue;

                                    swipeItemView.setLayoutParams(mrgParams);
                                    swipeItemView.requestLayout();
                                    isMove = true;
                                }
                            } else if (mMoveDirection == 1) {
                                // Margin is minus the rightward drag distance, clamped the same
                                // way and counted from 0, the fully open position. A 30 px drag
                                // gives -30; a drag of 120 px or more gives -120 for a 120 px
                                // menu.
                                int moveValue = Math.min((int)-(arg1.getX() - arg0.getX()), 0);
                                int rightMarginValue = Math.max(-swipeItemView.getWidth(),
                                        moveValue);

                                MarginLayoutParams mrgParams = (MarginLayoutParams)swipeItemView
                                        .getLayoutParams();
                                if (mrgParams.rightMargin != rightMarginValue) {
                                    mrgParams.rightMargin = rightMarginValue;

                                    swipeItemView.setLayoutParams(mrgParams);
                                    swipeItemView.requestLayout();
                                    isMove = true;
                                }
                            }
                        }

                        // 移動方向を保存
                        if (isMove) {
                            // The direction is recorded only when the margin actually changed, so
                            // dragging beyond a clamp does not alter it.
                            if (mPrevX <= arg1.getX()) {
                                mLastMoveDirection = 1;
                            } else {
                                mLastMoveDirection = -1;
                            }

                            mPrevX = arg1.getX();
                        }

                        return false;
                    }

                });
    }

    /**
     * 角度を元に左方向かどうかを判定する
     * 
     * @param angle
     * @return
     */
    private boolean isToLeft(double angle) {
        // Matches angles within the threshold of ±180, for example 170 or -175 degrees.
        if ((-180 <= angle && angle <= -180 + mDefaultThreshold)
                || (180 - mDefaultThreshold <= angle && angle <= 180)) {
            return true;
        }

        return false;
    }

    /**
     * 角度を元に右方向かどうかを判定する
     * 
     * @param angle
     * @return
     */
    private boolean isToRight(double angle) {
        // Matches angles from minus to plus the threshold, that is -20 to 20 degrees.
        if ((-mDefaultThreshold <= angle && angle <= 0)
                || (0 <= angle && angle <= mDefaultThreshold)) {
            return true;
        }

        return false;
    }

    /**
     * 最終的にメニューの表示位置を自動的に決めるようにする。
     */
    public void autoMenu() {
        // Does nothing unless the first scroll picked a direction. A last movement to the left
        // opens the menu; anything else, including no recorded movement, closes it.
        if (mCurrentSwipeLayout != null) {
            if (mMoveDirection != 0) {
                if (mLastMoveDirection == -1) {
                    mCurrentSwipeLayout.openMenu();
                } else {
                    mCurrentSwipeLayout.closeMenu();
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 2点の座標から2点間の角度（弧度法）を求める
     * 
     * @param fromX
     * @param fromY
     * @param toX
     * @param toY
     * @return
     */
    protected double getRadian(double fromX, double fromY, double toX, double toY) {
        return Math.atan2(toY - fromY, toX - fromX);
    }

    /**
     * タッチした時のイベントを処理する
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // ボタンを押した際
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            // 表示されているボタンを全て閉じる
            int childCount = getChildCount();
            // Closes every shown menu unless the touch lands on it. The menu area is taken as the
            // rightmost strip of the row, as wide as the menu's measured width, in the list
            // coordinates that getHitRect returns.
            for (int ii = 0; ii < childCount; ii++) {
                View child = getChildAt(ii);
                if (child instanceof SwipeLayout) {
                    SwipeLayout swipeLayout = (SwipeLayout)child;
                    child.getHitRect(mRect);
                    if (swipeLayout.isShowMenu()) {
                        View swipeItemView = swipeLayout.getSwipeItemView();
                        if (swipeItemView != null) {
                            mMenuRect.top = mRect.top;

                            mMenuRect.left = mRect.right - swipeItemView.getMeasuredWidth();
                            mMenuRect.right = mRect.right;
                            mMenuRect.bottom = mRect.bottom;
                            if (!mMenuRect.contains((int)ev.getX(), (int)ev.getY())) {

                                swipeLayout.closeMenu();
                            }
                        }
                    }

                    // 押したとことを保存しておく
                    if (mRect.contains((int)ev.getX(), (int)ev.getY())) {
                        mCurrentSwipeLayout = swipeLayout;
                    }
                }
            }
            // Clicks are allowed again until a swipe starts in this gesture.
            mCancelClick = false;
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL
                || ev.getAction() == MotionEvent.ACTION_UP) {

            autoMenu();
            // Cleared so that scrolls before the next down event on a row move no menu.
            mCurrentSwipeLayout = null;

            // Restored in a posted Runnable, so the listener returns only after this up or cancel
            // event, including super.onTouchEvent below, has been handled.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // ロングクリックの復旧
                    if (mBackupOnItemLongClickListener != null) {
                        setOnItemLongClickListener(mBackupOnItemLongClickListener);
                        mBackupOnItemLongClickListener = null;
                    }
                }
            });
        }

        // The detector sees each event after the bookkeeping above; super.onTouchEvent still runs
        // so the list keeps its normal scrolling and clicking.
        mDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    /***
     * クリック処理が出来ないようにする
     */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        // Returning true reports the click as handled without calling the item click listener.
        if (mCancelClick) {
            return true;
        }
        return super.performItemClick(view, position, id);
    }

}
