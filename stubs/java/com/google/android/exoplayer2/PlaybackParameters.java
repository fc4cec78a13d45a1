// Stand-in for ExoPlayer 2 (2.9-era API), which is not served here: playback speed and pitch (the
// stand-in engine keeps the default ones and never changes them).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
