/*
 * IOException for a downloaded item whose asset cannot be found; the message records the item id,
 * the given protection type and the item's nullable file path.
 */
package com.apple.android.music.playback.model;

import android.support.annotation.NonNull;

import java.io.IOException;

public class DownloadedAssetNotFoundException extends IOException {
    public DownloadedAssetNotFoundException(@NonNull PlayerMediaItem item, int protectionType) {
        super("No downloaded asset found for item id: " + item.getId() + " protectionType: " + protectionType + " filePath: " + item.getFilePath());
    }
}
