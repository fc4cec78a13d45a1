// Stand-in for the Spotify App Remote SDK, which is not served here: the artist of a track.
package com.spotify.protocol.types;

public class Artist {
    public String name;
}
