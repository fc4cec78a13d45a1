/*
 * Defines the single SQLite table that stores quick-setting entries and creates it the first time
 * the "quick.db" file is opened. When the schema version changes, the table is dropped and
 * rebuilt, so stored entries are discarded rather than migrated. The nested column-name interfaces
 * supply the names used both in the CREATE statement and by any code that reads or writes rows.
 */
package jp.co.zenratix.neplayer.quick;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * クイックセッティング用の SQLiteOpenHelper
 * 
 */
public class QuickSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * "_id" is the key column name that Android cursor adapters expect.
     */
    public static interface COLUMN_BASE {
        public static final String _ID = "_id";
    }

    /**
     * Changing or adding a name here changes the CREATE statement only. Existing databases get the
     * new table only when DB_VERSION is raised, which runs onUpgrade.
     */
    public static interface QUICK_COLUMN extends COLUMN_BASE {
        public static final String QUICK_ORDER      = "QUICK_ORDER";
        public static final String TITLE            = "TITLE";
        public static final String LOCATION         = "LOCATION";
        public static final String DISPLAY_LOCATION = "DISPLAY_LOCATION";
        public static final String STORAGE_TYPE     = "STORAGE_TYPE";
        public static final String IS_MUSIC         = "IS_MUSIC";
        public static final String TAP              = "TAP";
        public static final String REPEAT           = "REPEAT";
        public static final String SHUFFLE          = "SHUFFLE";
        public static final String EQUALIZER        = "EQUALIZER";
        public static final String USB              = "USB";
        public static final String QUICK_HOLDER     = "QUICK_HOLDER";
    }

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which deletes every
     * stored entry.
     */
    private static final int DB_VERSION = 1;

    private static final String DB_NAME = "quick.db";

    public static final String TABLE_QUICK = "tblQuick";

    /**
     * Flags and small codes (tap, repeat) are INTEGER columns because SQLite has no boolean type.
     * AUTOINCREMENT stops the ids of deleted rows from being handed out again.
     */
    private static final String TABLE_QUICK_CREATE = "CREATE TABLE " + TABLE_QUICK + " ("
            + QuickSQLiteOpenHelper.QUICK_COLUMN._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + QuickSQLiteOpenHelper.QUICK_COLUMN.QUICK_ORDER + " INTEGER, "
            + QuickSQLiteOpenHelper.QUICK_COLUMN.TITLE + " TEXT, "
            + QuickSQLiteOpenHelper.QUICK_COLUMN.LOCATION + " TEXT, "
            + QuickSQLiteOpenHelper.QUICK_COLUMN.DISPLAY_LOCATION + " TEXT, "
            + QuickSQLiteOpenHelper.QUICK_COLUMN.STORAGE_TYPE + " TEXT, "
            + QuickSQLiteOpenHelper.QUICK_COLUMN.IS_MUSIC + " INTEGER, "
            + QuickSQLiteOpenHelper.QUICK_COLUMN.TAP + " INTEGER, "
            + QuickSQLiteOpenHelper.QUICK_COLUMN.REPEAT + " INTEGER, "
            + QuickSQLiteOpenHelper.QUICK_COLUMN.SHUFFLE + " INTEGER, "
            + QuickSQLiteOpenHelper.QUICK_COLUMN.EQUALIZER + " INTEGER, "
            + QuickSQLiteOpenHelper.QUICK_COLUMN.USB + " INTEGER, "
            + QuickSQLiteOpenHelper.QUICK_COLUMN.QUICK_HOLDER + " INTEGER" +
            ");";

    public QuickSQLiteOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only once, when the database file is first created.
        db.execSQL(TABLE_QUICK_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both statements share one try block. A failing DROP therefore also skips the CREATE, and
        // any exception is swallowed so the upgrade still completes.
        try {
            db.execSQL("DROP TABLE " + TABLE_QUICK);
            db.execSQL(TABLE_QUICK_CREATE);
        } catch (Exception ignore) { }
    }
}
