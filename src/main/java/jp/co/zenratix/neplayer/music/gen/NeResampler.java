/*
 * Owning Java handle for a native resampler, built from input and output sample rate, channel
 * count and bit count. It uses the same ownership pattern as the other handles: delete frees the
 * native object at most once and zeroes the address, and finalize calls delete.
 * calcOutputBufferSize reports an output size for a given input size, and process writes into
 * outBuffer starting at outBufferOffset.
 */
package jp.co.zenratix.neplayer.music.gen;

public class NeResampler {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected NeResampler(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(NeResampler obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NeAudioEngineLibJNI.delete_NeResampler(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public NeResampler(int inputSamplingRate, int inputChannels, int inputBitCount, int outputSamplingRate, int outputChannels, int outputBitCount) {
    this(NeAudioEngineLibJNI.new_NeResampler(inputSamplingRate, inputChannels, inputBitCount, outputSamplingRate, outputChannels, outputBitCount), true);
  }

  /**
   * The int from native code is returned as is; unlike the player's calls, it is not mapped to
   * NeResultCode.
   */
  public int process(int inSize, byte[] outBuffer, int outBufferOffset, int outBufferLength) {
    return NeAudioEngineLibJNI.NeResampler_process(swigCPtr, this, inSize, outBuffer, outBufferOffset, outBufferLength);
  }

  public int calcOutputBufferSize(int inSize) {
    return NeAudioEngineLibJNI.NeResampler_calcOutputBufferSize(swigCPtr, this, inSize);
  }

}
