package com.syrafen.lhdclib;

/**
 * Fixed-size ring of encoded bytes between the thread that encodes and the one that sends. Bytes
 * that do not fit are dropped; every method is synchronized.
 */
final class ByteRingBuffer {
    private final byte[] buffer;
    private int readPos = 0;
    private int used = 0;

    ByteRingBuffer(int capacity) {
        buffer = new byte[capacity];
    }

    synchronized void clear() {
        readPos = 0;
        used = 0;
    }

    synchronized int getUsed() {
        return used;
    }

    synchronized void write(byte[] data) {
        int length = Math.min(data.length, buffer.length - used);
        int writePos = (readPos + used) % buffer.length;
        int first = Math.min(length, buffer.length - writePos);
        System.arraycopy(data, 0, buffer, writePos, first);
        System.arraycopy(data, first, buffer, 0, length - first);
        used += length;
    }

    /**
     * Moves up to dst.length of the oldest bytes into dst and returns how many were moved.
     */
    synchronized int read(byte[] dst) {
        int length = Math.min(dst.length, used);
        int first = Math.min(length, buffer.length - readPos);
        System.arraycopy(buffer, readPos, dst, 0, first);
        System.arraycopy(buffer, 0, dst, first, length - first);
        readPos = (readPos + length) % buffer.length;
        used -= length;
        return length;
    }
}
