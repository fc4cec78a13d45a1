// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: one change of the
// engine's queue items, as reported to the engine's listeners.
package com.apple.android.music.playback.engine.queue;

public final class QueueChangeItem {
}
