/*
 * Value type for audio described by sampling rate, channel bit mask, encoding and mSubSlotSize.
 * equals and hashCode cover all four fields, so equal formats compare and hash alike. Channel
 * count is the number of set bits in the mask, and bytes per frame are mSubSlotSize times that
 * count. The toAndroid methods translate to android.media.AudioFormat values: the mask passes
 * through unchanged, and only the 8-bit, 16-bit and float encodings map to Android encodings.
 */
package jp.co.zenratix.player;

import android.media.AudioFormat;

public class NeAudioFormat {
	/**
	 * These bit values match Android's AudioFormat CHANNEL_OUT_ masks, which
	 * toAndroidChannelLayout depends on by returning the mask unchanged.
	 */
	public static final int CHANNEL_OUT_INVALID = 0;
	public static final int CHANNEL_OUT_FRONT_LEFT = 0x4;
	public static final int CHANNEL_OUT_FRONT_RIGHT = 0x8;
	public static final int CHANNEL_OUT_STEREO = (CHANNEL_OUT_FRONT_LEFT | CHANNEL_OUT_FRONT_RIGHT);
	/**
	 * Refers to CHANNEL_OUT_FRONT_CENTER through the class name, which Java allows before that
	 * constant's declaration; the value is 0x10, a single channel.
	 */
	public static final int CHANNEL_OUT_MONO = NeAudioFormat.CHANNEL_OUT_FRONT_CENTER;
	public static final int CHANNEL_OUT_FRONT_CENTER = 0x10;
	public static final int CHANNEL_OUT_LOW_FREQUENCY = 0x20;
	public static final int CHANNEL_OUT_BACK_LEFT = 0x40;
	public static final int CHANNEL_OUT_BACK_RIGHT = 0x80;
	public static final int CHANNEL_OUT_QUAD = (CHANNEL_OUT_FRONT_LEFT | CHANNEL_OUT_FRONT_RIGHT |
			CHANNEL_OUT_BACK_LEFT | CHANNEL_OUT_BACK_RIGHT);
	/**
	 * Four bits set, so getChannels returns 4; CHANNEL_OUT_5POINT1 gives 6 and
	 * CHANNEL_OUT_7POINT1_SURROUND gives 8.
	 */
	public static final int CHANNEL_OUT_SURROUND = (CHANNEL_OUT_FRONT_LEFT | CHANNEL_OUT_FRONT_RIGHT |
			CHANNEL_OUT_FRONT_CENTER | NeAudioFormat.CHANNEL_OUT_BACK_CENTER);
	public static final int CHANNEL_OUT_5POINT1 = (CHANNEL_OUT_FRONT_LEFT | CHANNEL_OUT_FRONT_RIGHT |
			CHANNEL_OUT_FRONT_CENTER | CHANNEL_OUT_LOW_FREQUENCY |
			CHANNEL_OUT_BACK_LEFT | CHANNEL_OUT_BACK_RIGHT);
	public static final int CHANNEL_OUT_FRONT_LEFT_OF_CENTER = 0x100;
	public static final int CHANNEL_OUT_FRONT_RIGHT_OF_CENTER = 0x200;
	public static final int CHANNEL_OUT_BACK_CENTER = 0x400;
	public static final int CHANNEL_OUT_SIDE_LEFT = 0x800;
	public static final int CHANNEL_OUT_SIDE_RIGHT = 0x1000;
	public static final int CHANNEL_OUT_7POINT1_SURROUND = (
			CHANNEL_OUT_FRONT_LEFT | CHANNEL_OUT_FRONT_RIGHT |
			CHANNEL_OUT_FRONT_CENTER | CHANNEL_OUT_LOW_FREQUENCY |
			CHANNEL_OUT_BACK_LEFT | CHANNEL_OUT_BACK_RIGHT |
			CHANNEL_OUT_SIDE_LEFT | CHANNEL_OUT_SIDE_RIGHT);
	/**
	 * Values 2, 3 and 4 are the numbers Android uses for 16-bit, 8-bit and float PCM. The 24-bit,
	 * 32-bit and DSD values are separate, and toAndroidAudioFormat turns them into
	 * ENCODING_INVALID.
	 */
	public static final int ENCODING_INVALID = 0;
	public static final int ENCODING_PCM_FLOAT = 4;
	public static final int ENCODING_PCM_8BIT = 3;
	public static final int ENCODING_PCM_16BIT = 2;
	public static final int ENCODING_PCM_24BIT = 1001;
	public static final int ENCODING_PCM_32BIT = 1002;
	public static final int ENCODING_DSD_1BIT = 2001;
	/**
	 * The FORMAT_ codes overlap ENCODING_ numbers; for example, FORMAT_FLAC and ENCODING_PCM_16BIT
	 * are both 2. The methods below read mFormatType as an ENCODING_ value.
	 */
	public static final int FORMAT_UNKNOWN = 0;
	public static final int FORMAT_AAC = 1;
	public static final int FORMAT_FLAC = 2;
	public static final int FORMAT_MP3 = 3;
	public static final int FORMAT_OGG = 4;
	public static final int FORMAT_ALAC = 5;
	public static final int FORMAT_DSD = 6;
	public static final int FORMAT_WAVE = 7;
	public static final int FORMAT_WMA = 8;
	
