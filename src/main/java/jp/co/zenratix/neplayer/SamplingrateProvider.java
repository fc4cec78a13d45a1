/*
 * Exposes the samplingrate table of the MusicInfoDBHelper database as a content provider, with one
 * URI for the whole table and one for a single row by _id. onCreate opens a writable database kept
 * in db for all later operations, the static UriMatcher sorts each incoming URI into one of the
 * two forms, and writes notify observers of the URI they used.
 */
package jp.co.zenratix.neplayer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import jp.co.zenratix.neplayer.util.MusicInfoDBHelper;

@Deprecated
public class SamplingrateProvider extends ContentProvider {
    /**
     * Its authority is registered in the matcher with two paths: samplingrate for the table and
     * samplingrate/# for a numeric row id.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://jp.co.zenratix.neplayer.samplingrateprovider/samplingrate");
    
	private static final int SAMPLINGRATE = 1;
    private static final int SAMPLINGRATE_ID = 2;
    private static final UriMatcher matcher;
    
    SQLiteDatabase db;
    
    static {
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(CONTENT_URI.getAuthority(), "samplingrate", SAMPLINGRATE);
        matcher.addURI(CONTENT_URI.getAuthority(), "samplingrate/#", SAMPLINGRATE_ID);
    }
    
    /**
     * Column names of the samplingrate table for callers building projections and ContentValues;
     * within this class only _ID is used.
     */
    public static final class Columns {
    	public static final String FREQUENCY = "frequency";
    	public static final String BITRATE = "bitrate";
    	public static final String MUSIC_ID = "music_id";
    	public static final String _ID = "_id";
    	public static final String FORMAT_TYPE= "formattype";
    	public static final String BIT = "bit";


    	public static final String MUSIC_URL = "music_url";
    	public static final String ALBUM_ID = "album_id";
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int result;
        // The row-id form replaces any caller selection with _id = last path segment, so
        // .../samplingrate/5 deletes only row 5; an unmatched URI deletes nothing and notifies no
        // one.
        switch (matcher.match(uri)) {
            case SAMPLINGRATE_ID:
                selection = Columns._ID + " = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                result = db.delete("samplingrate", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case SAMPLINGRATE:
                result = db.delete("samplingrate", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                result = 0;
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts for any URI without matching it; on success the new row id is appended, e.g. id
        // 12 gives .../samplingrate/12, while -1 from a failed insert returns null without
        // notifying.
        long id = db.insert("samplingrate", null, values);
        if (id >= 0) {
            Uri result = Uri.withAppendedPath(uri, String.valueOf(id));
            getContext().getContentResolver().notifyChange(result, null);
            return result;
        }
        return null;
    }

    @Override
    public boolean onCreate() {
    	MusicInfoDBHelper sqlHelper = new MusicInfoDBHelper(getContext());
        // The database is opened once when the provider is created, and every query and write
        // afterwards uses this same db.
        db = sqlHelper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor result = null;
        switch (matcher.match(uri)) {
            // No break: the id form rewrites the selection and falls through to the shared table
            // query; an unmatched URI returns a null cursor.
            case SAMPLINGRATE_ID:
                selection = Columns._ID + " = ?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
            case SAMPLINGRATE:
                result = db.query("samplingrate", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            default:

                break;
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int result;
        switch (matcher.match(uri)) {
	        case SAMPLINGRATE_ID:
	            selection = Columns._ID + " = ?";
	            selectionArgs = new String[]{uri.getLastPathSegment()};
	            result = db.update("samplingrate", values, selection, selectionArgs);
	            break;
	        case SAMPLINGRATE:
	            result = db.update("samplingrate", values, selection, selectionArgs);
	            break;
            default:
                // An unmatched URI returns 0 before the notification below, which runs for both
                // matched forms.
                return 0;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }
}
