// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: listens to the engine to
// report plays to the service. There is no service here, so the reports go nowhere.
package com.apple.android.music.playback.reporting;

import com.apple.android.music.playback.engine.PlaybackContext;
import com.apple.android.music.playback.engine.PlaybackEngine;

public final class PlaybackReporter implements PlaybackEngine.Listener {
    public PlaybackReporter(PlaybackContext context) {
    }

    public void setSourceId(String sourceId) {
    }

    public void setSourceName(String sourceName) {
    }

    public void setSourceKind(String sourceKind) {
    }

    public void setSourceItemId(long sourceItemId) {
    }

    public void setDuration(long duration) {
    }

    public void setPlayMode(int playMode) {
    }

    public void setMediaType(int mediaType) {
    }

    public void setStreamFlag(int streamFlag) {
    }

    public void setStoreId(long storeId) {
    }

    public void setStoreIdString(String storeId) {
    }

    public void setSubscriptionStoreId(long subscriptionStoreId) {
    }
}
