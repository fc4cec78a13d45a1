/*
 * Checked IOException raised when a media item has no asset, with the item's id from getId() in
 * its message.
 */
package com.apple.android.music.playback.model;

import android.support.annotation.NonNull;

import java.io.IOException;

public final class AssetNotFoundException extends IOException {

    public AssetNotFoundException(@NonNull PlayerMediaItem item) {
        super("No asset found for item id: " + item.getId());
    }

}
