/*
 * Wraps a native audio resampler built from an input and an output FfmpegAudioFormat, each passed
 * as a handle together with its Java object. process hands samples from a caller buffer to native
 * code. getBufferSize and getBuffer read results back into a caller buffer, and convertPosition
 * passes a position through native code. Every call forwards swigCPtr to FfmpegdecoderLibJNI.
 * delete frees the owned native object once and zeroes the handle, with finalize as a fallback.
 */
package jp.co.zenratix.ffmpeg.gen;

public class FfmpegResampler {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected FfmpegResampler(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FfmpegResampler obj) {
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
        FfmpegdecoderLibJNI.delete_FfmpegResampler(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * getCPtr turns a null format into handle 0, and native code receives both the handle and the
   * Java object.
   */
  public FfmpegResampler(FfmpegAudioFormat inputFormat, FfmpegAudioFormat outputFormat) {
    this(FfmpegdecoderLibJNI.new_FfmpegResampler(FfmpegAudioFormat.getCPtr(inputFormat), inputFormat, FfmpegAudioFormat.getCPtr(outputFormat), outputFormat), true);
  }

  /**
   * srcBuffer is typed Object, so its element type and bounds are not checked here; offset and
   * counts go to native code as given.
   */
  public int process(Object srcBuffer, int srcOffset, int srcSamples, int dstSamplesMax) {
    return FfmpegdecoderLibJNI.FfmpegResampler_process(swigCPtr, this, srcBuffer, srcOffset, srcSamples, dstSamplesMax);
  }

  public long convertPosition(long src_pos) {
    return FfmpegdecoderLibJNI.FfmpegResampler_convertPosition(swigCPtr, this, src_pos);
  }

  public int getBufferSize() {
    return FfmpegdecoderLibJNI.FfmpegResampler_getBufferSize(swigCPtr, this);
  }

  /**
   * Same shape as process: the destination is an untyped Object, and dstOffset and dstSamples are
   * passed unchecked.
   */
  public int getBuffer(Object dstBuffer, int dstOffset, int dstSamples) {
    return FfmpegdecoderLibJNI.FfmpegResampler_getBuffer(swigCPtr, this, dstBuffer, dstOffset, dstSamples);
  }

}
