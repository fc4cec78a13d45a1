// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: the network needed for
// an item is unreachable.
package com.apple.android.music.playback.model;

import java.io.IOException;

public final class NetworkException extends IOException {
    public NetworkException(String message) {
        super(message);
    }
}
