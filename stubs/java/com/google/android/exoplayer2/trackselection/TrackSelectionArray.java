// Stand-in for ExoPlayer 2 (2.9-era API), which is not served here: the selected tracks.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
