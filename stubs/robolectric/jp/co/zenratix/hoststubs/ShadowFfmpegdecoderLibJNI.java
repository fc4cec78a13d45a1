// Stands in for the native library ffmpegdecoder (with the FFmpeg libraries it loads) on the test host:
// gives Java bodies to the natives of FfmpegdecoderLibJNI that the app calls: decoder, metadata and its
// retriever, custom input stream, resampler, equalizer and spectrum analyzer.
package jp.co.zenratix.hoststubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import jp.co.zenratix.ffmpeg.gen.CustomInputStream;
import jp.co.zenratix.ffmpeg.gen.DecodeResult;
import jp.co.zenratix.ffmpeg.gen.FfmpegAudioFormat;
import jp.co.zenratix.ffmpeg.gen.FfmpegDecoder;
import jp.co.zenratix.ffmpeg.gen.FfmpegEqualizer;
import jp.co.zenratix.ffmpeg.gen.FfmpegEqualizerBand;
import jp.co.zenratix.ffmpeg.gen.FfmpegMetaData;
import jp.co.zenratix.ffmpeg.gen.FfmpegMetaDataRetriever;
import jp.co.zenratix.ffmpeg.gen.FfmpegResampler;
import jp.co.zenratix.ffmpeg.gen.FfmpegSpectrumAnalyzer;
import jp.co.zenratix.ffmpeg.gen.FfmpegdecoderLibJNI;

@Implements(value = FfmpegdecoderLibJNI.class, isInAndroidSdk = false)
public class ShadowFfmpegdecoderLibJNI {
    private static final int SAMPLE_FMT_DSD = 12;
    private static final int ERROR = -1;

    static final class Format {
        int sampleFormat = -1;
        int subSize;
        int channels;
        int channelLayout;
        int samplingRate;

        Format copy() {
            Format f = new Format();
            f.sampleFormat = sampleFormat;
            f.subSize = subSize;
            f.channels = channels;
            f.channelLayout = channelLayout;
            f.samplingRate = samplingRate;
            return f;
        }

        int kind() {
            return Pcm.kindOf(sampleFormat);
        }

        int frameBytes() {
            return channels * subSize;
        }

        float get(ByteBuffer b, int frameBase, int c) {
            return Pcm.get(b, frameBase + c * subSize, kind(), subSize);
        }

        void put(ByteBuffer b, int frameBase, int c, float v) {
            Pcm.put(b, frameBase + c * subSize, kind(), subSize, subSize * 8, v);
        }
    }

    static final class Result {
        int result;
    }

    static final class Decoder {
        AudioFiles.Src src;
        AudioFiles.Reader reader;
        long metaHandle;
        Format out;
        int chunk;
        Pcm.Linear linear;
        float[] in = new float[0];
        byte[] dsd = new byte[0];
        byte[] pending = new byte[0];
        int pendingLen;
        /** Frame index, at the output frame rate, of the first pending byte. */
        long frontFrame;
        boolean eof;

        /** DoP output keeps the DSD bytes, one frame per byte and channel. */
        boolean isDsd() {
            return out.sampleFormat == SAMPLE_FMT_DSD;
        }

        int frameRate() {
            return isDsd() ? reader.rate : out.samplingRate;
        }

        void reserve(int bytes) {
            if (pending.length < pendingLen + bytes) {
                byte[] grown = new byte[Math.max(pendingLen + bytes, pending.length * 2)];
                System.arraycopy(pending, 0, grown, 0, pendingLen);
                pending = grown;
            }
        }

        void fill() throws IOException {
            final int step = 4096;
            int ch = reader.channels;
            int outCh = out.channels;
            while (!eof && pendingLen < chunk) {
                if (isDsd()) {
                    if (dsd.length < step * ch) {
                        dsd = new byte[step * ch];
                    }
                    int n = ((AudioFiles.DsfReader) reader).readDsd(dsd, step);
                    if (n < 0) {
                        eof = true;
                        break;
                    }
                    reserve(n * outCh);
                    for (int f = 0; f < n; f++) {
                        for (int c = 0; c < outCh; c++) {
                            pending[pendingLen++] = dsd[f * ch + c % ch];
                        }
                    }
                    continue;
                }
                if (in.length < step * ch) {
                    in = new float[step * ch];
                }
                int n = reader.read(in, step);
                if (n < 0) {
                    eof = true;
                    break;
                }
                float[] x = Pcm.mapChannels(in, n, ch, outCh);
                if (linear != null) {
                    x = linear.process(x, n);
                    n = x.length / outCh;
                }
                int fb = out.frameBytes();
                reserve(n * fb);
                ByteBuffer b = ByteBuffer.wrap(pending).order(ByteOrder.LITTLE_ENDIAN);
                for (int f = 0; f < n; f++, pendingLen += fb) {
                    for (int c = 0; c < outCh; c++) {
                        out.put(b, pendingLen, c, x[f * outCh + c]);
                    }
                }
            }
        }

