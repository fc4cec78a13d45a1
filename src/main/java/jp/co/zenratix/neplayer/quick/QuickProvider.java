/*
 * Content provider serving one SQLite table, tblQuick, through two URI forms: setting/ for the
 * whole table and setting/# for one row. Each operation matches the URI first. For the row form,
 * it replaces the caller's selection with an _ID match on the last path segment. Writes notify
 * observers of the given URI, and query results register for those notifications.
 */
package jp.co.zenratix.neplayer.quick;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import jp.co.zenratix.neplayer.ProductDefine;

public class QuickProvider extends ContentProvider {
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	private static final int QUICK = 1;
	/**
	 * Row-form match codes add this offset, so isID can recognise them with one comparison;
	 * QUICK_ID is 0x10001, which is at least 0x10000.
	 */
	private static final int ID_OFFSET = 0x10000;
	private static final int QUICK_ID = ID_OFFSET + 1;

    /**
     * Lite builds take their authority from the package prefix plus ".quick".
     */
    public static final String AUTHORITY = ProductDefine.isLite() ? ProductDefine.getPackagePrefix() + ".quick" : "jp.co.zenratix.neplayer.quick";
	private static final Uri BASE_URI = Uri.parse( ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY );

	static {
	    // ここにコンテントプロバイダーの追加を行う
	    URI_MATCHER.addURI(BASE_URI.getAuthority(), "setting/", QUICK);
	    URI_MATCHER.addURI(BASE_URI.getAuthority(), "setting/#", QUICK_ID);
	}

	/**
	 * テーブル名を取得(IDつきは無視)
	 * @param matchedUri UriMatch済みの値
	 * @return テーブル名
	 */
	private static String getTableName(final int matchedUri) {
		switch (matchedUri) {
		case QUICK:
		case QUICK_ID:
			return "tblQuick";
		default:
			// Unmatched codes give an empty name; the callers here reach this only with QUICK or
			// QUICK_ID.
			return "";
		}
	}

	/**
	 * テーブルにIDがついているか
	 * @param matchedUri UriMatch済みの値
	 * @return IDがついている場合はtrue
	 */
	private static final boolean isID(final int matchedUri) {
		return matchedUri >= ID_OFFSET;
	}

	private QuickSQLiteOpenHelper mHelper;

    public QuickSQLiteOpenHelper getOpenHelper(){
    	return mHelper;
    }

    @Override
    public boolean onCreate() {
    	mHelper = new QuickSQLiteOpenHelper(getContext());
        return true;
    }

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final int matchedUri = URI_MATCHER.match(uri);
		final ContentResolver resolver = getContext().getContentResolver();
		final SQLiteDatabase db = getOpenHelper().getWritableDatabase();
		int count = 0;
		switch (matchedUri) {
		case QUICK:
		case QUICK_ID:
            final String table = getTableName(matchedUri);
            if (isID(matchedUri)) {
            	selectionArgs = new String[]{uri.getLastPathSegment()};
                selection = "_ID = ?";
            }
            count = db.delete(table, selection, selectionArgs);
            resolver.notifyChange(uri, null);
            break;
		}
		// An unmatched URI deletes nothing, sends no notification and returns 0.
		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		final int matchedUri = URI_MATCHER.match(uri);
		final ContentResolver resolver = getContext().getContentResolver();
		final SQLiteDatabase db = getOpenHelper().getWritableDatabase();

		switch (matchedUri) {
		case QUICK:
		{
            // replace inserts the row, or replaces a row that conflicts with it on a unique
            // constraint; a failure returns -1, which becomes a null result.
            final long id = db.replace(getTableName(matchedUri), null, values);
			if (id >= 0) {
				final Uri inserted = Uri.withAppendedPath(uri, String.valueOf(id));
				// Observers of the table URI are notified, not observers of the new row's URI.
				resolver.notifyChange(uri, null);
				return inserted;
			} else {
				return null;
			}
		}
		// Inserts are accepted only on the table URI; the row form returns null.
		default: return null;
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		final ContentResolver resolver = getContext().getContentResolver();
		final SQLiteDatabase db = getOpenHelper().getReadableDatabase();
		Cursor cursor = null;
		final int matchedUri = URI_MATCHER.match(uri);
		switch (matchedUri) {
		// UriMatcher.NO_MATCH is -1, so an unknown URI gives a null cursor.
		case -1:
			break;
		default:
	        String table = getTableName(matchedUri);
	        if (isID(matchedUri)) {
	            selectionArgs = new String[]{uri.getLastPathSegment()};
	            selection = "_ID = ?";
	        }
	        cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	        // Registering the URI lets this cursor learn of later writes that notify the same URI.
	        cursor.setNotificationUri(resolver, uri);
	        break;
        }
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		final int matchedUri = URI_MATCHER.match(uri);
		final ContentResolver resolver = getContext().getContentResolver();
		final SQLiteDatabase db = getOpenHelper().getWritableDatabase();
		int count = 0;
        switch (matchedUri) {
    	case QUICK:
    	case QUICK_ID:
    	{
        	final String table = getTableName(matchedUri);
        	if (isID(matchedUri)) {
                selectionArgs = new String[]{uri.getLastPathSegment()};
                selection = "_ID = ?";
            }
            count = db.update(table, values, selection, selectionArgs);
            resolver.notifyChange(uri, null);
        	break;
    	}
        }
        return count;
	}
}
