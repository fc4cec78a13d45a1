// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: one play event to report
// (reports go nowhere here).
package com.apple.android.music.playback.reporting;

public final class PlaybackReport {
}
