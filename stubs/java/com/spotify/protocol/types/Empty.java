// Stand-in for the Spotify App Remote SDK, which is not served here: the empty result of a player call.
package com.spotify.protocol.types;

public final class Empty {
}
