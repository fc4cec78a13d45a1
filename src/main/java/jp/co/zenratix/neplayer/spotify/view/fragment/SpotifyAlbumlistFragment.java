/*
 * Shows the user's saved albums in a three-column grid and loads them from the Spotify Web API one
 * page at a time as the user scrolls. onCreateView builds the RecyclerView and a new adapter.
 * onActivityCreated then either requests the first page or hands an already loaded pager to that
 * adapter. Every response is merged into the single mAlbumlistPager, which both the adapter and
 * the click listener read, so grid positions match indexes in its items list. The isLoading flag
 * stops the scroll listener from starting a second request while one is pending.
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
import jp.co.zenratix.neplayer.spotify.view.adapter.SpotifyAlbumListAdapter;
import jp.co.zenratix.neplayer_ver2.R;

import kaaes.spotify.webapi.android.SpotifyCallback;
import kaaes.spotify.webapi.android.SpotifyError;
import kaaes.spotify.webapi.android.models.Pager;
import kaaes.spotify.webapi.android.models.SavedAlbum;

import retrofit.client.Response;

public class SpotifyAlbumlistFragment extends SpotifyBaseFragment{
	public static final String TAG = SpotifyAlbumlistFragment.class.getName();	
	
	/**
	 * Page size for every request; the next offset is derived from this value, not from the number
	 * of items received.
	 */
	private final int PAGER_LIMIT = SpotifyUtils.getPagingLimit();
	private RecyclerView recycler;
	private GridLayoutManager gridLayoutManager;
	private SpotifyAlbumListAdapter mSpotifyAlbumListAdapter;
	private boolean isLoading;
	private Pager<SavedAlbum> mAlbumlistPager;
	private View.OnClickListener mItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Maps a tapped cell back to its SavedAlbum. NO_POSITION comes back for a view that is
			// not currently laid out, and indexing with it would throw.
			int position = recycler.getChildLayoutPosition(v);
			if (position == RecyclerView.NO_POSITION) return;
			selectSpotifyAlbum(mAlbumlistPager.items.get(position).album);
		}
	};

	public static SpotifyAlbumlistFragment newInstance() {
		SpotifyAlbumlistFragment fragment = new SpotifyAlbumlistFragment();
		fragment.setArguments(createBundle());
		return fragment;
	}

	public static Bundle createBundle(){
		Bundle args = new Bundle();
		return args;
	}

	public SpotifyAlbumlistFragment() {
		super();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		changeTitle(getString(R.string.title_activity_album));

		((NePlayerApplication) getActivity().getApplication())
				.sendScreenView(getActivity(), getString(R.string.title_activity_album));

		// The fragment instance can outlive its view, and onCreateView has just made a new, empty
		// adapter, so the kept pager is handed to it instead of fetching again.
		if (mAlbumlistPager == null) {
			requestNextPage();
		} else {
			mSpotifyAlbumListAdapter.setAlbumlistPager(mAlbumlistPager);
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
		// Only the first request shows the full loading indicator; later pages rely on the
		// adapter's setShowLoading state. Offsets step by PAGER_LIMIT: with a limit of 20 they go
		// 0, then 20, then 40.
		if (mAlbumlistPager == null) {
			showLoading(true);

			getAlbumList(0, PAGER_LIMIT);
		} else {
			getAlbumList(mAlbumlistPager.offset + PAGER_LIMIT, PAGER_LIMIT);
		}
	}

	private void getAlbumList(int offset, int limit) {
		isLoading = true;
		SpotifyApiHelper.getInstance(getActivity()).getAlbumlist(offset, limit, new SpotifyCallback<Pager<SavedAlbum>>() {
			@Override
			public void failure(SpotifyError error) {
				showLoading(false);
				isLoading = false;
				showApiError(error.getRetrofitError());
			}

			@Override
			public void success(Pager<SavedAlbum> pager, Response response) {
				showLoading(false);
				isLoading = false;
				// Loading state is reset before this check, so it is cleared even when the result
				// is dropped. A detached fragment can no longer use getString or its views.
				if (getActivity() == null) return;

				//1ページ目
				if (mAlbumlistPager == null) {
					mAlbumlistPager = pager;
					mSpotifyAlbumListAdapter.setAlbumlistPager(mAlbumlistPager);
				} else {
					//追加分
					mAlbumlistPager.items.addAll(pager.items);
					// Storing the latest offset is what makes requestNextPage ask for the
					// following page; total stays as reported by the first response.
					mAlbumlistPager.limit = pager.limit;
					mAlbumlistPager.offset = pager.offset;
				}

				//全て取得済みならローディングアイコンを消す
				mSpotifyAlbumListAdapter.setShowLoading(!isAllLoaded());

				//件数とローディングアイコンが変わるので全体を更新
				mSpotifyAlbumListAdapter.notifyDataSetChanged();

				if (mAlbumlistPager.total == 0) {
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
		// True once the merged item count reaches the server's total, for example 40 items with
		// total 40. While the pager is still null it is false, so scrolling may start the first
		// request.
		return mAlbumlistPager != null && mAlbumlistPager.items.size() >= mAlbumlistPager.total;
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

		mSpotifyAlbumListAdapter = new SpotifyAlbumListAdapter(mItemClickListener);
		recycler.setAdapter(mSpotifyAlbumListAdapter);
		recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Fires when the last visible position is the adapter's final one, for example
				// position 19 of 20 items. The isLoading check keeps repeated scroll events from
				// requesting the same offset twice.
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
