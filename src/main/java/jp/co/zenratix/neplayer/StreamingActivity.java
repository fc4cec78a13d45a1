/*
 * Hosts StreamingFragment in layoutMain and handles the result of an Apple Music sign-in. onCreate
 * adds the fragment only on a fresh start and sets a marquee title. onActivityResult sends the
 * login request's result to onAppleAuthResponse, which stores the music user token on success or
 * reports the failure. Every result also tells the fragment to update its login state. Choosing
 * the STREAMING_APPLE submenu returns RESULT_STREAMING_APPLE to the caller and closes this screen.
 */
package jp.co.zenratix.neplayer;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.apple.android.sdk.authentication.AuthenticationFactory;
import com.apple.android.sdk.authentication.AuthenticationManager;
import com.apple.android.sdk.authentication.TokenResult;

import jp.co.zenratix.neplayer.applemusic.ApplePreferenceManager;
import jp.co.zenratix.neplayer.applemusic.AppleUtils;
import jp.co.zenratix.neplayer.fragment.StreamingFragment;
import jp.co.zenratix.neplayer.fragment.base.FragmentUtil;
import jp.co.zenratix.neplayer.fragment.base.OnOtherMenuEventListener;
import jp.co.zenratix.neplayer.quick.QuickSettingItem;
import jp.co.zenratix.neplayer.util.ViewUtil;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * ストリーミングメイン画面.
 */
public class StreamingActivity extends AppBaseActivity implements OnOtherMenuEventListener {

    /** 戻り値による明示的な画面の終了要求.( Apple ). */
    public static final int RESULT_STREAMING_APPLE = 1000;

    /**
     * ネットワークに接続しているかを確認する.
     * @return trueであればネットワークに接続しています。
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; the network info is fetched twice, once for
        // the null check and once for isConnected.
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected());
    }

    /**
     * 認証後
     * @param intent 認証から返却されたIntent
     */
    private void onAppleAuthResponse(Intent intent) {
        AuthenticationManager manager = AuthenticationFactory.createAuthenticationManager(this);
        // The token result is read from the Intent the sign-in screen returned.
        TokenResult result = manager.handleTokenResult(intent);
        if (!result.isError()) {
            String musicUserToken = result.getMusicUserToken();
            ApplePreferenceManager prefManager = ApplePreferenceManager.getInstance(this);
            prefManager.setUserToken(musicUserToken);
            // Calling onResume directly reruns the resume handling after the token is saved.
            onResume();
       } else if (isNetworkConnected()) {
            Toast.makeText(this, result.getError().toString(), Toast.LENGTH_SHORT).show();
        } else {
            CommonAlertDialogFragment dialogFragment = CommonAlertDialogFragment.newInstance(getString(R.string.IDS_LBL_NETWORK_ERROR_RECONFIRM));
            dialogFragment.showDialogIfNeeds(getSupportFragmentManager());
        }
    }

    @Override
    public String getCalledFragmentTag() {
        return null;
    }

    @Override
    public String getIgnoreMenu(Fragment callFragment) {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Apple
        if (requestCode == AppleUtils.getLoginRequestCode()) {
            onAppleAuthResponse(data);
        }

        // This runs for every request code, not just the login one; the fragment lookup is null
        // when none is attached to layoutMain.
        StreamingFragment fragment = (StreamingFragment)getSupportFragmentManager().findFragmentById(R.id.layoutMain);
        if (fragment != null) {
            fragment.notifyLoginState();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_streaming);

		// 最初にFragmentの生成を行う.
        if( savedInstanceState == null )
        {
	        // On a restore, the fragment manager re-adds the saved fragment itself, so creating
	        // one only when savedInstanceState is null avoids a duplicate.
	        StreamingFragment storageFragment = StreamingFragment.newInstance();
            FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.layoutMain, storageFragment, StreamingFragment.TAG, false, false);
        }

        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        if (textViewTitle != null) {
            ViewUtil.setMarqueeText(textViewTitle, getString(R.string.IDS_TABTITLE_STREAMING));
        }
 }

    @Override
    public void onRequestEditMenu(Fragment callFragment) {
        // 処理なし
    }

    @Override
    public void onSelectedQuickSettingItem(Fragment callFragment, QuickSettingItem selectItem, boolean isChecked) {
        // 処理なし
    }

    @Override
    public void onSelectedSubMenu(Fragment callFragment, String menuTag, boolean isGoBackHome) {
        // Only the STREAMING_APPLE tag is handled; any other submenu tag is ignored and the screen
        // stays open.
        if ("STREAMING_APPLE".equals(menuTag)) {
            setResult(RESULT_STREAMING_APPLE);
            finish();
        }
    }
}
