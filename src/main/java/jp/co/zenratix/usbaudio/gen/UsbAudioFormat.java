/*
 * Wraps a native audio format description behind a long pointer, exposing its sampling rate, bit
 * resolution, encoding, sub-slot size, channel data and interface number as ints read through
 * NeUsbLibJNI.
 */
package jp.co.zenratix.usbaudio.gen;

public class UsbAudioFormat {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public UsbAudioFormat() {
    // A format made here owns its native object and frees it in delete() or finalize(). Formats
    // built through the protected constructor with cMemoryOwn false are never freed by this
    // wrapper.
    this(NeUsbLibJNI.new_UsbAudioFormat(), true);
  }

  protected UsbAudioFormat(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(UsbAudioFormat obj) {
    // A null format passes pointer 0 to native calls such as getMaxPrepareBufferSize.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NeUsbLibJNI.delete_UsbAudioFormat(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int getSamplingRate() {
    return NeUsbLibJNI.UsbAudioFormat_getSamplingRate(swigCPtr, this);
  }

  public int getBitResolution() {
    return NeUsbLibJNI.UsbAudioFormat_getBitResolution(swigCPtr, this);
  }

  public int getEncodingType() {
    return NeUsbLibJNI.UsbAudioFormat_getEncodingType(swigCPtr, this);
  }

  public int getSubSlotSize() {
    return NeUsbLibJNI.UsbAudioFormat_getSubSlotSize(swigCPtr, this);
  }

  public int getChannels() {
    return NeUsbLibJNI.UsbAudioFormat_getChannels(swigCPtr, this);
  }

  public int getChannelConfig() {
    return NeUsbLibJNI.UsbAudioFormat_getChannelConfig(swigCPtr, this);
  }

  public int getChannelLayout() {
    return NeUsbLibJNI.UsbAudioFormat_getChannelLayout(swigCPtr, this);
  }

  public int getInterfaceNumber() {
    return NeUsbLibJNI.UsbAudioFormat_getInterfaceNumber(swigCPtr, this);
  }

}
