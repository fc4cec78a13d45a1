/*
 * Java handle for a native audio player. Each player operation forwards to a static entry point in
 * NeAudioEngineLibJNI, passing the stored native address together with this object, and status
 * results are mapped to NeResultCode through swigToEnum. The public constructor creates a native
 * player and owns it, while the protected constructor only wraps an existing address with the
 * ownership flag it is given. delete frees the native object only when owned, then zeroes the
 * address; finalize calls delete as a fallback.
 */
package jp.co.zenratix.neplayer.music.gen;

public class NeAudioPlayer {
  /**
   * Native address of the wrapped player; 0 means none, either because it was never set or because
   * delete has cleared it.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected NeAudioPlayer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null handle maps to address 0, so callers can pass a missing object on to native code as a
   * null pointer.
   */
  protected static long getCPtr(NeAudioPlayer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that an explicit delete and finalize cannot both free the object. Ownership is
   * cleared before the native delete, so a repeated call skips freeing. Afterwards every method
   * passes address 0 to the native side.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NeAudioEngineLibJNI.delete_NeAudioPlayer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public NeAudioPlayer() {
    this(NeAudioEngineLibJNI.new_NeAudioPlayer(), true);
  }

  public int getCurrentPosition() {
    return NeAudioEngineLibJNI.NeAudioPlayer_getCurrentPosition(swigCPtr, this);
  }

  public int getDuration() {
    return NeAudioEngineLibJNI.NeAudioPlayer_getDuration(swigCPtr, this);
  }

  public int getOutputSampleRate() {
    return NeAudioEngineLibJNI.NeAudioPlayer_getOutputSampleRate(swigCPtr, this);
  }

  public NeResultCode init(int OutputChannel, int OutputSamplingRate) {
    // swigToEnum throws IllegalArgumentException if the native code returns a value outside -6..0,
    // instead of returning a result code.
    return NeResultCode.swigToEnum(NeAudioEngineLibJNI.NeAudioPlayer_init(swigCPtr, this, OutputChannel, OutputSamplingRate));
  }

  public boolean isPlaying() {
    return NeAudioEngineLibJNI.NeAudioPlayer_isPlaying(swigCPtr, this);
  }

  public NeResultCode pause() {
    return NeResultCode.swigToEnum(NeAudioEngineLibJNI.NeAudioPlayer_pause(swigCPtr, this));
  }

  public NeResultCode play() {
    return NeResultCode.swigToEnum(NeAudioEngineLibJNI.NeAudioPlayer_play(swigCPtr, this));
  }

  public NeResultCode prepare() {
    return NeResultCode.swigToEnum(NeAudioEngineLibJNI.NeAudioPlayer_prepare(swigCPtr, this));
  }

  public NeResultCode release() {
    return NeResultCode.swigToEnum(NeAudioEngineLibJNI.NeAudioPlayer_release(swigCPtr, this));
  }

  public NeResultCode seekTo(int msec) {
    return NeResultCode.swigToEnum(NeAudioEngineLibJNI.NeAudioPlayer_seekTo(swigCPtr, this, msec));
  }

  /**
   * The callback goes over as both its native address and its Java object; a null callback gives
   * address 0.
   */
  public void setAudioDecoderCallback(IAudioDecoderCallback audioDecoderCallback) {
    NeAudioEngineLibJNI.NeAudioPlayer_setAudioDecoderCallback(swigCPtr, this, IAudioDecoderCallback.getCPtr(audioDecoderCallback), audioDecoderCallback);
  }

  public void setAudioPlayerCallback(IAudioPlayerCallback callback) {
    NeAudioEngineLibJNI.NeAudioPlayer_setAudioPlayerCallback(swigCPtr, this, IAudioPlayerCallback.getCPtr(callback), callback);
  }

  public NeResultCode setDataSource(String url) {
    return NeResultCode.swigToEnum(NeAudioEngineLibJNI.NeAudioPlayer_setDataSource(swigCPtr, this, url));
  }

  public NeResultCode setLooping(boolean flag) {
    return NeResultCode.swigToEnum(NeAudioEngineLibJNI.NeAudioPlayer_setLooping(swigCPtr, this, flag));
  }

  public NeResultCode setVolume(float left_channel, float right_channel) {
    return NeResultCode.swigToEnum(NeAudioEngineLibJNI.NeAudioPlayer_setVolume(swigCPtr, this, left_channel, right_channel));
  }

  public NeResultCode stop() {
    return NeResultCode.swigToEnum(NeAudioEngineLibJNI.NeAudioPlayer_stop(swigCPtr, this));
  }

}
