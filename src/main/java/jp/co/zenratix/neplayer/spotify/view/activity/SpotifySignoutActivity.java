/*
 * Signout screen where tapping the logout text opens a confirmation dialog tagged with a request
 * code, and the dialog's answer comes back through onResultDialogFragment. On OK it logs out of
 * Spotify, reports RESULT_OK to the caller, closes, and pauses playback when a media browser
 * helper exists. showLoading shows or hides the loading overlay that onCreate looks up.
 */
package jp.co.zenratix.neplayer.spotify.view.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.zenratix.neplayer.AppBaseActivity;
import jp.co.zenratix.neplayer.CommonConfirmDialogFragment;
import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.spotify.SpotifyUtils;
import jp.co.zenratix.neplayer_ver2.R;

public class SpotifySignoutActivity extends AppBaseActivity {

    private ViewGroup layoutListLoading;
    private TextView spotifyLogout;
    /**
     * Links the dialog shown in the click listener to the branch in onResultDialogFragment, so
     * both places must use this same value.
     */
    private final int REQUEST_CODE_LOGOUT_CONFIRM  = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spotify_signout);

        layoutListLoading = (ViewGroup) findViewById(R.id.layoutListLoading);

        spotifyLogout = (TextView)findViewById(R.id.spotifyLogout);
        spotifyLogout.setOnClickListener(listenerClicked);

    }

    @Override
    public void onResultDialogFragment(CustomDialogFragment sender, String tag, Bundle args, int result, Object obj) {
        // The base class sees every dialog result first, and this override then acts only on the
        // logout confirmation.
        super.onResultDialogFragment(sender, tag, args, result, obj);
        // ログアウトの実行
        switch (sender.getTargetRequestCode()) {
            case REQUEST_CODE_LOGOUT_CONFIRM:
                // Cancel or any other result leaves the session and the screen as they are.
                if (result == CustomDialogFragment.OK) {
                    SpotifyUtils.logoutSpotify(SpotifySignoutActivity.this);
                    setResult(RESULT_OK);

                    // finish() only schedules the close, so the pause below still runs in this
                    // call.
                    finish();
                    if (getMediaBrowserHelper() != null) {
                        getMediaBrowserHelper().pause();
                    }
                }
                break;
        }
    }

    private final View.OnClickListener listenerClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.spotifyLogout) {
                // confirm
                CommonConfirmDialogFragment dialog = CommonConfirmDialogFragment.newInstance(getString(R.string.IDS_LBL_SPOTIFY_LOGOUT_CONFIRMATION));
                dialog.showDialogIfNeeds(getSupportFragmentManager(), null, REQUEST_CODE_LOGOUT_CONFIRM);
            }
        }
    };

    public void showLoading(boolean isVisibile){
        if(isVisibile){
            layoutListLoading.setVisibility(View.VISIBLE);
        } else {
            layoutListLoading.setVisibility(View.GONE);
        }
    }

}
