/*
 * Shows tracks that match a search text for the search kind given by mSearchType. Three parallel
 * switches use that kind to choose the title, the cursor loader and the playback query, and each
 * switch throws IllegalArgumentException on any value except 0, 1 or 2. A tap starts playback at
 * that row, using a query of the same kind plus the adapter's position list. Rows are mapped by
 * MusicList.MusicLoaderResult for every kind.
 */
package jp.co.zenratix.neplayer.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.content.Loader;

import jp.co.zenratix.neplayer.adapter.SectionCursorAdapter;
import jp.co.zenratix.neplayer.fragment.base.KanaSectionCallback;
import jp.co.zenratix.neplayer.fragment.base.OnCreateLoaderCallback;
import jp.co.zenratix.neplayer.query2.AlbumsList;
import jp.co.zenratix.neplayer.query2.ArtistsList;
import jp.co.zenratix.neplayer.query2.MusicList;
import jp.co.zenratix.neplayer.query2.QueryParameter;
import jp.co.zenratix.neplayer.type.StorageType;
import jp.co.zenratix.neplayer.util.ILoaderResult;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.MusicLoaderResultBase;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer_ver2.R;

public class SearchDetailFragment extends SelectMusicBaseFragment implements OnCreateLoaderCallback<Music> {

	public static final String TAG = SearchDetailFragment.class.getName();

	/**
	 * Default values, which onCreate replaces with the arguments.
	 */
	private String mSearchText = "";
	/* 0: アルバム, 1: アーティスト, 2: 曲 */
	private int mSearchType = 0;

	// NOTE:Empty constructor is required for fragment subclasses.
	public SearchDetailFragment() {
	}

	public static SearchDetailFragment newInstance(String searchText, int searchType) {
		SearchDetailFragment fragment = new SearchDetailFragment();
		fragment.setArguments(createBundle(searchText, searchType));
		return fragment;
	}

	public static Bundle createBundle(String searchText, int searchType) {
		Bundle bundle = new Bundle();
		bundle.putString("mSearchText", searchText);
		bundle.putInt("mSearchType", searchType);
		return bundle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setOnCreateLoaderCallback(this);

		// Requires arguments; a fragment made with the empty constructor and no setArguments
		// throws NullPointerException here. A missing "mSearchText" key yields null.
		mSearchText = getArguments().getString("mSearchText");
		mSearchType = getArguments().getInt("mSearchType");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_search_detail, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		String title = null;
		// For example, mSearchType 1 selects the artist title, and 3 throws when the activity is
		// created.
		switch (mSearchType) {
		case 0:
			title = getString(R.string.title_activity_search_album);
			break;
		case 1:
			title = getString(R.string.title_activity_search_artist);
			break;
		case 2:
			title = getString(R.string.title_activity_search_music);
			break;
		default:
			throw new IllegalArgumentException();
		}
		changeTitle(title);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Music music = getCursorAdapter().getDataAtPosition(position);
		final int storageType = StorageType.convMediaStoreStorageType(getCurrentStorageType());
		QueryParameter queryParam = null;
		// Must stay in step with the switch in createLoader so that the playback query returns the
		// same rows, in the same order, as the list.
		switch (mSearchType) {
		case 0:
			queryParam = AlbumsList.createQueryAlbumSearch(storageType, mSearchText);
			break;
		case 1:
			queryParam = ArtistsList.createQueryArtistSearch(storageType, mSearchText);
			break;
		case 2:
			queryParam = MusicList.createQueryMusicSearch(storageType, mSearchText);
			break;
		default:
			throw new IllegalArgumentException();
		}

		// Passes the adapter's position list along with the index and count, unlike
		// RecentlyMusicFragment, which passes null.
		PlayContentEx playContent = new PlayContentEx(position, getCursorAdapter().getCount(), music, queryParam,
				(MusicLoaderResultBase) createLoaderResult(), getCursorAdapter().getPositionList());

		selectMusic(playContent);
	}

	@Override
	public Loader<Cursor> createLoader(Bundle args) {
		int storageType = StorageType.convMediaStoreStorageType(getCurrentStorageType());
		// Each kind has its own loader factory, and all three take the same storage type and
		// search text.
		switch (mSearchType) {
		case 0:
			return AlbumsList.createAlbumSearchCursorLoader(getActivity(), storageType, mSearchText);
		case 1:
			return ArtistsList.createArtistSearchCursorLoader(getActivity(), storageType, mSearchText);
		case 2:
			return MusicList.createMusicSearchCursorLoader(getActivity(), storageType, mSearchText);
		default:
			throw new IllegalArgumentException();
		}
	}

	@Override
	public ILoaderResult<Music> createLoaderResult() {
		// onListItemClick casts this to MusicLoaderResultBase, so any replacement must keep that
		// supertype.
		return new MusicList.MusicLoaderResult(getResources());
	}

	@Override
	public SectionCursorAdapter.ISectionCallback createSectionCallback() {
		// Groups results under kana section headers using the music loader's section column, even
		// for album and artist searches.
		return new KanaSectionCallback() {

			@Override
			public String getSectionColumn() {
				return MusicList.MusicLoaderResult.getSectionColumn();
			}
		};
	}

	/**
	 * Requires fragment_search_detail's empty view to be a TextView.
	 */
	@Override
	public void setEmptyText(CharSequence text) {
		((TextView) getListView().getEmptyView()).setText(text);
	}

}
