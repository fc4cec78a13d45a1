/*
 * Receives click and long-click events on a list item's root, passing that item.
 */
package jp.co.zenratix.neplayer.applemusic.interfaces;

public interface BaseListItemClickListener{
    void onRootClick(Object listItem);

    boolean onRootLongClick(Object listItem);


}
