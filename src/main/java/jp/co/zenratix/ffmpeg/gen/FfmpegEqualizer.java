/*
 * Wraps a native equalizer built from an FfmpegAudioFormat and a band count. Band settings travel
 * as FfmpegEqualizerBand wrappers: getBandItem returns one for an index and setBandItem passes one
 * back by native address. Gain and balance are floats, and setup(), process() and the setters
 * return int values from the native side. process() works on a caller buffer with an offset, size
 * and frame count, and getBuffer() reads results back.
 */
package jp.co.zenratix.ffmpeg.gen;

public class FfmpegEqualizer {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected FfmpegEqualizer(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    public FfmpegEqualizer(FfmpegAudioFormat format, int bandCount) {
        // A null format reaches native code as address 0.
        this(FfmpegdecoderLibJNI.new_FfmpegEqualizer(FfmpegAudioFormat.getCPtr(format), format, bandCount), true);
    }

    protected static long getCPtr(FfmpegEqualizer equalizer) {
        return equalizer == null ? 0L : equalizer.swigCPtr;
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                FfmpegdecoderLibJNI.delete_FfmpegEqualizer(this.swigCPtr);
            }
            this.swigCPtr = 0L;
        }
    }

    protected void finalize() {
        delete();
    }

    public int process(Object buffer, int offset, int size, int frames) {
        return FfmpegdecoderLibJNI.FfmpegEqualizer_process(this.swigCPtr, this, buffer, offset, size, frames);
    }

    public int setGain(float gain) {
        return FfmpegdecoderLibJNI.FfmpegEqualizer_setGain(this.swigCPtr, this, gain);
    }

    public float getGain() {
        return FfmpegdecoderLibJNI.FfmpegEqualizer_getGain(this.swigCPtr, this);
    }

    public int setBalance(float balance) {
        return FfmpegdecoderLibJNI.FfmpegEqualizer_setBalance(this.swigCPtr, this, balance);
    }

    public float getBalance() {
        return FfmpegdecoderLibJNI.FfmpegEqualizer_getBalance(this.swigCPtr, this);
    }

    public int getBandCount() {
        return FfmpegdecoderLibJNI.FfmpegEqualizer_getBandCount(this.swigCPtr, this);
    }

    public FfmpegEqualizerBand getBandItem(int index) {
        // Every call creates a new owning wrapper, so each band obtained here must be released
        // with delete() or left to finalize.
        return new FfmpegEqualizerBand(FfmpegdecoderLibJNI.FfmpegEqualizer_getBandItem(this.swigCPtr, this, index), true);
    }

    public int setBandItem(int index, FfmpegEqualizerBand band) {
        // The band is passed by native address, which is 0 when band is null.
        return FfmpegdecoderLibJNI.FfmpegEqualizer_setBandItem(this.swigCPtr, this, index, FfmpegEqualizerBand.getCPtr(band), band);
    }

    public int setup() {
        return FfmpegdecoderLibJNI.FfmpegEqualizer_setup(this.swigCPtr, this);
    }

    public int getBuffer(Object buffer, int offset, int size) {
        return FfmpegdecoderLibJNI.FfmpegEqualizer_getBuffer(this.swigCPtr, this, buffer, offset, size);
    }

    public int getBufferSize() {
        return FfmpegdecoderLibJNI.FfmpegEqualizer_getBufferSize(this.swigCPtr, this);
    }

    public FfmpegAudioFormat getAudioFormat() {
        // Follows the same rule as getBandItem: the returned format wrapper owns its native object
        // and frees it on delete().
        return new FfmpegAudioFormat(FfmpegdecoderLibJNI.FfmpegEqualizer_getAudioFormat(this.swigCPtr, this), true);
    }
}
