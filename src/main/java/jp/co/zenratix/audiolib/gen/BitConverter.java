/*
 * Wraps a native bit-depth converter whose address is held in swigCPtr. The public constructor
 * creates the native object through NeAudioLibJNI and marks this wrapper as its owner. Every
 * method forwards that address, plus this wrapper, to a matching native call. The conversion calls
 * take a caller buffer with an offset and size, and getBuffer reads results back the same way.
 * delete() releases the native side, and any later call passes an address of 0.
 */
package jp.co.zenratix.audiolib.gen;

public class BitConverter {
    /**
     * Native address of the converter; it becomes 0 once delete() has run.
     */
    private transient long swigCPtr;
    /**
     * True only while this wrapper is responsible for freeing the native object in delete().
     */
    protected transient boolean swigCMemOwn;

    public BitConverter(int inputBits, int channels) {
        this(NeAudioLibJNI.new_BitConverter(inputBits, channels), true);
    }

    protected BitConverter(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    /**
     * Returns 0 for null, so a missing converter reaches native code as a zero address.
     */
    protected static long getCPtr(BitConverter converter) {
        return converter == null ? 0L : converter.swigCPtr;
    }

    /**
     * Frees the native object only when it is owned. Ownership is cleared before the free and the
     * address is zeroed afterwards, so a second call, or finalize after an explicit delete, does
     * nothing. The method is synchronized so two threads cannot free the object twice.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                NeAudioLibJNI.delete_BitConverter(this.swigCPtr);
            }
            this.swigCPtr = 0L;
        }
    }

    protected void finalize() {
        delete();
    }

    public int processFromFloatBuffer(Object buffer, int offset, int size, int bits, int channels) {
        return NeAudioLibJNI.BitConverter_processFromFloatBuffer(this.swigCPtr, this, buffer, offset, size, bits, channels);
    }

    public int processToFloatBuffer(Object buffer, int offset, int size, int bits, int channels) {
        return NeAudioLibJNI.BitConverter_processToFloatBuffer(this.swigCPtr, this, buffer, offset, size, bits, channels);
    }

    public int getBuffer(Object buffer, int offset, int size) {
        return NeAudioLibJNI.BitConverter_getBuffer(this.swigCPtr, this, buffer, offset, size);
    }

    public int getBufferSize() {
        return NeAudioLibJNI.BitConverter_getBufferSize(this.swigCPtr, this);
    }

    public int getSubSlotSize() {
        return NeAudioLibJNI.BitConverter_getSubSlotSize(this.swigCPtr, this);
    }

    public int getChannels() {
        return NeAudioLibJNI.BitConverter_getChannels(this.swigCPtr, this);
    }
}
