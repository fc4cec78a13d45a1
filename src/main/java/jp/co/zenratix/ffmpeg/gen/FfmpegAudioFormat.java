/*
 * Describes an audio format in a native struct holding a sample format, channel count, sampling
 * rate, sub size and channel layout, each accessed through native getters and setters. The
 * constants name channel bits and sample formats. Instances are passed by native address to
 * FfmpegDecoder.prepare and to the FfmpegEqualizer constructor. FfmpegEqualizer.getAudioFormat
 * also returns an owning instance.
 */
package jp.co.zenratix.ffmpeg.gen;

public class FfmpegAudioFormat {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;
    /**
     * The channel constants are bit flags. Left (1) and right (2) combine to stereo (1 | 2 = 3),
     * and mono shares the value 4 with front center, so the two cannot be told apart by value.
     */
    public static final int CH_FRONT_LEFT = 1;
    public static final int CH_FRONT_RIGHT = 2;
    public static final int CH_FRONT_CENTER = 4;
    public static final int CH_FRONT_MONO = 4;
    public static final int CH_FRONT_STEREO = 3;
    /**
     * NONE is -1, below the defined range of 0 to 12. The planar P codes for U8 through DBL sit
     * exactly 5 above their packed forms: for example S16 is 1 and S16P is 6. S64 (10) and S64P
     * (11) are adjacent instead.
     */
    public static final int SAMPLE_FMT_NONE = -1;
    public static final int SAMPLE_FMT_U8 = 0;
    public static final int SAMPLE_FMT_S16 = 1;
    public static final int SAMPLE_FMT_S32 = 2;
    public static final int SAMPLE_FMT_FLT = 3;
    public static final int SAMPLE_FMT_DBL = 4;
    public static final int SAMPLE_FMT_U8P = 5;
    public static final int SAMPLE_FMT_S16P = 6;
    public static final int SAMPLE_FMT_S32P = 7;
    public static final int SAMPLE_FMT_FLTP = 8;
    public static final int SAMPLE_FMT_DBLP = 9;
    public static final int SAMPLE_FMT_S64 = 10;
    public static final int SAMPLE_FMT_S64P = 11;
    /**
     * DSD takes the last code, 12.
     */
    public static final int SAMPLE_FMT_DSD = 12;

    public FfmpegAudioFormat() {
        this(FfmpegdecoderLibJNI.new_FfmpegAudioFormat(), true);
    }

    protected FfmpegAudioFormat(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(FfmpegAudioFormat format) {
        return format == null ? 0L : format.swigCPtr;
    }

    /**
     * Frees the struct only when owned, and zeroes the address so later calls do nothing.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                FfmpegdecoderLibJNI.delete_FfmpegAudioFormat(this.swigCPtr);
            }
            this.swigCPtr = 0L;
        }
    }

    protected void finalize() {
        delete();
    }

    public void setSampleFormat(int value) {
        FfmpegdecoderLibJNI.FfmpegAudioFormat_sampleFormat_set(this.swigCPtr, this, value);
    }

    public int getSampleFormat() {
        return FfmpegdecoderLibJNI.FfmpegAudioFormat_sampleFormat_get(this.swigCPtr, this);
    }

    public void setChannels(int value) {
        FfmpegdecoderLibJNI.FfmpegAudioFormat_channels_set(this.swigCPtr, this, value);
    }

    public int getChannels() {
        return FfmpegdecoderLibJNI.FfmpegAudioFormat_channels_get(this.swigCPtr, this);
    }

    public void setSamplingRate(int value) {
        FfmpegdecoderLibJNI.FfmpegAudioFormat_samplingRate_set(this.swigCPtr, this, value);
    }

    public int getSamplingRate() {
        return FfmpegdecoderLibJNI.FfmpegAudioFormat_samplingRate_get(this.swigCPtr, this);
    }

    public void setSubSize(int value) {
        FfmpegdecoderLibJNI.FfmpegAudioFormat_subSize_set(this.swigCPtr, this, value);
    }

    public int getSubSize() {
        return FfmpegdecoderLibJNI.FfmpegAudioFormat_subSize_get(this.swigCPtr, this);
    }

    /**
     * The layout is a plain int, so it can carry a combination of CH_ flags, such as 3 for stereo.
     */
    public void setChannelLayout(int value) {
        FfmpegdecoderLibJNI.FfmpegAudioFormat_channelLayout_set(this.swigCPtr, this, value);
    }

    public int getChannelLayout() {
        return FfmpegdecoderLibJNI.FfmpegAudioFormat_channelLayout_get(this.swigCPtr, this);
    }
}
