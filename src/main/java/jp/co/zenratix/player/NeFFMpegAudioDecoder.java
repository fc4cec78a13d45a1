/*
 * Wraps a native FFmpeg decoder behind NeAudioDecoder. open feeds the decoder either a file path
 * (for file sources) or a NeCustomInputStream over any other source, reads the metadata, settles
 * the output PCM format from the caller's choices or from the source, and prepares the decoder.
 * decode then copies each decoded chunk into the caller's NeAudioBuffer. The -1 constants mean
 * "take this value from the source." open must succeed before decode, because decode returns -1
 * while mDecodeFormat is still null.
 */
package jp.co.zenratix.player;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import jp.co.zenratix.ffmpeg.gen.DecodeResult;
import jp.co.zenratix.ffmpeg.gen.FfmpegAudioFormat;
import jp.co.zenratix.ffmpeg.gen.FfmpegDecoder;

public class NeFFMpegAudioDecoder implements NeAudioDecoder {

    public static final int FORMAT_DEFAULT_SAMPLING_RATE = -1;

    public static final int FORMAT_DEFAULT_CHANNEL_LAYOUT = -1;

    public static final int FORMAT_DEFAULT_FORMAT_TYPE = -1;

    public static final int FORMAT_DEFAULT_BYTES_PAR_FRAME = -1;

    static {
        // Loads the native libraries before any constructor builds an FfmpegDecoder.
        NeFFMpegUtil.loadLibraries();
    }

    private NeCustomInputStream mCustomInputStream;
    private FfmpegDecoder mDecoder;
    private NeAudioFormat mDecodeFormat;

    private NeMediaSource mMediaSource;
    private int mSelectSamplingRate;
    private int mSelectChanneLayout;
    private int mSelectFormatType;

    /**
     * Bytes per sample slot; -1 means open derives it from the chosen format type through
     * calcSubSlotSize.
     */
    private int mSelectSubSlotSize;

    private NeMetaData mMetaData;

    private boolean mUseDop = false;

    private CheckDoPListener mCheckDoPListener = null;

    private ChannelLayoutListener mChannelLayoutListener = null;

    /**
     * Leaves every selection at -1 with DoP off and no listeners, so open takes every format value
     * from the source.
     */
    private NeFFMpegAudioDecoder() {
        this(FORMAT_DEFAULT_SAMPLING_RATE, FORMAT_DEFAULT_CHANNEL_LAYOUT,
                FORMAT_DEFAULT_FORMAT_TYPE, FORMAT_DEFAULT_BYTES_PAR_FRAME, false, null, null);
    }

    private NeFFMpegAudioDecoder(int samplingRate, int channelLayout, int formatType, int bytesSubSlot, boolean useDop, CheckDoPListener listener, ChannelLayoutListener channelListener) {
        mDecoder = new FfmpegDecoder();
        mSelectSamplingRate = samplingRate;
        mSelectChanneLayout = channelLayout;
        mSelectFormatType = formatType;
        mSelectSubSlotSize = bytesSubSlot;
        mUseDop = useDop;
        mCheckDoPListener = listener;
        mChannelLayoutListener = channelListener;
    }

    /**
     * Maps a channel count to the layout value put in the trial format handed to the
     * ChannelLayoutListener; any count other than 1, 2, 4, 6 or 8 gives 0.
     */
    private static int calcChannelLayout(int channels) {
        switch (channels) {
            case 1:
                return 16;
            case 2:
                return 12;
            case 4:
                return 204;
            case 6:
                return 252;
            case 8:
                return 6396;
        }
        return 0;
    }

    /**
     * Byte width of one slot for a format type: for example, 1002 gives 4 and 2001 gives 1. An
     * unknown type gives 0, which makes the buffer size in open 0 * 4096 = 0.
     */
    private static int calcSubSlotSize(int formatType) {
        switch (formatType) {
            case 2:
                return 2;
            case 1001:
                return 3;
            case 4:
            case 1002:
                return 4;
            case 3:
            case 2001:
                return 1;
        }
        return 0;
    }

