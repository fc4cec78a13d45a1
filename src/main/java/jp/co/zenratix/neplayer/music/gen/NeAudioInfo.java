/*
 * Wraps one native metadata reader for an audio file. The constructor allocates the native object,
 * readFile loads a file into it, and the getters return tags, stream properties, cover art and
 * format. Each call forwards swigCPtr and this to NeAudioEngineLibJNI. The native object is freed
 * by delete(), or by finalize() if delete() was never called.
 */
package jp.co.zenratix.neplayer.music.gen;

public class NeAudioInfo {
  /**
   * Native address of the wrapped object; 0 after delete().
   */
  private long swigCPtr;
  /**
   * True when this wrapper must free the native object; only then does delete() call
   * delete_NeAudioInfo.
   */
  protected boolean swigCMemOwn;

  protected NeAudioInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Gives native-bound code an address, using 0 for a null wrapper.
   */
  protected static long getCPtr(NeAudioInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // The ownership flag is cleared before the native delete and the pointer is zeroed after it,
    // so a second call does nothing instead of freeing twice. A non-owning wrapper only drops the
    // address.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NeAudioEngineLibJNI.delete_NeAudioInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * offset is passed through unchanged, and the native status int is mapped to a NeResultCode.
   */
  public NeResultCode readFile(String filePath, int offset) {
    return NeResultCode.swigToEnum(NeAudioEngineLibJNI.NeAudioInfo_readFile(swigCPtr, this, filePath, offset));
  }

  public String getTitle() {
    return NeAudioEngineLibJNI.NeAudioInfo_getTitle(swigCPtr, this);
  }

  public String getArtist() {
    return NeAudioEngineLibJNI.NeAudioInfo_getArtist(swigCPtr, this);
  }

  public String getAlbum() {
    return NeAudioEngineLibJNI.NeAudioInfo_getAlbum(swigCPtr, this);
  }

  public String getAlbumArtist() {
    return NeAudioEngineLibJNI.NeAudioInfo_getAlbumArtist(swigCPtr, this);
  }

  public String getComment() {
    return NeAudioEngineLibJNI.NeAudioInfo_getComment(swigCPtr, this);
  }

  public String getDate() {
    return NeAudioEngineLibJNI.NeAudioInfo_getDate(swigCPtr, this);
  }

  public String getGenre() {
    return NeAudioEngineLibJNI.NeAudioInfo_getGenre(swigCPtr, this);
  }

  public String getVariantBitrate() {
    return NeAudioEngineLibJNI.NeAudioInfo_getVariantBitrate(swigCPtr, this);
  }

  public String getDisc() {
    return NeAudioEngineLibJNI.NeAudioInfo_getDisc(swigCPtr, this);
  }

  public String getComposer() {
    return NeAudioEngineLibJNI.NeAudioInfo_getComposer(swigCPtr, this);
  }

  public String getEncodedBy() {
    return NeAudioEngineLibJNI.NeAudioInfo_getEncodedBy(swigCPtr, this);
  }

  public String getTrack() {
    return NeAudioEngineLibJNI.NeAudioInfo_getTrack(swigCPtr, this);
  }

  public String getLanguage() {
    return NeAudioEngineLibJNI.NeAudioInfo_getLanguage(swigCPtr, this);
  }

  public String getCopyright() {
    return NeAudioEngineLibJNI.NeAudioInfo_getCopyright(swigCPtr, this);
  }

  public String getPerformer() {
    return NeAudioEngineLibJNI.NeAudioInfo_getPerformer(swigCPtr, this);
  }

  public String getPublisher() {
    return NeAudioEngineLibJNI.NeAudioInfo_getPublisher(swigCPtr, this);
  }

  public String getEncoder() {
    return NeAudioEngineLibJNI.NeAudioInfo_getEncoder(swigCPtr, this);
  }

  public String getServiceName() {
    return NeAudioEngineLibJNI.NeAudioInfo_getServiceName(swigCPtr, this);
  }

  public String getServiceProvider() {
    return NeAudioEngineLibJNI.NeAudioInfo_getServiceProvider(swigCPtr, this);
  }

  public String getCreationTime() {
    return NeAudioEngineLibJNI.NeAudioInfo_getCreationTime(swigCPtr, this);
  }

  public int getChannels() {
    return NeAudioEngineLibJNI.NeAudioInfo_getChannels(swigCPtr, this);
  }

  public int getBitCount() {
    return NeAudioEngineLibJNI.NeAudioInfo_getBitCount(swigCPtr, this);
  }

  public int getBitRate() {
    return NeAudioEngineLibJNI.NeAudioInfo_getBitRate(swigCPtr, this);
  }

  public int getSamplingrate() {
    return NeAudioEngineLibJNI.NeAudioInfo_getSamplingrate(swigCPtr, this);
  }

  public long getDuration() {
    return NeAudioEngineLibJNI.NeAudioInfo_getDuration(swigCPtr, this);
  }

  /**
   * getDuration returns long and this returns int. They are separate native calls, and neither is
   * derived from the other here.
   */
  public int getDurationMillSeconds() {
    return NeAudioEngineLibJNI.NeAudioInfo_getDurationMillSeconds(swigCPtr, this);
  }

  public int getCoverArtSize() {
    return NeAudioEngineLibJNI.NeAudioInfo_getCoverArtSize(swigCPtr, this);
  }

  /**
   * Fills the caller's array from offset with maxSize as the limit, and maps the status int to a
   * NeResultCode.
   */
  public NeResultCode getCoverArt(byte [] data, int offset, int maxSize) {
    return NeResultCode.swigToEnum(NeAudioEngineLibJNI.NeAudioInfo_getCoverArt(swigCPtr, this, data, offset, maxSize));
  }

  public String getTag(String key) {
    return NeAudioEngineLibJNI.NeAudioInfo_getTag(swigCPtr, this, key);
  }

  public String getFilename() {
    return NeAudioEngineLibJNI.NeAudioInfo_getFilename(swigCPtr, this);
  }

  /**
   * A native code outside 0 to 6 makes NeAudioFormat.swigToEnum throw IllegalArgumentException.
   */
  public NeAudioFormat getAudioFormat() {
    return NeAudioFormat.swigToEnum(NeAudioEngineLibJNI.NeAudioInfo_getAudioFormat(swigCPtr, this));
  }

  /**
   * Creates a fresh native object and owns it, so this instance must free it, either through
   * delete() or through finalization.
   */
  public NeAudioInfo() {
    this(NeAudioEngineLibJNI.new_NeAudioInfo(), true);
  }

}