        void close() {
            if (src != null) {
                src.close();
                src = null;
            }
            pendingLen = 0;
        }
    }

    static final class Retriever {
        File file;
        AudioFiles.Meta meta;
        long metaHandle;
    }

    static final class Resampler {
        Format in;
        Format out;
        Pcm.Linear linear;
        byte[] result = new byte[0];
        int resultLen;
    }

    static final class Band {
        float freq;
        float q;
        float gain;
        boolean enabled;
    }

    static final class Equalizer {
        Format format;
        Band[] bands;
        float gain;
        float balance;
        /** Per active band b0, b1, b2, a1, a2 (a0 = 1); null until setup. */
        double[][] coefficients;
        /** Per band and channel x1, x2, y1, y2. */
        double[][][] state;
        byte[] result = new byte[0];
        int resultLen;
    }

    /** Magnitude spectrum of the last FFT_SIZE frames, channels mixed, in dB. */
    static final class Spectrum {
        static final int FFT_SIZE = 2048;
        final double[] re = new double[FFT_SIZE];
        final double[] im = new double[FFT_SIZE];
    }

    private static int copyOut(byte[] from, int fromLen, Object buffer, int offset, int size) {
        int n = Math.max(0, Math.min(size, fromLen));
        ByteBuffer b = ((ByteBuffer) buffer).duplicate();
        b.clear();
        b.position(offset);
        b.put(from, 0, n);
        return n;
    }

    // CustomInputStream: the native object only knows its Java director.

    @Implementation
    protected static long new_CustomInputStream() {
        return Handles.put(new WeakReference<CustomInputStream>(null));
    }

    @Implementation
    protected static void delete_CustomInputStream(long ptr) {
        Handles.remove(ptr);
    }

    @Implementation
    protected static void CustomInputStream_director_connect(CustomInputStream obj, long ptr, boolean memOwn, boolean weakGlobal) {
        // The memOwn and weakGlobal flags are ignored here and the stream is always held only
        // weakly, while SWIG's own director connection takes a strong global reference to the Java
        // object when weakGlobal is false, so here a stream that nothing else keeps alive can be
        // collected, and openStream then returns ERROR.
        Handles.replace(ptr, new WeakReference<>(obj));
    }

    // FfmpegAudioFormat

    @Implementation
    protected static long new_FfmpegAudioFormat() {
        return Handles.put(new Format());
    }

    @Implementation
    protected static void delete_FfmpegAudioFormat(long ptr) {
        Handles.remove(ptr);
    }

    @Implementation
    protected static void FfmpegAudioFormat_sampleFormat_set(long ptr, FfmpegAudioFormat self, int value) {
        Handles.<Format>get(ptr).sampleFormat = value;
    }

    @Implementation
    protected static void FfmpegAudioFormat_subSize_set(long ptr, FfmpegAudioFormat self, int value) {
        Handles.<Format>get(ptr).subSize = value;
    }

    @Implementation
    protected static void FfmpegAudioFormat_channels_set(long ptr, FfmpegAudioFormat self, int value) {
        Handles.<Format>get(ptr).channels = value;
    }

    @Implementation
    protected static void FfmpegAudioFormat_channelLayout_set(long ptr, FfmpegAudioFormat self, int value) {
        Handles.<Format>get(ptr).channelLayout = value;
    }

    @Implementation
    protected static void FfmpegAudioFormat_samplingRate_set(long ptr, FfmpegAudioFormat self, int value) {
        Handles.<Format>get(ptr).samplingRate = value;
    }

    // FfmpegMetaData: owned by the decoder or retriever that made it.

    private static AudioFiles.Meta meta(long ptr) {
        return Handles.get(ptr);
    }

