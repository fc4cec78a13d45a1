/*
 * Declares the static native entry points behind this package's wrapper classes: one for each
 * constructor, destructor, method and field accessor, each named by type and member. An instance
 * call takes the native handle first and the owning Java object second. Because the object is a
 * live argument, it stays reachable for the whole call. Object arguments travel as the same
 * handle-plus-object pair. Constructors return a new handle as a long, and destructors take one.
 * Two plain static methods near the end route calls from native code back into Java
 * CustomInputStream objects.
 */
package jp.co.zenratix.ffmpeg.gen;

public class FfmpegdecoderLibJNI {

	static {
		// Runs once, when the class is first initialized, so native setup happens before any
		// native method here can be called.
		swig_module_init();
	}

	/**
	 * Entry points for CustomInputStream: allocation, release, the read and seek callbacks, and
	 * two calls that link a Java object to its native half.
	 */
	public final static native long new_CustomInputStream();

	public final static native void delete_CustomInputStream(long jarg1);

	/**
	 * The buffer is passed as an untyped Object and the int result comes back from native code;
	 * the Java side does no checks.
	 */
	public final static native int CustomInputStream_readCallback(long jarg1, CustomInputStream jarg1_, Object jarg2, int jarg3);

	public final static native long CustomInputStream_seekCallback(long jarg1, CustomInputStream jarg1_, long jarg2, int jarg3);

	/**
	 * Unlike the other calls here, this one and director_connect take the Java object first,
	 * followed by the handle and boolean flags.
	 */
	public final static native void CustomInputStream_change_ownership(CustomInputStream jarg1, long jarg2, boolean jarg3);

	public final static native void CustomInputStream_director_connect(CustomInputStream obj, long cptr, boolean mem_own, boolean weak_global);

	/**
	 * These SwigExplicit variants take the same arguments as readCallback and seekCallback but are
	 * separate native entry points.
	 */
	public final static native int CustomInputStream_readCallbackSwigExplicitCustomInputStream(long jarg1, CustomInputStream jarg1_, Object jarg2, int jarg3);

	public final static native long CustomInputStream_seekCallbackSwigExplicitCustomInputStream(long jarg1, CustomInputStream jarg1_, long jarg2, int jarg3);

	/**
	 * FfmpegMetaData accessors: each takes only the handle pair and returns an int, a long, a
	 * String or an Object.
	 */
	public final static native long new_FfmpegMetaData();

	public final static native void delete_FfmpegMetaData(long jarg1);

	public final static native int FfmpegMetaData_getBitRate(long jarg1, FfmpegMetaData jarg1_);

	public final static native int FfmpegMetaData_getAudioFormat(long jarg1, FfmpegMetaData jarg1_);

	public final static native int FfmpegMetaData_getSamplingrate(long jarg1, FfmpegMetaData jarg1_);

	public final static native int FfmpegMetaData_getSamplingrateDSD(long jarg1, FfmpegMetaData jarg1_);

	public final static native int FfmpegMetaData_getBitCount(long jarg1, FfmpegMetaData jarg1_);

	public final static native int FfmpegMetaData_getChannels(long jarg1, FfmpegMetaData jarg1_);

	/**
	 * The only long-valued getter of this group; every other numeric getter returns an int.
	 */
	public final static native long FfmpegMetaData_getDurationMillSeconds(long jarg1, FfmpegMetaData jarg1_);

	public final static native String FfmpegMetaData_getTitle(long jarg1, FfmpegMetaData jarg1_);

	public final static native String FfmpegMetaData_getAlbum(long jarg1, FfmpegMetaData jarg1_);

	public final static native String FfmpegMetaData_getArtist(long jarg1, FfmpegMetaData jarg1_);

	public final static native String FfmpegMetaData_getDate(long jarg1, FfmpegMetaData jarg1_);

	public final static native String FfmpegMetaData_getGenre(long jarg1, FfmpegMetaData jarg1_);

	public final static native String FfmpegMetaData_getTrack(long jarg1, FfmpegMetaData jarg1_);

	public final static native String FfmpegMetaData_getAlbumArtist(long jarg1, FfmpegMetaData jarg1_);

