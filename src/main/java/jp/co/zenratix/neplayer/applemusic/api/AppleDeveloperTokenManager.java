/*
 * Supplies the Apple Music developer token and keeps it in memory together with its expiry time.
 * retrieveDeveloperToken returns the cached token while more than twenty minutes of its lifetime
 * remain. Otherwise it fetches a new one with a GET to a token server and reads the JSON fields
 * token and ttl. The consumer runs synchronously on a cache hit, or on an OkHttp callback thread
 * after a fetch.
 */
package jp.co.zenratix.neplayer.applemusic.api;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

import jp.co.zenratix.neplayer_ver2.R;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AppleDeveloperTokenManager {

    private static AppleDeveloperTokenManager instance;

    private Context mAppContext;

    private OkHttpClient mOkHttpClient = new OkHttpClient();
    private Gson gson = new Gson();
    /**
     * Volatile because these fields are written on OkHttp's callback thread and read by whichever
     * thread next asks for a token.
     */
    private volatile long currentTokenExpiryInTimeMillis;
    private volatile String currentAccessToken = "";

    private AppleDeveloperTokenManager(Context context) {
        mAppContext = context.getApplicationContext();
    }

    public static synchronized AppleDeveloperTokenManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppleDeveloperTokenManager(context);
        }
        return instance;
    }

    public void retrieveDeveloperToken(final Consumer<String> tokenConsumer) {
        // 1200000 ms is twenty minutes, so a token is refreshed early. For example, with a ttl of
        // 3600 s the cached token is served for its first forty minutes.
        if ((!TextUtils.isEmpty(currentAccessToken))
                && ((currentTokenExpiryInTimeMillis - System.currentTimeMillis()) > 1200000l)) {
            tokenConsumer.accept(currentAccessToken);
        } else {
            // A system property can override the token server URL taken from the string resource.
            String applicationServerTokenUrl =
                    System.getProperty("neplayer.apple.token.url", mAppContext.getString(R.string.apple_token_generation_url));

            Request request = new Request.Builder().url(applicationServerTokenUrl).build();
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On a network failure the last token, which may be empty or expired, is
                    // passed on unchanged.
                    tokenConsumer.accept(currentAccessToken);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    if (response.isSuccessful()) {
                        try {
                            TokenResponse tokenResponse =
                                    gson.fromJson(response.body().string(), TokenResponse.class);
                            currentAccessToken = tokenResponse.apiToken;
                            currentTokenExpiryInTimeMillis =
                                    System.currentTimeMillis() + tokenResponse.expiryInSeconds * 1000L;
                            tokenConsumer.accept(currentAccessToken);
                        } catch (Exception e) {
                            // A body that fails to parse yields an empty token and leaves the
                            // cached token and expiry untouched.
                            tokenConsumer.accept("");
                        }
                    } else {
                        // Closed here because this branch never reads the body.
                        response.close();
                        tokenConsumer.accept("");
                    }
                }
            });
        }
    }

    private class TokenResponse {
        @SerializedName("token")
        String apiToken;
        @SerializedName("ttl")
        int expiryInSeconds;
    }
}
