/*
 * Shows a three-column grid of albums fetched page by page through SpotifyApiHelper.getNewReleases
 * and opens the album a user taps. onCreateView builds the grid and its adapter. onActivityCreated
 * sets the title, reports the screen view and asks for the first page, and the scroll listener
 * asks for each later page. Every response is merged into mAlbumlistPager, the one Pager that both
 * the adapter and the click listener read. The isLoading flag is set before each request and
 * cleared in both callbacks, and it keeps the scroll listener from starting another request while
 * one is pending.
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

public class SpotifyRecentAlbumFragment extends SpotifyBaseFragment {
    public static final String TAG = SpotifyRecentAlbumFragment.class.getName();
    /**
     * Page size used both as the request limit and as the step between offsets; it is read once,
     * when the instance is constructed.
     */
    private final int PAGER_LIMIT = SpotifyUtils.getPagingLimit();

    private SpotifyAlbumSearchListAdapter mSpotifyAlbumSearchListAdapter;

    private boolean isLoading;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recycler;
    private Pager<Album> mAlbumlistPager;

    public static SpotifyRecentAlbumFragment newInstance() {
        SpotifyRecentAlbumFragment fragment = new SpotifyRecentAlbumFragment();
        Bundle args = createBundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static Bundle createBundle() {
        Bundle args = new Bundle();
        return args;
    }

    public SpotifyRecentAlbumFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

        // A fragment whose view is rebuilt keeps its pager, so the albums already loaded are
        // handed to the new adapter instead of being fetched again from offset 0.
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
                // A request is made only when none is pending, more albums remain and the final
                // adapter position is visible. For example, with 20 positions it fires once
                // position 19 is the last visible one.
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
     * The total compared here comes from the first response, because later pages copy only items,
     * limit and offset. With no pager yet the result is false, so the first page can still be
     * requested.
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
            // Each offset steps from the previous page's offset by the page size: with a limit of
            // 20 the requests go 0, 20, 40. A failed request leaves the offset as it was, so the
            // next attempt asks for the same page.
            int offset = (mAlbumlistPager.offset + PAGER_LIMIT);
            getAlbumList(offset, PAGER_LIMIT);
        }
    }

    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped child's layout position is used directly as the index into the pager's
            // items, so the adapter's order must match that list. NO_POSITION (-1) is skipped
            // before any lookup.
            int pos = recycler.getChildLayoutPosition(v);
            if (pos == RecyclerView.NO_POSITION) return;
            Album album = new Album();
            album.id = mAlbumlistPager.items.get(pos).id;
            album.name = mAlbumlistPager.items.get(pos).name;
            selectSpotifyAlbum(album);
        }
    };

    private void getAlbumList(int offset, int limit) {
        isLoading = true;
        SpotifyApiHelper spotifyApiHelper = SpotifyApiHelper.getInstance(getActivity());
        spotifyApiHelper.getNewReleases(offset, limit, new Callback<DetailedAlbumPager>() {
            @Override
            public void success(DetailedAlbumPager detailedAlbumPager, Response response) {
                showLoading(false);
                isLoading = false;
                // The loading state is cleared before this check so it cannot stay set. If the
                // fragment has been detached the result is dropped, because getString and the
                // views need an attached activity.
                if (getActivity() == null) return;
                if (mAlbumlistPager == null) {
                    mAlbumlistPager = detailedAlbumPager.albums;
                    mSpotifyAlbumSearchListAdapter.setAlbumlistPager(mAlbumlistPager);
                } else {
                    mAlbumlistPager.items.addAll(detailedAlbumPager.albums.items);
                    mAlbumlistPager.limit = detailedAlbumPager.albums.limit;
                    mAlbumlistPager.offset = detailedAlbumPager.albums.offset;
                }
                // The adapter's loading row stays on while albums remain, for example with 40 of
                // 57 loaded, and goes off at 57 of 57.
                mSpotifyAlbumSearchListAdapter.setShowLoading(!isAllLoaded());
                // The whole grid is refreshed so the item count and the loading row match, on the
                // first page as well as on later ones.
                mSpotifyAlbumSearchListAdapter.notifyDataSetChanged();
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
                showLoading(false);
                isLoading = false;
                showApiError(error);
            }
        });
    }

}
