// Stands in for the demuxers, decoders and tag readers of the app's native ffmpegdecoder library on the
// test host: PCM WAV through javax.sound.sampled, FLAC through jflac, DSF read directly, tags and other
// formats' headers through jaudiotagger. Like FFmpeg, it knows a file's format by its content, not its name.
package jp.co.zenratix.hoststubs;

import android.graphics.BitmapFactory;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jflac.ChannelData;
import org.jflac.FLACDecoder;
import org.jflac.frame.Frame;
import org.jflac.metadata.StreamInfo;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import jp.co.zenratix.ffmpeg.gen.CustomInputStream;
import jp.co.zenratix.ffmpeg.gen.FfmpegMetaData.CodecID;
import jp.co.zenratix.ffmpeg.gen.FfmpegdecoderLibJNI;

final class AudioFiles {

    private AudioFiles() {
    }

    /** Random-access bytes of an opened source. */
    abstract static class Src {
        private long mPos;

        /** Reads at most len bytes at the current position; -1 at the end. */
        abstract int readAt(long pos, byte[] b, int off, int len) throws IOException;

        abstract long length() throws IOException;

        abstract void close();

        void seek(long pos) {
            mPos = pos;
        }

        int read(byte[] b, int off, int len) throws IOException {
            int n = readAt(mPos, b, off, len);
            if (n > 0) {
                mPos += n;
            }
            return n;
        }

        void readFully(byte[] b, int off, int len) throws IOException {
            while (len > 0) {
                int n = read(b, off, len);
                if (n <= 0) {
                    throw new EOFException();
                }
                off += n;
                len -= n;
            }
        }

