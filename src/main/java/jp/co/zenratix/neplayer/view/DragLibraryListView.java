/*
 * Adds drag-to-reorder to a SwipeListView whose rows contain a sort handle view. A down touch near
 * a visible handle snapshots the row into a bitmap and shows it as a floating, non-touchable
 * window placed in screen coordinates. While that window exists, onTouchEvent moves it on move
 * events, tracks the target row and scrolls by 8 px near the edges. On up the window is removed,
 * the item is moved within the ArrayAdapter from its start position to the drop position, and the
 * listener is notified.
 */
package jp.co.zenratix.neplayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import jp.co.zenratix.neplayer_ver2.R;

public class DragLibraryListView extends SwipeListView {

	/**
	 * The y limits beyond which dragging scrolls; they are recomputed at each drag start.
	 */
	private int downScrollBounce;
	private IDragListViewEventListener iDragListViewEventListener;
	private ImageView dragImageView;

	/**
	 * Difference between raw screen y and view y at touch down; it places the floating window in
	 * screen coordinates.
	 */
	private int dragOffset;
	/**
	 * Offset of the touch inside the grabbed row, so the floating image keeps the finger at the
	 * same spot.
	 */
	private int dragPoint;
	/**
	 * Target position, updated as the finger moves; dragSrcPosition keeps where the item started.
	 */
	private int dragPosition;
	private int dragSrcPosition;

	private int scaledTouchSlop;

	private int upScrollBounce;

	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;

	public DragLibraryListView(Context context) {
		super(context);
		init();
	}

	public DragLibraryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragLibraryListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		scaledTouchSlop = configuration.getScaledTouchSlop();
	}

	private void onDrag(int y) {

		if (dragImageView != null) {
			windowParams.alpha = 0.8F;
			// Example: row top 100 and touch y 130 give dragPoint 30; raw y 330 gives dragOffset
			// 200; the window y is 130 - 30 + 200 = 300, the row's top on screen.
			windowParams.y = y - dragPoint + dragOffset;
			windowManager.updateViewLayout(dragImageView, windowParams);
		}

		// Keeps the last valid target when the finger is over a gap between rows.
		int tempPosition = pointToPosition(0, y);
		if (tempPosition != INVALID_POSITION) {
			dragPosition = tempPosition;
		}

		int scrollY = 0;

		// Example: height 900, touch at 450 and slop 16 give bounds 300 and 600. Above 300 the
		// target row is set 8 px lower, scrolling earlier items into view; below 600 it is set 8
		// px higher.
		if (y < upScrollBounce) {
			scrollY = 8;
		} else if (y > downScrollBounce) {
			scrollY = -8;
		}
		
		if (scrollY != 0) {
			setSelectionFromTop(dragPosition, getChildAt(dragPosition - getFirstVisiblePosition()).getTop() + scrollY);
		}
	}

	private void onDrop(int y) {
		int tempPosition = pointToPosition(0, y);

		if (tempPosition != INVALID_POSITION) {
			dragPosition = tempPosition;
		}

		// Dropped above the first child goes to the top, below the last child goes to the end
		if (y < getChildAt(0).getTop()) {
			dragPosition = 0;
		} else if (y > getChildAt(getChildCount() - 1).getBottom()) {
			dragPosition = getAdapter().getCount() - 1;
		}

		// move the dragged item in the adapter, then notify the listener
		if (dragPosition >= 0 && dragPosition < getAdapter().getCount()) {
			// The adapter must be an ArrayAdapter. The item at the start position is removed and
			// reinserted at the target index.
			ArrayAdapter adapter = (ArrayAdapter) getAdapter();
			Object item = adapter.getItem(dragSrcPosition);
			adapter.remove(item);
			adapter.insert(item, dragPosition);
		}
		if (iDragListViewEventListener != null) {
			iDragListViewEventListener.onDragDrop();
		}
	}

	/**
	 * Removes any floating image left from an earlier drag before adding a new one.
	 */
	private void startDrag(Bitmap bm, int y) {
		stopDrag();

		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP;
		windowParams.x = 0;
		windowParams.y = y - dragPoint + dragOffset;

		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// NOT_TOUCHABLE lets touches pass through to the list beneath, so the list keeps receiving
		// move and up events.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;

		ImageView v = new ImageView(getContext());
		v.setImageBitmap(bm);
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(v, windowParams);
		dragImageView = v;
	}

	/**
	 * onDragStop fires only when a floating image was actually showing.
	 */
	private void stopDrag() {
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
			if (iDragListViewEventListener != null) {
				iDragListViewEventListener.onDragStop();
			}
		}
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {

		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();

			dragPosition = pointToPosition(x, y);

			dragSrcPosition = dragPosition;
			if (dragPosition == INVALID_POSITION) {
				return super.onInterceptTouchEvent(ev);
			}

			ViewGroup item = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
			dragPoint = y - item.getTop();
			dragOffset = (int) (ev.getRawY() - y);

			// Find drag hander
			View hander = item.findViewById(R.id.imageViewSort);
			if (hander == null) {
				return super.onInterceptTouchEvent(ev);
			}
			// A hidden handle turns off dragging for that row and skips the parent's intercept
			// handling.
			if (hander.getVisibility() == View.GONE) {
				return false;
			}

			// Touch is in the hander


			if (hander != null && x < hander.getRight() + 20) {
				// Each bound takes whichever is farther from the touch: the slop band around it or
				// the outer third of the list. A touch near an edge therefore does not scroll at
				// once.
				upScrollBounce = Math.min(y - scaledTouchSlop, getHeight() / 3);
				downScrollBounce = Math.max(y + scaledTouchSlop, getHeight() * 2 / 3);

				item.setDrawingCacheEnabled(true);
				// The snapshot is taken while the drawing cache is enabled; the cache is turned
				// off again afterwards.
				Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());
				startDrag(bm, y);

				item.setDrawingCacheEnabled(false);
			}
			// Returns false without calling super, so this down event is not intercepted.
			return false;
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			stopDrag();
		}
		return super.onInterceptTouchEvent(ev);
	}

	public boolean onTouchEvent(MotionEvent ev) {
		// Consumes every event while a floating image is shown; otherwise handling falls to the
		// parent.
		if (dragImageView != null && dragPosition != INVALID_POSITION) {
			int action = ev.getAction();
			switch (action) {
				case MotionEvent.ACTION_UP:
					int upY = (int) ev.getY();

					// The overlay is removed before the item moves.
					stopDrag();
					onDrop(upY);
					break;
				case MotionEvent.ACTION_CANCEL:
					stopDrag();
					break;
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					int moveY = (int) ev.getY();
					onDrag(moveY);
					break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public void setiDragListViewEventListener(IDragListViewEventListener iDragListViewEventListener) {
		this.iDragListViewEventListener = iDragListViewEventListener;
	}

}
