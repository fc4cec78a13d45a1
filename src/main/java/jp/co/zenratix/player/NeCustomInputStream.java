/*
 * Lets the caller of these read and seek callbacks pull bytes from an NeMediaSource. readCallback
 * reads into a reusable byte array, then copies the bytes into the ByteBuffer it is given.
 * seekCallback turns whence into a seek anchor, or returns the source length for a size query. Any
 * IOException is returned as -1. The static block loads the native libraries when the class is
 * initialised.
 */
package jp.co.zenratix.player;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.zenratix.ffmpeg.gen.CustomInputStream;

/**
 * Media Source に対する IO の仲立ちをするクラス
 */
class NeCustomInputStream extends CustomInputStream {

    private NeMediaSource mMediaSource;

    /**
     * Starts empty, so the first read allocates. It only grows, to the largest size requested so
     * far, and is reused across reads.
     */
    private byte[] mTmpBuffer = new byte[0];

    public NeCustomInputStream(NeMediaSource mediaSource) {
        mMediaSource = mediaSource;
    }

    @Override
    public int readCallback(Object buffer, int size) {

        ByteBuffer byteBuffer = (ByteBuffer) buffer;
        ((Buffer) byteBuffer).clear();

        if (size > mTmpBuffer.length) {
            mTmpBuffer = new byte[size];
        }

        try {
            int readSize = mMediaSource.read(mTmpBuffer, 0, size);
            // Only a positive count is copied. A count of 0 or less is returned unchanged, with
            // the buffer left empty.
            if (readSize > 0) {
                byteBuffer.put(mTmpBuffer, 0, readSize);
            }
            return readSize;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public long seekCallback(long offset, int whence) {

        // A whence value not listed below keeps anchor 0. For example, whence 3 seeks with anchor
        // 0.
        int anchor = 0;
        try {
            switch(whence) {
                case 0:
                    anchor = 0;
                    break;
                case 1:
                    anchor = 1;
                    break;
                case 2:
                    anchor = 2;
                    break;
                case 65536:
                    // AVSEEK_SIZE: ストリームサイズの問い合わせ
                    return mMediaSource.length();
            }

            mMediaSource.seek(offset, anchor);
            // Returns the position after the seek, not the offset that was passed in.
            return mMediaSource.getPosition();
        } catch (IOException e) {
            return -1;
        }
    }

    static {
        NeFFMpegUtil.loadLibraries();
    }
}
