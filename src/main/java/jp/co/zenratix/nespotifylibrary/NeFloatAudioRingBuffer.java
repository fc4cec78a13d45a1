package jp.co.zenratix.nespotifylibrary;

/**
 * Fixed-size ring of float samples between one writer and one reader thread. The reader peeks
 * and removes what it has used; every method is synchronized.
 */
public class NeFloatAudioRingBuffer {
    private final float[] mBuffer;
    private int mReadPos = 0;
    private int mUsed = 0;

    public NeFloatAudioRingBuffer(int capacity) {
        mBuffer = new float[capacity];
    }

    public synchronized void clear() {
        mReadPos = 0;
        mUsed = 0;
    }

    /**
     * Writes the first length samples of data, all or none: returns length, or 0 when they do not
     * fit, so the writer can hand the same samples again later.
     */
    public synchronized int write(float[] data, int length) {
        if (length > mBuffer.length - mUsed) {
            return 0;
        }
        int writePos = (mReadPos + mUsed) % mBuffer.length;
        int first = Math.min(length, mBuffer.length - writePos);
        System.arraycopy(data, 0, mBuffer, writePos, first);
        System.arraycopy(data, first, mBuffer, 0, length - first);
        mUsed += length;
        return length;
    }

    /**
     * Copies up to dst.length of the oldest samples into dst without removing them, and returns
     * how many were copied.
     */
    public synchronized int peek(float[] dst) {
        int count = Math.min(dst.length, mUsed);
        int first = Math.min(count, mBuffer.length - mReadPos);
        System.arraycopy(mBuffer, mReadPos, dst, 0, first);
        System.arraycopy(mBuffer, 0, dst, first, count - first);
        return count;
    }

    /**
     * Drops the count oldest samples; count must not exceed what peek returned.
     */
    public synchronized void remove(int count) {
        mReadPos = (mReadPos + count) % mBuffer.length;
        mUsed -= count;
    }
}
