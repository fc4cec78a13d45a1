// Stands in for kaaes spotify-web-api-android (not served here): model kaaes.spotify.webapi.android.models.Track.
package kaaes.spotify.webapi.android.models;

public class Track extends TrackSimple {
    public AlbumSimple album;
}
