/*
 * Shows the sampling-rate entries found on the current storage and forwards a tapped entry to
 * selectSamplingrate. As in the other list fragments, onCreate registers the fragment as its
 * loader callback. createLoader, createLoaderResult and createAdapter then supply the cursor, the
 * row mapping and the adapter. No parameters are needed, so newInstance attaches an empty Bundle,
 * and the view reuses the fragment_playlists layout.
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
import jp.co.zenratix.neplayer.adapter.BaseCursorAdapter;
import jp.co.zenratix.neplayer.adapter.SamplingrateAdapter;
import jp.co.zenratix.neplayer.fragment.base.LoaderSongListBaseFragment;
import jp.co.zenratix.neplayer.fragment.base.OnCreateLoaderCallback;
import jp.co.zenratix.neplayer.query2.SamplingrateList;
import jp.co.zenratix.neplayer.type.StorageType;
import jp.co.zenratix.neplayer.util.ILoaderResult;
import jp.co.zenratix.neplayer.util.SamplingrateItem;
import jp.co.zenratix.neplayer_ver2.R;

public class SamplingrateFragment extends LoaderSongListBaseFragment<SamplingrateItem> implements OnCreateLoaderCallback<SamplingrateItem> {

	public static final String TAG = SamplingrateFragment.class.getName();

	//	NOTE:Empty constructor is required for fragment subclasses.
	public SamplingrateFragment() {
	}

	public static SamplingrateFragment newInstance() {
		SamplingrateFragment fragment = new SamplingrateFragment();
		// Attaches an empty Bundle so that getArguments() returns non-null even with no
		// parameters.
		fragment.setArguments(createBundle());
		return fragment;
	}

	public static Bundle createBundle() {
		Bundle bundle = new Bundle();
		return bundle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setOnCreateLoaderCallback(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_playlists, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The same title string is used both for the on-screen title and for the screen-view
		// report below.
		changeTitle(getString(R.string.title_activity_samplingrate));

		// 画面表示を送信
		((NePlayerApplication) getActivity().getApplication()).sendScreenView(getActivity(), getString(R.string.title_activity_samplingrate));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Indexes the adapter's data by list position to get the tapped entry.
		SamplingrateItem item = getCursorAdapter().getDataAtPosition(position);
		selectSamplingrate(item);
	}

	@Override
	public Loader<Cursor> createLoader(Bundle args) {
		int storageType = StorageType.convMediaStoreStorageType(getCurrentStorageType());
		// The only filter is the converted storage type; no rate or bit depth narrows this query.
		return SamplingrateList.createSamplingrateCursorLoader(getActivity(), storageType);
	}

	@Override
	public ILoaderResult<SamplingrateItem> createLoaderResult() {
		// Unlike the album and music results, this mapper takes no Resources.
		return new SamplingrateList.SamplingrateLoaderResult();
	}

	@Override
	public BaseCursorAdapter<SamplingrateItem> createAdapter() {
		// Creates the adapter with a null cursor.
		return new SamplingrateAdapter(getActivity(), null, true);
	}

	/**
	 * Requires the empty view in fragment_playlists to be a TextView.
	 */
	@Override
	public void setEmptyText(CharSequence text) {
		((TextView) getListView().getEmptyView()).setText(text);
	}

}
