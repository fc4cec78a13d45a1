/*
 * IOException whose message names the playback queue index of an invalid item.
 */
package com.apple.android.music.playback.model;

import java.io.IOException;

public final class InvalidQueueItemException extends IOException {

    public InvalidQueueItemException(int index) {
        super("The playback queue item at index " + index + " is invalid");
    }

}
