/*
 * Keeps the Spotify access token current by posting to two app-configured endpoints with OkHttp.
 * swapToken exchanges the authorization code from login for access and refresh tokens.
 * getRefreshedToken either returns a stored token that is still valid or fetches a new one using
 * the refresh token. Both methods read and write through SpotifyPreferenceManager and report
 * through a Consumer. The Consumer runs on OkHttp's callback thread when a request is made, or on
 * the caller's thread when the answer comes from storage. Failures are reported as "" or false,
 * not as exceptions.
 */
package jp.co.zenratix.neplayer.spotify.api;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

import jp.co.zenratix.neplayer.spotify.SpotifyPreferenceManager;
import jp.co.zenratix.neplayer_ver2.R;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SpotifyAccessTokenManager {
    private static SpotifyAccessTokenManager instance;
    private final Context mAppContext;
    /**
     * One client is shared by both calls, so they reuse its connection pool and dispatcher.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient();
    private Gson gson = new Gson();

    private SpotifyAccessTokenManager(final Context context) {
        mAppContext = context.getApplicationContext();
    }

    public static synchronized SpotifyAccessTokenManager getInstance(Context context) {
        if (instance == null) {
            instance = new SpotifyAccessTokenManager(context);
        }
        return instance;
    }

    /**
     * Steps are checked in order. With no refresh token, "" is returned at once. A stored access
     * token with more than five minutes left is returned without a request. Otherwise a refresh
     * request is posted.
     */
    public void getRefreshedToken(Consumer<String> successConsumer) {
        String accessToken = SpotifyPreferenceManager.getInstance(mAppContext).getAccessToken();
        String refreshToken = SpotifyPreferenceManager.getInstance(mAppContext).getRefreshToken();
        long expiryTime = SpotifyPreferenceManager.getInstance(mAppContext).getAccessTokenExpiryTime();

        if (TextUtils.isEmpty(refreshToken)) {
            successConsumer.accept("");
            return;
        }

        // The margin is 300,000 ms. An expiry at now plus 10 minutes returns the stored token,
        // while now plus 4 minutes, or a stored 0, triggers a refresh.
        if (!TextUtils.isEmpty(accessToken) && expiryTime - System.currentTimeMillis() > 5 * 60 * 1000) {
            successConsumer.accept(accessToken);
            return;
        }

        RequestBody requestBody = new FormBody.Builder()
                .add("refresh_token", refreshToken)
                .build();

        // The URL comes from the neplayer.spotify.refresh.url system property, falling back to a
        // string resource.
        String url = System.getProperty("neplayer.spotify.refresh.url", mAppContext.getString(R.string.com_spotify_sdk_refresh_url));
        Request request = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .post(requestBody)
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The access token is removed on a network failure, so the next call tries a
                // refresh again instead of reusing it. The refresh token stays stored.
                SpotifyPreferenceManager.getInstance(mAppContext).clearAccessToken();
                successConsumer.accept("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A body that is not JSON, or one without access_token (as from an error
                    // status), ends in "" through the empty check or the catch.
                    RefreshTokenResponse refreshTokenResponse = gson.fromJson(response.body().string(), RefreshTokenResponse.class);
                    if (!TextUtils.isEmpty(refreshTokenResponse.access_token)){
                        SpotifyPreferenceManager.getInstance(mAppContext).setAccessToken(refreshTokenResponse.access_token);
                        // expires_in is in seconds, so 3600 sets the expiry 3,600,000 ms after
                        // now. This response type has no refresh token, so the stored one is kept.
                        SpotifyPreferenceManager.getInstance(mAppContext).setAccessTokenExpiryTime(System.currentTimeMillis() + (refreshTokenResponse.expires_in * 1000L));
                        successConsumer.accept(refreshTokenResponse.access_token);
                    } else {
                        successConsumer.accept("");
                    }

                } catch (Exception e) {
                    successConsumer.accept("");
                }
            }
        });
    }

    /**
     * Posts the code from the CODE-type login. On success it stores the access token, refresh
     * token and expiry, then reports true; otherwise it reports false.
     */
    public void swapToken(String code, Consumer<Boolean> successConsumer) {
        RequestBody requestBody = new FormBody.Builder()
                .add("code", code)
                .build();

        String url = System.getProperty("neplayer.spotify.swap.url", mAppContext.getString(R.string.com_spotify_sdk_swap_url));
        Request request = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .post(requestBody)
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SpotifyPreferenceManager.getInstance(mAppContext).clearAccessToken();
                successConsumer.accept(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    AccessTokenResponse accessTokenResponse = gson.fromJson(response.body().string(), AccessTokenResponse.class);
                    if (!TextUtils.isEmpty(accessTokenResponse.access_token)){
                        SpotifyPreferenceManager.getInstance(mAppContext).setAccessToken(accessTokenResponse.access_token);
                        // setRefreshToken ignores null, so a response without refresh_token keeps
                        // any earlier refresh token.
                        SpotifyPreferenceManager.getInstance(mAppContext).setRefreshToken(accessTokenResponse.refresh_token);
                        SpotifyPreferenceManager.getInstance(mAppContext).setAccessTokenExpiryTime(System.currentTimeMillis() + (accessTokenResponse.expires_in * 1000L));
                        successConsumer.accept(true);
                    } else {
                        // Unlike getRefreshedToken, a response without an access token also clears
                        // the stored access token here.
                        SpotifyPreferenceManager.getInstance(mAppContext).clearAccessToken();
                        successConsumer.accept(false);
                    }

                } catch (Exception e) {
                    SpotifyPreferenceManager.getInstance(mAppContext).clearAccessToken();
                    successConsumer.accept(false);
                }
            }
        });
    }


    /**
     * Gson fills these private fields by reflection using the SerializedName keys, and missing
     * keys leave null or 0. For example, expires_in 0 stores an expiry of now, so the next
     * getRefreshedToken call refreshes.
     */
    private class AccessTokenResponse {
        @SerializedName("access_token")
        private String access_token;

        @SerializedName("refresh_token")
        private String refresh_token;

        @SerializedName("expires_in")
        private int expires_in;
    }

    private class RefreshTokenResponse {
        @SerializedName("access_token")
        private String access_token;

        @SerializedName("expires_in")
        private int expires_in;
    }

}
