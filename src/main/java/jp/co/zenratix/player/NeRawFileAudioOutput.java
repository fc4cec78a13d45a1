/*
 * Writes audio bytes straight into a file with no header. The constructor removes any existing
 * file, start opens it for reading and writing, write adds each buffer's bytes in order, and stop
 * closes it. I/O errors are printed, not thrown.
 */
package jp.co.zenratix.player;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class NeRawFileAudioOutput implements NeAudioOutput {
    private final File mFile;
    private final NeAudioFormat mAudioFormat;

    private RandomAccessFile mRandomAccessFile;

    public NeRawFileAudioOutput(File file, NeAudioFormat format) throws IOException {
        mFile = file;
        mAudioFormat = format;

        // Deleting first matters because opening in rw mode does not truncate, so an older, longer
        // file would keep its tail.
        if (file.exists()) {
            mFile.delete();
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
        return "raw";
    }

    @Override
    public void start() {
        try {
            // If opening fails, the field stays null and every later write returns -1.
            mRandomAccessFile = new RandomAccessFile(mFile, "rw");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        if (mRandomAccessFile == null) {
            return;
        }
        try {
            mRandomAccessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int write(ByteBuffer byteBuffer) {
        if (mRandomAccessFile == null) {
            return -1;
        }
        try {
            final int limit = byteBuffer.limit();

            byte[] b = new byte[limit];
            byteBuffer.get(b, 0, limit);
            mRandomAccessFile.write(b);

            return limit;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return -1;
    }
}
