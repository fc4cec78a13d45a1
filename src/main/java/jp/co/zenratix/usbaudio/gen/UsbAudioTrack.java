/*
 * Drives playback of audio samples to a USB audio device through a native track object whose
 * address is kept in swigCPtr. A track is built from a device, a format and a frame count, and
 * this wrapper owns the native object, freeing it at most once in delete, whether delete is called
 * directly or from finalize. Start, pause and flush change playback state. The write methods push
 * sample data of several element types, and the getters report buffer sizes, written amounts,
 * software volume and playing state, all by forwarding to the native layer.
 */
package jp.co.zenratix.usbaudio.gen;

import java.nio.ByteBuffer;

public class UsbAudioTrack {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected UsbAudioTrack(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for a null wrapper, so a missing object reaches native code as a zero address.
   */
  protected static long getCPtr(UsbAudioTrack obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and idempotent: ownership is cleared before the native delete and the address is
   * then zeroed, so a second call or the finalizer does nothing. Methods called afterwards pass a
   * zero address to native code.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NeUsbLibJNI.delete_UsbAudioTrack(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Passes the device and format as both addresses and wrappers; the resulting native track is
   * owned by this wrapper.
   */
  public UsbAudioTrack(UsbAudioDevice device, UsbAudioFormat format, int framesCount) {
    this(NeUsbLibJNI.new_UsbAudioTrack__SWIG_0(UsbAudioDevice.getCPtr(device), device, UsbAudioFormat.getCPtr(format), format, framesCount), true);
  }

  /**
   * Same as the three-argument form, with do_start forwarded through its own native constructor
   * entry.
   */
  public UsbAudioTrack(UsbAudioDevice device, UsbAudioFormat format, int framesCount, boolean do_start) {
    this(NeUsbLibJNI.new_UsbAudioTrack__SWIG_1(UsbAudioDevice.getCPtr(device), device, UsbAudioFormat.getCPtr(format), format, framesCount, do_start), true);
  }

  public void start() {
    NeUsbLibJNI.UsbAudioTrack_start(swigCPtr, this);
  }

  public void pause() {
    NeUsbLibJNI.UsbAudioTrack_pause(swigCPtr, this);
  }

  public void flush() {
    NeUsbLibJNI.UsbAudioTrack_flush(swigCPtr, this);
  }

  /**
   * Each write overload without a blocking flag calls a different native entry from the overload
   * that takes the flag, so the behaviour when no flag is given is decided natively.
   */
  public int writeShort(short[] buffer, int sizeInShorts) {
    return NeUsbLibJNI.UsbAudioTrack_writeShort__SWIG_1(swigCPtr, this, buffer, sizeInShorts);
  }

  public int writeShort(short[] buffer, int sizeInShorts, boolean blocking) {
    return NeUsbLibJNI.UsbAudioTrack_writeShort__SWIG_0(swigCPtr, this, buffer, sizeInShorts, blocking);
  }

  public int write(short[] buffer, int sizeInShorts) {
    return NeUsbLibJNI.UsbAudioTrack_write__SWIG_1(swigCPtr, this, buffer, sizeInShorts);
  }

  public int write(short[] buffer, int sizeInShorts, boolean blocking) {
    return NeUsbLibJNI.UsbAudioTrack_write__SWIG_0(swigCPtr, this, buffer, sizeInShorts, blocking);
  }

  /**
   * Unlike the array writers, offset and size here count bytes rather than elements; for example,
   * 4 stereo frames of 16-bit samples are 4 × 2 × 2 = 16 bytes.
   */
  public int writeBuffer(ByteBuffer buffer, int offsetInBytes, int sizeInBytes) {
    return NeUsbLibJNI.UsbAudioTrack_writeBuffer__SWIG_1(swigCPtr, this, buffer, offsetInBytes, sizeInBytes);
  }

  public int writeBuffer(ByteBuffer buffer, int offsetInBytes, int sizeInBytes, boolean blocking) {
    return NeUsbLibJNI.UsbAudioTrack_writeBuffer__SWIG_0(swigCPtr, this, buffer, offsetInBytes, sizeInBytes, blocking);
  }

  public int writeFloat(float[] buffer, int sizeInFloats) {
    return NeUsbLibJNI.UsbAudioTrack_writeFloat__SWIG_1(swigCPtr, this, buffer, sizeInFloats);
  }

  public int writeFloat(float[] buffer, int sizeInFloats, boolean blocking) {
    return NeUsbLibJNI.UsbAudioTrack_writeFloat__SWIG_0(swigCPtr, this, buffer, sizeInFloats, blocking);
  }

  public int writeInt32(int[] buffer, int sizeInInt) {
    return NeUsbLibJNI.UsbAudioTrack_writeInt32__SWIG_1(swigCPtr, this, buffer, sizeInInt);
  }

  public int writeInt32(int[] buffer, int sizeInInt, boolean blocking) {
    return NeUsbLibJNI.UsbAudioTrack_writeInt32__SWIG_0(swigCPtr, this, buffer, sizeInInt, blocking);
  }

  /**
   * Offset and size count floats within the array, whereas writeFloatBufferBitConvert counts bytes
   * within an untyped buffer object.
   */
  public int writeFloatBitConvert(float[] buffer, int offsetInFloats, int sizeInFloats) {
    return NeUsbLibJNI.UsbAudioTrack_writeFloatBitConvert__SWIG_1(swigCPtr, this, buffer, offsetInFloats, sizeInFloats);
  }

  public int writeFloatBitConvert(float[] buffer, int offsetInFloats, int sizeInFloats, boolean blocking) {
    return NeUsbLibJNI.UsbAudioTrack_writeFloatBitConvert__SWIG_0(swigCPtr, this, buffer, offsetInFloats, sizeInFloats, blocking);
  }

  public int writeFloatBufferBitConvert(Object buffer, int offsetInBytes, int sizeInBytes) {
    return NeUsbLibJNI.UsbAudioTrack_writeFloatBufferBitConvert__SWIG_1(swigCPtr, this, buffer, offsetInBytes, sizeInBytes);
  }

  public int writeFloatBufferBitConvert(Object buffer, int offsetInBytes, int sizeInBytes, boolean blocking) {
    return NeUsbLibJNI.UsbAudioTrack_writeFloatBufferBitConvert__SWIG_0(swigCPtr, this, buffer, offsetInBytes, sizeInBytes, blocking);
  }

  public int getAudioBufferSize() {
    return NeUsbLibJNI.UsbAudioTrack_getAudioBufferSize(swigCPtr, this);
  }

  public int getNextFrameSize() {
    return NeUsbLibJNI.UsbAudioTrack_getNextFrameSize(swigCPtr, this);
  }

  public long getAudioWriteSize() {
    return NeUsbLibJNI.UsbAudioTrack_getAudioWriteSize(swigCPtr, this);
  }

  public long getWriteFrames() {
    return NeUsbLibJNI.UsbAudioTrack_getWriteFrames(swigCPtr, this);
  }

  public void setSoftwareVolume(float volume) {
    NeUsbLibJNI.UsbAudioTrack_setSoftwareVolume(swigCPtr, this, volume);
  }

  public float getSoftwareVolume() {
    return NeUsbLibJNI.UsbAudioTrack_getSoftwareVolume(swigCPtr, this);
  }

  public boolean isSoftwareVolumeEnabled() {
    return NeUsbLibJNI.UsbAudioTrack_isSoftwareVolumeEnabled(swigCPtr, this);
  }

  public void setSoftwareVolumeEnabled(boolean enabled) {
    NeUsbLibJNI.UsbAudioTrack_setSoftwareVolumeEnabled(swigCPtr, this, enabled);
  }

  public boolean isPlaying() {
    return NeUsbLibJNI.UsbAudioTrack_isPlaying(swigCPtr, this);
  }

}
