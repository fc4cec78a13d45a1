package jp.co.zenratix.neplayer.util;

import jp.co.zenratix.neplayer.device.RadiusDacInfo;

/**
 * DAC information of a Bluetooth LHDC device, known only by the name it reports. The model is that
 * name, and the firmware version file follows the "version_&lt;model&gt;.html" naming of the USB
 * DACs (see DeviceVersionInfo). No spec values or photo exist for these devices, so those stay
 * null and 0.
 */
public class LHDC_DAC_Info extends RadiusDacInfo {
    private final String mDeviceName;

    public LHDC_DAC_Info(String deviceName) {
        mDeviceName = deviceName;
    }

    @Override
    protected String getModelValue() {
        return mDeviceName;
    }

    @Override
    protected String getVersionUrl() {
        return "version_" + mDeviceName + ".html";
    }

    @Override
    protected String getFrequencyValue() {
        return null;
    }

    @Override
    protected String getSNRatioValue() {
        return null;
    }

    @Override
    protected String getDistortionFactorValue() {
        return null;
    }

    @Override
    protected String getBitNumberValue() {
        return null;
    }

    @Override
    protected String getSamplingFrequencyValue() {
        return null;
    }

    @Override
    protected int getImageId() {
        return 0;
    }
}
