/*
 * Searches artists for the key from the arguments and lists them page by page in a three-column
 * grid; tapping an artist passes it on. Unlike the album grids, it keeps the whole ArtistsPager
 * response, and the paging fields live in its nested artists pager. The adapter is given that
 * pager's items list, and later pages are appended to the same list. The first page is requested
 * from onActivityCreated and later pages from the scroll listener, with isLoading stopping
 * overlapping requests from that listener.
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
import jp.co.zenratix.neplayer.spotify.view.adapter.SpotifyArtistListAdapter;
import jp.co.zenratix.neplayer_ver2.R;

import kaaes.spotify.webapi.android.models.ArtistsPager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SpotifySearchArtistFragment extends SpotifyBaseFragment {
    public static final String TAG = SpotifySearchArtistFragment.class.getName();
    private final int PAGER_LIMIT = SpotifyUtils.getPagingLimit();

    /**
     * Search text sent with each page request; it is null if no arguments were supplied.
     */
    private String mSearchKey;
    private SpotifyArtistListAdapter mSpotifyArtistListAdapter;

    private boolean isLoading;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recycler;
    /**
     * Holds the first search response, with every later page's artists appended to artists.items;
     * it stays null until a request succeeds.
     */
    private ArtistsPager mArtistsPager;

    public static SpotifySearchArtistFragment newInstance(String searchKey) {
        SpotifySearchArtistFragment fragment = new SpotifySearchArtistFragment();
        Bundle args = createBundle(searchKey);
        fragment.setArguments(args);
        return fragment;
    }

    public static Bundle createBundle(String searchKey) {
        Bundle args = new Bundle();
        args.putString("searchKey", searchKey);
        return args;
    }

    public SpotifySearchArtistFragment() {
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
        changeTitle(getString(R.string.title_activity_artist));
        ((NePlayerApplication) getActivity().getApplication()).sendScreenView(
                getActivity(), getString(R.string.title_activity_artist));

        // Existing results are rebound to the adapter created for the new view rather than
        // searched again.
        if (mArtistsPager == null) {
            requestNextPage();
        } else {
            mSpotifyArtistListAdapter.setAlbumlistPager(mArtistsPager.artists.items);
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
        mSpotifyArtistListAdapter = new SpotifyArtistListAdapter(mItemClickListener);
        recycler.setAdapter(mSpotifyArtistListAdapter);
        // Load the next page once the last item becomes visible
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Nothing is requested while a call is pending, when every artist is loaded, or
                // before the final position is visible.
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

    private boolean isAllLoaded() {
        // Unlike the album fragments, total here is refreshed from every response, so this
        // compares against the latest count; for example, 50 loaded of a reported 50 stops paging.
        return (mArtistsPager != null && mArtistsPager.artists.items.size() >= mArtistsPager.artists.total);
    }

    private boolean isLoading() {
        return isLoading;
    }

    private void requestNextPage() {
        if (mArtistsPager == null) {
            showLoading(true);
            getArtistList(0, PAGER_LIMIT);
        } else {
            // The offset advances from the latest page's offset by the page size, so 0 is followed
            // by 20 and then 40 when the limit is 20.
            int offset = (mArtistsPager.artists.offset + PAGER_LIMIT);
            getArtistList(offset, PAGER_LIMIT);
        }
    }

    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = recycler.getChildLayoutPosition(v);
            // The layout position is used as the index into artists.items, and NO_POSITION (-1) is
            // ignored.
            if (pos == RecyclerView.NO_POSITION) return;
            // The listed Artist object itself is handed on, not a copy built from its fields.
            selectSpotifyArtist(mArtistsPager.artists.items.get(pos));
        }
    };

    private void getArtistList(int offset, int limit) {
        isLoading = true;
        SpotifyApiHelper spotifyApiHelper = SpotifyApiHelper.getInstance(getActivity());
        spotifyApiHelper.searchArtist(offset, limit, mSearchKey, new Callback<ArtistsPager>() {
            @Override
            public void success(ArtistsPager artistsPager, Response response) {
                showLoading(false);
                isLoading = false;
                // The flags are already cleared, so a detached fragment is not left marked as
                // loading; the views and getString below need an attached activity, so the result
                // is dropped.
                if (getActivity() == null) return;
                if (mArtistsPager == null) {
                    mArtistsPager = artistsPager;
                    mSpotifyArtistListAdapter.setAlbumlistPager(mArtistsPager.artists.items);
                } else {
                    // Later pages append their artists to the list the adapter was given and copy
                    // limit, offset and total into the stored pager.
                    mArtistsPager.artists.items.addAll(artistsPager.artists.items);
                    mArtistsPager.artists.limit = artistsPager.artists.limit;
                    mArtistsPager.artists.offset = artistsPager.artists.offset;
                    mArtistsPager.artists.total = artistsPager.artists.total;
                }
                // The loading row is shown only while fewer artists are loaded than the total.
                mSpotifyArtistListAdapter.setShowLoading(!isAllLoaded());
                // This refreshes the whole grid so the appended rows and the loading row are
                // counted again.
                mSpotifyArtistListAdapter.notifyDataSetChanged();
                if (mArtistsPager.artists.total == 0) {
                    showNoItem(getString(R.string.label_list_noitem));
                } else {
                    if (recycler.getVisibility() != View.VISIBLE) {
                        recycler.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed page clears the loading state so the next scroll to the end can request
                // that page again.
                showLoading(false);
                isLoading = false;
                showApiError(error);
            }
        });
    }

}
