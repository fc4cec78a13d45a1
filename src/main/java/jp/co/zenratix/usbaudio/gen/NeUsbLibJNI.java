/*
 * Declares the JNI entry points used by the Java wrappers for audio format lists, audio formats,
 * devices, tracks, USB exceptions, buffer utilities and HID callbacks. Native objects travel as
 * long pointers: new_ methods return one, member methods take it together with the wrapper object,
 * and delete_ methods release it. Names ending in __SWIG_0 and __SWIG_1 mark overloads of one
 * native function, told apart by their parameter lists. Class initialization runs swig_module_init
 * before any entry point here can be called.
 */
package jp.co.zenratix.usbaudio.gen;

import java.nio.ByteBuffer;

public class NeUsbLibJNI {
  public final static native long new_UsbAudioFormatList__SWIG_0();
  public final static native long new_UsbAudioFormatList__SWIG_1(long jarg1);
  public final static native void delete_UsbAudioFormatList(long jarg1);
  /**
   * Member calls pass both the raw pointer jarg1 and the wrapper jarg1_ that holds it.
   */
  public final static native void UsbAudioFormatList_clear(long jarg1, UsbAudioFormatList jarg1_);
  public final static native void UsbAudioFormatList_add(long jarg1, UsbAudioFormatList jarg1_, long jarg2, UsbAudioFormat jarg2_);
  /**
   * Sizes and capacities come back as long, while get and set address elements by int index; get
   * returns a pointer, not a wrapper.
   */
  public final static native long UsbAudioFormatList_size(long jarg1, UsbAudioFormatList jarg1_);
  public final static native long UsbAudioFormatList_capacity(long jarg1, UsbAudioFormatList jarg1_);
  public final static native void UsbAudioFormatList_reserve(long jarg1, UsbAudioFormatList jarg1_, long jarg2);
  public final static native boolean UsbAudioFormatList_isEmpty(long jarg1, UsbAudioFormatList jarg1_);
  public final static native void UsbAudioFormatList_set(long jarg1, UsbAudioFormatList jarg1_, int jarg2, long jarg3, UsbAudioFormat jarg3_);
  public final static native long UsbAudioFormatList_get(long jarg1, UsbAudioFormatList jarg1_, int jarg2);
  public final static native long new_UsbAudioFormat();
  public final static native void delete_UsbAudioFormat(long jarg1);
  public final static native int UsbAudioFormat_getSamplingRate(long jarg1, UsbAudioFormat jarg1_);
  public final static native int UsbAudioFormat_getBitResolution(long jarg1, UsbAudioFormat jarg1_);
  public final static native int UsbAudioFormat_getEncodingType(long jarg1, UsbAudioFormat jarg1_);
  public final static native int UsbAudioFormat_getSubSlotSize(long jarg1, UsbAudioFormat jarg1_);
  public final static native int UsbAudioFormat_getChannels(long jarg1, UsbAudioFormat jarg1_);
  public final static native int UsbAudioFormat_getChannelConfig(long jarg1, UsbAudioFormat jarg1_);
  public final static native int UsbAudioFormat_getChannelLayout(long jarg1, UsbAudioFormat jarg1_);
  public final static native int UsbAudioFormat_getInterfaceNumber(long jarg1, UsbAudioFormat jarg1_);
  /**
   * Takes the device name and the USB file descriptor; UsbAudioDevice keeps the returned pointer
   * as its owned native object.
   */
  public final static native long new_UsbAudioDevice(String jarg1, int jarg2);
  public final static native void delete_UsbAudioDevice(long jarg1);
  public final static native int UsbAudioDevice_getMaxPrepareBufferSize(long jarg1, UsbAudioDevice jarg1_, long jarg2, UsbAudioFormat jarg2_);
  /**
   * Returns a list pointer that UsbAudioDevice wraps with ownership, so the Java side frees that
   * list.
   */
  public final static native long UsbAudioDevice_getSupportedAudioFormatList(long jarg1, UsbAudioDevice jarg1_);
  public final static native float UsbAudioDevice_getVolume(long jarg1, UsbAudioDevice jarg1_);
  public final static native boolean UsbAudioDevice_hasVolumeControlFeature(long jarg1, UsbAudioDevice jarg1_);
  public final static native void UsbAudioDevice_setVolume(long jarg1, UsbAudioDevice jarg1_, float jarg2);
  public final static native long new_UsbAudioTrack__SWIG_0(long jarg1, UsbAudioDevice jarg1_, long jarg2, UsbAudioFormat jarg2_, int jarg3);
  /**
   * The _1 track constructor adds one trailing boolean to the device, format and int arguments of
   * the _0 form.
   */
  public final static native long new_UsbAudioTrack__SWIG_1(long jarg1, UsbAudioDevice jarg1_, long jarg2, UsbAudioFormat jarg2_, int jarg3, boolean jarg4);
  public final static native void delete_UsbAudioTrack(long jarg1);
  public final static native void UsbAudioTrack_start(long jarg1, UsbAudioTrack jarg1_);
  public final static native void UsbAudioTrack_pause(long jarg1, UsbAudioTrack jarg1_);
  public final static native void UsbAudioTrack_flush(long jarg1, UsbAudioTrack jarg1_);
  public final static native float UsbAudioTrack_getSoftwareVolume(long jarg1, UsbAudioTrack jarg1_);
  public final static native void UsbAudioTrack_setSoftwareVolume(long jarg1, UsbAudioTrack jarg1_, float jarg2);
  public final static native boolean UsbAudioTrack_isSoftwareVolumeEnabled(long jarg1, UsbAudioTrack jarg1_);
  public final static native void UsbAudioTrack_setSoftwareVolumeEnabled(long jarg1, UsbAudioTrack jarg1_, boolean jarg2);
  public final static native int UsbAudioTrack_getNextFrameSize(long jarg1, UsbAudioTrack jarg1_);
  /**
   * In each write pair, the _0 form adds a trailing boolean that the _1 form omits, and every
   * write returns an int.
   */
  public final static native int UsbAudioTrack_writeInt32__SWIG_0(long jarg1, UsbAudioTrack jarg1_, int[] jarg2, int jarg3, boolean jarg4);
  public final static native int UsbAudioTrack_writeInt32__SWIG_1(long jarg1, UsbAudioTrack jarg1_, int[] jarg2, int jarg3);
  /**
   * The buffer here is typed Object, so the Java compiler accepts any object and only the native
   * side sees what was passed.
   */
  public final static native int UsbAudioTrack_writeFloatBufferBitConvert__SWIG_0(long jarg1, UsbAudioTrack jarg1_, Object jarg2, int jarg3, int jarg4, boolean jarg5);
  public final static native int UsbAudioTrack_writeFloatBufferBitConvert__SWIG_1(long jarg1, UsbAudioTrack jarg1_, Object jarg2, int jarg3, int jarg4);
  public final static native int UsbAudioTrack_writeFloatBitConvert__SWIG_0(long jarg1, UsbAudioTrack jarg1_, float[] jarg2, int jarg3, int jarg4, boolean jarg5);
  public final static native int UsbAudioTrack_writeFloatBitConvert__SWIG_1(long jarg1, UsbAudioTrack jarg1_, float[] jarg2, int jarg3, int jarg4);
  /**
   * The frame and write-size counters come back as long, and the buffer size as int.
   */
  public final static native long UsbAudioTrack_getWriteFrames(long jarg1, UsbAudioTrack jarg1_);
  public final static native int UsbAudioTrack_getAudioBufferSize(long jarg1, UsbAudioTrack jarg1_);
  public final static native long UsbAudioTrack_getAudioWriteSize(long jarg1, UsbAudioTrack jarg1_);
  public final static native boolean UsbAudioTrack_isPlaying(long jarg1, UsbAudioTrack jarg1_);
  public final static native int UsbAudioTrack_writeFloat__SWIG_0(long jarg1, UsbAudioTrack jarg1_, float[] jarg2, int jarg3, boolean jarg4);
  public final static native int UsbAudioTrack_writeFloat__SWIG_1(long jarg1, UsbAudioTrack jarg1_, float[] jarg2, int jarg3);
  public final static native int UsbAudioTrack_writeShort__SWIG_0(long jarg1, UsbAudioTrack jarg1_, short[] jarg2, int jarg3, boolean jarg4);
  public final static native int UsbAudioTrack_writeShort__SWIG_1(long jarg1, UsbAudioTrack jarg1_, short[] jarg2, int jarg3);
  public final static native int UsbAudioTrack_write__SWIG_0(long jarg1, UsbAudioTrack jarg1_, short[] jarg2, int jarg3, boolean jarg4);
  public final static native int UsbAudioTrack_write__SWIG_1(long jarg1, UsbAudioTrack jarg1_, short[] jarg2, int jarg3);
  public final static native int UsbAudioTrack_writeBuffer__SWIG_0(long jarg1, UsbAudioTrack jarg1_, ByteBuffer jarg2, int jarg3, int jarg4, boolean jarg5);
  public final static native int UsbAudioTrack_writeBuffer__SWIG_1(long jarg1, UsbAudioTrack jarg1_, ByteBuffer jarg2, int jarg3, int jarg4);
  public final static native long new_UsbException__SWIG_0(String jarg1);
  /**
   * An exception object is built either from a String alone or from an int plus a String; getCode
   * returns an int and what returns a String.
   */
  public final static native long new_UsbException__SWIG_1(int jarg1, String jarg2);
  public final static native void delete_UsbException(long jarg1);
  public final static native int UsbException_getCode(long jarg1, UsbException jarg1_);
  public final static native String UsbException_what(long jarg1, UsbException jarg1_);
  /**
   * Both buffer helpers take Object arguments, so the Java compiler does not check their types.
   */
  public final static native void UsbAudioUtil_copyBuffer(Object jarg1, int jarg2, Object jarg3, int jarg4, int jarg5);
  public final static native void UsbAudioUtil_moveBuffer(Object jarg1, int jarg2, Object jarg3, int jarg4, int jarg5);
  public final static native void delete_UsbAudioUtil(long jarg1);
  public final static native long new_UsbHidCallback();
  public final static native void delete_UsbHidCallback(long jarg1);
  public final static native void UsbHidCallback_receiveEvent(long jarg1, UsbHidCallback jarg1_, int jarg2, int jarg3);
  public final static native void UsbHidCallback_receiveEventSwigExplicitUsbHidCallback(long jarg1, UsbHidCallback jarg1_, int jarg2, int jarg3);
  /**
   * director_connect links a Java UsbHidCallback with the native pointer cptr and passes the
   * mem_own and weak_global flags; change_ownership later passes take_or_release for the same
   * object and pointer.
   */
  public final static native void UsbHidCallback_director_connect(UsbHidCallback obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void UsbHidCallback_change_ownership(UsbHidCallback obj, long cptr, boolean take_or_release);
  static {
    swig_module_init();
  }

  /**
   * Hands an HID event code and value to the given callback object. Because self.receiveEvent
   * dispatches virtually, an override in a UsbHidCallback subclass runs; a null self throws
   * NullPointerException.
   */
  public static void SwigDirector_UsbHidCallback_receiveEvent(UsbHidCallback self, int event, int value) {
    self.receiveEvent(event, value);
  }
  private final static native void swig_module_init();
}
