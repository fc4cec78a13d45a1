/*
 * Screen for choosing the maximum sampling rate used with a connected DAC, from ten fixed rates
 * between 44100 and 768000 Hz, each with its own image button. Every button shares one listener,
 * which clears all ten images, saves the tapped rate in the preferences and lights that button.
 * onResume rebuilds the same state from the stored rate through updateUI, so the highlight follows
 * the saved value whichever way it was set.
 */
package jp.co.zenratix.neplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * DAC接続時の設定用アクティビティクラス.<br>
 */
public class SettingsDACConnectingActivity extends AppBaseActivity {

    /**
     * One button per rate; the field name gives the rate in kHz with an underscore for the decimal
     * point, so imageButton44_1kHz is matched to 44100 below.
     */
    private ImageButton imageButton44_1kHz;
    private ImageButton imageButton48kHz;
    private ImageButton imageButton88_2kHz;
    private ImageButton imageButton96kHz;
    private ImageButton imageButton176_4kHz;
    private ImageButton imageButton192kHz;
    private ImageButton imageButton352_8kHz;
    private ImageButton imageButton384kHz;
    private ImageButton imageButton705_6kHz;
    private ImageButton imageButton768kHz;

    /**
     * DAC接続時の設定を取得.<br>
     *
     * @return DAC接続時の設定値が返ります。
     */
    private int getDACConnectingImageLevel() {
        // Despite the method's name, this returns the stored sampling rate in Hz, such as 96000,
        // not an image level; updateUI matches it against the ten rates.
        return AppPreferenceManager.sharedManager(getApplicationContext()).getDACMaxSamplingrate();
    }

    /**
     * UIイベント部の初期化処理.<br>
     */
    private void setupEvent() {
        // Lookups must follow setContentView; a button missing from the layout gets no listener,
        // yet refreshUI and updateUI use all ten without null checks, so the layout must hold
        // every one.
        imageButton44_1kHz = (ImageButton) findViewById(R.id.imageButton44_1kHz);
        if (imageButton44_1kHz != null) {
            imageButton44_1kHz.setOnClickListener(listenerClicked);
        }

        imageButton48kHz = (ImageButton) findViewById(R.id.imageButton48kHz);
        if (imageButton48kHz != null) {
            imageButton48kHz.setOnClickListener(listenerClicked);
        }

        imageButton88_2kHz = (ImageButton) findViewById(R.id.imageButton88_2kHz);
        if (imageButton88_2kHz != null) {
            imageButton88_2kHz.setOnClickListener(listenerClicked);
        }

        imageButton96kHz = (ImageButton) findViewById(R.id.imageButton96kHz);
        if (imageButton96kHz != null) {
            imageButton96kHz.setOnClickListener(listenerClicked);
        }

        imageButton176_4kHz = (ImageButton) findViewById(R.id.imageButton176_4kHz);
        if (imageButton176_4kHz != null) {
            imageButton176_4kHz.setOnClickListener(listenerClicked);
        }

        imageButton192kHz = (ImageButton) findViewById(R.id.imageButton192kHz);
        if (imageButton192kHz != null) {
            imageButton192kHz.setOnClickListener(listenerClicked);
        }

        imageButton352_8kHz = (ImageButton) findViewById(R.id.imageButton352_8kHz);
        if (imageButton352_8kHz != null) {
            imageButton352_8kHz.setOnClickListener(listenerClicked);
        }

        imageButton384kHz = (ImageButton) findViewById(R.id.imageButton384kHz);
        if (imageButton384kHz != null) {
            imageButton384kHz.setOnClickListener(listenerClicked);
        }

        imageButton705_6kHz = (ImageButton) findViewById(R.id.imageButton705_6kHz);
        if (imageButton705_6kHz != null) {
            imageButton705_6kHz.setOnClickListener(listenerClicked);
        }

        imageButton768kHz = (ImageButton) findViewById(R.id.imageButton768kHz);
        if (imageButton768kHz != null) {
            imageButton768kHz.setOnClickListener(listenerClicked);
        }
    }

    /**
     * Saves the new rate and returns the value read back from the preferences.
     */
    private int switchDACConnectingMode(int samplingRate) {
        AppPreferenceManager.sharedManager(getApplicationContext()).setDACMaxSamplingrate(samplingRate);

        return getDACConnectingImageLevel();
    }

