/*
 * Callbacks for a chosen quick setting item and for a request to add one.
 */
package jp.co.zenratix.neplayer.quick;

import androidx.fragment.app.Fragment;

public interface OnQuickSettingListener {
	void onQuickSettingSelected(Fragment fragment,QuickSettingItem item);
	void onAddQuickSettingSelected(Fragment fragment);
}
