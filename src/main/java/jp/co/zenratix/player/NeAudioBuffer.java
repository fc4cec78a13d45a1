/*
 * Wraps a ByteBuffer of audio bytes together with its NeAudioFormat, frame count, position in
 * milliseconds and an optional NeAudioBufferEvent. Negative position values serve as the
 * FINISH_BUFFER, NEXT_MUSIC_BUFFER, TIMEOUT_BUFFER and INTERRUPT_BUFFER markers, and the is*Buffer
 * methods test for them. changeBufferIfNeeds and copyBuffer reuse the existing storage. They grow
 * it only when it is too small, keep it direct or heap as before, and set position and limit
 * around the valid bytes.
 */
package jp.co.zenratix.player;

import java.nio.ByteBuffer;

public class NeAudioBuffer {
	public static final long FINISH_BUFFER = -1;
	public static final long INTERRUPT_BUFFER = -4;
	public static final long NEXT_MUSIC_BUFFER = -2;
	public static final long TIMEOUT_BUFFER = -3;
	
	private ByteBuffer mBuffer;
	private NeAudioFormat mAudioFormat;
	private int mSampleFrames;
	private long mPositionMs;
	private NeAudioBufferEvent mEvent = null;
	
	public NeAudioBuffer(ByteBuffer buffer, NeAudioFormat audioFormat, int sampleFrames, long positionMs) {
		this(buffer, audioFormat, sampleFrames, positionMs, null);
	}
	 
	public NeAudioBuffer(ByteBuffer buffer, NeAudioFormat audioFormat, int sampleFrames, long positionMs, NeAudioBufferEvent event) {
		mBuffer = buffer;
		mAudioFormat = audioFormat;
		mSampleFrames = sampleFrames;
		mPositionMs = positionMs;
		mEvent = event;
	}
	
	/**
	 * Gives the copy its own bytes, but the NeAudioFormat and event objects are shared with the
	 * source, not copied.
	 */
	public NeAudioBuffer(NeAudioBuffer audioBuffer) {
		this(
			cloneByteBuffer(audioBuffer.getBuffer()),
	        audioBuffer.getAudioFormat(),
		    audioBuffer.getSampleFrames(),
		    audioBuffer.getPositionMs(),
			audioBuffer.getEvent());
	}
	
	/**
	 * Copies only the bytes from position to limit; slice() leaves the original's position
	 * untouched. For example, position 4 and limit 10 give a clone with capacity 6, position 0 and
	 * limit 6, of the same direct or heap kind.
	 */
	private static ByteBuffer cloneByteBuffer(final ByteBuffer original) {
		ByteBuffer clone = original.isDirect() ?
		                   ByteBuffer.allocateDirect(original.remaining()).put(original.slice()) :
		                   ByteBuffer.allocate(original.remaining()).put(original.slice());
		clone.flip();
		return clone;
	}
	
	public static NeAudioBuffer createEmptyBuffer() {
		// Capacity is zero, so the first nonzero changeBufferIfNeeds or copyBuffer reallocates;
		// reallocate keeps the direct kind chosen here.
		return new NeAudioBuffer(ByteBuffer.allocateDirect(0), new NeAudioFormat(0, 0, 0, 0), 0, 0);
	}
	
	/**
	 * Sets the limit to needsSize but does not clear the bytes, so old data stays in place until
	 * the caller writes. The format is replaced by a private copy only when it differs from the
	 * current one.
	 */
	public void changeBufferIfNeeds(final int needsSize, final NeAudioFormat audioFormat, int sampleFrames, long positionMs, NeAudioBufferEvent event) {
		reallocateIfNeeds(needsSize);
		getBuffer().position(0).limit(needsSize);
		if (!audioFormat.equals(mAudioFormat)) {
			mAudioFormat = new NeAudioFormat(audioFormat);
		}
		mSampleFrames= sampleFrames;
		mPositionMs = positionMs;
		mEvent = event;
	}
	
