// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: reads a media item back
// from a row of the queue store.
package com.apple.android.music.playback.model;

import android.database.Cursor;

import java.util.Date;

public final class CursorMediaItems {
    public static PlayerMediaItem fromCursor(Cursor cursor) {
        MediaResource item = new MediaResource();
        item.id = string(cursor, "id");
        item.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        item.name = string(cursor, "name");
        item.artistName = string(cursor, "artist_name");
        item.albumName = string(cursor, "album_name");
        item.albumArtistName = string(cursor, "album_artist_name");
        item.albumId = string(cursor, "album_id");
        item.artistId = string(cursor, "artist_id");
        item.artworkUrl = string(cursor, "artwork_url");
        item.url = string(cursor, "url");
        item.composerName = string(cursor, "composer_name");
        item.genreName = string(cursor, "genre_name");
        item.duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
        int releaseDate = cursor.getColumnIndexOrThrow("release_date");
        item.releaseDate = cursor.isNull(releaseDate) ? null : new Date(cursor.getLong(releaseDate));
        item.discNumber = cursor.getInt(cursor.getColumnIndexOrThrow("disc_number"));
        item.trackNumber = cursor.getInt(cursor.getColumnIndexOrThrow("track_number"));
        item.trackCount = cursor.getInt(cursor.getColumnIndexOrThrow("track_count"));
        item.contentRating = cursor.getInt(cursor.getColumnIndexOrThrow("explicit")) == 1 ? 500 : 100;
        item.playable = cursor.getInt(cursor.getColumnIndexOrThrow("playable")) == 1;
        return item;
    }

    private static String string(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
