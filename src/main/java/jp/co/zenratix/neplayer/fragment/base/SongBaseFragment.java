/*
 * Base for song fragments that tracks which storage path the list was built for and reloads when
 * that path changes. onAttach picks up whichever listeners the host activity implements, and
 * onDetach drops them. onPause records the host's current storage path, and onResume compares it
 * with the path reported now, calling onChangeStorage when they differ. The recorded path is saved
 * and restored with instance state, so the check still works after recreation. Title changes and
 * song selection go to the host only when it implements the matching listener.
 */
package jp.co.zenratix.neplayer.fragment.base;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import jp.co.zenratix.neplayer.util.PlayContentEx;

/**
 * 楽曲リストを表示するフラグメントの基底クラス
 *
 */
public abstract class SongBaseFragment extends AppBaseFragment implements IStorageChangeFragment{

    private String mLastPauseStoragePath = null; // ポーズ時に保持していたストレージのパス
    private OnSongListEventListener mOnSongListEventListener = null; // 派生先用のリスナー
    private OnSongListSelectedEventListener mOnSongListSelectedEventListener = null; // 派生先用のリスナー
    private IStorageChangeFragment iStorageChangeFragment = null;

    @Override
    public void changeStorage(String storagePath){
        // The path is recorded first, so a change delivered while paused is not repeated by
        // onResume when the host then reports the same path.
        mLastPauseStoragePath = storagePath;
        onChangeStorage(storagePath);
    }

    /**
     * ストレージが変更された時に呼ばれる。
     *
     * @param storagePath ストレージのパス
     */
    protected abstract void onChangeStorage(String storagePath);


    /**
     * タイトルの変更を通知する。
     *
     * @param title タイトル
     */
    protected void changeTitle(final String title){
        if(mOnSongListEventListener != null){
            mOnSongListEventListener.onTitleChanged(SongBaseFragment.this, title);
        }
    }

    /**
     * カレントのストレージ情報を取得する。
     *
     * @return ストレージ情報のパス
     *
     * @see #onChangeStorage(String)
     */
    protected String getCurrentStoragePath(){
        // Null when no host listener is attached, as before onAttach or after onDetach.
        return mOnSongListEventListener != null ? mOnSongListEventListener.getCurrentStoragePath(this) : null;
    }

    protected OnSongListSelectedEventListener getOnSongListSelectedEventListener(){
        return this.mOnSongListSelectedEventListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Each listener is optional. A host that implements none leaves these fields null, and the
        // forwarding methods then do nothing.
        if (activity instanceof OnSongListEventListener) {
            mOnSongListEventListener = (OnSongListEventListener) activity;
        }
        if (activity instanceof OnSongListSelectedEventListener) {
            mOnSongListSelectedEventListener = (OnSongListSelectedEventListener) activity;
        }
        if (activity instanceof IStorageChangeFragment) {
            iStorageChangeFragment = (IStorageChangeFragment) activity;
        }
    }

    /**
     * Sent to the host on every resume; subclasses may return another group.
     */
    protected String storageGroupType(){
        return "LIBRARY";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null){
            // This key matches the one written in onSaveInstanceState.
            mLastPauseStoragePath = savedInstanceState.getString("mLastPauseStoragePath");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so a detached fragment neither keeps the old activity nor calls into it.
        mOnSongListEventListener = null;
        mOnSongListSelectedEventListener = null;
        iStorageChangeFragment = null;
    }

    @Override
    public void onPause() {
        // The host's current path is recorded after super. A null result, when no host is
        // attached, turns off the resume check.
        super.onPause();

        // 保持しているストレージパスを更新
        this.mLastPauseStoragePath = getCurrentStoragePath();
    }

    @Override
    public void onResume() {
        super.onResume();

        final String storagePath = getCurrentStoragePath();

        // Example: paused on path A and resumed with B reported, so onChangeStorage(B) runs. A
        // null recorded path, as on a first resume without saved state, skips the check, while a
        // recorded path with a null current path counts as a change.
        if(mLastPauseStoragePath != null && !mLastPauseStoragePath.equals(storagePath)){
            // ストレージが変更された
            onChangeStorage(storagePath);
        }

        if(mOnSongListEventListener != null){
            // Sent on every resume, not only after a change, so the host hears this fragment's
            // group each time it resumes.
            mOnSongListEventListener.onStorageGroupTypeChanged(this, storageGroupType());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so onCreate can restore it and the resume comparison keeps working after
        // recreation.
        outState.putString("mLastPauseStoragePath", mLastPauseStoragePath);
    }

    /**
     * 楽曲を再生する。
     * 再生が可能であればtrueを、出来なければfalseを返す。
     *
     * @param fragment この楽曲を再生したいフラグメント
     * @param playContent 再生可能な楽曲のリスト
     * @return 引数の楽曲を再生出来るとtrue, 出来なければfalse
     */
    protected boolean playCurrentMusic(Fragment fragment, final PlayContentEx playContent){
        // Stays false when no host listener is attached, so callers treat the content as not
        // playable.
        boolean result = false;
        if(mOnSongListSelectedEventListener != null){
            result = mOnSongListSelectedEventListener.selectMusic(fragment, playContent);
        }

        return result;
    }
}
