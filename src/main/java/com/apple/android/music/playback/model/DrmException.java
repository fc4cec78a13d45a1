/*
 * Checked exception wrapping an integer DRM error code, which also forms its message.
 */
package com.apple.android.music.playback.model;

public final class DrmException extends Exception {

    private final int drmErrorCode;

    public DrmException(final int drmErrorCode) {
        super("DRM Error: " + drmErrorCode);
        this.drmErrorCode = drmErrorCode;
    }
}
