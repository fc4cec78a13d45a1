// Stands in for kaaes spotify-web-api-android (not served here): model kaaes.spotify.webapi.android.models.TracksPager.
package kaaes.spotify.webapi.android.models;

public class TracksPager {
    public Pager<Track> tracks;
}
