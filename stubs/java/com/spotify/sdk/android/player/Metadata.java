// Stand-in for the old Spotify Android player SDK (spotify-player), which is not served here: what is playing. The
// stand-in knows the URI it was asked to play but no track metadata, so currentTrack stays null.
package com.spotify.sdk.android.player;

public class Metadata {
    public final String contextUri;
    public final Track currentTrack;

    Metadata(String contextUri, Track currentTrack) {
        this.contextUri = contextUri;
        this.currentTrack = currentTrack;
    }

    public static class Track {
        public String name;
        public String artistName;
        public String albumName;
        public String albumCoverWebUrl;
        public long durationMs;
    }
}
