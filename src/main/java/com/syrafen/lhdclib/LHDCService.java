package com.syrafen.lhdclib;

import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * Bluetooth session service bound by LHDCLib. It opens an RFCOMM socket to the device that
 * connects over A2DP and hands it to LHDCLib as DeviceConnected, and hands it back as
 * DeviceDisconnected when the device goes away or LHDCLib lets go of it. Sockets are opened on the
 * service's own thread, since connecting blocks.
 */
public class LHDCService extends Service {
    private static final String TAG = LHDCService.class.getSimpleName();
    /**
     * Serial port profile, the RFCOMM service the session protocol runs over.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    protected enum BTMassage {
        GET_CONNECTED_DEVICE,
        FW_UPGRADING,
        FW_UPGRADE_FINISH,
    }

    public class LocalBinder extends Binder {
        LHDCService getService() {
            return LHDCService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private HandlerThread thread;
    private Handler handler;
    private BluetoothAdapter adapter;
    private BluetoothA2dp a2dp;
    private BluetoothSocket socket;
    /**
     * Set while a firmware upgrade runs; no new connection is tried then, as the device restarts.
     */
    private boolean upgrading = false;
    /**
     * Set once the service is destroyed; a socket that connects after that is closed, not handed over.
     */
    private boolean destroyed = false;

    private final BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            synchronized (LHDCService.this) {
                if (destroyed) {
                    adapter.closeProfileProxy(profile, proxy);
                    return;
                }
            }
            a2dp = (BluetoothA2dp) proxy;
            sendMessage(BTMassage.GET_CONNECTED_DEVICE, null);
        }

        @Override
        public void onServiceDisconnected(int profile) {
            a2dp = null;
        }
    };

    private final BroadcastReceiver a2dpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state == BluetoothProfile.STATE_CONNECTED) {
                        connect(device);
                    } else if (state == BluetoothProfile.STATE_DISCONNECTED && isCurrentDevice(device)) {
                        disconnectDevice();
                    }
                }
            });
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("LHDCService");
        thread.start();
        handler = new Handler(thread.getLooper());
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.getProfileProxy(this, profileListener, BluetoothProfile.A2DP);
        }
        registerReceiver(a2dpReceiver, new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(a2dpReceiver);
        if (a2dp != null) {
            adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
            a2dp = null;
        }
        synchronized (this) {
            destroyed = true;
        }
        disconnectDevice();
        thread.quit();
        super.onDestroy();
    }

    protected void sendMessage(final BTMassage what, Object obj) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (what) {
                    case FW_UPGRADING:
                        upgrading = true;
                        break;
                    case FW_UPGRADE_FINISH:
                        upgrading = false;
                        connectConnectedDevice();
                        break;
                    case GET_CONNECTED_DEVICE:
                        connectConnectedDevice();
                        break;
                }
            }
        });
    }

    /**
     * Hands the socket back to LHDCLib, which closes it; nothing happens without one.
     */
    protected synchronized void disconnectDevice() {
        if (socket != null) {
            LHDCLib.sharedLib().sendMessage(LHDCLib.LHDCLibMassage.DeviceDisconnected, socket);
            socket = null;
        }
    }

    private synchronized boolean isCurrentDevice(BluetoothDevice device) {
        return socket != null && socket.getRemoteDevice().equals(device);
    }

    /**
     * Tries the devices connected over A2DP in turn until one accepts the session socket.
     */
    private void connectConnectedDevice() {
        if (a2dp == null) {
            return;
        }
        for (BluetoothDevice device : a2dp.getConnectedDevices()) {
            connect(device);
            if (socket != null) {
                break;
            }
        }
    }

    private void connect(BluetoothDevice device) {
        synchronized (this) {
            if (socket != null || upgrading) {
                return;
            }
        }
        LHDCLib lib = LHDCLib.sharedLib();
        lib.sendMessage(LHDCLib.LHDCLibMassage.StartTryConnectToLHDCDevice, null);
        BluetoothSocket s = null;
        try {
            s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            s.connect();
            // A socket that connects after the service is destroyed is closed below, not handed over.
            synchronized (this) {
                if (destroyed) {
                    throw new IOException("service destroyed");
                }
                socket = s;
            }
        } catch (IOException e) {
            Log.d(TAG, "connect failed: " + device.getAddress(), e);
            if (s != null) {
                try {
                    s.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            s = null;
        }
        if (s != null) {
            // LHDCLib ends the protocol with protocolExit when the device disconnects.
            LHDCJNILib.protocolInit();
            lib.sendMessage(LHDCLib.LHDCLibMassage.DeviceConnected, s);
        }
        lib.sendMessage(LHDCLib.LHDCLibMassage.EndOfTryConnectToLHDCDevice, null);
    }
}
