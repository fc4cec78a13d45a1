/*
 * Shows the specification of a connected DAC, then hands off to the song selection screen.
 * onCreate takes the DAC key from the launching intent, looks up its RadiusDacInfo and fills the
 * photo and spec views, then attaches one shared click listener to the OK button and the check
 * row. The check row toggles mIsShowThisView, which starts from saved instance state or the stored
 * connection-mode preference and is redrawn by refreshCheckState. The preference is written back
 * only when OK is pressed, just before SongSelectActivity is started and this activity finishes.
 */
package jp.co.zenratix.neplayer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.zenratix.neplayer.device.RadiusDacInfo;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer.util.NePlayerUtil;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * DAC接続時のActivity.
 *
 */
public class DacConnectedActivity extends AppBaseActivity {

    /** DAC名を指定するインテントタグ. */
    public static final String INTENT_TAG_DAC_NAME = "IntentTag:DacName";
    /**
     * The spec views are looked up only when a DAC entry is found for the intent's key, so
     * otherwise these fields stay null.
     */
    private TextView textViewModel;
    private TextView textViewFrequency;
    private TextView textViewSNRate;
    private TextView textViewDistoritionFactor;
    private TextView textViewBit;
    private TextView textViewSampling;
    private ImageView imageViewPhoto;
    private ImageButton imageButtonOK;
    private LinearLayout layoutCheck;
    private ImageView imageViewCheck;

    /** 次にこの画面を表示する設定がONかどうか. */
    private boolean mIsShowThisView;

    private final View.OnClickListener listenerClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layoutCheck:{
                    // Only the in-memory flag flips here; onSaveInstanceState keeps it across
                    // recreation, but it reaches the stored preference only through the OK button.
                    mIsShowThisView = !mIsShowThisView;
                    refreshCheckState();
                    break;
                }
                case R.id.imageButtonOK:{
                    NePlayerApplication app = (NePlayerApplication) getApplication();
                    AppPreferenceManager.sharedManager(getApplicationContext()).setShowConnectionMode(mIsShowThisView);
                    // 曲選択画面に遷移
                    Intent intent = new Intent(getApplicationContext(), SongSelectActivity.class);
                    // Passes the application's review-dialog flag on to song selection under the
                    // "INTENT_TAG_REVIEW" key.
                    intent.putExtra("INTENT_TAG_REVIEW", app.isShowLaunchReviewDialog());
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so going back from song
                    // selection does not return here.
                    finish();
                    break;
                }
            }
        }
    };

    private void refreshCheckState() {
        if (imageViewCheck != null) {
            // Level 0 is drawn when the setting is on and level 1 when it is off; only a
            // level-aware drawable changes with it.
            int resNo = mIsShowThisView ? 0 : 1;
            imageViewCheck.setImageLevel(resNo);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dac_connected);
        // A resource flag decides whether this screen is locked to portrait.
        if (getResources().getBoolean(R.bool.splash_rotate_fixed)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ImageView imageViewLogo = (ImageView) findViewById(R.id.imageViewLogo);
        imageViewLogo.setImageResource(NePlayerUtil.getLogoResource());

        // DAC情報.
        String dacKey = getIntent().getStringExtra(INTENT_TAG_DAC_NAME);
        RadiusDacInfo dacInfo = RadiusDacInfo.getDacInfo(dacKey);
        // When the lookup returns null, no spec view is filled and the view fields stay null.
        if (dacInfo != null) {
            imageViewPhoto = (ImageView) findViewById(R.id.imageViewPhoto);
            if (imageViewPhoto != null) {
                imageViewPhoto.setImageResource(dacInfo.getImageResourceId());
            }
            textViewModel = (TextView) findViewById(R.id.textViewModel);
            if (textViewModel != null) {
                // Each value is read from the DAC entry by a fixed "Key:" name; every view is
                // null-checked, so a layout without one of them is simply skipped.
                textViewModel.setText(dacInfo.getValue("Key:Model"));
            }
            textViewFrequency = (TextView) findViewById(R.id.textViewFrequency);
            if (textViewFrequency != null) {
                textViewFrequency.setText(dacInfo.getValue("Key:Frequency"));
            }
            textViewSNRate = (TextView) findViewById(R.id.textViewSNRate);
            if (textViewSNRate != null) {
                textViewSNRate.setText(dacInfo.getValue("Key:SNRatio"));
            }
            textViewDistoritionFactor = (TextView) findViewById(R.id.textViewDistoritionFactor);
            if (textViewDistoritionFactor != null) {
                textViewDistoritionFactor.setText(dacInfo.getValue("Key:DistortionFactor"));
            }
            textViewBit = (TextView) findViewById(R.id.textViewBit);
            if (textViewBit != null) {
                textViewBit.setText(dacInfo.getValue("Key:BitNumber"));
            }
            textViewSampling = (TextView) findViewById(R.id.textViewSampling);
            if (textViewSampling != null) {
                textViewSampling.setText(dacInfo.getValue("Key:SamplingFrequency"));
            }
        }

        imageButtonOK = (ImageButton) findViewById(R.id.imageButtonOK);
        if (imageButtonOK != null) {
            imageButtonOK.setOnClickListener(listenerClicked);
        }
        layoutCheck = (LinearLayout) findViewById(R.id.layoutCheck);
        if (layoutCheck != null) {
            layoutCheck.setOnClickListener(listenerClicked);
        }

        // Saved state takes precedence so a toggle made before recreation survives; on a fresh
        // start the stored preference seeds the check.
        if (savedInstanceState != null) {
            mIsShowThisView = savedInstanceState.getBoolean("mIsShowThisView");
        } else {
            mIsShowThisView = AppPreferenceManager.sharedManager(getApplicationContext()).isShowConnectionMode();
        }
        // refreshCheckState ignores a null view, so a layout without the check image just shows
        // nothing.
        imageViewCheck = (ImageView) findViewById(R.id.imageViewCheck);
        refreshCheckState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the not-yet-saved toggle so onCreate restores it instead of re-reading the
        // preference.
        outState.putBoolean("mIsShowThisView", mIsShowThisView);
    }
}
