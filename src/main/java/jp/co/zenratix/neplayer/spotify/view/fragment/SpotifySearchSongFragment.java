/*
 * Shows the tracks that match a search keyword in a vertical list and loads them from Spotify one
 * page at a time, dropping tracks marked as not playable. The keyword arrives through the
 * arguments from newInstance; onActivityCreated asks for the first page or rebinds the pages
 * already held. Scrolling to the last row calls requestNextPage. getSongList's success callback
 * filters the page with removeNonPlayableTracks, appends it to mSavedTrackPager and refreshes the
 * adapter. If filtering emptied the page, it asks for the next one straight away. Tapping a row
 * starts playback of just that track through selectSpotifyMusic.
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
import jp.co.zenratix.neplayer.spotify.view.adapter.SpotifyMySongListAdapter;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer.util.SpotifyPlayContentBuilder;
import jp.co.zenratix.neplayer_ver2.R;

import kaaes.spotify.webapi.android.models.Pager;
import kaaes.spotify.webapi.android.models.Track;
import kaaes.spotify.webapi.android.models.TracksPager;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * SpotifyのAPIから検索結果のSongを取得するFragment
 * <p/>
 * Use the {@link SpotifySearchSongFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SpotifySearchSongFragment extends SpotifyBaseSongListFragment {
    public static final String TAG = SpotifySearchSongFragment.class.getName();
    private static final String BUNDLE_SEARCH_KEY = "searchKey";
    private final int PAGER_LIMIT = SpotifyUtils.getPagingLimit();

    private RecyclerView recycler;
    /**
     * Every kept track loaded so far, with the offset, limit and total of the last page; null
     * until the first page arrives.
     */
    private Pager<Track> mSavedTrackPager;
    private SpotifyMySongListAdapter mSpotifyMySongListAdapter;
    private boolean isLoading;
    private LinearLayoutManager linearLayoutManager;
    private String mSearchKey;
    /**
     * Running count of the tracks dropped as not playable, summed over every page this instance
     * loads; it is never reset.
     */
    private int mTotalNonPlayableRemovedCount = 0;

    public SpotifySearchSongFragment() {

    }

    public static Bundle createBundle(String key) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_SEARCH_KEY, key);
        return args;
    }

    private View.OnClickListener mItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            int pos = recycler.getChildLayoutPosition(view);
            // A negative value covers NO_POSITION (-1), which is returned when the tapped view has
            // no current row.
            if(pos < 0)
                return;

            // A one-track list is built, so playback holds only the tapped track: it starts at
            // index 0, and that track's uri is passed along with the list.
            List<Track> tracks = new ArrayList<>();
            tracks.add(mSavedTrackPager.items.get(pos));
            PlayContentEx content = SpotifyPlayContentBuilder.create()
                    .setTracks(tracks, tracks.get(0).uri)
                    .setInitialPlayIndex(0)
                    .build();
            selectSpotifyMusic(content);
        }
    };

    public static SpotifySearchSongFragment newInstance(String key) {
        SpotifySearchSongFragment fragment = new SpotifySearchSongFragment();
        Bundle args = createBundle(key);
        fragment.setArguments(args);
        return fragment;
    }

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

        if(getArguments() != null)
            mSearchKey = getArguments().getString(BUNDLE_SEARCH_KEY);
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
        changeTitle(getString(R.string.title_activity_music));

        NePlayerApplication app = (NePlayerApplication) getActivity().getApplication();
        app.sendScreenView(getActivity(), getString(R.string.title_activity_music));

        if (null == mSavedTrackPager) requestNextPage();
        else
            mSpotifyMySongListAdapter.setPlaylistTracks(mSavedTrackPager);
    }

    private void initView(View fragment) {
        recycler = (RecyclerView)fragment.findViewById(R.id.recycler);
    }

    private void initRecycler() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(linearLayoutManager);

        mSpotifyMySongListAdapter = new SpotifyMySongListAdapter(mItemClickListener);
        recycler.setAdapter(mSpotifyMySongListAdapter);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only when no page is pending and more remain is a page requested, once the last
                // adapter item (position itemCount - 1) is visible.
                if(!isLoading() && !isAllLoaded()) {
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (lastVisibleItem == (totalItemCount - 1)) {
                        requestNextPage();
                    }
                }
            }
        });
    }

    private boolean isLoading() {
        return isLoading;
    }

    /**
     * 全ての楽曲を取得し終えたかを返す
     */
    private boolean isAllLoaded() {

        boolean ret = false;

        // Returns false until a page is stored, and true once the kept rows reach the stored
        // total.
        if (null != mSavedTrackPager) {
            if (mSavedTrackPager.items.size() >= mSavedTrackPager.total)
                ret = true;
        }

        return ret;
    }

    /**
     * 次のページを取得します。
     */
    private void requestNextPage() {
        // The first request turns the spinner on and starts at offset 0. Later requests step from
        // the server's offset of the last page, not from the number of rows kept, so dropped
        // tracks do not shift the paging. With a limit of 20 and 3 tracks dropped from the first
        // page, 17 rows show and the next request still starts at 20.
        if (null == mSavedTrackPager) {
            showLoading(true);
            getSongList(0, PAGER_LIMIT);
        } else {
            getSongList(mSavedTrackPager.offset + PAGER_LIMIT, PAGER_LIMIT);
        }
    }

    private void getSongList(int offset, int limit) {
        isLoading = true;
        SpotifyApiHelper.getInstance(getActivity()).searchMusic(offset, limit, mSearchKey, new retrofit.Callback<TracksPager>() {
            @Override
            public void success(TracksPager tracksPager, Response response) {
                showLoading(false);
                isLoading = false;
                // The reply can arrive after the fragment has been detached, and getString below
                // needs an attached activity, so in that case the page is dropped.
                if (getActivity() == null) return;

                // The page size before filtering lets the refill check below tell a page emptied
                // by filtering (beforeSize above 0) from one the API sent empty.
                int beforeSize = tracksPager.tracks.items.size();
                // Filtering runs before the page is stored, so removed tracks never reach the
                // adapter or the click handler.
                removeNonPlayableTracks(tracksPager.tracks);
                if (null == mSavedTrackPager) {
                    mSavedTrackPager = tracksPager.tracks;
                    mSpotifyMySongListAdapter.setPlaylistTracks(mSavedTrackPager);
                } else {
                    mSavedTrackPager.items.addAll(tracksPager.tracks.items);
                    mSavedTrackPager.offset = tracksPager.tracks.offset;
                    mSavedTrackPager.limit = tracksPager.tracks.limit;
                    mSavedTrackPager.total = tracksPager.tracks.total;
                }

                mSpotifyMySongListAdapter.setShowLoading(!isAllLoaded());
                // The whole list is refreshed so the appended rows and the loading row are counted
                // again.
                mSpotifyMySongListAdapter.notifyDataSetChanged();

                if (mSavedTrackPager.total == 0) {
                    showNoItem(getString(R.string.label_list_noitem));
                } else if (recycler.getVisibility() != View.VISIBLE)
                    recycler.setVisibility(View.VISIBLE);
                // A page emptied by the removal adds no row to scroll to, so the next one is asked here.
                if (!isAllLoaded() && beforeSize != 0 && tracksPager.tracks.items.size() == 0) {
                    requestNextPage();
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

    /**
     * 再生できない楽曲の削除
     *
     * @param tracksPager ページャーから取得された楽曲
     */
    private void removeNonPlayableTracks(Pager<Track> tracksPager) {

        List<Track> trackList = tracksPager.items;

        // A page without an item list is left as it is, total included.
        if (trackList == null)
            return;

        List<Track> blacklist = new ArrayList<>();

        // 再生させたくない楽曲を取得
        for (Track t : trackList) {
            // A track with no is_playable value counts as playable; only an explicit false removes
            // it, and null entries stay in the list.
            if (t != null && t.is_playable != null && !t.is_playable) {
                blacklist.add(t);
                mTotalNonPlayableRemovedCount++;
            }
        }

        // 総数を修正
        tracksPager.total = tracksPager.total - mTotalNonPlayableRemovedCount;

        // 余計な楽曲を削除
        trackList.removeAll(blacklist);
    }

    @Override
    public SpotifyBaseSongListAdapter getBaseSonListAdapter() {
        // Gives the base class the adapter made in initRecycler; it is null until onCreateView has
        // run.
        return mSpotifyMySongListAdapter;
    }
}
