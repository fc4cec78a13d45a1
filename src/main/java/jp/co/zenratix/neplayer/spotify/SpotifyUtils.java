/*
 * Static helpers for Spotify login. They build the authorization request from a client id and
 * redirect values kept in string resources, start the login activity only when a network is
 * connected, and judge the logged-in state from the access token that SpotifyPreferenceManager
 * stores. logoutSpotify clears the tokens, expiry and country through that manager, so
 * isSpotifyLogedIn returns false afterwards. The value from getAuthTokenRequestCode is the request
 * code passed to openLoginActivity, so callers handling the activity result must compare against
 * it.
 */
package jp.co.zenratix.neplayer.spotify;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.spotify.android.appremote.api.SpotifyAppRemote;
import com.spotify.sdk.android.auth.AuthorizationClient;
import com.spotify.sdk.android.auth.AuthorizationRequest;
import com.spotify.sdk.android.auth.AuthorizationResponse;
import com.spotify.sdk.android.player.Config;

import jp.co.zenratix.neplayer.CommonAlertDialogFragment;
import jp.co.zenratix.neplayer_ver2.R;

public class SpotifyUtils {
    static Config sConfig;

    private final static String SPOTIFY_SCHEME = "spotify";
    private final static int REQUEST_CODE_AUTH_TOKEN = 1337;
    /**
     * Page size exposed through getPagingLimit for callers that page through Web API lists.
     */
    private final static int PAGING_LIMIT = 50;

    /**
     * Builds a player Config from whatever token is stored. Before login that token is "", so the
     * config then carries an empty token.
     */
    public static Config createConfig(Context context) {
        String token = SpotifyPreferenceManager.getInstance(context).getAccessToken();

        Config playerConfig = new Config(context, token, SpotifyUtils.getClientId(context));
        return playerConfig;
    }

    public static int getAuthTokenRequestCode() {
        return REQUEST_CODE_AUTH_TOKEN;
    }

    /**
     * The scopes cover followed artists, private playlists, the saved library, profile and email,
     * and streaming. setShowDialog(true) asks the login screen to show even when the user has
     * already approved the app.
     */
    public static AuthorizationRequest getAuthenticationRequest(AuthorizationResponse.Type type, Context context) {
        return new AuthorizationRequest.Builder(getClientId(context), type, getRedirectUri(context).toString())
                .setShowDialog(true)
                .setScopes(new String[]{"user-follow-read", "playlist-read-private", "user-library-read", "user-read-private", "user-read-email",
                        "streaming"})
                .setCampaign("your-campaign-token")
                .build();
    }

    public static String getClientId(Context context) {
        return context.getString(R.string.com_spotify_sdk_client_id);
    }

    public static int getPagingLimit(){
        return PAGING_LIMIT;
    }

    public static Uri getRedirectUri(Context context) {
        return new Uri.Builder()
                .scheme(context.getString(R.string.com_spotify_sdk_redirect_scheme))
                .authority(context.getString(R.string.com_spotify_sdk_redirect_host))
                .build();
    }

    public static boolean isSpotifyInstalled(Context context) {
        return SpotifyAppRemote.isSpotifyInstalled(context);
    }

    /**
     * Only checks that a token string is present; the stored expiry time is not consulted here.
     */
    public static boolean isSpotifyLogedIn(Context context){
        String token = SpotifyPreferenceManager.getInstance(context).getAccessToken();
        if (token == null || token.length() <= 0){
            return false;
        }

        return true;
    }

    /**
     * Compares the parsed scheme case-sensitively. For example, "spotify:track:x" gives true,
     * while an https link to the Spotify website gives false.
     */
    public static boolean isSpotifyURL(String url){
        Uri uri = Uri.parse(url);
        if (!SPOTIFY_SCHEME.equals(uri.getScheme())) {
            return false;
        }
        return true;
    }

    public static void loginSpotify(FragmentActivity activity){
        boolean isNetworkEnable = false;
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so that is checked before
        // isConnected.
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()){
            isNetworkEnable = true;
        }

        if (isNetworkEnable) {
            // Type.CODE requests an authorization code rather than a token; that code is what
            // SpotifyAccessTokenManager.swapToken exchanges.
            AuthorizationRequest request = SpotifyUtils.getAuthenticationRequest(AuthorizationResponse.Type.CODE, activity);
            AuthorizationClient.openLoginActivity(activity, SpotifyUtils.getAuthTokenRequestCode(), request);
        } else {
            String message = activity.getString(R.string.IDS_LBL_NETWORK_ERROR_RECONFIRM);
            CommonAlertDialogFragment.newInstance(message).showDialogIfNeeds(activity.getSupportFragmentManager());
        }
    }

    /**
     * Expiry is set to 0 rather than removed, which reads back the same as a missing key; the
     * stored user id is not cleared.
     */
    public static void logoutSpotify(Context context){
        SpotifyPreferenceManager.getInstance(context).clearAccessToken();
        SpotifyPreferenceManager.getInstance(context).clearRefreshToken();
        SpotifyPreferenceManager.getInstance(context).setAccessTokenExpiryTime(0);
        SpotifyPreferenceManager.getInstance(context).clearUserCountry();
    }
}
