/*
 * Shows the playlists that match a search keyword in a three-column grid and loads them from
 * Spotify one page at a time. The keyword comes in through the arguments that newInstance sets,
 * and onCreate reads it. onActivityCreated asks for the first page, or rebinds the pages already
 * held if the view is rebuilt. Scrolling to the last cell calls requestNextPage, which calls
 * getPlayList; its success callback appends the page to the single mPlaylistPager and refreshes
 * the adapter. isLoading is set before each request and cleared in both callbacks, so scrolling
 * starts no second request while one is pending.
 */
package jp.co.zenratix.neplayer.spotify.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.spotify.SpotifyUtils;
import jp.co.zenratix.neplayer.spotify.api.SpotifyApiHelper;
import jp.co.zenratix.neplayer.spotify.view.adapter.SpotifyPlayListAdapter;
import jp.co.zenratix.neplayer_ver2.R;

import kaaes.spotify.webapi.android.models.Pager;
import kaaes.spotify.webapi.android.models.PlaylistSimple;
import kaaes.spotify.webapi.android.models.PlaylistsPager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Spotifyにて検索された結果のPlaylistListを表示します。
 */
public class SpotifySearchPlaylistFragment extends SpotifyBaseFragment {
    public static final String TAG = SpotifySearchPlaylistFragment.class.getName();
    private static final String BUNDLE_SEARCH_KEY = "searchKey";
    /**
     * Page size, used both as the request limit and as the step between offsets.
     */
    private final int PAGER_LIMIT = SpotifyUtils.getPagingLimit();

    private RecyclerView recycler;
    /**
     * All playlists loaded so far, with the offset of the last page received. It stays null until
     * the first page arrives, which is how requestNextPage and onActivityCreated tell a first load
     * from a later one.
     */
    private Pager<PlaylistSimple> mPlaylistPager;
    private SpotifyPlayListAdapter mSpotifyPlayListAdapter;
    private GridLayoutManager gridLayoutManager;
    private boolean isLoading;
    private String mSearchKey;

    public SpotifySearchPlaylistFragment() {
    }

    public static Bundle createBundle(String key) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_SEARCH_KEY, key);
        return args;
    }

    public static SpotifySearchPlaylistFragment newInstance(String key) {
        SpotifySearchPlaylistFragment fragment = new SpotifySearchPlaylistFragment();
        Bundle args = createBundle(key);
        fragment.setArguments(args);
        return fragment;
    }

    private View.OnClickListener mItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            int pos = recycler.getChildLayoutPosition(view);
            if (pos == RecyclerView.NO_POSITION) return;
            // The layout position of the tapped cell is the index into the loaded playlists.
            selectSpotifyPlaylist(mPlaylistPager.items.get(pos));
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mSearchKey = getArguments().getString(BUNDLE_SEARCH_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_spotify_lists, container, false);
        initView(fragment);
        initRecycler();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        changeTitle(getString(R.string.title_activity_playlist));

        NePlayerApplication app = (NePlayerApplication) getActivity().getApplication();
        app.sendScreenView(getActivity(), getString(R.string.title_activity_playlist));

        if (null == mPlaylistPager) requestNextPage();
        else
            mSpotifyPlayListAdapter.setPlaylistSimplePager(mPlaylistPager);
    }

    private void initView(View fragment) {
        recycler = (RecyclerView) fragment.findViewById(R.id.recycler);
    }

    private void initRecycler() {
        // Three columns per row.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recycler.setLayoutManager(gridLayoutManager);

        mSpotifyPlayListAdapter = new SpotifyPlayListAdapter(mItemClickListener);
        recycler.setAdapter(mSpotifyPlayListAdapter);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // This runs on every scroll step, so the two checks stop repeated requests while
                // one is pending or after the last page. A page is requested only when the last
                // adapter item is visible; with 40 items, that is position 39.
                if (!isLoading() && !isAllLoaded()) {
                    int totalItemCount = gridLayoutManager.getItemCount();
                    int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                    if (lastVisibleItem == (totalItemCount - 1)) {
                        requestNextPage();
                    }
                }
            }
        });
    }

    /**
     * 次のページを取得します。
     */
    private void requestNextPage() {
        // The first request shows the spinner and starts at offset 0. Later requests leave the
        // spinner off and step on from the offset of the last page received; with a limit of 20,
        // the offsets are 0, 20, 40.
        if (null == mPlaylistPager) {
            showLoading(true);
            getPlayList(0, PAGER_LIMIT);
        } else {
            getPlayList(mPlaylistPager.offset + PAGER_LIMIT, PAGER_LIMIT);
        }
    }

    private boolean isLoading() {
        return isLoading;
    }

    /**
     * 全てのプレイリストを取得し終えたかを返す
     */
    private boolean isAllLoaded() {

        // Returns false while nothing is loaded, so the first page is always fetched. Returns true
        // once the number of loaded items reaches the total reported by the API: 45 of 45 is done,
        // 40 of 45 is not.
        boolean ret = false;

        if (null != mPlaylistPager) {
            if (mPlaylistPager.items.size() >= mPlaylistPager.total)
                ret = true;
        }

        return ret;
    }

    private void getPlayList(int offset, int limit) {
        isLoading = true;

        SpotifyApiHelper.getInstance(getActivity()).searchPlayList(offset, limit, mSearchKey, new Callback<PlaylistsPager>() {
            @Override
            public void success(PlaylistsPager playlistSimplePlaylistPager, Response response) {
                showLoading(false);
                isLoading = false;
                // The reply can arrive after the fragment has been detached, and getString below
                // needs an attached activity, so in that case the page is dropped.
                if (getActivity() == null) return;

                // The first page becomes the stored pager and goes to the adapter. Later pages are
                // appended to its items, and its offset moves forward so that requestNextPage
                // continues after them.
                if (null == mPlaylistPager) {
                    mPlaylistPager = playlistSimplePlaylistPager.playlists;
                    mSpotifyPlayListAdapter.setPlaylistSimplePager(mPlaylistPager);
                } else {
                    mPlaylistPager.items.addAll(playlistSimplePlaylistPager.playlists.items);
                    mPlaylistPager.limit = playlistSimplePlaylistPager.playlists.limit;
                    mPlaylistPager.offset = playlistSimplePlaylistPager.playlists.offset;
                }

                // The adapter's loading row stays on only while more pages remain.
                mSpotifyPlayListAdapter.setShowLoading(!isAllLoaded());
                // The whole list is refreshed so the appended rows and the loading row are counted
                // again.
                mSpotifyPlayListAdapter.notifyDataSetChanged();

                // A total of zero means nothing matched, so the empty label is shown; otherwise
                // the list is made visible.
                if (mPlaylistPager.total == 0) {
                    showNoItem(getString(R.string.label_list_noitem));
                } else if (recycler.getVisibility() != View.VISIBLE)
                    recycler.setVisibility(View.VISIBLE);
            }

            @Override
            public void failure(RetrofitError error) {
                showLoading(false);
                isLoading = false;

                showApiError(error);
            }
        });
    }
}
