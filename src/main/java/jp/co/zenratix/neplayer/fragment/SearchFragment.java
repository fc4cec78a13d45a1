/*
 * Runs a text search over albums, artists and songs on the current storage and shows the results
 * in an expandable list, with one group for each result type that has at least one match. search()
 * counts the matches for each type and builds a group cursor from the types that have any. It
 * records which group position each type (0 album, 1 artist, 2 music) takes in the SaveParams held
 * in the arguments, saves the query text there too and restarts the loaders that already exist.
 * Loader ids equal the type numbers, so onLoadFinished maps a loader back to its group and hands
 * the child rows to the adapter. Child clicks turn the group position back into a type and forward
 * the pick to the host activity.
 */
package jp.co.zenratix.neplayer.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.io.Serializable;
import java.util.HashMap;

import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.adapter.SearchAdapter;
import jp.co.zenratix.neplayer.fragment.base.OnSongListSearchListener;
import jp.co.zenratix.neplayer.fragment.base.SongListBaseFragment;
import jp.co.zenratix.neplayer.query2.AlbumsList;
import jp.co.zenratix.neplayer.query2.ArtistsList;
import jp.co.zenratix.neplayer.query2.MusicList;
import jp.co.zenratix.neplayer.type.StorageType;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer_ver2.R;

