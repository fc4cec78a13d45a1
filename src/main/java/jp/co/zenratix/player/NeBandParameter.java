/*
 * Holds an enabled flag, frequency, gain and bandwidth for one band, and writes to and rebuilds
 * from an Android Parcel. Only the four-argument constructor clamps gain to MIN_GAIN..MAX_GAIN;
 * setGain, copyTo and the Parcel constructor store gain as given.
 */
package jp.co.zenratix.player;

import android.os.Parcel;
import android.os.Parcelable;

public class NeBandParameter implements Parcelable {
	public static final float MAX_BALANCE = 1.0f;
	public static final float MIN_BALANCE = -1.0f;
	public static final float MAX_GAIN = 12.0f;
	public static final float MIN_GAIN = -12.0f;
	public static final float DEFAULT_BAND_WIDTH = 2.0f;
	
	/**
	 * Android's Parcelable mechanism looks up this static CREATOR to rebuild instances and arrays
	 * from a Parcel.
	 */
	public static final Creator<NeBandParameter> CREATOR = new Creator<NeBandParameter>() {
		@Override
		public NeBandParameter createFromParcel(Parcel in) {
			return new NeBandParameter(in);
		}
		
		@Override
		public NeBandParameter[] newArray(int size) {
			return new NeBandParameter[size];
		}
	};
	
	private boolean mEnabled;
	private float mFrequency;
	private float mGain;
	private float mBandwidth;
	
	public NeBandParameter(float frequency, float gain, float bandwidth) {
		this(frequency, gain, bandwidth, true);
	}
	
	public NeBandParameter(float frequency, float gain, float bandwidth, boolean mEnabled) {
		this.mFrequency = frequency;
		// Clamps gain into -12..12: 15 becomes 12 and -20 becomes -12. Frequency and bandwidth are
		// stored without checks.
		this.mGain = Math.max(MIN_GAIN, Math.min(MAX_GAIN, gain));
		this.mBandwidth = bandwidth;
		this.mEnabled = mEnabled;
	}
	
	protected NeBandParameter(Parcel in) {
		// Reads must follow writeToParcel's order: enabled as one byte (nonzero means true), then
		// frequency, gain and bandwidth.
		mEnabled = in.readByte() != 0;
		mFrequency = in.readFloat();
		mGain = in.readFloat();
		mBandwidth = in.readFloat();
	}
	
	/**
	 * Copies through the setters, so dst receives the gain unchanged, without clamping.
	 */
	public void copyTo(final NeBandParameter dst) {
		dst.setBandwidth(getBandwidth());
		dst.setFrequency(getFrequency());
		dst.setGain(getGain());
		dst.setEnabled(isEnabled());
	}
	
	@Override
	public int describeContents() {
		// Returns 0 because no special objects such as file descriptors are written.
		return 0;
	}
	
	public float getBandwidth() {
		return mBandwidth;
	}
	
	public float getFrequency() {
		return mFrequency;
	}
	
	public float getGain() {
		return mGain;
	}
	
	public boolean isEnabled() {
		return mEnabled;
	}
	
	public void setBandwidth(final float bandwidth) {
		mBandwidth = bandwidth;
	}
	
	public void setEnabled(final boolean enabled) {
		mEnabled = enabled;
	}
	
	public void setFrequency(final float frequency) {
		mFrequency = frequency;
	}
	
	public void setGain(final float gain) {
		mGain = gain;
	}
	
	@Override
	public String toString() {
		return "NeBandParameter{" +
		       "mEnabled=" + mEnabled +
		       ", mFrequency=" + mFrequency +
		       ", mGain=" + mGain +
		       ", mBandwidth=" + mBandwidth +
		       '}';
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the flag as 1 or 0 first, in the same field order the Parcel constructor reads.
		dest.writeByte((byte) (mEnabled ? 1 : 0));
		dest.writeFloat(mFrequency);
		dest.writeFloat(mGain);
		dest.writeFloat(mBandwidth);
	}
}
