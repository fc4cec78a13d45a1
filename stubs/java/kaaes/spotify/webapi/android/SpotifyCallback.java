// Stands in for kaaes spotify-web-api-android (not served here): kaaes.spotify.webapi.android.SpotifyCallback.
package kaaes.spotify.webapi.android;

import retrofit.Callback;
import retrofit.RetrofitError;

/**
 * A Retrofit callback whose failures arrive as SpotifyError.
 */
public abstract class SpotifyCallback<T> implements Callback<T> {
    public abstract void failure(SpotifyError error);

    @Override
    public void failure(RetrofitError error) {
        failure(new SpotifyError(error));
    }
}
