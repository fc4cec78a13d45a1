/*
 * Builds one fixed ten-band equalizer preset in the constructor and hands it out through the
 * getter. The settings get an overall gain of -8, balance 0 and a name read from string resources.
 * The ten bands are all enabled, share Q 2 and each has its own boost.
 */
package jp.co.zenratix.neplayer.equalizer.presets;

import android.content.Context;

import jp.co.zenratix.neplayer_ver2.R;
import jp.co.zenratix.player.NeBandParameter;
import jp.co.zenratix.player.NeEqualizerSettings;

public class Rock {

    /**
     * Center frequencies in ascending order. Entry i is paired with bandData10[i], so reordering
     * this array moves every gain below to another band.
     */
    private static final float[] BAND_LIST_10 = {32, 64, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};

    private NeEqualizerSettings equalizerSettings10 = new NeEqualizerSettings();

    private NeBandParameter bandData10[];

    public Rock(Context context) {
        // Every band gain below is positive, from 1.8 to 6, while this overall gain is negative.
        float gain = -8;
        equalizerSettings10.setGain(gain);
        equalizerSettings10.setBalance(0);
        equalizerSettings10.setEqualizerName(context.getResources().getString(R.string.IDS_EQUALIZER_TYPE_ROCK));

        float q = 2;
        boolean enabled = true;

        bandData10 = new NeBandParameter[10];

        bandData10[0] = new NeBandParameter(BAND_LIST_10[0], 6f, q, enabled);
        bandData10[1] = new NeBandParameter(BAND_LIST_10[1], 4f, q, enabled);
        bandData10[2] = new NeBandParameter(BAND_LIST_10[2], 6f, q, enabled);
        bandData10[3] = new NeBandParameter(BAND_LIST_10[3], 2.5f, q, enabled);
        bandData10[4] = new NeBandParameter(BAND_LIST_10[4], 1.8f, q, enabled);
        bandData10[5] = new NeBandParameter(BAND_LIST_10[5], 4.5f, q, enabled);
        bandData10[6] = new NeBandParameter(BAND_LIST_10[6], 3.7f, q, enabled);
        bandData10[7] = new NeBandParameter(BAND_LIST_10[7], 4.3f, q, enabled);
        bandData10[8] = new NeBandParameter(BAND_LIST_10[8], 5.2f, q, enabled);
        bandData10[9] = new NeBandParameter(BAND_LIST_10[9], 6f, q, enabled);

        equalizerSettings10.setBandData(bandData10);
    }

    /**
     * Returns the same instance on every call, so a caller's changes alter this preset.
     */
    public NeEqualizerSettings getEqualizerSettings10() {
        return equalizerSettings10;
    }
}
