// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: one catalogue resource
// (a song or music video, or the album or playlist holding them), filled by MediaResponseParser or from the queue
// store. A catalogue resource has no library id, local file, source item or lyrics flag.
package com.apple.android.music.playback.model;

import android.os.Parcel;

import java.util.Date;

public final class MediaResource implements PlayerMediaItem {
    String id;
    int type;
    String name;
    String artistName;
    String albumName;
    String albumArtistName;
    String albumId;
    String artistId;
    String artworkUrl;
    String url;
    String composerName;
    String genreName;
    long duration;
    Date releaseDate;
    int discNumber;
    int trackNumber;
    int trackCount;
    int contentRating;
    boolean playable;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public int getContainerType() {
        return MediaContainerType.NONE;
    }

    @Override
    public String getLibraryId() {
        return null;
    }

    @Override
    public String getFilePath() {
        return null;
    }

    @Override
    public int getItemType() {
        return type;
    }

    @Override
    public boolean isLibraryItem() {
        return false;
    }

    @Override
    public String getAlbumArtistName() {
        return albumArtistName;
    }

    @Override
    public int getAlbumDiscCount() {
        return 0;
    }

    @Override
    public int getAlbumDiscNumber() {
        return discNumber;
    }

    @Override
    public String getAlbumSubscriptionStoreId() {
        return albumId;
    }

    @Override
    public String getAlbumTitle() {
        return albumName;
    }

    @Override
    public int getAlbumTrackCount() {
        return trackCount;
    }

    @Override
    public int getAlbumTrackNumber() {
        return trackNumber;
    }

    @Override
    public String getArtistName() {
        return artistName;
    }

    @Override
    public String getArtistSubscriptionStoreId() {
        return artistId;
    }

    @Override
    public String getArtworkUrl() {
        return artworkUrl;
    }

    /**
     * The catalogue gives artwork URLs with {w} and {h} placeholders for the size.
     */
    @Override
    public String getArtworkUrl(int width, int height) {
        if (artworkUrl == null) {
            return null;
        }
        return artworkUrl.replace("{w}", String.valueOf(width)).replace("{h}", String.valueOf(height));
    }

    @Override
    public String getComposerName() {
        return composerName;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public String getGenreName() {
        return genreName;
    }

    @Override
    public Date getReleaseDate() {
        return releaseDate;
    }

    @Override
    public String getSubscriptionStoreId() {
        return id;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getUri() {
        return null;
    }

    @Override
    public int getSourceItemType() {
        return 0;
    }

    @Override
    public String getSourceItemId() {
        return null;
    }

    @Override
    public boolean hasLyricsAvailable() {
        return false;
    }

    @Override
    public boolean isExplicitContent() {
        return contentRating == 500;
    }

    @Override
    public boolean isPlayableContent() {
        return playable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(artistName);
        dest.writeString(albumName);
        dest.writeString(albumArtistName);
        dest.writeString(albumId);
        dest.writeString(artistId);
        dest.writeString(artworkUrl);
        dest.writeString(url);
        dest.writeString(composerName);
        dest.writeString(genreName);
        dest.writeLong(duration);
        dest.writeLong(releaseDate != null ? releaseDate.getTime() : -1);
        dest.writeInt(discNumber);
        dest.writeInt(trackNumber);
        dest.writeInt(trackCount);
        dest.writeInt(contentRating);
        dest.writeInt(playable ? 1 : 0);
    }
}
