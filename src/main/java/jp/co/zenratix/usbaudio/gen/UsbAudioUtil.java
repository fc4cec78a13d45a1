/*
 * Offers two static helpers that copy or move a span of elements between buffer objects in native
 * code. Instances carry only the usual owned native address and its once-only delete logic.
 */
package jp.co.zenratix.usbaudio.gen;

public class UsbAudioUtil {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected UsbAudioUtil(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(UsbAudioUtil obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NeUsbLibJNI.delete_UsbAudioUtil(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static void copyBuffer(Object dst, int dstOffset, Object src, int srcOffset, int numElements) {
    NeUsbLibJNI.UsbAudioUtil_copyBuffer(dst, dstOffset, src, srcOffset, numElements);
  }

  /**
   * Takes its arguments in the same order as copyBuffer: destination and its offset, source and
   * its offset, then the number of elements.
   */
  public static void moveBuffer(Object dst, int dstOffset, Object src, int srcOffset, int numElements) {
    NeUsbLibJNI.UsbAudioUtil_moveBuffer(dst, dstOffset, src, srcOffset, numElements);
  }

}
