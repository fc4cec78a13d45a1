// Stands in for kaaes spotify-web-api-android (not served here): model kaaes.spotify.webapi.android.models.PlaylistTracksInformation.
package kaaes.spotify.webapi.android.models;

public class PlaylistTracksInformation {
    public int total;
}
