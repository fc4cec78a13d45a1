/*
 * Lists the artists on the current storage in a kana-sectioned list and passes the tapped artist
 * to selectArtist. The loader, its result mapper, the adapter and the section callback come from
 * this fragment's overrides. onCreate registers the fragment as the base class's
 * OnCreateLoaderCallback.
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

import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.adapter.ArtistAdapter;
import jp.co.zenratix.neplayer.adapter.BaseSectionCursorAdapter;
import jp.co.zenratix.neplayer.adapter.SectionCursorAdapter;
import jp.co.zenratix.neplayer.fragment.base.KanaSectionCallback;
import jp.co.zenratix.neplayer.fragment.base.OnCreateLoaderCallback;
import jp.co.zenratix.neplayer.fragment.base.SectionLoaderSongListBaseFragment;
import jp.co.zenratix.neplayer.query2.ArtistsList;
import jp.co.zenratix.neplayer.type.StorageType;
import jp.co.zenratix.neplayer.util.Artists;
import jp.co.zenratix.neplayer.util.ILoaderResult;
import jp.co.zenratix.neplayer_ver2.R;

public class ArtistFragment extends SectionLoaderSongListBaseFragment<Artists> implements OnCreateLoaderCallback<Artists> {
	public static final String TAG = ArtistFragment.class.getName();
	
	/**
	 * Built with an empty argument bundle, so each instance carries no settings of its own.
	 */
	public static ArtistFragment newInstance()
	{
		ArtistFragment fragment = new ArtistFragment();
		fragment.setArguments(createBundle());
		return fragment;
	}
	
	public static Bundle createBundle()
	{
		Bundle args = new Bundle();
		
		return args;
	}
	
	/**
	 * Kept public and empty because the framework re-creates fragments through the no-argument
	 * constructor; any state has to travel in the arguments bundle.
	 */
	public ArtistFragment()
	{
	}

	@Override
    public BaseSectionCursorAdapter<Artists> createAdapter() {
		return new ArtistAdapter(getActivity(), null, true);
	}

	@Override
	public Loader<Cursor> createLoader(Bundle args) {
		// The current storage type is translated with convMediaStoreStorageType before it reaches
		// the artist query; the third argument is fixed at -1.
		int type = StorageType.convMediaStoreStorageType(getCurrentStorageType());
		return ArtistsList.createArtistsCursorLoader(getActivity(), type, -1);
	}

	@Override
	public ILoaderResult<Artists> createLoaderResult() {
		return new ArtistsList.ArtistsLoaderResult(getResources());
	}

	@Override
	public SectionCursorAdapter.ISectionCallback createSectionCallback() {
		// Kana sections are built from the column that ArtistsLoaderResult names, so the section
		// column always matches the loader result's mapping.
		SectionCursorAdapter.ISectionCallback p = new KanaSectionCallback() {
			@Override
			public String getSectionColumn() {
				return ArtistsList.ArtistsLoaderResult.getSectionColumn();
			}
		};
		return p;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		changeTitle(getString(R.string.title_activity_artist));
		// The cast requires the application class to be NePlayerApplication; one title string
		// serves both the visible title and the screen-view report.
		final NePlayerApplication app =
				(NePlayerApplication) getActivity().getApplication();
		app.sendScreenView(getActivity(), getString(R.string.title_activity_artist));
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setOnCreateLoaderCallback(this);
    }	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_artist, container, false);
		return root;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The adapter is cast to its generic base to read the Artists object behind the tapped
		// position, after the base click handling has run.
		Artists item = (Artists)((BaseSectionCursorAdapter<?>)getCursorAdapter()).getDataAtPosition(position);
		selectArtist(item);
	}

	/**
	 * The layout's empty view must be a TextView; a missing or differently typed empty view makes
	 * this throw.
	 */
	@Override
	public void setEmptyText(CharSequence text) {
		((TextView)getListView().getEmptyView()).setText(text);
	}
}
