/*
 * Declares the native entry points of an audio engine, plus the static up-call methods that native
 * code uses to reach Java callback objects. A wrapper class such as NeAudioInfo holds a native
 * address and forwards each call here as that address plus itself. Calls flow two ways. They go
 * down through the static native methods, and come back up through the SwigDirector_ methods,
 * which hand control to the Java overrides of IAudioDecoderCallback and IAudioPlayerCallback. The
 * static initializer must run successfully before any of this works, so the native library has to
 * be loaded before this class is first used.
 */
package jp.co.zenratix.neplayer.music.gen;

/**
 * Holds only static members and no instance state; every method is reached through the class name.
 */
public class NeAudioEngineLibJNI {

	/**
	 * Decoder callback entry points: the long is the native address of the callback object and the
	 * next argument is its Java wrapper. Passing the wrapper as a live reference keeps it
	 * reachable, so it cannot be finalized and its native object cannot be freed while the call is
	 * running.
	 */
	public final static native void IAudioDecoderCallback_close(long jarg1, IAudioDecoderCallback jarg1_) ;
	/**
	 * Each SwigExplicit twin is a second entry point for the same method, named after the class
	 * whose implementation it targets, so a Java override of a callback can still reach the native
	 * implementation without calling itself again.
	 */
	public final static native void IAudioDecoderCallback_closeSwigExplicitIAudioDecoderCallback(long jarg1, IAudioDecoderCallback jarg1_) ;
	/**
	 * The three ints come after the path in the order targetSampleRate, targetChannels,
	 * targetBits, as the matching up-call SwigDirector_IAudioDecoderCallback_open names them.
	 */
	public final static native void IAudioDecoderCallback_open(long jarg1, IAudioDecoderCallback jarg1_, String jarg2, int jarg3, int jarg4, int jarg5) ;
	public final static native void IAudioDecoderCallback_openSwigExplicitIAudioDecoderCallback(long jarg1, IAudioDecoderCallback jarg1_, String jarg2, int jarg3, int jarg4, int jarg5) ;
	public final static native boolean IAudioDecoderCallback_isEOF(long jarg1, IAudioDecoderCallback jarg1_) ;
	public final static native boolean IAudioDecoderCallback_isEOFSwigExplicitIAudioDecoderCallback(long jarg1, IAudioDecoderCallback jarg1_) ;
	public final static native int IAudioDecoderCallback_getPosition(long jarg1, IAudioDecoderCallback jarg1_) ;
	public final static native int IAudioDecoderCallback_getPositionSwigExplicitIAudioDecoderCallback(long jarg1, IAudioDecoderCallback jarg1_) ;
	/**
	 * The int is the seek position, passed through unchanged, named uiPos in the matching up-call.
	 */
	public final static native void IAudioDecoderCallback_seekTo(long jarg1, IAudioDecoderCallback jarg1_, int jarg2) ;
	public final static native void IAudioDecoderCallback_seekToSwigExplicitIAudioDecoderCallback(long jarg1, IAudioDecoderCallback jarg1_, int jarg2) ;
	public final static native int IAudioDecoderCallback_getDuration(long jarg1, IAudioDecoderCallback jarg1_) ;
	public final static native int IAudioDecoderCallback_getDurationSwigExplicitIAudioDecoderCallback(long jarg1, IAudioDecoderCallback jarg1_) ;
	public final static native int IAudioDecoderCallback_getInputChannels(long jarg1, IAudioDecoderCallback jarg1_) ;
	public final static native int IAudioDecoderCallback_getInputChannelsSwigExplicitIAudioDecoderCallback(long jarg1, IAudioDecoderCallback jarg1_) ;
	public final static native int IAudioDecoderCallback_getInputBitCount(long jarg1, IAudioDecoderCallback jarg1_) ;
	public final static native int IAudioDecoderCallback_getInputBitCountSwigExplicitIAudioDecoderCallback(long jarg1, IAudioDecoderCallback jarg1_) ;
	public final static native int IAudioDecoderCallback_getInputSamplingrate(long jarg1, IAudioDecoderCallback jarg1_) ;
	public final static native int IAudioDecoderCallback_getInputSamplingrateSwigExplicitIAudioDecoderCallback(long jarg1, IAudioDecoderCallback jarg1_) ;
	public final static native int IAudioDecoderCallback_getOutputChannels(long jarg1, IAudioDecoderCallback jarg1_) ;
	public final static native int IAudioDecoderCallback_getOutputChannelsSwigExplicitIAudioDecoderCallback(long jarg1, IAudioDecoderCallback jarg1_) ;
	public final static native int IAudioDecoderCallback_getOutputBitCount(long jarg1, IAudioDecoderCallback jarg1_) ;
	public final static native int IAudioDecoderCallback_getOutputBitCountSwigExplicitIAudioDecoderCallback(long jarg1, IAudioDecoderCallback jarg1_) ;
	public final static native int IAudioDecoderCallback_getOutputSamplingrate(long jarg1, IAudioDecoderCallback jarg1_) ;
	public final static native int IAudioDecoderCallback_getOutputSamplingrateSwigExplicitIAudioDecoderCallback(long jarg1, IAudioDecoderCallback jarg1_) ;
	/**
	 * Passes a second address and wrapper pair, this time for the NativeAudioBuffer, following the
	 * same convention as the receiver.
	 */
	public final static native void IAudioDecoderCallback_getBufferData(long jarg1, IAudioDecoderCallback jarg1_, long jarg2, NativeAudioBuffer jarg2_) ;
	public final static native void IAudioDecoderCallback_getBufferDataSwigExplicitIAudioDecoderCallback(long jarg1, IAudioDecoderCallback jarg1_, long jarg2, NativeAudioBuffer jarg2_) ;
	/**
	 * Each type has a delete_ function, which frees a native object given only its address, and a
	 * new_ function, which returns the address of a fresh one. A wrapper must call delete_ at most
	 * once per address, which is why NeAudioInfo.delete zeroes its pointer afterwards.
	 */
	public final static native void delete_IAudioDecoderCallback(long jarg1) ;
	public final static native long new_IAudioDecoderCallback() ;
	/**
	 * Binds a Java callback object to the native object at cptr, so native calls on it come back
	 * through the SwigDirector_ methods below. mem_own records whether Java owns the native
	 * memory, and weak_global chooses between a weak and a strong JNI global reference to obj. A
	 * weak reference lets the garbage collector reclaim obj; a strong one keeps it alive.
	 */
	public final static native void IAudioDecoderCallback_director_connect(IAudioDecoderCallback obj, long cptr, boolean mem_own, boolean weak_global);
	/**
	 * take_or_release shifts ownership of the native object between the Java wrapper and native
	 * code after the connection has been made.
	 */
	public final static native void IAudioDecoderCallback_change_ownership(IAudioDecoderCallback obj, long cptr, boolean take_or_release);
	/**
	 * Player callback entry points for completion, seek completion with an int position, and error
	 * with an int code. They follow the same address and wrapper convention and have the same
	 * explicit twins as the decoder callback.
	 */
	public final static native void IAudioPlayerCallback_onCompletion(long jarg1, IAudioPlayerCallback jarg1_) ;
	public final static native void IAudioPlayerCallback_onCompletionSwigExplicitIAudioPlayerCallback(long jarg1, IAudioPlayerCallback jarg1_) ;
	public final static native void IAudioPlayerCallback_onSeekComplete(long jarg1, IAudioPlayerCallback jarg1_, int jarg2) ;
	public final static native void IAudioPlayerCallback_onSeekCompleteSwigExplicitIAudioPlayerCallback(long jarg1, IAudioPlayerCallback jarg1_, int jarg2) ;
	public final static native void IAudioPlayerCallback_onError(long jarg1, IAudioPlayerCallback jarg1_, int jarg2) ;
	public final static native void IAudioPlayerCallback_onErrorSwigExplicitIAudioPlayerCallback(long jarg1, IAudioPlayerCallback jarg1_, int jarg2) ;
	public final static native void delete_IAudioPlayerCallback(long jarg1) ;
	public final static native long new_IAudioPlayerCallback() ;
	public final static native void IAudioPlayerCallback_director_connect(IAudioPlayerCallback obj, long cptr, boolean mem_own, boolean weak_global);
	public final static native void IAudioPlayerCallback_change_ownership(IAudioPlayerCallback obj, long cptr, boolean take_or_release);
	/**
	 * writeData takes a caller-owned byte array and two int bounds and returns an int, and the
	 * other two calls report ints from the buffer at jarg1.
	 */
	public final static native int NativeAudioBuffer_getBufferLength(long jarg1, NativeAudioBuffer jarg1_) ;
	public final static native int NativeAudioBuffer_getCurrentPosition(long jarg1, NativeAudioBuffer jarg1_) ;
	public final static native int NativeAudioBuffer_writeData(long jarg1, NativeAudioBuffer jarg1_, byte[] jarg2, int jarg3, int jarg4) ;
	public final static native void delete_NativeAudioBuffer(long jarg1) ;
	public final static native long new_NativeAudioBuffer() ;
	/**
	 * NeAudioInfo entry points. readFile and getCoverArt return raw ints that the wrapper maps to
	 * NeResultCode, and getAudioFormat's int is mapped to NeAudioFormat. The String getters return
	 * Java strings made on the native side.
	 */
	public final static native int NeAudioInfo_readFile(long jarg1, NeAudioInfo jarg1_, String jarg2, int jarg3) ;
	public final static native String NeAudioInfo_getTitle(long jarg1, NeAudioInfo jarg1_) ;
	public final static native String NeAudioInfo_getArtist(long jarg1, NeAudioInfo jarg1_) ;
	public final static native String NeAudioInfo_getAlbum(long jarg1, NeAudioInfo jarg1_) ;
	public final static native String NeAudioInfo_getAlbumArtist(long jarg1, NeAudioInfo jarg1_) ;
	public final static native String NeAudioInfo_getComment(long jarg1, NeAudioInfo jarg1_) ;
	public final static native String NeAudioInfo_getDate(long jarg1, NeAudioInfo jarg1_) ;
	public final static native String NeAudioInfo_getGenre(long jarg1, NeAudioInfo jarg1_) ;
	public final static native String NeAudioInfo_getVariantBitrate(long jarg1, NeAudioInfo jarg1_) ;
	public final static native String NeAudioInfo_getDisc(long jarg1, NeAudioInfo jarg1_) ;
	public final static native String NeAudioInfo_getComposer(long jarg1, NeAudioInfo jarg1_) ;
	public final static native String NeAudioInfo_getEncodedBy(long jarg1, NeAudioInfo jarg1_) ;
	public final static native String NeAudioInfo_getTrack(long jarg1, NeAudioInfo jarg1_) ;
	public final static native String NeAudioInfo_getLanguage(long jarg1, NeAudioInfo jarg1_) ;
	public final static native String NeAudioInfo_getCopyright(long jarg1, NeAudioInfo jarg1_) ;
	public final static native String NeAudioInfo_getPerformer(long jarg1, NeAudioInfo jarg1_) ;
	public final static native String NeAudioInfo_getPublisher(long jarg1, NeAudioInfo jarg1_) ;
	public final static native String NeAudioInfo_getEncoder(long jarg1, NeAudioInfo jarg1_) ;
	public final static native String NeAudioInfo_getServiceName(long jarg1, NeAudioInfo jarg1_) ;
	public final static native String NeAudioInfo_getServiceProvider(long jarg1, NeAudioInfo jarg1_) ;
	public final static native String NeAudioInfo_getCreationTime(long jarg1, NeAudioInfo jarg1_) ;
	public final static native int NeAudioInfo_getChannels(long jarg1, NeAudioInfo jarg1_) ;
	public final static native int NeAudioInfo_getBitCount(long jarg1, NeAudioInfo jarg1_) ;
	public final static native int NeAudioInfo_getBitRate(long jarg1, NeAudioInfo jarg1_) ;
	public final static native int NeAudioInfo_getSamplingrate(long jarg1, NeAudioInfo jarg1_) ;
	public final static native long NeAudioInfo_getDuration(long jarg1, NeAudioInfo jarg1_) ;
	public final static native int NeAudioInfo_getDurationMillSeconds(long jarg1, NeAudioInfo jarg1_) ;
	public final static native int NeAudioInfo_getCoverArtSize(long jarg1, NeAudioInfo jarg1_) ;
	/**
	 * Copies into the caller's byte array. The wrapper passes offset as jarg3 and maxSize as
	 * jarg4.
	 */
	public final static native int NeAudioInfo_getCoverArt(long jarg1, NeAudioInfo jarg1_, byte[] jarg2, int jarg3, int jarg4) ;
	public final static native String NeAudioInfo_getTag(long jarg1, NeAudioInfo jarg1_, String jarg2) ;
	public final static native String NeAudioInfo_getFilename(long jarg1, NeAudioInfo jarg1_) ;
	public final static native int NeAudioInfo_getAudioFormat(long jarg1, NeAudioInfo jarg1_) ;
	public final static native void delete_NeAudioInfo(long jarg1) ;
	public final static native long new_NeAudioInfo() ;
	/**
	 * NeAudioPlayer entry points. Most return an int status, while isPlaying returns a boolean.
	 */
	public final static native int NeAudioPlayer_getOutputSampleRate(long jarg1, NeAudioPlayer jarg1_) ;
	public final static native int NeAudioPlayer_init(long jarg1, NeAudioPlayer jarg1_, int jarg2, int jarg3) ;
	public final static native int NeAudioPlayer_setDataSource(long jarg1, NeAudioPlayer jarg1_, String jarg2) ;
	public final static native int NeAudioPlayer_prepare(long jarg1, NeAudioPlayer jarg1_) ;
	public final static native int NeAudioPlayer_setLooping(long jarg1, NeAudioPlayer jarg1_, boolean jarg2) ;
	public final static native int NeAudioPlayer_play(long jarg1, NeAudioPlayer jarg1_) ;
	public final static native boolean NeAudioPlayer_isPlaying(long jarg1, NeAudioPlayer jarg1_) ;
	public final static native int NeAudioPlayer_stop(long jarg1, NeAudioPlayer jarg1_) ;
	public final static native int NeAudioPlayer_pause(long jarg1, NeAudioPlayer jarg1_) ;
	public final static native int NeAudioPlayer_getDuration(long jarg1, NeAudioPlayer jarg1_) ;
	public final static native int NeAudioPlayer_getCurrentPosition(long jarg1, NeAudioPlayer jarg1_) ;
	public final static native int NeAudioPlayer_seekTo(long jarg1, NeAudioPlayer jarg1_, int jarg2) ;
	public final static native int NeAudioPlayer_release(long jarg1, NeAudioPlayer jarg1_) ;
	public final static native int NeAudioPlayer_setVolume(long jarg1, NeAudioPlayer jarg1_, float jarg2, float jarg3) ;
	/**
	 * Only the callback's address crosses into native code. The wrapper argument guards the Java
	 * object for the length of this call only.
	 */
	public final static native void NeAudioPlayer_setAudioDecoderCallback(long jarg1, NeAudioPlayer jarg1_, long jarg2, IAudioDecoderCallback jarg2_) ;
	public final static native void NeAudioPlayer_setAudioPlayerCallback(long jarg1, NeAudioPlayer jarg1_, long jarg2, IAudioPlayerCallback jarg2_) ;
	public final static native void delete_NeAudioPlayer(long jarg1) ;
	public final static native long new_NeAudioPlayer() ;
	/**
	 * NeResampler is built from six ints. process works on a caller-owned byte array with two int
	 * bounds, and calcOutputBufferSize maps one int to another.
	 */
	public final static native int NeResampler_calcOutputBufferSize(long jarg1, NeResampler jarg1_, int jarg2) ;
	public final static native int NeResampler_process(long jarg1, NeResampler jarg1_, int jarg2, byte[] jarg3, int jarg4, int jarg5) ;
	public final static native void delete_NeResampler(long jarg1) ;
	public final static native long new_NeResampler(int jarg1, int jarg2, int jarg3, int jarg4, int jarg5, int jarg6) ;
	/**
	 * Unlike the other factories, the spectrum analyzer factory takes a decoder callback as an
	 * address and wrapper pair. analyze writes into a caller-owned float array with two int
	 * bounds.
	 */
	public final static native long new_NeSpectrumAnalyzer(long jarg1, IAudioDecoderCallback jarg1_) ;
	public final static native int NeSpectrumAnalyzer_open(long jarg1, NeSpectrumAnalyzer jarg1_, String jarg2) ;
	public final static native int NeSpectrumAnalyzer_close(long jarg1, NeSpectrumAnalyzer jarg1_) ;
	public final static native int NeSpectrumAnalyzer_getSamplingrate(long jarg1, NeSpectrumAnalyzer jarg1_) ;
	public final static native int NeSpectrumAnalyzer_getWindowSize(long jarg1, NeSpectrumAnalyzer jarg1_) ;
	public final static native int NeSpectrumAnalyzer_analyze(long jarg1, NeSpectrumAnalyzer jarg1_, int jarg2, float[] jarg3, int jarg4, int jarg5) ;
	public final static native int NeSpectrumAnalyzer_calcOutBufferLength(long jarg1, NeSpectrumAnalyzer jarg1_) ;
	public final static native void delete_NeSpectrumAnalyzer(long jarg1) ;
	/**
	 * Private, and called only from the static initializer below.
	 */
	private final static native void swig_module_init();
	
