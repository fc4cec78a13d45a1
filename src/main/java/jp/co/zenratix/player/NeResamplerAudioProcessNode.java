package jp.co.zenratix.player;

import jp.co.zenratix.ffmpeg.gen.FfmpegResampler;

/**
 * A single output buffer is reused. Each process() call overwrites what the previous call
 * returned.
 */
public class NeResamplerAudioProcessNode extends NeAbstractAudioProcessNode {

    private FfmpegResampler mResampler;
    private NeAudioFormat mOutputFormat;
    NeAudioBuffer mAudioBuffer;

    public NeResamplerAudioProcessNode(NeAudioFormat inputAudioFormat, NeAudioFormat outputAudioFormat) {
        mResampler = new FfmpegResampler(
                NeFFMpegUtil.audioFormatToFFmpegAudioFormat(inputAudioFormat),
                NeFFMpegUtil.audioFormatToFFmpegAudioFormat(outputAudioFormat)
        );

        mOutputFormat = outputAudioFormat;
        mAudioBuffer = NeAudioBuffer.createEmptyBuffer();
    }

    @Override
    public NeAudioBuffer process(NeAudioBuffer audioBuffer) {
        // The input byte length is frames times bytes per frame. For example, 1024 frames of
        // 16-bit stereo at 4 bytes each is 4096 bytes.
        final int result = mResampler.process(
                audioBuffer.getBuffer(),
                0,
                audioBuffer.getSampleFrames() * audioBuffer.getBytesPerFrame(),
                audioBuffer.getSampleFrames()
        );

        // result is the output byte count. Frames are derived using the output format's bytes per
        // frame, e.g. 8192 / 4 = 2048 frames.
        if (result > 0) {
            mAudioBuffer.changeBufferIfNeeds(result, mOutputFormat,
                    result / mOutputFormat.getBytesPerFrame(),
                    audioBuffer.getPositionMs(), audioBuffer.getEvent());
            mResampler.getBuffer(mAudioBuffer.getBuffer(), 0, result);
        } else {
            // No resampled data came back. The buffer is marked empty in the output format and
            // keeps the input's position, so no samples are passed on.
            mAudioBuffer.changeBufferIfNeeds(
                    0,
                    mOutputFormat,
                    0,
                    audioBuffer.getPositionMs(),
                    audioBuffer.getEvent());
        }

        return mAudioBuffer;
    }

    @Override
    public void release() {
        mResampler.delete();
    }
}
