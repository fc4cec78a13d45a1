/*
 * Base for list fragments that fill a cursor adapter from one loader and switch between a loading
 * view and the list. A subclass must register an OnCreateLoaderCallback before onActivityCreated,
 * which builds the adapter with createAdapter and starts the loader. onCreateLoader shows the
 * loading view and asks the callback for the loader. onLoadFinished gives the adapter the
 * callback's loader result and the cursor, then reveals the list. A storage change or refresh
 * restarts the same loader, which runs that cycle again.
 */
package jp.co.zenratix.neplayer.fragment.base;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import jp.co.zenratix.neplayer.adapter.BaseCursorAdapter;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * リストを表示する為のベースフラグメント
 *
 */
public abstract class LoaderSongListBaseFragment<T> extends SongListBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Only one loader is used, so init and restart share this id, and restartLoader replaces any
     * earlier load under it.
     */
    private static final int LOADER_ID = 0;

    private BaseCursorAdapter<T> mAdapter;

    /**
     * カーソルアダプタを生成する。
     *
     * @return
     */
    public abstract BaseCursorAdapter<T> createAdapter();

    private OnCreateLoaderCallback<T> mOnCreateLoaderCallback = null;

    protected final BaseCursorAdapter<T> getCursorAdapter(){
        return mAdapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both onCreateLoader and onLoadFinished call the callback, so a subclass that never set
        // it fails here rather than with a null dereference later.
        if(mOnCreateLoaderCallback == null){
            throw new IllegalStateException("have not set a callback. 'OnCreateLoaderCallback'");
        }
        mAdapter = createAdapter();
        setListAdapter(mAdapter);
        // initLoader reuses an existing loader with this id, for example after a configuration
        // change, and calls onCreateLoader only when none exists yet.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    protected final void setOnCreateLoaderCallback(OnCreateLoaderCallback<T> onCreateLoaderCallback) {
        this.mOnCreateLoaderCallback = onCreateLoaderCallback;
    }

    private ViewGroup layoutListMain = null; // リスト本体
    private ViewGroup layoutListLoading = null; // ローディング画面

    /**
     * リスト本体のレイアウトのリソースID
     * 派生先でオーバーライドして変更する事も出来る。
     * default R.id.layoutListMain
     * @return
     */
    protected int getLayoutMainId(){
        return R.id.layoutListMain;
    }

    /**
     * ローディング画面のレイアウトのリソースID
     * 派生先でオーバーライドして変更する事も出来る。
     * default R.id.layoutListLoading
     * @return
     */
    protected int getLayoutLoadingId(){
        return R.id.layoutListLoading;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Either id can be overridden. A missing main layout throws below, while a missing loading
        // layout is tolerated and makes showLoading return without changing anything.
        layoutListMain = (ViewGroup) view.findViewById(getLayoutMainId());
        layoutListLoading = (ViewGroup) view.findViewById(getLayoutLoadingId());

        if(layoutListMain == null){
            throw new NullPointerException(getClass()+ " layoutListMain is Null");
        }
    }

    @Override
    protected void onChangeStorage(String storageType) {
        // The storage type is not passed on, and the restart uses null loader args.
        restart(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // onCreateLoader runs on the first init and on every restart, so the list stays hidden
        // until onLoadFinished.
        showLoading(true);
        return mOnCreateLoaderCallback.createLoader(args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each finished load hands the adapter a fresh result object from the callback before the
        // new cursor is swapped in.
        mAdapter.setLoaderResult(mOnCreateLoaderCallback.createLoaderResult());
        mAdapter.swapCursor(cursor);
        showLoading(false);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // Guards against a reset while no adapter has been created; otherwise the adapter gets a
        // null cursor in place of the loader's old one.
        if(mAdapter != null){
            mAdapter.swapCursor(null);
        }
    }

    private void restart(Bundle args){
        // The loading view is shown at once, and onLoadFinished hides it again when the restarted
        // load completes.
        showLoading(true);
        if((getCurrentStorageType() != "SPOTIFY") ||(getCurrentStorageType() != "APPLE")){
            getLoaderManager().restartLoader(LOADER_ID, args, this);
        }
    }

    /**
     * ローディング表示のオンオフをする。
     *
     * @param isShow trueでローディング画面を表示、リスト本体を隠す falseで、ローディング画面を隠し、リスト本体を表示する
     */
    public void showLoading(boolean isShow){
        if((layoutListLoading == null) || (layoutListLoading == null)){
            return ;
        }

        if(isShow){ //Loading表示
            layoutListMain.setVisibility(View.GONE);
            layoutListLoading.setVisibility(View.VISIBLE);
        }else{ //ローディング終わったので表示
            // The fade-in runs only when the loading view was visible. A repeated
            // showLoading(false) just leaves the list shown without animating.
            boolean doAnime = layoutListLoading.getVisibility() == View.VISIBLE;

            layoutListMain.setVisibility(View.VISIBLE);
            layoutListLoading.setVisibility(View.GONE);

            if(doAnime){
                // The fade length comes from the loaded_animation_duration integer resource, used
                // as the milliseconds that setDuration expects.
                final int myDuration = getResources().getInteger(R.integer.loaded_animation_duration);
                // フェードインでリストを表示する
                layoutListMain.setAlpha(0);
                layoutListMain.animate()
                        .alpha(1.0f)
                        .setDuration(myDuration)
                        .start();
            }
        }
    }

    /**
     * 表示を更新する
     */
    public void refresh(){
        // Public reload entry for callers; it takes the same path as a storage change.
        restart(null);
    }
}
