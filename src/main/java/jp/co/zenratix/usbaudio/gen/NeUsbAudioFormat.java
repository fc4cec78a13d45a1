/*
 * Names the audio sample encodings by their native integer code, with the same two-way code lookup
 * as the other code enums.
 */
package jp.co.zenratix.usbaudio.gen;

public enum NeUsbAudioFormat {
  NEUSB_AUDIO_FORMAT_UNDEFINED(0),
  NEUSB_AUDIO_FORMAT_PCM(1),
  /**
   * 0x80000000 is an int literal equal to Integer.MIN_VALUE, so this code is negative and
   * swigToEnum finds it only through the linear scan. swigToEnum(2) throws, because index 2 holds
   * this negative value and not 2.
   */
  NEUSB_AUDIO_FORMAT_DSD_NATIVE(0x80000000);

  public final int swigValue() {
    return swigValue;
  }

  public static NeUsbAudioFormat swigToEnum(int swigValue) {
    NeUsbAudioFormat[] swigValues = NeUsbAudioFormat.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (NeUsbAudioFormat swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + NeUsbAudioFormat.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private NeUsbAudioFormat() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private NeUsbAudioFormat(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private NeUsbAudioFormat(NeUsbAudioFormat swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
