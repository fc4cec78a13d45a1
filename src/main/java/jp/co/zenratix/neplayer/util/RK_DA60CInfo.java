/*
 * Supplies the fixed specification values for the RK-DA60C DAC to the RadiusDacInfo base class: a
 * drawable, the model name, and spec strings passed through the base-class make helpers.
 */
package jp.co.zenratix.neplayer.util;

import jp.co.zenratix.neplayer.device.RadiusDacInfo;
import jp.co.zenratix.neplayer_ver2.R;

public class RK_DA60CInfo extends RadiusDacInfo {
    public static final String MODEL_NAME = "RK-DA60C";

    /**
     * Matches only the exact, case-sensitive string in MODEL_NAME, and returns false for a null
     * device name.
     */
    public static boolean isMatch(String usbDeviceName) {
        if (usbDeviceName == null) return false;
        return usbDeviceName.equals(MODEL_NAME);
    }

    @Override
    protected int getImageId() {
        return R.drawable.photo4;
    }

    @Override
    protected String getModelValue() {
        return MODEL_NAME;
    }

    @Override
    protected String getDistortionFactorValue() {
        return makeDistortionFactorValue("\u22670.001");
    }

    @Override
    protected String getSNRatioValue() {
        return makeSNRatioValue("<130");
    }

    @Override
    protected String getFrequencyValue() {
        return makeFrequencyValue("20", "160k");
    }

    @Override
    protected String getBitNumberValue() {
        return makeBitNumberValue("32");
    }

    @Override
    protected String getSamplingFrequencyValue() {
        return makeSamplingFrequency("384");
    }

    /**
     * Returns null, so this model supplies no version URL to the base class.
     */
    @Override
    protected String getVersionUrl() {
        return null;
    }
}
