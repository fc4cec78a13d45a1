/*
 * Shows one album's header and its track list, loading more tracks as the user scrolls. The album
 * comes from the arguments in onCreate; onCreateView builds the views and the adapter, and
 * onActivityCreated either shows the tracks the album already carries or fetches the album details
 * first. The scroll listener asks for the next page when the last row is visible, and isLoading
 * keeps a second request from starting while one is in flight. Each page is appended to
 * mAlbum.tracks, which the adapter, the header and the click handler all read. Tracks marked not
 * playable are dropped from each response and subtracted from its total, and isAllLoaded compares
 * against that total.
 */
package jp.co.zenratix.neplayer.spotify.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.spotify.SpotifyUtils;
import jp.co.zenratix.neplayer.spotify.api.SpotifyApiHelper;
import jp.co.zenratix.neplayer.spotify.view.adapter.SpotifyAlbumSongListAdapter;
import jp.co.zenratix.neplayer.spotify.view.adapter.SpotifyBaseSongListAdapter;
import jp.co.zenratix.neplayer.util.ImageUtil;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer.util.SpotifyPlayContentBuilder;
import jp.co.zenratix.neplayer.util.StringUtil;
import jp.co.zenratix.neplayer_ver2.R;

import kaaes.spotify.webapi.android.models.Album;
import kaaes.spotify.webapi.android.models.Pager;
import kaaes.spotify.webapi.android.models.Track;
import kaaes.spotify.webapi.android.models.TrackSimple;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SpotifyAlbumSonglistFragment extends SpotifyBaseSongListFragment {

	public static final String TAG = SpotifyAlbumSonglistFragment.class.getName();

	private static final String BUNDLE_KEY_ALBUM = "album";
	private Album mAlbum;

	private RecyclerView recycler;
	private TextView textViewAlbumNum;
	private TextView textViewAlbumTitle;
	private TextView textViewArtist;
	private ImageView imageViewAlbum;
	private RelativeLayout layoutAlbum;

	private SpotifyAlbumSongListAdapter mSpotifyAlbumSongListAdapter;
	private LinearLayoutManager linearLayoutManager;
	private boolean isLoading;
	/**
	 * Page size for every follow-up track request, taken from SpotifyUtils once per fragment.
	 */
	private final int PAGER_LIMIT = SpotifyUtils.getPagingLimit();

	public static Bundle createBundle(Album album) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(BUNDLE_KEY_ALBUM, album);
		return bundle;
	}

	public static SpotifyAlbumSonglistFragment newInstance(Album album) {
		SpotifyAlbumSonglistFragment fragment = new SpotifyAlbumSonglistFragment();
		Bundle bundle = createBundle(album);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public SpotifyBaseSongListAdapter getBaseSonListAdapter() {
		return mSpotifyAlbumSongListAdapter;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// mAlbum must be non-null here; onCreate sets it only when arguments exist, so the
		// fragment has to be built with newInstance or createBundle.
		changeTitle(mAlbum.name);

		// An album that already carries a track page is shown at once; otherwise the full details
		// are fetched.
		if (mAlbum.tracks != null && mAlbum.tracks.items != null) {
			mSpotifyAlbumSongListAdapter.setAlbum(mAlbum);
			// The loader row stays while fewer tracks are held than the total.
			mSpotifyAlbumSongListAdapter.setShowLoading(!isAllLoaded());
			mSpotifyAlbumSongListAdapter.notifyDataSetChanged();
			setAlbumInfo();
		} else {
			getAlbumDetails();
		}

		// Reports a screen view under the album title string each time the activity is created.
		NePlayerApplication application = (NePlayerApplication)getActivity().getApplication();
		application.sendScreenView(getActivity(), getString(R.string.title_activity_album));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mAlbum = getArguments().getParcelable(BUNDLE_KEY_ALBUM);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_spotify_album, container, false);
		initView(view);
		initRecycler();
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	// Loads the next page once the last item becomes visible
	private RecyclerView.OnScrollListener mScrollListener =
			new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// onScrolled fires many times per gesture, so the isLoading check keeps overlapping
			// page requests from starting.
			if (!isLoading() && !isAllLoaded()) {
				int totalItemCount = linearLayoutManager.getItemCount();
				int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
				// While more remain, the last adapter position is the loader row: with 20 tracks
				// plus the loader the count is 21, and seeing position 20 starts the next page.
				if (lastVisibleItem == totalItemCount - 1) {
					requestNextPage();
				}
			}
		}
	};

	private View.OnClickListener mItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The position can be negative when the tapped view is no longer laid out, and then
			// the tap is ignored.
			int position = recycler.getChildLayoutPosition(view);
			if (position < 0) {
				return;
			}

			// The whole loaded track list goes to playback together with the tapped index, so play
			// starts at that row and carries on through the album.
			PlayContentEx ex = SpotifyPlayContentBuilder.create()
					.setAlbumTracks(mAlbum, mAlbum.tracks.items)
					.setInitialPlayIndex(position)
					.build();
			selectSpotifyMusic(ex);
		}
	};

	private void getAlbumDetails() {
		showLoading(true);
		SpotifyApiHelper.getInstance(getActivity()).getAlbumDetails(mAlbum.id, new Callback<Album>() {
			@Override
			public void success(Album album, Response response) {
				showLoading(false);
				// The fragment may have been detached while the request ran, so views are not
				// touched after that.
				if (getActivity() == null) return;

				// Tracks are filtered before the album is stored, so the adapter never sees tracks
				// marked not playable.
				removeNonPlayableTracks(album);

				mAlbum = album;
				mSpotifyAlbumSongListAdapter.setAlbum(mAlbum);
				mSpotifyAlbumSongListAdapter.setShowLoading(!isAllLoaded());
				mSpotifyAlbumSongListAdapter.notifyDataSetChanged();
				setAlbumInfo();
				// An album left with no tracks after filtering shows the no-item message instead
				// of the list.
				if (mAlbum.tracks.items.size() == 0) {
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
				showApiError(error);
			}
		});
	}

	private void getAlbumSongList(int offset, final int limit) {
		// Set before the request and cleared in both callbacks, so the scroll listener waits for
		// this page.
		isLoading = true;

		SpotifyApiHelper.getInstance(getActivity()).getAlbumSongs(offset, limit,
				mAlbum.id, new Callback<Pager<Track>>() {
			@Override
			public void success(Pager<Track> songlist, Response response) {
				showLoading(false);
				isLoading = false;
				if (getActivity() == null) return;

				// The size before filtering tells a page that came back empty apart from one
				// emptied by the removal below.
				int beforeSize = songlist.items.size();
				removeNonPlayableTracks(songlist);

				// New tracks are appended, while offset, limit and total are replaced by the
				// latest page's values, which requestNextPage and isAllLoaded read.
				mAlbum.tracks.items.addAll(songlist.items);
				mAlbum.tracks.offset = songlist.offset;
				mAlbum.tracks.limit = songlist.limit;
				mAlbum.tracks.total = songlist.total;

				mSpotifyAlbumSongListAdapter.setShowLoading(!isAllLoaded());
				mSpotifyAlbumSongListAdapter.setAlbum(mAlbum);
				// The whole list is refreshed so the appended tracks and the loading row are
				// counted again.
				mSpotifyAlbumSongListAdapter.notifyDataSetChanged();
				if (mAlbum.tracks.total == 0) {
					showNoItem(getString(R.string.label_list_noitem));
				} else {
					if (recycler.getVisibility() != View.VISIBLE) {
						recycler.setVisibility(View.VISIBLE);
					}
				}

				setAlbumInfo();
				// A page emptied by the removal adds no row to scroll to, so the next one is asked here.
				if (!isAllLoaded() && beforeSize != 0 && songlist.items.size() == 0) {
					requestNextPage();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				showLoading(false);
				// Clearing the flag on failure lets a later scroll try the same page again.
				isLoading = false;
				showApiError(error);
			}
		});
	}

	private void initRecycler() {
		// The adapter is created here, and onActivityCreated runs after onCreateView, so it exists
		// before it is filled.
		linearLayoutManager = new LinearLayoutManager(getActivity());
		recycler.setLayoutManager(linearLayoutManager);
		mSpotifyAlbumSongListAdapter = new SpotifyAlbumSongListAdapter(mItemClickListener);
		recycler.setAdapter(mSpotifyAlbumSongListAdapter);
		recycler.addOnScrollListener(mScrollListener);
	}

	private void initView(View view) {
		recycler = (RecyclerView)view.findViewById(R.id.recycler);
		textViewAlbumTitle = (TextView)view.findViewById(R.id.textViewAlbumTitle);
		textViewArtist = (TextView)view.findViewById(R.id.textViewArtist);
		imageViewAlbum = (ImageView)view.findViewById(R.id.imageViewAlbum);
		textViewAlbumNum = (TextView)view.findViewById(R.id.textViewAlbumNum);
		layoutAlbum = (RelativeLayout)view.findViewById(R.id.layoutAlbum);
		// The header stays hidden until setAlbumInfo has album data to show.
		layoutAlbum.setVisibility(View.GONE);
	}

	private boolean isAllLoaded() {
		// Loading is finished once the held tracks reach the total; for example, 18 tracks against
		// a total of 18 is done, and a null track page never is.
		return mAlbum.tracks != null && mAlbum.tracks.items.size() >= mAlbum.tracks.total;
	}

	private boolean isLoading() {
		return isLoading;
	}

	/**
	 * A running count shared by both removal methods; it only grows for the life of the fragment.
	 */
	private int mTotalNonPlayableRemovedCount = 0;
	private void removeNonPlayableTracks(Album album) {
		if (album.tracks.items == null) {
			return;
		}

		List<TrackSimple> remove = new ArrayList<>();
		for (TrackSimple str : album.tracks.items) {
			// Only tracks whose is_playable is explicitly false are removed; a null flag keeps the
			// track.
			if (str != null && str.is_playable != null && !str.is_playable) {
				remove.add(str);
				mTotalNonPlayableRemovedCount++;
			}
		}
		// The album total is lowered by the running count of all tracks removed so far, not only
		// those removed from this album.
		album.tracks.total -= mTotalNonPlayableRemovedCount;
		album.tracks.items.removeAll(remove);
	}

	private void removeNonPlayableTracks(Pager<Track> pager) {
		if (pager.items == null) {
			return;
		}

		List<Track> remove = new ArrayList<>();
		for (Track str : pager.items) {
			if (str != null && str.is_playable != null && !str.is_playable) {
				remove.add(str);
				mTotalNonPlayableRemovedCount++;
			}
		}
		// The page total is lowered by the running count of all removals made so far in this
		// fragment.
		pager.total -= mTotalNonPlayableRemovedCount;
		pager.items.removeAll(remove);
	}

	private void requestNextPage() {
		// The next offset comes from the last page's offset plus limit rather than the list size,
		// because removed tracks make the list shorter than the server position: offset 0 and
		// limit 20 with 2 removed leave 18 tracks, but the next request starts at 20.
		getAlbumSongList(mAlbum.tracks.offset + mAlbum.tracks.limit, PAGER_LIMIT);
	}

	private void setAlbumInfo() {
		if (mAlbum != null) {
			layoutAlbum.setVisibility(View.VISIBLE);
			textViewAlbumTitle.setText(mAlbum.name);
			if (mAlbum.artists.size() > 0) {
				textViewArtist.setText(mAlbum.artists.get(0).name);
			} else {
				// The artist view is hidden when the album has no artists, and nothing in this
				// code shows it again.
				textViewArtist.setVisibility(View.GONE);
			}

			long time = 0;
			// Durations are summed over the loaded tracks only, so while pages remain the time
			// covers fewer tracks than the count shown beside it.
			for (int i = 0; i < mAlbum.tracks.items.size(); ++i) {
				time += mAlbum.tracks.items.get(i).duration_ms;
			}
			String timeString = String.format(getString(R.string.label_album_all_time),
					mAlbum.tracks.total, StringUtil.timeToLengthString(time));
			textViewAlbumNum.setText(timeString);

			// With no album image the header image view is left unchanged.
			if (mAlbum.images.size() > 0) {
				ImageUtil.loadImageUrlCenterCrop(mAlbum.images.get(0).url,
						R.drawable.shape_gray_placeholder, imageViewAlbum);
			}
		} else {
			layoutAlbum.setVisibility(View.GONE);
		}
	}
}
