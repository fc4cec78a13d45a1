/*
 * Moves audio bytes between a producer and a consumer through a bounded NeQueue. enqueueBuffer
 * copies a ByteBuffer into a reused array and pushes it, and dequeueBuffer pulls an exact-size
 * block; both return 0 on timeout or after cancel().
 */
package jp.co.zenratix.nelhdclibrary;

import java.nio.ByteBuffer;

public class NeAudioByteData {
	private NeQueue mAudioQueue;
	private byte[] mTmpBuffer;
	
	public NeAudioByteData(int queueBufferSize) {
		mAudioQueue = new NeQueue(queueBufferSize);
		mTmpBuffer = new byte[0];
	}

	public void cancel() {
		mAudioQueue.cancel();
	}
	
	public void clearBuffer() {
		mAudioQueue.clear();
	}
	
	public int dequeueBuffer(byte[] buf, int offset, int size, long timeoutMs) {
		if (!mAudioQueue.dequeueBuffer(buf, size, timeoutMs)) {
			return 0;
		}
		return size;
	}
	
	public int enqueueBuffer(ByteBuffer data, long timeoutMs) {
		int bufferSize = data.limit();
        // The scratch array is reallocated only when the incoming size changes, so repeated writes
        // of one size reuse a single array.
        if (mTmpBuffer.length != bufferSize) {
            mTmpBuffer = new byte[bufferSize];
        }
        data.get(mTmpBuffer, 0, bufferSize);
        
        boolean result = mAudioQueue.enqueueBuffer(mTmpBuffer, bufferSize, timeoutMs);
        if (! result) {
        	return 0;
        }
        
        return bufferSize;
	}
}
