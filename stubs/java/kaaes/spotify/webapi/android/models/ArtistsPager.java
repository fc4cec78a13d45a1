// Stands in for kaaes spotify-web-api-android (not served here): model kaaes.spotify.webapi.android.models.ArtistsPager.
package kaaes.spotify.webapi.android.models;

public class ArtistsPager {
    public Pager<Artist> artists;
}