        /** Sequential reading from pos on; each stream moves the shared position. */
        InputStream stream(long pos) {
            seek(pos);
            return new InputStream() {
                @Override
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    return Src.this.read(one, 0, 1) <= 0 ? -1 : one[0] & 0xff;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    return len == 0 ? 0 : Src.this.read(b, off, len);
                }

                @Override
                public long skip(long n) {
                    seek(mPos + n);
                    return n;
                }
            };
        }
    }

    static final class FileSrc extends Src {
        private final RandomAccessFile mFile;

        FileSrc(String path) throws IOException {
            mFile = new RandomAccessFile(path, "r");
        }

        @Override
        int readAt(long pos, byte[] b, int off, int len) throws IOException {
            mFile.seek(pos);
            return mFile.read(b, off, len);
        }

        @Override
        long length() throws IOException {
            return mFile.length();
        }

        @Override
        void close() {
            try {
                mFile.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Reads through the Java director of a CustomInputStream, as the native stream does. */
    static final class StreamSrc extends Src {
        private static final int READ_SIZE = 32768;
        private final CustomInputStream mDirector;
        private final ByteBuffer mBuffer = ByteBuffer.allocateDirect(READ_SIZE);
        private long mStreamPos = -1;

        StreamSrc(CustomInputStream director) {
            mDirector = director;
        }

        @Override
        int readAt(long pos, byte[] b, int off, int len) throws IOException {
            if (pos != mStreamPos) {
                if (FfmpegdecoderLibJNI.SwigDirector_CustomInputStream_seekCallback(mDirector, pos, CustomInputStream.SET) < 0) {
                    throw new IOException("seek failed");
                }
                mStreamPos = pos;
            }
            int n = FfmpegdecoderLibJNI.SwigDirector_CustomInputStream_readCallback(mDirector, mBuffer, Math.min(len, READ_SIZE));
            if (n <= 0) {
                return -1;
            }
            ByteBuffer data = mBuffer.duplicate();
            data.clear();
            data.get(b, off, n);
            mStreamPos += n;
            return n;
        }

        @Override
        long length() {
            // CustomInputStream.SIZE is the whence that asks for the stream size.
            return FfmpegdecoderLibJNI.SwigDirector_CustomInputStream_seekCallback(mDirector, 0, CustomInputStream.SIZE);
        }

        @Override
        void close() {
        }
    }

    /** Decoded frames of one source, interleaved, as floats in [-1, 1]. */
    abstract static class Reader {
        final Src src;
        int rate;
        int channels;
        int bits;
        /** Total frames, -1 if unknown. */
        long frames;
        /** DSD bit rate; 0 for PCM sources. */
        int dsdRate;
        CodecID codec;

        Reader(Src src) {
            this.src = src;
        }

        /** Returns the frames read, -1 at the end. */
        abstract int read(float[] out, int maxFrames) throws IOException;

        abstract void seek(long frame) throws IOException;
    }

    /** The decodable format of a source by its signature, as its file extension: "wav", "flac" or "dsf"; null for any other. */
    static String formatOf(Src src) throws IOException {
        byte[] head = new byte[12];
        src.seek(0);
        if (src.read(head, 0, 12) < 12) {
            return null;
        }
        String magic = new String(head, 0, 4, StandardCharsets.ISO_8859_1);
        if (magic.equals("RIFF") && new String(head, 8, 4, StandardCharsets.ISO_8859_1).equals("WAVE")) {
            return "wav";
        }
        if (magic.equals("fLaC") || magic.startsWith("ID3") && isFlacAfterId3(src, head)) {
            return "flac";
        }
        // MP3, AAC, Ogg and any other format give null here, so open never decodes them on the
        // host, while FFmpeg does; for them only probe and readTags read headers and tags.
        return magic.equals("DSD ") ? "dsf" : null;
    }

    /** Opens the decodable formats by their signature; null for any other. */
    static Reader open(Src src) throws IOException {
        String format = formatOf(src);
        try {
            if ("wav".equals(format)) {
                return new WavReader(src);
            }
            if ("flac".equals(format)) {
                return new FlacReader(src);
            }
            if ("dsf".equals(format)) {
                return new DsfReader(src);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        return null;
    }

    /** Reads a local file with jaudiotagger as the format its content has, as FFmpeg probes it, whatever its name says. */
    private static AudioFile readByContent(File file) throws Exception {
        String format;
        Src src = new FileSrc(file.getPath());
        try {
            format = formatOf(src);
        } finally {
            src.close();
        }
        return format == null ? AudioFileIO.read(file) : AudioFileIO.readAs(file, format);
    }

    private static boolean isFlacAfterId3(Src src, byte[] head) throws IOException {
        int size = (head[6] & 0x7f) << 21 | (head[7] & 0x7f) << 14 | (head[8] & 0x7f) << 7 | (head[9] & 0x7f);
        byte[] b = new byte[4];
        src.seek(10 + size);
        return src.read(b, 0, 4) == 4 && new String(b, StandardCharsets.ISO_8859_1).equals("fLaC");
    }

    static final class WavReader extends Reader {
        private AudioInputStream mIn;
        private AudioFormat mFormat;
        private int mKind;
        private int mSampleBytes;
        private byte[] mRaw = new byte[0];

        WavReader(Src src) throws Exception {
            super(src);
            seek(0);
            rate = (int) mFormat.getSampleRate();
            channels = mFormat.getChannels();
            bits = mFormat.getSampleSizeInBits();
            frames = mIn.getFrameLength();
            codec = mKind == Pcm.FLOAT ? CodecID.CODEC_ID_PCM_F32LE
                    : bits == 8 ? CodecID.CODEC_ID_PCM_S8
                    : bits == 16 ? CodecID.CODEC_ID_PCM_S16LE
                    : bits == 24 ? CodecID.CODEC_ID_PCM_S24LE : CodecID.CODEC_ID_PCM_S32LE;
        }

        @Override
        void seek(long frame) throws IOException {
            try {
                mIn = AudioSystem.getAudioInputStream(new BufferedInputStream(src.stream(0)));
            } catch (Exception e) {
                throw new IOException(e);
            }
            mFormat = mIn.getFormat();
            AudioFormat.Encoding encoding = mFormat.getEncoding();
            mSampleBytes = mFormat.getFrameSize() / mFormat.getChannels();
            mKind = mFormat.isBigEndian() && mSampleBytes > 1 ? -1
                    : encoding.equals(AudioFormat.Encoding.PCM_FLOAT) ? Pcm.FLOAT
                    : encoding.equals(AudioFormat.Encoding.PCM_UNSIGNED) ? Pcm.U8
                    : encoding.equals(AudioFormat.Encoding.PCM_SIGNED) ? Pcm.SIGNED : -1;
            // Big-endian waves, non-PCM encodings and float samples other than 32-bit, such as
            // 64-bit, are rejected here, while FFmpeg's WAV support decodes them.
            if (mKind < 0 || mKind == Pcm.FLOAT && mSampleBytes != 4) {
                throw new IOException("not a PCM wave: " + mFormat);
            }
            // Each seek parses the header again from byte 0 and skips forward through the stream,
            // while FFmpeg computes the frame's byte offset and jumps to it.
            for (long skip = frame * mFormat.getFrameSize(); skip > 0; ) {
                long n = mIn.skip(skip);
                if (n <= 0) {
                    break;
                }
                skip -= n;
            }
        }

        @Override
        int read(float[] out, int maxFrames) throws IOException {
            int frameSize = mFormat.getFrameSize();
            int need = maxFrames * frameSize;
            if (mRaw.length < need) {
                mRaw = new byte[need];
            }
            int got = 0;
            while (got < need) {
                int n = mIn.read(mRaw, got, need - got);
                if (n < 0) {
                    break;
                }
                got += n;
            }
            int count = got / frameSize;
            if (count == 0) {
                return -1;
            }
            ByteBuffer b = ByteBuffer.wrap(mRaw).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < count * channels; i++) {
                out[i] = Pcm.get(b, i * mSampleBytes, mKind, mSampleBytes);
            }
            return count;
        }
    }

    static final class FlacReader extends Reader {
        private FLACDecoder mDecoder;
        private ChannelData[] mData;
        private int mDataPos;
        private int mDataLen;

        FlacReader(Src src) throws IOException {
            super(src);
            seek(0);
            StreamInfo info = mDecoder.getStreamInfo();
            rate = info.getSampleRate();
            channels = info.getChannels();
            bits = info.getBitsPerSample();
            frames = info.getTotalSamples() > 0 ? info.getTotalSamples() : -1;
            codec = CodecID.CODEC_ID_FLAC;
        }

        private boolean nextFrame() throws IOException {
            Frame frame = mDecoder.readNextFrame();
            if (frame == null) {
                return false;
            }
            mData = mDecoder.getChannelData();
            mDataPos = 0;
            mDataLen = frame.header.blockSize;
            return true;
        }

        /** Decodes from the start up to the frame, as the stream has no index to jump with. */
        @Override
        void seek(long frame) throws IOException {
            mDecoder = new FLACDecoder(new BufferedInputStream(src.stream(0)));
            mDecoder.readMetadata();
            if (mDecoder.getStreamInfo() == null) {
                throw new IOException("no stream info");
            }
            mDataPos = mDataLen = 0;
            long at = 0;
            while (at < frame && nextFrame()) {
                if (at + mDataLen > frame) {
                    mDataPos = (int) (frame - at);
                }
                at += mDataLen;
            }
        }

        @Override
        int read(float[] out, int maxFrames) throws IOException {
            float scale = 1f / (1L << (bits - 1));
            int n = 0;
            while (n < maxFrames) {
                if (mDataPos >= mDataLen && !nextFrame()) {
                    break;
                }
                for (; mDataPos < mDataLen && n < maxFrames; mDataPos++, n++) {
                    for (int c = 0; c < channels; c++) {
                        out[n * channels + c] = mData[c].getOutput()[mDataPos] * scale;
                    }
                }
            }
            return n == 0 ? -1 : n;
        }
    }

    /**
     * DSF: per channel blocks of DSD bytes. A frame is one byte (8 DSD bits) per channel, so the
     * frame rate is the DSD bit rate / 8.
     */
    static final class DsfReader extends Reader {
        private final long mDataStart;
        private final int mBlockSize;
        private final boolean mLsbFirst;
        private long mFrame;
        private byte[] mBlock = new byte[0];
        private byte[] mDsd = new byte[0];
        private int[] mHistory;

        DsfReader(Src src) throws IOException {
            super(src);
            ByteBuffer b = ByteBuffer.allocate(28 + 52 + 12).order(ByteOrder.LITTLE_ENDIAN);
            src.seek(0);
            src.readFully(b.array(), 0, b.capacity());
            long fmtSize = b.getLong(32);
            if (!new String(b.array(), 28, 4, StandardCharsets.ISO_8859_1).equals("fmt ")) {
                throw new IOException("not a DSF file");
            }
            channels = b.getInt(28 + 24);
            dsdRate = b.getInt(28 + 28);
            mLsbFirst = b.getInt(28 + 32) == 1;
            frames = b.getLong(28 + 36) / 8;
            mBlockSize = b.getInt(28 + 44);
            mDataStart = 28 + fmtSize + 12;
            rate = dsdRate / 8;
            bits = 1;
            codec = mLsbFirst ? CodecID.CODEC_ID_DSD_LSBF_PLANAR : CodecID.CODEC_ID_DSD_MSBF_PLANAR;
            mHistory = new int[channels];
            seek(0);
        }

        @Override
        void seek(long frame) {
            mFrame = Math.max(0, Math.min(frame, frames));
            // Starts from the idle pattern, whose ones and zeros balance to silence.
            Arrays.fill(mHistory, 0x69696969);
        }

        /** Interleaved DSD bytes, most significant bit first, one per channel per frame. */
        int readDsd(byte[] out, int maxFrames) throws IOException {
            int count = (int) Math.min(maxFrames, frames - mFrame);
            if (count <= 0) {
                return -1;
            }
            if (mBlock.length < mBlockSize) {
                mBlock = new byte[mBlockSize];
            }
            for (int done = 0; done < count; ) {
                long block = mFrame / mBlockSize;
                int within = (int) (mFrame % mBlockSize);
                int part = Math.min(count - done, mBlockSize - within);
                for (int c = 0; c < channels; c++) {
                    src.seek(mDataStart + (block * channels + c) * mBlockSize + within);
                    src.readFully(mBlock, 0, part);
                    for (int i = 0; i < part; i++) {
                        out[(done + i) * channels + c] = mLsbFirst ? (byte) (Integer.reverse(mBlock[i]) >>> 24) : mBlock[i];
                    }
                }
                done += part;
                mFrame += part;
            }
            return count;
        }

        /** PCM at the frame rate: the density of ones over the last 32 DSD bits of each channel. */
        @Override
        int read(float[] out, int maxFrames) throws IOException {
            if (mDsd.length < maxFrames * channels) {
                mDsd = new byte[maxFrames * channels];
            }
            int count = readDsd(mDsd, maxFrames);
            for (int i = 0; i < count * channels; i++) {
                int c = i % channels;
                mHistory[c] = mHistory[c] << 8 | (mDsd[i] & 0xff);
                // Each value counts the ones among 32 bits, so it lies in [-1, 1] in steps of
                // 1/16: 24 ones give (24 - 16) / 16 = 0.5. FFmpeg's DSD decoders low-pass filter
                // the bits instead, so this output is much coarser than theirs.
                out[i] = (Integer.bitCount(mHistory[c]) - 16) / 16f;
            }
            return count;
        }
    }

    /** Format and tags of a source, as the metadata getters report them. */
    static final class Meta {
        CodecID codec = CodecID.CODEC_ID_NONE;
        int bitRate;
        int rate;
        int dsdRate;
        int bits;
        int channels;
        long durationMs;
        String title;
        String album;
        String artist;
        String date;
        String genre;
        String track;
        String albumArtist;
        String disc;
        String composer;
        byte[] cover;
        private Object mCoverBitmap;

        Object coverArt() {
            if (mCoverBitmap == null && cover != null) {
                mCoverBitmap = BitmapFactory.decodeByteArray(cover, 0, cover.length);
            }
            return mCoverBitmap;
        }
    }

    static Meta describe(Reader r, long byteLength) {
        Meta m = new Meta();
        m.codec = r.codec;
        m.rate = r.rate;
        m.dsdRate = r.dsdRate;
        m.bits = r.bits;
        m.channels = r.channels;
        m.durationMs = r.frames < 0 ? 0 : r.frames * 1000 / r.rate;
        m.bitRate = r.dsdRate > 0 ? r.dsdRate * r.channels
                : r.codec == CodecID.CODEC_ID_FLAC && m.durationMs > 0 ? (int) (byteLength * 8000 / m.durationMs)
                : r.rate * r.channels * r.bits;
        return m;
    }

    /** Header of a file the decoder cannot open, read by jaudiotagger; null if unreadable. */
    static Meta probe(File file) {
        try {
            AudioHeader h = readByContent(file).getAudioHeader();
            String format = h.getFormat();
            Meta m = new Meta();
            m.codec = format.startsWith("MPEG") ? CodecID.CODEC_ID_MP3
                    : format.startsWith("AAC") ? CodecID.CODEC_ID_AAC
                    : format.startsWith("ALAC") ? CodecID.CODEC_ID_ALAC
                    : format.startsWith("Ogg") ? CodecID.CODEC_ID_VORBIS
                    : format.contains("0x0160") ? CodecID.CODEC_ID_WMAV1
                    : format.contains("0x0161") ? CodecID.CODEC_ID_WMAV2
                    : format.contains("0x0162") ? CodecID.CODEC_ID_WMAPRO
                    : format.contains("0x0163") ? CodecID.CODEC_ID_WMALOSSLESS : CodecID.CODEC_ID_NONE;
            m.rate = h.getSampleRateAsNumber();
            String channels = h.getChannels();
            // A channel string that is neither a number nor mentions mono counts as 2 here,
            // whatever the real layout, while FFmpeg reports the stream's own channel count.
            m.channels = channels.matches("\\d+") ? Integer.parseInt(channels) : channels.toLowerCase().contains("mono") ? 1 : 2;
            m.bits = h.getBitsPerSample();
            m.bitRate = (int) h.getBitRateAsNumber() * 1000;
            m.durationMs = Math.round(h.getPreciseTrackLength() * 1000);
            return m;
        } catch (Exception e) {
            return null;
        }
    }

    /** Fills the tags of a local file; a file without readable tags keeps them null. */
    static void readTags(Meta m, File file, boolean withCover) {
        Tag tag;
        try {
            tag = readByContent(file).getTag();
        } catch (Exception e) {
            return;
        }
        if (tag == null) {
            return;
        }
        m.title = field(tag, FieldKey.TITLE);
        m.album = field(tag, FieldKey.ALBUM);
        m.artist = field(tag, FieldKey.ARTIST);
        m.date = field(tag, FieldKey.YEAR);
        m.genre = field(tag, FieldKey.GENRE);
        m.track = field(tag, FieldKey.TRACK);
        m.albumArtist = field(tag, FieldKey.ALBUM_ARTIST);
        m.disc = field(tag, FieldKey.DISC_NO);
        m.composer = field(tag, FieldKey.COMPOSER);
        if (withCover) {
            Artwork artwork = tag.getFirstArtwork();
            m.cover = artwork == null ? null : artwork.getBinaryData();
        }
    }

    private static String field(Tag tag, FieldKey key) {
        try {
            String value = tag.getFirst(key);
            return value == null || value.isEmpty() ? null : value;
        } catch (Exception e) {
            return null;
        }
    }
}
