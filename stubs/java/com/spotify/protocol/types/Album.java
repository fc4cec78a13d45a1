// Stand-in for the Spotify App Remote SDK, which is not served here: the album of a track.
package com.spotify.protocol.types;

public class Album {
    public String name;
}
