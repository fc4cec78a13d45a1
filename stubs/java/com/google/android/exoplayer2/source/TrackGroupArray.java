// Stand-in for ExoPlayer 2 (2.9-era API), which is not served here: the track groups of the
// current window.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
