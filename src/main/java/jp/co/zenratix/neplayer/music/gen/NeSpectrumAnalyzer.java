/*
 * Owning Java handle for a native spectrum analyzer that reads audio through an
 * IAudioDecoderCallback supplied at construction. Calls pass the stored address to
 * NeAudioEngineLibJNI, and status results go through NeResultCode.swigToEnum. open takes a path,
 * and analyze fills a range of a float array for a time in milliseconds. close is a native call
 * separate from delete, which frees the native object when owned.
 */
package jp.co.zenratix.neplayer.music.gen;

public class NeSpectrumAnalyzer {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected NeSpectrumAnalyzer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(NeSpectrumAnalyzer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NeAudioEngineLibJNI.delete_NeSpectrumAnalyzer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The callback is passed both as its native address and as its Java object; a null callback
   * gives address 0.
   */
  public NeSpectrumAnalyzer(IAudioDecoderCallback audioDecoderCallback) {
    this(NeAudioEngineLibJNI.new_NeSpectrumAnalyzer(IAudioDecoderCallback.getCPtr(audioDecoderCallback), audioDecoderCallback), true);
  }

  /**
   * Writes into buffer starting at offset for length entries; a native status outside -6..0 throws
   * IllegalArgumentException here.
   */
  public NeResultCode analyze(int timeMs, float[] buffer, int offset, int length) {
    return NeResultCode.swigToEnum(NeAudioEngineLibJNI.NeSpectrumAnalyzer_analyze(swigCPtr, this, timeMs, buffer, offset, length));
  }

  public int calcOutBufferLength() {
    return NeAudioEngineLibJNI.NeSpectrumAnalyzer_calcOutBufferLength(swigCPtr, this);
  }

  public NeResultCode close() {
    return NeResultCode.swigToEnum(NeAudioEngineLibJNI.NeSpectrumAnalyzer_close(swigCPtr, this));
  }

  public int getSamplingrate() {
    return NeAudioEngineLibJNI.NeSpectrumAnalyzer_getSamplingrate(swigCPtr, this);
  }

  public int getWindowSize() {
    return NeAudioEngineLibJNI.NeSpectrumAnalyzer_getWindowSize(swigCPtr, this);
  }

  public NeResultCode open(String path) {
    return NeResultCode.swigToEnum(NeAudioEngineLibJNI.NeSpectrumAnalyzer_open(swigCPtr, this, path));
  }

}
