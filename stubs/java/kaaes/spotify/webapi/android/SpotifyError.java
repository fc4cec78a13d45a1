// Stands in for kaaes spotify-web-api-android (not served here): kaaes.spotify.webapi.android.SpotifyError.
package kaaes.spotify.webapi.android;

import retrofit.RetrofitError;

/**
 * A failed Web API call, wrapping the Retrofit error that carries the HTTP response.
 */
public class SpotifyError extends Exception {
    private final RetrofitError mRetrofitError;

    public SpotifyError(RetrofitError retrofitError) {
        super(retrofitError);
        mRetrofitError = retrofitError;
    }

    public RetrofitError getRetrofitError() {
        return mRetrofitError;
    }
}
