// Stands in for kaaes spotify-web-api-android (not served here): model kaaes.spotify.webapi.android.models.PlaylistsPager.
package kaaes.spotify.webapi.android.models;

public class PlaylistsPager {
    public Pager<PlaylistSimple> playlists;
}
