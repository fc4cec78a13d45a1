/*
 * Lists speaker positions as single-bit flags, one bit per position from bit 0 to bit 26, plus the
 * sign bit for raw data, so positions can be combined into an int mask with bitwise OR. swigToEnum
 * maps only a single flag back to its constant.
 */
package jp.co.zenratix.usbaudio.gen;

public enum NeUsbChannelConfig {
  NEUSB_CHANNEL_CONFIG_FRONT_LEFT(1<<0),
  NEUSB_CHANNEL_CONFIG_FRONT_RIGHT(1<<1),
  NEUSB_CHANNEL_CONFIG_FRONT_CENTER(1<<2),
  NEUSB_CHANNEL_CONFIG_LOW_FREQUENCY_EFFECTS(1<<3),
  NEUSB_CHANNEL_CONFIG_BACK_LEFT(1<<4),
  NEUSB_CHANNEL_CONFIG_BACK_RIGHT(1<<5),
  NEUSB_CHANNEL_CONFIG_FRONT_LEFT_OF_CENTER(1<<6),
  NEUSB_CHANNEL_CONFIG_FRONT_RIGHT_OF_CENTER(1<<7),
  NEUSB_CHANNEL_CONFIG_BACK_CENTER(1<<8),
  NEUSB_CHANNEL_CONFIG_SIDE_LEFT(1<<9),
  NEUSB_CHANNEL_CONFIG_SIDE_RIGHT(1<<10),
  NEUSB_CHANNEL_CONFIG_TOP_CENTER(1<<11),
  NEUSB_CHANNEL_CONFIG_TOP_FRONT_LEFT(1<<12),
  NEUSB_CHANNEL_CONFIG_TOP_FRONT_CENTER(1<<13),
  NEUSB_CHANNEL_CONFIG_TOP_FRONT_RIGHT(1<<14),
  NEUSB_CHANNEL_CONFIG_TOP_BACK_LEFT(1<<15),
  NEUSB_CHANNEL_CONFIG_TOP_BACK_CENTER(1<<16),
  NEUSB_CHANNEL_CONFIG_TOP_BACK_RIGHT(1<<17),
  NEUSB_CHANNEL_CONFIG_TOP_FRONT_LEFT_OF_CENTER(1<<18),
  NEUSB_CHANNEL_CONFIG_TOP_FRONT_RIGHT_OF_CENTER(1<<19),
  NEUSB_CHANNEL_CONFIG_LEFT_LOW_FREQUENCY_EFFECTS(1<<20),
  NEUSB_CHANNEL_CONFIG_RIGHT_LOW_FREQUENCY_EFFECTS(1<<21),
  NEUSB_CHANNEL_CONFIG_TOP_SIDE_LEFT(1<<22),
  NEUSB_CHANNEL_CONFIG_TOP_SIDE_RIGHT(1<<23),
  NEUSB_CHANNEL_CONFIG_BOTTOM_CENTER(1<<24),
  NEUSB_CHANNEL_CONFIG_BACK_LEFT_OF_CENTER(1<<25),
  NEUSB_CHANNEL_CONFIG_BACK_RIGHT_OF_CENTER(1<<26),
  NEUSB_CHANNEL_CONFIG_RAW_DATA(0x80000000);

  public final int swigValue() {
    return swigValue;
  }

  public static NeUsbChannelConfig swigToEnum(int swigValue) {
    NeUsbChannelConfig[] swigValues = NeUsbChannelConfig.class.getEnumConstants();
    // The index shortcut never matches here, because each constant's code is either a power of two
    // larger than its index or negative. For example, swigToEnum(1) fails at index 1, whose code
    // is 2, and the scan then returns FRONT_LEFT. Codes that are not a single flag, such as 0 or
    // the mask 3 for front left plus front right, match no constant and throw
    // IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (NeUsbChannelConfig swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + NeUsbChannelConfig.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private NeUsbChannelConfig() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private NeUsbChannelConfig(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private NeUsbChannelConfig(NeUsbChannelConfig swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
