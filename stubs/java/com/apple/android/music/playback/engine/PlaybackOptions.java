// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: options of the playback
// engine (the stand-in engine plays nothing and takes none).
package com.apple.android.music.playback.engine;

public final class PlaybackOptions {
}
