/*
 * Static bridge to the native "lhdc" library with two roles. The first is encoder lifecycle:
 * encStart loads an optional quality table and opens the encoder with a config, encFrames encodes
 * only while started, and encStop closes it, all under the class lock and the encIsStart flag. The
 * second is event handling: eventNotifyEntery turns a native event id and payload into values
 * pulled out by the native getPara helpers, then sends them to the shared LHDCLib in a Bundle
 * keyed by the parameter id as a string. Binary events build up a file in fileData until an empty
 * chunk ends the transfer, and resetFileDataTransfer clears that state.
 */
package com.syrafen.lhdclib;

import android.os.Bundle;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class LHDCJNILib {
    /**
     * Samples per channel in one frame; for example 2 channels at 16 bits give 2 * 512 * 2 = 2048
     * bytes per frame in getBytesNumberPerFrame.
     */
    final static int LHDC_BLOCK_SIZE = 512;
    final private static String TAG = LHDCJNILib.class.getSimpleName();

    // Event ids delivered by the native protocol layer
    private static final int ID_NOTIFY_SESSION_OPENED = 202;
    private static final int ID_NOTIFY_VOLUME = 203;
    private static final int ID_NOTIFY_STREAM_STATE = 204;
    private static final int ID_NOTIFY_ERROR = 205;
    private static final int ID_NOTIFY_BUTTON_CONTROL = 206;
    private static final int ID_NOTIFY_TEST_RESULT = 207;
    private static final int ID_RECV_SET_ALLOW_FRAME_SIZE = 210;
    private static final int ID_RECV_SET_ALLOW_BUFFER_SIZE = 211;
    private static final int ID_RECV_UNBLOCK = 212;
    private static final int ID_NOTIFY_BINARY = 32769;

    // Used to load the 'lhdc' library when the class is loaded.
    static {
        // Runs on class initialisation, before any native method here can be called; if the
        // library cannot be loaded, class initialisation fails.
        System.loadLibrary("lhdc");
    }

    /**
     * encStop does not clear this, so after stopping, getBytesNumberPerFrame still reports the
     * last started config.
     */
    private static LHDCConf currentConf = null;
    private static boolean encIsStart = false;
    /**
     * Starts as an empty array but is set to null at the end of a transfer or on reset; the append
     * code handles both states.
     */
    private static byte[] fileData = new byte[0];
    /**
     * Becomes true once an empty binary chunk has closed a transfer, and goes back to false only
     * in resetFileDataTransfer.
     */
    private static boolean fileEnding = false;

    /**
     * Returns null while the encoder is not started, so callers must handle a null result.
     */
    protected static synchronized byte[] encFrames(byte[] data) {
        if (encIsStart) {
            return LHDC_Encode(data);
        }

        return null;
    }

    /**
     * A call while already started is ignored and keeps the old config; the quality table must be
     * loaded before LHDC_Open, so the order here matters.
     */
    protected static synchronized void encStart(LHDCConf conf) {
        if (!encIsStart) {
            currentConf = conf;
            if (currentConf.QualityTable != null) {
                LHDC_LoadQualityTable(currentConf.QualityTable);
            }

            LHDC_Open(currentConf);
            encIsStart = true;
        }
    }

    protected static synchronized void encStop() {
        if (encIsStart) {
            LHDC_Close();
            encIsStart = false;
        }
    }

    /**
     * The method as a whole takes no lock; only the binary branch locks the class. If there is no
     * shared LHDCLib, the event is dropped without a trace.
     */
    protected static void eventNotifyEntery(int id, byte[] dat) {
        LHDCLib lhdcLib = LHDCLib.sharedLib();
        if(lhdcLib == null)
            return;

        switch (id) {
            case ID_NOTIFY_ERROR:
                // Errors are only logged and are never passed on to LHDCLib.
                String errMsg = getParaString(2, dat);
                Log.e(TAG, "I Got ID_NOTIFY_ERROR : " + errMsg);
                break;
            case ID_NOTIFY_SESSION_OPENED: {
                String fwVer = getParaString(9, dat);
                String manf = getParaString(10, dat);
                String modelName = getParaString(11, dat);
                String deviceName = getParaString(12, dat);
                String vendor = getParaString(13, dat);

                // Each value is stored under its parameter id as a string, for example "9" for the
                // firmware version, so receivers must read the same keys.
                Bundle data = new Bundle();
                data.putString(String.valueOf(9), fwVer);
                data.putString(String.valueOf(10), manf);
                data.putString(String.valueOf(11), modelName);
                data.putString(String.valueOf(12), deviceName);
                data.putString(String.valueOf(13), vendor);
                lhdcLib.sendMessage(LHDCLib.LHDCLibMassage.SessionOpenSuccess, data);

                Log.e(TAG, "Session Notify[" + fwVer + "]/[" + manf + "]/[" + modelName + "]");
            } break;
            case ID_NOTIFY_VOLUME: {
                int volume = getParaInteger(7, dat);
                Bundle data = new Bundle();
                data.putInt(String.valueOf(7), volume);
                lhdcLib.sendMessage(LHDCLib.LHDCLibMassage.VolumeUpdated, data);

                Log.e(TAG, "Volume value => " + volume);
            } break;
            case ID_NOTIFY_STREAM_STATE: {
                int addr = getParaInteger(8, dat);
                Bundle data = new Bundle();
                data.putInt(String.valueOf(8), addr);
                lhdcLib.sendMessage(LHDCLib.LHDCLibMassage.StreamStatusChanged, data);

                // A stream state of 0 is logged as stop and any other value as start; the raw
                // value is forwarded unchanged.
                Log.e(TAG, "Stream state => " + ((addr == 0) ? "stop" : "start"));
            } break;
            case ID_NOTIFY_BUTTON_CONTROL: {
                int addr = getParaInteger(17, dat);
                Bundle data = new Bundle();
                data.putInt(String.valueOf(17), addr);
                lhdcLib.sendMessage(LHDCLib.LHDCLibMassage.ButtonNotify, data);

                Log.d(TAG, "Button Notify value => " + addr);
            } break;
            case ID_NOTIFY_TEST_RESULT: {
                int result = getParaInteger(18, dat);
                Log.d(TAG, "Test result => " + result);

                Bundle data = new Bundle();
                data.putInt(String.valueOf(18), result);
                lhdcLib.sendMessage(LHDCLib.LHDCLibMassage.TestResultNotify, data);
            } break;
            case ID_NOTIFY_BINARY: {
                byte[] bData = getParaBinary(21, dat);

                // Locks the class because fileData and fileEnding are shared with
                // resetFileDataTransfer and fileIsReady, which are synchronized static methods.
                synchronized (LHDCJNILib.class) {

                // Each non-empty chunk is appended. For example, from the initial empty array,
                // chunks of 100 and then 50 bytes grow fileData to 100 and then 150 bytes. An
                // empty chunk marks the end: it sends everything gathered so far and nulls the
                // buffer. An end marker with nothing gathered since the last end puts null in the
                // bundle.
                if(bData.length > 0){
                    if(fileData == null){
                        fileData = new byte[bData.length];
                        System.arraycopy(bData, 0, fileData, 0, bData.length);
                    }
                    else{
                        // Appends by allocating a new array of the combined length and copying the
                        // old bytes first, then the new chunk at offset old length.
                        byte[] tmpFileData = fileData;
                        fileData = new byte[tmpFileData.length + bData.length];
                        System.arraycopy(tmpFileData, 0, fileData, 0, tmpFileData.length);
                        System.arraycopy(bData, 0, fileData, tmpFileData.length, bData.length);
                    }
                }
                else{
                    Bundle data = new Bundle();
                    data.putByteArray(String.valueOf(21), fileData);
                    lhdcLib.sendMessage(LHDCLib.LHDCLibMassage.FileTransferEnd, data);
                    fileEnding = true;
                    fileData = null;
                }
                }

            } break;
            case ID_RECV_UNBLOCK: {
                if (dat == null || dat.length < 2)
                    break;
                // Reads the first two bytes as a little-endian short. For example, bytes 0x01 0x00
                // give 1; the short is sign-extended when stored as an int, so 0xFF 0xFF gives -1.
                short res = ByteBuffer.wrap(dat).order(ByteOrder.LITTLE_ENDIAN).getShort();
                Bundle data = new Bundle();
                data.putInt(String.valueOf(24), res);
                lhdcLib.sendMessage(LHDCLib.LHDCLibMassage.ResetStream, data);
            } break;
            case ID_RECV_SET_ALLOW_FRAME_SIZE: {
                if (dat == null || dat.length < 4)
                    break;
                // Reads the first four bytes as a little-endian int; payloads shorter than four
                // bytes are skipped above. All three receive cases reuse key "24".
                int res = ByteBuffer.wrap(dat).order(ByteOrder.LITTLE_ENDIAN).getInt();
                Bundle data = new Bundle();
                data.putInt(String.valueOf(24), res);
                lhdcLib.sendMessage(LHDCLib.LHDCLibMassage.AllowFrameSizeUpdate, data);
            } break;
            case ID_RECV_SET_ALLOW_BUFFER_SIZE: {
                if (dat == null || dat.length < 4)
                    break;
                int res = ByteBuffer.wrap(dat).order(ByteOrder.LITTLE_ENDIAN).getInt();
                Bundle data = new Bundle();
                data.putInt(String.valueOf(24), res);
                lhdcLib.sendMessage(LHDCLib.LHDCLibMassage.AllowBufferSizeUpdated, data);
            } break;
        }
    }

    /**
     * Stays true after a finished transfer until resetFileDataTransfer runs.
     */
    protected static synchronized boolean fileIsReady() {
        return fileEnding;
    }

    /**
     * Returns 0 until encStart has set a config, and after that returns Channels * 512 * bytes per
     * sample.
     */
    protected static synchronized int getBytesNumberPerFrame() {
        if(currentConf == null)
            return 0;

        int bytesPerSample = currentConf.getBytesPerSample();
        return (currentConf.Channels * LHDC_BLOCK_SIZE * bytesPerSample);
    }

    protected static synchronized native LHDCFwInfo getFirmwareInformation(byte[] bytes);

    protected static native void setFrameNo(int num);

    protected static native byte[] packageOpenSession(String prefix);

    protected static native byte[] packageCloseSession();

    protected static native byte[] packageReadFile(String fileName);

    protected static native byte[] packageUnblockData();

    protected static native byte[] packageGetVolume();

    protected static native byte[] packageSetVolume(int volume);
    protected static native byte[] packageDataStreamWithFrame(int frameID, byte[] dat, int volume);

    protected static native byte[] packageDataStream(byte[] data, int direction);

    protected static native byte[] packageStartStream(int sampleRate, int bitPerSample);

    protected static native byte[] packageStopStream();

    protected static native byte[] packageStartTestStream(int sampleRate, int channels);

    protected static native void protocolInit();

    protected static native void protocolExit();

    protected static native void parseRecvCommand(byte[] data, int cbData);

    /**
     * The log line reads data[0..2], so the job buffer must hold at least three bytes. The job is
     * written only when a shared LHDCLib exists and is otherwise dropped.
     */
    private static void writeUpgradeFwJob(byte[] data) {
        LHDCLib lhdcLib = LHDCLib.sharedLib();
        if(lhdcLib != null) {
            Log.d(TAG, "Send job"+(int)data[0] + "/" + (int)data[1] + "/" + (int)data[2]);
            lhdcLib.writeCmd(data);
        }
    }

    protected static native int dldr_init(byte[] firmware);

    protected static native int dldr_poll();

    protected static native int dldr_remaining_jobs();

    protected static native void dldr_exit();

    protected static native boolean isSupportedFrame();

    protected static native String getParaString(int paraId, byte[] dat);

    protected static native int getParaInteger(int paraId, byte[] dat);

    protected static native byte[] getParaBinary(int paraId, byte[] dat);

    protected static synchronized native boolean _verifyFirmware(byte[] fwName);

    private static synchronized native int LHDC_LoadQualityTable(byte[] table);

    private static synchronized native void LHDC_Open(LHDCConf confData);

    private static synchronized native void LHDC_Close();

    private static synchronized native byte[] LHDC_Encode(byte[] input);

    private static synchronized native void LHDC_SetBitRate(int bitRate);

    /**
     * Takes the class lock before calling into the encoder, like the other encoder calls here.
     */
    protected static synchronized void setBitRate(int bitRate) {
        LHDC_SetBitRate(bitRate);
    }

    protected static synchronized native void LHDC_ResetLHDCEncAlignmentBuf();

    /**
     * Nulling fileData means the next chunk starts a fresh buffer, and clearing fileEnding makes
     * fileIsReady false until the next transfer completes.
     */
    protected static synchronized void resetFileDataTransfer() {
        fileData = null;
        fileEnding = false;
    }
}
