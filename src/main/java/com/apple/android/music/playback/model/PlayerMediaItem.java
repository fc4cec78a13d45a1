/*
 * Parcelable contract for one media item as the playback layer sees it: a non-null id plus
 * nullable catalog, library and file details, album and disc position, artwork, duration, and
 * content flags. The exceptions in this package build their messages from getId and getFilePath,
 * so implementations must return a usable id and may return null for the path. Artwork is
 * available either as a single URL or sized to a requested width and height. Source item type and
 * id describe where the item came from, and the numeric-id rule below ties the two together.
 */
package com.apple.android.music.playback.model;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Date;

@SuppressWarnings({"unused", "WeakerAccess"})
public interface PlayerMediaItem extends Parcelable {
    @NonNull
    String getId();

    int getContainerType();

    @Nullable
    String getLibraryId();

    @Nullable
    String getFilePath();

    int getItemType();

    boolean isLibraryItem();

    @Nullable
    String getAlbumArtistName();

    int getAlbumDiscCount();

    int getAlbumDiscNumber();

    @Nullable
    String getAlbumSubscriptionStoreId();

    @Nullable
    String getAlbumTitle();

    int getAlbumTrackCount();

    int getAlbumTrackNumber();

    @Nullable
    String getArtistName();

    @Nullable
    String getArtistSubscriptionStoreId();

    @Nullable
    String getArtworkUrl();

    @Nullable
    String getArtworkUrl(int width, int height);

    @Nullable
    String getComposerName();

    long getDuration();

    @Nullable
    String getGenreName();

    @Nullable
    Date getReleaseDate();

    @Nullable
    String getSubscriptionStoreId();

    @Nullable
    String getTitle();

    int getType();

    @Nullable
    String getUrl();

    // A local URI of the item's asset, if it has one.
    @Nullable
    String getUri();

    int getSourceItemType();

    // Numeric when the source item type is 1.
    @Nullable
    String getSourceItemId();

    boolean hasLyricsAvailable();

    boolean isExplicitContent();

    boolean isPlayableContent();
}
