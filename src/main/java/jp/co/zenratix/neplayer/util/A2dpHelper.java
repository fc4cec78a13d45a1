package jp.co.zenratix.neplayer.util;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.debug.LogExt;

/**
 * Follows the A2DP profile: the connected device's name and codec, and device changes for the
 * listeners. open() must be paired with close(). Listener callbacks run on the main thread.
 */
public class A2dpHelper {

    public interface ConnectionListener {
        /** The A2DP profile service became available. */
        void onConnected(A2dpHelper helper);

        void onDisconnected(A2dpHelper helper);

        /** An audio device was added; the device may be null (API 23 and up only). */
        void onBluetoothDeviceChanged(A2dpHelper helper, AudioDeviceInfo bluetoothDevice);
    }

    public interface OnDeviceChangedListener {
        void onDeviceChanged(AudioDeviceInfo device);
    }

    /** Codec in use by the connected A2DP device. */
    public static class CodecConfigInfo {
        private final int mCodecType;

        public CodecConfigInfo(int codecType) {
            mCodecType = codecType;
        }

        /**
         * Codec types as numbered by the platform's BluetoothCodecConfig. Returns null for a type
         * not listed.
         */
        public String getCodecName() {
            switch (mCodecType) {
                case 0: return "SBC";
                case 1: return "AAC";
                case 2: return "aptX";
                case 3: return "aptX HD";
                case 4: return "LDAC";
                case 5: return "LC3";
                case 6: return "Opus";
                default: return null;
            }
        }
    }

    private static final String TAG = "A2dpHelper";

    private final List<ConnectionListener> mListeners = new ArrayList<>();
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothA2dp mBluetoothA2dp;
    private A2dpHelperVerMOrHigher mHelperVerM;
    private boolean mOpen;

    private final BluetoothProfile.ServiceListener mServiceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (!mOpen) {
                mBluetoothAdapter.closeProfileProxy(profile, proxy);
                return;
            }
            mBluetoothA2dp = (BluetoothA2dp) proxy;
            for (ConnectionListener l : new ArrayList<>(mListeners)) {
                l.onConnected(A2dpHelper.this);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            mBluetoothA2dp = null;
            for (ConnectionListener l : new ArrayList<>(mListeners)) {
                l.onDisconnected(A2dpHelper.this);
            }
        }
    };

    private final OnDeviceChangedListener mOnDeviceChangedListener = new OnDeviceChangedListener() {
        @Override
        public void onDeviceChanged(AudioDeviceInfo device) {
            for (ConnectionListener l : new ArrayList<>(mListeners)) {
                l.onBluetoothDeviceChanged(A2dpHelper.this, device);
            }
        }
    };

    public void open(Context context) {
        mOpen = true;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no adapter; the getters then report nothing.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.getProfileProxy(context, mServiceListener, BluetoothProfile.A2DP);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mHelperVerM = new A2dpHelperVerMOrHigher(context);
            mHelperVerM.addOnDeviceChangedListener(mOnDeviceChangedListener);
        }
    }

    public void close() {
        mOpen = false;
        if (mHelperVerM != null) {
            mHelperVerM.removeOnDeviceChangedListener(mOnDeviceChangedListener);
            mHelperVerM.close();
            mHelperVerM = null;
        }
        if (mBluetoothAdapter != null && mBluetoothA2dp != null) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
        }
        mBluetoothA2dp = null;
    }

    public void addConnectionListener(ConnectionListener listener) {
        mListeners.add(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Whether audio is currently routed to a Bluetooth A2DP output.
     */
    public boolean hasBluetoothAudio(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                    return true;
                }
            }
            return false;
        }
        return audioManager.isBluetoothA2dpOn();
    }

    /**
     * True when the given device is a Bluetooth audio device, or else when an A2DP output is
     * present.
     */
    public boolean hasBluetoothAudio(Context context, AudioDeviceInfo device) {
        if (device != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int type = device.getType();
            if (type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                return true;
            }
        }
        return hasBluetoothAudio(context);
    }

    /**
     * Name of the first connected A2DP device, or null when none is connected or the Bluetooth
     * permission is missing.
     */
    public String getCurrentA2dpDeviceName() {
        try {
            BluetoothDevice device = getConnectedDevice(mBluetoothA2dp);
            return device != null ? device.getName() : null;
        } catch (SecurityException e) {
            LogExt.printStackTrace(e);
            return null;
        }
    }

    /**
     * Codec of the connected A2DP device, or null when it can't be read. The codec status is read
     * through reflection, since the platform made it public only in API 34.
     */
    public CodecConfigInfo getConfigInfo() {
        try {
            BluetoothA2dp a2dp = mBluetoothA2dp;
            BluetoothDevice device = getConnectedDevice(a2dp);
            if (device == null) {
                return null;
            }
            Object status = a2dp.getClass().getMethod("getCodecStatus", BluetoothDevice.class)
                    .invoke(a2dp, device);
            if (status == null) {
                return null;
            }
            Object config = status.getClass().getMethod("getCodecConfig").invoke(status);
            if (config == null) {
                return null;
            }
            return new CodecConfigInfo((Integer) config.getClass().getMethod("getCodecType").invoke(config));
        } catch (ReflectiveOperationException | SecurityException e) {
            LogExt.d(TAG, "getConfigInfo failed: " + e);
            return null;
        }
    }

    private static BluetoothDevice getConnectedDevice(BluetoothA2dp a2dp) {
        if (a2dp == null) {
            return null;
        }
        List<BluetoothDevice> devices = a2dp.getConnectedDevices();
        return devices.isEmpty() ? null : devices.get(0);
    }
}
