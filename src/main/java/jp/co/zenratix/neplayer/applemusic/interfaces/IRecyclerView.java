/*
 * Lets a list pick each row's layout by view type and item, and report whether more pages remain.
 */
package jp.co.zenratix.neplayer.applemusic.interfaces;

public interface IRecyclerView {

    int getItemLayout(int viewType, Object listItem);
    boolean hasMorePage();
}
