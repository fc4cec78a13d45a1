// Stand-in for the MusicKit for Android playback SDK (mediaplayback AAR), which is not served here: the services that item
// providers load with.
package com.apple.android.music.playback.engine;

public interface PlaybackEnvironment {
    boolean isNetworkReachable();

    String getUserAgent();

    String getDeveloperToken();

    String getUserToken();
}
