/*
 * Screen for choosing one of three Bluetooth transfer-rate presets for the DAC named in the
 * EXTRAS_DACNAME extra. Each preset has an image button and a text label that share one click
 * path: the chosen value is saved in the preferences under the DAC name, then updateUI redraws the
 * selection from the stored value. updateUI also sends the stored value to NeLHDCManager when it
 * reports a connection, and it runs on every resume as well as after each tap.
 */
package jp.co.zenratix.neplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.zenratix.nelhdclibrary.NeLHDCManager;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * Bluetooth転送品質の設定用アクティビティクラス.<br>
 */
public class SettingsBluetoothQualityActivity extends AppBaseActivity {

    /**
     * Intent extra key holding the DAC name, which is both the title text and the key under which
     * the preset is stored.
     */
    public static final String EXTRAS_DACNAME = "EXTRAS_DACNAME";

    /**
     * The three values stored in the preferences and handed to setDataRate; updateUI recognises
     * only these three when highlighting.
     */
    private static final int BPS_HIGH = 990;
    private static final int BPS_BALANCE = 660;
    private static final int BPS_STABILITY = 330;

    private String mDacName;
    private TextView textViewTitle;
    private TextView textViewLHDC1;
    private TextView textViewLHDC2;
    private TextView textViewLHDC3;

    private ImageButton imageButtonHighQuality;
    private ImageButton imageButtonBalanceQuality;
    private ImageButton imageButtonStabilityQuality;

    /**
     * Bluetoothの転送速度設定値を取得.<br>
     *
     * @return Bluetoothの転送速度設定値が返ります。
     */
    private int getLHDCCodecBPS(String name) {
        // Reads the saved rate for this DAC name; what a name that was never saved returns is
        // decided by AppPreferenceManager.
        return AppPreferenceManager.sharedManager(getApplicationContext()).getLHDCCodecBPS(name);
    }

    private void setLHDCCodecBPS(String name, int bps) {
        AppPreferenceManager.sharedManager(getApplicationContext()).setLHDCCodecBPS(name, bps);
    }

    /**
     * UIイベント部の初期化処理.<br>
     */
    private void setupEvent() {
        // Buttons and labels found in the layout get the shared listener here, but updateUI later
        // uses all six without null checks, so the layout must provide every one.
        imageButtonHighQuality = (ImageButton) findViewById(R.id.imageButtonHighQuality);
        if (imageButtonHighQuality != null) {
            imageButtonHighQuality.setOnClickListener(listenerClicked);
        }

        imageButtonBalanceQuality = (ImageButton) findViewById(R.id.imageButtonBalanceQuality);
        if (imageButtonBalanceQuality != null) {
            imageButtonBalanceQuality.setOnClickListener(listenerClicked);
        }

        imageButtonStabilityQuality = (ImageButton) findViewById(R.id.imageButtonStabilityQuality);
        if (imageButtonStabilityQuality != null) {
            imageButtonStabilityQuality.setOnClickListener(listenerClicked);
        }

        textViewLHDC1 = (TextView) findViewById(R.id.textViewLHDC1);
        if (textViewLHDC1 != null) {
            textViewLHDC1.setOnClickListener(listenerClicked);
        }

        textViewLHDC2 = (TextView) findViewById(R.id.textViewLHDC2);
        if (textViewLHDC2 != null) {
            textViewLHDC2.setOnClickListener(listenerClicked);
        }

        textViewLHDC3 = (TextView) findViewById(R.id.textViewLHDC3);
        if (textViewLHDC3 != null) {
            textViewLHDC3.setOnClickListener(listenerClicked);
        }
    }

    private final View.OnClickListener listenerClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Button and label of the same preset fall through to one case, so tapping either
            // saves the same value.
            switch (v.getId()) {
                case R.id.imageButtonHighQuality:
                case R.id.textViewLHDC1:
                    // Saving before updateUI matters, since updateUI reads the preference back
                    // rather than taking the tapped value.
                    setLHDCCodecBPS(mDacName, BPS_HIGH);
                    updateUI();
                    break;
                case R.id.imageButtonBalanceQuality:
                case R.id.textViewLHDC2:
                    setLHDCCodecBPS(mDacName, BPS_BALANCE);
                    updateUI();
                    break;
                case R.id.imageButtonStabilityQuality:
                case R.id.textViewLHDC3:
                    setLHDCCodecBPS(mDacName, BPS_STABILITY);
                    updateUI();
                    break;

                default:
                    break;
            }
        }
    };

    private void updateUI() {
        // All three presets are reset to the unselected image and text colour first, so only the
        // matching one ends up highlighted; a stored value outside the three leaves none
        // highlighted.
        imageButtonHighQuality.setImageLevel(0);
        imageButtonBalanceQuality.setImageLevel(0);
        imageButtonStabilityQuality.setImageLevel(0);
        textViewLHDC1.setTextColor(getResources().getColor(R.color.setting_section_text));
        textViewLHDC2.setTextColor(getResources().getColor(R.color.setting_section_text));
        textViewLHDC3.setTextColor(getResources().getColor(R.color.setting_section_text));

        int connectingMode = getLHDCCodecBPS(mDacName);
        switch (connectingMode) {
            case BPS_HIGH:
                textViewLHDC1.setTextColor(getResources().getColor(R.color.setting_section_text_selected));
                imageButtonHighQuality.setImageLevel(1);
                break;
            case BPS_BALANCE:
                textViewLHDC2.setTextColor(getResources().getColor(R.color.setting_section_text_selected));
                imageButtonBalanceQuality.setImageLevel(1);
                break;
            case BPS_STABILITY:
                textViewLHDC3.setTextColor(getResources().getColor(R.color.setting_section_text_selected));
                imageButtonStabilityQuality.setImageLevel(1);
                break;
            default:
                break;
        }
        // The stored value is sent even when it matched no preset; without a connection nothing is
        // sent and the saved value waits for a later call.
        if (NeLHDCManager.getInstance().isConnected()) {
            NeLHDCManager.getInstance().setDataRate(connectingMode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quality_settings);
        // The name must be read before setupEvent and the first updateUI, since every save and
        // lookup is keyed by it.
        mDacName = getIntent().getStringExtra(EXTRAS_DACNAME);
        TextView dacNameTextView = (TextView) findViewById(R.id.textViewTitle);
        dacNameTextView.setText(mDacName);
        setupEvent();

    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUI();
    }
}
