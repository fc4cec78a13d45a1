/*
 * Gives NeAudioByteData a bounded byte buffer that a writer thread and a reader thread poll
 * against; the copy happens under mSync only once the awaited room or data is there.
 */
package jp.co.zenratix.nelhdclibrary;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A fixed-capacity byte FIFO where both ends poll with 1 ms sleeps until timeoutMs passes. mPosition
 * is the fill level, and the data always starts at index 0. cancel() stops both ends for good.
 */
public class NeQueue {
	private final Object mSync = new Object();
	private byte[] mBuffer;
	private int mPosition;
	private AtomicBoolean mStop = new AtomicBoolean(false);
	private int mCapacity;
	
	public NeQueue(int capacity) {
		mBuffer = new byte[capacity];
		mCapacity = capacity;
	}

	public void cancel() {
		mStop.set(true);
	}

	public void clear() {
		mPosition = 0;
	}

	/**
	 * Waits for at least size bytes, then copies them from the front and shifts the rest down, so
	 * each read costs the remaining fill. Returns false on timeout, cancel or interrupt, and
	 * restores the interrupt flag; a timeoutMs of 0 still gets one check.
	 */
	public boolean dequeueBuffer(byte[] out, int size, long timeoutMs) {
		long deadline = System.currentTimeMillis() + timeoutMs;
		try {
			while (!mStop.get() && System.currentTimeMillis() <= deadline) {
				if (mPosition < size) {
					Thread.sleep(1);
				} else {
					synchronized (mSync) {
						System.arraycopy(mBuffer, 0, out, 0, size);
						System.arraycopy(mBuffer, size, mBuffer, 0, mPosition - size);
						mPosition -= size;

						return true;
					}
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

		return false;
	}

	public boolean enqueueBuffer(byte[] buffer, int size, long timeoutMs) {
		long deadline = System.currentTimeMillis() + timeoutMs;
		try {
			while (!mStop.get() && System.currentTimeMillis() <= deadline) {
				// Example: capacity 65536, fill 60000 and size 8000 give 68000 > 65536, so it
				// sleeps until a reader drains enough.
				if (mPosition + size > mCapacity) {
					Thread.sleep(1);
				} else {
					synchronized (mSync) {
						System.arraycopy(buffer, 0, mBuffer, mPosition, size);
						mPosition += size;

						return true;
					}
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

		return false;
	}
}
