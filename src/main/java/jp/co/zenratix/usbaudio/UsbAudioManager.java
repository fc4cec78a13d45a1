package jp.co.zenratix.usbaudio;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.PowerManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.zenratix.usbaudio.gen.UsbAudioDevice;
import jp.co.zenratix.usbaudio.gen.UsbAudioFormat;
import jp.co.zenratix.usbaudio.gen.UsbAudioFormatList;
import jp.co.zenratix.usbaudio.gen.UsbAudioTrack;
import jp.co.zenratix.usbaudio.gen.UsbHidCallback;

/**
 * USB Audio Manager
 */
public class UsbAudioManager {
    static { System.loadLibrary("usb"); }
    static { System.loadLibrary("neusb"); }

    /**
     * Compile-time switches: USE_ASYNC is the default mode for the two-argument openAudio, and
     * USE_WAKELOCK decides whether openAudio takes a wake lock.
     */
    private static final boolean DLOG = false;
    private static final boolean USE_ASYNC = false;
    private static final boolean USE_WAKELOCK = true;

    private static final String TAG = UsbAudioManager.class.getSimpleName();

    public static final String ACTION_HID_EVENT = "jp.co.zenratix.usbaudio.UsbAudioManager.ACTION_HID_EVENT";
    public static final String EXTRA_USAGE_ID = "jp.co.zenratix.usbaudior.UsbAudioManager.EXTRA_USAGE_ID";
    public static final String EXTRA_STATUS = "jp.co.zenratix.usbaudio.UsbAudioManager.EXTRA_STATUS";

    private UsbDeviceConnection mUsbDeviceConnection = null;
    private UsbAudioDevice mUsbDevice = null;
    private UsbAudioTrack mUsbAudioTrack = null;
    private Context mContext;

    /**
     * Guards the device, connection, track, wake lock and context. Open, close and track calls all
     * hold it, and it is re-entrant, so close can call closeAudio.
     */
    private final Object mLockDevice = new Object();

    /**
     * Re-sends each HID event as a local ACTION_HID_EVENT broadcast with the usage id and status.
     * These reach only receivers in this process, and nothing is sent when the context is null.
     */
    private class MyUsbHidCallback extends UsbHidCallback {
        private Context mContext;
        MyUsbHidCallback(Context context) {
            mContext = context;
        }
        @Override
        public void receiveEvent(int usageId, int status) {
            super.receiveEvent(usageId, status);
            Intent intent = new Intent(ACTION_HID_EVENT);
            intent.putExtra(EXTRA_USAGE_ID, usageId);
            intent.putExtra(EXTRA_STATUS, status);
            if (mContext != null) {
                LocalBroadcastManager.getInstance(mContext)
                        .sendBroadcast(intent);
            }
        }
    }
    private MyUsbHidCallback mHidCallback;
    private boolean mHIDOpened = false;
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * constructor
     */
    private UsbAudioManager() {}

    /**
     * Created eagerly at class load. The static blocks above have already loaded the native
     * libraries by then, because static initializers run in textual order.
     */
    private static UsbAudioManager smInstance = new UsbAudioManager();

    /**
     * get USB Audio Manager instance
     * @return instance
     */
    public static UsbAudioManager getInstance() { return smInstance; }

    /**
     * close USB Audio Manager
     */
    public void close() {
        // Order matters: the track and wake lock go first, then the native device, then the
        // connection. The device was built on the connection's file descriptor, so that descriptor
        // must stay open until the device is deleted. Safe to call when nothing is open.
        synchronized (mLockDevice) {
            closeAudio();
            if (mUsbDevice != null) {
                if (mHIDOpened) {
                    mHIDOpened = false;
                }
                mUsbDevice.delete();
                mUsbDevice = null;
            }
            if (mUsbDeviceConnection != null) {
                mUsbDeviceConnection.close();
                mUsbDeviceConnection = null;
            }
            mContext = null;
        }
    }

