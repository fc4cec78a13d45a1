/*
 * Static helpers between the player's types and the generated FFmpeg binding. They convert an
 * NeAudioFormat into the FfmpegAudioFormat that NeFFMpegAudioDecoder passes to prepare, copy
 * native metadata into an immutable NeMetaData, collapse codec IDs into the player's small
 * audio-format codes, and load the native libraries the binding needs.
 */
package jp.co.zenratix.player;

import android.graphics.Bitmap;
import android.util.Log;

import jp.co.zenratix.ffmpeg.gen.FfmpegAudioFormat;
import jp.co.zenratix.ffmpeg.gen.FfmpegMetaData;
import jp.co.zenratix.ffmpeg.gen.FfmpegMetaData.CodecID;

public class NeFFMpegUtil {

    /**
     * Non-DoP overload.
     */
    public static FfmpegAudioFormat audioFormatToFFmpegAudioFormat(NeAudioFormat format) {
        return audioFormatToFFmpegAudioFormat(format, false);
    }

    /**
     * Picks the sample format code: 12 when dsdDay is set, 3 for float, and otherwise by bit
     * count. Any other bit count throws IllegalArgumentException, which the decoder's open turns
     * into -1.
     */
    public static FfmpegAudioFormat audioFormatToFFmpegAudioFormat(NeAudioFormat format, boolean dsdDay) {
        FfmpegAudioFormat ffformat = new FfmpegAudioFormat();

        ffformat.setChannels(format.getChannels());
        ffformat.setSamplingRate(format.getSamplingRate());
        ffformat.setSubSize(format.getSubSlotSize());

        if (dsdDay) {
            ffformat.setSampleFormat(12);
        } else if (format.isFloat()) {
            ffformat.setSampleFormat(3);
        } else {

            switch (format.getBitCount()) {
                case 8:
                    ffformat.setSampleFormat(0);
                    break;
                case 16:
                    ffformat.setSampleFormat(1);
                    break;
                case 24:
                case 32:
                    ffformat.setSampleFormat(2);
                    break;

                default:
                    throw new IllegalArgumentException("invalid bit count");
            }
        }

        // The layout value is shifted right two bits before it is handed over; for example, 12
        // becomes 3.
        ffformat.setChannelLayout(format.getChannelLayout() >> 2);
        return ffformat;
    }

    /**
     * Copies the fields one by one. Cover art is cast to Bitmap, so a native value of any other
     * type throws ClassCastException.
     */
    public static NeMetaData createMetaData(FfmpegMetaData metaData) {
        return NeMetaData.newBuilder()
                .withAlbum(metaData.getAlbum())
                .withAlbumArtist(metaData.getAlbumArtist())
                .withArtist(metaData.getArtist())
                .withAudioFormat(ffmpegAudioFormatToAudioFormat(metaData.getAudioFormat()))
                .withBitCount(metaData.getBitCount())
                .withBitRate(metaData.getBitRate())
                .withChannels(metaData.getChannels())
                .withComposer(metaData.getComposer())
                .withCoverArt((Bitmap) metaData.getCoverArt())
                .withDate(metaData.getDate())
                .withDisc(metaData.getDisc())
                .withDurationMillSeconds(metaData.getDurationMillSeconds())
                .withGenre(metaData.getGenre())
                .withSamplingrate(metaData.getSamplingrate())
                .withSamplingrateDSD(metaData.getSamplingrateDSD())
                .withTitle(metaData.getTitle())
                .withTrack(metaData.getTrack())
                .build();
    }

    /**
     * Each line tests one codec and later matches overwrite earlier ones; unlisted codecs stay 0.
     * ALAC gives 5, MP3 3, Vorbis 4, AAC 1 and FLAC 2. The four DSD variants give 6, which the
     * decoder treats as DSD for DoP. The listed PCM codecs give 7 and the WMA family gives 8.
     */
    private static int ffmpegAudioFormatToAudioFormat(CodecID format) {
        int audioFormat = 0;

        audioFormat = format == CodecID.CODEC_ID_ALAC ? 5 : audioFormat;
        audioFormat = format == CodecID.CODEC_ID_MP3 ? 3 : audioFormat;
        audioFormat = format == CodecID.CODEC_ID_VORBIS ? 4 : audioFormat;
        audioFormat = format == CodecID.CODEC_ID_AAC ? 1 : audioFormat;
        audioFormat = format == CodecID.CODEC_ID_FLAC ? 2 : audioFormat;

        audioFormat = format == CodecID.CODEC_ID_DSD_LSBF ? 6 : audioFormat;
        audioFormat = format == CodecID.CODEC_ID_DSD_LSBF_PLANAR ? 6 : audioFormat;
        audioFormat = format == CodecID.CODEC_ID_DSD_MSBF ? 6 : audioFormat;
        audioFormat = format == CodecID.CODEC_ID_DSD_MSBF_PLANAR ? 6 : audioFormat;

        audioFormat = format == CodecID.CODEC_ID_PCM_S16LE ? 7 : audioFormat;
        audioFormat = format == CodecID.CODEC_ID_PCM_S32LE ? 7 : audioFormat;
        audioFormat = format == CodecID.CODEC_ID_PCM_S24LE ? 7 : audioFormat;
        audioFormat = format == CodecID.CODEC_ID_PCM_F32LE ? 7 : audioFormat;
        audioFormat = format == CodecID.CODEC_ID_PCM_S8 ? 7 : audioFormat;

        audioFormat = format == CodecID.CODEC_ID_WMAV1 ? 8 : audioFormat;
        audioFormat = format == CodecID.CODEC_ID_WMAV2 ? 8 : audioFormat;
        audioFormat = format == CodecID.CODEC_ID_WMALOSSLESS ? 8 : audioFormat;
        audioFormat = format == CodecID.CODEC_ID_WMAPRO ? 8 : audioFormat;

        // Logs the codec name at debug level on every call.
        Log.d("TAG", format.name());

        return audioFormat;
    }

    /**
     * Loads avutil first and the binding library last; System.loadLibrary throws
     * UnsatisfiedLinkError if a library is missing.
     */
    public static void loadLibraries() {
        System.loadLibrary("avutil");
        System.loadLibrary("swresample");
        System.loadLibrary("avcodec");
        System.loadLibrary("avfilter");
        System.loadLibrary("avformat");
        System.loadLibrary("avresample");
        System.loadLibrary("swscale");
        System.loadLibrary("ffmpegdecoder");
    }

}