    @Implementation
    protected static int FfmpegMetaData_getBitRate(long ptr, FfmpegMetaData self) {
        return meta(ptr).bitRate;
    }

    @Implementation
    protected static int FfmpegMetaData_getAudioFormat(long ptr, FfmpegMetaData self) {
        return meta(ptr).codec.swigValue();
    }

    @Implementation
    protected static int FfmpegMetaData_getSamplingrate(long ptr, FfmpegMetaData self) {
        return meta(ptr).rate;
    }

    @Implementation
    protected static int FfmpegMetaData_getSamplingrateDSD(long ptr, FfmpegMetaData self) {
        return meta(ptr).dsdRate;
    }

    @Implementation
    protected static int FfmpegMetaData_getBitCount(long ptr, FfmpegMetaData self) {
        return meta(ptr).bits;
    }

    @Implementation
    protected static int FfmpegMetaData_getChannels(long ptr, FfmpegMetaData self) {
        return meta(ptr).channels;
    }

    @Implementation
    protected static long FfmpegMetaData_getDurationMillSeconds(long ptr, FfmpegMetaData self) {
        return meta(ptr).durationMs;
    }

    @Implementation
    protected static String FfmpegMetaData_getTitle(long ptr, FfmpegMetaData self) {
        return meta(ptr).title;
    }

    @Implementation
    protected static String FfmpegMetaData_getAlbum(long ptr, FfmpegMetaData self) {
        return meta(ptr).album;
    }

    @Implementation
    protected static String FfmpegMetaData_getArtist(long ptr, FfmpegMetaData self) {
        return meta(ptr).artist;
    }

    @Implementation
    protected static String FfmpegMetaData_getDate(long ptr, FfmpegMetaData self) {
        return meta(ptr).date;
    }

    @Implementation
    protected static String FfmpegMetaData_getGenre(long ptr, FfmpegMetaData self) {
        return meta(ptr).genre;
    }

    @Implementation
    protected static String FfmpegMetaData_getTrack(long ptr, FfmpegMetaData self) {
        return meta(ptr).track;
    }

    @Implementation
    protected static String FfmpegMetaData_getAlbumArtist(long ptr, FfmpegMetaData self) {
        return meta(ptr).albumArtist;
    }

    @Implementation
    protected static String FfmpegMetaData_getDisc(long ptr, FfmpegMetaData self) {
        return meta(ptr).disc;
    }

    @Implementation
    protected static String FfmpegMetaData_getComposer(long ptr, FfmpegMetaData self) {
        return meta(ptr).composer;
    }

    @Implementation
    protected static Object FfmpegMetaData_getCoverArt(long ptr, FfmpegMetaData self) {
        return meta(ptr).coverArt();
    }

    // FfmpegMetaDataRetriever: the decodable formats are probed by their own readers, the others'
    // headers come from jaudiotagger.

    @Implementation
    protected static long new_FfmpegMetaDataRetriever() {
        return Handles.put(new Retriever());
    }

    @Implementation
    protected static void delete_FfmpegMetaDataRetriever(long ptr) {
        Retriever r = Handles.get(ptr);
        if (r != null && r.metaHandle != 0) {
            Handles.remove(r.metaHandle);
        }
        Handles.remove(ptr);
    }

    @Implementation
    protected static int FfmpegMetaDataRetriever_open(long ptr, FfmpegMetaDataRetriever self, String path) {
        Retriever r = Handles.get(ptr);
        File file = new File(path);
        AudioFiles.Src src = null;
        try {
            src = new AudioFiles.FileSrc(path);
            AudioFiles.Reader reader = AudioFiles.open(src);
            if (reader != null) {
                r.meta = AudioFiles.describe(reader, src.length());
            }
        } catch (IOException ignored) {
        } finally {
            if (src != null) {
                src.close();
            }
        }
        if (r.meta == null) {
            r.meta = AudioFiles.probe(file);
        }
        if (r.meta == null) {
            return ERROR;
        }
        r.file = file;
        return 0;
    }

    @Implementation
    protected static int FfmpegMetaDataRetriever_parse(long ptr, FfmpegMetaDataRetriever self, int option) {
        Retriever r = Handles.get(ptr);
        if (r.meta == null) {
            return ERROR;
        }
        AudioFiles.readTags(r.meta, r.file, (option & FfmpegMetaDataRetriever.PURSE_OPTION_DECODE_IMAGE) != 0);
        return 0;
    }

