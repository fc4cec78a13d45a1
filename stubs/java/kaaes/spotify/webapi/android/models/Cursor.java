// Stands in for kaaes spotify-web-api-android (not served here): model kaaes.spotify.webapi.android.models.Cursor.
package kaaes.spotify.webapi.android.models;

public class Cursor {
    public String after;
}
