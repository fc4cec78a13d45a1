/*
 * Holds one a_2 entry, created by MetadataNotifier for each list element.
 */
package com.apple.android.music.playback.metadataitems;

import com.a.a.a.h.a_2;

public class MetadataItem {

    private final a_2 item;

    MetadataItem(a_2 item) {
        this.item = item;
    }

}
