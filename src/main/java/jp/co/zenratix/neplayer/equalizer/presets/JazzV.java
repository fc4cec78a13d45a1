/*
 * Builds one fixed ten-band equalizer settings object when constructed. It passes -6.0f to setGain
 * and 0.0f to setBalance, and takes its name from a string resource via the Context. It then
 * creates ten band parameters and attaches them.
 */
package jp.co.zenratix.neplayer.equalizer.presets;

import android.content.Context;

import jp.co.zenratix.neplayer_ver2.R;
import jp.co.zenratix.player.NeBandParameter;
import jp.co.zenratix.player.NeEqualizerSettings;

public class JazzV {

    /**
     * Indexed in step with bandData10, with ten values for ten bands.
     */
    private static final float[] BAND_LIST_10 = {32.0f, 64.0f, 125.0f, 250.0f, 500.0f, 1000.0f, 2000.0f, 4000.0f, 8000.0f, 16000.0f};

    private NeEqualizerSettings equalizerSettings10 = new NeEqualizerSettings();

    private NeBandParameter[] bandData10;

    public JazzV(Context context) {
        equalizerSettings10.setGain(-6.0f);
        equalizerSettings10.setBalance(0.0f);
        equalizerSettings10.setEqualizerName(context.getResources().getString(R.string.IDS_EQUALIZER_TYPE_JAZZ_VOCAL));
        bandData10 = new NeBandParameter[10];
        // Each slot combines the list value at its index with its own second argument. For
        // example, index 3 pairs 250.0f with 3.5f, and index 9 pairs 16000.0f with 5.5f; 2.0f and
        // true repeat for all ten.
        bandData10[0] = new NeBandParameter(BAND_LIST_10[0], 4.5f, 2.0f, true);
        bandData10[1] = new NeBandParameter(BAND_LIST_10[1], 5.5f, 2.0f, true);
        bandData10[2] = new NeBandParameter(BAND_LIST_10[2], 4.0f, 2.0f, true);
        bandData10[3] = new NeBandParameter(BAND_LIST_10[3], 3.5f, 2.0f, true);
        bandData10[4] = new NeBandParameter(BAND_LIST_10[4], 2.5f, 2.0f, true);
        bandData10[5] = new NeBandParameter(BAND_LIST_10[5], 1.0f, 2.0f, true);
        bandData10[6] = new NeBandParameter(BAND_LIST_10[6], 1.0f, 2.0f, true);
        bandData10[7] = new NeBandParameter(BAND_LIST_10[7], 2.5f, 2.0f, true);
        bandData10[8] = new NeBandParameter(BAND_LIST_10[8], 5.0f, 2.0f, true);
        bandData10[9] = new NeBandParameter(BAND_LIST_10[9], 5.5f, 2.0f, true);
        equalizerSettings10.setBandData(bandData10);
    }

    /**
     * Returns the same object each call, so edits made through it change this preset.
     */
    public NeEqualizerSettings getEqualizerSettings10() {
        return equalizerSettings10;
    }
}
