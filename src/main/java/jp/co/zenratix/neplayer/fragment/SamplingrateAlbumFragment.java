/*
 * Lists the albums that match a bit depth and sampling rate and opens the album that is tapped.
 * newInstance stores both values in the fragment arguments, and onCreate reads them back.
 * onActivityCreated then uses them to choose the title, and createLoader uses them to narrow the
 * album query. Rows are mapped to Albums and grouped under kana section headers.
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

import jp.co.zenratix.neplayer.adapter.AlbumAdapter;
import jp.co.zenratix.neplayer.adapter.BaseSectionCursorAdapter;
import jp.co.zenratix.neplayer.adapter.SectionCursorAdapter;
import jp.co.zenratix.neplayer.fragment.base.KanaSectionCallback;
import jp.co.zenratix.neplayer.fragment.base.OnCreateLoaderCallback;
import jp.co.zenratix.neplayer.fragment.base.SectionLoaderSongListBaseFragment;
import jp.co.zenratix.neplayer.query2.AlbumsList;
import jp.co.zenratix.neplayer.type.StorageType;
import jp.co.zenratix.neplayer.util.Albums;
import jp.co.zenratix.neplayer.util.AudioFileUtil;
import jp.co.zenratix.neplayer.util.ILoaderResult;
import jp.co.zenratix.neplayer_ver2.R;

public class SamplingrateAlbumFragment extends SectionLoaderSongListBaseFragment<Albums> implements OnCreateLoaderCallback<Albums> {
	public static final String TAG = SamplingrateAlbumFragment.class.getName();
	/**
	 * Both fields are read from arguments in onCreate and stay 0 when no arguments were set.
	 */
	private int mSamplingrate; /* サンプリングレート */
	private int mBit; /* ビット深度 */

	public static SamplingrateAlbumFragment newInstance(int samplingrate, int bit) {
		SamplingrateAlbumFragment fragment = new SamplingrateAlbumFragment();
		// Stores the filter in the arguments Bundle rather than only in fields, because Android
		// keeps arguments when it recreates the fragment.
		fragment.setArguments(createBundle(samplingrate, bit));
		return fragment;
	}

	public static Bundle createBundle(int samplingrate, int bit) {
		Bundle bundle = new Bundle();
		bundle.putInt("mSamplingrate", samplingrate);
		bundle.putInt("mBit", bit);
		return bundle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setOnCreateLoaderCallback(this);

		// Guards a fragment built without newInstance. getInt returns 0 for a missing key.
		if (getArguments()!= null) {
			mSamplingrate = getArguments().getInt("mSamplingrate");
			mBit = getArguments().getInt("mBit");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_samplingrate_album, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Builds the title from the filter values only when AudioFileUtil counts them as high
		// resolution; for example, mBit 24 gives "24bit/" followed by the formatted rate, and
		// other values get the generic label.
		if (!AudioFileUtil.isHighResolution(mSamplingrate, mBit)) {
			changeTitle(getString(R.string.label_other_samplingrate));
		} else {
			changeTitle(mBit + "bit/" + AudioFileUtil.getSamplingrateString(mSamplingrate));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Passes the Albums object at the tapped position to selectAlbum.
		selectAlbum(getCursorAdapter().getDataAtPosition(position));
	}

	@Override
	public Loader<Cursor> createLoader(Bundle args) {
		int storageType = StorageType.convMediaStoreStorageType(getCurrentStorageType());
		// Arguments are positional: two -1 values, then mBit, then mSamplingrate, so swapping the
		// last two would filter on the wrong values.
		return AlbumsList.createAlbumsCursorLoader(getActivity(), storageType, -1, -1, mBit, mSamplingrate);
	}

	@Override
	public ILoaderResult<Albums> createLoaderResult() {
		// Maps cursor rows to Albums objects. The -1 is passed as given.
		return new AlbumsList.AlbumsLoaderResult(getResources(), -1);
	}

	@Override
	public BaseSectionCursorAdapter<Albums> createAdapter() {
		// Creates the adapter with a null cursor.
		return new AlbumAdapter(getActivity(), null, true);
	}

	@Override
	public SectionCursorAdapter.ISectionCallback createSectionCallback() {
		return new KanaSectionCallback() {

			@Override
			public String getSectionColumn() {
				return AlbumsList.AlbumsLoaderResult.getSectionColumn();
			}
		};
	}

	@Override
	protected String storageGroupType() {
		// Returns "NONE" as the storage grouping type for the base class.
		return "NONE";
	}

	/**
	 * Requires a TextView empty view in fragment_samplingrate_album.
	 */
	@Override
	public void setEmptyText(CharSequence text) {
		((TextView) getListView().getEmptyView()).setText(text);
	}

}
