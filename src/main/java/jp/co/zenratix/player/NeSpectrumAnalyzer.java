/*
 * Wraps the native FFmpeg spectrum analyzer, loading its libraries once when the class is first
 * used and passing every call straight through. The two calc methods report the input and output
 * array lengths from the native side.
 */
package jp.co.zenratix.player;

import jp.co.zenratix.ffmpeg.gen.FfmpegSpectrumAnalyzer;

public class NeSpectrumAnalyzer {

    private FfmpegSpectrumAnalyzer mAnalyzer;

    static {
        NeFFMpegUtil.loadLibraries();
    }

    public NeSpectrumAnalyzer() {
        mAnalyzer = new FfmpegSpectrumAnalyzer();
    }

    public void analyze(float[] src, int srcOffset, int sampleFrames, int sampleRate, int targetNote, float[] dest, int destOffset) {
        mAnalyzer.analyze(src, srcOffset, sampleFrames, sampleRate, targetNote, dest, destOffset);
    }

    public int calcInputBufferLength(int targetNote, int sampleRate) {
        return mAnalyzer.calcInputBufferLength(targetNote, sampleRate);
    }

    public int calcOutBufferLength() {
        return mAnalyzer.calcOutBufferLength();
    }
}
