package jp.co.zenratix.neplayer.fragment.base;

import androidx.fragment.app.Fragment;

public interface OnSongListSearchListener {
    /**
     * 詳細を検索
     *
     * @param fragment
     * @param filter
     * @param frequency
     * @param format
     */
    public void searchDetail(Fragment fragment, String filter, int frequency, Object format);
}
