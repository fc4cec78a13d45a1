/*
 * Lists the tracks of one Spotify playlist, whose id and name arrive as fragment arguments,
 * fetching them page by page through SpotifyApiHelper.getPlaylistItem. Each page is filtered by
 * removeNonPlayableTracks and merged into mPlaylistTrackPager. The scroll listener requests the
 * next page once the last row is visible. The adapter is told exactly which rows changed, were
 * inserted or were removed, rather than being refreshed whole. A tap passes every loaded track,
 * the playlist URI and the tapped index to selectSpotifyMusic.
 */
package jp.co.zenratix.neplayer.spotify.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.spotify.SpotifyUtils;
import jp.co.zenratix.neplayer.spotify.api.SpotifyApiHelper;
import jp.co.zenratix.neplayer.spotify.view.adapter.SpotifyBaseSongListAdapter;
import jp.co.zenratix.neplayer.spotify.view.adapter.SpotifyPlaylistSongListAdapter;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer.util.SpotifyPlayContentBuilder;
import jp.co.zenratix.neplayer_ver2.R;

import kaaes.spotify.webapi.android.models.Pager;
import kaaes.spotify.webapi.android.models.PlaylistTrack;
import kaaes.spotify.webapi.android.models.Track;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Spotify PlayList Songs Fragment
 */
public class SpotifyPlaylistSongFragment extends SpotifyBaseSongListFragment {
    public static final String TAG = SpotifyPlaylistSongFragment.class.getName();
    private final int PAGER_LIMIT   = SpotifyUtils.getPagingLimit();

    /**
     * Set only from the arguments in onCreate. The id drives every page request and the playlist
     * URI, and the name becomes the title.
     */
    private String mPlayListId;
    private String mPlayListName;

    /**
     * Merged list of kept tracks, with offset, limit and total copied from the latest page; it
     * stays null until the first page arrives.
     */
    private Pager<PlaylistTrack> mPlaylistTrackPager;

    private LinearLayoutManager linearLayoutManager;

    private boolean isLoading;

    private SpotifyPlaylistSongListAdapter mSpotifyPlaylistSongListAdapter;

    private RecyclerView recycler;

    /**
     * Running count of tracks removed across all pages. Each page's total is lowered by the whole
     * count, so after merging the total is the server total minus every removal so far.
     */
    private int mTotalNonPlayableRemovedCount = 0;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SpotifyPlaylistSongFragment.
     */
    public static SpotifyPlaylistSongFragment newInstance(String playListId, String playlistName) {
        SpotifyPlaylistSongFragment fragment = new SpotifyPlaylistSongFragment();
        fragment.setArguments(SpotifyPlaylistSongFragment.createBundle(playListId, playlistName));
        return fragment;
    }

    /**
     * These keys must match the ones read back in onCreate.
     */
    public static Bundle createBundle(String playListId, String playlistName) {
        Bundle args = new Bundle();
        args.putString("mPlayListId", playListId);
        args.putString("mPlayListName", playlistName);
        return args;
    }

    public SpotifyPlaylistSongFragment() {
        super();
    }

