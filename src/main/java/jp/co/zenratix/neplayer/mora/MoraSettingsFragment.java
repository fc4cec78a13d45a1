package jp.co.zenratix.neplayer.mora;

import android.annotation.SuppressLint;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.zenratix.neplayer.adapter.SectionCursorAdapter;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.fragment.base.AppBaseListFragment;
import jp.co.zenratix.neplayer.fragment.base.ListSectionCallback;
import jp.co.zenratix.neplayer.util.AbstractCursorLoader;
import jp.co.zenratix.neplayer.util.ILoaderResult;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * Shows a sectioned list of date-range filters plus a sign-out entry, built in memory by a cursor
 * loader and read back into MoraSettingItem objects. The store type argument, read in
 * onCreateView, sets the oldest year offered, and onActivityCreated then starts the loader, so the
 * type is known before onCreateLoader runs. A tap on a range sends a new MoraSettings to the
 * attached activity and pops this fragment. A tap on sign-out asks the activity to sign out.
 */
public class MoraSettingsFragment extends AppBaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public final static String TAG = MoraSettingsFragment.class.getName();
    private static final int LOADER_ID = 0;
    private MoraSettingsAdapter mAdapter;
    private OnMoraSongListListener mOnMoraSongListListener = null;
    /**
     * Stays 1 until onCreateView reads the argument, and getOldestYear depends on it.
     */
    private int mStoreType = 1;

    public MoraSettingsFragment() {
    }

    /**
     * The key here must match the one onCreateView reads back.
     */
    public static Bundle createBundle(final int storeType) {
        Bundle args = new Bundle();
        args.putInt("mStoreType", storeType);
        return args;
    }
    private static Loader<Cursor> createMoraSettingsCursorLoader(Context ctx, final int oldestYear) {
        return new MoraSettingsCursorLoader(ctx, oldestYear);
    }
    
    /**
     * The section callback groups rows by the "key" column, which the loader fills with these same
     * section labels.
     */
    private static SectionCursorAdapter.ISectionCallback createSectionCallback(Context ctx) {
        return new ListSectionCallback(
                "key",
                createSectionList(ctx));
    }
    
    /**
     * Index 0 labels the date-range rows and index 1 labels the sign-out row. The loader and the
     * section callback both rely on this order.
     */
    private static List<String> createSectionList(Context ctx) {
        return Arrays.asList(ctx.getString(R.string.IDS_LBL_IMPORT_FILTER_EDIT),
        		ctx.getString(R.string.title_activity_other));
    }

    /**
     * Store type 1 goes back to 2012. Any other value stops at 2016.
     */
    private int getOldestYear() {
    	return (mStoreType == 1 ? 2012 : 2016);
    }
    
    /**
     * .ctor
     */
    public static MoraSettingsFragment newInstance(final int storeType) {
        MoraSettingsFragment fragment = new MoraSettingsFragment();
        Bundle args = createBundle(storeType);
        fragment.setArguments(args);
        return fragment;
    }
    
    protected void changeTitle(String title) {
        if (mOnMoraSongListListener != null)
        	mOnMoraSongListListener.onTitleChanged(this, title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        changeTitle(getString(R.string.IDS_LBL_IMPORT_FILTER));

        mAdapter = new MoraSettingsAdapter(getActivity(), null, true);
        setListAdapter(mAdapter);
        // A null cursor is passed first, and the rows arrive later through onLoadFinished.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnMoraSongListListener) {
        	mOnMoraSongListListener = (OnMoraSongListListener) activity;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return createMoraSettingsCursorLoader(getContext(), getOldestYear());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_mora, container, false);
        
        // This runs before onActivityCreated starts the loader, so the loader is built with the
        // right oldest year. A fragment made without newInstance has no arguments, and this line
        // would throw.
        mStoreType = getArguments().getInt("mStoreType");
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
        // Dropping the listener here means clicks and title changes after detach reach no
        // activity.
        mOnMoraSongListListener = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (mOnMoraSongListListener != null) {
        	// The listener check above means nothing happens on a click while no listener is
        	// attached.
        	MoraSettingItem item = mAdapter.getDataAtPosition(position);
        	if (item.isSignout()) {
        		mOnMoraSongListListener.requestSignout(this);
        	} else {
            	// Copies the clicked row into a new MoraSettings for the listener. For a row whose
            	// dates failed to parse, both dates are left null.
            	MoraSettings settings = new MoraSettings();
            	settings.setTitle(item.getTitle());
            	settings.setStartDate(item.getStartDate());
            	settings.setEndDate(item.getEndDate());
            	mOnMoraSongListListener.changeSettings(this, settings);

        		getFragmentManager().popBackStack();
        	}
        }
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The row parser and section callback are set before swapCursor so the adapter can turn
        // rows into items and headers when the new cursor is bound.
        mAdapter.setLoaderResult(new MoraSettingsLoaderResult(), createSectionCallback(getContext()));
        mAdapter.swapCursor(cursor);
    }
    
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter may still be null if the loader resets before onActivityCreated has created
        // it.
        if (mAdapter != null) {
            mAdapter.swapCursor(null);
        }
    }

    /**
     * Turns one cursor row back into a MoraSettingItem, using the same date pattern the loader
     * used to write it.
     */
    private static class MoraSettingsLoaderResult implements ILoaderResult<MoraSettingItem> {
        @Override
        public MoraSettingItem getData(Cursor cursor) {
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String startDate = cursor.getString(cursor.getColumnIndex("startdate"));
            String endDate = cursor.getString(cursor.getColumnIndex("enddate"));
            MoraSettingItem data = new MoraSettingItem();
            data.setTitle(title);
            // The sign-out row stores empty dates, so it gets a title only. A null date string
            // would throw here.
            if ((startDate.length() > 0) && (endDate.length() > 0)) {
            	// 日付が設定されている
            	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            	// If either date fails to parse, the error is logged and the item keeps no dates
            	// at all, because both setters come after both parses.
            	try {
            		Date startDate1 = dateFormat.parse(startDate);
            		Date endDate1 = dateFormat.parse(endDate);
					data.setStartDate(startDate1);
					data.setEndDate(endDate1);
				} catch (ParseException e) {
					LogExt.printStackTrace(e);
				}
            }
            return data;
        }
    }

    /**
     * Builds the filter list in memory and makes no database query, so the stored oldest year is
     * its only input besides the current clock.
     */
    private static class MoraSettingsCursorLoader extends AbstractCursorLoader {
    	private int mOldestYear;
    	
        public MoraSettingsCursorLoader(Context context, final int oldestYear) {
            super(context, null);
            mOldestYear = oldestYear;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected AbstractCursor createCursor(Context context, Object[] args) {
            List<String> sectionList = createSectionList(context);
        	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            MatrixCursor cursor = new MatrixCursor(new String[] {
                    "_id",
                    "key",
                    "title",
                    "startdate",
                    "enddate",
            });
            
            // The current year is read once and then counts down in the loop below.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            long id = 0;
            
            // 「直近半年間」の設定
            String startDate = dateFormat.format(MoraUtil.getDefaultStartDate());
            String endDate = dateFormat.format(MoraUtil.getDefaultEndDate());
            String title = context.getString(R.string.IDS_LBL_IMPORT_FILTER_HALF_YEAR);
            // Row 0 holds the default recent range from MoraUtil, so it matches the range
            // createDefaultSettings uses.
            cursor.addRow(new Object[] {
            		// id
            		id, 
            		// header
            		sectionList.get(0),
            		// title
            		title,
            		// startDate,endDate
            		startDate, endDate,
            });
            
            // Adds one row per year, from the current year down to the oldest year inclusive. With
            // oldest year 2016 and a current year three later, this gives four rows with ids 1 to
            // 4. If the clock were earlier than the oldest year, no year rows would be added.
            for ( ; year >= mOldestYear; year--) {
                id++;
            	Calendar sCal = Calendar.getInstance();
            	// Each year covers Jan 1 00:00:00 through Dec 31 23:59:59. Milliseconds are left
            	// at their current value, but the seconds-only format drops them.
            	sCal.set(year, Calendar.JANUARY, 1, 0, 0, 0);
            	startDate = dateFormat.format(sCal.getTime());

            	Calendar eCal = Calendar.getInstance();
            	eCal.set(year, Calendar.DECEMBER, 31, 23, 59, 59);
            	endDate = dateFormat.format(eCal.getTime());
            	// The localized template receives the year as a string.
            	title = String.format(Locale.getDefault(), context.getString(R.string.IDS_LBL_IMPORT_FILTER_YEAR), String.valueOf(year));

                cursor.addRow(new Object[] {
                		// id
                		id, 
                		// header
                		sectionList.get(0),
                		// title
                		title,
                		// startDate,endDate
                		startDate, endDate,
                });
            }

            // 「サインアウト」の設定
            ++id;
            // The sign-out id follows the last year row, which keeps _id unique. In the example
            // above it would be 5.
            title = context.getString(R.string.IDS_BTN_SIGNOUT);
            // Empty date strings mark this row as having no range. The parser skips them for that
            // reason.
            cursor.addRow(new Object[] {
            		// id
            		id, 
            		// header
            		sectionList.get(1),
            		// title
            		title,
            		// startDate,endDate
            		"", "",
            });
            
            return cursor;
        }
    }

}
