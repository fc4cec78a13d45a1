/*
 * Wraps a native DoPConverter created from a channel count and a sample rate. process() takes a
 * caller buffer, offset, size and frame count, getBuffer() reads results back, and getBufferSize()
 * reports a size from the native object. All calls forward the stored address and this wrapper.
 */
package jp.co.zenratix.audiolib.gen;

public class DoPConverter {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public DoPConverter(int channels, int sampleRate) {
        this(NeAudioLibJNI.new_DoPConverter(channels, sampleRate), true);
    }

    protected DoPConverter(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(DoPConverter converter) {
        return converter == null ? 0L : converter.swigCPtr;
    }

    /**
     * Follows the same ownership rule as the other wrappers: the native object is freed only when
     * owned, and the address is zeroed so repeated calls are harmless.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                NeAudioLibJNI.delete_DoPConverter(this.swigCPtr);
            }
            this.swigCPtr = 0L;
        }
    }

    /**
     * Runs delete() when the collector reclaims the wrapper, covering owners who never call it
     * themselves.
     */
    protected void finalize() {
        delete();
    }

    public int process(Object buffer, int offset, int size, int frames) {
        return NeAudioLibJNI.DoPConverter_process(this.swigCPtr, this, buffer, offset, size, frames);
    }

    public int getBuffer(Object buffer, int offset, int size) {
        return NeAudioLibJNI.DoPConverter_getBuffer(this.swigCPtr, this, buffer, offset, size);
    }

    public int getBufferSize() {
        return NeAudioLibJNI.DoPConverter_getBufferSize(this.swigCPtr, this);
    }
}
