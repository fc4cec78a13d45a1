/*
 * Applies an FFmpeg-backed equalizer to PCM buffers. The native handle is built from the stored
 * settings and the format of the incoming buffer. It is deleted when the settings change or the
 * format differs, and rebuilt on the next process call. Results go into one reused output buffer.
 * When disabled, the input is returned as it is. process and the public accessors lock the
 * instance, so a settings change cannot free the handle during processing.
 */
package jp.co.zenratix.player;

import jp.co.zenratix.ffmpeg.gen.FfmpegAudioFormat;
import jp.co.zenratix.ffmpeg.gen.FfmpegEqualizer;
import jp.co.zenratix.ffmpeg.gen.FfmpegEqualizerBand;

/**
 * イコライザ機能をカプセル化したもの
 */
public class NeEqualizerAudioProcessNode extends NePCMAudioProcessNode {

    // イコライザ設定
    private NeEqualizerSettings mSettings = new NeEqualizerSettings();
    // イコライザ有効無効フラグ
    private boolean mEnabled = true;
    // イコライザのハンドル（設定変更時・フォーマット変更時に再生成する）
    private FfmpegEqualizer mEqualizer = null;

    /**
     * Reused as the output, and also keeps the previous buffer's format for the comparison in
     * process.
     */
    private NeAudioBuffer mAudioBuffer = NeAudioBuffer.createEmptyBuffer();

    /**
     * Sets one band item per settings band, then the overall gain and balance. If setup returns a
     * negative value, the handle is deleted before throwing, so no half-built handle is left.
     */
    private FfmpegEqualizer setupEqualizer(NeAudioBuffer audioBuffer) {

        // イコライザを構築する
        int bandSize = mSettings.getBandData().length;
        FfmpegAudioFormat format = NeFFMpegUtil.audioFormatToFFmpegAudioFormat(
                audioBuffer.getAudioFormat());

        FfmpegEqualizer equalizer = new FfmpegEqualizer(format, bandSize);
        for (int i = 0; i < bandSize; i++) {
            NeBandParameter param = mSettings.getBandData()[i];

            FfmpegEqualizerBand band = new FfmpegEqualizerBand();
            band.setFreq(param.getFrequency());
            band.setQ(param.getBandwidth());
            band.setGain(param.getGain());
            band.setEnabled(param.isEnabled());

            equalizer.setBandItem(i, band);
        }

        // 音量とバランスを設定する
        equalizer.setGain(mSettings.getGain());
        equalizer.setBalance(mSettings.getBalance());

        // On failure the exception leaves process with mEqualizer still null, so the next process
        // call tries to build it again.
        if (equalizer.setup() < 0) {
            equalizer.delete();
            throw new IllegalArgumentException("not support format.");
        }

        return equalizer;
    }

    /**
     * イコライザ設定を取得する
     * @return イコライザ設定
     */
    public synchronized NeEqualizerSettings getSettings() {
        // Returns the live instance. Edits to it reach the equalizer only when it is next rebuilt,
        // after setSettings or a format change.
        return mSettings;
    }

    /**
     * イコライザが有効かを取得する
     * @return 有効=true
     */
    public synchronized boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public NeAudioBuffer process(NeAudioBuffer buffer) {

        synchronized (this) {

            if (!mEnabled) {
                // Returns the input object itself, not a copy.
                return buffer;
            }

            // Built against the format of the buffer at hand, and rebuilt after setSettings or
            // when the format differs from the last buffer's, which mAudioBuffer still holds.
            if (mEqualizer != null && !buffer.getAudioFormat().equals(mAudioBuffer.getAudioFormat())) {
                mEqualizer.delete();
                mEqualizer = null;
            }
            // The format comparison above must run before the output buffer is updated below,
            // because that update replaces the format it compares with.
            if (mEqualizer == null) {
                mEqualizer = setupEqualizer(buffer);
            }

            // BufferSize が異なった場合に再生成
            mAudioBuffer.changeBufferIfNeeds(
                    buffer.getBufferSize(),
                    buffer.getAudioFormat(),
                    buffer.getSampleFrames(),
                    buffer.getPositionMs(),
                    buffer.getEvent());

            // イコライザを適用する
            if (mEqualizer.process(buffer.getBuffer(), 0,
                    buffer.getBytesPerFrame() * buffer.getSampleFrames(),
                    buffer.getSampleFrames()) == 0) {
                // Output bytes are copied only when the equalizer's process returns 0.
                mEqualizer.getBuffer(mAudioBuffer.getBuffer(), 0, buffer.getBufferSize());
            }

            return mAudioBuffer;
        }
    }

    @Override
    public void release() {
        // The handle is deleted under the lock, so it cannot be freed while process is using it.
        super.release();
        synchronized (this) {
            if (mEqualizer != null) {
                mEqualizer.delete();
                mEqualizer = null;
            }
        }
    }

    /**
     * イコライザの有効無効を設定する
     * @param enable true=有効
     */
    public synchronized void setEnabled(boolean enable) {
        mEnabled = enable;
    }

    /**
     * イコライザ設定を変更する
     * @param settings イコライザ設定
     */
    public synchronized void setSettings(NeEqualizerSettings settings) {
        // Values are copied into the instance already held, so later edits to the caller's object
        // have no effect.
        settings.copyTo(mSettings);
        // 次回の process 呼び出しでイコライザを再生成する
        if (mEqualizer != null) {
            mEqualizer.delete();
        }
        // Set to null in both cases, so the next process rebuilds with the new settings.
        mEqualizer = null;
    }
}
