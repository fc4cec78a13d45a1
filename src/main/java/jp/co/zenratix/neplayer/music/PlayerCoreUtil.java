/*
 * Looks up the product name of a connected USB device and caches it in a static field, so later
 * calls skip the system query unless a refresh is forced.
 */
package jp.co.zenratix.neplayer.music;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.HashMap;

import jp.co.zenratix.player.NeUsbDeviceUtil;

public class PlayerCoreUtil {

    private static String smCurrentUsbDevice;

    /**
     * USB デバイスの名前を返します.
     * @param context
     * @return
     */
    public static String getDeviceName(Context context) {
        return updateDeviceName(context, false);
    }

    public static String updateDeviceName(Context context, boolean force) {
        // A cached empty string also counts as cached, so after a failed lookup only force=true
        // queries again.
        if (smCurrentUsbDevice != null && !force) {
            return smCurrentUsbDevice;
        }

        // Reset before querying, so a missing UsbManager or an empty device list leaves an empty
        // string cached rather than the old name.
        smCurrentUsbDevice = "";
        UsbManager usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return "";
        }

        HashMap<String, UsbDevice> usbDeviceMap = usbManager.getDeviceList();
        // Only the first device in the map's iteration order is used; with no devices the result
        // stays empty.
        for (UsbDevice device : usbDeviceMap.values()) {
            smCurrentUsbDevice = NeUsbDeviceUtil.getExtProductName(device);
            // 最初のデバイスのみを返す.
            break;
        }

        return smCurrentUsbDevice;
    }

}
