/*
 * Defines the schema of the SQLite database "mora.db": a purchase table, an album table, a
 * download table, and two views that attach download state to purchase or album rows. The nested
 * interfaces hold the column names, which both the CREATE statements and the view SELECT lists are
 * built from, so a renamed constant changes every statement that uses it. onCreate builds the
 * three tables first and then the two views that select from them. onUpgrade handles only the step
 * from version 1 to 2. In that step it rebuilds every object, and the download rows are the only
 * data it carries across.
 */
package jp.co.zenratix.neplayer.mora;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.zenratix.neplayer.util.StringUtil;

public class MoraSQLiteOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "mora.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and new versions;
	 * onUpgrade acts only on the pair 1 and 2, so any other pair leaves the schema as it is.
	 */
	private static final int DB_VERSION = 2;

	/**
	 * Every column interface extends this, so each table and view exposes the _id name from
	 * BaseColumns; the views alias the source _id to it, which keeps an _id column in cursors read
	 * from them.
	 */
	public interface COLUMN_BASE {
		String _ID = BaseColumns._ID;
	}

	/**
	 * Column names of tblPurchase. The same literal strings appear in HISTORY_COLUMN, so the view
	 * aliases each purchase column back to its own name.
	 */
	public interface PURCHASE_COLUMN extends COLUMN_BASE {
		/** 購入ID(テキスト) */
		String PURCHASE_ID = "PURCHASE_ID";
		/** 曲名(テキスト) */
		String TITLE = "TITLE";
		/** トラック番号(数値) */
		String TRACKNO = "TRACKNO";
		/** アーティスト名(テキスト) */
		String ARTIST = "ARTIST";
		/** アーティスト読み(テキスト) */
		String ARTIST_KANA = "ARTIST_KANA";
		/** フォーマット(数値) */
		String FORMAT = "FORMAT";
		/** サンプリングレート(数値) */
		String SAMPLIGRATE = "SAMPLIGRATE";
		/** ビット数(数値) */
		String BIT = "BIT";
		/** 購入日時(テキスト) */
		String DATE = "DATE";
		/** サムネイルURL */
		String THUMBNAIL_URL = "THUMBNAIL_URL";
		/** アルバム購入かどうか */
		String ALBUM_FLG = "ALBUM_FLG";
		/** ストアタイプ */
		String STORE_TYPE = "STORE_TYPE";
		/** 拡張情報 */
		String EXTRA1 = "EXTRA1";
		/** 拡張情報 */
		String EXTRA2 = "EXTRA2";
		/** 拡張情報 */
		String EXTRA3 = "EXTRA3";
		/** 拡張情報 */
		String EXTRA4 = "EXTRA4";
	}

	public static final String TABLE_PURCHASE = "tblPurchase";
	/**
	 * Column order follows PURCHASE_COLUMN and _id is an AUTOINCREMENT key. No UNIQUE constraint
	 * is declared, so rows with the same PURCHASE_ID and TRACKNO can coexist.
	 */
	private static final String TABLE_PURCHASE_CREATE = "CREATE TABLE " + TABLE_PURCHASE + " "
	+ "(" 
	+ PURCHASE_COLUMN._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	+ PURCHASE_COLUMN.PURCHASE_ID + " TEXT, "
	+ PURCHASE_COLUMN.TITLE + " TEXT, "
	+ PURCHASE_COLUMN.TRACKNO + " INTEGER, "
	+ PURCHASE_COLUMN.ARTIST + " TEXT, "
	+ PURCHASE_COLUMN.ARTIST_KANA + " TEXT, "
	+ PURCHASE_COLUMN.FORMAT + " INTEGER, "
	+ PURCHASE_COLUMN.SAMPLIGRATE + " INTEGER, "
	+ PURCHASE_COLUMN.BIT + " INTEGER, "
	+ PURCHASE_COLUMN.DATE + " TEXT, "
	+ PURCHASE_COLUMN.THUMBNAIL_URL + " TEXT, "
	+ PURCHASE_COLUMN.ALBUM_FLG + " INTEGER, "
	+ PURCHASE_COLUMN.STORE_TYPE + " INTEGER, "
	+ PURCHASE_COLUMN.EXTRA1 + " TEXT, "
	+ PURCHASE_COLUMN.EXTRA2 + " TEXT, "
	+ PURCHASE_COLUMN.EXTRA3 + " TEXT, "
	+ PURCHASE_COLUMN.EXTRA4 + " TEXT"
	+ ");";
	
	/**
	 * Column names of tblAlbum: the purchase columns without artist, artist reading, purchase date
	 * and album flag.
	 */
	public interface ALBUM_COLUMN extends COLUMN_BASE {
		/** 購入ID(テキスト) */
		String PURCHASE_ID = "PURCHASE_ID";
		/** トラック番号(数値) */
		String TRACKNO = "TRACKNO";
		/** 曲名(テキスト) */
		String TITLE = "TITLE";
		/** フォーマット(数値) */
		String FORMAT = "FORMAT";
		/** サンプリングレート(数値) */
		String SAMPLIGRATE = "SAMPLIGRATE";
		/** ビット数(数値) */
		String BIT = "BIT";
		/** サムネイルURL */
		String THUMBNAIL_URL = "THUMBNAIL_URL";
		/** ストアタイプ */
		String STORE_TYPE = "STORE_TYPE";
		/** 拡張情報 */
		String EXTRA1 = "EXTRA1";
		/** 拡張情報 */
		String EXTRA2 = "EXTRA2";
		/** 拡張情報 */
		String EXTRA3 = "EXTRA3";
		/** 拡張情報 */
		String EXTRA4 = "EXTRA4";
	}
	
	public static final String TABLE_ALBUM = "tblAlbum";
	private static final String TABLE_ALBUM_CREATE = "CREATE TABLE " + TABLE_ALBUM + " "
	+ "(" 
	+ ALBUM_COLUMN._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	+ ALBUM_COLUMN.PURCHASE_ID + " TEXT, "
	+ ALBUM_COLUMN.TRACKNO + " INTEGER, "
	+ ALBUM_COLUMN.TITLE + " TEXT, "
	+ ALBUM_COLUMN.FORMAT + " INTEGER, "
	+ ALBUM_COLUMN.SAMPLIGRATE + " INTEGER, "
	+ ALBUM_COLUMN.BIT + " INTEGER, "
	+ ALBUM_COLUMN.THUMBNAIL_URL + " TEXT, "
	+ ALBUM_COLUMN.STORE_TYPE + " INTEGER, "
	+ ALBUM_COLUMN.EXTRA1 + " TEXT, "
	+ ALBUM_COLUMN.EXTRA2 + " TEXT, "
	+ ALBUM_COLUMN.EXTRA3 + " TEXT, "
	+ ALBUM_COLUMN.EXTRA4 + " TEXT"
	+ ");";

	/**
	 * Per-track download state; PURCHASE_ID, TRACKNO and STORE_TYPE are the three values both
	 * views join on.
	 */
	public interface DOWNLOAD_COLUMN extends COLUMN_BASE {
		/** 購入ID(テキスト) */
		String PURCHASE_ID = "PURCHASE_ID";
		/** トラック番号(数値) */
		String TRACKNO = "TRACKNO";
		/** ストアタイプ */
		String STORE_TYPE = "STORE_TYPE";
		/** 進行状態(数値) */
		String DOWNLOAD_PROGRESS = "DOWNLOAD_PROGRESS";
		/** ダウンロード状態(数値) */
		String DOWNLOAD_STATE = "DOWNLOAD_STATE";
		/** 最後のエラー状態(数値) */
		String DOWNLOAD_LASTERROR = "DOWNLOAD_LASTERROR";
		/** ダウンロード完了日時(テキスト) */
		String DOWNLOADED_DATE = "DOWNLOADED_DATE";
		/** ダウンロードされたファイル名 */
		String DOWNLOADED_FILE = "DOWNLOADED_FILE";
	}

	public static final String TABLE_DOWNLOAD = "tblDownload";
	/**
	 * No uniqueness is declared on the join triple, so two download rows with equal PURCHASE_ID,
	 * TRACKNO and STORE_TYPE would make a view return the matching purchase row twice.
	 */
	private static final String TABLE_DOWNLOAD_CREATE = "CREATE TABLE " + TABLE_DOWNLOAD + " "
	+ "(" 
	+ DOWNLOAD_COLUMN._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	+ DOWNLOAD_COLUMN.PURCHASE_ID + " TEXT, "
	+ DOWNLOAD_COLUMN.TRACKNO + " INTEGER, "
	+ DOWNLOAD_COLUMN.STORE_TYPE + " INTEGER, "
	+ DOWNLOAD_COLUMN.DOWNLOAD_PROGRESS + " INTEGER, "
	+ DOWNLOAD_COLUMN.DOWNLOAD_STATE + " INTEGER, "
	+ DOWNLOAD_COLUMN.DOWNLOAD_LASTERROR + " INTEGER, "
	+ DOWNLOAD_COLUMN.DOWNLOADED_DATE + " TEXT, "
	+ DOWNLOAD_COLUMN.DOWNLOADED_FILE + " TEXT"
	+ ");";
	
	/**
	 * Column names of viewHistory: every purchase column plus the five download columns, under the
	 * same names as in their source tables.
	 */
	public interface HISTORY_COLUMN extends COLUMN_BASE {
		/** 購入ID(テキスト) */
		String PURCHASE_ID = "PURCHASE_ID";
		/** 曲名(テキスト) */
		String TITLE = "TITLE";
		/** トラック番号(数値) */
		String TRACKNO = "TRACKNO";
		/** アーティスト名(テキスト) */
		String ARTIST = "ARTIST";
		/** アーティスト読み(テキスト) */
		String ARTIST_KANA = "ARTIST_KANA";
		/** フォーマット(数値) */
		String FORMAT = "FORMAT";
		/** サンプリングレート(数値) */
		String SAMPLIGRATE = "SAMPLIGRATE";
		/** ビット数(数値) */
		String BIT = "BIT";
		/** 購入日時(テキスト) */
		String DATE = "DATE";
		/** サムネイルURL */
		String THUMBNAIL_URL = "THUMBNAIL_URL";
		/** アルバム購入かどうか */
		String ALBUM_FLG = "ALBUM_FLG";
		/** ストアタイプ */
		String STORE_TYPE = "STORE_TYPE";
		/** 拡張情報 */
		String EXTRA1 = "EXTRA1";
		/** 拡張情報 */
		String EXTRA2 = "EXTRA2";
		/** 拡張情報 */
		String EXTRA3 = "EXTRA3";
		/** 拡張情報 */
		String EXTRA4 = "EXTRA4";
		/** 進行状態(数値) */
		String DOWNLOAD_PROGRESS = "DOWNLOAD_PROGRESS";
		/** ダウンロード状態(数値) */
		String DOWNLOAD_STATE = "DOWNLOAD_STATE";
		/** 最後のエラー状態(数値) */
		String DOWNLOAD_LASTERROR = "DOWNLOAD_LASTERROR";
		/** ダウンロード完了日時(テキスト) */
		String DOWNLOADED_DATE = "DOWNLOADED_DATE";
		/** ダウンロードされたファイル名 */
		String DOWNLOADED_FILE = "DOWNLOADED_FILE";
	}
	
	public static final String VIEW_HISTORY = "viewHistory";

	/**
	 * Joins the comma-separated SELECT list into the template: tblPurchase as a LEFT OUTER JOIN
	 * tblDownload as b on equal PURCHASE_ID, TRACKNO and STORE_TYPE. The outer join keeps purchase
	 * rows that have no download row and leaves their five download columns NULL. For example,
	 * purchase (PURCHASE_ID "7", TRACKNO 2, STORE_TYPE 1) matches only a download row carrying
	 * those three values. If any of the three is NULL on either side, the SQL = test is not true,
	 * so that row gets no download data.
	 */
	private static final String VIEW_HISTORY_CREATE = String.format(Locale.getDefault(), "CREATE VIEW %s AS SELECT %s FROM %s AS a LEFT OUTER JOIN %s AS b ON (%s=%s AND %s=%s AND %s=%s)",
			VIEW_HISTORY, 
			StringUtil.join(new String[]{
					"a." + PURCHASE_COLUMN._ID + " as " + HISTORY_COLUMN._ID, 
					"a." + PURCHASE_COLUMN.PURCHASE_ID + " as " + HISTORY_COLUMN.PURCHASE_ID, 
					"a." + PURCHASE_COLUMN.TITLE + " as " + HISTORY_COLUMN.TITLE, 
					"a." + PURCHASE_COLUMN.TRACKNO + " as " + HISTORY_COLUMN.TRACKNO, 
					"a." + PURCHASE_COLUMN.ARTIST + " as " + HISTORY_COLUMN.ARTIST,
					"a." + PURCHASE_COLUMN.ARTIST_KANA + " as " + HISTORY_COLUMN.ARTIST_KANA, 
					"a." + PURCHASE_COLUMN.FORMAT + " as " + HISTORY_COLUMN.FORMAT, 
					"a." + PURCHASE_COLUMN.SAMPLIGRATE + " as " + HISTORY_COLUMN.SAMPLIGRATE, 
					"a." + PURCHASE_COLUMN.BIT + " as " + HISTORY_COLUMN.BIT, 
					"a." + PURCHASE_COLUMN.DATE + " as " + HISTORY_COLUMN.DATE, 
					"a." + PURCHASE_COLUMN.THUMBNAIL_URL + " as " + HISTORY_COLUMN.THUMBNAIL_URL, 
					"a." + PURCHASE_COLUMN.ALBUM_FLG + " as " + HISTORY_COLUMN.ALBUM_FLG, 
					"a." + PURCHASE_COLUMN.STORE_TYPE + " as " + HISTORY_COLUMN.STORE_TYPE, 
					"a." + PURCHASE_COLUMN.EXTRA1 + " as " + HISTORY_COLUMN.EXTRA1, 
					"a." + PURCHASE_COLUMN.EXTRA2 + " as " + HISTORY_COLUMN.EXTRA2, 
					"a." + PURCHASE_COLUMN.EXTRA3 + " as " + HISTORY_COLUMN.EXTRA3, 
					"a." + PURCHASE_COLUMN.EXTRA4 + " as " + HISTORY_COLUMN.EXTRA4, 
					"b." + DOWNLOAD_COLUMN.DOWNLOAD_PROGRESS + " as " + HISTORY_COLUMN.DOWNLOAD_PROGRESS, 
					"b." + DOWNLOAD_COLUMN.DOWNLOAD_STATE + " as " + HISTORY_COLUMN.DOWNLOAD_STATE, 
					"b." + DOWNLOAD_COLUMN.DOWNLOAD_LASTERROR + " as " + HISTORY_COLUMN.DOWNLOAD_LASTERROR, 
					"b." + DOWNLOAD_COLUMN.DOWNLOADED_DATE + " as " + HISTORY_COLUMN.DOWNLOADED_DATE, 
					"b." + DOWNLOAD_COLUMN.DOWNLOADED_FILE + " as " + HISTORY_COLUMN.DOWNLOADED_FILE}, ",")
					, TABLE_PURCHASE, TABLE_DOWNLOAD,
					"a." + PURCHASE_COLUMN.PURCHASE_ID, "b."  + DOWNLOAD_COLUMN.PURCHASE_ID,
					"a." + PURCHASE_COLUMN.TRACKNO, "b."  + DOWNLOAD_COLUMN.TRACKNO,
					"a." + PURCHASE_COLUMN.STORE_TYPE, "b."  + DOWNLOAD_COLUMN.STORE_TYPE
			);
	

	public static final String VIEW_HISTORY_ALBUM = "viewHistoryAlbum";
	
	/**
	 * Column names of viewHistoryAlbum: the album columns plus the five download columns.
	 */
	public interface HISTORY_ALBUM_COLUMN extends COLUMN_BASE {
		/** 購入ID(テキスト) */
		String PURCHASE_ID = "PURCHASE_ID";
		/** トラック番号(数値) */
		String TRACKNO = "TRACKNO";
		/** 曲名(テキスト) */
		String TITLE = "TITLE";
		/** フォーマット(数値) */
		String FORMAT = "FORMAT";
		/** サンプリングレート(数値) */
		String SAMPLIGRATE = "SAMPLIGRATE";
		/** ビット数(数値) */
		String BIT = "BIT";
		/** サムネイルURL */
		String THUMBNAIL_URL = "THUMBNAIL_URL";
		/** ストアタイプ */
		String STORE_TYPE = "STORE_TYPE";
		/** 拡張情報 */
		String EXTRA1 = "EXTRA1";
		/** 拡張情報 */
		String EXTRA2 = "EXTRA2";
		/** 拡張情報 */
		String EXTRA3 = "EXTRA3";
		/** 拡張情報 */
		String EXTRA4 = "EXTRA4";
		/** 進行状態(数値) */
		String DOWNLOAD_PROGRESS = "DOWNLOAD_PROGRESS";
		/** ダウンロード状態(数値) */
		String DOWNLOAD_STATE = "DOWNLOAD_STATE";
		/** 最後のエラー状態(数値) */
		String DOWNLOAD_LASTERROR = "DOWNLOAD_LASTERROR";
		/** ダウンロード完了日時(テキスト) */
		String DOWNLOADED_DATE = "DOWNLOADED_DATE";
		/** ダウンロードされたファイル名 */
		String DOWNLOADED_FILE = "DOWNLOADED_FILE";
	}

	/**
	 * Same join as the history view, but tblAlbum is the left side, so every album row appears
	 * whether or not a download row matches.
	 */
	private static final String VIEW_HISTORY_ALBUM_CREATE = String.format(Locale.getDefault(), "CREATE VIEW %s AS SELECT %s FROM %s AS a LEFT OUTER JOIN %s AS b ON (%s=%s AND %s=%s AND %s=%s)",
			VIEW_HISTORY_ALBUM, 
			StringUtil.join(new String[]{
					"a." + ALBUM_COLUMN._ID + " as " + HISTORY_ALBUM_COLUMN._ID, 
					"a." + ALBUM_COLUMN.PURCHASE_ID + " as " + HISTORY_ALBUM_COLUMN.PURCHASE_ID, 
					"a." + ALBUM_COLUMN.TITLE + " as " + HISTORY_ALBUM_COLUMN.TITLE, 
					"a." + ALBUM_COLUMN.TRACKNO + " as " + HISTORY_ALBUM_COLUMN.TRACKNO, 
					"a." + ALBUM_COLUMN.FORMAT + " as " + HISTORY_ALBUM_COLUMN.FORMAT, 
					"a." + ALBUM_COLUMN.SAMPLIGRATE + " as " + HISTORY_ALBUM_COLUMN.SAMPLIGRATE, 
					"a." + ALBUM_COLUMN.BIT + " as " + HISTORY_ALBUM_COLUMN.BIT, 
					"a." + ALBUM_COLUMN.THUMBNAIL_URL + " as " + HISTORY_ALBUM_COLUMN.THUMBNAIL_URL, 
					"a." + ALBUM_COLUMN.STORE_TYPE + " as " + HISTORY_ALBUM_COLUMN.STORE_TYPE, 
					"a." + ALBUM_COLUMN.EXTRA1 + " as " + HISTORY_ALBUM_COLUMN.EXTRA1, 
					"a." + ALBUM_COLUMN.EXTRA2 + " as " + HISTORY_ALBUM_COLUMN.EXTRA2, 
					"a." + ALBUM_COLUMN.EXTRA3 + " as " + HISTORY_ALBUM_COLUMN.EXTRA3, 
					"a." + ALBUM_COLUMN.EXTRA4 + " as " + HISTORY_ALBUM_COLUMN.EXTRA4, 
					"b." + DOWNLOAD_COLUMN.DOWNLOAD_PROGRESS + " as " + HISTORY_ALBUM_COLUMN.DOWNLOAD_PROGRESS, 
					"b." + DOWNLOAD_COLUMN.DOWNLOAD_STATE + " as " + HISTORY_ALBUM_COLUMN.DOWNLOAD_STATE, 
					"b." + DOWNLOAD_COLUMN.DOWNLOAD_LASTERROR + " as " + HISTORY_ALBUM_COLUMN.DOWNLOAD_LASTERROR, 
					"b." + DOWNLOAD_COLUMN.DOWNLOADED_DATE + " as " + HISTORY_ALBUM_COLUMN.DOWNLOADED_DATE, 
					"b." + DOWNLOAD_COLUMN.DOWNLOADED_FILE + " as " + HISTORY_ALBUM_COLUMN.DOWNLOADED_FILE}, ",")
					, TABLE_ALBUM, TABLE_DOWNLOAD,
					"a." + ALBUM_COLUMN.PURCHASE_ID, "b."  + DOWNLOAD_COLUMN.PURCHASE_ID,
					"a." + ALBUM_COLUMN.TRACKNO, "b."  + DOWNLOAD_COLUMN.TRACKNO,
					"a." + ALBUM_COLUMN.STORE_TYPE, "b."  + DOWNLOAD_COLUMN.STORE_TYPE
			);

	/**
	 * The database is opened, and onCreate or onUpgrade is run, only when a readable or writable
	 * database is first requested; null selects the default cursor factory.
	 */
	public MoraSQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables are created before the views that select from them.
		db.execSQL(TABLE_PURCHASE_CREATE);
		db.execSQL(TABLE_ALBUM_CREATE);
		db.execSQL(TABLE_DOWNLOAD_CREATE);
		db.execSQL(VIEW_HISTORY_CREATE);
		db.execSQL(VIEW_HISTORY_ALBUM_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Versions other than 1 to 2 fall through with no change.
		if (oldVersion == 1 && newVersion == 2) {
			try {
				// Purchase and album data are discarded, not copied. The views are dropped here
				// and rebuilt only after all three tables exist again.
				db.execSQL("DROP TABLE " + TABLE_PURCHASE);
				db.execSQL("DROP TABLE " + TABLE_ALBUM);
				db.execSQL("DROP VIEW " + VIEW_HISTORY);
				db.execSQL("DROP VIEW " + VIEW_HISTORY_ALBUM);
				db.execSQL(TABLE_PURCHASE_CREATE);
				db.execSQL(TABLE_ALBUM_CREATE);
	
				List<ContentValues> backup = new ArrayList<>();
				// Empty selection and groupBy strings add no clause, so this reads every row of
				// the old download table.
				Cursor c = db.query(TABLE_DOWNLOAD, null, "", null, "", null, null);
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							// _id is not copied, so reinserted rows receive new ids from
							// AUTOINCREMENT.
							ContentValues values = new ContentValues();
							values.put(DOWNLOAD_COLUMN.PURCHASE_ID, String.valueOf(c.getInt(c.getColumnIndex(DOWNLOAD_COLUMN.PURCHASE_ID))));
							values.put(DOWNLOAD_COLUMN.TRACKNO, c.getInt(c.getColumnIndex(DOWNLOAD_COLUMN.TRACKNO)));
							values.put(DOWNLOAD_COLUMN.DOWNLOAD_PROGRESS, c.getInt(c.getColumnIndex(DOWNLOAD_COLUMN.DOWNLOAD_PROGRESS)));
							values.put(DOWNLOAD_COLUMN.DOWNLOAD_STATE, c.getInt(c.getColumnIndex(DOWNLOAD_COLUMN.DOWNLOAD_STATE)));
							values.put(DOWNLOAD_COLUMN.DOWNLOAD_LASTERROR, c.getInt(c.getColumnIndex(DOWNLOAD_COLUMN.DOWNLOAD_LASTERROR)));
							values.put(DOWNLOAD_COLUMN.DOWNLOADED_DATE, c.getString(c.getColumnIndex(DOWNLOAD_COLUMN.DOWNLOADED_DATE)));
							values.put(DOWNLOAD_COLUMN.DOWNLOADED_FILE, c.getString(c.getColumnIndex(DOWNLOAD_COLUMN.DOWNLOADED_FILE)));
							// Each carried-over row gets store type 1, so after the upgrade it
							// joins only with purchase or album rows whose STORE_TYPE is 1.
							values.put(DOWNLOAD_COLUMN.STORE_TYPE, 1);
							backup.add(values);
						} while (c.moveToNext());
						c.close();
					}
				}
				// The table is recreated from the current statement, then the saved rows are
				// written back one by one.
				db.execSQL("DROP TABLE " + TABLE_DOWNLOAD);
				db.execSQL(TABLE_DOWNLOAD_CREATE);

				for (ContentValues values : backup) {
					db.insert(TABLE_DOWNLOAD, null, values);
				}

				// The views are rebuilt last, once tblPurchase, tblAlbum and tblDownload all exist
				// in their new form.
				db.execSQL(VIEW_HISTORY_CREATE);
				db.execSQL(VIEW_HISTORY_ALBUM_CREATE);
			} catch (Exception e) {
				db.execSQL("DROP TABLE " + TABLE_PURCHASE);
				db.execSQL("DROP TABLE " + TABLE_ALBUM);
				db.execSQL("DROP TABLE " + TABLE_DOWNLOAD);
				db.execSQL("DROP VIEW " + VIEW_HISTORY);
				db.execSQL("DROP VIEW " + VIEW_HISTORY_ALBUM);
				db.execSQL(TABLE_PURCHASE_CREATE);
				db.execSQL(TABLE_ALBUM_CREATE);
				db.execSQL(TABLE_DOWNLOAD_CREATE);
				db.execSQL(VIEW_HISTORY_CREATE);
				db.execSQL(VIEW_HISTORY_ALBUM_CREATE);
			}
		}
	}
}
