/*
 * Supplies fixed specification values and an image for the HP-APA11 DAC to the RadiusDacInfo base
 * class.
 */
package jp.co.zenratix.neplayer.util;

import jp.co.zenratix.neplayer.device.RadiusDacInfo;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * HP-APA11 の DAC 情報クラス
 */
public class HP_APA11Info extends RadiusDacInfo {
    public static final String MODEL_NAME = "HP-APA11";

    /**
     * Exact, case-sensitive comparison with MODEL_NAME; null never matches.
     */
    public static boolean isMatch(String model) {
        if(model == null) return false;
        return model.equals(MODEL_NAME);
    }

    @Override
    protected String getVersionUrl() {
        // Returns no version URL for this model.
        return null;
    }

    @Override
    protected String getModelValue() {
        return MODEL_NAME;
    }

    @Override
    protected String getSamplingFrequencyValue() {
        // Only the second value is given and the first is null; the base helper formats them.
        return makeSamplingFrequency(null, "192");
    }

    @Override
    protected String getFrequencyValue() {
        return makeFrequencyValue("20", "90,000");
    }

    @Override
    protected String getDistortionFactorValue() {
        String value = "0.008";
        return makeDistortionFactorValue(value);
    }

    @Override
    protected String getSNRatioValue() {
        String value = "112";
        return makeSNRatioValue(value);
    }

    @Override
    protected String getBitNumberValue() {
        return makeBitNumberValue(null, "24");
    }

    @Override
    protected int getImageId() {
        // Drawable shown for this DAC model.
        return R.drawable.photo2;
    }

}
