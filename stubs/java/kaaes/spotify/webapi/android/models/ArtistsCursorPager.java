// Stands in for kaaes spotify-web-api-android (not served here): model kaaes.spotify.webapi.android.models.ArtistsCursorPager.
package kaaes.spotify.webapi.android.models;

public class ArtistsCursorPager {
    public CursorPager<Artist> artists;
}
