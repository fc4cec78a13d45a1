/*
 * Reads a firmware version from an attached USB device whose vendor and product IDs match
 * smSupportedDevice, picked at construction. register must run before requestFarmVersion, since it
 * builds the permission PendingIntent and registers the receiver that handles the permission
 * reply; unregister removes that receiver. requestFarmVersion reads the version at once when
 * permission is held, otherwise asks for it and lets the receiver do the read. Results reach the
 * listener as a RESULT_ code plus a version that is 0 unless the read succeeded.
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

import java.util.HashMap;
import java.util.Iterator;

public class FarmwareVersion {
	/**
	 * The same action string builds the permission PendingIntent and the receiver's filter, so the
	 * two always match.
	 */
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	private PendingIntent mPermissionIntent;
	private Context mContext = null;
	private UsbDevice mCurrentDevice = null;

	public static class DeviceInfo {
		private int mVendorId;
		private int mProductId;
		
		public DeviceInfo(int vendor_id,int product_id) {
			mVendorId = vendor_id;
			mProductId = product_id;
		}
		public int getProductId() {
			return mProductId;
		}
		public int getVendorId() {
			return mVendorId;
		}
		public void setProductId(int product_id) {
			mProductId = product_id;
		}
		public void setVendorId(int vendor_id) {
			mVendorId = vendor_id;
		}
	}


	/**
	 * Each attached device is compared against these vendor and product ID pairs by
	 * initDeviceList.
	 */
	private static final DeviceInfo smSupportedDevice[] = {
			new DeviceInfo(0x040D,0x340C),
			new DeviceInfo(0x040D,0x341B),
	};

	public static interface OnFirmVersionListener {
		void finished(FarmwareVersion conn, int result, long version);
	}

	/**
	 * Codes passed to OnFirmVersionListener.finished; error codes always come with version 0.
	 */
	public static final int RESULT_SUCCESS=0;
	public static final int RESULT_ERROR=-1;
	public static final int RESULT_ERROR_CONNECTION=-2;
	public static final int RESULT_ERROR_PERMISSION=-3;
	public static final int RESULT_ERROR_COMMUNICATION=-4;

	/**
	 * Returns 0 when no supported device was found.
	 */
	public int getProductId() {
		if (mCurrentDevice == null) return 0;

		return mCurrentDevice.getProductId();
	}

	public int getVenderId() {
		if (mCurrentDevice == null) return 0;

		return mCurrentDevice.getVendorId();
	}

	public boolean hasSupportedDevice() {
		return mCurrentDevice != null;
	}

	/**
	 * Stops at the first attached device that matches any supported pair; UsbManager's map has no
	 * defined order, so with two supported devices attached either may be chosen. Leaves
	 * mCurrentDevice null when nothing matches.
	 */
	public void initDeviceList(Context context) {

		UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

		UsbDevice device = null;

		while(deviceIterator.hasNext()){
			device = deviceIterator.next();

			for (DeviceInfo checkedDeviceInfo : smSupportedDevice) {
				if (device.getVendorId() == checkedDeviceInfo.getVendorId()
						&& device.getProductId() == checkedDeviceInfo.getProductId()) {
					mCurrentDevice = device;
					return;
				}
			}
		}
		mCurrentDevice = null;
	}

	public FarmwareVersion(Context context) {
		mContext = context;
		initDeviceList(context);
	}

	/**
	 * ファームウェアバージョンを取得してリスナーに通知します.
	 */
	private void doGetVersion(UsbDevice device)
	{
		// result starts as RESULT_ERROR, which is what a missing HID interface or a failed claim
		// reports; each throw below jumps to the catch after result has been set.
		int result = RESULT_ERROR;
		long version = 0;

		UsbInterface intf = null;
		boolean forceclaim = false;
		UsbDeviceConnection connection = null;

		try {
			UsbManager usbManager = (UsbManager)mContext.getSystemService(Context.USB_SERVICE);
			connection = usbManager.openDevice(device);

			if (connection == null) {
				result = RESULT_ERROR_CONNECTION;
				throw new RuntimeException("no device");
			}

			int interfaceCount = device.getInterfaceCount();
			for (int loop = 0; loop < interfaceCount; loop++) {
				if (device.getInterface(loop).getInterfaceClass()
						== UsbConstants.USB_CLASS_HID) {
					intf = device.getInterface(loop);
					break;
				}
			}

			if (intf == null) {
				throw new RuntimeException("no interface");
			}

			// true lets the claim detach a kernel driver holding the interface; forceclaim also
			// tells the finally block whether to release it.
			forceclaim = connection.claimInterface(intf, true);

			if (!forceclaim) {
				throw new RuntimeException("failed: claimInterface");
			}

			// Sends a 64-byte host-to-device control transfer whose first byte is 3 and the rest
			// zero; any non-negative return counts as sent.
			byte[] ctlbuf = new byte[64];
			ctlbuf[0] = 0x03;
			boolean transferred = (connection.controlTransfer(
					0x21,	/* RequestType */
					0x09,	/* Request     */
					0x0200,	/* Value       */
					0x0002,	/* Index       */
					ctlbuf,	/* buffer      */
					64,		/* Length      */
					0) >= 0);
			if (!transferred) {
				result = RESULT_ERROR_COMMUNICATION;
				throw new RuntimeException("failed: controlTransfer send.");
			}

			/* コマンドを実行する. */
			byte[] databuf = new byte[16];
			// The reply must fill all 16 bytes; a shorter or failed read is a communication error.
			transferred = (connection.controlTransfer(
					0xA1,	/* RequestType */
					0x01,	/* Request     */
					0x0100,	/* Value       */
					0x0002,	/* Index       */
					databuf,	/* buffer      */
					16,				/* Length      */
					0) == 16);
			if (!transferred) {
				result = RESULT_ERROR_COMMUNICATION;
				throw new RuntimeException("failed: controlTransfer version.");
			}

			// Bytes 4 to 7 are combined little-endian, each masked to avoid sign extension: bytes
			// 0x05, 0x04, 0x03, 0x02 give 0x02030405.
			version = ((long)(databuf[7]&0xff)<<24L)+((long)(databuf[6]&0xff)<<16L)+((long)(databuf[5]&0xff)<<8L)+((long)(databuf[4]&0xff));
			result = RESULT_SUCCESS;

		} catch (Exception  e) {
			e.printStackTrace();
		} finally {
			try {
				// The interface is released only if it was claimed, then the connection is closed
				// whatever the outcome.
				if (forceclaim) {
					connection.releaseInterface(intf);
				}
				connection.close();
			} catch (Exception  e) {
				e.printStackTrace();
			}
		}

		// Runs on the thread that called doGetVersion: the caller of requestFarmVersion, or the
		// receiver after a permission reply.
		if (mOnFirmVersionListener != null) {
			mOnFirmVersionListener.finished(this, result, version);
		}
	}

	//レシーバー
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (this) {
					UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					// When permission is granted and the intent carries a device, the version is
					// read. When it is denied, RESULT_ERROR_PERMISSION is reported. When
					// permission is granted but no device is present, the listener is not called.
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						if (device != null) {
							doGetVersion(device);
						}
					} else {
						if (mOnFirmVersionListener != null) {
							mOnFirmVersionListener.finished(FarmwareVersion.this, RESULT_ERROR_PERMISSION, 0);
						}
					}
				}
			}
		}
	};

	// レシーバーをシステムに登録する
	public void register() {
		int flags = 0;
		if(Build.VERSION.SDK_INT>=
				Build.VERSION_CODES.S){
			// From Android 12 a PendingIntent must state its mutability; making it mutable lets
			// the system add the device and grant extras to the broadcast.
			flags = PendingIntent.FLAG_MUTABLE;
		}
		// setPackage limits the broadcast to this app.
		mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName()), flags);
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		mContext.registerReceiver(mUsbReceiver, filter);
	}

	public void setOnFirmVersionListener(OnFirmVersionListener listener) {
		mOnFirmVersionListener = listener;
	}

	private OnFirmVersionListener mOnFirmVersionListener;

	// レシーバーをシステムから解除する
	public void unregister() {
		mContext.unregisterReceiver(mUsbReceiver);
	}

	public void requestFarmVersion() {
		// Without a supported device the listener gets RESULT_ERROR_CONNECTION at once.
		if (mCurrentDevice == null) {
			if (mOnFirmVersionListener != null) {
				mOnFirmVersionListener.finished(this, RESULT_ERROR_CONNECTION, 0);
			}
			return;
		}

		UsbManager usbManager = (UsbManager)mContext.getSystemService(Context.USB_SERVICE);

		Boolean hasPermission = usbManager.hasPermission(mCurrentDevice);

		if (hasPermission) {
			doGetVersion(mCurrentDevice);
		} else {
			// The answer arrives later at mUsbReceiver, which only hears it if register has run.
			usbManager.requestPermission(mCurrentDevice, mPermissionIntent);
		}
	}
}
