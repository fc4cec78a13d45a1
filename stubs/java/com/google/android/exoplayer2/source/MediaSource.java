// Stand-in for ExoPlayer 2 (2.9-era API), which is not served here: a media source.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
