/*
 * Shows one artist's albums in a three-column grid, fetched page by page by artist id. Albums that
 * share a name are reduced to the first one seen. The id and display name arrive through the
 * Bundle built by createBundle and are read in onCreate, before onActivityCreated uses them for
 * the title and the first request. Each response passes through removeDuplicateAlbum, whose name
 * map and counter last for the fragment's lifetime. The result is then merged into
 * mAlbumlistPager, which the adapter and click listener share. A page emptied entirely by
 * de-duplication triggers the next request at once.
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
import java.util.HashMap;
import java.util.List;

import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.spotify.SpotifyUtils;
import jp.co.zenratix.neplayer.spotify.api.SpotifyApiHelper;
import jp.co.zenratix.neplayer.spotify.view.adapter.SpotifyArtistAlbumListAdapter;
import jp.co.zenratix.neplayer_ver2.R;

import kaaes.spotify.webapi.android.models.Album;
import kaaes.spotify.webapi.android.models.Pager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SpotifyArtistAlbumlistFragment extends SpotifyBaseFragment {
	public static final String TAG = SpotifyArtistAlbumlistFragment.class.getName();

	/**
	 * Keys shared by createBundle and onCreate; both must use the same strings, or the values read
	 * back are null.
	 */
	private final static String KEY_ARTIST_ID = "mArtistId";
	private final static String KEY_ARTIST_NAME = "mArtistName";

	private final int PAGER_LIMIT = SpotifyUtils.getPagingLimit();
	private RecyclerView recycler;
	private GridLayoutManager gridLayoutManager;
	private SpotifyArtistAlbumListAdapter mSpotifyArtistAlbumListAdapter;
	private boolean isLoading;
	private String mArtistId;
	private String mArtistName;
	private Pager<Album> mAlbumlistPager;
	private View.OnClickListener mItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// NO_POSITION means the tapped view is not laid out; the position otherwise indexes
			// straight into the merged, de-duplicated items.
			int position = recycler.getChildLayoutPosition(v);
			if (position == RecyclerView.NO_POSITION) return;
			selectSpotifyAlbum(mAlbumlistPager.items.get(position));
		}
	};

	public static SpotifyArtistAlbumlistFragment newInstance(String artistId, String artistName) {
		SpotifyArtistAlbumlistFragment fragment = new SpotifyArtistAlbumlistFragment();
		fragment.setArguments(createBundle(artistId, artistName));
		return fragment;
	}

	public static Bundle createBundle(String artistId, String artistName){
		Bundle args = new Bundle();
		args.putString(KEY_ARTIST_ID, artistId);
		args.putString(KEY_ARTIST_NAME, artistName);

		return args;
	}

	public SpotifyArtistAlbumlistFragment() {
		super();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		changeTitle(mArtistName);

		((NePlayerApplication) getActivity().getApplication())
				.sendScreenView(getActivity(), getString(R.string.title_activity_playlist));

		// The kept pager is given to the adapter that onCreateView just recreated, so returning to
		// this fragment does not fetch again.
		if (mAlbumlistPager == null) {
			requestNextPage();
		} else {
			mSpotifyArtistAlbumListAdapter.setAlbumlistPager(mAlbumlistPager);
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
			mArtistId = getArguments().getString(KEY_ARTIST_ID);
			mArtistName = getArguments().getString(KEY_ARTIST_NAME);
		}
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
		if (mAlbumlistPager == null) {
			showLoading(true);

			getArtistAlbumList(0, PAGER_LIMIT);
		} else {
			// The offset counts raw server positions, so it advances by PAGER_LIMIT even when
			// de-duplication removed some albums from that page.
			getArtistAlbumList(mAlbumlistPager.offset + PAGER_LIMIT, PAGER_LIMIT);
		}
	}

	//重複したアルバムの累計数
	private int mDuplicateCount = 0;
	//アルバム名ごとのアルバム
	private HashMap<String, Album> uniqueAlbumMap = new HashMap<String, Album>();
	//重複を削除
	private void removeDuplicateAlbum(Pager<Album> pager) {
		// Keeps the first album seen for each name across all pages and strips later ones from
		// this page. Example: the map holds A and the page is A, B, B; A is counted and marked, B
		// is stored, and the second B is counted and marked. The accumulated duplicate count, not
		// only this page's, is then subtracted from the page's total.
		if (pager != null) {
			List<Album> delList = new ArrayList<>();
			for (Album item: pager.items) {
				String name = item.name;
				boolean isContains =  uniqueAlbumMap.get(name) != null;
				if (isContains) {
					mDuplicateCount ++;
					delList.add(item);
					continue;
				}
				uniqueAlbumMap.put(name, item);
			}
			pager.total -= mDuplicateCount;
			// Deletions are collected and removed after the loop because removing from items while
			// iterating over it would throw ConcurrentModificationException.
			pager.items.removeAll(delList);
		}
	}

	private void getArtistAlbumList (int offset, int limit) {
		isLoading = true;
		SpotifyApiHelper.getInstance(getActivity()).getArtistAlbumsList(offset, limit, mArtistId, new Callback<Pager<Album>>() {
			@Override
			public void failure(RetrofitError retrofitError) {
				showLoading(false);
				isLoading = false;
				showApiError(retrofitError);
			}

			@Override
			public void success(Pager<Album> pager, Response response) {
				showLoading(false);
				isLoading = false;
				if (getActivity() == null) return;

				// Size taken before de-duplication, so a page the server sent empty can be told
				// apart from one that removeDuplicateAlbum emptied.
				int beforeSize = pager.items.size();
				removeDuplicateAlbum(pager);
				//1ページ目
				if (mAlbumlistPager == null) {
					mAlbumlistPager = pager;
					mSpotifyArtistAlbumListAdapter.setAlbumlistPager(mAlbumlistPager);
				} else {
					//追加分
					mAlbumlistPager.items.addAll(pager.items);
					mAlbumlistPager.limit = pager.limit;
					mAlbumlistPager.offset = pager.offset;
					// removeDuplicateAlbum lowers each page's total, so the latest value replaces
					// the stored one and isAllLoaded compares against it.
					mAlbumlistPager.total = pager.total;
				}

				//全て取得済みならローディングアイコンを消す
				mSpotifyArtistAlbumListAdapter.setShowLoading(!isAllLoaded());

				//件数とローディングアイコンが変わるので全体を更新
				mSpotifyArtistAlbumListAdapter.notifyDataSetChanged();

				// The grid is hidden together with the empty label; the else branch shows it again
				// once a later response reports a non-zero total.
				if (mAlbumlistPager.total == 0) {
					showNoItem(getString(R.string.label_list_noitem));
					recycler.setVisibility(View.GONE);
				} else if (recycler.getVisibility() != View.VISIBLE) {
					recycler.setVisibility(View.VISIBLE);
				}

				//重複の削除で今回分が空になった場合は次を呼ぶ
				if (!isAllLoaded() && beforeSize != 0 && pager.items.size() == 0) {
					requestNextPage();
				}
			}
		});
	}

	/**
	 * 全て取得したか
	 */
	private boolean isAllLoaded() {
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

		mSpotifyArtistAlbumListAdapter = new SpotifyArtistAlbumListAdapter(mItemClickListener);
		recycler.setAdapter(mSpotifyArtistAlbumListAdapter);
		recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Loads more only when no request is pending and the last adapter position, for
				// example 19 of 20, is visible.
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
