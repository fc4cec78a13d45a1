/*
 * Looks up a USB device in a fixed table of known vendor and product IDs and supplies a display
 * name for it: the table's friendly name when the device is listed, otherwise the name the device
 * reports.
 */
package jp.co.zenratix.player;

import android.hardware.usb.UsbDevice;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

/**
 * USBデバイス関連のユーティリティクラスです。
 */
public class NeUsbDeviceUtil {

    /**
     * 定義済みのデバイス
     */
    private static class DefineUsbDeviceItem {
        private final int vendorId;
        private final int productId;
        private final String productName;
        private final String friendlyName;
        private final boolean isRadius;

        public DefineUsbDeviceItem(int vendorId, int productId, String productName, String friendlyName, boolean isRadius) {
            this.vendorId = vendorId;
            this.productId = productId;
            this.productName = productName;
            this.friendlyName = friendlyName;
            this.isRadius = isRadius;
        }

        public String getFriendlyName() {
            return friendlyName;
        }

        public int getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public int getVendorId() {
            return vendorId;
        }

        public boolean isRadius() {
            return isRadius;
        }
    }

    /**
     * Each row holds vendor ID, product ID, product name, friendly name and the isRadius flag, in
     * constructor order.
     */
    private final static List<DefineUsbDeviceItem> USB_DEVICE_TABLE = Arrays.asList(
        new DefineUsbDeviceItem(1478, 0x9605, "", "" , true),
        new DefineUsbDeviceItem(1478, 0x960b, "", "" , true),
        new DefineUsbDeviceItem(3132, 0x0001, "", "" , true)
    );

    /**
     * Returns the first row whose IDs equal the device's, or null when no row does.
     */
    private static DefineUsbDeviceItem findUsbDevice(UsbDevice device) {
        DefineUsbDeviceItem out = null;
        for(DefineUsbDeviceItem ite : USB_DEVICE_TABLE) {
            if (ite.getVendorId() != device.getVendorId()) {
                continue;
            }
            if (ite.getProductId() != device.getProductId()) {
                continue;
            }
            // UsbDevice.getProductName exists only from API level 21 (LOLLIPOP), so on older
            // releases a row matches on the two IDs alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!ite.getProductName().equals(device.getProductName())) {
                    continue;
                }
            }
            out = ite;
            break;
        }
        return out;
    }

    /**
     * For a device not in the table, this falls back to the device's own product name on API 21
     * and later, and to an empty string before that.
     */
    public static String getExtProductName(UsbDevice device) {
        DefineUsbDeviceItem deviceItem = findUsbDevice(device);
        if (deviceItem != null) {
            return deviceItem.getFriendlyName();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return device.getProductName();
        }
        return "";
    }
}
