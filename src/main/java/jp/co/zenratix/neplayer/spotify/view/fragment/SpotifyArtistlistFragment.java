/*
 * Shows a list of artists in a three-column grid, paged by cursor rather than by offset. The first
 * request passes a null cursor, and each later one passes the after cursor saved from the previous
 * response. Requests therefore have to run in order, and every merge must update the stored
 * cursor. Responses are merged into the single mArtistsCursorPager, whose artists.items list is
 * given to the adapter and indexed by the click listener. isLoading and isAllLoaded gate the
 * scroll listener so it requests a page only when none is pending and more remain.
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

import kaaes.spotify.webapi.android.models.ArtistsCursorPager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SpotifyArtistlistFragment extends SpotifyBaseFragment{
	public static final String TAG = SpotifyArtistlistFragment.class.getName();	
	
	private final int PAGER_LIMIT = SpotifyUtils.getPagingLimit();
	private RecyclerView recycler;
	private GridLayoutManager gridLayoutManager;
	private SpotifyArtistListAdapter mSpotifyArtistListAdapter;
	private boolean isLoading;
	private ArtistsCursorPager mArtistsCursorPager;
	private View.OnClickListener mItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A NO_POSITION result means the view is not laid out; otherwise the position indexes
			// the merged artists list.
			int position = recycler.getChildLayoutPosition(v);
			if (position == RecyclerView.NO_POSITION) return;
			selectSpotifyArtist(mArtistsCursorPager.artists.items.get(position));
		}
	};

	public static SpotifyArtistlistFragment newInstance() {
		SpotifyArtistlistFragment fragment = new SpotifyArtistlistFragment();
		fragment.setArguments(createBundle());
		return fragment;
	}

	public static Bundle createBundle(){
		Bundle args = new Bundle();
		return args;
	}

	public SpotifyArtistlistFragment() {
		super();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		changeTitle(getString(R.string.title_activity_artist));

		((NePlayerApplication) getActivity().getApplication())
				.sendScreenView(getActivity(), getString(R.string.title_activity_artist));

		// A kept pager's items go to the adapter that onCreateView just recreated, so no new
		// request is made.
		if (mArtistsCursorPager == null) {
			requestNextPage();
		} else {
			mSpotifyArtistListAdapter.setAlbumlistPager(mArtistsCursorPager.artists.items);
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
		View container_list = inflater.inflate(R.layout.fragment_spotify_lists, container, false);
		initView(container_list);
		initRecycler();

		return container_list;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();

	}

	private void initView(View container_list){
		recycler = (RecyclerView) container_list.findViewById(R.id.recycler);
	}

	/**
	 * 次ページのデータを取得する
	 */
	private void requestNextPage(){
		// A null cursor asks for the start of the list. Afterwards, the after cursor from the last
		// merged response selects the next page, so no offset arithmetic is involved.
		if (mArtistsCursorPager == null) {
			showLoading(true);

			getArtistList(null, PAGER_LIMIT);
		} else {
			getArtistList(mArtistsCursorPager.artists.cursors.after, PAGER_LIMIT);
		}
	}

	private void getArtistList(String after, int limit) {
		isLoading = true;
		SpotifyApiHelper.getInstance(getActivity()).getArtistslist(after, limit, new Callback<ArtistsCursorPager>() {
			@Override
			public void failure(RetrofitError error) {
				showLoading(false);
				isLoading = false;
				showApiError(error);
			}

			@Override
			public void success(ArtistsCursorPager pager, Response response) {
				showLoading(false);
				isLoading = false;
				// Loading state is reset before this check; a detached fragment cannot call
				// getString or touch its views, so the response is dropped.
				if (getActivity() == null) return;

				//1ページ目
				if (mArtistsCursorPager == null) {
					mArtistsCursorPager = pager;
					mSpotifyArtistListAdapter.setAlbumlistPager(mArtistsCursorPager.artists.items);
				} else {
					//追加分
					mArtistsCursorPager.artists.items.addAll(pager.artists.items);
					mArtistsCursorPager.artists.limit = pager.artists.limit;
					// Only limit and the cursor are refreshed; total stays as reported with the
					// first page, and isAllLoaded keeps comparing against it.
					mArtistsCursorPager.artists.cursors.after = pager.artists.cursors.after;
				}

				//全て取得済みならローディングアイコンを消す
				mSpotifyArtistListAdapter.setShowLoading(!isAllLoaded());

				//件数とローディングアイコンが変わるので全体を更新
				mSpotifyArtistListAdapter.notifyDataSetChanged();

				// A total of 0 shows the empty label; otherwise the grid is made visible if it was
				// hidden.
				if (mArtistsCursorPager.artists.total == 0) {
					showNoItem(getString(R.string.label_list_noitem));
				} else if (recycler.getVisibility() != View.VISIBLE) {
					recycler.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 全て取得したか
	 */
	private boolean isAllLoaded() {
		// True once the merged artist count reaches the reported total, for example 50 of 50;
		// false while nothing has loaded yet.
		return mArtistsCursorPager != null && mArtistsCursorPager.artists.items.size() >= mArtistsCursorPager.artists.total;
	}

	/**
	 * 読み込み中か
	 */
	private boolean isLoading() {
		return isLoading;
	}

	private void initRecycler(){
		gridLayoutManager = new GridLayoutManager(getActivity(), 3);
		recycler.setLayoutManager(gridLayoutManager);

		mSpotifyArtistListAdapter = new SpotifyArtistListAdapter(mItemClickListener);
		recycler.setAdapter(mSpotifyArtistListAdapter);
		recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Requests more only when nothing is pending and the last adapter position is
				// visible, for example position 19 with 20 items.
				if (!isLoading() && !isAllLoaded()) {
					int visibleItemCount = gridLayoutManager.getItemCount();
					int pastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
					// スクロールが最後までいった場合
					if (pastVisibleItem == visibleItemCount - 1) {
						requestNextPage();
					}
				}
			}
		});
	}
}