	/**
	 * Resets position to 0 and limit to capacity without zeroing any bytes.
	 */
	public void clearBuffer() {
		mBuffer.clear();
	}
	
	public void copyBuffer(final NeAudioBuffer src) {
		// Sizing by the source capacity is enough to hold everything up to the source limit.
		reallocateIfNeeds(src.getBufferSize());
		mBuffer.clear();
		final int position = src.getBuffer().position();
		// Rewinding makes the copy run from index 0 to the source limit whatever the source
		// position was. The next line restores that position, so the source's read state is
		// unchanged. For example, a source with limit 512 and position 100 yields 512 bytes here,
		// and the source still sits at 100.
		src.getBuffer().rewind();
		mBuffer.put(src.getBuffer()).flip();
		src.getBuffer().position(position);
		if (!src.getAudioFormat().equals(mAudioFormat)) {
			mAudioFormat = new NeAudioFormat(src.getAudioFormat());
		}
		mSampleFrames = src.getSampleFrames();
		mPositionMs = src.getPositionMs();
		mEvent = src.getEvent();
	}
	
	public NeAudioFormat getAudioFormat() {
		return mAudioFormat;
	}
	
	public ByteBuffer getBuffer() {
		return mBuffer;
	}
	
	/**
	 * Reports capacity, not the number of valid bytes; the limit marks those.
	 */
	public int getBufferSize() {
		return mBuffer.capacity();
	}
	
	public int getBytesPerFrame() {
		return mAudioFormat.getBytesPerFrame();
	}
	
	public int getChannels() {
		return mAudioFormat.getChannels();
	}
	
	public NeAudioBufferEvent getEvent() {
		return mEvent;
	}
	
	public long getPositionMs() {
		return mPositionMs;
	}
	
	public int getSampleFrames() {
		return mSampleFrames;
	}
	
	public boolean isFinishBuffer() {
		return mPositionMs == FINISH_BUFFER;
	}
	
	public boolean isInterruptBuffer() {
		return mPositionMs == INTERRUPT_BUFFER;
	}
	
	public boolean isNextMusicBuffer() {
		return mPositionMs == NEXT_MUSIC_BUFFER;
	}
	
	public boolean isTimeoutBuffer() {
		return mPositionMs == TIMEOUT_BUFFER;
	}
	
	/**
	 * Replaces the storage outright, so existing contents are lost. The new buffer starts at
	 * position 0 with limit equal to capacity.
	 */
	public void reallocate(final int capacity) {
		if (mBuffer.isDirect()) {
			mBuffer = ByteBuffer.allocateDirect(capacity);
		} else {
			mBuffer = ByteBuffer.allocate(capacity);
		}
	}
	
	/**
	 * Only grows the buffer; a smaller request keeps the larger existing buffer.
	 */
	public void reallocateIfNeeds(final int needsSize) {
		if (needsSize > getBufferSize()) {
			reallocate(needsSize);
		}
	}
	
	public void setEvent(NeAudioBufferEvent event) {
		mEvent = event;
	}
	
	@Override
	public String toString() {
		final int position = mBuffer.position();
		// Reads at most the first 8 remaining bytes and then restores the position. For example, 3
		// remaining bytes print as three comma-separated values.
		final int limit = Math.min(8, mBuffer.remaining());
		
		StringBuilder buffers = new StringBuilder();
		byte[] bytes = new byte[limit];
		
		mBuffer.get(bytes);
		
		for (int i = 0; i < limit; i++) {
			if (i > 0) {
				buffers.append(", ");
			}
			buffers.append("" + bytes[i]);
		}
		
		mBuffer.position(position);
		
		return "NeAudioBuffer{" +
		       "mBuffer=" + buffers.toString() +
		       ", mAudioFormat=" + mAudioFormat +
		       ", mSampleFrames=" + mSampleFrames +
		       ", mPositionMs=" + mPositionMs +
		       ", mEvent=" + mEvent +
		       '}';
	}
}
