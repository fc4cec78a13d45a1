// Stand-in for ExoPlayer 2 (2.9-era API), which is not served here: a playback error.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}
