// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: tells whether an item's
// asset is available offline.
package com.apple.android.music.playback.player.assets;

import com.apple.android.music.playback.model.PlayerMediaItem;

public interface MediaAvailabilityChecker {
    boolean isAvailable(PlayerMediaItem item);
}
