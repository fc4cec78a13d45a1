// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: (re)loads the providers
// of the queue when it is started. It keeps no queue between processes and loads nothing in the background, so there
// is nothing to pause or resume.
package com.apple.android.music.playback.queue;

import com.apple.android.music.playback.player.PlaybackContext;

final class ProviderLoader {
    private final PlaybackQueueManager mManager;

    ProviderLoader(PlaybackContext context, PlaybackQueueManager manager) {
        mManager = manager;
    }

    void start() {
        mManager.restoreProviders();
    }

    void pause() {
    }

    void resume() {
    }
}
