/*
 * Shows Spotify playlists in a three-column grid, fetching them page by page through
 * SpotifyApiHelper.getPlaylist and dropping playlists whose track info is missing or empty.
 * requestNextPage works out the offset from the last page received, and getPlayList fetches that
 * page and merges it into mPlaylistPager. The scroll listener calls requestNextPage again once the
 * last row is visible. isLoading blocks overlapping requests, and isAllLoaded compares the kept
 * items with a total already lowered by the removed ones. Tapping a cell selects that playlist and
 * stores its name through AppPreferenceManager.
 */
package jp.co.zenratix.neplayer.spotify.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.spotify.SpotifyUtils;
import jp.co.zenratix.neplayer.spotify.api.SpotifyApiHelper;
import jp.co.zenratix.neplayer.spotify.view.adapter.SpotifyPlayListAdapter;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer_ver2.R;

import kaaes.spotify.webapi.android.SpotifyCallback;
import kaaes.spotify.webapi.android.SpotifyError;
import kaaes.spotify.webapi.android.models.Pager;
import kaaes.spotify.webapi.android.models.PlaylistSimple;

import retrofit.client.Response;

/**
 * Spotify PlayList Fragment
 */
public class SpotifyPlaylistFragment extends SpotifyBaseFragment {
    public static final String TAG = SpotifyPlaylistFragment.class.getName();
    /**
     * Page size for every request, and also the step requestNextPage adds to the last page's
     * offset.
     */
    private final int PAGER_LIMIT   = SpotifyUtils.getPagingLimit();

    /**
     * Holds all playlists kept so far, with offset, limit and total copied from the latest page.
     * It stays null until the first page arrives, which is how onActivityCreated and
     * requestNextPage tell a first load from a later one.
     */
    private Pager<PlaylistSimple> mPlaylistPager;

    private RecyclerView recycler;
    private GridLayoutManager gridLayoutManager;

    /**
     * Set while a request is pending so the scroll listener does not start a second one; both
     * callbacks clear it.
     */
    private boolean isLoading;

    private SpotifyPlayListAdapter mSpotifyPlayListAdapter;

    /**
     * Running count of playlists removed across all pages, not only the current one. Each page's
     * total is lowered by the whole count, so the total copied into mPlaylistPager is the server
     * total minus every removal so far.
     */
    private int mEmptyPlayListCount = 0;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SpotifyPlaylistFragment.
     */
    public static SpotifyPlaylistFragment newInstance() {
        SpotifyPlaylistFragment fragment = new SpotifyPlaylistFragment();
        fragment.setArguments(SpotifyPlaylistFragment.createBundle());
        return fragment;
    }

    public static Bundle createBundle() {
        Bundle args = new Bundle();
        return args;
    }

    public SpotifyPlaylistFragment() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        changeTitle(getString(R.string.title_activity_playlist));
        ((NePlayerApplication)getActivity().getApplication()).sendScreenView(getActivity(), getString(R.string.title_activity_playlist));

        // onCreateView builds a new adapter each time, so a pager kept from an earlier view is
        // handed to it instead of being fetched again.
        if ( mPlaylistPager == null) {
            requestNextPage();

        } else {
            mSpotifyPlayListAdapter.setPlaylistSimplePager(mPlaylistPager);
        }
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
        View view = inflater.inflate(R.layout.fragment_spotify_lists, container, false);

        initView(view);
        initRecycler();

        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initView(View view) {
        recycler = (RecyclerView)view.findViewById(R.id.recycler);
    }