    /**
     * close Audio Interface
     */
    public void closeAudio() {
        synchronized (mLockDevice) {
            // The track is deleted only while a device exists. The wake lock below is released
            // either way.
            if (mUsbDevice != null)
                if (mUsbAudioTrack != null) {
                    Log.d(TAG, "USB audio track delete - IN");
                    mUsbAudioTrack.delete();
                    mUsbAudioTrack = null;
                    Log.d(TAG, "USB audio track delete - OUT");
                }

            // Releases the lock acquired in openAudio, so the CPU is no longer held awake after
            // playback closes.
            if (mWakeLock != null) {
                mWakeLock.release();
                mWakeLock = null;
            }
        }
    }

    /**
     * flush Audio Interface
     */
    public void flush() {
        synchronized (mLockDevice) {
            if (mUsbAudioTrack == null) return;
            mUsbAudioTrack.flush();
        }
    }

    /**
     * get audio buffer size
     * @return audio buffer size
     */
    public int getAudioBufferSize() {
        synchronized (mLockDevice) {
            // Track-level getters need an open track and throw IllegalStateException otherwise.
            if (mUsbAudioTrack == null) {
                throw new IllegalStateException("not audio track open.");
            }
            return mUsbAudioTrack.getAudioBufferSize();
        }
    }

    /**
     * get audio format has max prepare buffer size
     * @param format - audio format
     * @return max prepare buffer size
     */
    public int getMaxPrepareBufferSize(UsbAudioFormat format) {
        synchronized (mLockDevice) {
            if (mUsbDevice == null) {
                throw new IllegalStateException("Not device open.");
            }
            return mUsbDevice.getMaxPrepareBufferSize(format);
        }
    }

    /**
     * get next frame size
     * @return next frame size
     */
    public int getNextFrameSize() {
        synchronized (mLockDevice) {
            if (mUsbAudioTrack == null) {
                throw new IllegalStateException("not audio track open.");
            }
            return mUsbAudioTrack.getNextFrameSize();
        }
    }

    /**
     * get playback head position
     * @return playback head position
     */
    public long getPlaybackHeadPosition() {
        synchronized (mLockDevice) {
            // Caller must have an open track.
            return mUsbAudioTrack.getWriteFrames();
        }
    }

    /**
     * get supported audio format list
     * @return audio format list
     */
    public List<UsbAudioFormat> getSupportedAudioFormatList() {
        synchronized (mLockDevice) {
            if (mUsbDevice == null) {
                throw new IllegalStateException("not device open.");
            }
            // Builds a new ArrayList from the native list. A device that reports no formats gives
            // an empty list.
            List<UsbAudioFormat> list = new ArrayList<UsbAudioFormat>();
            UsbAudioFormatList jlist = mUsbDevice.getSupportedAudioFormatList();
            for (int i = 0; i < jlist.size(); i++) {
                list.add(jlist.get(i));
            }
            return list;
        }
    }

    /**
     * get volume
     * @return volume
     */
    public float getVolume() {
        synchronized (mLockDevice) {
            // Caller must have an open device, as for hasVolumeControlFeature and setVolume.
            return mUsbDevice.getVolume();
        }
    }

    /**
     * get write bytes
     * @return write bytes
     */
    public long getWriteBytes() {
        synchronized (mLockDevice) {
            return mUsbAudioTrack.getAudioWriteSize();
        }
    }

    /**
     * check has volume control feature
     * @return true ... has volume control feature : false ... not have volume control feature
     */
    public boolean hasVolumeControlFeature() {
        synchronized (mLockDevice) {
            return mUsbDevice.hasVolumeControlFeature();
        }
    }

    /**
     * check audio track opened
     * @return true ... is open : false ... not open audio track
     */
    public boolean isAudioTrackOpened() {
        return (mUsbAudioTrack != null);
    }

    /**
     * check audio open
     * @return true ... is open : false ... not open audio
     */
    public boolean isOpenAudio() {
        synchronized (mLockDevice) {
            return (mUsbAudioTrack != null);
        }
    }

