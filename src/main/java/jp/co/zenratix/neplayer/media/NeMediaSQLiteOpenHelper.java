/*
 * Defines and creates the SQLite schema for a local media library: audio tracks, albums, artists,
 * genres, playlists and playlist members. Column names are grouped per table in nested interfaces
 * so other code can build queries from the same constants. The base open helper opens "nemedia.db"
 * and calls onCreate on a new database or onUpgrade when the stored version is lower than
 * DB_VERSION. onCreate builds all six tables and then adds and removes one playlist row so that
 * playlist ids begin above 1. onUpgrade adds the favorite column to databases created at version
 * 1.
 */
package jp.co.zenratix.neplayer.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

class NeMediaSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "nemedia.db";
    /**
     * Raising this makes the base class call onUpgrade on existing databases, and onUpgrade only
     * handles the step to 2, so a higher version needs its own branch there.
     */
    private static final int	DB_VERSION = 2;

    public NeMediaSQLiteOpenHelper(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Column names for tblAudio, whose _ID primary key comes from BaseColumns. Several names here,
     * such as ALBUM and ARTIST, also appear in other tables, so joins must qualify them with the
     * table name.
     */
    public interface AUDIO_COLUMN {
        public static final String STORAGE_TYPE = "storage_type";
        public static final String DATA = "_data";
        public static final String FORMAT_TYPE = "format_type";
        public static final String SIZE = "file_size";
        public static final String FILE_MODIFIED = "file_modified";
        public static final String DATE_ADDED = "date_added";
        public static final String DATE_MODIFIED = "date_modified";
        /**
         * The create statement gives this column TEXT, while the other date columns are INTEGER.
         */
        public static final String DATE_LAST_SCANNED = "date_last_scanned";

        public static final String TITLE = "title";
        public static final String TITLE_KEY = "title_key";
        public static final String ALBUM = "album";
        public static final String ALBUM_ID = "album_id";
        public static final String ALBUM_KEY = "album_key";
        public static final String ARTIST = "artist";
        public static final String ARTIST_ID = "artist_id";
        public static final String ARTIST_KEY = "artist_key";
        public static final String ALBUM_ARTIST = "album_artist";
        public static final String GENRE = "genre";
        public static final String GENRE_ID = "genre_id";
        public static final String DURATION = "duration";
        public static final String TRACK = "track";
        public static final String YEAR = "year";
        public static final String COMPOSER = "composer";
        public static final String	FREQUENCY = "frequency";
        public static final String	BIT = "bit";
        public static final String	BITRATE = "bitrate";
        public static final String	SAMPLINGRATE_GROUP = "samplingrate_group";

        /**
         * A new database gets this column with no default, so rows inserted without it hold NULL.
         * A database upgraded from version 1 gets DEFAULT 0 instead.
         */
        public static final String FAVORITE = "favorite";
    }

    /**
     * NAME and KEY here share their strings with ARTIST_COLUMN, and NAME also with GENRE_COLUMN
     * and PLAYLISTS_COLUMN.
     */
    public interface ALBUM_COLUMN {
        public static final String NAME = "name";
        public static final String ART = "art";
        public static final String KEY = "key";
        public static final String ARTIST = "artist";
    }

    public interface ARTIST_COLUMN {
        public static final String NAME = "name";
        public static final String KEY = "key";
    }

    public interface GENRE_COLUMN {
        public static final String NAME = "name";
    }

    /**
     * DATE_ADDED and DATE_MODIFIED map to "added" and "modified" here, not to the "date_" names
     * used in AUDIO_COLUMN.
     */
    public interface PLAYLISTS_COLUMN {
        public static final String NAME = "name";
        public static final String STORAGE_DEVICE = "storage_device";
        public static final String DATE_ADDED = "added";
        public static final String DATE_MODIFIED = "modified";
    }

    /**
     * PLAYLIST_ID holds a tblPlaylist _ID, but no foreign key is declared. Member rows are
     * therefore not removed when their playlist is deleted unless the caller deletes them too.
     */
    public interface PLAYLISTS_MEMBERS_COLUMN {
        public static final String PLAYLIST_ID = "playlist_id";
        public static final String PLAY_ORDER = "play_order";
        public static final String RELATIVE_DATA = "relative_data";
    }

    public static final String TABLE_AUDIO = "tblAudio";
    public static final String TABLE_ALBUM = "tblAlbum";
    public static final String TABLE_ARTIST = "tblArtist";
    public static final String TABLE_GENRE = "tblGenre";
    public static final String TABLE_PLAYLIST = "tblPlaylist";
    public static final String TABLE_PLAYLIST_MEMBER = "tblPlaylistMember";

    /**
     * Every table uses INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite records the highest id in
     * sqlite_sequence and never hands out an id again, even after its row is deleted. The id trick
     * in onCreate depends on this.
     */
    private static final String TABLE_AUDIO_CREATE =
            "CREATE TABLE " + TABLE_AUDIO + " (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    AUDIO_COLUMN.STORAGE_TYPE + " INTEGER, " +
                    AUDIO_COLUMN.DATA + " TEXT, " +
                    AUDIO_COLUMN.FORMAT_TYPE + " INTEGER, " +
                    AUDIO_COLUMN.SIZE + " INTEGER, " +
                    AUDIO_COLUMN.FILE_MODIFIED + " INTEGER, " +
                    AUDIO_COLUMN.DATE_ADDED + " INTEGER, " +
                    AUDIO_COLUMN.DATE_MODIFIED + " INTEGER, " +
                    AUDIO_COLUMN.DATE_LAST_SCANNED + " TEXT, " +
                    AUDIO_COLUMN.TITLE + " TEXT, " +
                    AUDIO_COLUMN.TITLE_KEY + " TEXT, " +
                    AUDIO_COLUMN.ALBUM + " TEXT, " +
                    AUDIO_COLUMN.ALBUM_ID + " INTEGER, " +
                    AUDIO_COLUMN.ALBUM_KEY + " TEXT, " +
                    AUDIO_COLUMN.ARTIST + " TEXT, " +
                    AUDIO_COLUMN.ARTIST_ID + " INTEGER, " +
                    AUDIO_COLUMN.ARTIST_KEY + " TEXT, " +
                    AUDIO_COLUMN.ALBUM_ARTIST + " TEXT, " +
                    AUDIO_COLUMN.GENRE + " TEXT, " +
                    AUDIO_COLUMN.GENRE_ID + " INTEGER, " +
                    AUDIO_COLUMN.DURATION + " INTEGER, " +
                    AUDIO_COLUMN.TRACK + " TEXT, " +
                    AUDIO_COLUMN.YEAR + " TEXT, " +
                    AUDIO_COLUMN.COMPOSER + " TEXT, " +
                    AUDIO_COLUMN.FREQUENCY + " INTEGER, " +
                    AUDIO_COLUMN.BIT + " INTEGER, " +
                    AUDIO_COLUMN.BITRATE + " INTEGER, " +
                    AUDIO_COLUMN.SAMPLINGRATE_GROUP + " INTEGER, " +
                    AUDIO_COLUMN.FAVORITE + " INTEGER" +
                    ");";

    private static final String TABLE_ALBUM_CREATE =
            "CREATE TABLE " + TABLE_ALBUM + " (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    ALBUM_COLUMN.NAME + " TEXT, " +
                    ALBUM_COLUMN.ART + " TEXT, " +
                    ALBUM_COLUMN.KEY + " TEXT, " +
                    ALBUM_COLUMN.ARTIST + " TEXT" +
                    ");";

    private static final String TABLE_ARTIST_CREATE =
            "CREATE TABLE " + TABLE_ARTIST + " (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    ARTIST_COLUMN.NAME + " TEXT, " +
                    ARTIST_COLUMN.KEY + " TEXT" +
                    ");";

    private static final String TABLE_GENRE_CREATE =
            "CREATE TABLE " + TABLE_GENRE + " (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    GENRE_COLUMN.NAME + " TEXT" +
                    ");";

    private static final String TABLE_PLAYLIST_CREATE =
            "CREATE TABLE " + TABLE_PLAYLIST + " (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    PLAYLISTS_COLUMN.NAME + " TEXT, " +
                    PLAYLISTS_COLUMN.STORAGE_DEVICE + " TEXT, " +
                    PLAYLISTS_COLUMN.DATE_ADDED + " INTEGER, " +
                    PLAYLISTS_COLUMN.DATE_MODIFIED + " INTEGER" +
                    ");";

    private static final String TABLE_PLAYLIST_MEMBER_CREATE =
            "CREATE TABLE " + TABLE_PLAYLIST_MEMBER + " (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    PLAYLISTS_MEMBERS_COLUMN.PLAYLIST_ID + " INTEGER, " +
                    PLAYLISTS_MEMBERS_COLUMN.PLAY_ORDER + " INTEGER, " +
                    PLAYLISTS_MEMBERS_COLUMN.RELATIVE_DATA + " String" +
                    ");";

    /**
     * The base helper calls this only when the database file has no schema yet, and runs it inside
     * its own transaction, so a failing statement leaves no partly built schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_AUDIO_CREATE);
        db.execSQL(TABLE_ALBUM_CREATE);
        db.execSQL(TABLE_ARTIST_CREATE);
        db.execSQL(TABLE_GENRE_CREATE);
        db.execSQL(TABLE_PLAYLIST_CREATE);
        db.execSQL(TABLE_PLAYLIST_MEMBER_CREATE);

        // Insert and remove a row so that playlist ids start after 1
        ContentValues values = new ContentValues();
        // In the empty table this row gets _id 1, and sqlite_sequence records 1 for tblPlaylist.
        values.put(PLAYLISTS_COLUMN.NAME, "Quicklist");
        db.insert(TABLE_PLAYLIST, null, values);
        // This removes the row just inserted. Because of AUTOINCREMENT, the next playlist inserted
        // gets _id 2 instead of reusing 1. Without AUTOINCREMENT the counter would restart and 1
        // would be handed out again.
        db.delete(TABLE_PLAYLIST, BaseColumns._ID + "=1", null);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This runs only for the step into version 2. Going from 1 to 2 adds the column, and
        // existing rows read 0 through the DEFAULT. Any other target version skips the branch and
        // changes nothing.
        if(oldVersion < 2 && newVersion == 2) {
            db.execSQL("ALTER TABLE " + TABLE_AUDIO + " ADD COLUMN "
                    + AUDIO_COLUMN.FAVORITE + " INTEGER DEFAULT 0");
        }
    }
}
