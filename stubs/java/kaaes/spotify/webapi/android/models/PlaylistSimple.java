// Stands in for kaaes spotify-web-api-android (not served here): model kaaes.spotify.webapi.android.models.PlaylistSimple.
package kaaes.spotify.webapi.android.models;

import java.util.List;

public class PlaylistSimple {
    public String id;
    public String name;
    public List<Image> images;
    public PlaylistTracksInformation tracks;
}
