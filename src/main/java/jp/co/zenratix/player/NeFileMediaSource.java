/*
 * A NeMediaSource that reads a local file through a RandomAccessFile opened read-only in open.
 * Before open, read, length and getPosition return 0, seek does nothing, and isSeekable reports
 * false. The decoder passes the file path straight to FFmpeg instead of reading through this
 * source.
 */
package jp.co.zenratix.player;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class NeFileMediaSource implements NeMediaSource {

    private static final boolean DLOG = false;

    private static final String TAG = NeFileMediaSource.class.getSimpleName();

    private RandomAccessFile mAccessFile;
    private File mFile;

    /**
     * The constructor only stores the file, so nothing is thrown here despite the declared
     * exception.
     */
    public NeFileMediaSource(File file) throws FileNotFoundException {
        super();
        mFile = file;
    }

    @Override
    public void close() throws IOException {
        if (mAccessFile == null) {
            return;
        }

        mAccessFile.close();
    }

    public File getFile() {
        return mFile;
    }

    @Override
    public long getPosition() throws IOException {
        if (mAccessFile == null) {
            return 0;
        }
        return mAccessFile.getFilePointer();
    }

    @Override
    public boolean isSeekable() {
        return mAccessFile != null;
    }

    @Override
    public long length() throws IOException {
        if (mAccessFile == null) {
            return 0;
        }
        return mAccessFile.length();
    }

    @Override
    public void open() throws IOException {
        mAccessFile = new RandomAccessFile(mFile, "r");
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (mAccessFile == null) {
            return 0;
        }

        return mAccessFile.read(buffer, offset, length);
    }

    @Override
    public NeMediaSource reuseSource() {
        try {
            return new NeFileMediaSource(mFile);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public void seek(long offset, int whence) throws IOException {

        if (mAccessFile == null) {
            return;
        }

        long position;
        // The offset is counted from the start, the current pointer or the end: SEEK_END with -128
        // on a 1000-byte file goes to 872. An unknown whence goes to 0.
        switch (whence) {
            case SEEK_SET:
                position = offset;
                break;

            case SEEK_CUR:
                position = mAccessFile.getFilePointer() + offset;
                break;

            case SEEK_END:
                position = mAccessFile.length() + offset;
                break;

            default:
                position = 0;
                break;
        }

        mAccessFile.seek(position);
    }

}
