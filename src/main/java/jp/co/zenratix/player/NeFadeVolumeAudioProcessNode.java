/*
 * Applies linear fade-in and fade-out gains to float PCM. process copies the input samples into a
 * scratch array, scales each sample by a factor based on the buffer's position, and writes the
 * result into the node's own reusable output buffer, which it returns in place of the input.
 * mStart and mEnd are fade lengths in milliseconds, with -1 meaning off, and are set through the
 * setters.
 */
package jp.co.zenratix.player;

import java.nio.Buffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class NeFadeVolumeAudioProcessNode extends NePCMAudioProcessNode {

    /**
     * Scratch array reallocated only when the sample count changes.
     */
    private float [] mTmpData;

    private float mVolume;

    private long mStart;

    private long mEnd;

    private long mDuration;

    private NeAudioBuffer mAudioBuffer;
    private boolean mEnabled;

    public NeFadeVolumeAudioProcessNode() {
        mTmpData = new float[0];
        mVolume = 1.0f;
        mStart = -1;
        mEnd = -1;
        mDuration = 0;
        mEnabled = true;
        mAudioBuffer = NeAudioBuffer.createEmptyBuffer();
    }

    /**
     * Converts milliseconds to frames: 500 ms at 44100 Hz is 22050.
     */
    private static long calcFramePos(NeAudioFormat format, long millSeconds) {

        double seconds = (double) millSeconds / 1000.0;
        seconds *= format.getSamplingRate();

        return (long) seconds;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean isFadeIn() {
        return mStart != -1;
    }

    public boolean isFadeOut() {
        return mEnd != -1;
    }

    @Override
    public NeAudioBuffer process(NeAudioBuffer audioBuffer) {

        // The format check comes before the enabled check, so even a disabled node throws on any
        // format type other than 4.
        if (audioBuffer.getAudioFormat().getFormatType() != 4) {
            throw new IllegalArgumentException("not support format.");
        }

        if (!mEnabled) {
            return audioBuffer;
        }

        // The output buffer takes the input's size, format, frame count, position and event.
        mAudioBuffer.changeBufferIfNeeds(audioBuffer.getBufferSize(),
                audioBuffer.getAudioFormat(), audioBuffer.getSampleFrames(),
                audioBuffer.getPositionMs(), audioBuffer.getEvent());

        FloatBuffer buffer = audioBuffer
                .getBuffer()
                .order(ByteOrder.LITTLE_ENDIAN)
                .asFloatBuffer();

        if (mTmpData.length != buffer.limit()) {
            mTmpData = new float[buffer.limit()];
        }

        buffer.get(mTmpData);

        if (isFadeIn()) {

            // Gain is frame position over fade frames. With a 1000 ms fade at 44100 Hz, a buffer
            // at 500 ms starts at 22050 / 44100 = 0.5. Dividing i by the channel count gives every
            // interleaved sample of one frame the same gain.
            int incSeconds = (int) calcFramePos(audioBuffer.getAudioFormat(), mAudioBuffer.getPositionMs());
            int scaleSeconds = (int) calcFramePos(audioBuffer.getAudioFormat(), mStart);

            for (int i = 0; i < mTmpData.length; i++) {
                float per = (float) (incSeconds + i / audioBuffer.getChannels()) / scaleSeconds;
                per = Math.max(per, 0);
                per = Math.min(per, 1.0f);
                mTmpData[i] *= per;
            }
        }

        if (isFadeOut()) {

            // The fade-out starts mEnd ms before mDuration. With a duration of 10000 and mEnd of
            // 2000, a buffer at 9000 ms gets 1 - 1000/2000 = 0.5; before 8000 ms the ratio is
            // negative and clamps to a gain of 1.
            long actualEnd = mDuration - mEnd;

            int incSeconds = (int) calcFramePos(audioBuffer.getAudioFormat(),
                    mAudioBuffer.getPositionMs() - actualEnd);
            int scaleSeconds = (int) calcFramePos(audioBuffer.getAudioFormat(), mEnd);

            for (int i = 0; i < mTmpData.length; i++) {
                float per = 1.0f - ((float) (incSeconds + i / audioBuffer.getChannels()) / scaleSeconds);
                per = Math.max(per, 0);
                per = Math.min(per, 1.0f);
                mTmpData[i] *= per;
            }
        }

        buffer = mAudioBuffer
                .getBuffer()
                .order(ByteOrder.LITTLE_ENDIAN)
                .asFloatBuffer();

        ((Buffer) buffer).clear();
        // The preceding clear rewinds the view to position 0 so put writes from the start.
        buffer.put(mTmpData);

        return mAudioBuffer;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setStartFadeIn(long inStart) {
        mStart = inStart;
    }

    /**
     * Both values are in milliseconds.
     */
    public void setStartFadeOut(long inEnd, long totalDuration) {
        mEnd = inEnd;
        mDuration = totalDuration;
    }

}
