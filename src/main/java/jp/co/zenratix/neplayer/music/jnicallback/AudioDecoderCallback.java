/*
 * Supplies decoded audio to the native engine by overriding IAudioDecoderCallback. open builds an
 * AudioDecode for a file path with the requested output format, and getBufferData fills each
 * native buffer from it. The format, duration and position queries read the current decoder and
 * give 0 when none is open, and isEOF then gives true. The decoder is the only mutable state, so a
 * failed open leaves none and getBufferData writes silence.
 */
package jp.co.zenratix.neplayer.music.jnicallback;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import jp.co.zenratix.neplayer.music.AudioDecode;
import jp.co.zenratix.neplayer.music.gen.IAudioDecoderCallback;
import jp.co.zenratix.neplayer.music.gen.NativeAudioBuffer;

public class AudioDecoderCallback extends IAudioDecoderCallback {
	/**
	 * Shared zeroed block, only read here, used as silence.
	 */
	static private byte[] smDummyBuffer = new byte[4096];

	private Context mContext;
	private AudioDecode mDecoder;
	/**
	 * Scratch space grown on demand to the native buffer length and then reused.
	 */
	private byte[] mTmpBuffer = new byte[1024];

	public AudioDecoderCallback(Context context) {
		mContext = context;
	}

	@Override
	public void close() {
		if (mDecoder != null) {
			mDecoder.close();
			mDecoder = null;
		}
	}

	@Override
	public void getBufferData(NativeAudioBuffer buffer) {
		if (mDecoder == null) {
			// No decoder open: keep writing silence until writeData returns 0
            int res =0;
		    // Only a return of 0 ends the loop; any other value, including a negative one, repeats
		    // the write.
		    do {
                res = buffer.writeData( smDummyBuffer, 0, smDummyBuffer.length );
            } while (res != 0 );
		} else {
			int len = buffer.getBufferLength();
			// A new array is already zero and a reused one is cleared over len bytes, so whatever
			// decode leaves unwritten is silence.
			if ( mTmpBuffer.length < len ) {
				mTmpBuffer = new byte[len];
			} else {
				Arrays.fill(mTmpBuffer, 0, len, (byte)0);
			}
			// decode's return value is ignored, and all len bytes are written regardless.
			mDecoder.decode(mTmpBuffer, 0, len);
			buffer.writeData(mTmpBuffer, 0, len);
		}
	}

	@Override
	public int getDuration() {
		if ( mDecoder == null ) return 0;
		// The decoder value is scaled down by 1000 with truncation, so 3,500,999 becomes 3500.
		return (int) (mDecoder.getDuration()/1000);
	}

	@Override
	public int getInputBitCount() {
		if ( mDecoder == null ) return 0;
		return mDecoder.getInputBitCount();
	}

	@Override
	public int getInputChannels() {
		if ( mDecoder == null ) return 0;
		return mDecoder.getInputChannels();
	}

	@Override
	public int getInputSamplingrate() {
		if ( mDecoder == null ) return 0;
		return mDecoder.getInputSamplingrate();
	}

	@Override
	public int getOutputBitCount() {
		if ( mDecoder == null ) return 0;
		return mDecoder.getOutputBitCount();
	}

	@Override
	public int getOutputChannels() {
		if ( mDecoder == null ) return 0;
		return mDecoder.getOutputChannels();
	}

	@Override
	public int getOutputSamplingrate() {
		if ( mDecoder == null ) return 0;
		return mDecoder.getOutputSamplingrate();
	}

	@Override
	public int getPosition() {
		if ( mDecoder == null ) return 0;
		return (int) (mDecoder.getCurrentTime()/1000);
	}

	@Override
	public boolean isEOF() {
		if ( mDecoder == null ) return true;
		return mDecoder.isEOF();
	}

	@Override
	public void open(String url, int outputSamplingrate, int outputChannels, int outputBitCount) {
		super.open(url, outputSamplingrate, outputChannels, outputBitCount);

		File file = new File(url);
		// Exceptions are only printed, so the native caller sees open return normally. If opening
		// or configuring fails, no decoder is kept and playback yields silence.
		close();
		// The previous decoder was closed just above, so even a failed open drops it.
		AudioDecode decoder = null;
		try {
			decoder = new AudioDecode(mContext, file);

			decoder.setResamplingSettings(outputSamplingrate, outputChannels, outputBitCount);
			mDecoder = decoder;
			// Clearing the local keeps finally from closing the decoder now held in mDecoder. If
			// setResamplingSettings throws, the local is still set and finally closes that
			// decoder.
			decoder = null;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (decoder != null) {
				decoder.close();
			}
		}
	}

	@Override
	public void seekTo(int timeMs) {
		super.seekTo(timeMs);
		if ( mDecoder == null ) return;
		// Scaled up by 1000 as a long: 1500 becomes 1,500,000, and the long keeps large times from
		// overflowing int.
		mDecoder.seekTo(timeMs*1000L);
	}
}
