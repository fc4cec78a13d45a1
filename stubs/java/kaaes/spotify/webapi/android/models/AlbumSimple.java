// Stands in for kaaes spotify-web-api-android (not served here): model kaaes.spotify.webapi.android.models.AlbumSimple.
package kaaes.spotify.webapi.android.models;

import java.util.List;

public class AlbumSimple {
    public String id;
    public String name;
    public String uri;
    public List<Image> images;
}
