// Stand-in for the old Spotify Android player SDK (spotify-player), which is not served here: the sink the player would
// deliver its PCM to. The stand-in player streams nothing, so it never calls it.
package com.spotify.sdk.android.player;

public interface AudioController {
    int onAudioDataDelivered(short[] samples, int sampleCount, int sampleRate, int channels);

    void onAudioFlush();

    void onAudioPaused();

    void onAudioResumed();

    void start();

    void stop();
}