public class SearchFragment extends SongListBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	public static final String TAG = SearchFragment.class.getName();
	
	/**
	 * Arguments key for the last search text; onCreateLoader, onChangeStorage and child clicks
	 * read it back, with an empty string when no search has run yet.
	 */
	private final static String KEY_SEARCH_TEXT = "mSearchText";
	private static final String KEY_SAVE_PARAMS = "mSaveParams";
	
	/**
	 * Set only when the host activity implements the interface; while null, child clicks do
	 * nothing and return false.
	 */
	private OnSongListSearchListener mOnSongListSearchListener = null;

	/**
	 * Created by the first search() after the view exists and dropped in onDestroyView, so a new
	 * view gets a new adapter.
	 */
	private SearchAdapter mAdapter = null;

	/**
	 * Kept in the fragment arguments. mTypePositionSet maps each type (0 to 2) to its group
	 * position, or to Integer.MIN_VALUE when that type had no matches; search() fills it on every
	 * run.
	 */
	private static class SaveParams implements Serializable {
		private static final long serialVersionUID = 431560405244922143L;
		public HashMap<Integer, Integer> mTypePositionSet;

		/**
		 * Reverse lookup that scans types 0 to 2 for the one stored at groupPosition. Example: 0
		 * albums, 3 artists and 5 songs give {0: MIN_VALUE, 1: 0, 2: 1}, so group 1 returns type
		 * 2. A position held by no type returns Integer.MIN_VALUE.
		 */
		public int getSearchTypeAtGroupPosition(int groupPosition) {
			for (int type = 0; type < 3; type++) {
				if (mTypePositionSet.get(type) == groupPosition) {
					return type;
				}
			}
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * The new SaveParams starts with a null map; search() creates the map on its first run.
	 */
	public static Bundle createBundle() {
		Bundle bundle = new Bundle();

		bundle.putSerializable(KEY_SAVE_PARAMS, new SaveParams());

		return bundle;
	}

	public static SearchFragment newInstance() {
		SearchFragment fragment = new SearchFragment();

		fragment.setArguments(createBundle());

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_search, container, false);
		
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		mAdapter = null;
		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		mOnSongListSearchListener = null;
	}

	@Override
	protected void onChangeStorage(String oldStorage) {
		// Reruns the stored query so the counts and child rows come from the newly selected
		// storage.
		search(getArguments().getString(KEY_SEARCH_TEXT, ""));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		changeTitle(getString(R.string.title_activity_search_result));
		
		// On first creation the stored text is empty, so every count stays 0 and the list starts
		// with no groups.
		search(getArguments().getString(KEY_SEARCH_TEXT, ""));
		
		// 画面遷移情報を送る
		((NePlayerApplication) getActivity().getApplication()).sendScreenView(getActivity(), getString(R.string.title_activity_search_result));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if (activity instanceof OnSongListSearchListener) {
			mOnSongListSearchListener = (OnSongListSearchListener) activity;
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Converted on every call so a loader always queries the storage that is selected now.
		int mediaStoreStorage = StorageType.convMediaStoreStorageType(getCurrentStorageType());
		
		// Each loader id is also the key in mTypePositionSet and the _id of the group row built by
		// search().
		switch (id) {
		case 0:
			return AlbumsList.createAlbumSearchCursorLoader(getActivity(), mediaStoreStorage, getArguments().getString(KEY_SEARCH_TEXT, ""));
		case 1:
			return ArtistsList.createArtistSearchCursorLoader(getActivity(), mediaStoreStorage, getArguments().getString(KEY_SEARCH_TEXT, ""));
		case 2:
			return MusicList.createMusicSearchCursorLoader(getActivity(), mediaStoreStorage, getArguments().getString(KEY_SEARCH_TEXT, ""));
		default:
			return null;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader == null) {
			return;
		}
		
		// Clears only the children of the group that belongs to the loader being reset.
		int groupPosition = ((SaveParams) getArguments().getSerializable(KEY_SAVE_PARAMS)).mTypePositionSet.get(loader.getId());
		
		if (mAdapter != null) {
			mAdapter.setChildrenCursor(groupPosition, null);
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		if (cursorLoader == null) {
			return;
		}
		
		// A null or already closed cursor is dropped instead of being wrapped for the adapter.
		if (cursor == null || cursor.isClosed()) {
			return;
		}
		
		// fragmentが非活性状態なら処理しない
		if (!isResumed()) {
			return;
		}
		
		int loaderId = cursorLoader.getId();

		// The wrapper carries the loader id so the adapter knows whether the rows are albums,
		// artists or songs.
		SearchAdapter.SearchCursor searchCursor = new SearchAdapter.SearchCursor(cursor, loaderId);
		
		int groupPosition = ((SaveParams) getArguments().getSerializable(KEY_SAVE_PARAMS)).mTypePositionSet.get(loaderId);

		if (mAdapter != null) {
			mAdapter.setChildrenCursor(groupPosition, searchCursor);
		}
	}

	public void search(String searchText) {
		int mediaStoreStorage = StorageType.convMediaStoreStorageType(getCurrentStorageType());
		
		int albumCount = 0;
		int artistCount = 0;
		int musicCount = 0;

		// Blank or whitespace-only text skips the count queries, so all counts stay 0 and no group
		// rows are added.
		if (searchText.trim().length() > 0) {
			albumCount = AlbumsList.getAlbumSearchCount(getActivity(), mediaStoreStorage, searchText);
			artistCount = ArtistsList.getArtistSearchCount(getActivity(), mediaStoreStorage, searchText);
			musicCount = MusicList.getMusicSearchCount(getActivity(), mediaStoreStorage, searchText);
		}

		// セーブデータ初期化
		SaveParams saveParams = (SaveParams) getArguments().getSerializable(KEY_SAVE_PARAMS);
		// The map is created once and then overwritten entry by entry, so all three types always
		// have a value after this method.
		if (saveParams.mTypePositionSet == null) {
			saveParams.mTypePositionSet = new HashMap<Integer, Integer>();
		}
		
		// Next free group position; it only advances when a type adds a row, so positions stay
		// contiguous. Example: counts 0, 4 and 2 put artists at group 0 and songs at group 1.
		int cnt = 0;

		// Group row columns: type id, match count, search text and storage.
		String[] titles = new String[]{
				"_id",
				"_count",
				"_word",
				"_storage"};
		
		MatrixCursor groupCursor = new MatrixCursor(titles);

		if (albumCount > 0) {
			groupCursor.addRow(new Object[]{
					0,
					albumCount,
					searchText,
					mediaStoreStorage});
			saveParams.mTypePositionSet.put(0, cnt);
			cnt++;
		} else {
			saveParams.mTypePositionSet.put(0, Integer.MIN_VALUE);
		}

		if (artistCount > 0) {
			groupCursor.addRow(new Object[]{
					1,
					artistCount,
					searchText,
					mediaStoreStorage});
			saveParams.mTypePositionSet.put(1, cnt);
			cnt++;
		} else {
			saveParams.mTypePositionSet.put(1, Integer.MIN_VALUE);
		}

		if (musicCount > 0) {
			groupCursor.addRow(new Object[]{
					2,
					musicCount,
					searchText,
					mediaStoreStorage});
			// Music is the last group, so cnt needs no further step.
			saveParams.mTypePositionSet.put(2, cnt);
		} else {
			saveParams.mTypePositionSet.put(2, Integer.MIN_VALUE);
		}

		// The first call builds the adapter and wires the list listeners; later calls only swap in
		// the new group cursor.
		if (mAdapter == null) {
			mAdapter = new SearchAdapter(groupCursor, getActivity(), listenerAdapter);
			((ExpandableListView) getListView()).setAdapter(mAdapter);
			((ExpandableListView) getListView()).setGroupIndicator(null);
			((ExpandableListView) getListView()).setOnGroupClickListener(listenerGroupClick);
			((ExpandableListView) getListView()).setOnChildClickListener(listenerChildClick);
		} else {
			mAdapter.setGroupCursor(groupCursor);
		}

		// Stored before the loaders restart because onCreateLoader reads the text from the
		// arguments.
		getArguments().putString(KEY_SEARCH_TEXT, searchText);

		// refreshLoader restarts only loaders that are already live. Loaders not yet created are
		// started later through startLoader, when the adapter asks for a group's children.
		refreshLoader(0);
		refreshLoader(1);
		refreshLoader(2);
	}
	
	/**
	 * The adapter asks for a type's children, and the loader whose id equals that type is started
	 * or restarted.
	 */
	private final SearchAdapter.OnSearchAdapterListener listenerAdapter = new SearchAdapter.OnSearchAdapterListener() {
		@Override
		public void refreshChildList(int type) {
			startLoader(type);
		}
	};
	
	private final ExpandableListView.OnGroupClickListener listenerGroupClick = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// Returning false leaves expand and collapse to ExpandableListView.
			return false;
		}
	};

	private final ExpandableListView.OnChildClickListener listenerChildClick = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			int mediaStoreStorage = StorageType.convMediaStoreStorageType(getCurrentStorageType());
			
			// Turns the clicked group back into its type with the map written by the last
			// search().
			int searchType = ((SaveParams) getArguments().getSerializable(KEY_SAVE_PARAMS)).getSearchTypeAtGroupPosition(groupPosition);

			if (mOnSongListSearchListener == null) {
				return false;
			}
			
			if (searchType == 0) {
				mOnSongListSearchListener.searchDetail(SearchFragment.this, getArguments().getString(KEY_SEARCH_TEXT, ""), searchType, mAdapter.getAlbumData(groupPosition, childPosition));
			} else if (searchType == 1) {
				mOnSongListSearchListener.searchDetail(SearchFragment.this, getArguments().getString(KEY_SEARCH_TEXT, ""), searchType, mAdapter.getArtistData(groupPosition, childPosition));
			} else if (searchType == 2) {
				// For songs, the detail request gets a PlayContentEx built from the clicked
				// position, the group's child count, the song, the music search query for the
				// current text and storage, and a MusicLoaderResult.
				PlayContentEx content =
						new PlayContentEx(
								childPosition,
								mAdapter.getChildrenCount(groupPosition),
								mAdapter.getMusicData(groupPosition, childPosition),
								MusicList.createQueryMusicSearch(mediaStoreStorage, getArguments().getString(KEY_SEARCH_TEXT, "")),
								new MusicList.MusicLoaderResult(getResources()),
								null);
				mOnSongListSearchListener.searchDetail(SearchFragment.this, getArguments().getString(KEY_SEARCH_TEXT, ""), searchType, content);
			}
			
			return false;
		}
	};
	
	@Override
	public void setEmptyText(CharSequence text) {
		((TextView) getListView().getEmptyView()).setText(text);
	}
	
	/**
	 * Restarts a live loader so it queries again with the current arguments, and otherwise creates
	 * it with initLoader; the isAdded check keeps the LoaderManager from being used while the
	 * fragment is detached.
	 */
	private void startLoader(int id) {
		if (!isAdded()) {
			return;
		}
		
		Loader<Cursor> loader = getLoaderManager().getLoader(id);
		
		if (loader != null && !loader.isReset()) {
			getLoaderManager().restartLoader(id, null, this);
		} else {
			getLoaderManager().initLoader(id, null, this);
		}
	}

	/**
	 * Like startLoader, but a loader that does not exist yet or was reset is left alone.
	 */
	private void refreshLoader(int id) {
		if (!isAdded()) {
			return;
		}
		Loader<Cursor> loader = getLoaderManager().getLoader(id);
		if (loader != null && !loader.isReset()) {
			getLoaderManager().restartLoader(id, null, this);
		}
	}
}
