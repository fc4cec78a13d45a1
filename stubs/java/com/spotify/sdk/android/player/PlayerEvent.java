// Stand-in for the old Spotify Android player SDK (spotify-player), which is not served here: the playback notifications.
package com.spotify.sdk.android.player;

public enum PlayerEvent {
    kSpPlaybackNotifyTrackChanged,
    kSpPlaybackNotifyMetadataChanged,
}
