/*
 * Lists the purchase history for the date range held in the host's settings. Tapping the date
 * frame opens settings, and pull-to-refresh works on both the list and the empty view. A network
 * request (requestHistoriesIfNeeds) fills the StoreAPIManager's cache, and a CursorLoader keyed by
 * the same date range reads it. Three fields coordinate the two: mCurrentSettings, the settings of
 * the last completed request; mRequesting; and mLastRequestError. Together they decide whether a
 * fetch can be skipped, must wait and retry, or must run. onResume and onRefresh both request and
 * then restart the loader. Album rows open the album screen, while single-track rows download
 * directly.
 */
package jp.co.zenratix.neplayer.mora;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.co.zenratix.neplayer.adapter.BaseCursorAdapter;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.fragment.base.AppBaseListFragment;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * MORA履歴表示フラグメント.
 */
public class MoraHistoryFragment extends AppBaseListFragment
        implements LoaderManager.LoaderCallbacks<Cursor>,
        SwipeRefreshLayout.OnRefreshListener,
        MoraHistoryAdapter.OnDownloadClickListener {

    /** TAG */
    public static final String TAG = MoraHistoryFragment.class.getName();

    /** CursorLoader ID */
    private static final int LOADER_ID = 0;

    /** 親アクティビティのリスナ. */
    private OnMoraSongListListener mOnMoraSongListListener = null;

    /** Adapter */
    private BaseCursorAdapter<MoraHistory> mAdapter;

    /** 一覧期間表示Layout */
    private ViewGroup frameLayoutDate = null;

    /** 一覧Layout */
    private ViewGroup layoutListMain = null;

    /** ロード中 */
    private ViewGroup layoutListLoading = null;

    /** 履歴日付 */
    private TextView textViewHistoryDate = null;

    /** リフレッシュ */
    private SwipeRefreshLayout emptyView = null;

    /** エラーメッセージ */
    private TextView textViewError = null;

    /** SwipeRefreshLayout */
    private SwipeRefreshLayout swipeRefreshLayout;

    /** 現在の設定 */
    private MoraSettings mCurrentSettings = null;

    /** リクエスト中？ */
    private boolean mRequesting = false;

    /** 最後のリクエストでエラーが起きたか */
    private boolean mLastRequestError = false;

    /**
     * 引数生成.
     * @return 引数
     */
    public static Bundle createBundle() {
        // No arguments are needed; the date range comes from the host's settings at load time.
        final Bundle args = new Bundle();
        return args;
    }

    /**
     * インスタンス生成.
     * @return フラグメントインスタンス
     */
    public static MoraHistoryFragment newInstance() {
        final MoraHistoryFragment fragment = new MoraHistoryFragment();
        fragment.setArguments(createBundle());
        return fragment;
    }

    /**
     * 親アクティビティ
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an activity implementing the listener is kept. Without it, loading, settings, title
        // and downloads are all skipped.
        if (activity instanceof OnMoraSongListListener) {
            mOnMoraSongListListener = (OnMoraSongListListener)activity;
        }
    }

    /**
     * タイトル変更
     * @param title タイトル
     */
    protected void changeTitle(String title) {
        if (mOnMoraSongListListener != null) {
            mOnMoraSongListListener.onTitleChanged(this, title);
        }
    }

    /**
     * 親アクティビティ
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes getAPIManager return null and stops pending callbacks from
        // reaching the old activity.
        mOnMoraSongListListener = null;
    }

    /**
     * Viewの構築.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // UIViewの取得
        final View result = inflater.inflate(R.layout.fragment_history_mora, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout)result.findViewById(R.id.swipeRefreshLayout);
        // The empty view is a SwipeRefreshLayout too, so an empty list can still be pulled to
        // refresh.
        emptyView = (SwipeRefreshLayout)result.findViewById(android.R.id.empty);
        layoutListMain = (ViewGroup)result.findViewById(R.id.layoutListMain);
        layoutListLoading = (ViewGroup)result.findViewById(R.id.layoutListLoading);
        frameLayoutDate = (ViewGroup)result.findViewById(R.id.frameLayoutDate);
        textViewHistoryDate = (TextView)result.findViewById(R.id.textViewHistoryDate);
        textViewError = (TextView)result.findViewById(R.id.textViewError);

        // フレームレイアウト日時処理
        frameLayoutDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMoraSongListListener != null) {
                    mOnMoraSongListListener.selectSettings(MoraHistoryFragment.this);
                }
            }
        });

        // リフレッシュレイアウト制御
        swipeRefreshLayout.setOnRefreshListener(this);
        // Both layouts share onRefresh, and both spinners are cleared together in the callbacks.
        emptyView.setOnRefreshListener(this);
        return result;
    }

    /**
     * エントリ有効化時の処理.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // タイトルの変更
        changeTitle(getString(R.string.IDS_LBL_IMPORT_HISTORY_TITLE));

        // mCurrentSettings is restored so that requestHistoriesIfNeeds can skip refetching an
        // unchanged range after recreation.
        if (savedInstanceState != null) {
            // 現在の設定は復旧しておく
            mCurrentSettings = (MoraSettings)savedInstanceState.getSerializable("mCurrentSettings");
        }
        // 表示用アダプタ
        final MoraHistoryAdapter adapter = new MoraHistoryAdapter(getActivity(), null, true);
        mAdapter = adapter;
        adapter.setOnDownloadClickListener(this);
        setListAdapter(adapter);
        // Cursor Loader 実行部
        showLoading(true);
        // The loader starts reading whatever is cached now. onResume then requests fresh data and
        // restarts it.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mCurrentSettings is saved so the cache-skip decision survives activity recreation.
        outState.putSerializable("mCurrentSettings", mCurrentSettings);
    }

    /**
     * 非表示化時の処理.
     */
    @Override
    public void onDestroyView() {
        // The adapter goes with the view; onLoaderReset checks for null for that reason.
        mAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Both an API manager and the listener are needed; otherwise a null loader is returned.
        StoreAPIManager api = getAPIManager();
        if (api == null) {
            return null;
        }

        // 表示処理
        if (mOnMoraSongListListener != null) {
            showLoading(true);
            // 現在の設定からクエリのキーを作成する
            MoraSettings settings = mOnMoraSongListListener.getSettings();
            // The query key is built from the start and end dates, the same parameter that
            // requestHistories and clearHistories use, so all three address the same cached rows.
            StoreAPIManager.StoreHistoriesParameter param = new StoreAPIManager.StoreHistoriesParameter(settings.getStartDate(), settings.getEndDate());
            return api.createHistoriesCursorLoader(getContext(), param);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.setLoaderResult(new StoreAPIManager.MoraHistoriesLoaderResult(getResources()));
        // After a failed request, any cursor is discarded so that only the error text is shown.
        if (!mLastRequestError && data != null) {
            mAdapter.swapCursor(data);
            final int count = data.getCount();
            // While a request is in flight and the cursor is empty, the spinner stays up, because
            // the cache may simply not be filled yet. For example, mRequesting true with count 0
            // waits for the request callback; with count 3, the cached rows show at once.
            if (!mRequesting || count > 0) {
                // swipeRefreshLayout
                swipeRefreshLayout.setRefreshing(false);
                emptyView.setRefreshing(false);
                // 読み込み中非表示
                showLoading(false);
            }
        } else {
            // The list is cleared and loading ends, leaving the empty view with its message.
            mAdapter.swapCursor(null);
            showLoading(false);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The guard is needed because onDestroyView may already have nulled the adapter.
        if (mAdapter != null) {
            mAdapter.swapCursor(null);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Only album rows react to a tap, handing the row to the host to open its tracks; track
        // rows are downloaded through the button instead.
        final MoraHistory data = mAdapter.getDataAtPosition(position);
        if (data.isAlbumFlg()) {
            // 履歴選択
            if (mOnMoraSongListListener != null) {
                mOnMoraSongListListener.selectAlbum(this, data);
            }
        }
    }

    /**
     * ロードインジケータ表示状態の制御関数
     * @param visible ローディングの状態。trueならインジケータ表示する。
     */
    public void showLoading(boolean visible) {

        // Viewが未生成の場合は何もしない
        if (layoutListLoading == null) {
            // Before onCreateView the views are null, so early calls are ignored.
            return;
        }

        // ロード中表示から完了表示に切り替わる場合は、
        // アニメーションを行う。
        boolean doAnimation = layoutListLoading.getVisibility() == View.VISIBLE;

        // true hides the list and shows the loading panel; false does the reverse.
        if (visible) {
            // ロード中のメッセージを表示してリストを非表示にする
            layoutListMain.setVisibility(View.GONE);
            layoutListLoading.setVisibility(View.VISIBLE);
        } else {
            layoutListMain.setVisibility(View.VISIBLE);
            layoutListLoading.setVisibility(View.GONE);

            // The fade runs only on a loading→done switch: alpha goes from 0 to 1 over
            // loaded_animation_duration ms, and a repeated showLoading(false) does not fade again.
            if (doAnimation) {
                // アニメーション表示
                int duration = getResources()
                        .getInteger(R.integer.loaded_animation_duration);
                // layout全体に対してAlphaアニメーションを実行
                layoutListMain.setAlpha(0f);
                layoutListMain.animate()
                        .alpha(1f)
                        .setDuration(duration)
                        .start();
            }
        }
    }

    /**
     * ListのEmpty文言設定部
     */
    private void setListEmptyMessage(String message) {
        // textViewError sits inside the empty view and shows the success or error text.
        textViewError.setText(message);
    }

    /**
     * リフレッシュ処理
     */
    @Override
    public void onRefresh() {
        // The cache for the current range is cleared first, then a forced request runs. The loader
        // restart makes it read the emptied cache, so the spinner shows until rows arrive or the
        // request ends.
        MoraSettings settings = mOnMoraSongListListener.getSettings();
        StoreAPIManager.StoreHistoriesParameter param = new StoreAPIManager.StoreHistoriesParameter(settings.getStartDate(), settings.getEndDate());
        StoreAPIManager api = getAPIManager();
        if (api != null) {
            api.clearHistories(getContext(), param);
        }
        requestHistoriesIfNeeds(true);
        refreshLoader();
    }

    /**
     * ローダーのリロードを行う
     */
    private void refreshLoader() {
        // A restart happens only once initLoader has created a live loader; before
        // onActivityCreated, or after a reset, this does nothing.
        Loader loader = getLoaderManager().getLoader(LOADER_ID);
        if (loader == null || loader.isReset()) {
            return;
        }
        showLoading(true);
        // The loader is restarted rather than re-initialised so onCreateLoader reads the current
        // settings' date range.
        getLoaderManager().restartLoader(LOADER_ID,null,this);
    }

    @Override
    public void onDownloadRequest(MoraHistory data) {
        // Only single-track rows start a download here; album rows are downloaded from the album
        // screen.
        if (data.isAlbumFlg() == false &&
                mOnMoraSongListListener != null && data.canDownload()) {
            // ダウンロード開始
            mOnMoraSongListListener.downloadHistory(this, data);
        }
    }

    @Override
    public void onDownloadCancel(MoraHistory data) {
        StoreAPIManager api = getAPIManager();
        if (api != null) {
            // Cancellation is keyed by the row's purchase id and track number.
            api.cancelDownload(getContext(), data.getPurchaseId(), data.getTrackNo());
        }
    }

    /**
     * ApI Manageの取得
     * @return APIManager
     */
    protected StoreAPIManager getAPIManager() {
        // This returns null when detached or when the host does not implement the listener.
        if (mOnMoraSongListListener != null) {
            return mOnMoraSongListListener.getAPIManager(this);
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mOnMoraSongListListener != null) {
            MoraSettings settings = mOnMoraSongListListener.getSettings();
            // The date label is refreshed on each resume, since the settings screen may have
            // changed the range.
            textViewHistoryDate.setText(settings.getTitle());
            // This is a non-forced call, so it fetches only when the range changed, the last
            // request failed, or no request has completed yet.
            requestHistoriesIfNeeds(false);
        }
        // The loader is restarted even when no fetch happens, so a changed range is queried from
        // the cache.
        refreshLoader();
    }

    /**
     * 必要であれば履歴をリクエストする.
     * @param force 強制的？
     */
    private void requestHistoriesIfNeeds(final boolean force) {
        if (mOnMoraSongListListener == null) {
            return;
        }
        final StoreAPIManager api = getAPIManager();
        if (api == null) {
            return;
        }

        final MoraSettings settings = mOnMoraSongListListener.getSettings();
        // mCurrentSettings is set only when a result arrives. Same settings with no error and no
        // force means the cached rows are reused and the API is not called.
        if (!force && settings.equals(mCurrentSettings) && !mLastRequestError) {
            // 強制的でなく、設定にも変更がなく、ロードエラーを起こしておらず。
            // つまりキャッシュが有効であればAPIは呼ばない
            return;
        }

        final StoreAPIManager.StoreHistoriesParameter param = new StoreAPIManager.StoreHistoriesParameter(settings.getStartDate(), settings.getEndDate());
        // A non-forced call during a request is retried after 500 ms. The retry repeats all
        // checks, so if the finished request covered these settings it stops there. A forced call
        // skips this and starts another request.
        if (!force && mRequesting) {
            // リクエスト中であれば、少し待ってから再実行する
            mRetryHandler.postDelayed(mRunnableRetry, 500);
            return;
        }
        // The flags are set before the call so that overlapping calls see the request as in
        // flight.
        mRequesting = true;
        mLastRequestError = false;
        api.requestHistories(getContext(), param, new StoreAPIManager.ResultCallback() {
            @Override
            public void onCancelled() {
                super.onCancelled();
                // Cancellation clears only the in-flight flag. mCurrentSettings is unchanged, so
                // the next non-forced call requests again.
                mRequesting = false;
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have detached between posting and running; the
                            // views would then be stale.
                            if (getActivity() == null){
                                return;
                            }
                            // swipeRefreshLayout
                            swipeRefreshLayout.setRefreshing(false);
                            emptyView.setRefreshing(false);
                            showLoading(false);
                        }
                    });
                }
            }
            @Override
            public void onResult(final StoreAPIManager.Result result) {
                Activity activity = getActivity();
                if (activity == null) {
                    // Without an activity, only the flag is cleared. mCurrentSettings is not
                    // updated, so the next resume fetches again.
                    mRequesting = false;
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The settings captured when the request began are recorded even on
                            // failure. On failure mLastRequestError forces the next non-forced
                            // call to fetch anyway.
                            mCurrentSettings = settings;
                            mRequesting = false;
                            if (getActivity() == null){
                                return;
                            }
                            // swipeRefreshLayout
                            swipeRefreshLayout.setRefreshing(false);
                            emptyView.setRefreshing(false);
                            if (result.isSuccessed()) {
                                // On success, an empty list means nothing was bought in the chosen
                                // period.
                                setListEmptyMessage(getString(R.string.IDS_LBL_NOTHING_SELECTED_PERIOD));
                                mLastRequestError = false;
                            } else {
                                setListEmptyMessage(result.getDescription());
                                mLastRequestError = true;
                            }
                            // Loading ends here even if onLoadFinished held the spinner while
                            // mRequesting was true.
                            showLoading(false);
                        }
                    });
                }
            }
        });
    }

    /** Retry Handler */
    private Handler mRetryHandler = new Handler();

    /** 再実行Runnable */
    private Runnable mRunnableRetry = new Runnable() {
        // This runs on the handler 500 ms after a call found a request in flight.
        @Override
        public void run() {
            // リクエストが終了したのを待って再度呼び出しておく
            LogExt.d("Retry Request.");
            // A non-forced call again, so it either reposts itself or stops once the earlier
            // request has recorded these settings.
            requestHistoriesIfNeeds(false);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // A pending retry is dropped on pause; onResume issues a fresh non-forced request instead.
        if (mRetryHandler != null) {
            mRetryHandler.removeCallbacks(mRunnableRetry);
        }
    }

    /**
     * リストDataを更新させる.
     */
    public void updateList() {
        // Rows are rebound from the current cursor without reloading; this needs the view to
        // exist, since mAdapter is null after onDestroyView.
        mAdapter.notifyDataSetChanged();
    }
}
