/*
 * Lets Java code supply a decoder that native audio code calls back into, through a native object
 * held by a long handle. The public constructor creates that native object and connects this Java
 * instance to it, so native calls to its virtual methods can reach Java overrides. Every decoding
 * method forwards to native code and picks the call variant based on whether the runtime class is
 * this class or a subclass. delete frees the native object once if Java owns it, and the ownership
 * methods move that duty between the Java side and the native side.
 */
package jp.co.zenratix.neplayer.music.gen;

public class IAudioDecoderCallback {
  /**
   * Native address of the wrapped object; 0 means there is none, or it has been released by
   * delete.
   */
  private long swigCPtr;
  /**
   * When true, delete frees the native object; when false, delete only drops the address.
   */
  protected boolean swigCMemOwn;

  protected IAudioDecoderCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for a null reference, so a missing callback reaches native code as a null pointer.
   */
  protected static long getCPtr(IAudioDecoderCallback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Lets an owned native object that was never explicitly deleted still be freed when this wrapper
   * is collected.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so delete and finalize cannot free the same object twice; ownership is cleared
   * before the native call, and the address is zeroed even when it was not owned.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NeAudioEngineLibJNI.delete_IAudioDecoderCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The native object must exist before director_connect can bind this instance to the address it
   * returns; ownership starts on the Java side.
   */
  public IAudioDecoderCallback() {
    this(NeAudioEngineLibJNI.new_IAudioDecoderCallback(), true);
    NeAudioEngineLibJNI.IAudioDecoderCallback_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void close() {
    // The plain native call dispatches virtually and can land on a Java override, so a subclass
    // uses the explicit variant, which runs the base native method and avoids looping back into
    // itself; the other methods choose the same way.
    if (getClass() == IAudioDecoderCallback.class) NeAudioEngineLibJNI.IAudioDecoderCallback_close(swigCPtr, this); else NeAudioEngineLibJNI.IAudioDecoderCallback_closeSwigExplicitIAudioDecoderCallback(swigCPtr, this);
  }

  public void getBufferData(NativeAudioBuffer buffer) {
    // The buffer goes as both its native address and its Java reference, and a null buffer becomes
    // address 0.
    if (getClass() == IAudioDecoderCallback.class) NeAudioEngineLibJNI.IAudioDecoderCallback_getBufferData(swigCPtr, this, NativeAudioBuffer.getCPtr(buffer), buffer); else NeAudioEngineLibJNI.IAudioDecoderCallback_getBufferDataSwigExplicitIAudioDecoderCallback(swigCPtr, this, NativeAudioBuffer.getCPtr(buffer), buffer);
  }

  public int getDuration() {
    return (getClass() == IAudioDecoderCallback.class) ? NeAudioEngineLibJNI.IAudioDecoderCallback_getDuration(swigCPtr, this) : NeAudioEngineLibJNI.IAudioDecoderCallback_getDurationSwigExplicitIAudioDecoderCallback(swigCPtr, this);
  }

  public int getInputBitCount() {
    return (getClass() == IAudioDecoderCallback.class) ? NeAudioEngineLibJNI.IAudioDecoderCallback_getInputBitCount(swigCPtr, this) : NeAudioEngineLibJNI.IAudioDecoderCallback_getInputBitCountSwigExplicitIAudioDecoderCallback(swigCPtr, this);
  }

  public int getInputChannels() {
    return (getClass() == IAudioDecoderCallback.class) ? NeAudioEngineLibJNI.IAudioDecoderCallback_getInputChannels(swigCPtr, this) : NeAudioEngineLibJNI.IAudioDecoderCallback_getInputChannelsSwigExplicitIAudioDecoderCallback(swigCPtr, this);
  }

  public int getInputSamplingrate() {
    return (getClass() == IAudioDecoderCallback.class) ? NeAudioEngineLibJNI.IAudioDecoderCallback_getInputSamplingrate(swigCPtr, this) : NeAudioEngineLibJNI.IAudioDecoderCallback_getInputSamplingrateSwigExplicitIAudioDecoderCallback(swigCPtr, this);
  }

  public int getOutputBitCount() {
    return (getClass() == IAudioDecoderCallback.class) ? NeAudioEngineLibJNI.IAudioDecoderCallback_getOutputBitCount(swigCPtr, this) : NeAudioEngineLibJNI.IAudioDecoderCallback_getOutputBitCountSwigExplicitIAudioDecoderCallback(swigCPtr, this);
  }

  public int getOutputChannels() {
    return (getClass() == IAudioDecoderCallback.class) ? NeAudioEngineLibJNI.IAudioDecoderCallback_getOutputChannels(swigCPtr, this) : NeAudioEngineLibJNI.IAudioDecoderCallback_getOutputChannelsSwigExplicitIAudioDecoderCallback(swigCPtr, this);
  }

  public int getOutputSamplingrate() {
    return (getClass() == IAudioDecoderCallback.class) ? NeAudioEngineLibJNI.IAudioDecoderCallback_getOutputSamplingrate(swigCPtr, this) : NeAudioEngineLibJNI.IAudioDecoderCallback_getOutputSamplingrateSwigExplicitIAudioDecoderCallback(swigCPtr, this);
  }

  public int getPosition() {
    return (getClass() == IAudioDecoderCallback.class) ? NeAudioEngineLibJNI.IAudioDecoderCallback_getPosition(swigCPtr, this) : NeAudioEngineLibJNI.IAudioDecoderCallback_getPositionSwigExplicitIAudioDecoderCallback(swigCPtr, this);
  }

  public boolean isEOF() {
    return (getClass() == IAudioDecoderCallback.class) ? NeAudioEngineLibJNI.IAudioDecoderCallback_isEOF(swigCPtr, this) : NeAudioEngineLibJNI.IAudioDecoderCallback_isEOFSwigExplicitIAudioDecoderCallback(swigCPtr, this);
  }

  public void open(String path, int outputRate, int outputBit, int outputChannel) {
    if (getClass() == IAudioDecoderCallback.class) NeAudioEngineLibJNI.IAudioDecoderCallback_open(swigCPtr, this, path, outputRate, outputBit, outputChannel); else NeAudioEngineLibJNI.IAudioDecoderCallback_openSwigExplicitIAudioDecoderCallback(swigCPtr, this, path, outputRate, outputBit, outputChannel);
  }

  public void seekTo(int position) {
    if (getClass() == IAudioDecoderCallback.class) NeAudioEngineLibJNI.IAudioDecoderCallback_seekTo(swigCPtr, this, position); else NeAudioEngineLibJNI.IAudioDecoderCallback_seekToSwigExplicitIAudioDecoderCallback(swigCPtr, this, position);
  }

  /**
   * Ownership is cleared first, so the following delete zeroes the address without freeing the
   * native object.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * After this call, delete no longer frees the native object, and the native side is told it now
   * holds it.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    NeAudioEngineLibJNI.IAudioDecoderCallback_change_ownership(this, swigCPtr, false);
  }

  /**
   * Undoes swigReleaseOwnership, so delete frees the native object again.
   */
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    NeAudioEngineLibJNI.IAudioDecoderCallback_change_ownership(this, swigCPtr, true);
  }

}
