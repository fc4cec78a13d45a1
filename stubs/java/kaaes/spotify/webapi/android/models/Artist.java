// Stands in for kaaes spotify-web-api-android (not served here): model kaaes.spotify.webapi.android.models.Artist.
package kaaes.spotify.webapi.android.models;

import java.util.List;

public class Artist extends ArtistSimple {
    public List<Image> images;
}
