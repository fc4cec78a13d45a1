/*
 * Decodes the first track of an audio file to PCM with MediaExtractor and MediaCodec, optionally
 * resamples it through NeResampler, and hands it out in chunks of the caller's size. In decode(),
 * readFrame pushes one compressed sample into a codec input buffer and decodeFrame drains one
 * output buffer into the shared DecodeBuffer. Once enough bytes are gathered, they are resampled
 * in place if setResamplingSettings was called. Leftover decoded bytes stay in the DecodeBuffer
 * between decode() calls, and seekTo flushes the codec and clears them. Before Lollipop the
 * codec's buffer arrays are cached and refreshed when they change; from Lollipop on, each buffer
 * is fetched by index.
 */
package jp.co.zenratix.neplayer.music;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import jp.co.zenratix.neplayer.music.gen.NeResampler;

public class AudioDecode {

	private final static String LOG_TAG = "Decode";

	private final static long TIMEOUT_US = 10000L;

	private MediaExtractor mExtractor;
	private MediaFormat mFormat;
	private MediaCodec mCodec;
	private ByteBuffer[] mCodecInputBuffers;
	private ByteBuffer[] mCodecOutputBuffers;
	private long mDuration;

	private long mTimeoutUs = TIMEOUT_US;

	private boolean mEof;

	private DecodeBuffer mDecodeBuffer;
	private byte[] mTmpStreamBuffer;
	private NeResampler mResampler;
	private int mOutputSamplingrate;
	private int mOutputBitCount;
	private int mOutputChannel;

	/**
	 * A growable byte store with a read cursor. addBuffer appends at mDataLength, getNextBuffer
	 * reads from mAudioBufferPos, and resetBuffer rewinds both to zero without shrinking the
	 * array, so capacity only grows.
	 */
	public static class DecodeBuffer {

		byte[] mAudioBuf = new byte[0];
		int mAudioBufferPos;
		int mDataLength = 0;

		void addBuffer(byte[] src, int srcOffset, int length, int bitCount) {
			// Grows to exactly the size needed. For example, 1000 bytes held plus 512 added gives
			// a 1512-byte array, and only the 1000 held bytes are copied across.
			if (mDataLength + length > mAudioBuf.length) {
				byte[] newBuf = new byte[mDataLength + length];
				System.arraycopy(mAudioBuf, 0, newBuf, 0, mDataLength);
				mAudioBuf = newBuf;
			}
			// append after the data already stored
			System.arraycopy(src, srcOffset, mAudioBuf, mDataLength, length);
			mDataLength += length;
		}

		int getDataSize() {
			return mDataLength;
		}

		int getNextBuffer(byte[] dest, int intDestLength) {
			// Returns 0 once every stored byte has been read, which decode() takes as the signal
			// to refill.
			int crrLen = mDataLength - mAudioBufferPos;
			if (crrLen == 0) {
				return 0;
			}
			int len = Math.min(crrLen, intDestLength);
			if (len == 0) {
				return 0;
			}
			System.arraycopy(mAudioBuf, mAudioBufferPos, dest, 0, len);
			mAudioBufferPos += len;
			return len;
		}

		boolean isEOF() {
	        return mDataLength - mAudioBufferPos <= 0;
		}

		void resampling(NeResampler resampler) {
			// Makes room for the resampler's output size, computed from the current byte count,
			// then lets the resampler rewrite the data in place from offset 0. The count it
			// returns becomes the new data length. The read cursor is not moved; decode() calls
			// this right after refilling a reset buffer, when the cursor is 0.
			int crrLen = resampler.calcOutputBufferSize(mDataLength);
			if (crrLen > mAudioBuf.length) {
				byte[] newBuf = new byte[crrLen];
				System.arraycopy(mAudioBuf, 0, newBuf, 0, mDataLength);
				mAudioBuf = newBuf;
			}
			mDataLength = resampler.process(mDataLength, mAudioBuf, 0, mAudioBuf.length);
		}

		void reserveBuffer(int size) {
			// Makes room for size more bytes after the current data, so appends up to that amount
			// do not reallocate.
			if (mDataLength + size > mAudioBuf.length) {
				byte[] newBuf = new byte[mDataLength + size];
				System.arraycopy(mAudioBuf, 0, newBuf, 0, mDataLength);
				mAudioBuf = newBuf;
			}
		}

		void resetBuffer() {
			mDataLength = 0;
			mAudioBufferPos = 0;
		}
	}

