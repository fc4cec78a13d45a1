/*
 * Shows DAC product information text with a button to a product web page, and moves on to song
 * selection when closed. onCreate formats the info text with the app name and attaches one shared
 * click listener to the close button, the web button and the check row. The check row toggles
 * mIsShowThisView, seeded from saved state or from the same connection-mode preference the
 * connected screen uses. Close writes that preference, starts SongSelectActivity and finishes; the
 * web button opens a URL and leaves this screen in place.
 */
package jp.co.zenratix.neplayer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer.util.NePlayerUtil;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * DAC connection fail message dialog.
 *
 */
public class DacUnconnectedActivity extends AppBaseActivity {

    private ImageButton imageButtonClose;
    private ImageButton imageButtonWeb;
    private ImageView imageViewCheck;
    private LinearLayout layoutCheck;

    /** 次にこの画面を表示する設定がONかどうか. */
    private boolean mIsShowThisView;

    private final View.OnClickListener listenerClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layoutCheck:{
                    // Only the in-memory flag changes; it reaches the stored connection-mode
                    // preference when the close button is pressed.
                    mIsShowThisView = !mIsShowThisView;
                    refreshCheckState();
                    break;
                }
                case R.id.imageButtonClose:{
                    NePlayerApplication app = (NePlayerApplication) getApplication();
                    AppPreferenceManager.sharedManager(getApplicationContext()).setShowConnectionMode(mIsShowThisView);
                    // 曲選択画面に遷移
                    Intent intent = new Intent(getApplicationContext(), SongSelectActivity.class);
                    // Forwards the application's review-dialog flag to song selection under
                    // "INTENT_TAG_REVIEW".
                    intent.putExtra("INTENT_TAG_REVIEW", app.isShowLaunchReviewDialog());
                    startActivity(intent);
                    // Finishing removes this screen, so going back from song selection does not
                    // return here.
                    finish();
                    break;
                }
                case R.id.imageButtonWeb:
                    // 商品情報webページを開く
                    Uri uri = Uri.parse(getString(R.string.label_dac_product_webpage));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    break;
            }
        }
    };

    private void refreshCheckState() {
        if (imageViewCheck != null) {
            // Level 0 is drawn when the setting is on and level 1 when it is off, the same mapping
            // as on the connected screen.
            int resNo = mIsShowThisView ? 0 : 1;
            imageViewCheck.setImageLevel(resNo);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dac_unconnected);
        // A resource flag decides whether this screen is locked to portrait.
        if (getResources().getBoolean(R.bool.splash_rotate_fixed)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ImageView imageViewLogo = (ImageView) findViewById(R.id.imageViewLogo);
        imageViewLogo.setImageResource(NePlayerUtil.getLogoResource());

        // Dac product Info View
        TextView manufacturerText = (TextView) findViewById(R.id.textViewDacProductInfo);
        // The resource string is a format pattern whose single argument is the app name, formatted
        // with the default locale.
        manufacturerText.setText(String.format(Locale.getDefault(),
                getString(R.string.label_dac_product_info),
                NePlayerUtil.getAppName(getApplicationContext())));

        // close button
        imageButtonClose = (ImageButton) findViewById(R.id.imageButtonClose);
        if (imageButtonClose != null) {
            imageButtonClose.setOnClickListener(listenerClicked);
        }
        // Dac product Web page button
        imageButtonWeb = (ImageButton) findViewById(R.id.imageButtonWeb);
        if (imageButtonWeb != null) {
            imageButtonWeb.setOnClickListener(listenerClicked);
        }
        // Disable check button
        layoutCheck = (LinearLayout) findViewById(R.id.layoutCheck);
        if (layoutCheck != null) {
            layoutCheck.setOnClickListener(listenerClicked);
        }
        // Saved state takes precedence so the toggle survives recreation; otherwise the stored
        // preference seeds it.
        if (savedInstanceState != null) {
            mIsShowThisView = savedInstanceState.getBoolean("mIsShowThisView");
        } else {
            mIsShowThisView = AppPreferenceManager.sharedManager(getApplicationContext()).isShowConnectionMode();
        }
        imageViewCheck = (ImageView) findViewById(R.id.imageViewCheck);
        refreshCheckState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the not-yet-saved toggle so onCreate can restore it.
        outState.putBoolean("mIsShowThisView", mIsShowThisView);
    }
}
