/*
 * Shows the track rows of one purchased album: a header with the album art, title and artist, a
 * bulk-download button, and a cursor-backed list. The host activity, when it implements
 * OnMoraSongListListener, supplies the StoreAPIManager and receives title changes and download
 * requests. Without that listener nothing is fetched or loaded. In onActivityCreated the cached
 * rows for the purchase id are cleared and refetched through the API. Only when the result arrives
 * on the UI thread is the CursorLoader started; its cursor is swapped into the adapter, and
 * showLoading switches panels and re-evaluates the bulk-download button.
 */
package jp.co.zenratix.neplayer.mora;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.adapter.BaseCursorAdapter;
import jp.co.zenratix.neplayer.adapter.callback.LoadUrlImageCallback;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.fragment.base.AppBaseListFragment;
import jp.co.zenratix.neplayer.util.ViewUtil;
import jp.co.zenratix.neplayer.view.AsyncImageView;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * MORA履歴のアルバム表示フラグメント.
 */
public class MoraHistoryAlbumFragment extends AppBaseListFragment
        implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener,
        MoraHistoryAlbumAdapter.OnDownloadClickListener {

    /** TAG */
    public static final String TAG = MoraHistoryFragment.class.getName();

    /** CursorLoader ID */
    private static final int LOADER_ID = 0;

    /** 親アクティビティのリスナ. */
    private OnMoraSongListListener mOnMoraSongListListener = null;

    /** アルバムアートジャケット */
    private AsyncImageView imageViewAlbumArt;

    /** アルバムタイトル */
    private TextView textViewAlbumTitle;

    /** アルバムアーティスト */
    private TextView textViewArtist;

    /** 一括ダウンロードボタン */
    private Button buttonAllDownload;

    /** 一覧 */
    private ViewGroup layoutListMain;

    /** ロード中 */
    private ViewGroup layoutListLoading;

    /** エラーメッセージ */
    private TextView textViewError;

    /** 対象アイテム */
    private MoraHistory mHistory = null;

    /** Adapter */
    private BaseCursorAdapter<MoraHistoryAlbum> mAdapter;

    /** アルバム情報表示Layout */
    private ViewGroup layoutAlbum;

    /**
     * 引数生成.
     * @param target ターゲット
     * @return 引数
     */
    public static Bundle createBundle(MoraHistory target) {
        // The key "mHistory" must match the key onCreate reads back.
        final Bundle args = new Bundle();
        args.putSerializable("mHistory", target);
        return args;
    }

    /**
     * インスタンス生成.
     * @param target ターゲット
     * @return フラグメントインスタンス
     */
    public static MoraHistoryAlbumFragment newInstance(MoraHistory target) {
        // Use this factory rather than the bare constructor. onCreate reads the history from the
        // arguments, and a fragment without arguments gets null from getArguments().
        final MoraHistoryAlbumFragment fragment = new MoraHistoryAlbumFragment();
        fragment.setArguments(createBundle(target));
        return fragment;
    }

    /**
     * 親アクティビティ
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a listener-implementing activity is kept. Otherwise changeTitle does nothing,
        // getAPIManager returns null and no list is ever loaded.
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
        // Clearing the listener makes getAPIManager return null and stops title or download calls
        // from reaching a detached activity.
        mOnMoraSongListListener = null;
    }

    /**
     * 生成.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 引数の履歴
        mHistory = (MoraHistory)getArguments().getSerializable("mHistory");
    }

    /**
     * Viewの構築.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // UIViewの取得
        final View result = inflater.inflate(R.layout.fragment_album_history_mora, container, false);
        layoutAlbum = (ViewGroup)result.findViewById(R.id.layoutAlbum);
        imageViewAlbumArt = (AsyncImageView)result.findViewById(R.id.imageViewAlbumArt);
        textViewAlbumTitle = (TextView)result.findViewById(R.id.textViewAlbumTitle);
        textViewArtist = (TextView)result.findViewById(R.id.textViewArtist);
        buttonAllDownload = (Button)result.findViewById(R.id.buttonAllDownload);
        layoutListMain = (ViewGroup)result.findViewById(R.id.layoutListMain);
        layoutListLoading = (ViewGroup)result.findViewById(R.id.layoutListLoading);
        // This view holds the empty-list text set by setListEmptyMessage once the album request
        // finishes.
        textViewError = (TextView)result.findViewById(android.R.id.empty);

        // 一括ダウンロードボタン・押下時の処理
        buttonAllDownload.setOnClickListener(this);

        // The view's context is used for the image loader and the placeholder drawable shown until
        // the thumbnail URL loads.
        final Context context = result.getContext();

        // イメージ設定
        imageViewAlbumArt.loadStart(new LoadUrlImageCallback(context,
                mHistory.getThumbnailURL(),
                context.getResources().getDrawable(R.drawable.old_icon04)));

        // テキスト設定
        ViewUtil.setMarqueeText(textViewAlbumTitle, mHistory.getTitle());
        ViewUtil.setMarqueeText(textViewArtist, mHistory.getArtist());

        // The list is only loaded in onActivityCreated, after these views exist.
        return result;
    }

    /**
     * エントリ有効化時の処理.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // タイトルの変更
        changeTitle(mHistory.getTitle());

        // 表示用アダプタ
        final MoraHistoryAlbumAdapter adapter = new MoraHistoryAlbumAdapter(getActivity(), null, true);
        adapter.setOnDownloadClickListener(this);
        mAdapter = adapter;
        setListAdapter(adapter);

        // Cursor Loader 実行部
        showLoading(true);
        // With no API manager the loading panel stays visible and the loader is never started.
        final StoreAPIManager api = getAPIManager();
        if (api != null) {
            // Cached rows for this purchase id are dropped first, so the loader cannot show rows
            // from an earlier fetch.
            api.clearHistoryAlbums(getContext(), mHistory.getPurchaseId());
            api.requestHistoryAlbums(getContext(), mHistory, new StoreAPIManager.ResultCallback() {
                @Override
                public void onResult(final StoreAPIManager.Result result) {
                    // The callback may arrive after the fragment has detached; a null activity
                    // drops the result.
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // This is checked again on the UI thread because the fragment can
                                // detach between posting and running.
                                if (getActivity() != null){
                                    if (result.isSuccessed()) {
                                        // The empty-list text is chosen from the outcome. A
                                        // success shows the "no item" label and a failure shows
                                        // the API's description; the loader then fills the rows.
                                        setListEmptyMessage(getString(R.string.label_list_noitem));
                                    } else {
                                        setListEmptyMessage(result.getDescription());
                                    }
                                    // The loader starts only after the request completes, so its
                                    // first cursor already holds the freshly stored rows.
                                    getLoaderManager().initLoader(LOADER_ID, null, MoraHistoryAlbumFragment.this);
                                }
                            }
                        });
                    }
                }

            });
        }
    }

    /**
     * 非表示化時の処理.
     */
    @Override
    public void onDestroyView() {
        // The adapter is released with the view; onLoaderReset checks for null because it can run
        // after this.
        mAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null loader is returned when no API manager is available.
        StoreAPIManager api = getAPIManager();
        if (api == null) {
            return null;
        }
        showLoading(true);
        return api.createHistoryAlbumsCursorLoader(getContext(), mHistory.getPurchaseId());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader result is set before the cursor swap so it is in place when rows bind.
        mAdapter.setLoaderResult(new StoreAPIManager.MoraHistoryAlbumsLoaderResult(getResources()));
        mAdapter.swapCursor(data);
        // 読み込み中非表示
        showLoading(false);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The guard is needed because onDestroyView may already have nulled the adapter.
        if (mAdapter != null) {
            mAdapter.swapCursor(null);
        }
    }

    /**
     * Row taps do nothing; per-row download and cancel arrive through the adapter's callbacks
     * instead.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    /**
     * ロードインジケータ表示状態の制御関数
     * @param visible ローディングの状態。trueならインジケータ表示する。
     */
    public void showLoading(boolean visible) {

        // Viewが未生成の場合は何もしない
        if (layoutListLoading == null) {
            // Before onCreateView the views are null, so calls this early are ignored.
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

            // The fade-in runs only when the loading panel was visible. On loading→done, alpha
            // goes from 0 to 1 over loaded_animation_duration ms; a second showLoading(false) does
            // not fade again.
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
        // The button state tracks the panels, so it is disabled whenever the loading panel is
        // shown.
        updateAllDownload();
    }

    /**
     * ListのEmpty文言設定部
     */
    private void setListEmptyMessage(String message) {
        // textViewError comes from android.R.id.empty in onCreateView.
        textViewError.setText(message);
    }

    /**
     * ダウンロードボタンの状態更新
     */
    private void updateAllDownload() {
        // The button is enabled only when the list is shown and has at least one row. For example,
        // a visible list with 0 rows gives a disabled button.
        if (layoutListMain.getVisibility() == View.VISIBLE &&
                mAdapter.getCount() > 0) {
            buttonAllDownload.setEnabled(true);
        } else {
            buttonAllDownload.setEnabled(false);
        }
    }

    @Override
    public void onDownloadRequest(MoraHistoryAlbum data) {
        // A single track goes through the same host method as the bulk download, wrapped in a
        // one-element array.
        if (mOnMoraSongListListener != null &&
                mHistory != null && data.canDownload()) {
            // ダウンロード開始
            mOnMoraSongListListener.downloadHistoryAlbum(this, mHistory, new MoraHistoryAlbum[] { data });
        }
    }

    @Override
    public void onDownloadCancel(MoraHistoryAlbum data) {
        // Cancellation is keyed by the row's purchase id and track number.
        StoreAPIManager api = getAPIManager();
        if (api != null) {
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
    public void onClick(View v) {
        if (v.getId() == R.id.buttonAllDownload) {
            // 一括ダウンロード
            try {
                // Only rows whose canDownload() is true are collected; for example, 5 rows with 2
                // downloadable send an array of 2. If none qualify, a zero-length array is still
                // passed.
                List<MoraHistoryAlbum> history = new ArrayList<MoraHistoryAlbum>();
                int count = mAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    MoraHistoryAlbum data = mAdapter.getDataAtPosition(i);
                    if (data.canDownload()) {
                        history.add(data);
                    }
                }
                if (mOnMoraSongListListener != null) {
                    mOnMoraSongListListener.downloadHistoryAlbum(this, mHistory,
                            history.toArray(new MoraHistoryAlbum[history.size()]));
                }
            } catch (Exception e) {
                // Any exception while collecting or handing off is only logged, and the click then
                // has no further effect.
                LogExt.printStackTrace(e);
            }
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
