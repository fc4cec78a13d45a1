// Stand-in for the Spotify App Remote SDK, which is not served here: the image reference of a track.
package com.spotify.protocol.types;

public class ImageUri {
    public String raw;
}
