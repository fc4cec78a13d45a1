// Stand-in for ExoPlayer 2 (2.9-era API), which is not served here: a data source and its factory.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
