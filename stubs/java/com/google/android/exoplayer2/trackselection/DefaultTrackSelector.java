// Stand-in for ExoPlayer 2 (2.9-era API), which is not served here: the track selector handed to
// the factory.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
