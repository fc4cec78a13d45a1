/*
 * Checked exception carrying a message plus an error code and a detail code, both fixed at
 * construction, of which getErrorCode returns the first.
 */
package com.apple.android.music.playback.model;

public final class CodedPlaybackException extends Exception {

    private final int errorCode;
    
    private final int detailCode;

    public CodedPlaybackException(String message, int errorCode, int detailCode) {
        super(message);
        this.errorCode = errorCode;
        this.detailCode = detailCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
