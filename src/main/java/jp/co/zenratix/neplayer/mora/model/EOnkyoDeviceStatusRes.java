/*
 * Holds a device-status reply; isUse is true only when deviceUse is exactly "Use".
 */
package jp.co.zenratix.neplayer.mora.model;

import java.util.Date;

public class EOnkyoDeviceStatusRes extends EOnkyoResult {
    public String deviceUse;
    public Date regDate;

    public boolean isUse() {
        return "Use".equals(deviceUse);
    }
}
