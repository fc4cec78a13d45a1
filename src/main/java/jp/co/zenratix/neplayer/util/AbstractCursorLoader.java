package jp.co.zenratix.neplayer.util;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import androidx.loader.content.AsyncTaskLoader;

/**
 * Loader that delivers the {@link AbstractCursor} built by {@link #createCursor(Context, Object[])}
 * and reloads it when the cursor's content changes.
 */
public abstract class AbstractCursorLoader extends AsyncTaskLoader<Cursor> {
    private Cursor mCursor;
    private Object[] mParams;

    /* Runs on a worker thread */
    @Override
    public Cursor loadInBackground() {
    	AbstractCursor cursor = createCursor(getContext(), mParams);
        // Ensure the cursor window is filled.
        cursor.getCount();
        // The observer forces a reload when this cursor's content changes.
        cursor.registerContentObserver(mObserver);
        return cursor;
    }

    abstract protected AbstractCursor createCursor(Context context, Object[] param);

    /* Runs on the UI thread */
    @Override
    public void deliverResult(Cursor cursor) {
        if (isReset()) {
            // An async load occurred while the loader was stopped. We
            // need to close the cursor here to prevent a resource leak.
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        // The old cursor is closed only after the new one has been delivered, so callbacks never
        // hold a closed cursor. The same cursor delivered again is not closed.
        Cursor oldCursor = mCursor;
        mCursor = cursor;

        if (isStarted()) {
            super.deliverResult(cursor);
        }

        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    /**
     * The same params array is passed to every createCursor call.
     */
    public AbstractCursorLoader(Context context, Object[] params) {
        super(context);
		mParams = params;
    }

    /**
     * Starts an asynchronous load of the cursor data. When the result is ready the callbacks
     * will be called on the UI thread. If a previous load has been completed and is still valid
     * the result may be passed to the callbacks immediately.
     *
     * Must be called from the UI thread
     */
    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        // Reloads when the content changed while the loader was stopped, or when nothing has
        // loaded yet.
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    /**
     * Must be called from the UI thread
     */
    /* Runs on the UI thread */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        // The result of a cancelled load is never delivered, so it is closed here.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }

    final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
}
