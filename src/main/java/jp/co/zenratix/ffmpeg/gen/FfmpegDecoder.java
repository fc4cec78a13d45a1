/*
 * Drives a native decoder. A source is opened either by path with open() or through a
 * CustomInputStream with openStream(). prepare() takes an FfmpegAudioFormat, optionally with a
 * size. Each decode() call returns a new DecodeResult, and getBuffer() copies data into a caller
 * buffer by offset and size. seek() and getDecodePosition() handle the position, and close() is
 * separate from delete(), which frees the native decoder.
 */
package jp.co.zenratix.ffmpeg.gen;

public class FfmpegDecoder {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public FfmpegDecoder() {
        this(FfmpegdecoderLibJNI.new_FfmpegDecoder(), true);
    }

    protected FfmpegDecoder(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(FfmpegDecoder decoder) {
        return decoder == null ? 0L : decoder.swigCPtr;
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                FfmpegdecoderLibJNI.delete_FfmpegDecoder(this.swigCPtr);
            }
            this.swigCPtr = 0L;
        }
    }

    protected void finalize() {
        delete();
    }

    public int openStream(CustomInputStream stream) {
        // When stream is null its native address is passed as 0, alongside the Java object itself.
        return FfmpegdecoderLibJNI.FfmpegDecoder_openStream(this.swigCPtr, this, CustomInputStream.getCPtr(stream), stream);
    }

    public int open(String path) {
        return FfmpegdecoderLibJNI.FfmpegDecoder_open(this.swigCPtr, this, path);
    }

    public void prepare(FfmpegAudioFormat format) {
        // The size-less overload calls a different native entry, not this class's other prepare
        // with a default value.
        FfmpegdecoderLibJNI.FfmpegDecoder_prepare__SWIG_0(this.swigCPtr, this, FfmpegAudioFormat.getCPtr(format), format);
    }

    public void prepare(FfmpegAudioFormat format, int size) {
        FfmpegdecoderLibJNI.FfmpegDecoder_prepare__SWIG_1(this.swigCPtr, this, FfmpegAudioFormat.getCPtr(format), format, size);
    }

    public int seek(long position, boolean exact) {
        return FfmpegdecoderLibJNI.FfmpegDecoder_seek(this.swigCPtr, this, position, exact);
    }

    public void close() {
        FfmpegdecoderLibJNI.FfmpegDecoder_close(this.swigCPtr, this);
    }

    /**
     * Each call wraps the native result with ownership set, so the returned DecodeResult frees it
     * on delete() or finalize.
     */
    public DecodeResult decode() {
        return new DecodeResult(FfmpegdecoderLibJNI.FfmpegDecoder_decode(this.swigCPtr, this), true);
    }

    public FfmpegMetaData createMetaData() {
        // A zero address means no metadata and maps to null. Otherwise the object is wrapped with
        // ownership false, unlike decode()'s result.
        long metaDataPtr = FfmpegdecoderLibJNI.FfmpegDecoder_createMetaData(this.swigCPtr, this);
        return metaDataPtr == 0L ? null : new FfmpegMetaData(metaDataPtr, false);
    }

    public long getDecodePosition() {
        return FfmpegdecoderLibJNI.FfmpegDecoder_getDecodePosition(this.swigCPtr, this);
    }

    public int getBufferSize() {
        return FfmpegdecoderLibJNI.FfmpegDecoder_getBufferSize(this.swigCPtr, this);
    }

    public int getMinDecodeSize() {
        return FfmpegdecoderLibJNI.FfmpegDecoder_getMinDecodeSize(this.swigCPtr, this);
    }

    public int getBuffer(Object buffer, int offset, int size) {
        return FfmpegdecoderLibJNI.FfmpegDecoder_getBuffer(this.swigCPtr, this, buffer, offset, size);
    }
}
