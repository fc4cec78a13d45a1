// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: the parsed answer of
// the catalogue for one requested id.
package com.apple.android.music.playback.model;

import java.util.List;

public final class MediaResponse {
    private final int mMediaType;
    private final String mStoreId;
    private final List<MediaResource> mItems;

    public MediaResponse(int mediaType, String storeId, List<MediaResource> items) {
        mMediaType = mediaType;
        mStoreId = storeId;
        mItems = items;
    }

    public int getMediaType() {
        return mMediaType;
    }

    public String getStoreId() {
        return mStoreId;
    }

    public List<MediaResource> getItems() {
        return mItems;
    }
}