    static {
        // Runs once, when the class is initialized and before any other member can be used. If the
        // native library is not loaded by then, this call throws UnsatisfiedLinkError, class
        // initialization fails, and every later use of the class throws NoClassDefFoundError.
        swig_module_init();
    }

    /**
     * Up-calls from native code: each SwigDirector_ method receives the Java callback object and
     * calls its instance method, so virtual dispatch selects the subclass override. An exception
     * thrown by the override returns to the native caller as a pending JNI exception.
     */
    public static void SwigDirector_IAudioDecoderCallback_close(IAudioDecoderCallback self) {
      self.close();
    }

    /**
     * The path and the three target values are passed to the override unchanged.
     */
    public static void SwigDirector_IAudioDecoderCallback_open(IAudioDecoderCallback self, String path, int targetSampleRate, int targetChannels, int targetBits) {
      self.open(path, targetSampleRate, targetChannels, targetBits);
    }

    public static boolean SwigDirector_IAudioDecoderCallback_isEOF(IAudioDecoderCallback self) {
      return self.isEOF();
    }

    public static int SwigDirector_IAudioDecoderCallback_getPosition(IAudioDecoderCallback self) {
      return self.getPosition();
    }

    /**
     * uiPos goes to the override as a plain int, with no range check here.
     */
    public static void SwigDirector_IAudioDecoderCallback_seekTo(IAudioDecoderCallback self, int uiPos) {
      self.seekTo(uiPos);
    }

