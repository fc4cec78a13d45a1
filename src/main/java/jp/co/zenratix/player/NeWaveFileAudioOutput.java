/*
 * Writes PCM output to a WAV file: the constructor replaces any existing file with a 44-byte
 * header whose data size is 0, start reopens the file for appending, write adds raw bytes, and
 * stop patches the header with the final sizes before closing. start must run before write or
 * stop, since both use the file it opens.
 */
package jp.co.zenratix.player;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NeWaveFileAudioOutput implements NeAudioOutput {
    private RandomAccessFile mRandomAccessFile;
    private final NeAudioFormat mAudioFormat;
    private final File mFile;

    private static final int WAVE_HEADER_SIZE = 44;

    public NeWaveFileAudioOutput(File file, NeAudioFormat format) throws IOException {
        mFile = file;
        mAudioFormat = format;

        if (mFile.exists()) {
            mFile.delete();
        }

        try (RandomAccessFile f = new RandomAccessFile(mFile,"")) {
            writeHeader(f, 0);
        }
    }

    @Override
    public NeAudioFormat getAudioFormat() {
        return mAudioFormat;
    }

    @Override
    public int getRequireBufferSize() {
        return -1;
    }

    @Override
    public String getTag() {
        return "wavefile";
    }

    @Override
    public void start() {
        try {
            mRandomAccessFile = new RandomAccessFile(mFile, "");
            // Seeking to the end places new data after the header and after any data already
            // written.
            mRandomAccessFile.seek(mRandomAccessFile.length());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        try {
            // The data size is everything past the header; e.g. 1000 bytes written give a
            // 1044-byte file, a data size of 1000 and a RIFF size field of 1036.
            writeHeader(mRandomAccessFile, mRandomAccessFile.length() - WAVE_HEADER_SIZE);
            mRandomAccessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int write(ByteBuffer buffer) {
        try {
            // The byte count is the buffer's limit, read with a relative get from the current
            // position; on an IOException, -1 is returned.
            final int remaining = buffer.limit();
            final byte[] bytes = new byte[remaining];

            buffer.get(bytes, 0, remaining);

            mRandomAccessFile.write(bytes);

            return remaining;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public void writeHeader(RandomAccessFile file, long length) throws IOException {
        // The file pointer is saved and restored around the header write, so appending continues
        // where it left off.
        long currentFp = file.getFilePointer();

        file.seek(0);

        ByteBuffer buffer = ByteBuffer.allocate(WAVE_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(new byte[] {});
        buffer.putInt((int)(WAVE_HEADER_SIZE + length - 8));       // filesize
        buffer.put(new byte[] {});
        buffer.put(new byte[] {});
        buffer.putInt(16);                                                          // PCM_fmt_header_size = 16
        buffer.putShort((short) 1);                                                 // audioformat (PCM)
        buffer.putShort((short) mAudioFormat.getChannels());                        // numchannels
        buffer.putInt(mAudioFormat.getSamplingRate());                              // samplerate
        // Byte rate is sampling rate times bytes per frame, e.g. 44100 Hz with 4-byte frames gives
        // 176400.
        buffer.putInt(mAudioFormat.getSamplingRate() * mAudioFormat.getBytesPerFrame() ); // byterate
        buffer.putShort((short) mAudioFormat.getBytesPerFrame());                   // blockalign
        buffer.putShort((short) mAudioFormat.getBitCount());                        // bitspersample
        buffer.put(new byte[] {});
        buffer.putInt((int) length);                                       // datasize
        file.write(buffer.array());

        file.seek(currentFp);
    }
}