    @Implementation
    protected static long FfmpegMetaDataRetriever_getMetaData(long ptr, FfmpegMetaDataRetriever self) {
        Retriever r = Handles.get(ptr);
        if (r.meta == null) {
            return 0;
        }
        if (r.metaHandle == 0) {
            r.metaHandle = Handles.put(r.meta);
        }
        return r.metaHandle;
    }

    // FfmpegDecoder

    @Implementation
    protected static long new_FfmpegDecoder() {
        return Handles.put(new Decoder());
    }

    @Implementation
    protected static void delete_FfmpegDecoder(long ptr) {
        Decoder d = Handles.get(ptr);
        if (d != null) {
            d.close();
            Handles.remove(d.metaHandle);
        }
        Handles.remove(ptr);
    }

    private static int openSource(Decoder d, AudioFiles.Src src, File file) {
        d.close();
        Handles.remove(d.metaHandle);
        try {
            AudioFiles.Reader reader = AudioFiles.open(src);
            if (reader == null) {
                src.close();
                return ERROR;
            }
            AudioFiles.Meta meta = AudioFiles.describe(reader, src.length());
            if (file != null) {
                AudioFiles.readTags(meta, file, true);
            }
            d.src = src;
            d.reader = reader;
            d.metaHandle = Handles.put(meta);
            d.out = null;
            d.eof = false;
            d.frontFrame = 0;
            return 0;
        } catch (IOException e) {
            src.close();
            return ERROR;
        }
    }

    @Implementation
    protected static int FfmpegDecoder_open(long ptr, FfmpegDecoder self, String path) {
        try {
            return openSource(Handles.get(ptr), new AudioFiles.FileSrc(path), new File(path));
        } catch (IOException e) {
            return ERROR;
        }
    }

    @Implementation
    protected static int FfmpegDecoder_openStream(long ptr, FfmpegDecoder self, long streamPtr, CustomInputStream stream) {
        WeakReference<CustomInputStream> director = Handles.get(streamPtr);
        if (director == null || director.get() == null) {
            return ERROR;
        }
        return openSource(Handles.get(ptr), new AudioFiles.StreamSrc(director.get()), null);
    }

    @Implementation
    protected static void FfmpegDecoder_close(long ptr, FfmpegDecoder self) {
        Handles.<Decoder>get(ptr).close();
    }

    @Implementation
    protected static long FfmpegDecoder_createMetaData(long ptr, FfmpegDecoder self) {
        return Handles.<Decoder>get(ptr).metaHandle;
    }

    /** size: bytes handed out per decode at most. */
    @Implementation
    protected static void FfmpegDecoder_prepare__SWIG_1(long ptr, FfmpegDecoder self, long formatPtr, FfmpegAudioFormat format, int size) {
        Decoder d = Handles.get(ptr);
        d.out = Handles.<Format>get(formatPtr).copy();
        d.chunk = Math.max(d.out.frameBytes(), size - size % d.out.frameBytes());
        d.linear = d.isDsd() || d.out.samplingRate == d.reader.rate ? null
                : new Pcm.Linear(d.out.channels, d.reader.rate, d.out.samplingRate);
    }

    @Implementation
    protected static long FfmpegDecoder_decode(long ptr, FfmpegDecoder self) {
        Decoder d = Handles.get(ptr);
        Result r = new Result();
        try {
            if (d.src == null || d.out == null) {
                r.result = ERROR;
            } else {
                d.fill();
                r.result = d.pendingLen > 0 ? 0 : ERROR;
            }
        } catch (IOException e) {
            r.result = ERROR;
        }
        return Handles.put(r);
    }

    @Implementation
    protected static int FfmpegDecoder_getBufferSize(long ptr, FfmpegDecoder self) {
        return Handles.<Decoder>get(ptr).pendingLen;
    }

    @Implementation
    protected static int FfmpegDecoder_getMinDecodeSize(long ptr, FfmpegDecoder self) {
        return Handles.<Decoder>get(ptr).chunk;
    }

    /** Milliseconds of the first byte that getBuffer hands out next. */
    @Implementation
    protected static long FfmpegDecoder_getDecodePosition(long ptr, FfmpegDecoder self) {
        Decoder d = Handles.get(ptr);
        return d.out == null ? 0 : d.frontFrame * 1000 / d.frameRate();
    }

