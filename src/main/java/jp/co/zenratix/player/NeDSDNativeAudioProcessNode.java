/*
 * Converts each incoming buffer with a DoPConverter. The converter is created on the first process
 * call from the output format's channel count and sub-slot size. Output goes into one reused
 * buffer in the output format, and its frame count comes from the converted byte count. The
 * position and event come from the input. release deletes the converter, and a later process would
 * create a new one.
 */
package jp.co.zenratix.player;

import jp.co.zenratix.audiolib.gen.DoPConverter;

/**
 * DSDネイティブ再生の為のDoP変換アルゴリズムをカプセル化したもの
 */
public class NeDSDNativeAudioProcessNode extends NeAbstractAudioProcessNode {

    private NeAudioFormat mOutputFormat;
    private DoPConverter mDoPConverter = null;

    private NeAudioBuffer mAudioBuffer;

    /**
     * コンストラクタ
     * @param outputFormat 変換先（出力フォーマットを指定する）
     */
    public NeDSDNativeAudioProcessNode(NeAudioFormat outputFormat) {
        mOutputFormat = outputFormat;
        mAudioBuffer = NeAudioBuffer.createEmptyBuffer();
    }

    @Override
    public NeAudioBuffer process(NeAudioBuffer buffer) {

        if (mDoPConverter == null) {
            mDoPConverter = new DoPConverter(mOutputFormat.getChannels(), mOutputFormat.getSubSlotSize());
        }

        final int frameBytesSize = buffer.getBytesPerFrame();
        // The byte length passed in is bytes per frame times frames. The return value is the
        // number of converted bytes ready to collect.
        final int refilledSize = mDoPConverter.process(buffer.getBuffer(), 0, frameBytesSize * buffer.getSampleFrames(), buffer.getSampleFrames());
        if (refilledSize > 0) {
            // Frames are the converted bytes divided by the output bytes per frame. For example,
            // 48 bytes at 8 bytes per frame gives 6 frames.
            mAudioBuffer.changeBufferIfNeeds(refilledSize, mOutputFormat, refilledSize / mOutputFormat.getBytesPerFrame(), buffer.getPositionMs(), buffer.getEvent());
            mDoPConverter.getBuffer(mAudioBuffer.getBuffer(), 0, refilledSize);
        } else {
            // With no converted bytes, an empty buffer in the output format carries the input's position and event.
            mAudioBuffer.changeBufferIfNeeds(0, mOutputFormat, 0, buffer.getPositionMs(), buffer.getEvent());
        }

        // Returns the same object on every call, so the caller must use it before calling process
        // again.
        return mAudioBuffer;
    }

    @Override
    public void release() {
        if (mDoPConverter != null) {
            mDoPConverter.delete();
            mDoPConverter = null;
        }
    }
}
