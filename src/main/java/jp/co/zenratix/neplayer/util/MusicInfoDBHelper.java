/*
 * Opens, or creates on first use, the SQLite database "musicinfodb" at version 1 and builds a
 * single table "samplingrate" of per-track audio properties: an autoincrement _id plus music id,
 * URL, album id, bit, bitrate, frequency and format type. The public table and column constants
 * let callers write queries against the same names the CREATE statement uses.
 */
package jp.co.zenratix.neplayer.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MusicInfoDBHelper extends SQLiteOpenHelper {

    /** DB */
	private static final String DB_NAME = "musicinfodb";
	private static final int DB_VERSION = 1;

    /** テーブル名 */
    public static final String TABLE_NAME = "samplingrate";

    /** カラム */
    public static final String COL_MUSIC_ID = "music_id";
    public static final String COL_MUSIC_URL = "music_url";
    public static final String COL_ALBUM_ID = "album_id";
    public static final String COL_BIT = "bit";
    public static final String COL_BITRATE = "bitrate";
    public static final String COL_FREQUENCY = "frequency";
    public static final String COL_FORMAT_TYPE = "formattype";

	/**
	 * onCreate runs this only when the database file does not exist yet, so a column added here
	 * reaches existing installs only with a higher DB_VERSION and matching onUpgrade code.
	 */
	private static final String STRING_CREATE = "CREATE TABLE " +
			TABLE_NAME + " (" +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			COL_MUSIC_ID + " INTEGER, " +
			COL_MUSIC_URL + " TEXT, " +
			COL_ALBUM_ID + " INTEGER, " +
			COL_BIT + " INTEGER, " +
			COL_BITRATE + " INTEGER, " +
			COL_FREQUENCY + " INTEGER, " +
			COL_FORMAT_TYPE + " INTEGER" + ");";

    public MusicInfoDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(STRING_CREATE);
    }

    /**
     * Has no body, so raising DB_VERSION leaves an existing table exactly as it was.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
