// Stand-in for the Spotify App Remote SDK, which is not served here: the track of a player state (the stand-in player
// knows no track metadata and reports none).
package com.spotify.protocol.types;

public class Track {
    public Artist artist;
    public Album album;
    public long duration;
    public String name;
    public String uri;
    public ImageUri imageUri;
}
