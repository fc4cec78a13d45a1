/*
 * Drives a Bluetooth audio link through LHDCLib from one process-wide singleton. Callers run
 * init(context) first, and the library's events then arrive in MyLHDCLibEventNotify and move the
 * state along: Connected stores the device and may open a session, SessionOpened asks for device
 * info, and the first DeviceInfoUpdated syncs the volume and reports onPrepared. Audio flows the
 * other way: write passes float samples through BitConverter with a target of 24 bits and pushes
 * the result into an NeAudioByteData queue, and each RequestData event pulls an exact-size block
 * from that queue into writeStream. Volume is mirrored both ways between the music stream and the
 * device.
 */
package jp.co.zenratix.nelhdclibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;

import com.syrafen.lhdclib.LHDCConf;
import com.syrafen.lhdclib.LHDCDevice;
import com.syrafen.lhdclib.LHDCLib;

import java.nio.ByteBuffer;

import jp.co.zenratix.audiolib.gen.BitConverter;
import jp.co.zenratix.player.NeAudioFormat;

public class NeLHDCManager {
	private static final String TAG = NeLHDCManager.class.getSimpleName();

	public static final int LHDC_KEY_EVENT_PLAY = 68;
	public static final int LHDC_KEY_EVENT_PAUSE = 70;
	public static final int LHDC_KEY_EVENT_PLAY_PAUSE = 113;
	public static final int LHDC_KEY_EVENT_NEXT = 75;
	public static final int LHDC_KEY_EVENT_PREV = 76;

	public static final int LHDC_FIRMWARE_RESULT_BAD_DATA = -1;
	public static final int LHDC_FIRMWARE_RESULT_UPDATE_FAILED = -2;
	public static final int LHDC_FIRMWARE_RESULT_OK = 0;

	/**
	 * Bounds the dequeue wait in onRequestData; write passes the same 3000 ms as a literal.
	 */
	private static final int TIMEOUT_MS = 3000;

	private static NeLHDCManager smInstance;

	private static final boolean DLOG = false;

	static {
	    // Runs once when the class is first used, so the native library is loaded before
	    // getInstance can hand out the singleton.
	    System.loadLibrary("neaudiolib");
	    smInstance = new NeLHDCManager();
	}

	private LHDCLib mLib = LHDCLib.sharedLib();
	private LHDCDevice mConnectedDevice = null;
	/**
	 * Last StreamState received from the library; a status event is only dispatched when its state
	 * differs from this one.
	 */
	private LHDCLib.LHDCStatus mCurrentState = LHDCLib.LHDCStatus.Disconnected;
	/**
	 * Records whether open() started a session, separate from mLib.status, which isOpened reads.
	 */
	private boolean mOpened = false;
	private boolean mPlaying = false;
	/**
	 * A non-null value means auto-connect: a session opens with this request string on each
	 * Connected event.
	 */
	private String mRequestProtocolString = null;
	private EventCallback mEventCallback = null;
	private int mMinBufferSize = 4096;
	private int mDataRate = LHDC_BPS_MID;
	private NeAudioByteData mAudioByteData;
	/**
	 * Reset by open(), so onDeviceInfoUpdated runs the volume sync and onPrepared only once per
	 * open.
	 */
	private boolean mInitialDeviceRequestUpdated = false;
	/**
	 * Reusable block for onRequestData; it grows to the largest requested size and never shrinks.
	 */
	private byte[] mData = new byte[0];
	private OnFirmwareResultListener mOnFirmwareResultListener = null;
	private Context mContext = null;
	private NeAudioFormat mAudioFormat;
	private BitConverter mBitConverter;
	private VolumeReceiver mVolumeReceiver;
	private MyLHDCLibEventNotify mEventNotify;

	private NeLHDCManager() {
	}

	private void adjustSystemVolume() {
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager == null) return;

		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float rate = volume / (float)maxVolume;