    @Implementation
    protected static int FfmpegDecoder_getBuffer(long ptr, FfmpegDecoder self, Object buffer, int offset, int size) {
        Decoder d = Handles.get(ptr);
        int n = copyOut(d.pending, d.pendingLen, buffer, offset, size);
        System.arraycopy(d.pending, n, d.pending, 0, d.pendingLen - n);
        d.pendingLen -= n;
        d.frontFrame += n / d.out.frameBytes();
        return n;
    }

    /** position: milliseconds. */
    @Implementation
    protected static int FfmpegDecoder_seek(long ptr, FfmpegDecoder self, long position, boolean exact) {
        Decoder d = Handles.get(ptr);
        if (d.src == null || d.out == null) {
            return ERROR;
        }
        try {
            long ms = Math.max(0, position);
            d.reader.seek(ms * d.reader.rate / 1000);
            d.pendingLen = 0;
            d.eof = false;
            d.frontFrame = ms * d.frameRate() / 1000;
            if (d.linear != null) {
                d.linear = new Pcm.Linear(d.out.channels, d.reader.rate, d.out.samplingRate);
            }
            return 0;
        } catch (IOException e) {
            return ERROR;
        }
    }

    // DecodeResult

    @Implementation
    protected static void delete_DecodeResult(long ptr) {
        Handles.remove(ptr);
    }

    @Implementation
    protected static int DecodeResult_result_get(long ptr, DecodeResult self) {
        return Handles.<Result>get(ptr).result;
    }

    /** A file's tags do not change while it is decoded. */
    @Implementation
    protected static boolean DecodeResult_updateMetaData_get(long ptr, DecodeResult self) {
        return false;
    }

    // FfmpegResampler: channel count and rate (linear interpolation) and sample format.

    @Implementation
    protected static long new_FfmpegResampler(long inPtr, FfmpegAudioFormat in, long outPtr, FfmpegAudioFormat out) {
        Resampler r = new Resampler();
        r.in = Handles.<Format>get(inPtr).copy();
        r.out = Handles.<Format>get(outPtr).copy();
        if (r.in.samplingRate != r.out.samplingRate) {
            r.linear = new Pcm.Linear(r.out.channels, r.in.samplingRate, r.out.samplingRate);
        }
        return Handles.put(r);
    }

    @Implementation
    protected static void delete_FfmpegResampler(long ptr) {
        Handles.remove(ptr);
    }

    /** Takes bytes and frames of input; returns the bytes of output ready for getBuffer. */
    @Implementation
    protected static int FfmpegResampler_process(long ptr, FfmpegResampler self, Object buffer, int offset, int bytes, int frames) {
        Resampler r = Handles.get(ptr);
        int inFb = r.in.frameBytes();
        int n = Math.min(frames, bytes / inFb);
        ByteBuffer src = Pcm.le(buffer);
        float[] x = new float[n * r.in.channels];
        for (int f = 0; f < n; f++) {
            for (int c = 0; c < r.in.channels; c++) {
                x[f * r.in.channels + c] = r.in.get(src, offset + f * inFb, c);
            }
        }
        int outCh = r.out.channels;
        x = Pcm.mapChannels(x, n, r.in.channels, outCh);
        if (r.linear != null) {
            x = r.linear.process(x, n);
        }
        int count = x.length / outCh;
        int outFb = r.out.frameBytes();
        if (r.result.length < count * outFb) {
            r.result = new byte[count * outFb];
        }
        ByteBuffer dst = ByteBuffer.wrap(r.result).order(ByteOrder.LITTLE_ENDIAN);
        for (int f = 0; f < count; f++) {
            for (int c = 0; c < outCh; c++) {
                r.out.put(dst, f * outFb, c, x[f * outCh + c]);
            }
        }
        r.resultLen = count * outFb;
        return r.resultLen;
    }

    @Implementation
    protected static int FfmpegResampler_getBuffer(long ptr, FfmpegResampler self, Object buffer, int offset, int size) {
        Resampler r = Handles.get(ptr);
        return copyOut(r.result, r.resultLen, buffer, offset, size);
    }

    // FfmpegEqualizerBand

    @Implementation
    protected static long new_FfmpegEqualizerBand() {
        return Handles.put(new Band());
    }

