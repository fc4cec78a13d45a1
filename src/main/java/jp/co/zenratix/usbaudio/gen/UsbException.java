/*
 * Wraps a native error object that carries an integer code and a message, and can be created from
 * Java with or without a code. It does not extend Throwable, so Java code reads it through getCode
 * and what rather than catching it.
 */
package jp.co.zenratix.usbaudio.gen;

public class UsbException {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected UsbException(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(UsbException obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NeUsbLibJNI.delete_UsbException(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The message-only form uses its own native constructor, so the code stored with it is set
   * natively.
   */
  public UsbException(String message) {
    this(NeUsbLibJNI.new_UsbException__SWIG_0(message), true);
  }

  public UsbException(int errorCode, String message) {
    this(NeUsbLibJNI.new_UsbException__SWIG_1(errorCode, message), true);
  }

  public int getCode() {
    return NeUsbLibJNI.UsbException_getCode(swigCPtr, this);
  }

  public String what() {
    return NeUsbLibJNI.UsbException_what(swigCPtr, this);
  }

}