		// Example: stream volume 7 of max 15 gives a rate of 0.4667, so setVolume(46), because the
		// cast truncates.
		mLib.setVolume((int)(rate * 100));
	}

	public void close() {
		if(!isSupportedOS()) return;
		// Acts only after open(), which is where the volume receiver was registered.
		if (mOpened) {
			mVolumeReceiver.unregister(mContext);
			mLib.closeSession();
			mOpened = false;
		}
	}

	/**
	 * Bad data is reported right away; for good data the listener is stored, and the outcome
	 * arrives later through ProgressPercentage events handled in onFirmwareUpdateProgress.
	 */
	public void firmwareUpdate(byte[] firmwareData, OnFirmwareResultListener l) {
		if(!isSupportedOS()) return;
		if (!mLib.verifyFirmware(firmwareData)) {
			if (l != null) {
				l.onResult(LHDC_FIRMWARE_RESULT_BAD_DATA);
			}
			return;
		}
		mOnFirmwareResultListener = l;
		mLib.upgradeFirmware(firmwareData);
	}

	public int getDataRate() {
		return mDataRate;
	}

	public int getMinBufferSize() {
		return mMinBufferSize;
	}

	public String getModelName() {
		if(!isSupportedOS()) return "";
		if (mConnectedDevice == null) return "";
		return mConnectedDevice.getModelName();
	}

	public static NeLHDCManager getInstance() {
		return smInstance;
	}

	public String getVersion() {
		if(!isSupportedOS()) return "";
		if (mConnectedDevice == null) return "";
		return mConnectedDevice.getFWVer();
	}

	/**
	 * Must run before open, close or any volume handling, since it sets mContext and creates the
	 * volume receiver they use.
	 */
	public void init(Context context) {
		if(!isSupportedOS()) return;
		mContext = context;
	    LHDCLib.init(context);
		mLib = LHDCLib.sharedLib();
		mEventNotify = new MyLHDCLibEventNotify();
		mLib.setEventCallback(mEventNotify);
		mVolumeReceiver = new VolumeReceiver();
	}

	public boolean isAutoConnect() {
		if(!isSupportedOS()) return false;
		return mRequestProtocolString != null;
	}

	public boolean isConnected() {
		if(!isSupportedOS()) return false;
		return mConnectedDevice != null;
	}

	public boolean isOpened() {
		if(!isSupportedOS()) return false;
		// Reads the library's own status rather than mOpened; a started stream also counts as
		// opened.
		return mLib.status == LHDCLib.LHDCStatus.SessionOpened ||
				mLib.status == LHDCLib.LHDCStatus.StreamStarted;
	}

	public boolean isPlaying() {
		if(!isSupportedOS()) return false;
		return mPlaying;
	}

	/**
	 * Returns false from API level S upward, which turns most public methods here into no-ops.
	 */
	public boolean isSupportedOS() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.S;
	}

	/**
	 * Throws IllegalStateException when no device is connected. The flag reset lets the next
	 * device info update run the volume sync and onPrepared again, even when a session was already
	 * open.
	 */
	public void open(String request) {
		if(!isSupportedOS()) return;
		if (!isConnected()) throw new IllegalStateException("Not connected.");

		mInitialDeviceRequestUpdated = false;
		if (!mOpened) {
			mLib.openSession(request);
			mVolumeReceiver.register(mContext);
			mOpened = true;
		}
	}

	private void onButtonNotify(int key) {
		if (mEventCallback == null) return;
		mEventCallback.onKeyEvent(key);
	}

	private void onConnected(LHDCDevice device) {
		mConnectedDevice = device;
		if (mEventCallback != null) mEventCallback.onConnected();
		// With auto-connect set, the session opens right after the callback, so onConnected
		// listeners run before open.
		if (isAutoConnect()) open(mRequestProtocolString);
	}

	private void onDeviceInfoUpdated(LHDCDevice device) {
		mConnectedDevice = device;
		if (!mInitialDeviceRequestUpdated) {
			mInitialDeviceRequestUpdated = true;
			adjustSystemVolume();
			if (mEventCallback != null) mEventCallback.onPrepared(device.getModelName());
		}
	}

	private void onDisconnected(LHDCDevice device) {
		// The model name is read before close and clearing, so the callback can still report which
		// device left; it is null if none was known.
		String modelName = mConnectedDevice != null ? mConnectedDevice.getModelName() : null;
		close();
		mConnectedDevice = null;
		if (mEventCallback != null) mEventCallback.onDisconnected(modelName);
	}

	private void onFirmwareUpdateProgress(int value) {
		if (mOnFirmwareResultListener != null) {

			// Negative values report failure and 100 or more report success; both clear the
			// listener so later progress events are ignored. Values in between pass through as
			// progress.
			if (value < 0) {
				mOnFirmwareResultListener.onResult(LHDC_FIRMWARE_RESULT_UPDATE_FAILED);
				mOnFirmwareResultListener = null;
			} else if (value >= 100) {
				mOnFirmwareResultListener.onResult(LHDC_FIRMWARE_RESULT_OK);
				mOnFirmwareResultListener = null;
			} else {
				mOnFirmwareResultListener.onProgress(value);
			}
		}
	}

	private void onRequestData(int size) {
		// Waits up to TIMEOUT_MS for exactly size bytes; if the queue times out or was cancelled,
		// nothing is written for this request.
		if (!mPlaying) return;
		// Example: requests of 2048 and then 4096 reallocate once to 4096; a later 1024 reuses
		// that array and writes only its first 1024 bytes.
		if (mData.length < size) mData = new byte[size];
		if (mAudioByteData.dequeueBuffer(mData, 0, size, TIMEOUT_MS) == size) {
			mLib.writeStream(mData, size);
		}
	}

	private void onSessionOpened() {
		mLib.queryDeviceInfo();
	}

	private void onVolumeUpdated(int value) {
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager == null) return;

		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Example: device value 50 with max 15 gives 15 * 0.5 = 7.5, truncated to index 7; flags 0
		// shows no volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(maxVolume * (value/100f)), 0);
	}

	public void setAutoConnect(String request) {
		if(!isSupportedOS()) return;
		mRequestProtocolString = request;
		// Opens at once if a device is already connected but no session is open; otherwise
		// onConnected opens it later.
		if (isConnected() && !isOpened()) open(mRequestProtocolString);
	}

	public void setDataRate(int dataRate) {
		mDataRate = dataRate;
}

	public void setEventCallback(EventCallback callback) {
		if(!isSupportedOS()) return;
		mEventCallback = callback;
	}

	/**
	 * Ignored while playing. Each call builds a fresh 65536-byte queue and a new converter, so
	 * data left from an earlier stream is dropped. The stream is always configured at 96000 Hz and
	 * 24 bits, with the current mDataRate.
	 */
	public void start(NeAudioFormat audioFormat) {
		if(!isSupportedOS()) return;
		if (mPlaying) return;

		mAudioFormat = audioFormat;
		mBitConverter = new BitConverter(audioFormat.getChannels(), 3);
		mAudioByteData = new NeAudioByteData(65536);
		LHDCConf conf = new LHDCConf();
		conf.Channels = audioFormat.getChannels();
		conf.SampleRate = 96000;
		conf.BitsPerSample = 24;
		conf.DataRate = mDataRate;

		mLib.startStream(conf);
		mPlaying = true;
	}

	public void stop() {
		if(!isSupportedOS()) return;
		mLib.stopStream();
		// Cancelling the queue makes any pending wait in onRequestData or write fail. The queue
		// stays cancelled until start builds a new one.
		if (mAudioByteData != null) mAudioByteData.cancel();
		mPlaying = false;
	}

	/**
	 * Returns -1 when not playing, 0 on an unsupported OS or an enqueue timeout, and otherwise the
	 * input buffer's limit as the number of bytes consumed.
	 */
	public int write(ByteBuffer buffer, boolean blocking) {
		if(!isSupportedOS()) return 0;
		if (blocking) throw new UnsupportedOperationException();
		if (!mPlaying) return -1;
		if (mBitConverter == null)  return -1;

		// 4 bytes per float sample
		int frames = buffer.limit() / 4 / mAudioFormat.getChannels();

		// 変換
		mBitConverter.processFromFloatBuffer(buffer, buffer.position(), buffer.limit(), frames,
				24);

		int bufferSize = mBitConverter.getBufferSize();
		// A new direct buffer is allocated on each call, sized to the converter's output.
		ByteBuffer dstBuffer = ByteBuffer.allocateDirect(bufferSize);
		mBitConverter.getBuffer(dstBuffer, 0, bufferSize);

		// Blocks for up to 3000 ms while the queue lacks room.
		int writeSize = mAudioByteData.enqueueBuffer(dstBuffer, 3000L);
		if (writeSize > 0) {
			return buffer.limit();
		}
		return 0;
	}

    /**
     * Start copies these into LHDCConf.DataRate, so a setDataRate call only takes effect on the
     * next start.
     */
    public static final int LHDC_BPS_LOW = 330;
    public static final int LHDC_BPS_MID = 660;
    public static final int LHDC_BPS_HIGH = 990;

	/**
	 * Every hook defaults to doing nothing, so subclasses override only what they need.
	 */
	public static abstract class EventCallback {
		public void onConnected() { }
		public void onDisconnected(String modelName) { }
		public void onKeyEvent(int key) { }
		public void onPrepared(String modelName) { }
	}

	/**
	 * onProgress receives values from 0 to 99; onResult receives one of the LHDC_FIRMWARE_RESULT
	 * codes.
	 */
	public interface OnFirmwareResultListener {
		void onProgress(int percentage);
		void onResult(int resultCode);
	}

	private class MyLHDCLibEventNotify implements LHDCLib.LHDCLibEventNotify {
		@Override
		public void StreamEventNotify(LHDCLib.Events event, Bundle bundle) {
			if (event == LHDCLib.Events.StatusChanged) {
				LHDCDevice device = bundle.getParcelable(LHDCLib.Keys.BTDevice.name);
				LHDCLib.LHDCStatus state = (LHDCLib.LHDCStatus)
						bundle.getSerializable(LHDCLib.Keys.StreamState.name);
				if (state != null) {
					// Events that repeat the current state are ignored. Unhandled states are still
					// stored, so StreamStarted followed by Connected fires onConnected again.
					if ( mCurrentState != state ) {
						if (state == LHDCLib.LHDCStatus.Disconnected) {
							onDisconnected(device);
						} else if (state == LHDCLib.LHDCStatus.Connected) {
							onConnected(device);
						} else if (state == LHDCLib.LHDCStatus.SessionOpened) {
							onSessionOpened();
						}
					}
					mCurrentState = state;
				}
			} else if (event == LHDCLib.Events.RequestData) {
				int size =  bundle.getInt(LHDCLib.Keys.DataSize.name);
				onRequestData(size);
			} else if (event == LHDCLib.Events.ButtonNotify) {
				int buttonCode = bundle.getInt(LHDCLib.Keys.ButtonCode.name);
				onButtonNotify(buttonCode);
			} else if (event == LHDCLib.Events.VolumeUpdated) {
				int volume = bundle.getInt(LHDCLib.Keys.VolumeValue.name);
				onVolumeUpdated(volume);
			} else if (event == LHDCLib.Events.DeviceInfoUpdated) {
				LHDCDevice device = bundle.getParcelable(LHDCLib.Keys.BTDevice.name);
				// Skips updates that carry no device parcel.
				if (device != null) onDeviceInfoUpdated(device);
			} else if (event == LHDCLib.Events.ProgressPercentage) {
				int value = bundle.getInt(LHDCLib.Keys.ProgressValue.name);
				onFirmwareUpdateProgress(value);
			}
		}
	}

	private class VolumeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Pushes the music stream level to the device on any system volume change, including
			// changes made by onVolumeUpdated.
			if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
				adjustSystemVolume();
			}
		}

		public void register(Context context) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.media.VOLUME_CHANGED_ACTION");
			// Registered in open and unregistered in close, so it listens only while a session is
			// open.
			context.registerReceiver(this, filter);
		}

		public void unregister(Context context) {
			context.unregisterReceiver(this);
		}
	}
}
