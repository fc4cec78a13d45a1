// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: the player's requests to
// the queue manager.
package com.apple.android.music.playback.player.queue.events;

import com.apple.android.music.playback.player.queue.QueueChangeItem;

import java.util.List;

public interface PlayerListener {
    void onItemsUpdated(List<QueueChangeItem> changes);

    void onPrefetchRequested(int offset, int flags);

    void onItemRemoved(long id);

    void onItemMoved(long id, long targetId, int direction);
}
