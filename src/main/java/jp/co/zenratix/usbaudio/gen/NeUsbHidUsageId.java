/*
 * Names the transport, mute and volume control usage IDs by their numeric value, converting
 * between that value and the constant.
 */
package jp.co.zenratix.usbaudio.gen;

public enum NeUsbHidUsageId {
  NEUSB_HID_PLAY(0x00B0),
  NEUSB_HID_PAUSE(0x00B1),
  NEUSB_HID_FAST_FORWARD(0x00B3),
  NEUSB_HID_REWIND(0x00B4),
  NEUSB_HID_SCAN_NEXT_TRACK(0x00B5),
  NEUSB_HID_SCAN_PREVIOUS_TRACK(0x00B6),
  NEUSB_HID_STOP(0x00B7),
  NEUSB_HID_PLAY_PAUSE(0x00CD),
  NEUSB_HID_MUTE(0x00E2),
  NEUSB_HID_VOLUME_INCREMENT(0x00E9),
  NEUSB_HID_VOLUME_DECREMENT(0x00EA);

  public final int swigValue() {
    return swigValue;
  }

  public static NeUsbHidUsageId swigToEnum(int swigValue) {
    NeUsbHidUsageId[] swigValues = NeUsbHidUsageId.class.getEnumConstants();
    // There are 11 constants and every code is at least 0xB0, so the index shortcut never returns
    // and each lookup is a linear scan. For example, swigToEnum(0xCD) walks to the eighth
    // constant, NEUSB_HID_PLAY_PAUSE, and a code between listed ones, such as 0xB2, throws
    // IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (NeUsbHidUsageId swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + NeUsbHidUsageId.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private NeUsbHidUsageId() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private NeUsbHidUsageId(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private NeUsbHidUsageId(NeUsbHidUsageId swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
