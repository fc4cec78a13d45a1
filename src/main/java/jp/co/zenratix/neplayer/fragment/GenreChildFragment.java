/*
 * Shows the artists of one genre as a kana-sectioned list that fills one page of the genre pager.
 * newInstance stores the genre Category in the arguments. onCreate restores it and registers this
 * object as the loader callback, so createLoader can query artists for the current storage and
 * that genre's id. An ArtistAdapter presents the rows. Tapping a row passes its Artists item to
 * selectArtist.
 */
package jp.co.zenratix.neplayer.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.content.Loader;

import jp.co.zenratix.neplayer.adapter.ArtistAdapter;
import jp.co.zenratix.neplayer.adapter.BaseSectionCursorAdapter;
import jp.co.zenratix.neplayer.adapter.SectionCursorAdapter;
import jp.co.zenratix.neplayer.fragment.base.KanaSectionCallback;
import jp.co.zenratix.neplayer.fragment.base.OnCreateLoaderCallback;
import jp.co.zenratix.neplayer.fragment.base.SectionLoaderSongListBaseFragment;
import jp.co.zenratix.neplayer.query2.ArtistsList;
import jp.co.zenratix.neplayer.query2.MusicList;
import jp.co.zenratix.neplayer.type.StorageType;
import jp.co.zenratix.neplayer.util.Artists;
import jp.co.zenratix.neplayer.util.Category;
import jp.co.zenratix.neplayer.util.ILoaderResult;
import jp.co.zenratix.neplayer.util.MusicLoaderResultBase;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * ジャンル別の子供アーティストリストフラグメント.
 */
public class GenreChildFragment extends SectionLoaderSongListBaseFragment<Artists> implements
		OnCreateLoaderCallback<Artists> {

	static public final String TAG = GenreChildFragment.class.getName();

	/**
	 * Restored in onCreate; createLoader dereferences it, so the fragment must be created through
	 * newInstance.
	 */
	private Category mGenre;

	private View viewTopDivider;

	/**
	 * シンプルにインスタンスを取得します.
	 */
	public static GenreChildFragment newInstance(Category category) {
		GenreChildFragment fragment = new GenreChildFragment();
		Bundle args = new Bundle();
		// The key "mGenre" must match the one onCreate reads back.
		args.putSerializable("mGenre", category);
		fragment.setArguments(args);
		return fragment;
	}

	public BaseSectionCursorAdapter<Artists> createAdapter() {
		return new ArtistAdapter(getActivity(), null, true);
	}

	public Loader<Cursor> createLoader(Bundle args) {
		// Converts the app's storage selection to a MediaStore storage value and limits artists to
		// this page's genre id.
		int storageType = StorageType.convMediaStoreStorageType(getCurrentStorageType());
		return ArtistsList.createArtistsCursorLoader(getActivity(), storageType,
				mGenre.getGenre_id());
	}

	public ILoaderResult<Artists> createLoaderResult() {
		return new ArtistsList.ArtistsLoaderResult(getResources());
	}

	/**
	 * A song-level loader result, separate from the artist result that createLoaderResult returns.
	 */
	public MusicLoaderResultBase createMusicLoaderResult() {
		return new MusicList.MusicLoaderResult(getResources());
	}

	public SectionCursorAdapter.ISectionCallback createSectionCallback() {
		// Groups artists into kana sections using the section column ArtistsList reports.
		return new KanaSectionCallback() {
			@Override
			public String getSectionColumn() {
				return ArtistsList.ArtistsLoaderResult.getSectionColumn();
			}
		};
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes this fragment the source of the loader, loader-result and section callbacks for
		// the base list fragment.
		setOnCreateLoaderCallback(this);
		if (getArguments() != null) {
			mGenre = (Category) getArguments().getSerializable("mGenre");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the format container layout; setEmptyText relies on that layout's list having a
		// TextView as its empty view.
		View view = inflater.inflate(R.layout.fragment_format_container,
				container, false);

		viewTopDivider = view.findViewById(R.id.viewTopDivider);

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The adapter maps the clicked position to its Artists row.
		Artists item = (Artists) getCursorAdapter().getDataAtPosition(position);
		selectArtist(item);
	}

	@Override
	public void setEmptyText(CharSequence text) {
		// Assumes the empty view set up by the inflated layout is a TextView.
		TextView textView = (TextView) getListView().getEmptyView();
		textView.setText(text);
	}
}
