/*
 * Bounded first-in, first-out queue of NeAudioBuffer guarded by one lock: buffers enter at the
 * head and leave at the tail. Adding to a full queue returns false at once rather than blocking.
 */
package jp.co.zenratix.player;

import java.util.LinkedList;

public class NeAudioQueue {
	private final Object mLock = new Object();
	
	private int mCapacity;
	private LinkedList<NeAudioBuffer> mAudioBufferQueue;
	
	public NeAudioQueue(int capacity) {
		mCapacity = capacity;
		mAudioBufferQueue = new LinkedList<>();
	}
	
	public boolean addBufferAndWait(final NeAudioBuffer audioBuffer) {
		synchronized (mLock) {
			if (mAudioBufferQueue.size() >= mCapacity) {
				return false;
			}
			mAudioBufferQueue.addFirst(audioBuffer);
			return true;
		}
	}
	
	public int getCapacity() {
		return mCapacity;
	}
	
	/**
	 * return true on full.
	 */
	public boolean isFull() {
		synchronized (mLock) {
			return mAudioBufferQueue.size() == mCapacity;
		}
	}
	
	/**
	 * take AudioBuffer if exists.
	 */
	public NeAudioBuffer peekBuffer() {
		synchronized (mLock) {
			// Removes the oldest buffer as well as returning it, and returns null when the queue
			// is empty.
			return mAudioBufferQueue.pollLast();
		}
	}
}
