/*
 * Wraps a native growable list of UsbAudioFormat entries behind a Java object that keeps the
 * list's address in swigCPtr and a flag saying whether it must free that memory. Every list
 * operation forwards the address, together with this wrapper, to the native layer. The list is
 * freed at most once by delete, whether delete is called directly or from finalize, after which
 * the address is zero.
 */
package jp.co.zenratix.usbaudio.gen;

public class UsbAudioFormatList {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected UsbAudioFormatList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(UsbAudioFormatList obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NeUsbLibJNI.delete_UsbAudioFormatList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public UsbAudioFormatList() {
    this(NeUsbLibJNI.new_UsbAudioFormatList__SWIG_0(), true);
  }

  public UsbAudioFormatList(long n) {
    this(NeUsbLibJNI.new_UsbAudioFormatList__SWIG_1(n), true);
  }

  /**
   * The returned wrapper is built with ownership false, so deleting or collecting it never frees
   * the native element.
   */
  public UsbAudioFormat get(int index) {
    return new UsbAudioFormat(NeUsbLibJNI.UsbAudioFormatList_get(swigCPtr, this, index), false);
  }

  public void set(int index, UsbAudioFormat value) {
    NeUsbLibJNI.UsbAudioFormatList_set(swigCPtr, this, index, UsbAudioFormat.getCPtr(value), value);
  }

  public long capacity() {
    return NeUsbLibJNI.UsbAudioFormatList_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    NeUsbLibJNI.UsbAudioFormatList_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return NeUsbLibJNI.UsbAudioFormatList_isEmpty(swigCPtr, this);
  }

  public void clear() {
    NeUsbLibJNI.UsbAudioFormatList_clear(swigCPtr, this);
  }

  public void add(UsbAudioFormat x) {
    NeUsbLibJNI.UsbAudioFormatList_add(swigCPtr, this, UsbAudioFormat.getCPtr(x), x);
  }

  public long size() {
    return NeUsbLibJNI.UsbAudioFormatList_size(swigCPtr, this);
  }

}
