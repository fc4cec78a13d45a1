/*
 * Host interface through which song fragments report title, storage group and storage type
 * changes, and query the current storage path, storage type and playlist device info.
 */
package jp.co.zenratix.neplayer.fragment.base;

import androidx.fragment.app.Fragment;

/**
 * Activityに通知する
 *
 */
public interface OnSongListEventListener {

    public void onTitleChanged(Fragment fragment, String newTitle);

    public void onStorageGroupTypeChanged(Fragment fragment, String storageGroupType);

    public String getCurrentStoragePath(Fragment fragment);

    public String getCurrentStorageType(Fragment fragment);

    public String getCurrentPlaylistDeviceInfo(Fragment fragment);

    public void onStorageTypeChanged(Fragment fragment, String storageType, boolean changed);
}
