// Stands in for kaaes spotify-web-api-android (not served here): model kaaes.spotify.webapi.android.models.PlaylistTrack.
package kaaes.spotify.webapi.android.models;

public class PlaylistTrack {
    public Track track;
}
