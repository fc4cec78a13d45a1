// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: a playback error
// reported to the controller's listeners.
package com.apple.android.music.playback.model;

public final class MediaPlayerException extends Exception {
    public MediaPlayerException(Throwable cause) {
        super(cause);
    }
}