    @Implementation
    protected static void delete_FfmpegEqualizerBand(long ptr) {
        Handles.remove(ptr);
    }

    @Implementation
    protected static void FfmpegEqualizerBand_freq_set(long ptr, FfmpegEqualizerBand self, float value) {
        Handles.<Band>get(ptr).freq = value;
    }

    @Implementation
    protected static void FfmpegEqualizerBand_q_set(long ptr, FfmpegEqualizerBand self, float value) {
        Handles.<Band>get(ptr).q = value;
    }

    @Implementation
    protected static void FfmpegEqualizerBand_gain_set(long ptr, FfmpegEqualizerBand self, float value) {
        Handles.<Band>get(ptr).gain = value;
    }

    @Implementation
    protected static void FfmpegEqualizerBand_enabled_set(long ptr, FfmpegEqualizerBand self, boolean value) {
        Handles.<Band>get(ptr).enabled = value;
    }

    // FfmpegEqualizer: peaking biquads (RBJ), then the gain in dB and the left/right balance.

    @Implementation
    protected static long new_FfmpegEqualizer(long formatPtr, FfmpegAudioFormat format, int bandCount) {
        Equalizer e = new Equalizer();
        e.format = Handles.<Format>get(formatPtr).copy();
        e.bands = new Band[bandCount];
        return Handles.put(e);
    }

    @Implementation
    protected static void delete_FfmpegEqualizer(long ptr) {
        Handles.remove(ptr);
    }

    @Implementation
    protected static int FfmpegEqualizer_setBandItem(long ptr, FfmpegEqualizer self, int index, long bandPtr, FfmpegEqualizerBand band) {
        Equalizer e = Handles.get(ptr);
        if (index < 0 || index >= e.bands.length) {
            return ERROR;
        }
        Band from = Handles.get(bandPtr);
        Band b = new Band();
        b.freq = from.freq;
        b.q = from.q;
        b.gain = from.gain;
        b.enabled = from.enabled;
        e.bands[index] = b;
        return 0;
    }

    @Implementation
    protected static int FfmpegEqualizer_setGain(long ptr, FfmpegEqualizer self, float gain) {
        Handles.<Equalizer>get(ptr).gain = gain;
        return 0;
    }

    @Implementation
    protected static int FfmpegEqualizer_setBalance(long ptr, FfmpegEqualizer self, float balance) {
        Handles.<Equalizer>get(ptr).balance = balance;
        return 0;
    }

    @Implementation
    protected static int FfmpegEqualizer_setup(long ptr, FfmpegEqualizer self) {
        Equalizer e = Handles.get(ptr);
        Format f = e.format;
        if (f.sampleFormat < 0 || f.sampleFormat > 3 || f.channels <= 0 || f.samplingRate <= 0 || f.subSize <= 0) {
            return ERROR;
        }
        int active = 0;
        double[][] coefficients = new double[e.bands.length][];
        for (Band b : e.bands) {
            if (b == null || !b.enabled || b.gain == 0 || b.q <= 0 || b.freq <= 0 || b.freq >= f.samplingRate / 2f) {
                continue;
            }
            double a = Math.pow(10, b.gain / 40.0);
            double w0 = 2 * Math.PI * b.freq / f.samplingRate;
            double alpha = Math.sin(w0) / (2 * b.q);
            double cos = Math.cos(w0);
            double a0 = 1 + alpha / a;
            coefficients[active++] = new double[]{(1 + alpha * a) / a0, -2 * cos / a0, (1 - alpha * a) / a0, -2 * cos / a0, (1 - alpha / a) / a0};
        }
        e.coefficients = Arrays.copyOf(coefficients, active);
        e.state = new double[active][f.channels][4];
        return 0;
    }