	private int mFormatType;
	private int mChannelLayout;
	private int mSamplingRate;
	private int mSubSlotSize;
	
	public NeAudioFormat(
			final int samplingRate,
			final int channelLayout,
			final int formatType,
			final int subSlotSize
	) {
		mSamplingRate = samplingRate;
		mChannelLayout = channelLayout;
		mFormatType = formatType;
		mSubSlotSize = subSlotSize;
	}
	
	/**
	 * Field-by-field copy; NeAudioBuffer and the resampler node store such copies instead of the
	 * instance handed to them.
	 */
	public NeAudioFormat(final NeAudioFormat src) {
		mSamplingRate = src.mSamplingRate;
		mChannelLayout = src.mChannelLayout;
		mFormatType = src.mFormatType;
		mSubSlotSize = src.mSubSlotSize;
	}
	
	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		// The getClass comparison means a subclass instance never equals a plain NeAudioFormat.
		if (o == null || getClass() != o.getClass()) return false;
		
		final NeAudioFormat that = (NeAudioFormat) o;
		
		if (mSamplingRate != that.mSamplingRate) return false;
		if (mChannelLayout != that.mChannelLayout) return false;
		if (mFormatType != that.mFormatType) return false;
		return mSubSlotSize == that.mSubSlotSize;
	}
	
	/**
	 * Float and 32-bit integer both count as 32, so sorting by bit count treats them alike.
	 * Unknown encodings give 0 and sort after all others in NeAutoAudioConvertStrategy.
	 */
	public int getBitCount() {
		switch (getFormatType()) {
			case NeAudioFormat.ENCODING_DSD_1BIT:
				return 1;
			case NeAudioFormat.ENCODING_PCM_8BIT:
				return 8;
			case NeAudioFormat.ENCODING_PCM_16BIT:
				return 16;
			case NeAudioFormat.ENCODING_PCM_24BIT:
				return 24;
			case NeAudioFormat.ENCODING_PCM_32BIT:
			case NeAudioFormat.ENCODING_PCM_FLOAT:
				return 32;
			default:
				return 0;
		}
	}

	/**
	 * For example, mSubSlotSize 4 with a stereo mask gives 8 bytes per frame; a mask of 0 gives 0.
	 */
	public int getBytesPerFrame() {
		return getSubSlotSize() * getChannels();
	}
	
	public int getChannelLayout() {
		return mChannelLayout;
	}
	
	public int getChannels() {
		// Counts set bits: CHANNEL_OUT_STEREO (0x4 | 0x8 = 0xC) gives 2.
		return Integer.bitCount(getChannelLayout());
	}
	
	public int getFormatType() {
		return mFormatType;
	}
	
	public int getSamplingRate() {
		return mSamplingRate;
	}
	
	public int getSubSlotSize() {
		return mSubSlotSize;
	}
	
	@Override
	public int hashCode() {
		// Combines the same four fields that equals compares, so equal formats always hash
		// equally.
		int result = mSamplingRate;
		result = 31 * result + mChannelLayout;
		result = 31 * result + mFormatType;
		result = 31 * result + mSubSlotSize;
		return result;
	}
	
	public boolean isDSDNative() {
		return getFormatType() == ENCODING_DSD_1BIT;
	}
	
	public boolean isFloat() {
		return getFormatType() == ENCODING_PCM_FLOAT;
	}
	
	/**
	 * Only 16-bit, 8-bit and float have Android counterparts here; 24-bit, 32-bit, DSD and unknown
	 * encodings return AudioFormat.ENCODING_INVALID.
	 */
	public int toAndroidAudioFormat() {
		switch (getFormatType()) {
			case NeAudioFormat.ENCODING_PCM_16BIT:
				return AudioFormat.ENCODING_PCM_16BIT;
			case NeAudioFormat.ENCODING_PCM_8BIT:
				return AudioFormat.ENCODING_PCM_8BIT;
			case NeAudioFormat.ENCODING_PCM_FLOAT:
				return AudioFormat.ENCODING_PCM_FLOAT;
			default:
				return AudioFormat.ENCODING_INVALID;
		}
	}
	
	public int toAndroidChannelLayout() {
		return getChannelLayout();
	}
	
	@Override
	public String toString() {
		return "NeAudioFormat{" +
		       "mSamplingRate=" + mSamplingRate +
		       ", mChannelLayout=" + mChannelLayout +
		       ", mFormatType=" + mFormatType +
		       ", mSubSlotSize=" + mSubSlotSize +
		       '}';
	}
}