    /**
     * bytesPerFrame is stored as the sub-slot size; pass the -1 constants to let open derive
     * values from the source.
     */
    public static NeFFMpegAudioDecoder create(int samplingRate, int channelLayout, int formatType, int bytesPerFrame, boolean useDop, CheckDoPListener listener, ChannelLayoutListener channelListener) {
        return new NeFFMpegAudioDecoder(samplingRate, channelLayout, formatType, bytesPerFrame, useDop, listener, channelListener);
    }

    @Override
    public void close() {
        mDecoder.close();
        // Drops the stream wrapper that open made for non-file sources.
        mCustomInputStream = null;
    }

    @Override
    public int decode(NeAudioBuffer audioBuffer) {

        DecodeResult result = mDecoder.decode();
        // A negative native result is reported as -1, and so is a call made before open set a
        // decode format.
        if (result.getResult() < 0) {
            return -1;
        }

        if (mDecodeFormat == null) {
            return -1;
        }

        // Metadata is rebuilt only when the decoder flags a change, so getMetaData can pick up
        // tags that change mid-stream.
        if (result.getUpdateMetaData()) {
            mMetaData = NeFFMpegUtil.createMetaData(mDecoder.createMetaData());
        }

        int bufferSize = mDecoder.getBufferSize();
        // An empty native buffer returns 0 without touching audioBuffer.
        if (bufferSize <= 0) {
            return 0;
        }

        long decodePos = mDecoder.getDecodePosition();

        int decodeSize = mDecoder.getMinDecodeSize();
        // A positive reported size caps the copy: 16384 bytes buffered with a size of 8192 hands
        // over 8192 bytes.
        if (decodeSize > 0) {
            bufferSize = Math.min(bufferSize, decodeSize);
        }

        final NeAudioFormat foramt = mDecodeFormat;
        // Frames from bytes: 8192 bytes at 8 bytes per frame is 1024 frames. The target is resized
        // before the native copy writes bufferSize bytes into it.
        int samples = bufferSize / foramt.getBytesPerFrame();
        audioBuffer.changeBufferIfNeeds(bufferSize, foramt, samples, decodePos, audioBuffer.getEvent());
        mDecoder.getBuffer(audioBuffer.getBuffer(), 0, bufferSize);

        return bufferSize;
    }

    @Override
    public NeAudioFormat decodeFormat() {
        return mDecodeFormat;
    }

    @Override
    public long getDecodePosition() {
        return mDecoder.getDecodePosition();
    }

    @Override
    public NeMediaSource getMediaSource() {
        return mMediaSource;
    }

    @Override
    public NeMetaData getMetaData() {
        return mMetaData;
    }

