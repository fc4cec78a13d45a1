/*
 * Lets the user choose between two PCM balance modes with a pair of image buttons that behave like
 * radio buttons, and stores the choice through AppPreferenceManager. onCreate inflates the layout
 * and attaches one shared click listener to both buttons. onResume reads the stored mode and
 * highlights the matching button. A click saves the new mode, then sets image level 1 on the
 * tapped button and 0 on the other.
 */
package jp.co.zenratix.neplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer_ver2.R;

public class SettingsPCMBalanceActivity extends AppBaseActivity {
    private ImageButton imageButtonPerformance;
    private ImageButton imageButtonSoundQuality;

    /**
     * Reads the mode from the preference manager on every call, with no cached copy. The returned
     * number also decides which button gets image level 1.
     */
    private int getSoundQualityImageLevel() {
        return AppPreferenceManager.sharedManager(this.getApplicationContext())
                .getPCMBalanceMode();
    }

    /**
     * One listener serves both buttons and picks the branch by view id. Each branch saves its mode
     * first and then updates both buttons' image levels, so what is stored and what is shown
     * agree.
     */
    private final View.OnClickListener listenerClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imageButtonPerformance:
                    if (SettingsPCMBalanceActivity.this.imageButtonPerformance != null) {
                        // mode 0: performance
                        switchSoundQualityMode(0);
                        SettingsPCMBalanceActivity.this.imageButtonPerformance.setImageLevel(1);
                        SettingsPCMBalanceActivity.this.imageButtonSoundQuality.setImageLevel(0);
                    }
                    break;
                case R.id.imageButtonSoundQuality:
                    if (SettingsPCMBalanceActivity.this.imageButtonSoundQuality != null) {
                        // mode 1: sound quality
                        switchSoundQualityMode(1);
                        SettingsPCMBalanceActivity.this.imageButtonPerformance.setImageLevel(0);
                        SettingsPCMBalanceActivity.this.imageButtonSoundQuality.setImageLevel(1);
                    }
                    break;
            }
        }
    };

    private void setupEvent() {

        this.imageButtonPerformance = (ImageButton) this.findViewById(R.id.imageButtonPerformance);
        if (this.imageButtonPerformance != null) {
            this.imageButtonPerformance.setOnClickListener(listenerClicked);
        }
        this.imageButtonSoundQuality = (ImageButton) this.findViewById(R.id.imageButtonSoundQuality);
        if (this.imageButtonSoundQuality != null) {
            this.imageButtonSoundQuality.setOnClickListener(listenerClicked);
        }
    }

    /**
     * Both buttons are reset to level 0 before one is raised, so at most one looks selected. For
     * example, a stored mode of 1 leaves performance at 0 and sound quality at 1. A mode other
     * than 0 or 1 leaves both at 0.
     */
    private void setupUI() {

        int mode = getSoundQualityImageLevel();
        this.imageButtonPerformance.setImageLevel(0);
        this.imageButtonSoundQuality.setImageLevel(0);
        switch (mode) {
            case 0:
                this.imageButtonPerformance.setImageLevel(1);
                break;
            case 1:
                this.imageButtonSoundQuality.setImageLevel(1);
                break;
        }
    }

    /**
     * Saves the mode, then re-reads it so the caller gets the stored value back. The click handler
     * ignores this return value.
     */
    private int switchSoundQualityMode(int mode) {
        AppPreferenceManager.sharedManager(this.getApplicationContext())
                .setPCMBalanceMode(mode);

        return getSoundQualityImageLevel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pcm_settings);
        setupEvent();
    }

    /**
     * The buttons are redrawn here rather than in onCreate, so the preference is read again each
     * time the activity returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setupUI();
    }
}
