/*
 * Declares the static native entry points that the audio wrapper classes call. Each new_ function
 * returns the address of a fresh native object, and each delete_ function takes one to free it.
 * Every instance function takes that address first and the Java wrapper second, so the wrapper
 * stays reachable for the length of the call. The class holds no state of its own.
 */
package jp.co.zenratix.audiolib.gen;

public class NeAudioLibJNI {
    /**
     * format is passed through unchanged as an int; this class defines no values for it.
     */
    public static final native long new_WaveWriter(String path, int sampleRate, int bits, int channels, int format);

    public static final native void delete_WaveWriter(long cPtr);

    /**
     * Only the range of data chosen by offset and size is meant for the writer; the whole array is
     * still passed across.
     */
    public static final native void WaveWriter_write(long cPtr, WaveWriter writer, byte[] data, int offset, int size);

    public static final native void WaveWriter_close(long cPtr, WaveWriter writer);

    public static final native long new_BitConverter(int inputBits, int channels);

    public static final native void delete_BitConverter(long cPtr);

    /**
     * Buffer parameters are typed Object, so the Java compiler accepts any object and the native
     * side decides what it can handle.
     */
    public static final native int BitConverter_processFromFloatBuffer(long cPtr, BitConverter converter, Object buffer, int offset, int size, int bits, int channels);

    public static final native int BitConverter_processToFloatBuffer(long cPtr, BitConverter converter, Object buffer, int offset, int size, int bits, int channels);

    public static final native int BitConverter_getBuffer(long cPtr, BitConverter converter, Object buffer, int offset, int size);

    public static final native int BitConverter_getBufferSize(long cPtr, BitConverter converter);

    public static final native int BitConverter_getSubSlotSize(long cPtr, BitConverter converter);

    public static final native int BitConverter_getChannels(long cPtr, BitConverter converter);

    public static final native long new_DoPConverter(int channels, int sampleRate);

    public static final native void delete_DoPConverter(long cPtr);

    public static final native int DoPConverter_process(long cPtr, DoPConverter converter, Object buffer, int offset, int size, int frames);

    public static final native int DoPConverter_getBuffer(long cPtr, DoPConverter converter, Object buffer, int offset, int size);

    public static final native int DoPConverter_getBufferSize(long cPtr, DoPConverter converter);
}
