/*
 * Host callbacks for an options menu: a chosen quick setting or sub menu item with its checked
 * state, a request to edit the menu, the menu to leave out for a fragment, and the calling
 * fragment's tag.
 */
package jp.co.zenratix.neplayer.fragment.base;

import androidx.fragment.app.Fragment;

import jp.co.zenratix.neplayer.quick.QuickSettingItem;

public interface OnOtherMenuEventListener {

    /**
     * クイック設定を選択した時に呼ばれる
     * @param fragment クイック設定を呼び出したフラグメント
     */
    public void onSelectedQuickSettingItem(Fragment fragment, QuickSettingItem quickSetting, boolean checked);

    public void onSelectedSubMenu(Fragment fragment, String subMenuId, boolean checked);

    /**
     * メニューの編集を行う
     * @param fragment
     */
    public void onRequestEditMenu(Fragment fragment);

    public String getIgnoreMenu(Fragment fragment);

    public String getCalledFragmentTag();

}
