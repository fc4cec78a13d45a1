/*
 * Shows a fixed menu of one or two entries, built in memory, and passes taps to the host activity
 * through OnMoraSongListListener. A loader builds a MatrixCursor with _id and name columns. The
 * adapter reads name through MoraSelectMenuLoaderResult, and list clicks are forwarded by position
 * to selectPurchase or selectHistory. The listener is held only from onAttach to onDetach, and
 * only if the activity implements it.
 */
package jp.co.zenratix.neplayer.mora;

import android.app.Activity;
import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import jp.co.zenratix.neplayer.ProductDefine;
import jp.co.zenratix.neplayer.fragment.base.AppBaseListFragment;
import jp.co.zenratix.neplayer.util.AbstractCursorLoader;
import jp.co.zenratix.neplayer.util.ILoaderResult;
import jp.co.zenratix.neplayer_ver2.R;

public class MoraSelectMenuFragment extends AppBaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * The column name must match the one created in MoraSelectMenuCursorLoader.createCursor.
	 */
	private static class MoraSelectMenuLoaderResult implements ILoaderResult<String> {

		@Override
		public String getData(Cursor cursor) {
			return cursor.getString(cursor.getColumnIndex("name"));
		}
		
	}
	
	private static class MoraSelectMenuCursorLoader extends AbstractCursorLoader {

		public MoraSelectMenuCursorLoader(Context context) {
			super(context, null);
		}

		@Override
		protected AbstractCursor createCursor(Context context, Object[] params) {
			// CursorAdapter needs the _id column. Row ids count up from 0, and the extra first row
			// is added only for one product variation, so the menu has two rows there and one
			// otherwise.
			MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "name"});
			long viewId = 0;
			if ("ASUS".equals(ProductDefine.getVariation())) {
				cursor.addRow(new Object[]{viewId++, context.getString(R.string.IDS_LINK_LBL_E_ONKYO)});
			}
			cursor.addRow(new Object[]{viewId++, context.getString(R.string.IDS_LBL_IMPORT_FILTER_HALF_YEAR)});
			return cursor;
		}
		
	}
	
	private static final int LOADER_ID = 0;
	public static final String TAG = MoraSelectMenuFragment.class.getName();

	private MoraSelectMenuAdapter mAdapter;
	private int mStoreType = 1;
	
	/**
	 * The key written here is the one onCreateView reads back.
	 */
	public static Bundle createBundle(int storeType) {
		Bundle bundle = new Bundle();
		bundle.putInt("mStoreType", storeType);
		return bundle;
	}
	
	private static Loader<Cursor> createMoraSelectCursorLoader(Context context) {
		return new MoraSelectMenuCursorLoader(context);
	}

	public static MoraSelectMenuFragment newInstance(int storeType) {
		MoraSelectMenuFragment fragment = new MoraSelectMenuFragment();
		fragment.setArguments(createBundle(storeType));
		return fragment;
	}
	
	private OnMoraSongListListener mOnMoraSongListListener = null;
	
	protected void changeTitle(String title) {
		if (mOnMoraSongListListener != null) {
			mOnMoraSongListListener.onTitleChanged(this, title);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onAttach runs before this, so the listener is already set if the activity provides one.
		changeTitle(getString(R.string.IDS_LBL_PURCHASE_OR_HISTORY));
		mAdapter = new MoraSelectMenuAdapter(getActivity(), null, true);
		setListAdapter(mAdapter);
		// initLoader reuses an existing loader with id 0 instead of creating a new one.
		getLoaderManager().initLoader(LOADER_ID, null, this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnMoraSongListListener) {
			mOnMoraSongListListener = (OnMoraSongListListener)activity;
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return createMoraSelectCursorLoader(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_select_menu_mora, container, false);
		Bundle arguments = getArguments();
		// This expects arguments from newInstance or createBundle; if the key is absent, getInt
		// returns 0.
		mStoreType = arguments.getInt("mStoreType");
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mOnMoraSongListListener = null;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (mOnMoraSongListListener != null) {
			// Position 0 calls selectPurchase, position 1 calls selectHistory, and other positions
			// do nothing; there is no action when no listener is attached.
			switch(position) {
			case 0:
				mOnMoraSongListListener.selectPurchase(this);
				break;
			case 1:
				mOnMoraSongListListener.selectHistory(this);
				break;
			}
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The loader result is set before swapCursor so bindView can extract the name as soon as
		// rows bind.
		mAdapter.setLoaderResult(new MoraSelectMenuLoaderResult());
		mAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Swapping in null removes the adapter's reference to the loader's cursor, so the list no
		// longer reads from it.
		if (mAdapter != null) {
			mAdapter.swapCursor(null);
		}
	}

}
