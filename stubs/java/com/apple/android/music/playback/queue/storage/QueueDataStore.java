// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: stores the media items
// a provider has loaded in the queue database, so that they are loaded from there the next time.
package com.apple.android.music.playback.queue.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.apple.android.music.playback.model.PlayerMediaItem;
import com.apple.android.music.playback.queue.PlaybackQueue;
import com.apple.android.music.playback.queue.PlaybackQueueItemProvider;
import com.apple.android.music.playback.queue.db.QueueDatabaseHelper;

import java.util.List;

public final class QueueDataStore {
    private static final String WHERE_PROVIDER = "provider_id = ?";

    public QueueDataStore(PlaybackQueue queue) {
    }

    public Cursor query(PlaybackQueueItemProvider provider) {
        return QueueDatabaseHelper.getDatabase().query(QueueDatabaseHelper.TABLE_MEDIA_ITEMS, null, WHERE_PROVIDER,
                new String[]{String.valueOf(provider.getId())}, null, null, "position");
    }

    public int store(PlaybackQueueItemProvider provider, List<? extends PlayerMediaItem> items) {
        SQLiteDatabase database = QueueDatabaseHelper.getDatabase();
        database.beginTransaction();
        try {
            delete(provider);
            for (int position = 0; position < items.size(); position++) {
                PlayerMediaItem item = items.get(position);
                ContentValues values = new ContentValues();
                values.put("provider_id", provider.getId());
                values.put("position", position);
                values.put("id", item.getId());
                values.put("type", item.getType());
                values.put("name", item.getTitle());
                values.put("artist_name", item.getArtistName());
                values.put("album_name", item.getAlbumTitle());
                values.put("album_artist_name", item.getAlbumArtistName());
                values.put("album_id", item.getAlbumSubscriptionStoreId());
                values.put("artist_id", item.getArtistSubscriptionStoreId());
                values.put("artwork_url", item.getArtworkUrl());
                values.put("url", item.getUrl());
                values.put("composer_name", item.getComposerName());
                values.put("genre_name", item.getGenreName());
                values.put("duration", item.getDuration());
                values.put("release_date", item.getReleaseDate() != null ? item.getReleaseDate().getTime() : null);
                values.put("disc_number", item.getAlbumDiscNumber());
                values.put("track_number", item.getAlbumTrackNumber());
                values.put("track_count", item.getAlbumTrackCount());
                values.put("explicit", item.isExplicitContent() ? 1 : 0);
                values.put("playable", item.isPlayableContent() ? 1 : 0);
                database.insert(QueueDatabaseHelper.TABLE_MEDIA_ITEMS, null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return items.size();
    }

    public void delete(PlaybackQueueItemProvider provider) {
        QueueDatabaseHelper.getDatabase().delete(QueueDatabaseHelper.TABLE_MEDIA_ITEMS, WHERE_PROVIDER,
                new String[]{String.valueOf(provider.getId())});
    }
}
