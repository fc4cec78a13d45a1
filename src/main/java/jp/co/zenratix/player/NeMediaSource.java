/*
 * Byte source the decoder can read through: call open before reading. seek takes an offset and one
 * of the SEEK constants as its origin, and reuseSource returns a fresh copy.
 */
package jp.co.zenratix.player;

import java.io.Closeable;
import java.io.IOException;

public interface NeMediaSource extends Closeable {

    int SEEK_SET = 0;
    int SEEK_CUR = 1;
    int SEEK_END = 2;

    long getPosition() throws IOException;

    boolean isSeekable();

    long length() throws IOException;

    void open() throws IOException;

    int read(byte[] buffer, int offset, int length) throws IOException;

    NeMediaSource reuseSource();

    void seek(long offset, int whence) throws IOException;

}
