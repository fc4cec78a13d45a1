/*
 * Builds a Retrofit 1 RestAdapter for the Spotify Web API and hands out the generated
 * NeplayerSpotifyApiService. Every request passes through an interceptor that adds an
 * Accept-Language header from the device locale. It also adds a bearer Authorization header from
 * the token last given to setAccessToken, when one is set. The endpoint is read from the
 * neplayer.spotify.endpoint system property, falling back to the public v1 address.
 */
package jp.co.zenratix.neplayer.spotify.api;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.android.MainThreadExecutor;

public class NePlayerSpotifyApi {
    private final String SPOTIFY_WEB_API_ENDPOINT = System.getProperty("neplayer.spotify.endpoint", "https://api.spotify.com/v1");

    private NeplayerSpotifyApiService mNeplayerSpotifyApiService;
    private String mAccessToken = null;

    public NePlayerSpotifyApi() {

        // Default executors: HTTP calls run one at a time on a single background thread, and
        // callbacks are delivered on the main thread.
        mNeplayerSpotifyApiService = init(Executors.newSingleThreadExecutor(), new MainThreadExecutor());
    }

    public NePlayerSpotifyApi(Executor httpExecutor, Executor callbackExecutor) {
        mNeplayerSpotifyApiService = init(httpExecutor, callbackExecutor);
    }

    /**
     * On API 24 and later this returns every user locale as a comma-separated tag list such as
     * "ja-JP,en-US". Older versions return only the language code, such as "ja".
     */
    private String getLanguage(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return LocaleList.getDefault().toLanguageTags();
        } else {
            return Locale.getDefault().getLanguage();
        }
    }

    private NeplayerSpotifyApiService init(Executor httpExecutor, Executor callbackExecutor) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setExecutors(httpExecutor, callbackExecutor)
                .setEndpoint(SPOTIFY_WEB_API_ENDPOINT)
                .setRequestInterceptor(new WebApiAuthenticator())
                .build();

        return restAdapter.create(NeplayerSpotifyApiService.class);
    }

    public NeplayerSpotifyApiService getNeplayerSpotifyService() {
        return mNeplayerSpotifyApiService;
    }

    /**
     * The interceptor reads mAccessToken on each request, so a new token applies to later calls on
     * the existing service without rebuilding it; returns this for chaining.
     */
    public NePlayerSpotifyApi setAccessToken(String accessToken) {
        mAccessToken = accessToken;

        return this;
    }


    /**
     * Inner class so it can read the enclosing instance's current token and locale at request
     * time.
     */
    private class WebApiAuthenticator implements RequestInterceptor {
        @Override
        public void intercept(RequestFacade request) {
            if (mAccessToken != null) {
                request.addHeader("Authorization", "Bearer " + mAccessToken);
            }

            request.addHeader("Accept-Language", getLanguage());
        }
    }

}