    private void initRecycler() {
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recycler.setLayoutManager(gridLayoutManager);

        mSpotifyPlayListAdapter = new SpotifyPlayListAdapter(mItemClickListener);
        recycler.setAdapter(mSpotifyPlayListAdapter);
        // Runs on every scroll step; the isLoading and isAllLoaded guards stop repeat requests
        // while a page is pending or after the last one.
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!isLoading() && !isAllLoaded()) {
                    int totalItemCount = gridLayoutManager.getItemCount();
                    int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();

                    // User scrolled to bottom of the list
                    if (lastVisibleItem == (totalItemCount - 1)) {
                        requestNextPage();
                    }
                }
            }
        });
    }

    private void requestNextPage() {
        // Only the first load shows the loading indicator. Later pages start at the previous
        // page's offset plus PAGER_LIMIT, e.g. 0, then 20, then 40 with a limit of 20.
        if (mPlaylistPager == null) {
            showLoading(true);
            getPlayList(0, PAGER_LIMIT);

        } else {
            int position = mPlaylistPager.offset + PAGER_LIMIT;
            getPlayList(position, PAGER_LIMIT);
        }
    }

    private void getPlayList(final int offset, final int limit) {
        isLoading = true;
        SpotifyApiHelper.getInstance(getActivity()).getPlaylist(offset, limit, new SpotifyCallback<Pager<PlaylistSimple>>() {
            @Override
            public void failure(SpotifyError spotifyError) {
                showLoading(false);
                isLoading = false;
                showApiError(spotifyError.getRetrofitError());
            }

            @Override
            public void success(Pager<PlaylistSimple> playlistSimplePager, Response response) {
                showLoading(false);
                isLoading = false;
                // The loading flags are cleared before this check so a detached fragment is not
                // left marked as loading; everything after it needs views and resources.
                if (getActivity() == null) return;

                // Size before filtering, kept to tell a page the server sent empty from one
                // emptied by removeEmptyPlaylist.
                final int ITEMS_RETRIEVED_SIZE      = playlistSimplePager.items.size();
                removeEmptyPlaylist(playlistSimplePager);

                if (mPlaylistPager == null) {
                    // The first page object becomes the pager the adapter reads, so later pages
                    // are appended into it.
                    mPlaylistPager = playlistSimplePager;
                    mSpotifyPlayListAdapter.setPlaylistSimplePager(mPlaylistPager);

                } else {
                    // add next page
                    mPlaylistPager.items.addAll(playlistSimplePager.items);

                    mPlaylistPager.limit = playlistSimplePager.limit;
                    mPlaylistPager.offset = playlistSimplePager.offset;
                    mPlaylistPager.total = playlistSimplePager.total;
                }

                // The adapter keeps its loading row only while fewer playlists are loaded than the
                // reduced total.
                mSpotifyPlayListAdapter.setShowLoading(!isAllLoaded());

                // The whole list is refreshed so the appended rows and the loading row are counted
                // again.
                mSpotifyPlayListAdapter.notifyDataSetChanged();

                // The total has already been reduced by the removals, so a list made up only of
                // empty playlists also shows the no-item label.
                if ( mPlaylistPager.total == 0) {
                    showNoItem(getString(R.string.label_list_noitem));
                    recycler.setVisibility(View.GONE);

                } else {
                    if ( recycler.getVisibility() != View.VISIBLE) {
                        recycler.setVisibility(View.VISIBLE);
                    }
                }
                // A page that had items but lost all of them adds no row to scroll to, so the next
                // page is requested at once. A page the server sent empty does not trigger this,
                // which ends the chain.
                if ( !isAllLoaded() && (ITEMS_RETRIEVED_SIZE != 0) &&
                        (playlistSimplePager.items.size() == 0)) {
                    /**
                     * ALL Retrieved items removed by filters.
                     * move to next page
                     */
                    requestNextPage();

                }
            }
        });
    }

    /**
     * Removes the page's playlists that have no track info or zero tracks, in place, and lowers
     * the page total by the running count. Example: with a total of 50, two empty playlists on the
     * first page give 48; three more on the second page raise the count to 5, so that page's total
     * becomes 45.
     */
    private void removeEmptyPlaylist(Pager<PlaylistSimple> playlistSimplePager) {
        if ( playlistSimplePager == null ) {
            return;
        }
        List<PlaylistSimple> removing = new ArrayList<>();
        for ( PlaylistSimple temp : playlistSimplePager.items) {
            if (( temp.tracks == null ) || ( temp.tracks.total == 0)) {
                mEmptyPlayListCount += 1;
                removing.add(temp);
                continue;
            }
        }
        playlistSimplePager.total -= mEmptyPlayListCount;
        playlistSimplePager.items.removeAll(removing);
    }

    private boolean isLoading() {
        return isLoading;
    }

    private boolean isAllLoaded() {
        // Kept items are compared with the reduced total, so 18 kept against a reduced total of 18
        // counts as fully loaded.
        return ((mPlaylistPager != null) && (mPlaylistPager.items.size() >= mPlaylistPager.total));
    }

    // set Click Item callback
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The layout position is used directly as an index into the merged list; NO_POSITION
            // is skipped.
            int position = recycler.getChildLayoutPosition(v);
            if (position == RecyclerView.NO_POSITION) return;
            selectSpotifyPlaylist(mPlaylistPager.items.get(position));
            // The playlist name is stored after the selection call.
            AppPreferenceManager.sharedManager(getContext()).addPlayListName(mPlaylistPager.items.get(position).name);
        }
    };
}
