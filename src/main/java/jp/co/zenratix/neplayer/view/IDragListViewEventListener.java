package jp.co.zenratix.neplayer.view;

/**
 * Drag events of DragLibraryListView. onDragStop comes when the floating row is removed, and
 * onDragDrop after the dropped item has been moved in the adapter.
 */
public interface IDragListViewEventListener {
	void onDragStop();

	void onDragDrop();
}
