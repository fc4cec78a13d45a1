/*
 * Wraps one native metadata object, reached through the handle in swigCPtr. Each getter passes
 * that handle and this wrapper to FfmpegdecoderLibJNI and returns what the native call gives back.
 * getAudioFormat also maps the native int to a CodecID. delete frees the native object only when
 * this wrapper owns it, and finalize calls delete when the wrapper is collected.
 */
package jp.co.zenratix.ffmpeg.gen;

/**
 * Format and tags of one opened source. Instances come from FfmpegDecoder.createMetaData and
 * FfmpegMetaDataRetriever.getMetaData, which keep ownership of the native object.
 */
public class FfmpegMetaData {
  /**
   * Address of the native object. It is 0 when there is none and after delete.
   */
  private transient long swigCPtr;
  /**
   * True while this wrapper is responsible for freeing the native object.
   */
  protected transient boolean swigCMemOwn;

  protected FfmpegMetaData(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Gives 0 for a null wrapper, so native code receives an empty handle instead of a Java null.
   */
  protected static long getCPtr(FfmpegMetaData obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * It is synchronized so an explicit call and finalize cannot both free the object. The flag is
   * cleared before the native delete, and the handle is zeroed in every case, so a second call
   * does nothing. A wrapper built with cMemoryOwn false only has its handle zeroed.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        FfmpegdecoderLibJNI.delete_FfmpegMetaData(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int getBitRate() {
    return FfmpegdecoderLibJNI.FfmpegMetaData_getBitRate(swigCPtr, this);
  }

  public CodecID getAudioFormat() {
    // If the native int matches no constant, swigToEnum throws IllegalArgumentException.
    return CodecID.swigToEnum(FfmpegdecoderLibJNI.FfmpegMetaData_getAudioFormat(swigCPtr, this));
  }

  public int getSamplingrate() {
    return FfmpegdecoderLibJNI.FfmpegMetaData_getSamplingrate(swigCPtr, this);
  }

  public int getSamplingrateDSD() {
    return FfmpegdecoderLibJNI.FfmpegMetaData_getSamplingrateDSD(swigCPtr, this);
  }

  public int getBitCount() {
    return FfmpegdecoderLibJNI.FfmpegMetaData_getBitCount(swigCPtr, this);
  }

  public int getChannels() {
    return FfmpegdecoderLibJNI.FfmpegMetaData_getChannels(swigCPtr, this);
  }

  public long getDurationMillSeconds() {
    return FfmpegdecoderLibJNI.FfmpegMetaData_getDurationMillSeconds(swigCPtr, this);
  }

  public String getTitle() {
    return FfmpegdecoderLibJNI.FfmpegMetaData_getTitle(swigCPtr, this);
  }

  public String getAlbum() {
    return FfmpegdecoderLibJNI.FfmpegMetaData_getAlbum(swigCPtr, this);
  }

  public String getArtist() {
    return FfmpegdecoderLibJNI.FfmpegMetaData_getArtist(swigCPtr, this);
  }

  public String getDate() {
    return FfmpegdecoderLibJNI.FfmpegMetaData_getDate(swigCPtr, this);
  }

  public String getGenre() {
    return FfmpegdecoderLibJNI.FfmpegMetaData_getGenre(swigCPtr, this);
  }

  public String getTrack() {
    return FfmpegdecoderLibJNI.FfmpegMetaData_getTrack(swigCPtr, this);
  }

  public String getAlbumArtist() {
    return FfmpegdecoderLibJNI.FfmpegMetaData_getAlbumArtist(swigCPtr, this);
  }

  public String getDisc() {
    return FfmpegdecoderLibJNI.FfmpegMetaData_getDisc(swigCPtr, this);
  }

  public String getComposer() {
    return FfmpegdecoderLibJNI.FfmpegMetaData_getComposer(swigCPtr, this);
  }

  /**
   * A Bitmap, or null when the source has no picture.
   */
  public Object getCoverArt() {
    return FfmpegdecoderLibJNI.FfmpegMetaData_getCoverArt(swigCPtr, this);
  }

  /**
   * Codec of the audio stream; values after CODEC_ID_NONE are numbered in declaration order.
   */
  public enum CodecID {
    /**
     * The explicit 0 sets the shared counter to 1, so the next constants count up from there.
     * CODEC_ID_FLAC gets 11 and CODEC_ID_DSD_MSBF_PLANAR gets 18.
     */
    CODEC_ID_NONE(0),
    CODEC_ID_PCM_S16LE,
    CODEC_ID_PCM_S8,
    CODEC_ID_PCM_S32LE,
    CODEC_ID_PCM_S24LE,
    CODEC_ID_PCM_F32LE,
    CODEC_ID_MP3,
    CODEC_ID_AAC,
    CODEC_ID_VORBIS,
    CODEC_ID_WMAV1,
    CODEC_ID_WMAV2,
    CODEC_ID_FLAC,
    CODEC_ID_ALAC,
    CODEC_ID_WMAPRO,
    CODEC_ID_WMALOSSLESS,
    CODEC_ID_DSD_LSBF,
    CODEC_ID_DSD_MSBF,
    CODEC_ID_DSD_LSBF_PLANAR,
    CODEC_ID_DSD_MSBF_PLANAR;

    public final int swigValue() {
      return swigValue;
    }

    /**
     * The value is first tried as an array index, which works whenever a constant sits at its own
     * number, as every constant here does. Otherwise the constants are searched one by one.
     */
    public static CodecID swigToEnum(int swigValue) {
      CodecID[] swigValues = CodecID.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (CodecID swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException("No enum " + CodecID.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private CodecID() {
      // Takes the running counter and advances it, so each constant is one more than the one
      // before.
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private CodecID(int swigValue) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    private final int swigValue;

    /**
     * The counter lives in a nested class because an enum constructor cannot read the enum's own
     * non-constant static fields.
     */
    private static class SwigNext {
      private static int next = 0;
    }
  }

}