    public static int SwigDirector_IAudioDecoderCallback_getDuration(IAudioDecoderCallback self) {
      return self.getDuration();
    }

    public static int SwigDirector_IAudioDecoderCallback_getInputChannels(IAudioDecoderCallback self) {
      return self.getInputChannels();
    }

    public static int SwigDirector_IAudioDecoderCallback_getInputBitCount(IAudioDecoderCallback self) {
      return self.getInputBitCount();
    }

    public static int SwigDirector_IAudioDecoderCallback_getInputSamplingrate(IAudioDecoderCallback self) {
      return self.getInputSamplingrate();
    }

    public static int SwigDirector_IAudioDecoderCallback_getOutputChannels(IAudioDecoderCallback self) {
      return self.getOutputChannels();
    }

    public static int SwigDirector_IAudioDecoderCallback_getOutputBitCount(IAudioDecoderCallback self) {
      return self.getOutputBitCount();
    }

    public static int SwigDirector_IAudioDecoderCallback_getOutputSamplingrate(IAudioDecoderCallback self) {
      return self.getOutputSamplingrate();
    }

    /**
     * A zero address becomes null, so the override must handle a null buffer. A nonzero address is
     * wrapped in a NativeAudioBuffer built with false as its second argument. In NeAudioInfo's
     * matching constructor that argument is the ownership flag, which delete() checks before
     * freeing.
     */
    public static void SwigDirector_IAudioDecoderCallback_getBufferData(IAudioDecoderCallback self, long swigCPtr) {
      self.getBufferData(swigCPtr == 0 ? null : new NativeAudioBuffer(swigCPtr, false));
    }

    /**
     * Player up-calls pass the completion, seek position and error code to the Java override
     * without changing them.
     */
    public static void SwigDirector_IAudioPlayerCallback_onCompletion(IAudioPlayerCallback self) {
      self.onCompletion();
    }

    public static void SwigDirector_IAudioPlayerCallback_onSeekComplete(IAudioPlayerCallback self, int position) {
      self.onSeekComplete(position);
    }

    public static void SwigDirector_IAudioPlayerCallback_onError(IAudioPlayerCallback self, int what) {
      self.onError(what);
    }

}
