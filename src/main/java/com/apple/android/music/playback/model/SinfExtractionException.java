/*
 * IOException raised when sinf extraction fails for an item; the message joins the item id, the
 * nullable file path and the caller's text.
 */
package com.apple.android.music.playback.model;

import android.support.annotation.NonNull;

import java.io.IOException;

public class SinfExtractionException extends IOException {

    public SinfExtractionException(@NonNull PlayerMediaItem item, String msg) {
        super("Sinf Extraction Error for item id: " + item.getId() + " filePath: " + item.getFilePath() + " msg: " + msg);
    }

}
