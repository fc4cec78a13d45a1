/*
 * IOException for a downloaded asset that cannot be read; the message holds the item id, the
 * protection type and the nullable file path.
 */
package com.apple.android.music.playback.model;

import android.support.annotation.NonNull;

import java.io.IOException;

public class DownloadedAssetReadException extends IOException {
    public DownloadedAssetReadException(@NonNull PlayerMediaItem item, int protectionType) {
        super("Can't read downloaded asset with item id: " + item.getId() + " protectionType: " + protectionType + " filePath: "+item.getFilePath());
    }
}
