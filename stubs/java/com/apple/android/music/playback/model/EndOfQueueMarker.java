// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: reported by the queue
// manager when the queue holds no playable item.
package com.apple.android.music.playback.model;

public final class EndOfQueueMarker extends Exception {
    public EndOfQueueMarker() {
        super("End of queue");
    }
}
