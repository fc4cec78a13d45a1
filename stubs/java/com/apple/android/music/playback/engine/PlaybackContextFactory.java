// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: creates the context of a
// controller.
package com.apple.android.music.playback.engine;

import android.content.Context;

public final class PlaybackContextFactory {
    public static PlaybackContext create(Context context) {
        return new PlaybackContext(context);
    }
}