    /**
     * check device open
     * @return true ... open : false ... close
     */
    public boolean isOpened() {
        return (mUsbDevice != null);
    }

    /**
     * check playback state
     * @return true ... playback playing : false ... not playing
     */
    public boolean isPlaying() {
        synchronized (mLockDevice) {
            return (mUsbAudioTrack != null ? mUsbAudioTrack.isPlaying() : false);
        }
    }

    /**
     * open USB device
     * @param context - context
     * @param droid USB device
     */
    public void open(Context context, UsbDevice droid) {
        // Declared outside the try so the catch can close a connection that was opened before a
        // later step failed.
        UsbDeviceConnection udc = null;
        try {
            synchronized (mLockDevice) {
                // Only one device at a time; call close before opening another.
                if (mUsbDevice != null)
                    throw new UsbIOException("already open.");
                UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                if (manager == null) {
                    Log.e(TAG, "getManager is null");
                    throw new UsbIOException("getManager is null");
                }
                udc = manager.openDevice(droid);
                if (udc == null) {
                    Log.e(TAG, "openDevice is null");
                    throw new UsbIOException("openDevice is null");
                }
                // The fields are set only after both the connection and the native device exist. A
                // failure therefore leaves the manager closed.
                mUsbDevice = new UsbAudioDevice(droid.getDeviceName(), udc.getFileDescriptor());
                mUsbDeviceConnection = udc;
                mContext = context;
            }
        } catch (Exception e) {
            // If the UsbAudioDevice constructor throws, the connection is not yet in a field, so
            // it is closed here. For "already open", udc is still null and the existing connection
            // is left alone.
            if (udc != null) udc.close();
            // This compiles without a throws clause because the try body throws only unchecked
            // exceptions.
            throw e;
        }
    }

    /**
     * open audio interface
     * @param format - audio format
     * @throws UsbException
     */
    public void openAudio(UsbAudioFormat format) throws UsbException {
        int bufferSize;
        synchronized (mLockDevice) {
            if (mUsbDevice == null)
                throw new IllegalStateException("Not device open.");
            if (mUsbAudioTrack != null) {
                throw new IllegalStateException("opened audio track.");
            }
            // The lock is released before the overload runs. That overload rechecks device and
            // track under the lock, because another thread may change them in between.
            bufferSize = mUsbDevice.getMaxPrepareBufferSize(format);
        }
        openAudio(format, bufferSize);
    }

    /**
     * open audio interface
     * @param format - audio format
     * @param bufferSize - Audio buffer size
     * @throws UsbException
     */
    public void openAudio(UsbAudioFormat format, int bufferSize) throws UsbException {
        // Uses USE_ASYNC, which is false, as the default mode.
        openAudio(format, bufferSize, USE_ASYNC);
    }

    /**
     * open audio interface
     * @param format - audio format
     * @param bufferSize - Audio buffer size
     * @param asyncMode - use async mode...
     * @throws UsbException
     */
    public void openAudio(UsbAudioFormat format, int bufferSize, boolean asyncMode) throws UsbException {
        synchronized (mLockDevice) {
            if (mUsbDevice == null)
                throw new IllegalStateException("Not device open.");
            if (mUsbAudioTrack != null) {
                throw new IllegalStateException("opened audio track.");
            }
            // A wake lock is taken only when open stored a context. A partial wake lock keeps the
            // CPU running with the screen off during playback; closeAudio releases it.
            if (mContext != null) {
                if (USE_WAKELOCK) {
                    PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                    PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UsbAudioManager::WakelockTag");
                    if (mWakeLock != null) mWakeLock.release();
                    wakeLock.acquire();
                    mWakeLock = wakeLock;
                }
            }
            // The track starts immediately, so callers need not call start after openAudio.
            mUsbAudioTrack = new UsbAudioTrack(mUsbDevice, format, bufferSize, asyncMode);
            mUsbAudioTrack.start();
        }
    }

