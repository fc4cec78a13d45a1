/*
 * Wraps a native USB audio device behind a long pointer. The public constructor creates and owns
 * it from a device name and a USB file descriptor, the methods forward to NeUsbLibJNI, and
 * delete() or finalization frees it.
 */
package jp.co.zenratix.usbaudio.gen;

public class UsbAudioDevice {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected UsbAudioDevice(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(UsbAudioDevice obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is cleared before the native delete and the pointer is zeroed after it, so
        // repeated calls and a later finalize skip the free. A non-owning wrapper only drops its
        // pointer, and later calls then pass 0.
        swigCMemOwn = false;
        NeUsbLibJNI.delete_UsbAudioDevice(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public UsbAudioDevice(String deviceName, int usbFd) {
    this(NeUsbLibJNI.new_UsbAudioDevice(deviceName, usbFd), true);
  }

  public int getMaxPrepareBufferSize(UsbAudioFormat format) {
    return NeUsbLibJNI.UsbAudioDevice_getMaxPrepareBufferSize(swigCPtr, this, UsbAudioFormat.getCPtr(format), format);
  }

  public UsbAudioFormatList getSupportedAudioFormatList() {
    // The returned list wrapper owns its native list, so deleting or finalizing it frees that
    // list.
    return new UsbAudioFormatList(NeUsbLibJNI.UsbAudioDevice_getSupportedAudioFormatList(swigCPtr, this), true);
  }

  public float getVolume() {
    return NeUsbLibJNI.UsbAudioDevice_getVolume(swigCPtr, this);
  }

  public boolean hasVolumeControlFeature() {
    return NeUsbLibJNI.UsbAudioDevice_hasVolumeControlFeature(swigCPtr, this);
  }

  public void setVolume(float normalizedVolume) {
    NeUsbLibJNI.UsbAudioDevice_setVolume(swigCPtr, this, normalizedVolume);
  }

}
