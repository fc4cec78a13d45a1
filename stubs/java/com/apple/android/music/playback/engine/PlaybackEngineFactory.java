// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: creates the engine of a
// controller.
package com.apple.android.music.playback.engine;

import android.os.Handler;

public final class PlaybackEngineFactory {
    public static PlaybackEngine create(PlaybackContext context, Handler handler) {
        return new PlaybackEngine(context, handler);
    }
}
