/*
 * Builds a native callback object and connects it back to this Java object, with receiveEvent
 * taking an event type and a value. Ownership of the native object can be handed over or taken
 * back, and each change is mirrored to the native side.
 */
package jp.co.zenratix.usbaudio.gen;

public class UsbHidCallback {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected UsbHidCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(UsbHidCallback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NeUsbLibJNI.delete_UsbHidCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Clears ownership first, so delete only zeroes the address and leaves the native object in
   * place.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    NeUsbLibJNI.UsbHidCallback_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    NeUsbLibJNI.UsbHidCallback_change_ownership(this, swigCPtr, true);
  }

  public UsbHidCallback() {
    this(NeUsbLibJNI.new_UsbHidCallback(), true);
    // Connecting must follow construction because it needs the swigCPtr and ownership values that
    // this() has just set.
    NeUsbLibJNI.UsbHidCallback_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void receiveEvent(int type, int val) {
    // Chooses the native entry by runtime class: an exact UsbHidCallback uses the plain dispatch,
    // while a subclass instance, for example one calling super.receiveEvent, uses the explicit
    // base-class entry.
    if (getClass() == UsbHidCallback.class) NeUsbLibJNI.UsbHidCallback_receiveEvent(swigCPtr, this, type, val); else NeUsbLibJNI.UsbHidCallback_receiveEventSwigExplicitUsbHidCallback(swigCPtr, this, type, val);
  }

}
