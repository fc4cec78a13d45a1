/*
 * Names how DSD audio is played, NONE, DOP or NATIVE, by integer code, with the same code lookup
 * as the other enums.
 */
package jp.co.zenratix.usbaudio.gen;

public enum NeUsbPlayDsdType {
  NEUSB_PLAY_DSD_TYPE_NONE(0),
  NEUSB_PLAY_DSD_TYPE_DOP(1),
  NEUSB_PLAY_DSD_TYPE_NATIVE(2);

  public final int swigValue() {
    return swigValue;
  }

  public static NeUsbPlayDsdType swigToEnum(int swigValue) {
    NeUsbPlayDsdType[] swigValues = NeUsbPlayDsdType.class.getEnumConstants();
    // Codes 0, 1 and 2 equal the constants' indexes, so every valid code returns through this
    // shortcut. Any other code also misses in the scan and throws IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (NeUsbPlayDsdType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + NeUsbPlayDsdType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private NeUsbPlayDsdType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private NeUsbPlayDsdType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private NeUsbPlayDsdType(NeUsbPlayDsdType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
