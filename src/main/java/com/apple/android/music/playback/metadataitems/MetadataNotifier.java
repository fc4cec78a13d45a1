/*
 * Implements j's a(List) callback. Each call wraps every a_2 entry in a MetadataItem and passes
 * the wrapped list to each registered MetadataReceiver. Receivers are kept in a copy-on-write set.
 */
package com.apple.android.music.playback.metadataitems;

import android.support.annotation.NonNull;

import com.a.a.a.h.a_2;
import com.a.a.a.h.j;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class MetadataNotifier implements j {

    private final Set<MetadataReceiver> listeners = new CopyOnWriteArraySet<>();

    public MetadataNotifier() { }

    public interface MetadataReceiver {
        void onMetadataItems(@NonNull List<Object> metadata);
    }

    public void addListener(@NonNull MetadataReceiver listener) {
        listeners.add(listener);
    }


    @Override
    public void a(List<a_2> list) {
        for (MetadataReceiver listener : listeners) {
            // Builds a separate list for each receiver, so receivers never share one list. An
            // empty input still reaches receivers as an empty list.
            listener.onMetadataItems(toMetadataItems(list));
        }
    }

    private List<Object> toMetadataItems(List<a_2> list) {
        List<Object> items = new ArrayList<>();
        for (a_2 item : list) {
            items.add(new MetadataItem(item));
        }
        return items;
    }
}