	public final static native String FfmpegMetaData_getDisc(long jarg1, FfmpegMetaData jarg1_);

	public final static native String FfmpegMetaData_getComposer(long jarg1, FfmpegMetaData jarg1_);

	/**
	 * Returns an Object, so the concrete type of the cover art is fixed by native code, not by
	 * this signature.
	 */
	public final static native Object FfmpegMetaData_getCoverArt(long jarg1, FfmpegMetaData jarg1_);

	/**
	 * Entry points behind FfmpegMetaDataRetriever; getMetaData returns a raw handle, which the
	 * wrapper turns into null when it is 0.
	 */
	public final static native long new_FfmpegMetaDataRetriever();

	public final static native void delete_FfmpegMetaDataRetriever(long jarg1);

	public final static native int FfmpegMetaDataRetriever_open(long jarg1, FfmpegMetaDataRetriever jarg1_, String jarg2);

	/**
	 * The stream travels as its handle followed by the CustomInputStream object, after the
	 * retriever's own pair.
	 */
	public final static native int FfmpegMetaDataRetriever_openStream(long jarg1, FfmpegMetaDataRetriever jarg1_, long jarg2, CustomInputStream jarg2_);

	public final static native int FfmpegMetaDataRetriever_parse(long jarg1, FfmpegMetaDataRetriever jarg1_, int jarg2);

	public final static native long FfmpegMetaDataRetriever_getMetaData(long jarg1, FfmpegMetaDataRetriever jarg1_);

	/**
	 * FfmpegAudioFormat exposes five int fields, each as a get and set pair on the same handle.
	 */
	public final static native long new_FfmpegAudioFormat();

	public final static native void delete_FfmpegAudioFormat(long jarg1);

	public final static native int FfmpegAudioFormat_sampleFormat_get(long jarg1, FfmpegAudioFormat jarg1_);

	public final static native void FfmpegAudioFormat_sampleFormat_set(long jarg1, FfmpegAudioFormat jarg1_, int jarg2);

	public final static native int FfmpegAudioFormat_subSize_get(long jarg1, FfmpegAudioFormat jarg1_);

	public final static native void FfmpegAudioFormat_subSize_set(long jarg1, FfmpegAudioFormat jarg1_, int jarg2);

	public final static native int FfmpegAudioFormat_channels_get(long jarg1, FfmpegAudioFormat jarg1_);

	public final static native void FfmpegAudioFormat_channels_set(long jarg1, FfmpegAudioFormat jarg1_, int jarg2);

	public final static native int FfmpegAudioFormat_channelLayout_get(long jarg1, FfmpegAudioFormat jarg1_);

	public final static native void FfmpegAudioFormat_channelLayout_set(long jarg1, FfmpegAudioFormat jarg1_, int jarg2);

	public final static native int FfmpegAudioFormat_samplingRate_get(long jarg1, FfmpegAudioFormat jarg1_);

	public final static native void FfmpegAudioFormat_samplingRate_set(long jarg1, FfmpegAudioFormat jarg1_, int jarg2);

	/**
	 * Entry points for FfmpegDecoder: open by path or by stream, close, seek, prepare, decode and
	 * buffer reads.
	 */
	public final static native long new_FfmpegDecoder();

	public final static native void delete_FfmpegDecoder(long jarg1);

	public final static native int FfmpegDecoder_open(long jarg1, FfmpegDecoder jarg1_, String jarg2);

	public final static native int FfmpegDecoder_openStream(long jarg1, FfmpegDecoder jarg1_, long jarg2, CustomInputStream jarg2_);

	public final static native void FfmpegDecoder_close(long jarg1, FfmpegDecoder jarg1_);

	public final static native int FfmpegDecoder_getMinDecodeSize(long jarg1, FfmpegDecoder jarg1_);

	/**
	 * Both createMetaData and decode return a handle as a long rather than a wrapper object; the
	 * caller must build the wrapper.
	 */
	public final static native long FfmpegDecoder_createMetaData(long jarg1, FfmpegDecoder jarg1_);

	public final static native long FfmpegDecoder_getDecodePosition(long jarg1, FfmpegDecoder jarg1_);

