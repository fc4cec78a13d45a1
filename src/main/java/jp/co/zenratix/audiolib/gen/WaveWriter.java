/*
 * Wraps a native wave writer opened on a path with a sample rate, bit depth, channel count and
 * format. write() passes byte ranges to it and close() ends writing. close() leaves the stored
 * address set, so delete() is still needed to release the native object.
 */
package jp.co.zenratix.audiolib.gen;

public class WaveWriter {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected WaveWriter(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    public WaveWriter(String path, int sampleRate, int bits, int channels, int format) {
        this(NeAudioLibJNI.new_WaveWriter(path, sampleRate, bits, channels, format), true);
    }

    protected static long getCPtr(WaveWriter writer) {
        return writer == null ? 0L : writer.swigCPtr;
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                NeAudioLibJNI.delete_WaveWriter(this.swigCPtr);
            }
            this.swigCPtr = 0L;
        }
    }

    protected void finalize() {
        delete();
    }

    /**
     * offset and size select the part of data handed to the native writer.
     */
    public void write(byte[] data, int offset, int size) {
        NeAudioLibJNI.WaveWriter_write(this.swigCPtr, this, data, offset, size);
    }

    /**
     * Unlike delete(), this keeps ownership and the address, so the wrapper can still be freed
     * afterwards.
     */
    public void close() {
        NeAudioLibJNI.WaveWriter_close(this.swigCPtr, this);
    }
}
