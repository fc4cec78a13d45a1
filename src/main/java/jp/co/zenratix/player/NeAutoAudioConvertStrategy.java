/*
 * Picks an output format for a decoded stream from the formats a callback reports. The callback's
 * list is copied and sorted by descending sampling rate, then descending bit count. A first pass
 * considers only entries with the decoded channel count and applies the mode's rate rule. If that
 * pass finds nothing, the lowest rate not below the decoded rate is taken, then the top entry,
 * ignoring channels; an empty list yields null.
 */
package jp.co.zenratix.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NeAutoAudioConvertStrategy implements NeAudioConvertStrategy {
	public static final int MODE_DEFAULT_RESAMPLING = 0;
	public static final int MODE_UPCONVERT_RESAMPLING = 1;
	public static final int MODE_INTEGER_RESAMPLING = 2;
	
	private NeAutoAudioConvertStrategyCallback mCallback;
	private int mMode;
	
	public NeAutoAudioConvertStrategy(
			final int mode,
			final NeAutoAudioConvertStrategyCallback callback
	) {
		mMode = mode;
		mCallback = callback;
	}
	
	/**
	 * True when one rate equals the other times a power of two, found by halving a higher target
	 * or doubling a lower one with integer arithmetic. Base 48000 with target 192000 goes 96000,
	 * 48000 and returns true; base 44100 with target 48000 goes to 24000 and returns false.
	 */
	private boolean isIntegralMultiplication(final int baseRate, final int targetRate) {
		if (targetRate == baseRate) {
			return true;
		}
		
		if (targetRate > baseRate) {
			int rate = targetRate;
			do {
				rate = rate / 2;
				if (rate == baseRate) {
					return true;
				}
			} while (rate > baseRate);
		} else if (targetRate < baseRate) {
			int rate = targetRate;
			do {
				rate = rate * 2;
				if (rate == baseRate) {
					return true;
				}
			} while (rate < baseRate);
		}
		
		return false;
	}
	
	@Override
	public NeAudioFormat decisionOutputFormat(final NeAudioFormat decodeFormat) {
		NeAudioFormat resultFormat = null;
		
		final List<NeAudioFormat> formatList = new ArrayList<>(mCallback.getSupportedFormat());
		
		// highest sampling rate first, then highest bit count
		Collections.sort(formatList, new Comparator<NeAudioFormat>() {
			@Override
			public int compare(NeAudioFormat o1, NeAudioFormat o2) {
				if (o1.getSamplingRate() < o2.getSamplingRate()) {
					return 1;
				} else if (o1.getSamplingRate() > o2.getSamplingRate()) {
					return -1;
				}
				
				if (o1.getBitCount() < o2.getBitCount()) {
					return 1;
				} else if (o1.getBitCount() > o2.getBitCount()) {
					return -1;
				}
				
				return 0;
			}
		});
		
		for (NeAudioFormat format : formatList) {
			if (format.getChannels() != decodeFormat.getChannels()) {
				continue;
			}
			
			// Upconvert mode takes the first channel match, which is the highest rate and bit
			// count, whatever the decoded rate.
			if (mMode == MODE_UPCONVERT_RESAMPLING) {
				resultFormat = format;
				break;
			} else {
				// Integer mode accepts a power-of-two relation in either direction, or 44100
				// regardless. For a 96000 decode with stereo entries at 192000, 96000 and 48000,
				// it picks 192000.
				if (mMode == MODE_INTEGER_RESAMPLING) {
					if (isIntegralMultiplication(format.getSamplingRate(), decodeFormat.getSamplingRate()) ||
					    format.getSamplingRate() == 44100) {
						resultFormat = format;
						break;
					}
				} else if (format.getSamplingRate() <= decodeFormat.getSamplingRate()) {
					if (isIntegralMultiplication(format.getSamplingRate(), decodeFormat.getSamplingRate()) ||
					    format.getSamplingRate() == 44100) {
						resultFormat = format;
						break;
					}
				}
			}
		}
		
		if (resultFormat == null) {
			// lowest supported rate not below the decoded rate
			for (int i = formatList.size() - 1; i >= 0; i--) {
				NeAudioFormat format = formatList.get(i);
				if (decodeFormat.getSamplingRate() <= format.getSamplingRate()) {
					resultFormat = format;
					break;
				}
			}
		}
		
		if (resultFormat == null) {
			// Last resort: the highest-rate entry; resultFormat stays null only when the callback
			// returned no formats.
			if (formatList.size() > 0) {
				resultFormat = formatList.get(0);
			}
		}
		
		return resultFormat;
	}
	
	interface NeAutoAudioConvertStrategyCallback {
		List<NeAudioFormat> getSupportedFormat();
	}
}