	/**
	 * seek takes a long position and a boolean flag and returns an int.
	 */
	public final static native int FfmpegDecoder_seek(long jarg1, FfmpegDecoder jarg1_, long jarg2, boolean jarg3);

	/**
	 * prepare has two overloads, told apart by the __SWIG_0 and __SWIG_1 suffixes; the second adds
	 * one int after the format pair.
	 */
	public final static native void FfmpegDecoder_prepare__SWIG_0(long jarg1, FfmpegDecoder jarg1_, long jarg2, FfmpegAudioFormat jarg2_);

	public final static native void FfmpegDecoder_prepare__SWIG_1(long jarg1, FfmpegDecoder jarg1_, long jarg2, FfmpegAudioFormat jarg2_, int jarg3);

	public final static native long FfmpegDecoder_decode(long jarg1, FfmpegDecoder jarg1_);

	/**
	 * As with the resampler, the destination buffer is an untyped Object with an int offset and
	 * count.
	 */
	public final static native int FfmpegDecoder_getBuffer(long jarg1, FfmpegDecoder jarg1_, Object jarg2, int jarg3, int jarg4);

	public final static native int FfmpegDecoder_getBufferSize(long jarg1, FfmpegDecoder jarg1_);

	/**
	 * DecodeResult fields finish, updateMetaData and result, each with a get and set pair.
	 */
	public final static native boolean DecodeResult_finish_get(long jarg1, DecodeResult jarg1_);

	public final static native void DecodeResult_finish_set(long jarg1, DecodeResult jarg1_, boolean jarg2);

	public final static native boolean DecodeResult_updateMetaData_get(long jarg1, DecodeResult jarg1_);

	public final static native void DecodeResult_updateMetaData_set(long jarg1, DecodeResult jarg1_, boolean jarg2);

	public final static native int DecodeResult_result_get(long jarg1, DecodeResult jarg1_);

	public final static native void DecodeResult_result_set(long jarg1, DecodeResult jarg1_, int jarg2);

	public final static native long new_DecodeResult();

	public final static native void delete_DecodeResult(long jarg1);

	/**
	 * FfmpegEqualizerBand has three float fields and one boolean, each read and written through
	 * its own pair.
	 */
	public final static native float FfmpegEqualizerBand_freq_get(long jarg1, FfmpegEqualizerBand jarg1_);

	public final static native void FfmpegEqualizerBand_freq_set(long jarg1, FfmpegEqualizerBand jarg1_, float jarg2);

	public final static native float FfmpegEqualizerBand_q_get(long jarg1, FfmpegEqualizerBand jarg1_);

	public final static native void FfmpegEqualizerBand_q_set(long jarg1, FfmpegEqualizerBand jarg1_, float jarg2);

	public final static native float FfmpegEqualizerBand_gain_get(long jarg1, FfmpegEqualizerBand jarg1_);

	public final static native void FfmpegEqualizerBand_gain_set(long jarg1, FfmpegEqualizerBand jarg1_, float jarg2);

	public final static native boolean FfmpegEqualizerBand_enabled_get(long jarg1, FfmpegEqualizerBand jarg1_);

	public final static native void FfmpegEqualizerBand_enabled_set(long jarg1, FfmpegEqualizerBand jarg1_, boolean jarg2);

	public final static native long new_FfmpegEqualizerBand();

	public final static native void delete_FfmpegEqualizerBand(long jarg1);

	/**
	 * An equalizer is built from a format handle pair plus one int; the wrapper must supply both.
	 */
	public final static native long new_FfmpegEqualizer(long jarg1, FfmpegAudioFormat jarg1_, int jarg2);

	public final static native void delete_FfmpegEqualizer(long jarg1);

	/**
	 * getBandItem returns a band as a raw handle, while setBandItem takes an int index and a band
	 * handle pair and returns an int.
	 */
	public final static native long FfmpegEqualizer_getBandItem(long jarg1, FfmpegEqualizer jarg1_, int jarg2);

	public final static native int FfmpegEqualizer_setBandItem(long jarg1, FfmpegEqualizer jarg1_, int jarg2, long jarg3, FfmpegEqualizerBand jarg3_);

