/*
 * Helpers for the Apple Music sign-in state. Login status comes from the stored user token. Login
 * runs a network check, then an asynchronous developer-token fetch, then starts the Apple sign-in
 * screen for a result. That result returns with the code from getLoginRequestCode, which callers
 * use to pick it out in onActivityResult. Logout only wipes the local preferences.
 */
package jp.co.zenratix.neplayer.applemusic;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;

import com.apple.android.sdk.authentication.AuthenticationFactory;

import jp.co.zenratix.neplayer.CommonAlertDialogFragment;
import jp.co.zenratix.neplayer.applemusic.api.AppleDeveloperTokenManager;
import jp.co.zenratix.neplayer_ver2.R;

public class AppleUtils {
    private static final int REQUEST_CODE_APPLE_LOGIN = 926;
    private static final int APPLE_MUSIC_PAGING_LIMIT = 25;

    public static int getLoginRequestCode() {
        return REQUEST_CODE_APPLE_LOGIN;
    }

    public static int getPagingLimit() {
        return APPLE_MUSIC_PAGING_LIMIT;
    }

    public static boolean isLoggedIn(Context context) {
        // The token reads as empty text when none is stored, so a never-set or cleared token means
        // not logged in.
        return !ApplePreferenceManager.getInstance(context).getUserToken().equals("");
    }

    public static void loginAppleMusic(FragmentActivity activity) {
        final ConnectivityManager connMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active, connected network, no token fetch happens and a network-error dialog
        // is shown instead.
        boolean isConnected = connMgr.getActiveNetworkInfo() != null
                && connMgr.getActiveNetworkInfo().isConnected();
        if (isConnected) {
            AppleDeveloperTokenManager.getInstance(activity)
                    .retrieveDeveloperToken(
                            new Consumer<String>() {
                                @Override
                                public void accept(String developerToken) {
                                    // A null or empty developer token ends the flow silently, with
                                    // no sign-in screen and no dialog.
                                    if (!TextUtils.isEmpty(developerToken)) {
                                        // runOnUiThread runs the block at once when already on the
                                        // UI thread and posts it otherwise, so the intent is built
                                        // and started on the UI thread whichever thread delivers
                                        // the token.
                                        activity.runOnUiThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // setHideStartScreen(false) keeps the SDK's start
                                                        // screen, which is where the welcome message set
                                                        // next is shown.
                                                        Intent intent =
                                                                AuthenticationFactory.createAuthenticationManager(
                                                                        activity
                                                                )
                                                                        .createIntentBuilder(developerToken)
                                                                        .setHideStartScreen(false)
                                                                        .setStartScreenMessage(activity.getString(R.string.IDS_LBL_APPLE_WELCOM_MESSAGE))
                                                                        .build();

                                                        activity.startActivityForResult(
                                                                intent,
                                                                REQUEST_CODE_APPLE_LOGIN
                                                        );
                                                    }
                                                }
                                        );
                                    }
                                }
                            }
                    );
        } else {
            CommonAlertDialogFragment.newInstance(activity.getString(R.string.IDS_LBL_NETWORK_ERROR_RECONFIRM))
                    .showDialogIfNeeds(activity.getSupportFragmentManager());
        }
    }

    public static void logoutAppleMusic(Context context) {
        // Clears the whole ApplePreferenceManager file; removing the user token is what makes
        // isLoggedIn return false afterwards.
        ApplePreferenceManager.getInstance(context).clearAll();
    }
}
