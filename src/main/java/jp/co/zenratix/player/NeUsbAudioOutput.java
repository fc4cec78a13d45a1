/*
 * Audio output that plays through an NeUsbAudioDevice: the constructor checks the format, start
 * opens the USB audio stream with it, write pushes whole buffers to the device, and stop closes
 * the stream if it is open.
 */
package jp.co.zenratix.player;

import java.nio.ByteBuffer;

import jp.co.zenratix.usbaudio.UsbException;

public class NeUsbAudioOutput implements NeAudioOutput {
    private static final String TAG = NeUsbAudioOutput.class.getSimpleName();
    private static final boolean DLOG = false;

    private NeUsbAudioDevice mUsbAudioDevice;
    private NeAudioFormat mAudioFormat;

    /**
     * コンストラクタ。
     * @param device 出力先のUSBオーディオデバイス
     * @param format 出力フォーマット
     */
    public NeUsbAudioOutput(NeUsbAudioDevice device, NeAudioFormat format) {
        // An unsupported format fails here with IllegalArgumentException rather than later in
        // start.
        if (!device.isSupportedFormat(format)) {
            throw new IllegalArgumentException("invalid format.");
        }
        mAudioFormat = format;
        mUsbAudioDevice = device;
    }

    @Override
    public NeAudioFormat getAudioFormat() {
        return mAudioFormat;
    }

    @Override
    public int getRequireBufferSize() {
        // Reports 0 until start has opened the audio track.
        return mUsbAudioDevice.isAudioTrackOpened()
                ? mUsbAudioDevice.getAudioBufferSize()
                : 0;
    }

    @Override
    public String getTag() {
        return "usb";
    }

    @Override
    public void start() {
        mUsbAudioDevice.openAudio(mAudioFormat);
    }

    @Override
    public void stop() {
        if (mUsbAudioDevice.isAudioTrackOpened()) {
            try {
                // Any exception from closing is printed and swallowed, so stop itself does not
                // throw.
                mUsbAudioDevice.closeAudio();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * バッファを書き込みます。
     * @param buffer 書き込むデータ
     * @return 成功時は書き込んだサイズ、失敗時は UsbException のエラーコード
     */
    @Override
    public int write(ByteBuffer buffer) {
        try {
            // The count is the buffer's limit and writing starts at index 0, so the current
            // position is ignored; a UsbException is returned as its code's swig value instead of
            // a size.
            final int remaining = buffer.limit();

            mUsbAudioDevice.writeBuffer(buffer, 0, remaining);
            return remaining;
        }
        catch(UsbException e) {
            return e.getCode().swigValue();
        }
    }
}