    /**
     * audio pause
     */
    public void pause() {
        synchronized (mLockDevice) {
            if (mUsbAudioTrack != null) {
                mUsbAudioTrack.pause();
            }
        }
    }

    /**
     * set receive HID Event
     * @param intervalInMs - event interval
     * @return true ... success : false ... not open
     */
    public boolean setReceiveHIDEvent(int intervalInMs) {
        synchronized (mLockDevice) {
            // Returns false only when no device is open.
            if (mUsbDevice != null) {
                if (mHIDOpened) {
                    mHIDOpened = false;
                }
                try {
                    mHIDOpened = true;
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * set software volume interface
     * @param enable - enable software volume
     * @param volume - volume
     */
    public void setSoftwareVolume(boolean enable, float volume) {
        synchronized (mLockDevice) {
            if (mUsbAudioTrack != null) {
                mUsbAudioTrack.setSoftwareVolume(volume);
                mUsbAudioTrack.setSoftwareVolumeEnabled(enable);
            }
        }
    }

    /**
     * set volume
     * @param volume - volume
     */
    public void setVolume(float volume) {
        synchronized (mLockDevice) {
            mUsbDevice.setVolume(volume);
        }
    }

    /**
     * audio start
     */
    public void start() {
        synchronized (mLockDevice) {
            if (mUsbAudioTrack != null) {
                mUsbAudioTrack.start();
            }
        }
    }

    /**
     * write to Audio Interface
     * @param buffer - audio data
     * @param offset - start position
     * @param size - length of write
     * @param blockMode - if true block mode then return when write all data
     * @return result error if minus else count of write data
     */
    public int writeBuffer(ByteBuffer buffer, int offset, int size, boolean blockMode) {
        synchronized (mLockDevice) {
            // All write methods return -1 when no track is open. Otherwise they pass the track's
            // result through, where a negative value is an error and anything else is the amount
            // written.
            if (mUsbAudioTrack == null) return -1;
            int result = mUsbAudioTrack.writeBuffer(buffer, offset, size, blockMode);
            if (result < 0) {
                return result;
            } else {
                return result;
            }
        }
    }

    /**
     * write to Audio Interface
     * @param data - audio data
     * @param offset - start position
     * @param size - length of write
     * @param blockMode - if true block mode then return when write all data
     * @return result error if minus else count of write data
     */
    public int writeFloatBitConvert(float[] data, int offset, int size, boolean blockMode) {
        synchronized (mLockDevice) {
            if (mUsbAudioTrack == null) return -1;
            int result = mUsbAudioTrack.writeFloatBitConvert(data, offset, size, blockMode);
            if (result < 0) {
                return result;
            } else {
                return result;
            }
        }
    }

    /**
     * write to Audio Interface(NioBuffer)
     * @param buffer - audio data
     * @param offset - start position
     * @param size - length of write
     * @param blockMode - if true block mode then return when write all data
     * @return result error if minus else count of write data
     */
    public int writeFloatBufferBitConvert(ByteBuffer buffer, int offset, int size, boolean blockMode) {
        synchronized (mLockDevice) {
            if (mUsbAudioTrack == null) return -1;
            int result = mUsbAudioTrack.writeFloatBufferBitConvert(buffer, offset, size, blockMode);
            if (result < 0) {
                return result;
            } else {
                return result;
            }
        }
    }

    /**
     * write to Audio Interface
     * @param data - audio data
     * @param offset - start position
     * @param size - length of write
     * @param blockMode - if true block mode then return when write all data
     * @return result error if minus else count of write data
     */
    public int writeShort(short[] data, int offset, int size, boolean blockMode) {
        synchronized (mLockDevice) {
            if (mUsbAudioTrack == null) return -1;
            int result = mUsbAudioTrack.write(offset == 0 ? data : Arrays.copyOfRange(data, offset, offset + size), size, blockMode);
            if (result < 0) {
                return result;
            } else {
                return result;
            }
        }
    }
}
