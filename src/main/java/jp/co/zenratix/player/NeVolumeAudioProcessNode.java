/*
 * Audio process node that scales every float sample by a settable volume, writing the result into
 * a buffer it owns and reuses across calls.
 */
package jp.co.zenratix.player;

import java.nio.Buffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class NeVolumeAudioProcessNode extends NePCMAudioProcessNode {
    private NeAudioBuffer mAudioBuffer;
    private float mVolume;
    private float[] mTmpData;

    public NeVolumeAudioProcessNode() {
        super();
        mTmpData = new float[0];
        mVolume = 1.0f;
        mAudioBuffer = NeAudioBuffer.createEmptyBuffer();
    }

    /**
     * float サンプルに音量を掛けた結果を返します。
     * @param data 入力バッファ
     * @return 音量を適用したバッファ
     */
    @Override
    public NeAudioBuffer process(NeAudioBuffer data) {
        // Only format type 4 is accepted; any other type throws IllegalArgumentException before
        // anything is written.
        if (data.getAudioFormat().getFormatType() != 4) {
            throw new IllegalArgumentException("not support format.");
        }
        mAudioBuffer.changeBufferIfNeeds(
                data.getBufferSize(), data.getAudioFormat(), data.getSampleFrames(), data.getPositionMs(), data.getEvent()
        );

        FloatBuffer src = data.getBuffer().order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();

        // Sized to the input's float count and reallocated only when that count changes, e.g. a
        // 4096-byte buffer gives 1024 floats.
        if (mTmpData.length != src.limit()) {
            mTmpData = new float[src.limit()];
        }

        float v = mVolume;
        float[] tmpData = mTmpData;

        src.get(tmpData);
        for(int i = 0; i < tmpData.length; ++i) {
            // With a volume of 0.5, a sample of 0.8 becomes 0.4.
            tmpData[i] *= v;
        }

        FloatBuffer dst = mAudioBuffer.getBuffer().order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
        ((Buffer) dst).clear();
        dst.put(tmpData);

        // The returned buffer belongs to the node and is overwritten by the next process call.
        return mAudioBuffer;
    }

    public float getVolume() {
        return mVolume;
    }

    public void setVolume(float volume) {
        mVolume = volume;
    }
}
