/*
 * Finds a USB audio device, obtains permission for it and opens it through one shared
 * NeUsbAudioDevice held by the singleton. init must run first because it sets the context and
 * UsbManager and registers the receiver; it then scans once. A scan keeps the first attached
 * device that has an audio-class interface and records its product name. In custom USB output mode
 * it requests permission, and the permission broadcast returns to usbReceiver. That receiver
 * checks that the device can be opened, waits two seconds, opens the audio device and sends
 * ACTION_OPEN_USBDAC locally. On detach, the device is closed, the stored state is cleared and
 * ACTION_CLOSE_USBDAC may be sent.
 */
package jp.co.zenratix.neplayer.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.player.NeUsbAudioDevice;
import jp.co.zenratix.player.NeUsbDeviceUtil;

public class RadiusUsbAudioProvider {
    public static RadiusUsbAudioProvider getInstance() {
        return smInstance;
    }

    public static final String ACTION_OPEN_USBDAC = "jp.co.zenratix.neplayer.util.RadiusUsbAudioProvider.ACTION_OPEN_USB_DAC";

    public static final String ACTION_CLOSE_USBDAC = "jp.co.zenratix.neplayer.util.RadiusUsbAudioProvider.ACTION_CLOSE_USBDAC";

    private static final String TAG = RadiusUsbAudioProvider.class.getSimpleName();

    private RadiusUsbAudioProvider() {

    }

    public static RadiusUsbAudioProvider smInstance = new RadiusUsbAudioProvider();
    private Context mContext;
    private UsbManager mUsbManager;
    private String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private UsbDevice mUsbDevice;
    private NeUsbAudioDevice mUsbAudioDevice = new NeUsbAudioDevice();
    private PendingIntent mPermissionIntent;

    public void init(Context context) {
        mContext = context;
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        // From API 31 on, a PendingIntent must declare its mutability. It is made mutable so the
        // system can add EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED to the permission result.
        int flags = 0;
        if (Build.VERSION.SDK_INT >= 31) { // android12から変更
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        mPermissionIntent = PendingIntent.getBroadcast(mContext, 0,
                new Intent(ACTION_USB_PERMISSION), flags);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // A single receiver handles the permission result and the attach and detach events, so all
        // device state changes arrive through usbReceiver.
        mContext.registerReceiver(usbReceiver, filter);
        checkUSB();
    }

    public boolean useCustomUsbOutput() {
        return AppPreferenceManager.sharedManager(mContext).isUSBDriverMode();
    }

    private void checkUSBInternal() {
        UsbDevice usbDevice = null;
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        // Stops at the first device that has any audio-class interface. The inner break leaves the
        // interface loop, and the check after it leaves the device loop.
        for (UsbDevice device : deviceList.values()) {
            for (int i = 0; i < device.getInterfaceCount(); ++i) {
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO) {
                    usbDevice = device;
                    break;
                }
            }
            if (usbDevice != null) break;
        }

        if (usbDevice != null) {

            String oldDeviceName = mConnectedDeviceName;
            mConnectedDeviceName = NeUsbDeviceUtil.getExtProductName(usbDevice);

            if (useCustomUsbOutput()) {
                // Permission is requested only when no device has been granted yet, or when a
                // different non-null product name appears. For example, a scan that finds the same
                // name while mUsbDevice is already set does nothing.
                if (mUsbDevice == null || (mConnectedDeviceName != null && !mConnectedDeviceName.equals(oldDeviceName))) {
                    deviceSelected(usbDevice);
                }
            }
        } else {
            // With no audio device attached only the name is cleared, and mUsbDevice is left as it
            // was.
            mConnectedDeviceName = null;
        }
    }

    public void checkUSB() {
        checkUSBInternal();
    }

    public String getUsbDeviceName() {
        return mConnectedDeviceName;
    }

    private String mConnectedDeviceName;

    private void closeInternal(Context context) {
        // The device is closed with the stored mContext, and the context argument is used only for
        // the local broadcast.
        mUsbAudioDevice.close(mContext);

        // The close broadcast is sent only when a device name was recorded. Because the name is
        // cleared here, a second detach in a row sends nothing.
        boolean usbErrored = mConnectedDeviceName != null;
        mUsbDevice = null;
        mConnectedDeviceName = null;

        if (usbErrored) {
            Intent intent = new Intent(ACTION_CLOSE_USBDAC);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            LogExt.d(TAG, "ACTION_CLOSE_USBDAC Called Send");
        }
    }

    public void close(Context context) {
        closeInternal(context);
    }

    private BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();

            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                checkUSBInternal();
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                closeInternal(context);
            } else {
                if (ACTION_USB_PERMISSION.equals(action)) {
                    // Permission results are ignored unless the driver-mode preference is on, so
                    // turning the preference off stops new devices from being opened.
                    if (!useCustomUsbOutput()) {
                        LogExt.d(TAG, "ACTION_USB_PERMISSION Not use custom usb output.");
                        return;
                    }
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        LogExt.d(TAG, "ACTION_USB_PERMISSION Called GRANTED");

                        boolean isAudioDevice = false;
                        for (int i = 0; i < device.getInterfaceCount(); i++) {
                            UsbInterface usbInterface = device.getInterface(i);
                            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO) {
                                isAudioDevice = true;
                                break;
                            }
                        }
                        // A device without an audio interface is only logged, and handling goes on
                        // with it.
                        if (!isAudioDevice) {
                            LogExt.e(TAG, "not audio device." + device.getDeviceName());
                        }
                        // mUsbDevice is set before the delayed open. A detach within the delay
                        // sets it to null, and the runnable then does nothing.
                        mUsbDevice = device;

                        // The connection is opened only to check access and is closed at once, and
                        // NeUsbAudioDevice does the real open later.
                        UsbDeviceConnection connection = mUsbManager.openDevice(device);
                        if (connection != null) {
                            LogExt.d(TAG, "ACTION_USB_PERMISSION Called connection");
                            connection.close();
                            // The Handler uses the looper of the thread that runs onReceive, so
                            // the two-second delay runs on that same thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mUsbDevice == null)
                                        return;
                                    // An already open device is not opened again, but
                                    // ACTION_OPEN_USBDAC is still sent.
                                    if (!mUsbAudioDevice.isOpened()) {
                                        mUsbAudioDevice.open(mContext, device);
                                        LogExt.d(TAG, "ACTION_USB_PERMISSION Called open");
                                    }
                                    Intent intent = new Intent(ACTION_OPEN_USBDAC);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                    LogExt.d(TAG, "ACTION_USB_PERMISSION Called Send");
                                }
                            }, 2000);
                        } else {
                            LogExt.e(TAG, "openDeviceに失敗しました。");
                        }
                    } else {
                        LogExt.d(TAG, "ACTION_USB_PERMISSION Called Deny");
                        if (device != null) {
                            LogExt.e(TAG, "permission denied for device " + device.getDeviceName());
                        }
                    }
                }
            }
        }
    };

    public boolean isOpened() {
        return mUsbAudioDevice.isOpened();
    }

    public NeUsbAudioDevice getUsbAudioDevice() {
        return mUsbAudioDevice;
    }

    /**
     * The user's answer arrives as an ACTION_USB_PERMISSION broadcast through mPermissionIntent,
     * so init must have run first.
     */
    public void deviceSelected(UsbDevice device) {
        mUsbManager.requestPermission(device, mPermissionIntent);
    }
}