    @Override
    public SpotifyBaseSongListAdapter getBaseSonListAdapter() {
        return mSpotifyPlaylistSongListAdapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mPlayListName was read in onCreate, which runs before this method. The screen view is
        // still reported under the playlist title string.
        changeTitle(mPlayListName);
        ((NePlayerApplication)getActivity().getApplication()).sendScreenView(getActivity(), getString(R.string.title_activity_playlist));

        // A pager kept from an earlier view is handed to the new adapter from onCreateView instead
        // of being fetched again.
        if ( mPlaylistTrackPager == null) {
            requestNextPage();

        } else {
            mSpotifyPlaylistSongListAdapter.setPlaylistTracks(mPlaylistTrackPager);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPlayListId = getArguments().getString("mPlayListId");
            mPlayListName = getArguments().getString("mPlayListName");
        }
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
        linearLayoutManager = new LinearLayoutManager(this.getActivity());
        recycler.setLayoutManager(linearLayoutManager);

        mSpotifyPlaylistSongListAdapter = new SpotifyPlaylistSongListAdapter(mItemClickListener);
        recycler.setAdapter(mSpotifyPlaylistSongListAdapter);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The isLoading and isAllLoaded guards stop repeat requests while a page is
                // pending or after the last one.
                if (!isLoading() && !isAllLoaded()) {
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // User scrolled to bottom of the list
                    if (lastVisibleItem == (totalItemCount - 1)) {
                        requestNextPage();
                    }
                }
            }
        });
    }

    private void requestNextPage() {
        // Only the first load shows the loading indicator. Later offsets step by PAGER_LIMIT from
        // the last page's offset.
        if (mPlaylistTrackPager == null) {
            showLoading(true);
            getPlayListSongs(0, PAGER_LIMIT);

        } else {
            int position = mPlaylistTrackPager.offset + PAGER_LIMIT;
            getPlayListSongs(position, PAGER_LIMIT);
        }
    }

    private void getPlayListSongs(final int offset, final int limit) {
        // Cleared in both callbacks; until then the scroll listener will not request another page.
        isLoading = true;

        SpotifyApiHelper.getInstance(getActivity()).getPlaylistItem(offset, limit, mPlayListId, new Callback<Pager<PlaylistTrack>>() {
            @Override
            public void failure(RetrofitError error) {
                showLoading(false);
                isLoading = false;
                showApiError(error);
            }

            @Override
            public void success(Pager<PlaylistTrack> trackPagerRetrieved, Response response) {
                showLoading(false);
                isLoading = false;
                // The flags are reset before this check so a detached fragment is not left marked
                // as loading.
                if (getActivity() == null) return;

                // Size before filtering, used at the end to tell an emptied page from one the
                // server sent empty.
                int beforeSize = trackPagerRetrieved.items.size();
                removeNonPlayableTracks(trackPagerRetrieved);

                if (mPlaylistTrackPager == null) {
                    // The first page object becomes the pager the adapter reads, so later pages
                    // are appended into it.
                    mPlaylistTrackPager = trackPagerRetrieved;
                    mSpotifyPlaylistSongListAdapter.setPlaylistTracks(mPlaylistTrackPager);

                } else {
                    // add next page
                    mPlaylistTrackPager.items.addAll(trackPagerRetrieved.items);
                    // Offset, limit and the total reduced by every removal so far are copied, and
                    // isAllLoaded compares against the total.
                    mPlaylistTrackPager.offset = trackPagerRetrieved.offset;
                    mPlaylistTrackPager.limit = trackPagerRetrieved.limit;
                    mPlaylistTrackPager.total = trackPagerRetrieved.total;
                }

                // The loading row stays while fewer tracks are loaded than the reduced total.
                mSpotifyPlaylistSongListAdapter.setShowLoading(!isAllLoaded());

                // The first page refreshes its rows plus the loading row while more pages remain.
                // A later page inserts its rows before the loading row, which goes once all is loaded.
                if (mPlaylistTrackPager == trackPagerRetrieved) {
                    // On the first page both sizes come from the same object, so the start is 0.
                    // The count adds one for the loading row while it is shown, e.g. 20 tracks
                    // with more to come refresh 21 rows.
                    mSpotifyPlaylistSongListAdapter.notifyItemRangeChanged(mPlaylistTrackPager.items.size() - trackPagerRetrieved.items.size(),
                            trackPagerRetrieved.items.size() + (mSpotifyPlaylistSongListAdapter.isShowLoading() ? 1 : 0));
                } else {
                    // Later pages are inserted at the old end. Example: with 20 tracks loaded and
                    // 15 new ones, 15 rows are inserted at position 20.
                    mSpotifyPlaylistSongListAdapter.notifyItemRangeInserted(mPlaylistTrackPager.items.size() - trackPagerRetrieved.items.size(),
                            trackPagerRetrieved.items.size());
                    if (!mSpotifyPlaylistSongListAdapter.isShowLoading()) {
                        // After the insert, the old loading row sits just past the new items, e.g.
                        // at position 35 after 20 plus 15, so it is removed there.
                        mSpotifyPlaylistSongListAdapter.notifyItemRemoved(mPlaylistTrackPager.items.size());
                    }
                }

                // The total has already been reduced by the removals, so a playlist made up only
                // of unplayable tracks also shows the no-item label.
                if ( mPlaylistTrackPager.total == 0) {
                    showNoItem(getString(R.string.label_list_noitem));

                } else {
                    if ( recycler.getVisibility() != View.VISIBLE) {
                        recycler.setVisibility(View.VISIBLE);
                    }
                }
                // A page emptied by the removal adds no row to scroll to, so the next one is asked here.
                if (!isAllLoaded() && beforeSize != 0 && trackPagerRetrieved.items.size() == 0) {
                    requestNextPage();
                }
            }
        });
    }

    /**
     * Drops entries that have no track, and tracks whose is_playable is explicitly false; a null
     * is_playable is kept. The page total is then lowered by the running count, and the page's
     * list is changed in place.
     */
    private void removeNonPlayableTracks(Pager<PlaylistTrack> playlistTrackPager) {
        List<PlaylistTrack> trackPagerList = playlistTrackPager.items;
        if (trackPagerList == null) {
            return;
        }

        List<PlaylistTrack> removing = new ArrayList<>();

        for ( PlaylistTrack trackSimple : trackPagerList ) {
            if (( trackSimple.track == null ) || ((trackSimple.track != null) && (trackSimple.track.is_playable != null) && !trackSimple.track.is_playable )){
                // remove non-playable track
                removing.add(trackSimple);
                mTotalNonPlayableRemovedCount += 1;
            }
        }

        playlistTrackPager.total -= mTotalNonPlayableRemovedCount;

        trackPagerList.removeAll(removing);
    }

    private boolean isLoading() {
        return isLoading;
    }

    private boolean isAllLoaded() {
        // Kept tracks are compared with the reduced total, so the loading row and paging stop once
        // every playable track is in.
        return ((mPlaylistTrackPager != null) && (mPlaylistTrackPager.items.size() >= mPlaylistTrackPager.total));
    }

    // set Click Item callback
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The layout position matches the index in the merged track list; a negative value
            // means the row has no position and the tap is ignored.
            int position = recycler.getChildLayoutPosition(v);
            if ( position < 0 ){
                // invalid
                return;
            }

            // Every loaded track goes into the play content, not only the tapped one, and the
            // tapped position becomes the initial play index.
            List<Track> tracks = new ArrayList<>(mPlaylistTrackPager.items.size());
            for ( PlaylistTrack playlistTrack : mPlaylistTrackPager.items ) {
                tracks.add(playlistTrack.track);
            }

            // Spotify URI for the playlist, built from the id taken from the arguments.
            String playListUri = "spotify:playlist:" + mPlayListId;
            PlayContentEx playContentEx = SpotifyPlayContentBuilder.create().setTracks(tracks, playListUri).setInitialPlayIndex(position).build();
            selectSpotifyMusic(playContentEx);
        }
    };
}