    private final View.OnClickListener listenerClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Clearing all ten first means only the tapped button ends up at level 1, whichever
            // one was lit before.
            refreshUI();

            switch (v.getId()) {
                case R.id.imageButton44_1kHz:
                    if (imageButton44_1kHz != null) {
                        // Each case saves its rate in Hz and lights its own button; tapping the
                        // 96kHz button, for example, stores 96000 and sets imageButton96kHz to
                        // level 1 after refreshUI set every button to 0.
                        switchDACConnectingMode(44100);
                        imageButton44_1kHz.setImageLevel(1);
                    }
                    break;
                case R.id.imageButton48kHz:
                    if (imageButton48kHz != null) {
                        switchDACConnectingMode(48000);
                        imageButton48kHz.setImageLevel(1);
                    }
                    break;
                case R.id.imageButton88_2kHz:
                    if (imageButton88_2kHz != null) {
                        switchDACConnectingMode(88200);
                        imageButton88_2kHz.setImageLevel(1);
                    }
                    break;
                case R.id.imageButton96kHz:
                    if (imageButton96kHz != null) {
                        switchDACConnectingMode(96000);
                        imageButton96kHz.setImageLevel(1);
                    }
                    break;
                case R.id.imageButton176_4kHz:
                    if (imageButton176_4kHz != null) {
                        switchDACConnectingMode(176400);
                        imageButton176_4kHz.setImageLevel(1);
                    }
                    break;
                case R.id.imageButton192kHz:
                    if (imageButton192kHz != null) {
                        switchDACConnectingMode(192000);
                        imageButton192kHz.setImageLevel(1);
                    }
                    break;
                case R.id.imageButton352_8kHz:
                    if (imageButton352_8kHz != null) {
                        switchDACConnectingMode(352800);
                        imageButton352_8kHz.setImageLevel(1);
                    }
                    break;
                case R.id.imageButton384kHz:
                    if (imageButton384kHz != null) {
                        switchDACConnectingMode(384000);
                        imageButton384kHz.setImageLevel(1);
                    }
                    break;
                case R.id.imageButton705_6kHz:
                    if (imageButton705_6kHz != null) {
                        switchDACConnectingMode(705600);
                        imageButton705_6kHz.setImageLevel(1);
                    }
                    break;
                case R.id.imageButton768kHz:
                    if (imageButton768kHz != null) {
                        switchDACConnectingMode(768000);
                        imageButton768kHz.setImageLevel(1);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Resets every button to level 0; shared by the click handler and updateUI as the first step
     * before one button is lit.
     */
    private void refreshUI() {
        imageButton44_1kHz.setImageLevel(0);
        imageButton48kHz.setImageLevel(0);
        imageButton88_2kHz.setImageLevel(0);
        imageButton96kHz.setImageLevel(0);
        imageButton176_4kHz.setImageLevel(0);
        imageButton192kHz.setImageLevel(0);
        imageButton352_8kHz.setImageLevel(0);
        imageButton384kHz.setImageLevel(0);
        imageButton705_6kHz.setImageLevel(0);
        imageButton768kHz.setImageLevel(0);
    }

    private void updateUI() {
        refreshUI();
        // A stored rate equal to none of the ten cases reaches default and leaves every button at
        // level 0.
        int connectingMode = getDACConnectingImageLevel();
        switch (connectingMode) {
            case 44100:
                imageButton44_1kHz.setImageLevel(1);
                break;
            case 48000:
                imageButton48kHz.setImageLevel(1);
                break;
            case 88200:
                imageButton88_2kHz.setImageLevel(1);
                break;
            case 96000:
                imageButton96kHz.setImageLevel(1);
                break;
            case 176400:
                imageButton176_4kHz.setImageLevel(1);
                break;
            case 192000:
                imageButton192kHz.setImageLevel(1);
                break;
            case 352800:
                imageButton352_8kHz.setImageLevel(1);
                break;
            case 384000:
                imageButton384kHz.setImageLevel(1);
                break;
            case 705600:
                imageButton705_6kHz.setImageLevel(1);
                break;
            case 768000:
                imageButton768kHz.setImageLevel(1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be in place before setupEvent looks up the buttons; the first highlight
        // comes from onResume, not from here.
        setContentView(R.layout.activity_dac_settings);
        setupEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored rate on every return to the screen, so a value changed elsewhere is
        // shown.
        updateUI();
    }
}