    @Implementation
    protected static int FfmpegEqualizer_process(long ptr, FfmpegEqualizer self, Object buffer, int offset, int bytes, int frames) {
        Equalizer e = Handles.get(ptr);
        if (e.coefficients == null) {
            return ERROR;
        }
        Format f = e.format;
        int fb = f.frameBytes();
        int n = Math.min(frames, bytes / fb);
        if (e.result.length < n * fb) {
            e.result = new byte[n * fb];
        }
        ByteBuffer src = Pcm.le(buffer);
        ByteBuffer dst = ByteBuffer.wrap(e.result).order(ByteOrder.LITTLE_ENDIAN);
        double gain = Math.pow(10, e.gain / 20.0);
        for (int i = 0; i < n; i++) {
            for (int c = 0; c < f.channels; c++) {
                double x = f.get(src, offset + i * fb, c);
                for (int k = 0; k < e.coefficients.length; k++) {
                    double[] h = e.coefficients[k];
                    double[] s = e.state[k][c];
                    double y = h[0] * x + h[1] * s[0] + h[2] * s[1] - h[3] * s[2] - h[4] * s[3];
                    s[1] = s[0];
                    s[0] = x;
                    s[3] = s[2];
                    s[2] = y;
                    x = y;
                }
                double side = c == 0 ? Math.min(1, 1 - e.balance) : c == 1 ? Math.min(1, 1 + e.balance) : 1;
                f.put(dst, i * fb, c, (float) (x * gain * side));
            }
        }
        e.resultLen = n * fb;
        return 0;
    }

    @Implementation
    protected static int FfmpegEqualizer_getBuffer(long ptr, FfmpegEqualizer self, Object buffer, int offset, int size) {
        Equalizer e = Handles.get(ptr);
        return copyOut(e.result, e.resultLen, buffer, offset, size);
    }

    // FfmpegSpectrumAnalyzer

    @Implementation
    protected static long new_FfmpegSpectrumAnalyzer() {
        return Handles.put(new Spectrum());
    }

    @Implementation
    protected static void delete_FfmpegSpectrumAnalyzer(long ptr) {
        Handles.remove(ptr);
    }

    /** Samples (all channels) the analysis needs; called with the bit count and channel count. */
    @Implementation
    protected static int FfmpegSpectrumAnalyzer_calcInputBufferLength(long ptr, FfmpegSpectrumAnalyzer self, int bitCount, int channels) {
        return Spectrum.FFT_SIZE * Math.max(1, channels);
    }

    @Implementation
    protected static int FfmpegSpectrumAnalyzer_calcOutBufferLength(long ptr, FfmpegSpectrumAnalyzer self) {
        return Spectrum.FFT_SIZE;
    }

    /**
     * Called as (data, samplingRate, bitCount, channels, data length, out, out length): writes the
     * magnitude in dB of each FFT bin k (frequency k * samplingRate / FFT_SIZE) of the Hann-windowed
     * last frames.
     */
    @Implementation
    protected static void FfmpegSpectrumAnalyzer_analyze(long ptr, FfmpegSpectrumAnalyzer self, float[] data, int samplingRate, int bitCount, int channels,
            int length, float[] out, int outLength) {
        Spectrum s = Handles.get(ptr);
        int n = Spectrum.FFT_SIZE;
        int ch = Math.max(1, channels);
        int frames = Math.min(n, Math.min(length, data.length) / ch);
        int first = Math.min(length, data.length) / ch - frames;
        Arrays.fill(s.re, 0);
        Arrays.fill(s.im, 0);
        for (int i = 0; i < frames; i++) {
            double v = 0;
            for (int c = 0; c < ch; c++) {
                v += data[(first + i) * ch + c];
            }
            s.re[i] = v / ch * (0.5 - 0.5 * Math.cos(2 * Math.PI * i / (n - 1)));
        }
        fft(s.re, s.im);
        for (int k = 0; k < Math.min(n, Math.min(outLength, out.length)); k++) {
            double magnitude = Math.hypot(s.re[k], s.im[k]) * 2 / n;
            out[k] = (float) (20 * Math.log10(Math.max(magnitude, 1e-10)));
        }
    }

    private static void fft(double[] re, double[] im) {
        int n = re.length;
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                double t = re[i];
                re[i] = re[j];
                re[j] = t;
                t = im[i];
                im[i] = im[j];
                im[j] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            double angle = -2 * Math.PI / len;
            for (int i = 0; i < n; i += len) {
                for (int k = 0; k < len / 2; k++) {
                    double wr = Math.cos(angle * k);
                    double wi = Math.sin(angle * k);
                    int a = i + k;
                    int b = a + len / 2;
                    double xr = re[b] * wr - im[b] * wi;
                    double xi = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - xr;
                    im[b] = im[a] - xi;
                    re[a] += xr;
                    im[a] += xi;
                }
            }
        }
    }
}
