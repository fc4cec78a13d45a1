// Stand-in for ExoPlayer 2 (2.9-era API), which is not served here: the factory of data sources
// for any URI scheme, HTTP going to the given factory (the stand-in engine reads nothing).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, TransferListener<? super DataSource> listener,
                                    DataSource.Factory baseDataSourceFactory) {
    }
}
