// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: an observer of playback
// times (the stand-in engine plays nothing, so no time is ever reached).
package com.apple.android.music.playback.engine;

public interface TimeObserver {
}