    @Override
    public int open(NeMediaSource source) {

        try {
            mMediaSource = source;

            // File sources go to FFmpeg by path and are never opened here. Any other source is
            // opened and wrapped, so the native side pulls its bytes through the wrapper.
            if (source instanceof NeFileMediaSource) {
                int ret = mDecoder.open(((NeFileMediaSource) source).getFile().getAbsolutePath());
                if (ret != 0) throw new IOException("Decoder open failed");

            } else {
                source.open();

                mCustomInputStream = new NeCustomInputStream(source);
                int ret = mDecoder.openStream(mCustomInputStream);
                if (ret != 0) throw new IOException("Decoder open failed");
            }

            mMetaData = NeFFMpegUtil.createMetaData(mDecoder.createMetaData());

            // The caller's choices are saved so they can be restored if the DoP listener rejects
            // DoP below.
            int orgSamplingRate = mSelectSamplingRate;
            int orgFormatType = mSelectFormatType;
            int orgSubSlotSize = mSelectSubSlotSize;

            boolean usePlayingDsp = false;

            // DSD source played as DoP: output format type is fixed to 2001
            if (mMetaData.getAudioFormat() == 6
                    && mUseDop) {
                mSelectSamplingRate = FORMAT_DEFAULT_SAMPLING_RATE;
                mSelectChanneLayout = FORMAT_DEFAULT_CHANNEL_LAYOUT;
                mSelectFormatType = 2001;
                mSelectSubSlotSize = FORMAT_DEFAULT_BYTES_PAR_FRAME;
                usePlayingDsp = true;
            }

            int channelLayout = mSelectChanneLayout;
            // With no fixed layout, the listener receives a trial format built from the source
            // rate (the DSD rate under DoP), the channel count and the current type, and returns
            // the layout. Without a listener, mono gives 16 and any other count gives 12.
            if (channelLayout == FORMAT_DEFAULT_CHANNEL_LAYOUT) {
                int channels = mMetaData.getChannels();
                if (mChannelLayoutListener != null) {
                    NeAudioFormat tmp = new NeAudioFormat(usePlayingDsp ? mMetaData.getSamplingrateDSD() : mMetaData.getSamplingrate(),
                            calcChannelLayout(mMetaData.getChannels()), mSelectFormatType, calcSubSlotSize(mSelectFormatType));
                    channelLayout = mChannelLayoutListener.requireChannelLayout(tmp);

                } else {
                    if (channels == 1) {
                        channelLayout = 16;
                    } else {
                        channelLayout = 12;
                    }
                }
            }

            // Under DoP the format is the DSD rate, type 2001 and 1-byte slots. If the listener
            // rejects it, the saved rate, type and slot size are restored and the PCM branch below
            // builds the format instead.
            if (usePlayingDsp) {
                mDecodeFormat = new NeAudioFormat(mMetaData.getSamplingrateDSD(),
                        channelLayout, 2001, 1);

                if (mCheckDoPListener != null) {
                    boolean playDop = mCheckDoPListener.canDopPlaying(mDecodeFormat);
                    if (!playDop) {
                        usePlayingDsp = false;
                        mSelectSamplingRate = orgSamplingRate;
                        mSelectFormatType = orgFormatType;
                        mSelectSubSlotSize = orgSubSlotSize;
                    }
                }
            }

            if (!usePlayingDsp) {

                // -1 takes the source's sampling rate.
                int samplingRate = mSelectSamplingRate == FORMAT_DEFAULT_SAMPLING_RATE ?
                        mMetaData.getSamplingrate() : mSelectSamplingRate;

                int subSlotSize =  mSelectSubSlotSize;

                int format;
                // The type is derived from the source bit depth: 16 gives 2, 24 or 32 give 1002,
                // and 8 or any other depth gives 3.
                if (mSelectFormatType == FORMAT_DEFAULT_FORMAT_TYPE) {
                    switch (mMetaData.getBitCount()) {
                        case 16:
                            format = 2;
                            break;
                        case 24:
                        case 32:
                            format = 1002;
                            break;

                        case 8:
                        default:
                            format = 3;
                            break;
                    }
                } else {
                    format = mSelectFormatType;
                }

                if (mSelectSubSlotSize == FORMAT_DEFAULT_BYTES_PAR_FRAME) {
                    // For example, type 1002 gives 4-byte slots.
                    subSlotSize = calcSubSlotSize(format);
                }

                mDecodeFormat = new NeAudioFormat(samplingRate,
                        channelLayout, format, subSlotSize);
            }

            // The native buffer holds 4096 slots: 4-byte slots give 16384 bytes.
            int bufferSize = mDecodeFormat.getSubSlotSize() * 4096;
            FfmpegAudioFormat ffmpegFormat = NeFFMpegUtil.audioFormatToFFmpegAudioFormat(mDecodeFormat, usePlayingDsp);
            mDecoder.prepare(ffmpegFormat, bufferSize);

            return 0;

        } catch (Exception ex) {
            // Any failure, including the IOExceptions above and an IllegalArgumentException from
            // the format conversion, is printed and reported as -1.
            ex.printStackTrace();
            return -1;
        }

    }

    @Override
    public void prepare(Handler handler, final NeAudioDecoderPrepareListener listener) {
        if (handler == null) {
            // A null handler means the callback is posted to the main looper; the listener is
            // always posted, never called directly.
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitialized();
            }
        });
    }

    @Override
    public boolean seekTo(long micros) {
        // Returns true when the native seek returns nonzero.
        return mDecoder.seek(micros, true) != 0;
    }

    /**
     * Asked during open for the channel layout when none was fixed at creation.
     */
    public interface ChannelLayoutListener {
        int requireChannelLayout(NeAudioFormat format);
    }

    /**
     * Asked during open whether the DoP format may be used; false falls back to PCM.
     */
    public interface CheckDoPListener {
        boolean canDopPlaying(NeAudioFormat format);
    }

}
