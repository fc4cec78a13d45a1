// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: the queue database. It
// is kept in memory, one for the process, and holds the media items that providers store (table provider_media_item,
// rows keyed by provider id and position).
package com.apple.android.music.playback.queue.db;

import android.database.sqlite.SQLiteDatabase;

import com.apple.android.music.playback.player.PlaybackContext;

public final class QueueDatabaseHelper {
    public static final String TABLE_MEDIA_ITEMS = "provider_media_item";
    private static SQLiteDatabase sDatabase;

    public QueueDatabaseHelper(PlaybackContext context) {
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sDatabase == null) {
            sDatabase = SQLiteDatabase.create(null);
            sDatabase.execSQL("CREATE TABLE " + TABLE_MEDIA_ITEMS + " (provider_id INTEGER, position INTEGER, "
                    + "id TEXT, type INTEGER, name TEXT, artist_name TEXT, album_name TEXT, album_artist_name TEXT, "
                    + "album_id TEXT, artist_id TEXT, artwork_url TEXT, url TEXT, composer_name TEXT, genre_name TEXT, "
                    + "duration INTEGER, release_date INTEGER, disc_number INTEGER, track_number INTEGER, "
                    + "track_count INTEGER, explicit INTEGER, playable INTEGER)");
        }
        return sDatabase;
    }

    public SQLiteDatabase getWritableDatabase() {
        return getDatabase();
    }

    public void reset() {
        getDatabase().delete(TABLE_MEDIA_ITEMS, null, null);
    }

    /**
     * The database is shared by every queue of the process and stays open.
     */
    public void close() {
    }
}
