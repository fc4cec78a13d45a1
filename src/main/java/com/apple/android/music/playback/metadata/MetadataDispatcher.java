/*
 * Receives metadata batches through the f callback a(a_2). It turns each j, i or k entry into an
 * EntrySection, FrameSection or TagSection, drops other entries, and sends the list to registered
 * listeners.
 */
package com.apple.android.music.playback.metadata;

import android.support.annotation.NonNull;

import com.a.a.a.f.a_2;
import com.a.a.a.f.b.i;
import com.a.a.a.f.b.j;
import com.a.a.a.f.b.k;
import com.a.a.a.f.f;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class MetadataDispatcher implements f {

    public interface MetadataListener {
        void onMetadataChanged(@NonNull List<QueueSection> metadata);
    }

    /**
     * Ignores duplicate listeners and lets listeners be added while a dispatch is iterating.
     */
    private final Set<MetadataListener> listeners = new CopyOnWriteArraySet<>();

    public MetadataDispatcher() { }

    public void addListener(MetadataListener listener) {
        listeners.add(listener);
    }

    @Override
    public void a(a_2 metadata) {
        // Sized for every entry, though unsupported entries are left out.
        int total = metadata.a();
        List<QueueSection> tracks = new ArrayList<>(total);
        for (int i = 0; i < total; ++i) {
            a_2.a item = metadata.a(i);
            QueueSection track = createTrack(item);
            if (track != null) {
                tracks.add(track);
            }
        }

        // Listeners are not called when no entry converted, including for an empty batch. All
        // listeners receive the same list instance.
        if (!tracks.isEmpty()) {
            for (MetadataListener listener : listeners) {
                listener.onMetadataChanged(tracks);
            }
        }
    }

    /**
     * Returns null for other types so a(...) can skip them.
     */
    private QueueSection createTrack(a_2.a item) {
        QueueSection track = null;
        if (item instanceof j) {
            track = new EntrySection((j) item);
        } else if (item instanceof i) {
            track = new FrameSection((i) item);
        } else  if (item instanceof k) {
            track = new TagSection((k) item);
        }
        return track;
    }
}
