// Stands in for kaaes spotify-web-api-android (not served here): model kaaes.spotify.webapi.android.models.UserPrivate.
package kaaes.spotify.webapi.android.models;

public class UserPrivate {
    public String country;
    public String product;
}
