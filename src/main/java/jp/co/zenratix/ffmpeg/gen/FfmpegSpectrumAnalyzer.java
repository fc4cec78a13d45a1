/*
 * Wraps a native spectrum analyzer held by the handle swigCPtr, owned by this object when it is
 * built through the public constructor. analyze passes a float input array and a float output
 * array, each with its own offset, to native code. The two calc methods return lengths computed
 * natively: one from bandCount and channels, the other from no arguments. delete frees the native
 * object once and zeroes the handle, with finalize as a fallback.
 */
package jp.co.zenratix.ffmpeg.gen;

public class FfmpegSpectrumAnalyzer {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected FfmpegSpectrumAnalyzer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FfmpegSpectrumAnalyzer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        FfmpegdecoderLibJNI.delete_FfmpegSpectrumAnalyzer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public FfmpegSpectrumAnalyzer() {
    this(FfmpegdecoderLibJNI.new_FfmpegSpectrumAnalyzer(), true);
  }

  /**
   * Neither array length is checked against offset, samples or bandCount on the Java side; native
   * code receives the arrays and every integer exactly as given.
   */
  public void analyze(float[] data, int offset, int samples, int bandCount, int channels, float[] outBand, int indicesOffset) {
    FfmpegdecoderLibJNI.FfmpegSpectrumAnalyzer_analyze(swigCPtr, this, data, offset, samples, bandCount, channels, outBand, indicesOffset);
  }

  public int calcInputBufferLength(int bandCount, int channels) {
    return FfmpegdecoderLibJNI.FfmpegSpectrumAnalyzer_calcInputBufferLength(swigCPtr, this, bandCount, channels);
  }

  public int calcOutBufferLength() {
    return FfmpegdecoderLibJNI.FfmpegSpectrumAnalyzer_calcOutBufferLength(swigCPtr, this);
  }

}
