// Stand-in for ExoPlayer 2 (2.9-era API), which is not served here: listens to data transfers.
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {
}
