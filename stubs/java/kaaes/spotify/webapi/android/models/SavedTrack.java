// Stands in for kaaes spotify-web-api-android (not served here): model kaaes.spotify.webapi.android.models.SavedTrack.
package kaaes.spotify.webapi.android.models;

public class SavedTrack {
    public Track track;
}
