package jp.co.zenratix.neplayer.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Up-next list whose rows are reordered by dragging their imageViewSort handle, like
 * DragLibraryListView. After each drop the listener is asked to take over the new order.
 */
public class DragNextListView extends DragLibraryListView {

	public interface OnShareClickedListener {
		void updateMusicList();
	}

	public DragNextListView(Context context) {
		super(context);
	}

	public DragNextListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragNextListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnShareClickedListener(final OnShareClickedListener listener) {
		setiDragListViewEventListener(new IDragListViewEventListener() {
			@Override
			public void onDragStop() {
			}

			@Override
			public void onDragDrop() {
				if (listener != null) {
					listener.updateMusicList();
				}
			}
		});
	}
}
