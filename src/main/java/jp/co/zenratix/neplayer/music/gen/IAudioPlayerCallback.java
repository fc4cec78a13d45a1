/*
 * Lets Java code receive playback events from native code: completion, errors with a status code,
 * and finished seeks with a position. It is built the same way as the decoder callback. The
 * constructor creates an owned native object and links this instance to it. Each event method
 * forwards to native code, and delete and the ownership methods decide whether the Java side frees
 * the native object.
 */
package jp.co.zenratix.neplayer.music.gen;

public class IAudioPlayerCallback {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected IAudioPlayerCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IAudioPlayerCallback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NeAudioEngineLibJNI.delete_IAudioPlayerCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public IAudioPlayerCallback() {
    this(NeAudioEngineLibJNI.new_IAudioPlayerCallback(), true);
    // Binds this instance to the new native object, so events raised natively reach methods
    // overridden in a subclass.
    NeAudioEngineLibJNI.IAudioPlayerCallback_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void onCompletion() {
    // A subclass goes through the explicit variant so the base native handler runs instead of
    // dispatching back into the override.
    if (getClass() == IAudioPlayerCallback.class) NeAudioEngineLibJNI.IAudioPlayerCallback_onCompletion(swigCPtr, this); else NeAudioEngineLibJNI.IAudioPlayerCallback_onCompletionSwigExplicitIAudioPlayerCallback(swigCPtr, this);
  }

  public void onError(int status) {
    if (getClass() == IAudioPlayerCallback.class) NeAudioEngineLibJNI.IAudioPlayerCallback_onError(swigCPtr, this, status); else NeAudioEngineLibJNI.IAudioPlayerCallback_onErrorSwigExplicitIAudioPlayerCallback(swigCPtr, this, status);
  }

  public void onSeekComplete(int position) {
    if (getClass() == IAudioPlayerCallback.class) NeAudioEngineLibJNI.IAudioPlayerCallback_onSeekComplete(swigCPtr, this, position); else NeAudioEngineLibJNI.IAudioPlayerCallback_onSeekCompleteSwigExplicitIAudioPlayerCallback(swigCPtr, this, position);
  }

  /**
   * Called from the native side; with ownership dropped, delete only clears the address.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    NeAudioEngineLibJNI.IAudioPlayerCallback_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    NeAudioEngineLibJNI.IAudioPlayerCallback_change_ownership(this, swigCPtr, true);
  }

}
