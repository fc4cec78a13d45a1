/*
 * Maps integer status codes from the native USB layer to named constants and back: swigValue()
 * gives a constant's code, and swigToEnum(int) finds the constant for a code or throws
 * IllegalArgumentException when none matches.
 */
package jp.co.zenratix.usbaudio.gen;

public enum NeUSBError {
  NEUSB_SUCCESS(0),
  NEUSB_ERROR_IO(-1),
  NEUSB_ERROR_INVALID_PARAM(-2),
  NEUSB_ERROR_ACCESS(-3),
  NEUSB_ERROR_NO_DEVICE(-4),
  NEUSB_ERROR_NOT_FOUND(-5),
  NEUSB_ERROR_BUSY(-6),
  NEUSB_ERROR_TIMEOUT(-7),
  NEUSB_ERROR_OVERFLOW(-8),
  NEUSB_ERROR_PIPE(-9),
  NEUSB_ERROR_INTERRUPTED(-10),
  NEUSB_ERROR_NO_MEM(-11),
  NEUSB_ERROR_NOT_SUPPORTED(-12),
  NEUSB_ERROR_NOT_INITIALISED(-13),
  NEUSB_ERROR_ALREADY_INITIALISED(-14),
  NEUSB_ERROR_OTHER(-99);

  public final int swigValue() {
    return swigValue;
  }

  public static NeUSBError swigToEnum(int swigValue) {
    NeUSBError[] swigValues = NeUSBError.class.getEnumConstants();
    // The index shortcut works only when a constant's position equals its code, which here holds
    // only for NEUSB_SUCCESS at index 0. So swigToEnum(0) returns at once, while swigToEnum(-7)
    // fails the >= 0 test and the loop finds NEUSB_ERROR_TIMEOUT.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (NeUSBError swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + NeUSBError.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private NeUSBError() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private NeUSBError(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private NeUSBError(NeUSBError swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
