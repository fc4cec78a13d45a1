// Stands in for kaaes spotify-web-api-android (not served here): model kaaes.spotify.webapi.android.models.SavedAlbum.
package kaaes.spotify.webapi.android.models;

public class SavedAlbum {
    public Album album;
}
