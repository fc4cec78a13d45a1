/*
 * Wraps a native metadata retriever through the handle in swigCPtr. The public constructor
 * allocates the native object and marks it owned. open or openStream binds a source, parse runs
 * with an option flag, and getMetaData returns a wrapper over the native result. The Java side
 * enforces no order among these calls: each one simply passes the handle to FfmpegdecoderLibJNI.
 * delete frees the native object at most once and zeroes the handle, and finalize calls delete as
 * a fallback.
 */
package jp.co.zenratix.ffmpeg.gen;

public class FfmpegMetaDataRetriever {
  /**
   * Address of the native object; 0 means none or already released, and every method below passes
   * it to native code unchanged.
   */
  private transient long swigCPtr;
  /**
   * True when this wrapper must free the native object; it is cleared before the native delete
   * runs, so a repeated delete skips the free.
   */
  protected transient boolean swigCMemOwn;

  protected FfmpegMetaDataRetriever(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Maps null to 0, so a missing object reaches native code as a zero handle instead of throwing.
   */
  protected static long getCPtr(FfmpegMetaDataRetriever obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so an explicit delete and finalize cannot both free the same native object;
   * afterwards swigCPtr is 0 for any later call.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        FfmpegdecoderLibJNI.delete_FfmpegMetaDataRetriever(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static final int PURSE_OPTION_DECODE_IMAGE = 1;

  public FfmpegMetaDataRetriever() {
    this(FfmpegdecoderLibJNI.new_FfmpegMetaDataRetriever(), true);
  }

  public int open(String path) {
    return FfmpegdecoderLibJNI.FfmpegMetaDataRetriever_open(swigCPtr, this, path);
  }

  public int openStream(CustomInputStream customStream) {
    return FfmpegdecoderLibJNI.FfmpegMetaDataRetriever_openStream(swigCPtr, this, CustomInputStream.getCPtr(customStream), customStream);
  }

  public int parse(int option) {
    return FfmpegdecoderLibJNI.FfmpegMetaDataRetriever_parse(swigCPtr, this, option);
  }

  public FfmpegMetaData getMetaData() {
    // The result is wrapped with cMemoryOwn false, so deleting that FfmpegMetaData frees nothing;
    // a native result of 0 becomes null.
    long cPtr = FfmpegdecoderLibJNI.FfmpegMetaDataRetriever_getMetaData(swigCPtr, this);
    return (cPtr == 0) ? null : new FfmpegMetaData(cPtr, false);
  }

}
