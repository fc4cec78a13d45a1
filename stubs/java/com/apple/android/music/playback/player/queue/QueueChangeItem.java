// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: one change of the
// player's queue items, as reported to the queue manager.
package com.apple.android.music.playback.player.queue;

public final class QueueChangeItem {
}
