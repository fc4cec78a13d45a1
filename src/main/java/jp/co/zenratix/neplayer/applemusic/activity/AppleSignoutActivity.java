/*
 * Shows an Apple Music sign-out screen built on the Spotify sign-out layout, with its title
 * replaced. Tapping the logout view opens a confirmation dialog tagged with
 * REQUEST_CODE_LOGOUT_CONFIRM. The dialog's answer comes back through onResultDialogFragment. On
 * OK, that method clears the stored Apple Music data, returns RESULT_OK to the caller and closes
 * the screen.
 */
package jp.co.zenratix.neplayer.applemusic.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.zenratix.neplayer.AppBaseActivity;
import jp.co.zenratix.neplayer.CommonConfirmDialogFragment;
import jp.co.zenratix.neplayer.applemusic.AppleUtils;
import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer_ver2.R;

public class AppleSignoutActivity extends AppBaseActivity {
    private ViewGroup layoutListLoading;
    private TextView textViewTitle;
    private TextView appleLogout;

    private final int REQUEST_CODE_LOGOUT_CONFIRM = 1001;

    private final View.OnClickListener listenerClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The logout view keeps the spotifyLogout id from the shared layout, so the Apple
            // logout tap is matched by that id.
            if (v.getId() == R.id.spotifyLogout) {
                CommonConfirmDialogFragment df = CommonConfirmDialogFragment.newInstance(getString(R.string.IDS_LBL_SPOTIFY_LOGOUT_CONFIRMATION));
                df.showDialogIfNeeds(getSupportFragmentManager(), null, REQUEST_CODE_LOGOUT_CONFIRM);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_spotify_signout);
        layoutListLoading = (ViewGroup) findViewById(R.id.layoutListLoading);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText(getString(R.string.apple_music));

        appleLogout = (TextView) findViewById(R.id.spotifyLogout);
        appleLogout.setOnClickListener(listenerClicked);
    }


    @Override
    public void onResultDialogFragment(CustomDialogFragment df,
                                       String lastJobId, Bundle lastExtra, int result, Object data) {
        super.onResultDialogFragment(df, lastJobId, lastExtra, result, data);
        // result 3: logout confirmed
        if (df.getTargetRequestCode() == REQUEST_CODE_LOGOUT_CONFIRM && result == CustomDialogFragment.OK) {
            AppleUtils.logoutAppleMusic(this);
            setResult(RESULT_OK);
            finish();
        }
    }

    public void showLoading(boolean showing) {
        if (showing) {
            layoutListLoading.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden loading overlay takes no layout space.
            layoutListLoading.setVisibility(View.GONE);
        }
    }
}
