/*
 * Holds one equalizer band's settings in a native struct: an enabled flag and float freq, gain and
 * q values, each with a native getter and setter. Bands made with the public constructor own their
 * struct, and so do those returned by FfmpegEqualizer.getBandItem. Either kind is handed back to
 * the equalizer through setBandItem.
 */
package jp.co.zenratix.ffmpeg.gen;

public class FfmpegEqualizerBand {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public FfmpegEqualizerBand() {
        this(FfmpegdecoderLibJNI.new_FfmpegEqualizerBand(), true);
    }

    protected FfmpegEqualizerBand(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(FfmpegEqualizerBand band) {
        return band == null ? 0L : band.swigCPtr;
    }

    /**
     * Frees the struct only when owned, then zeroes the address so a later call, or finalize, does
     * nothing.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                FfmpegdecoderLibJNI.delete_FfmpegEqualizerBand(this.swigCPtr);
            }
            this.swigCPtr = 0L;
        }
    }

    protected void finalize() {
        delete();
    }

    /**
     * The setters write directly to native memory with no checks in Java, so any range limits on
     * freq, gain or q are enforced, if at all, by native code.
     */
    public void setEnabled(boolean enabled) {
        FfmpegdecoderLibJNI.FfmpegEqualizerBand_enabled_set(this.swigCPtr, this, enabled);
    }

    public boolean getEnabled() {
        return FfmpegdecoderLibJNI.FfmpegEqualizerBand_enabled_get(this.swigCPtr, this);
    }

    public void setFreq(float freq) {
        FfmpegdecoderLibJNI.FfmpegEqualizerBand_freq_set(this.swigCPtr, this, freq);
    }

    public float getFreq() {
        return FfmpegdecoderLibJNI.FfmpegEqualizerBand_freq_get(this.swigCPtr, this);
    }

    public void setGain(float gain) {
        FfmpegdecoderLibJNI.FfmpegEqualizerBand_gain_set(this.swigCPtr, this, gain);
    }

    public float getGain() {
        return FfmpegdecoderLibJNI.FfmpegEqualizerBand_gain_get(this.swigCPtr, this);
    }

    public void setQ(float q) {
        FfmpegdecoderLibJNI.FfmpegEqualizerBand_q_set(this.swigCPtr, this, q);
    }

    public float getQ() {
        return FfmpegdecoderLibJNI.FfmpegEqualizerBand_q_get(this.swigCPtr, this);
    }
}