	public AudioDecode(Context context, File path) throws IOException, NoSuchMethodException {
		// Opens only track 0 and needs API 16 or later; older platforms get a
		// NoSuchMethodException.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			throw new NoSuchMethodException("Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN");
		}
		mDecodeBuffer = new DecodeBuffer();
		mExtractor = new MediaExtractor();
		// A failure on the way releases what was made so far: the extractor, and the codec once created.
		try {
			mExtractor.setDataSource(path.getAbsolutePath());
			if (mExtractor.getTrackCount() == 0) {
				throw new IOException("getTrackCount == 0");
			}
			mFormat = mExtractor.getTrackFormat(0);
			String mime = mFormat.getString(MediaFormat.KEY_MIME);
			Log.d(LOG_TAG, String.format("Audio MIME TYPE: %s", mime));

			// The duration is in microseconds. A missing key makes getLong throw a
			// RuntimeException, which the catch below handles by releasing what was made.
			mDuration = mFormat.getLong(android.media.MediaFormat.KEY_DURATION);
			mCodec = MediaCodec.createDecoderByType(mime);
			mCodec.configure(mFormat, null, null, 0);
			mCodec.start();
		} catch (IOException | RuntimeException e) {
			if (mCodec != null) {
				mCodec.release();
			}
			mExtractor.release();
			throw e;
		}
		// The track must be selected before readSampleData returns any of its samples.
		mExtractor.selectTrack(0);
		if (!isLollipopOrHigher()) {
			mCodecInputBuffers = mCodec.getInputBuffers();
			mCodecOutputBuffers = mCodec.getOutputBuffers();
		}
		mTmpStreamBuffer = new byte[4096];
		// -1 means no resampling is set up, so the getOutput methods fall back to the input
		// values.
		mOutputSamplingrate = -1;
		mOutputBitCount = -1;
		mOutputChannel = -1;
	}

	/**
	 * Drains at most one codec output buffer, waiting up to timeoutUs, and appends its bytes to
	 * pBuffer. It returns the byte count, or 0 when the wait timed out or the codec reported a
	 * buffer or format change.
	 */
	private int decodeFrame(DecodeBuffer pBuffer, long timeoutUs) {
		boolean result = false;
		int length = 0;
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

		int res = mCodec.dequeueOutputBuffer(info, timeoutUs);
		if (res >= 0) {
			int outputBufIndex = res;

			ByteBuffer buf;
			if (isLollipopOrHigher()) {
				buf = mCodec.getOutputBuffer(outputBufIndex);
			} else {
				buf = mCodecOutputBuffers[outputBufIndex];
			}
			if (info.size > mTmpStreamBuffer.length) {
				mTmpStreamBuffer = new byte[info.size];
			}
			// The bytes are copied out through mTmpStreamBuffer, grown to fit, before the buffer
			// goes back to the codec, because the codec may reuse it after release.
			buf.get(mTmpStreamBuffer, 0, info.size);
			buf.clear();
			mCodec.releaseOutputBuffer(outputBufIndex, false);
			result = true;
		} else {
			if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				if (!isLollipopOrHigher()) {
					mCodecOutputBuffers = mCodec.getOutputBuffers();
					Log.w(LOG_TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
				}
			} else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				// The decoder's output format replaces the track format, so getInputChannels and
				// getInputSamplingrate then report the actual PCM that decodeFrame appends.
				mFormat = mCodec.getOutputFormat();
				Log.w(LOG_TAG, "INFO_OUTPUT_FORMAT_CHANGED");
			}
		}
		if (result) {
			length = info.size;
		}
		if (length < 0) {
			return -1;
		}

		pBuffer.addBuffer(mTmpStreamBuffer, 0, length, 16);

		return length;
	}

	private boolean isLollipopOrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * Feeds one compressed sample into a free codec input buffer and returns true after queueing
	 * it and advancing the extractor. It returns false when no input buffer frees up within
	 * timeoutUs, leaving mEof unchanged. At end of stream it queues an empty buffer flagged
	 * END_OF_STREAM, sets mEof and also returns false.
	 */
	private boolean readFrame(long timeoutUs) {
		int res = mCodec.dequeueInputBuffer(timeoutUs);
		if (res < 0) {
			return false;
		}
		int inputBufIndex = res;
		ByteBuffer buf;
		if (isLollipopOrHigher()) {
			buf = mCodec.getInputBuffer(inputBufIndex);
		} else {
			buf = mCodecInputBuffers[inputBufIndex];
		}

		int sampleSize = mExtractor.readSampleData(buf, 0);
		boolean eof;
		long presentationTimeUs;
		if (sampleSize < 0) {
			sampleSize = 0;
			presentationTimeUs = 0;
			eof = true;
		} else {
			presentationTimeUs = mExtractor.getSampleTime();
			eof = false;
		}

		mCodec.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, eof ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);

		if (!eof) {
			mExtractor.advance();
			return true;
		}
		mEof = true;
		return false;
	}

	public synchronized void close() {
		if (mExtractor != null) {
			mExtractor.release();
			mExtractor = null;
		}
		if (mCodec != null) {
			mCodec.stop();
			mCodec.release();
			mCodec = null;
		}
		if (mResampler != null) {
			mResampler.delete();
			mResampler = null;
		}
	}

	/**
	 * Writes up to intDestLength bytes of output PCM into dest, starting at intDestPosition, and
	 * returns how many were written. It returns fewer only when the stream ends or the codec
	 * yields nothing in time.
	 */
	public synchronized int decode(byte[] dest, int intDestPosition, int intDestLength) {
		int remain = intDestLength;
		if (remain > mTmpStreamBuffer.length) {
			mTmpStreamBuffer = new byte[remain];
		}
		int totalReadLength = 0;
		long timeout = mTimeoutUs;
		boolean useResamples = mResampler != null;
		// Sets the refill target: intDestLength, or the resampler's output size for it if larger.
		// For example, if the resampler reports 8192 for a 4096-byte request, the buffer is
		// refilled to 8192 bytes.
		int retry = useResamples ? Math.max(intDestLength, mResampler.calcOutputBufferSize(intDestLength)) : intDestLength;
		mDecodeBuffer.reserveBuffer(retry);
		while (remain > 0) {
			int bufferReadLength = mDecodeBuffer.getNextBuffer(mTmpStreamBuffer, remain);
			if (bufferReadLength == 0) {
				// buffered data consumed: decode the next block
				mDecodeBuffer.resetBuffer();
				// Keeps feeding and draining the codec until at least `retry` bytes are buffered.
				// If readFrame gets no free input buffer within the timeout, or hits end of
				// stream, the data buffered so far is passed on (after draining the decoder at
				// end of stream); with nothing buffered, only what was already copied is returned.
				while (mDecodeBuffer.getDataSize() < retry) {
					boolean hasNext = readFrame(timeout);
					if (!hasNext) {
						if (mEof) {
							while (decodeFrame(mDecodeBuffer, timeout) > 0) {
							}
						}
						if (mDecodeBuffer.getDataSize() == 0) {
							return totalReadLength;
						}
						break;
					}
					int received = decodeFrame(mDecodeBuffer, timeout);
					if (received < 0) {
						// If decodeFrame reports a negative count, smEmptyBuffer's 1024 zero bytes
						// are appended in its place.
						mDecodeBuffer.addBuffer(smEmptyBuffer, 0, smEmptyBuffer.length, 8);
					}
				}
				if (useResamples) {
					mDecodeBuffer.resampling(mResampler);
				}
				continue;
			}
			System.arraycopy(mTmpStreamBuffer, 0, dest, intDestPosition + totalReadLength, bufferReadLength);
			totalReadLength += bufferReadLength;
			remain -= bufferReadLength;
		}
		return totalReadLength;
	}

	/**
	 * time: u(10^-6)s
	 */
	public synchronized long getCurrentTime() {
		// This is the extractor's next sample time, which runs ahead of what decode() has handed
		// out by whatever is still held in the codec and mDecodeBuffer.
		return mExtractor.getSampleTime();
	}

	/**
	 * time: u(10^-6)s
	 */
	public long getDuration() {
		return mDuration;
	}

	public synchronized int getInputBitCount() {
		// Fixed at 16, matching the 16-bit input depth that setResamplingSettings gives
		// NeResampler.
		return 16;
	}

	public synchronized int getInputChannels() {
		return mFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
	}

	public synchronized int getInputSamplingrate() {
		return mFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
	}

	public int getOutputBitCount() {
		return mOutputBitCount == -1 ? getInputBitCount() : mOutputBitCount;
	}

	public int getOutputChannels() {
		if (mOutputBitCount == -1) {
			return getInputChannels();
		} else {
			return mOutputChannel;
		}
	}

	public int getOutputSamplingrate() {
		return mOutputSamplingrate == -1 ? getInputSamplingrate() : mOutputSamplingrate;
	}


	public boolean isEOF() {
		return mEof;
	}

	/**
	 * time: u(10^-6)
	 */
	public synchronized boolean seekTo(long positionInTime) {
		// Lands on the closest sync sample, so decoding may resume near positionInTime rather than
		// exactly at it. Flushing the codec and clearing the buffer drops data decoded from the
		// old position. Clearing mEof stops isEOF and decode() from treating the stream as
		// finished.
		mExtractor.seekTo(positionInTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
		mCodec.flush();
		mDecodeBuffer.resetBuffer();
		mEof = false;
		return true;
	}

	public void setResamplingSettings(int samplingRate, int bitCount, int channels) {
		// A value of -1 in any argument keeps the input value, or 16 for the bit count.
		if (samplingRate == -1) {
			samplingRate = getInputSamplingrate();
		}
		if (bitCount == -1) {
			bitCount = 16;
		}
		if (channels == -1) {
			channels = getInputChannels();
		}
		// Deletes any existing resampler and builds a new one. It always converts from the current
		// input rate and channel count at 16 bits.
		if (mResampler != null) {
			mResampler.delete();
		}
		mResampler = new NeResampler(getInputSamplingrate(), 16, getInputChannels(), samplingRate, bitCount, channels);
		mOutputSamplingrate = samplingRate;
		mOutputBitCount = bitCount;
		mOutputChannel = channels;
	}

	/**
	 * time: u(10^-6)s
	 */
	public synchronized void setTimeOut(long microTime) {
		// Later decode() calls use this as the wait for both dequeueInputBuffer and
		// dequeueOutputBuffer.
		mTimeoutUs = microTime;
	}

	private final static byte[] smEmptyBuffer = new byte[1024];
}
