/*
 * Plays audio through an Android AudioTrack in streaming mode. The constructor opens the track
 * with the format's sampling rate, channel layout and encoding, and the minimum buffer size the
 * platform reports. write sends float data from the ByteBuffer on Lollipop or later. It reads
 * 16-bit data as little-endian shorts into a reused array. Any other encoding throws. stop also
 * releases the track, so stop ends the output's use.
 */
package jp.co.zenratix.player;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * 再生デバイスへの音声出力を行うクラス
 */
public class NeDeviceAudioOutput implements NeAudioOutput {

    private NeAudioFormat mAudioFormat;
    private AudioTrack mAudioTrack;
    /**
     * This is also the value returned by getRequireBufferSize.
     */
    private int mMinBufferSizeInBytes;

    private short[] mTmpShort = new short[0];

    public NeDeviceAudioOutput(NeAudioFormat audioFormat) {

        int androidAudioFormat = audioFormat.toAndroidAudioFormat();
        int androidChannel = audioFormat.toAndroidChannelLayout();
        
        mMinBufferSizeInBytes = AudioTrack.getMinBufferSize(
                audioFormat.getSamplingRate(), androidChannel, androidAudioFormat);

        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                audioFormat.getSamplingRate(),
                androidChannel,
                androidAudioFormat,
                mMinBufferSizeInBytes,
                AudioTrack.MODE_STREAM);

        // The track is released before throwing, so a failed track does not keep its resources.
        if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            mAudioTrack.release();
            throw new RuntimeException("AudioTrack initialize failed.");
        }

        // The format is stored only after the track initialised without error.
        mAudioFormat = audioFormat;
    }

    @Override
    public NeAudioFormat getAudioFormat() {
        return mAudioFormat;
    }

    @Override
    public int getRequireBufferSize() {
        return mMinBufferSizeInBytes;
    }

    @Override
    public String getTag() {
        return "device";
    }

    @Override
    public void start() {
        if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            return;
        }
        mAudioTrack.play();
    }

    @Override
    public void stop() {
        mAudioTrack.stop();
        mAudioTrack.release();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public int write(ByteBuffer buffer) {
        if (mAudioFormat.getFormatType() == AudioFormat.ENCODING_PCM_FLOAT) {
            // Floatフォーマットの場合
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Uses a blocking write with the buffer's limit as the byte count, and returns
                // what AudioTrack reports.
                return mAudioTrack.write(buffer, buffer.limit(), AudioTrack.WRITE_BLOCKING);
            } else {
                throw new IllegalArgumentException("invalid format type");
            }
        } else if (mAudioFormat.getFormatType() == AudioFormat.ENCODING_PCM_16BIT) {
            // 16bitフォーマットの場合
            ShortBuffer sb = buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            // The array is reallocated whenever the length differs, so its length always equals
            // the number of shorts to write.
            if (mTmpShort.length != sb.limit()) {
                mTmpShort = new short[sb.limit()];
            }
            sb.get(mTmpShort);
            return mAudioTrack.write(mTmpShort, 0, mTmpShort.length);
        } else {
            // 未サポート
            throw new IllegalArgumentException("invalid format type");
        }
    }
}
