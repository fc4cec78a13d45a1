/*
 * Searches albums for the key passed in the arguments and shows the matches page by page in a
 * three-column grid, opening an album when it is tapped. onCreate reads the key, and onCreateView
 * builds the grid and its adapter. onActivityCreated sets the title and requests the first page,
 * and the scroll listener fetches later pages through searchAlbums. Responses are merged into
 * mAlbumlistPager, which the adapter and the click handler share, while isLoading blocks new
 * scroll-driven requests until the current one answers.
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
import jp.co.zenratix.neplayer.spotify.api.model.DetailedAlbumPager;
import jp.co.zenratix.neplayer.spotify.view.adapter.SpotifyAlbumSearchListAdapter;
import jp.co.zenratix.neplayer_ver2.R;

import kaaes.spotify.webapi.android.models.Album;
import kaaes.spotify.webapi.android.models.Pager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SpotifySearchAlbumsFragment extends SpotifyBaseFragment {
    public static final String TAG = SpotifySearchAlbumsFragment.class.getName();
    private final int PAGER_LIMIT = SpotifyUtils.getPagingLimit();

    /**
     * Query sent with every page request; it stays null when the fragment was created without
     * arguments.
     */
    private String mSearchKey;
    private SpotifyAlbumSearchListAdapter mSpotifyAlbumSearchListAdapter;

    private boolean isLoading;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recycler;
    private Pager<Album> mAlbumlistPager;

    public static SpotifySearchAlbumsFragment newInstance(String searchKey) {
        SpotifySearchAlbumsFragment fragment = new SpotifySearchAlbumsFragment();
        Bundle args = createBundle(searchKey);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The key is stored under "searchKey", the same name onCreate reads back, so the query
     * survives the fragment being recreated from its arguments.
     */
    public static Bundle createBundle(String searchKey) {
        Bundle args = new Bundle();
        args.putString("searchKey", searchKey);
        return args;
    }

    public SpotifySearchAlbumsFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSearchKey = getArguments().getString("searchKey");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_spotify_lists, container, false);
        initView(v);
        initRecycler();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        changeTitle(getString(R.string.title_activity_album));
        ((NePlayerApplication) getActivity().getApplication()).sendScreenView(
                getActivity(), getString(R.string.title_activity_album));

        // A non-null pager means results were loaded before the view was rebuilt, so they are
        // rebound rather than searched again.
        if (mAlbumlistPager == null) {
            requestNextPage();
        } else {
            mSpotifyAlbumSearchListAdapter.setAlbumlistPager(mAlbumlistPager);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initView(View v) {
        recycler = v.findViewById(R.id.recycler);
    }

    private void initRecycler() {
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recycler.setLayoutManager(gridLayoutManager);
        mSpotifyAlbumSearchListAdapter = new SpotifyAlbumSearchListAdapter(mItemClickListener);
        recycler.setAdapter(mSpotifyAlbumSearchListAdapter);
        // Load the next page once the last item becomes visible
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A page is fetched only when no request is pending, the search is not exhausted
                // and the final grid position is on screen.
                if (!isLoading()) {
                    if (!isAllLoaded()) {
                        int totalItemCount = gridLayoutManager.getItemCount();
                        int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                        if (lastVisibleItem == (totalItemCount - 1)) {
                            requestNextPage();
                        }
                    }
                }
            }
        });
    }

    /**
     * The check passes once the items list has reached the total from the first search response.
     * For example, 60 items against a total of 60 stops further requests, and an empty first
     * result with a total of 0 counts as fully loaded.
     */
    private boolean isAllLoaded() {
        return (mAlbumlistPager != null && mAlbumlistPager.items.size() >= mAlbumlistPager.total);
    }

    private boolean isLoading() {
        return isLoading;
    }

    private void requestNextPage() {
        if (mAlbumlistPager == null) {
            showLoading(true);
            getAlbumList(0, PAGER_LIMIT);
        } else {
            // For a page size of 20, a pager whose last offset was 40 asks for offset 60 next.
            int offset = (mAlbumlistPager.offset + PAGER_LIMIT);
            getAlbumList(offset, PAGER_LIMIT);
        }
    }

    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position indexes mAlbumlistPager.items directly, and -1 (NO_POSITION) returns
            // early so no lookup is made.
            int pos = recycler.getChildLayoutPosition(v);
            if (pos == RecyclerView.NO_POSITION) return;
            // Only the id is copied into a new Album before it is passed to selectSpotifyAlbum.
            Album album = new Album();
            album.id = mAlbumlistPager.items.get(pos).id;
            selectSpotifyAlbum(album);
        }
    };

    private void getAlbumList(int offset, int limit) {
        isLoading = true;
        SpotifyApiHelper spotifyApiHelper = SpotifyApiHelper.getInstance(getActivity());
        spotifyApiHelper.searchAlbums(offset, limit, mSearchKey, new Callback<DetailedAlbumPager>() {
            @Override
            public void success(DetailedAlbumPager detailedAlbumPager, Response response) {
                showLoading(false);
                isLoading = false;
                // Both loading markers are reset before this early return, so a response that
                // arrives after detach still leaves the flags cleared; the UI work below is
                // skipped.
                if (getActivity() == null) return;
                // The first response becomes the shared pager, and later ones are appended to its
                // items while its limit and offset move to the newest page.
                if (mAlbumlistPager == null) {
                    mAlbumlistPager = detailedAlbumPager.albums;
                    mSpotifyAlbumSearchListAdapter.setAlbumlistPager(mAlbumlistPager);
                } else {
                    mAlbumlistPager.items.addAll(detailedAlbumPager.albums.items);
                    mAlbumlistPager.limit = detailedAlbumPager.albums.limit;
                    mAlbumlistPager.offset = detailedAlbumPager.albums.offset;
                }
                mSpotifyAlbumSearchListAdapter.setShowLoading(!isAllLoaded());
                // The whole list is refreshed so the grid picks up the new item count and the
                // loading row state.
                mSpotifyAlbumSearchListAdapter.notifyDataSetChanged();
                // A total of zero shows the empty-list label; otherwise the grid is made visible
                // if something hid it.
                if (mAlbumlistPager.total == 0) {
                    showNoItem(getString(R.string.label_list_noitem));
                } else {
                    if (recycler.getVisibility() != View.VISIBLE) {
                        recycler.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // No retry is scheduled; a later scroll that reaches the end again repeats the
                // same offset.
                showLoading(false);
                isLoading = false;
                showApiError(error);
            }
        });
    }

}
