/*
 * Maps the integer audio-format codes returned by native code to constants. Every constant uses
 * the no-argument constructor, so the codes run from 0 to 6 in declaration order.
 */
package jp.co.zenratix.neplayer.music.gen;

public enum NeAudioFormat {
  NeAudioFormat_Unsupported,
  NeAudioFormat_AAC,
  NeAudioFormat_WMA,
  NeAudioFormat_MP3,
  NeAudioFormat_OGG,
  NeAudioFormat_WAVE,
  NeAudioFormat_FLAC;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Looks up by index when the code equals the position, so 3 gives NeAudioFormat_MP3. Otherwise
   * it searches linearly, and an unknown code such as 7 or -1 throws.
   */
  public static NeAudioFormat swigToEnum(int swigValue) {
    NeAudioFormat[] swigValues = NeAudioFormat.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (NeAudioFormat swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + NeAudioFormat.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private NeAudioFormat() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private NeAudioFormat(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private NeAudioFormat(NeAudioFormat swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter lives in a nested class because enum constructors may not read the enum's own
   * static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
