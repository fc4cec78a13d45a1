/*
 * Keeps a single library instance that connects a Bluetooth LHDC device to app listeners, turning
 * socket events and native protocol notifications into status changes and callback events.
 * Messages from LHDCService and the native layer go to serviceMessageHandler on a low-priority
 * background thread. That thread also polls the socket input, runs listener callbacks and drives
 * firmware upgrades. Commands, the blocking waits of open, start and stop, and the audio data pump
 * run one at a time on an urgent-audio task thread. The pump asks listeners for encoded frames and
 * sends them within the allowances the device grants. Both threads share the static handlers and
 * the instance held in self. init must run before sharedLib, which returns null until a context is
 * set.
 */
package com.syrafen.lhdclib;

import android.app.Service;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Runnables and handler code reach instance state through the static self rather than this.
 * Anything that runs before sharedLib has created the instance would therefore find self null.
 */
public final class LHDCLib {
    private static final String TAG = LHDCLib.class.getSimpleName();
    /**
     * Set only by init. sharedLib refuses to build the instance while this is null, and it is
     * later used for binding and for reaching the main looper.
     */
    private static Context appContext = null;
    private static LHDCLib self = null;

    /**
     * Written by the ServiceConnection callbacks. bindServiceRunnable reads it to choose between
     * asking the bound service for its connected device and binding for the first time.
     */
    private static boolean binded = false;
    /**
     * Serial looper shared by input polling, serviceMessageHandler, listener callbacks and
     * firmware polling, so none of these overlap. Static, so it outlives a single instance until
     * stopBackgroundTask clears it.
     */
    private static Handler backgroundTaskHandler = null;
    /**
     * Runs commands, stream start and stop, and the data pump in posting order. A task that sleeps
     * in a wait loop, such as openSession, delays every later post, including requestDataRunable.
     */
    private static Handler taskHandler = null;
    /**
     * Reschedules itself every 20 ms for as long as pollIn returns normally. An IOException skips
     * the repost, so polling stays off until startReadThread posts it again. stopReadThread ends
     * the chain by removing pending posts.
     */
    private static final Runnable readInput = new Runnable() {
        @Override
        public void run() {
            synchronized (this) {
                try {
                    self.pollIn();
                    backgroundTaskHandler.postDelayed(readInput, 20);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * binded only turns true later, in onServiceConnected. Until that callback arrives, each run
     * of this takes the bindService path.
     */
    static final Runnable bindServiceRunnable = new Runnable() {

        @Override
        public void run() {
            if (self.binded) {
                self.lhdcService.sendMessage(LHDCService.BTMassage.GET_CONNECTED_DEVICE, null);
            } else {
                Intent intent = new Intent(appContext, LHDCService.class);
                appContext.bindService(intent, self.connection, Service.BIND_AUTO_CREATE);
            }
        }
    };

    /**
     * Disconnects the device before unbinding, then clears lhdcService and binded so the next
     * bindServiceRunnable binds afresh instead of reusing a dead reference.
     */
    static final Runnable unbindService = new Runnable() {
        @Override
        public void run() {
            if (appContext == null) {
                Log.e(TAG, "bind service fail");
                return;
            }

            if (binded) {
                self.lhdcService.disconnectDevice();
                appContext.unbindService(self.connection);
                self.lhdcService = null;
                binded = false;
            }
        }
    };

    /**
     * Polls the native downloader every 10 ms on the background thread until it reports an
     * outcome. Every outcome ends with a ProgressPercentage event and FW_UPGRADE_FINISH to the
     * service.
     */
    protected static final Runnable upgradeFirmwareTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // A disconnect aborts the poll loop with progress -1, without another dldr_poll call.
            if (self.status == LHDCStatus.Disconnected) {
                Bundle b = new Bundle();
                b.putInt(Keys.ProgressValue.name, -1);
                self.postEventOnBackgroundThread(Events.ProgressPercentage, b, false);
                self.lhdcService.sendMessage(LHDCService.BTMassage.FW_UPGRADE_FINISH, null);
                return;
            }

            // 0 means the upgrade is still running, a negative value means failure and a positive
            // one means success; the branches below follow that split.
            int result = LHDCJNILib.dldr_poll();
            if (result == 0) {
                // Multiplying before dividing keeps integer precision. For example, 200 total jobs
                // with 50 remaining gives 150 * 100 / 200 = 75.
                int percent = (self._upgradeFirmwareTotalJobs - LHDCJNILib.dldr_remaining_jobs()) * 100 / self._upgradeFirmwareTotalJobs;
                // Only a changed percentage raises an event. 100 is held back here so that
                // completion is reported once, by the finishing branch below.
                if (percent != self._upgradeFirmwarePercentage) {
                    self._upgradeFirmwarePercentage = percent;
                    if (self._upgradeFirmwarePercentage != 100) {
                        Bundle b = new Bundle();
                        b.putInt(Keys.ProgressValue.name, self._upgradeFirmwarePercentage);
                        self.postEventOnBackgroundThread(Events.ProgressPercentage, b, false);
                    }
                }
                backgroundTaskHandler.postDelayed(upgradeFirmwareTimerRunnable, 10);
            } else {
                int progress;
                // The downloader is released before the final result is posted, on both the
                // success path and the failure path.
                LHDCJNILib.dldr_exit();
                if (result < 0) {
                    Log.d(TAG, "upgrade firmware: failed!");
                    progress = -1;
                } else {
                    Log.d(TAG, "upgrade firmware: success");
                    progress = 100;
                }
                Bundle b = new Bundle();
                b.putInt(Keys.ProgressValue.name, progress);
                self.postEventOnBackgroundThread(Events.ProgressPercentage, b, false);
                self.lhdcService.sendMessage(LHDCService.BTMassage.FW_UPGRADE_FINISH, null);
            }
        }
    };

    /**
     * Built on the background looper, so every notification is handled in arrival order and its
     * events are posted behind it on the same thread.
     */
    class serviceMessageHandler extends Handler {

        serviceMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // Ids that convert doesn't know map to InvalidMassage, which shares the default branch
            // and goes to Handler's own handling.
            LHDCLibMassage what = LHDCLibMassage.convert(msg.what);
            switch (what) {
                default:
                case InvalidMassage:
                    super.handleMessage(msg);
                    break;
                case DeviceConnected: {
                    // msg.obj carries the socket only because sendMessage puts non-Bundle payloads
                    // there.
                    BluetoothSocket socket = (BluetoothSocket) (msg.obj);
                    if (socket == null)
                        break;
                    // New streams are attached only for a first device or one with a different
                    // address. A repeat notice for the same address keeps the running streams and
                    // just restates Connected.
                    if (self.currentDev == null || !self.currentDev.getBTAddr().equals(socket.getRemoteDevice().getAddress())) {
                        try {
                            self.currentDev = new LHDCDevice(socket.getRemoteDevice());
                            // Both start calls close any previous stream before adopting the new
                            // one. The read side also starts the 20 ms input poll.
                            startWriteThread(socket.getOutputStream());
                            startReadThread(socket.getInputStream());
                        } catch (IOException e) {
                            // On an I/O error the break leaves status unchanged and no
                            // StatusChanged event is posted.
                            e.printStackTrace();
                            break;
                        }
                    }
                    self.status = LHDCStatus.Connected;

                    // The class loader lets receivers unmarshal the LHDCDevice parcelable from
                    // this Bundle.
                    Bundle b = new Bundle(LHDCDevice.class.getClassLoader());
                    b.putParcelable(Keys.BTDevice.name, self.currentDev);
                    b.putSerializable(Keys.StreamState.name, self.status);
                    self.postEventOnBackgroundThread(Events.StatusChanged, b, false);
                    break;
                }
                case DeviceDisconnected: {
                    BluetoothSocket socket = (BluetoothSocket) (msg.obj);
                    // Notices for a socket other than the current device's are ignored, so a stale
                    // disconnect can't tear down a newer connection.
                    if (self.currentDev == null || socket == null || !socket.getRemoteDevice().getAddress().equals(self.currentDev.getBTAddr()))
                        break;
                    // The pump is stopped first so it can't write to the output stream while that
                    // stream is closed. Encoder, streams and native protocol are then shut down
                    // before the status flips.
                    self.stopRequestData();
                    LHDCJNILib.encStop();
                    stopReadThread();
                    stopWriteThread();
                    LHDCJNILib.protocolExit();
                    self.status = LHDCStatus.Disconnected;

                    Bundle b = new Bundle(LHDCDevice.class.getClassLoader());
                    b.putParcelable(Keys.BTDevice.name, self.currentDev);
                    b.putSerializable(Keys.StreamState.name, self.status);
                    self.postEventOnBackgroundThread(Events.StatusChanged, b, false);

                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // currentDev is cleared only after the event, so listeners still receive the
                    // device that went away.
                    self.currentDev = null;
                    break;
                }
                case SessionOpenSuccess: {
                    // peekData returns null when the message carries no Bundle. The code treats
                    // that case as a failed open and falls back to Connected. This relies on
                    // currentDev having been set by an earlier DeviceConnected.
                    Bundle data = msg.peekData();
                    if (data != null) {
                        self.currentDev.sessionConnected = true;
                        // Values are keyed by the decimal string of the PARAM id;
                        // PARAM_DEVICE_NAME 0x9, for instance, is read under "9".
                        self.currentDev.deviceName = data.getString(String.valueOf(LHDCLib.PARAM_DEVICE_NAME));
                        self.currentDev.FWVer = data.getString(String.valueOf(LHDCLib.PARAM_FW_VERSION));
                        self.currentDev.ModelName = data.getString(String.valueOf(LHDCLib.PARAM_MODEL_NAME));
                        self.currentDev.Manufacturer = data.getString(String.valueOf(LHDCLib.PARAM_MFG_NAME));
                        // This is the state that openSession's wait loop polls for.
                        self.status = LHDCStatus.SessionOpened;
                    } else {
                        self.currentDev.sessionConnected = false;
                        self.status = LHDCStatus.Connected;
                    }
                    Bundle b = new Bundle();
                    b.putParcelable(Keys.BTDevice.name, self.currentDev);
                    b.putSerializable(Keys.StreamState.name, self.status);
                    self.postEventOnBackgroundThread(Events.StatusChanged, b, false);
                    break;
                }
                case StreamStatusChanged: {
                    Bundle data = msg.getData();
                    // Any nonzero PARAM_STREAM value means the stream started; 0 means it stopped.
                    boolean isStart = data.getInt(String.valueOf(LHDCLib.PARAM_STREAM)) != 0;
                    if (isStart) {
                        // The encoder uses currentConf as set by startStream or startTestStream.
                        // The no-data clock restarts so the 10 s idle check in requestDataRunable
                        // counts from here.
                        LHDCJNILib.encStart(self.currentConf);
                        self.noDataTimeout = System.currentTimeMillis();
                        // Only the flag is raised here. The pump itself is first posted by a later
                        // AllowBufferSizeUpdated, ResetStream or AllowFrameSizeUpdate message.
                        self.startRequestData = true;
                        self.status = LHDCStatus.StreamStarted;
                    } else {
                        self.stopRequestData();
                        LHDCJNILib.encStop();
                        // Clearing the buffer keeps frames encoded for the old stream out of the
                        // next one. SessionOpened is what stopStream waits for.
                        self.writeBuffer.clear();
                        self.status = LHDCStatus.SessionOpened;
                    }

                    Bundle b = new Bundle();
                    b.putParcelable(Keys.BTDevice.name, self.currentDev);
                    b.putSerializable(Keys.StreamState.name, self.status);
                    self.postEventOnBackgroundThread(Events.StatusChanged, b, false);
                    break;
                }
                case VolumeUpdated: {
                    Bundle data = msg.getData();
                    // Keyed by "7", the decimal form of PARAM_VOLUME.
                    int volume = data.getInt(String.valueOf(PARAM_VOLUME));
                    Bundle b = new Bundle();
                    b.putInt(Keys.VolumeValue.name, volume);
                    self.postEventOnBackgroundThread(Events.VolumeUpdated, b, false);
                    break;
                }
                case ButtonNotify: {
                    Bundle data = msg.getData();
                    int buttonCode = data.getInt(String.valueOf(PARAM_AVRCP_ID));
                    Bundle b = new Bundle();
                    b.putInt(Keys.ButtonCode.name, buttonCode);
                    self.postEventOnBackgroundThread(Events.ButtonNotify, b, false);
                    break;
                }
                case TestResultNotify: {
                    Bundle data = msg.getData();
                    int testResult = data.getInt(String.valueOf(LHDCLib.PARAM_TEST));
                    Bundle b = new Bundle();
                    b.putInt(Keys.TestResult.name, testResult);
                    self.postEventOnBackgroundThread(Events.TestResultNotify, b, false);
                    break;
                }
                case AllowBufferSizeUpdated: {
                    Bundle data = msg.getData();
                    // Replaces, rather than adds to, the byte allowance. A running stream's pump
                    // is posted again so it can use the new room.
                    self.allowWriteSize = data.getInt(String.valueOf(PARAM_ALLOWSIZE));
                    if (self.startRequestData)
                        taskHandler.post(requestDataRunable);
                    break;
                }
                case ResetStream: {
                    // Pending pump runs are dropped so none run with counters that are about to be
                    // reset.
                    if (self.startRequestData)
                        taskHandler.removeCallbacks(requestDataRunable);
                    Bundle data = msg.getData();
                    final int value = data.getInt(String.valueOf(PARAM_ALLOWSIZE));
                    // The reset runs on the task thread, after any pump run already executing, so
                    // the pump never sees a half-reset state.
                    taskHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The byte allowance is effectively lifted (Integer.MAX_VALUE). Frames
                            // are limited by the count carried in the message, and numbering
                            // restarts at 0.
                            self.allowWriteSize = 0x7fffffff;
                            self.allowFrameSize = value;
                            self.frame_no = 0;
                            // Before a session opens only the counters are reset; no buffer is
                            // made and nothing is sent.
                            if (self.status.ordinal() < LHDCStatus.SessionOpened.ordinal())
                                return;
                            // writeBuffer is created only here, with 32 KiB, on the first
                            // ResetStream after a session opens. writeStream and
                            // requestDataRunable both use it.
                            if (self.writeBuffer == null) {
                                self.writeBuffer = new ByteRingBuffer(32 * 1024);
                            }
                            self.noDataTimeout = System.currentTimeMillis();
                            self.writeBuffer.clear();
                            // The native alignment buffer is reset before the unblock packet is
                            // sent, so encoding resumes cleanly when the pump restarts.
                            LHDCJNILib.LHDC_ResetLHDCEncAlignmentBuf();
                            byte[] packet = LHDCJNILib.packageUnblockData();
                            self.writeCmd(packet);

                            if (self.startRequestData)
                                taskHandler.post(requestDataRunable);

                        }
                    });
                    break;
                }
                case AllowFrameSizeUpdate: {
                    Bundle data = msg.getData();
                    final int size = data.getInt(String.valueOf(PARAM_ALLOWSIZE));
                    // A zero or negative size is ignored and the current allowance stays in force.
                    if (size > 0) {
                        if (self.startRequestData)
                            taskHandler.removeCallbacks(requestDataRunable);
                        taskHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Set on the task thread for the same ordering reason as
                                // ResetStream; the pump is then reposted to use the new frame
                                // allowance.
                                self.allowFrameSize = size;
                                if (self.startRequestData)
                                    taskHandler.post(requestDataRunable);
                            }
                        });
                    }

                    break;
                }
                case FileTransferEnd: {
                    Bundle data = msg.getData();
                    // The file bytes are passed on unchanged under the FileContent key; a missing
                    // array is forwarded as null.
                    byte[] content = data.getByteArray(String.valueOf(PARAM_FILE_DATA));
                    Bundle b = new Bundle();
                    b.putByteArray(Keys.FileContent.name, content);
                    self.postEventOnBackgroundThread(Events.ReadFileFinish, b, false);
                    break;
                }
                case StartTryConnectToLHDCDevice: {
                    Log.e(TAG, "START TRY CONNECT TO DEVICE");
                    Bundle b = new Bundle();
                    // Forwarded with an empty Bundle. The matching end notice below is only logged
                    // and raises no event.
                    self.postEventOnBackgroundThread(Events.StartTryConnectToLHDCDevice, b, false);
                    break;
                }
                case EndOfTryConnectToLHDCDevice: {
                    Log.d(TAG, "END TRY CONNECT TO DEVICE");
                    break;
                }

            }
        }
    }

    /**
     * Runs on the task thread and blocks it while it polls status every 100 ms, up to 5 s (about
     * 50 checks). The status it waits for is set by serviceMessageHandler on the background
     * thread.
     */
    private static final Runnable startStreamRunnable = new Runnable() {
        @Override
        public void run() {
            if (self.status != LHDCStatus.SessionOpened)
                return;
            // Cleared before the request, so the pump sends real audio rather than test data once
            // the stream runs.
            self.isTestMode = false;
            Log.d(TAG, "startStream : Request start stream");
            byte[] packet = LHDCJNILib.packageStartStream(self.currentConf.SampleRate, self.currentConf.BitsPerSample);
            self.writeCmd(packet);
            long t = System.currentTimeMillis();

            while (self.status != LHDCStatus.StreamStarted) {
                if (self.status == LHDCStatus.Disconnected) {
                    Log.e(TAG, "startStream : Disconnected!!!!");
                    return;
                }
                if (System.currentTimeMillis() - t >= 5000) {
                    // On timeout this posts a start notice itself. The library then enters
                    // StreamStarted and starts the encoder even though the device never confirmed.
                    self.allowWriteSize = 0;
                    Bundle data = new Bundle();
                    data.putInt(String.valueOf(PARAM_STREAM), 1);
                    self.sendMessage(LHDCLibMassage.StreamStatusChanged, data);
                    Log.e(TAG, "startStream : Timeout!!!!");
                    return;
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupted wait is handled like a timeout: a start notice is posted
                    // locally.
                    self.allowWriteSize = 0;
                    Bundle data = new Bundle();
                    data.putInt(String.valueOf(PARAM_STREAM), 1);
                    self.sendMessage(LHDCLibMassage.StreamStatusChanged, data);
                    Log.e(TAG, "startStream : Wait fails!!!!");
                    return;
                }
            }

            Log.d(TAG, "startStream : Start stream success!");
        }
    };

    /**
     * Same request-and-wait loop as startStreamRunnable. Failures here don't post a local start
     * notice, and isTestMode turns true only after the device confirms the stream.
     */
    private static final Runnable startTestStreamRunnable = new Runnable() {
        @Override
        public void run() {
            if (self.status != LHDCStatus.SessionOpened)
                return;
            Log.d(TAG, "startStream : Request start test stream");
            byte[] packet = LHDCJNILib.packageStartTestStream(self.currentConf.SampleRate, self.currentConf.BitsPerSample);
            self.writeCmd(packet);
            long t = System.currentTimeMillis();

            while (self.status != LHDCStatus.StreamStarted) {
                if (self.status == LHDCStatus.Disconnected) {
                    Log.e(TAG, "startTestStream : Disconnected!!!!");
                    return;
                }
                if (System.currentTimeMillis() - t >= 5000) {
                    self.allowWriteSize = 0;
                    Log.e(TAG, "startTestStream : Timeout!!!!");
                    return;
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    self.allowWriteSize = 0;
                    Log.e(TAG, "startTestStream : Wait fails!!!!");
                    return;
                }
            }
            self.isTestMode = true;
            Log.d(TAG, "startTestStream : Start test stream success!");
        }
    };

    /**
     * The data pump; every run, including reposts from itself and from the handler, happens on the
     * task thread.
     */
    private static final Runnable requestDataRunable = new Runnable() {
        @Override
        public void run() {
            if (!self.startRequestData)
                return;
            if (!self.isTestMode) {
                // ask the listeners for frames until the buffer fills or the device's frame allowance runs out
                while (self.startRequestData && self.writeBuffer.getUsed() < 2048 && self.allowFrameSize > 0) {
                    // The native encoder sets how many bytes one frame needs; listeners get that
                    // number as DataSize.
                    int reqLen = LHDCJNILib.getBytesNumberPerFrame();
                    Bundle b = new Bundle();
                    b.putInt(Keys.DataSize.name, reqLen);
                    // postEventOnBackgroundThread with sync true waits until every listener has
                    // run. A frame counts only if a listener called writeStream inside its
                    // callback and the buffer grew.
                    int bufferUsedLast = self.writeBuffer.getUsed();
                    self.postEventOnBackgroundThread(Events.RequestData, b, true);
                    if (self.writeBuffer.getUsed() - bufferUsedLast > 0) {
                        // Each accepted frame advances the frame number, uses one frame of
                        // allowance and restarts the idle clock. The number is also passed to the
                        // native layer.
                        self.frame_no++;
                        self.allowFrameSize--;
                        self.noDataTimeout = System.currentTimeMillis();
                        LHDCJNILib.setFrameNo(self.frame_no);
                    } else {
                        // After 10 s without a frame, for example last data at 0 ms and now 10000
                        // ms, stopStream is posted to the main looper. This batch ends either way.
                        if (System.currentTimeMillis() - self.noDataTimeout >= 10000) {
                            Handler mHandler = new Handler(LHDCLib.appContext.getMainLooper());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e(TAG, "Timeout stop self");
                                    self.stopStream();
                                }
                            });
                        }
                        break;
                    }
                }
                // One packet per run carries at most 2048 bytes, the size of onePackageData; the
                // rest stays buffered for later runs.
                int len = self.writeBuffer.read(self.onePackageData);
                if (len > 0) {
                    // Without frame support each packet uses up byte allowance. With it, packets
                    // are stamped with the current frame number instead.
                    if (!LHDCJNILib.isSupportedFrame()) {
                        self.allowWriteSize -= len;
                        byte[] pkt= LHDCJNILib.packageDataStream(self.onePackageData,len);
                        self._writeStream(pkt);
                    } else {
                        byte[] pkt = LHDCJNILib.packageDataStreamWithFrame(self.frame_no, self.onePackageData, len);
                        self._writeStream(pkt);
                    }
                }
                // When the frame allowance reaches 0 the pump stops reposting and idles until a
                // handler message posts it again.
                if (self.allowFrameSize > 0)
                    taskHandler.post(requestDataRunable);
            } else {
                // Test mode sends a 2048-byte zero-filled block each run, regardless of listeners.
                // It keeps reposting while the flag is set, whatever the allowances.
                if (!LHDCJNILib.isSupportedFrame()) {
                    byte[] pkt = LHDCJNILib.packageDataStream(new byte[2048], 2048);
                    self._writeStream(pkt);
                } else {
                    byte[] data = new byte[2048];
                    byte[] pkt = LHDCJNILib.packageDataStreamWithFrame(self.frame_no, data, data.length);
                    self._writeStream(pkt);
                    self.allowFrameSize--;
                    self.frame_no++;
                    LHDCJNILib.setFrameNo(self.frame_no);
                }
                if (self.startRequestData)
                    taskHandler.post(requestDataRunable);
            }
        }
    };

    public interface LHDCLibEventNotify {
        /**
         * Called on the background thread. Returning quickly matters, because a RequestData
         * callback holds the task thread until every listener returns.
         */
        void StreamEventNotify(Events event, Bundle b);
    }

    /**
     * Order matters: the code uses ordinal() < SessionOpened.ordinal() to mean "no session".
     * Inserting or reordering constants changes those checks.
     */
    public enum LHDCStatus {
        Disconnected,
        Connected,
        SessionOpened,
        StreamStarted,
    }

    /**
     * id is the Message.what value. convert maps ids back one by one and has to be kept in step
     * with the constants.
     */
    protected enum LHDCLibMassage {
        DeviceConnected(1),
        DeviceDisconnected(2),
        StreamStatusChanged(3),
        SessionOpenSuccess(4),
        VolumeUpdated(5),
        ButtonNotify(6),
        TestResultNotify(7),
        AllowBufferSizeUpdated(8),
        FileTransferEnd(9),
        AllowFrameSizeUpdate(10),
        ResetStream(11),
        StartTryConnectToLHDCDevice(12),
        EndOfTryConnectToLHDCDevice(13),
        InvalidMassage(0);
        public final int id;

        LHDCLibMassage(int id) {
            this.id = id;
        }

        public static LHDCLibMassage convert(int id) {
            switch (id) {
                case 1:
                    return DeviceConnected;
                case 2:
                    return DeviceDisconnected;
                case 3:
                    return StreamStatusChanged;
                case 4:
                    return SessionOpenSuccess;
                case 5:
                    return VolumeUpdated;
                case 6:
                    return ButtonNotify;
                case 7:
                    return TestResultNotify;
                case 8:
                    return AllowBufferSizeUpdated;
                case 9:
                    return FileTransferEnd;
                case 10:
                    return AllowFrameSizeUpdate;
                case 11:
                    return ResetStream;
                case 12:
                    return StartTryConnectToLHDCDevice;
                case 13:
                    return EndOfTryConnectToLHDCDevice;
                default:
                    return InvalidMassage;
            }
        }
    }

    /**
     * name is the Bundle key string that listeners read event data under. id is not used in the
     * code shown here.
     */
    public enum Keys {
        BTDevice(1, "BtDevice"),
        StreamState(2, "StreamState"),
        DataSize(3, "DataSize"),                // data size of requesting
        VolumeValue(4, "VolumeValue"),
        ProgressValue(5, "ProgressValue"),
        ButtonCode(6, "ButtonCode"),
        TestResult(7, "TestResult"),
        FileContent(8, "FileContent"),
        Invalid(0, "InvalidKey");
        public final int id;
        public final String name;

        Keys(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public enum Events {
        StatusChanged(1),
        ButtonNotify(2),
        VolumeUpdated(3),
        ProgressPercentage(4),
        RequestData(5),
        DeviceInfoUpdated(6),
        TestResultNotify(7),
        ReadFileFinish(8),
        StartTryConnectToLHDCDevice(9),
        InvalidEvent(0);
        public final int id;

        Events(int id) {
            this.id = id;
        }
    }

    /**
     * Protocol command and notification identifiers, kept as constants beside the native packaging
     * calls.
     */
    final protected static int ID_MIN = 0xC0;
    final protected static int ID_CLOSE_SESSION = 0xC2;
    final protected static int ID_START_STREAM = 0xC3;
    final protected static int ID_STOP_STREAM = 0xC4;
    final protected static int ID_DATA = 0xC5;
    final protected static int ID_GET_VOLUME = 0xC6;
    final protected static int ID_SET_VOLUME = 0xC7;
    final protected static int ID_UPGRADE_FW = 0xC8;
    final protected static int ID_EX_CMD = 0xC9;
    final protected static int ID_NOTIFY_VOLUME = 0xCB;
    final protected static int ID_NOTIFY_STREAM = 0xCC;
    final protected static int ID_NOTIFY_ERROR = 0xCD;
    final protected static int ID_OPEN_SESSION = 0xC1;
    final protected static int ID_NOTIFY = 0xC9;
    final protected static int ID_NOTIFY_AVRCP_KEY = 0xCe;
    final protected static int ID_NOTIFY_DEVICE_INFO = 0xCA;
    final protected static int ID_NOTIFY_TEST_RESULT = 0xCF;
    final protected static int ID_NOTIFY_KEEP_ALIVE = 0xD0;
    final protected static int ID_ALLOW_TX_FRAME = 0xD2;
    final protected static int ID_ALLOW_TX_SIZE = 0xD3;
    final protected static int ID_RESET_STREAM = 0xD4;

    /**
     * Notification Bundles are read under String.valueOf of these ids, which is a decimal string.
     * PARAM_STREAM 0x8 becomes "8", and PARAM_ALLOWSIZE 0x18 becomes "24".
     */
    final protected static int PARAM_MIN = 0x1;
    final protected static int PARAM_ERROR = 0x2;
    final protected static int PARAM_SESSION_ID = 0x3;
    final protected static int PARAM_PROTOCOL_STRING = 0x4;
    final protected static int PARAM_SAMPLE_RATE = 0x5;
    final protected static int PARAM_BITS_PER_SAMPLE = 0x6;
    final protected static int PARAM_VOLUME = 0x7;
    final protected static int PARAM_STREAM = 0x8;
    final protected static int PARAM_DEVICE_NAME = 0x9;
    final protected static int PARAM_FW_VERSION = 0xa;
    final protected static int PARAM_BD_ADDR = 0xb;
    final protected static int PARAM_MODEL_NAME = 0xc;
    final protected static int PARAM_MFG_NAME = 0xd;
    final protected static int PARAM_MFG_FW_VERSION = 0xe;
    final protected static int PARAM_VID = 0xf;
    final protected static int PARAM_PID = 0x10;
    final protected static int PARAM_AVRCP_ID = 0x11;
    final protected static int PARAM_TEST = 0x12;
    final protected static int PARAM_EX_ID = 0x13;
    final protected static int PARAM_FILE_NAME = 0x14;
    final protected static int PARAM_FILE_DATA = 0x15;
    final protected static int PARAM_OPTION = 0x16;
    final protected static int PARAM_ALLOWSIZE = 0x18;

    final protected static int PARAM_MAX = 0x17;

    final protected static int EX_ID_PREFIX = 0x8000;
    final protected static int EX_ID_READ_FILE = 0x0;
    final protected static int EX_ID_FILE_DATA = 0x1;
    final protected static int EX_ID_SYNC = 0x2;

    public final static int BTN_PLAY = 68;
    public final static int BTN_PAUSE = 70;
    public final static int BTN_PLAY_PAUSE = 113;
    public final static int BTN_NEXT = 75;
    public final static int BTN_PREV = 76;
    private final static int TEST_DISABLED = 0;
    private final static int TEST_RFCOMM_RX = 1;
    private final static int TEST_RFCOMM_TX = 2;
    private final static int TEST_RFCOMM_RX_TX = 3;

    protected static final int ID_MAX = 0xD1;

    /**
     * Copy-on-write lets the background thread iterate listeners while other threads add or remove
     * them, without ConcurrentModificationException.
     */
    public CopyOnWriteArrayList<LHDCLibEventNotify> eventNotifies = null;
    private LHDCDevice currentDev = null;
    private LHDCConf currentConf = null;

    /**
     * Written from both the task thread and the background thread; the wait loops poll it every
     * 100 ms.
     */
    public LHDCStatus status = LHDCStatus.Disconnected;
    private LHDCService lhdcService;
    private OutputStream btOutputStream;
    private InputStream btInputStream;
    /**
     * Pump switch. writeStream drops data while it is false, and requestDataRunable returns at
     * once.
     */
    private boolean startRequestData = false;
    /**
     * Serializes packet writes with stream swaps and closing. writeStream also holds it around
     * ring-buffer writes.
     */
    private final Object writeSyncObj = new Object();

    private ByteRingBuffer writeBuffer;

    /**
     * The binder is cast to LHDCService.LocalBinder, so this connection only works with that
     * in-process service.
     */
    private ServiceConnection connection = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder boundService) {
            lhdcService = ((LHDCService.LocalBinder) boundService).getService();
            binded = true;
        }

        public void onServiceDisconnected(ComponentName name) {
            lhdcService = null;
            binded = false;
        }
    };
    private final serviceMessageHandler libMessageHandler;

    /**
     * Byte allowance. Reset to 0 on stop and on start failures, lifted to Integer.MAX_VALUE by
     * ResetStream, and reduced per packet only when frames are unsupported.
     */
    private int allowWriteSize = 0;
    /**
     * Frames the device currently permits. The pump stops asking for data at 0 and reposts itself
     * only while it stays above 0.
     */
    private int allowFrameSize = 0;
    private int frame_no = 0;
    public boolean isTestMode = false;

    /**
     * Timestamp of the last produced frame, or of the stream start or reset, used for the 10 s
     * idle stop.
     */
    private long noDataTimeout = 0;

    /**
     * Scratch buffer reused by each pump run. It is only touched on the task thread, so runs never
     * share it at the same time.
     */
    private final byte[] onePackageData = new byte[1024 * 2];

    /**
     * Must be called before sharedLib; the context is kept for binding and main-looper access.
     */
    public static void init(Context context) {
        appContext = context;
    }

    /**
     * A Bundle payload goes to setData, where the handler reads it with getData or peekData. Any
     * other object, such as a socket, goes to msg.obj, and null leaves both empty.
     */
    protected void sendMessage(LHDCLibMassage what, Object obj) {
        Message msg = new Message();
        msg.what = what.id;
        if (obj instanceof Bundle) {
            msg.setData((Bundle) obj);
        } else {
            msg.obj = obj;
        }
        libMessageHandler.sendMessage(msg);
    }

    private LHDCLib() {
        // Both handler threads are started before libMessageHandler, which needs the background
        // looper.
        eventNotifies = new CopyOnWriteArrayList<>();
        startTaskHandler();
        startBackgroundTask();
        libMessageHandler = new serviceMessageHandler(backgroundTaskHandler.getLooper());
    }

    /**
     * Despite the name no thread is created: input is read by the readInput poll, started here 20
     * ms after the previous stream is closed.
     */
    private void startReadThread(InputStream input) {
        try {
            if (btInputStream != null)
                btInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        btInputStream = input;
        backgroundTaskHandler.postDelayed(readInput, 20);
    }

    private void stopReadThread() {
        // Pending polls are removed before the stream is closed so a queued poll doesn't read a
        // closed stream.
        backgroundTaskHandler.removeCallbacks(readInput);
        try {
            if (btInputStream != null)
                btInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        btInputStream = null;
    }

    private void startWriteThread(OutputStream output) {
        // The swap happens under the write lock, so a packet write in progress finishes on the old
        // stream before it is closed.
        synchronized (writeSyncObj) {
            try {
                if (btOutputStream != null)
                    btOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            btOutputStream = output;
        }
    }

    private void stopWriteThread() {
        synchronized (writeSyncObj) {
            try {
                if (btOutputStream != null)
                    btOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            btOutputStream = null;
        }
    }

    private void startBackgroundTask() {
        // Idempotent: the static handler survives across instances, and a second call reuses the
        // existing thread.
        if (backgroundTaskHandler == null) {
            HandlerThread serviceThread = new HandlerThread("LHDCLibBackgroundTask", Process.THREAD_PRIORITY_BACKGROUND);
            serviceThread.start();
            backgroundTaskHandler = new Handler(serviceThread.getLooper());
        }
    }

    private void stopBackgroundTask() {
        if (backgroundTaskHandler != null) {
            // quit stops the looper; any tasks still queued, such as an in-progress upgrade poll,
            // are dropped.
            HandlerThread t = (HandlerThread) backgroundTaskHandler.getLooper().getThread();
            t.quit();
            t.interrupt();
            backgroundTaskHandler = null;
        }
    }

    protected void startTaskHandler() {
        if (taskHandler == null) {
            // Audio priority keeps the pump responsive; commands posted here share the same
            // thread.
            HandlerThread serviceThread = new HandlerThread("LHDCLibForegroundTask", Process.THREAD_PRIORITY_URGENT_AUDIO);
            serviceThread.start();
            taskHandler = new Handler(serviceThread.getLooper());
        }
    }

    protected void stopTaskHandler() {
        // The flag is cleared first so a pump run already executing won't repost itself onto a
        // handler that is going away.
        startRequestData = false;
        if (taskHandler != null) {
            taskHandler.removeCallbacks(requestDataRunable);
            HandlerThread t = (HandlerThread) taskHandler.getLooper().getThread();
            t.quit();
            t.interrupt();
            taskHandler = null;
        }
    }

    static public void EnableDebug() {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    static public String getVersion() {
        return "1.2.4-2017-10-18-build-714";
    }

    /**
     * Lazy creation. The first call also posts service binding to the task thread, so the service
     * reference arrives asynchronously afterwards.
     */
    public static LHDCLib sharedLib() {
        if (appContext == null) {
            return null;
        }
        if (self == null) {
            self = new LHDCLib();
            self.bindSaviMgrService();
        }

        return self;
    }

    public void setEventCallback(LHDCLibEventNotify eventNotify) {
        // Duplicates are kept, so adding the same listener twice makes it fire twice; removing it
        // takes out one occurrence.
        eventNotifies.add(eventNotify);
    }

    public void removeEventCallback(LHDCLibEventNotify eventNotify) {
        eventNotifies.remove(eventNotify);
    }

    protected void bindSaviMgrService() {
        // Posted to the task thread so binding is ordered with the commands queued there.
        taskHandler.post(bindServiceRunnable);
    }

    protected void unbindSaviMgrService() {
        taskHandler.post(unbindService);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() throws Throwable {
        stopReadThread();
        stopWriteThread();
        // Runs unbind directly on the calling thread rather than posting it, since the task thread
        // is shut down right after.
        unbindService.run();
        self.stopBackgroundTask();
        self.stopTaskHandler();
        eventNotifies.clear();
        this.eventNotifies = null;

        LHDCLib.self = null;
        appContext = null;
        super.finalize();
    }

    /**
     * Writes the whole packet under the write lock. With no stream the packet is dropped silently,
     * and I/O errors are only logged.
     */
    protected void _writeStream(byte[] pkt) {
        synchronized (writeSyncObj) {
            if (self.btOutputStream != null) {
                try {
                    self.btOutputStream.write(pkt);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same locking and dropping as _writeStream; kept separate for command packets.
     */
    protected void writeCmd(byte[] pkt) {
        synchronized (writeSyncObj) {
            if (self.btOutputStream != null) {
                try {
                    self.btOutputStream.write(pkt);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void pollIn() throws IOException {
        // Locks on the stream object itself. A disconnect sets btInputStream to null, after which
        // readInput no longer runs because stopReadThread removed it first.
        synchronized (self.btInputStream) {
            // Checking available() before each read keeps the poll from blocking the background
            // thread. Chunks of up to 128 bytes go to the native parser in arrival order.
            while (self.btInputStream.available() > 0) {
                byte[] buffer = new byte[128];
                int bytes;
                if ((bytes = self.btInputStream.read(buffer)) > 0) {
                    LHDCJNILib.parseRecvCommand(buffer, bytes);
                }
            }
        }
    }

    /**
     * Posted so a bit-rate change is applied in order with other commands on the task thread.
     */
    public void setTargetBitRate(final int bitRate) {
        taskHandler.post(new Runnable() {
            @Override
            public void run() {
                LHDCJNILib.setBitRate(bitRate);
            }

        });
    }

    /**
     * Accepted only in Connected. After sending the request it blocks the task thread for up to 5
     * s, polling for SessionOpened, which arrives through SessionOpenSuccess. A timeout only logs
     * and leaves status as it was.
     */
    public void openSession(final String protocolString) {
        taskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (self.status != LHDCStatus.Connected)
                    return;

                Log.d(TAG, "openSession : Request open session");
                byte[] packet = LHDCJNILib.packageOpenSession(protocolString);
                self.writeCmd(packet);

                long t = System.currentTimeMillis();
                while (self.status != LHDCStatus.SessionOpened) {
                    if (self.status == LHDCStatus.Disconnected) {
                        Log.e(TAG, "openSession : Disconnected");
                        return;
                    }
                    if (System.currentTimeMillis() - t >= 5000) {
                        Log.e(TAG, "openSession : Request timeout");
                        return;
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.e(TAG, "openSession : Wait fails");
                        return;
                    }
                }

                Log.d(TAG, "openSession : Request open session success");
            }
        });
    }

    public void closeSession() {
        taskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (self.status != LHDCStatus.SessionOpened)
                    return;
                Log.e(TAG, "CloseSession");
                byte[] packet = LHDCJNILib.packageCloseSession();
                self.writeCmd(packet);
                // Status falls back to Connected as soon as the packet is written, without waiting
                // for a reply.
                self.status = LHDCStatus.Connected;
            }
        });
    }

    public void startStream(LHDCConf conf) {
        // Only 44100, 48000 and 96000 Hz with 16 or 24 bits pass. For example, 32000 Hz or 32 bits
        // is logged, currentConf is cleared and nothing is posted.
        if (conf.SampleRate != 48000 && conf.SampleRate != 44100 && conf.SampleRate != 96000) {
            Log.e(TAG, "Unsupported sample rate(" + conf.SampleRate + ")");
            this.currentConf = null;
            return;
        }

        if (conf.BitsPerSample != 24 && conf.BitsPerSample != 16) {
            Log.e(TAG, "Unsupported sample format(" + conf.BitsPerSample + " bits)");
            this.currentConf = null;
            return;
        }

        this.currentConf = conf;
        taskHandler.post(startStreamRunnable);
    }

    public void startTestStream() {
        // Fixed test format: 48000 Hz, 16 bits and a DataRate of 660.
        this.currentConf = new LHDCConf();
        this.currentConf.SampleRate = 48000;
        this.currentConf.BitsPerSample = 16;
        this.currentConf.DataRate = 660;
        taskHandler.post(startTestStreamRunnable);
    }

    public void stopStream() {
        // The pump stops at once on the caller's thread; the stop request itself waits its turn on
        // the task thread.
        self.stopRequestData();
        taskHandler.post(new Runnable() {
            @Override
            public void run() {
                if (self.status != LHDCStatus.StreamStarted)
                    return;

                Log.d(TAG, "stopStream : Request stop stream");
                byte[] packet = LHDCJNILib.packageStopStream();
                self.writeCmd(packet);
                long t = System.currentTimeMillis();
                while (self.status != LHDCStatus.SessionOpened) {
                    if (self.status == LHDCStatus.Disconnected) {
                        Log.e(TAG, "stopStream : Disconnected!!!!");
                        return;
                    }
                    if (System.currentTimeMillis() - t >= 5000) {
                        // On timeout or interrupt a local stop notice is posted, which brings the
                        // library back to SessionOpened without device confirmation.
                        self.allowWriteSize = 0;
                        Log.e(TAG, "stopStream : Timeout!!!!");
                        Bundle data = new Bundle();
                        data.putInt(String.valueOf(PARAM_STREAM), 0);
                        self.sendMessage(LHDCLibMassage.StreamStatusChanged, data);
                        return;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        self.allowWriteSize = 0;
                        Bundle data = new Bundle();
                        data.putInt(String.valueOf(PARAM_STREAM), 0);
                        self.sendMessage(LHDCLibMassage.StreamStatusChanged, data);
                        Log.e(TAG, "stopStream : Wait fails!!!!");
                        return;
                    }
                }

                Log.d(TAG, "stopStream : Stop stream success!");
            }
        });
    }

    public void upgradeFirmware(final byte[] firmwareData) {
        // Uses lhdcService directly, so the service must already be bound when this is called.
        lhdcService.sendMessage(LHDCService.BTMassage.FW_UPGRADING, null);
        backgroundTaskHandler.post(new Runnable() {
            @Override
            public void run() {
                // A nonzero result from dldr_init reports -1 and finishes at once, without
                // starting the poll loop.
                if (LHDCJNILib.dldr_init(firmwareData) != 0) {
                    Bundle b = new Bundle();
                    b.putInt(Keys.ProgressValue.name, -1);
                    self.postEventOnBackgroundThread(Events.ProgressPercentage, b, false);
                    self.lhdcService.sendMessage(LHDCService.BTMassage.FW_UPGRADE_FINISH, null);
                    return;
                }
                // Resetting to -1 makes the first polled percentage, even 0, count as a change and
                // get reported.
                self._upgradeFirmwarePercentage = -1;
                // The job count is snapshotted once; later percentages are measured against it.
                self._upgradeFirmwareTotalJobs = LHDCJNILib.dldr_remaining_jobs();
                Log.d(TAG, "total jobs: " + self._upgradeFirmwareTotalJobs);

                backgroundTaskHandler.post(upgradeFirmwareTimerRunnable);
            }
        });
    }

    public boolean verifyFirmware(final byte[] firmwareData) {
        // Runs synchronously on the caller's thread and touches no connection state.
        return LHDCJNILib._verifyFirmware(firmwareData);
    }

    public LHDCFwInfo getFirmwareInformation(final byte[] firmwareData) {
        return LHDCJNILib.getFirmwareInformation(firmwareData);
    }

    /**
     * Reports the cached currentDev, which can be null, without sending anything to the device.
     */
    public void queryDeviceInfo() {
        Bundle b = new Bundle(LHDCDevice.class.getClassLoader());
        b.putParcelable(Keys.BTDevice.name, self.currentDev);
        self.postEventOnBackgroundThread(Events.DeviceInfoUpdated, b, false);
    }

    public void getVolume() {
        taskHandler.post(new Runnable() {
            @Override
            public void run() {
                // Without an open session nothing is sent. Volume values reach listeners only as
                // VolumeUpdated events from the handler.
                if (self.status.ordinal() < LHDCStatus.SessionOpened.ordinal())
                    return;
                byte[] packet = LHDCJNILib.packageGetVolume();
                self.writeCmd(packet);
            }

        });
    }

    public void setVolume(final int volume) {
        taskHandler.post(new Runnable() {
            @Override
            public void run() {
                // Logs the status ordinal and sends nothing when no session is open.
                if (self.status.ordinal() < LHDCStatus.SessionOpened.ordinal()){
                    Log.e(TAG,"self.status.ordinal():"+ self.status.ordinal());
                    return;}
                Log.e(TAG, "setVoluem:writeCmd");
                byte[] packet = LHDCJNILib.packageSetVolume(volume);
                self.writeCmd(packet);
            }

        });
    }

    /**
     * Meant for RequestData listeners, which call it on the background thread while the pump
     * waits. Only the first argument is encoded: length is checked for zero, not used as a bound.
     * Data arriving while the pump is off, or a null result from encFrames, is dropped.
     */
    public void writeStream(byte[] pkt, int length) {
        synchronized (self.writeSyncObj) {
            if (pkt != null && length != 0 && startRequestData == true) {
                pkt = LHDCJNILib.encFrames(pkt);
                if (pkt != null)
                    self.writeBuffer.write(pkt);
            }
        }
    }

    protected void startRequestData() {
        Log.e(TAG, "Start request");
        // Unlike the handler path, this raises the flag and posts the pump in one step.
        self.startRequestData = true;
        if (taskHandler != null) {
            taskHandler.post(requestDataRunable);
        }
    }

    protected void stopRequestData() {
        self.startRequestData = false;
        if (taskHandler != null) {
            // Byte allowance is zeroed only while the task handler exists.
            self.allowWriteSize = 0;
            taskHandler.removeCallbacks(requestDataRunable);
        }
    }

    private void postEventOnBackgroundThread(final Events what, final Bundle b, boolean sync) {
        // Each call posts its own runnable and latch, so listeners for one event all run before
        // those of a later event.
        final CountDownLatch doneLatch = new CountDownLatch(1);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (LHDCLibEventNotify n : eventNotifies) {
                    n.StreamEventNotify(what, b);
                }
                doneLatch.countDown();
            }
        };
        backgroundTaskHandler.post(r);
        // With sync true the caller waits until every listener has returned. It must not be called
        // with sync true from the background thread itself, because the latch would wait on a
        // runnable queued behind the caller.
        if (sync) {
            try {
                doneLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes raw bytes to a file in the public Downloads directory. If opening fails the stream
     * stays null and every write becomes a no-op.
     */
    static class DebugOuput {
        FileOutputStream writeOutputStream;

        public DebugOuput(String filename) {
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(root, filename);

            try {
                writeOutputStream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                writeOutputStream = null;
            }
        }

        public synchronized void close() {
            if (writeOutputStream != null) {

                try {
                    writeOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                writeOutputStream = null;
            }
        }

        public void write(byte[] data) {
            write(data, 0, data.length);
        }

        public void write(byte[] data, int start, int size) {
            // Offset and size go to FileOutputStream unchecked; a null array is ignored.
            if (writeOutputStream != null && data != null)
                try {
                    writeOutputStream.write(data, start, size);
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

    }

    /**
     * Both start at -1 and are reset at each upgrade start. The total is written once per upgrade
     * and then only read by the poll loop.
     */
    private int _upgradeFirmwarePercentage = -1;
    private int _upgradeFirmwareTotalJobs = -1;
}
