/*
 * Lets a host hear of back presses from a fragment and of one fragment replacing another.
 */
package jp.co.zenratix.neplayer.fragment.base;

import androidx.fragment.app.Fragment;

/**
 * フラグメントからイベントを受け取る
 *
 */
public interface OnFragmentEventListener {

    /**
     * 戻るボタンを押した
     *
     * @param fm 対象のフラグメント
     */
    void onBack(Fragment fm);

    void fragmentChanged(Fragment old, Fragment now, boolean addToBackStack, String tag);

}