	/**
	 * Gain and balance are floats whose setters return an int from native code.
	 */
	public final static native float FfmpegEqualizer_getGain(long jarg1, FfmpegEqualizer jarg1_);

	public final static native int FfmpegEqualizer_setGain(long jarg1, FfmpegEqualizer jarg1_, float jarg2);

	public final static native float FfmpegEqualizer_getBalance(long jarg1, FfmpegEqualizer jarg1_);

	public final static native int FfmpegEqualizer_setBalance(long jarg1, FfmpegEqualizer jarg1_, float jarg2);

	public final static native int FfmpegEqualizer_getBandCount(long jarg1, FfmpegEqualizer jarg1_);

	public final static native int FfmpegEqualizer_setup(long jarg1, FfmpegEqualizer jarg1_);

	/**
	 * getAudioFormat returns a raw handle, not an FfmpegAudioFormat object.
	 */
	public final static native long FfmpegEqualizer_getAudioFormat(long jarg1, FfmpegEqualizer jarg1_);

	/**
	 * process, getBufferSize and getBuffer mirror the resampler's signatures: an Object buffer
	 * with int offset and counts.
	 */
	public final static native int FfmpegEqualizer_process(long jarg1, FfmpegEqualizer jarg1_, Object jarg2, int jarg3, int jarg4, int jarg5);

	public final static native int FfmpegEqualizer_getBufferSize(long jarg1, FfmpegEqualizer jarg1_);

	public final static native int FfmpegEqualizer_getBuffer(long jarg1, FfmpegEqualizer jarg1_, Object jarg2, int jarg3, int jarg4);

	public final static native long new_FfmpegSpectrumAnalyzer();

	public final static native void delete_FfmpegSpectrumAnalyzer(long jarg1);

	/**
	 * The two float arrays are passed with separate int offsets; the final int is the offset into
	 * the output array.
	 */
	public final static native void FfmpegSpectrumAnalyzer_analyze(long jarg1, FfmpegSpectrumAnalyzer jarg1_, float[] jarg2, int jarg3, int jarg4, int jarg5, int jarg6, float[] jarg7,
			int jarg8);

	public final static native int FfmpegSpectrumAnalyzer_calcInputBufferLength(long jarg1, FfmpegSpectrumAnalyzer jarg1_, int jarg2, int jarg3);

	public final static native int FfmpegSpectrumAnalyzer_calcOutBufferLength(long jarg1, FfmpegSpectrumAnalyzer jarg1_);

	/**
	 * The resampler is built from two format handle pairs, input first, then output.
	 */
	public final static native long new_FfmpegResampler(long jarg1, FfmpegAudioFormat jarg1_, long jarg2, FfmpegAudioFormat jarg2_);

	public final static native void delete_FfmpegResampler(long jarg1);

	public final static native int FfmpegResampler_process(long jarg1, FfmpegResampler jarg1_, Object jarg2, int jarg3, int jarg4, int jarg5);

	public final static native long FfmpegResampler_convertPosition(long jarg1, FfmpegResampler jarg1_, long jarg2);

	public final static native int FfmpegResampler_getBufferSize(long jarg1, FfmpegResampler jarg1_);

	public final static native int FfmpegResampler_getBuffer(long jarg1, FfmpegResampler jarg1_, Object jarg2, int jarg3, int jarg4);

	/**
	 * Native code calls this with the Java object itself; a normal virtual call dispatches to
	 * readCallback, so a subclass override runs.
	 */
	public static int SwigDirector_CustomInputStream_readCallback(CustomInputStream jself, Object jarg1, int jarg2) {
		return jself.readCallback(jarg1, jarg2);
	}

	/**
	 * The seek counterpart: it forwards the long position and int argument to seekCallback on the
	 * given object.
	 */
	public static long SwigDirector_CustomInputStream_seekCallback(CustomInputStream jself, long jarg1, int jarg2) {
		return jself.seekCallback(jarg1, jarg2);
	}

	/**
	 * Private, so only this class's static initializer calls it.
	 */
	private final static native void swig_module_init();
}
