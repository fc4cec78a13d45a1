/*
 * Loads, on a background thread, the SamplingrateProvider rows whose music_url starts with a
 * storage path, and returns a MatrixCursor counting how many rows share each bit depth and
 * sampling rate. loadInBackground builds that summary. deliverResult caches it in mCursor and
 * closes the cursor it replaces. onStartLoading, onCanceled and onReset reuse, discard or close
 * the cached cursor as the loader starts, is cancelled or is reset. The result cursor watches the
 * provider URI, so a change there makes the loader query again.
 */
package jp.co.zenratix.neplayer.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zenratix.neplayer.SamplingrateProvider;

@Deprecated
public class SamplingrateListCursorLoader extends AsyncTaskLoader<Cursor>{
    /**
     * Last delivered result, owned by this loader, which closes it when it is replaced or the
     * loader is reset.
     */
    private Cursor mCursor;
    private String mStrogePath;
    /**
     * Registered on each result cursor so that a provider change forces a new load.
     */
    final Loader<Cursor>.ForceLoadContentObserver mObserver = new ForceLoadContentObserver();

	public SamplingrateListCursorLoader(Context context,String strogepath) {
		super(context);
        mStrogePath = strogepath;
	}

	@SuppressLint("UseSparseArrays")
	@Override
	public Cursor loadInBackground() {
        Uri supportUri = SamplingrateProvider.CONTENT_URI;
		Cursor cursor = getContext().getContentResolver().query(
                supportUri,
				null,
				"music_url LIKE ?",
				new String[] { mStrogePath + "%" },
				null);
	
		if (cursor == null) {
			return null;
		}
		
		MatrixCursor data = new MatrixCursor(new String[] {"_id", "bit", "samplingrate", "count"});
		
		if (cursor.moveToFirst()) {
			int index_frequency = cursor.getColumnIndex("frequency");
			int index_bit = cursor.getColumnIndex("bit");
			Map<Long, Integer> map = new HashMap<Long, Integer>();

			// key: bit in the upper 32 bits, frequency in the lower 32 bits
			do {
				// Packs both values into one map key; for example, bit 24 and frequency 96000 give
				// (24 << 32) + 96000, which the loop below unpacks by shifting right 32 and
				// masking the low 32 bits.
				Long key = ((long)cursor.getInt(index_bit)) << 32;
				key += cursor.getInt(index_frequency);
				Integer count = map.get(key);
				if (count != null) {
					map.put(key, count + 1);
				} else {
					map.put(key, 1);
				}
			} while (cursor.moveToNext());
			cursor.close();

			List<Map.Entry<Long, Integer>> entryList = new ArrayList<Map.Entry<Long, Integer>>(map.entrySet());
			Collections.sort(entryList, new Comparator<Map.Entry<Long, Integer>>() {
				@Override
				public int compare(Map.Entry<Long, Integer> item1, Map.Entry<Long, Integer> item2) {
					// Descending key order lists higher bit depths first and, within one bit
					// depth, higher frequencies first.
					return item2.getKey().compareTo(item1.getKey());
				}
			});
			
			int index = 1;
			int lowresolutionCount = 0;
			if (!entryList.isEmpty()) {
				for (Map.Entry<Long, Integer> entry : entryList) {
			         int bit = (int)((long)entry.getKey() >> 32);
			         int samplingrate = (int) ((long)entry.getKey() & 0xffffffffL);

			         // get bit/samplingrate
                    if (AudioFileUtil.isHighResolution(samplingrate, bit)) {
                        data.addRow(new Object[]{index++, bit, samplingrate, entry.getValue()});
                    } else {
                        // Combinations that AudioFileUtil.isHighResolution rejects get no row of
                        // their own; their counts are summed here.
                        lowresolutionCount += entry.getValue();
                    }
				}
			}
			if (lowresolutionCount > 0) {
				// The summed count is added last, with bit and samplingrate set to 0, and only
				// when it is nonzero.
				data.addRow(new Object[]{index++, 0, 0, lowresolutionCount});
			}
		} else {
			// With no matching rows, the result is an empty MatrixCursor.
			cursor.close();
		}
		
		if (data != null) {
			data.getCount();
			data.registerContentObserver(mObserver);
			// Change notifications on the provider URI reach this cursor's observers, including
			// mObserver.
			data.setNotificationUri(getContext().getContentResolver(), supportUri);
		}
		return data;
	}
	
	@Override
	public void deliverResult(Cursor data) {
	    // A reset loader keeps no results, so a late result is closed instead of cached.
	    if (isReset()) {
	        // An async query came in while the loader is stopped
	        if (data != null) {
	            data.close();
	        }
	        return;
	    }
	    Cursor oldCursor = mCursor;
	    mCursor = data;
	
	    if (isStarted()) {
	        super.deliverResult(data);
	    }
	
	    // The old cursor is closed only after the new one is delivered, and is kept open when
	    // onStartLoading redelivers the same cursor.
	    if (oldCursor != null && oldCursor != data && !oldCursor.isClosed()) {
	    	oldCursor.close();
	    }
	}

	@Override
	protected void onStartLoading() {
	
	    if (mCursor != null) {
	        deliverResult(mCursor);
	    }
	    // A new query runs only if the content changed while the loader was stopped or nothing is
	    // cached.
	    if (takeContentChanged() || mCursor == null) {
	        forceLoad();
	    }
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(Cursor cursor) {
	    // A cancelled load's result is never cached, so it is closed here.
	    if (cursor != null && !cursor.isClosed()) {
	    	cursor.close();
	    }
	}

	@Override 
	protected void onReset() {
		super.onReset();
		onStopLoading();
		
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
	    }
	    mCursor = null;
	}
}
