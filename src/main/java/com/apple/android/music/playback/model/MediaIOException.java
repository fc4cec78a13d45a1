/*
 * IOException for media I/O failures, built either with or without a message.
 */
package com.apple.android.music.playback.model;

import java.io.IOException;

public final class MediaIOException extends IOException {

    public MediaIOException() {}

    public MediaIOException(String message) {
        super(message);
    }

}
