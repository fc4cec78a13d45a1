/*
 * Wraps a native audio buffer, which the decoder callback's getBufferData receives as both address
 * and reference. The buffer reports its length and current position and accepts bytes from a Java
 * array. Unlike the callbacks, it calls native methods directly and has no link back to Java
 * overrides.
 */
package jp.co.zenratix.neplayer.music.gen;

public class NativeAudioBuffer {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected NativeAudioBuffer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(NativeAudioBuffer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NeAudioEngineLibJNI.delete_NativeAudioBuffer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Creates a native buffer owned by Java, so delete or finalize frees it.
   */
  public NativeAudioBuffer() {
    this(NeAudioEngineLibJNI.new_NativeAudioBuffer(), true);
  }

  public int getBufferLength() {
    return NeAudioEngineLibJNI.NativeAudioBuffer_getBufferLength(swigCPtr, this);
  }

  public int getCurrentPosition() {
    return NeAudioEngineLibJNI.NativeAudioBuffer_getCurrentPosition(swigCPtr, this);
  }

  /**
   * Passes the array, offset and length unchanged, and returns the int result of the native write.
   */
  public int writeData(byte[] buffer, int offset, int length) {
    return NeAudioEngineLibJNI.NativeAudioBuffer_writeData(swigCPtr, this, buffer, offset, length);
  }

}
