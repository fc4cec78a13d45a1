// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: a position in a stream
// to be told about (the stand-in engine plays nothing, so no marker is ever reached).
package com.apple.android.music.playback.model;

public final class PlaybackMarker {
}
