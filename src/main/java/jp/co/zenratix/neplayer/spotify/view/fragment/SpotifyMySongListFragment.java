/*
 * Shows the user's saved Spotify tracks as a paged list. onCreateView builds the RecyclerView and
 * adapter, onActivityCreated asks for the first page, and scrolling to the last row asks for each
 * later one. getSongList fetches a page through SpotifyApiHelper, drops tracks flagged as not
 * playable, unwraps SavedTrack into Track and appends the result to a single accumulated Pager
 * that the adapter shows. The isLoading flag stops scroll events from starting overlapping
 * requests, and isAllLoaded ends paging once the loaded items reach the adjusted total. Tapping a
 * row builds a one-track play content and sends it to the host.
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
import kaaes.spotify.webapi.android.models.SavedTrack;
import kaaes.spotify.webapi.android.models.Track;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SpotifyMySongListFragment extends SpotifyBaseSongListFragment {
	public final static String TAG = SpotifyMySongListFragment.class.getName();

    private RecyclerView recycler;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Used both as the request limit and as the step added to the stored offset to get the next
     * page.
     */
    private final int PAGER_LIMIT = SpotifyUtils.getPagingLimit();
    private boolean isLoading;
    /**
     * Null until the first page arrives, then holds every loaded item; offset, limit and total are
     * overwritten by each newer page.
     */
    private Pager<Track> mSavedTrackPager;
    private SpotifyMySongListAdapter mSpotifyMySongListAdapter;

	public SpotifyMySongListFragment() {
	}

    public static Bundle createBundle() {
        Bundle args = new Bundle();
        return args;
    }

	public static SpotifyMySongListFragment newInstance() {
        SpotifyMySongListFragment fragment = new SpotifyMySongListFragment();
		Bundle args = createBundle();
        fragment.setArguments(args);
		return fragment;
	}

    private void getSongList( final int offset, final int limit ){
        // Set before the request so that onScrolled starts no second one; both callbacks clear it.
        isLoading = true;
        SpotifyApiHelper apiHelper = SpotifyApiHelper.getInstance(getActivity());
        apiHelper.getMySongs(offset, limit, new retrofit.Callback<Pager<SavedTrack>>() {
            @Override
            public void success(Pager<SavedTrack> savedTrackPager, Response response) {
                showLoading(false);
                isLoading = false;
                // Results that arrive after detach are dropped here, but the loading flag has
                // already been cleared.
                if (getActivity() == null) return;
                // Size before filtering, used below to tell a page the server sent empty from one
                // emptied by the removal.
                int beforeSize = savedTrackPager.items.size();
                removeNonPlayableTracks(savedTrackPager);

                //SavedTrackのTrackのみにして渡す
                Pager<Track> trackPager = new Pager<Track>();
                trackPager.items = new ArrayList<Track>();
                trackPager.offset = savedTrackPager.offset;
                trackPager.limit = savedTrackPager.limit;
                trackPager.total = savedTrackPager.total;
                for (int i = 0; i < savedTrackPager.items.size(); i++) {
                    trackPager.items.add(i, savedTrackPager.items.get(i).track);
                }
                // The first page becomes the accumulated pager and is given to the adapter; later
                // pages are appended into that same object.
                if (mSavedTrackPager == null) {
                    mSavedTrackPager = trackPager;
                    mSpotifyMySongListAdapter.setPlaylistTracks(mSavedTrackPager);
                } else {
                    mSavedTrackPager.items.addAll(trackPager.items);
                    // Keeping the newest page's offset makes requestNextPage ask for offset +
                    // PAGER_LIMIT; with a limit of 20, pages go 0, 20, 40.
                    mSavedTrackPager.offset = trackPager.offset;
                    mSavedTrackPager.limit = trackPager.limit;
                    mSavedTrackPager.total = trackPager.total;
                }
                // The trailing loading row stays only while items remain to be fetched.
                mSpotifyMySongListAdapter.setShowLoading(!isAllLoaded());
                // The whole list is refreshed so the appended rows and the loading row are counted
                // again.
                mSpotifyMySongListAdapter.notifyDataSetChanged();

                // The total here is the server total minus removed unplayable tracks, so a library
                // holding only unplayable tracks also shows the empty message.
                if (mSavedTrackPager.total == 0) {
                    showNoItem(getString(R.string.label_list_noitem));
                } else {
                    if (recycler.getVisibility() != View.VISIBLE) {
                        recycler.setVisibility(View.VISIBLE);
                    }
                }
                // A page emptied by the removal adds no row to scroll to, so the next one is asked here.
                if (!isAllLoaded() && beforeSize != 0 && trackPager.items.size() == 0) {
                    requestNextPage();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showLoading(false);
                isLoading = false;
                // The error text replaces the list, while the pager keeps everything loaded so
                // far.
                showApiError(error);
            }
        });
    }

    private void initRecycler() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(linearLayoutManager);
        mSpotifyMySongListAdapter = new SpotifyMySongListAdapter(mItemClickListener);
        recycler.setAdapter(mSpotifyMySongListAdapter);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // When the last adapter position is on screen, such as position 20 of 21 items,
                // the next page is requested.
                if (!isLoading() && !isAllLoaded()) {
                    //読み込みが終わっていたら次の1ページを読み込む
                    int visibleItemCount = linearLayoutManager.getItemCount();
                    int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                    if (lastVisibleItemPosition == visibleItemCount - 1) {
                        requestNextPage();
                    }
                }
            }
        });
    }

    private void initView(View view) {
        recycler = view.findViewById(R.id.recycler);
    }

    /**
     * Stays false until the first page arrives; with a total of 45 after removals, paging ends
     * once 45 items are loaded.
     */
    private boolean isAllLoaded() {
        return mSavedTrackPager != null && mSavedTrackPager.items.size() >= mSavedTrackPager.total;
    }

    private boolean isLoading() {
        return isLoading;
    }

    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //タップしたアイテムのインデックスから再生
            int position = recycler.getChildLayoutPosition(v);
            if( position < 0 ){
                return;
            }
            List<Track> list = new ArrayList<Track>();
            Track track = mSavedTrackPager.items.get(position);
            list.add(track);
            // Trackの情報等を作成
            PlayContentEx playContentEx = SpotifyPlayContentBuilder.create().setTracks(list, list.get(0).uri).setInitialPlayIndex(0).build();
            selectSpotifyMusic(playContentEx);
        }
    };

    private void requestNextPage() {
        // Only the first request shows the full overlay; later pages rely on the adapter's loading
        // row.
        if (mSavedTrackPager == null) {
            showLoading(true);
            getSongList(0, PAGER_LIMIT);
        } else {
            getSongList(mSavedTrackPager.offset + PAGER_LIMIT, PAGER_LIMIT);
        }
    }


    /**
     * Running count across all pages, because each page brings a fresh server total; with a total
     * of 50, 3 removed from page one and 2 from page two give 47 and then 45.
     */
    private int mTotalNonPlayableRemovedCount = 0;
    private void removeNonPlayableTracks(Pager<SavedTrack> tracks){
        List<SavedTrack> list = tracks.items;
        if(list == null) return;
        // 除去List作成
        List<SavedTrack> removeList = new ArrayList<SavedTrack>();
        for(SavedTrack track : list){
            // Tracks without a playability flag are kept.
            if(track.track == null || track.track.is_playable == null) continue;
            if(track.track.is_playable == false){
                removeList.add(track);
                mTotalNonPlayableRemovedCount++;
            }
        }
        tracks.total = tracks.total - mTotalNonPlayableRemovedCount;

        // Removal is done after the loop so that the list is not changed while it is being
        // iterated.
        list.removeAll(removeList);
    }

    @Override
    public SpotifyBaseSongListAdapter getBaseSonListAdapter() {
        return mSpotifyMySongListAdapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        changeTitle(getString(R.string.title_activity_music));
        ((NePlayerApplication) getActivity().getApplication()).sendScreenView(getActivity(), getString(R.string.title_activity_music));
    	
    	// 未読み込みの場合は最初のページを読み込む
    	if( mSavedTrackPager == null ){
    		// The first visit fetches page 0; if the fragment kept its pager, the else branch only
    		// hands that pager to the adapter that onCreateView built anew.
    		requestNextPage();
    	} else {
    		//すでに1ページ以上読み込んでいる場合、引き継いで渡す
    		mSpotifyMySongListAdapter.setPlaylistTracks(mSavedTrackPager);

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
		//レイアウトを設定
		View view = inflater.inflate(R.layout.fragment_spotify_lists, container,false);

        // The recycler must be found before initRecycler attaches the layout manager, adapter and
        // scroll listener to it.
        initView(view);
        initRecycler();

        return view;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
}
