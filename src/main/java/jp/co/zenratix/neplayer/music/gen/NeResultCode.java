/*
 * Result codes returned by the native engine, each carrying an int: Success is 0 and the error
 * codes run from -1 to -6.
 */
package jp.co.zenratix.neplayer.music.gen;

public enum NeResultCode {
  NeResultCode_Success,
  NeResultCode_Error(-1),
  NeResultCode_OutOfMemory(-2),
  NeResultCode_InvalidArgument(-3),
  NeResultCode_IOError(-4),
  NeResultCode_OutOfRange(-5),
  NeResultCode_CastError(-6);

  public final int swigValue() {
    return swigValue;
  }

  public static NeResultCode swigToEnum(int swigValue) {
    NeResultCode[] swigValues = NeResultCode.class.getEnumConstants();
    // Fast path for values that are valid indexes whose constant holds that same value. With these
    // constants only 0 qualifies, because Success sits at index 0 and every other value is
    // negative.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    // Linear scan for the rest; an unknown value such as 7 falls through to the exception.
    for (NeResultCode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + NeResultCode.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private NeResultCode() {
    // Success takes the counter's starting value 0, and the counter then moves on to 1.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private NeResultCode(int swigValue) {
    this.swigValue = swigValue;
    // Resets the counter to the explicit value plus one, so a later constant without a value would
    // continue from there; after -6 it would get -5.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private NeResultCode(NeResultCode swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Kept in a nested class because enum constructors cannot read the enum's own static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
