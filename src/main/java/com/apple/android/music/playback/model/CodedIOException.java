/*
 * IOException that also stores an integer error code, which the constructor takes alongside the
 * message.
 */
package com.apple.android.music.playback.model;

import java.io.IOException;

public class CodedIOException extends IOException {

    private int errorCode;

    public CodedIOException(String message, int code) {
        super(message);
        errorCode = code;
    }

}
