/*
 * Holds an equalizer preset: a name, overall gain, balance and an array of band parameters, and
 * can be written to and read from an Android Parcel. copyTo writes these values into another
 * instance, reusing its band objects when the array lengths match. equals and hashCode use the
 * name, both floats and the band arrays element by element. The Parcel constructor reads the
 * fields in the same order that writeToParcel writes them.
 */
package jp.co.zenratix.player;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class NeEqualizerSettings implements Parcelable {

    /**
     * イコライザ名
     */
    private String mEqualizerName;

    /**
     * イコライザ音量
     */
    private float mGain;

    /**
     * イコライザバランス
     */
    private float mBalance;

    /**
     * バンド情報
     */
    private NeBandParameter[] mBandData;

    public NeEqualizerSettings() {
        // Starts with an empty band array, so copyTo and length reads work without a null check.
        // The name stays null.
        mBandData = new NeBandParameter[0];
    }

    protected NeEqualizerSettings(Parcel in) {
        mEqualizerName = in.readString();
        mGain = in.readFloat();
        mBalance = in.readFloat();
        mBandData = in.createTypedArray(NeBandParameter.CREATOR);
    }

    public void copyTo(NeEqualizerSettings dest) {
        dest.setEqualizerName(getEqualizerName());
        dest.setGain(getGain());
        dest.setBalance(getBalance());
        // If the lengths differ, a new array of placeholder bands is made and then overwritten.
        // For example, copying 5 bands into 10 leaves dest with 5. If the lengths match, dest's
        // existing band objects are changed in place.
        if (mBandData.length != dest.mBandData.length) {
            dest.mBandData = new NeBandParameter[mBandData.length];
            for (int i = 0; i < mBandData.length; i++) {
                dest.mBandData[i] = new NeBandParameter(0, 0, 0);
            }
        }
        for (int i = 0; i < mBandData.length; i++) {
            mBandData[i].copyTo(dest.mBandData[i]);
        }
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NeEqualizerSettings bandSettings = (NeEqualizerSettings) o;

        // Float.compare treats NaN as equal to NaN and treats 0.0 and -0.0 as different.
        if (Float.compare(bandSettings.mGain, mGain) != 0) return false;
        if (Float.compare(bandSettings.mBalance, mBalance) != 0) return false;
        if (mEqualizerName != null ? !mEqualizerName.equals(bandSettings.mEqualizerName)
                : bandSettings.mEqualizerName != null) return false;
        // バンドデータの比較
        return Arrays.equals(mBandData, bandSettings.mBandData);
    }

    public float getBalance() {
        return mBalance;
    }

    /**
     * Returns the array held by this object, so edits to it change these settings.
     */
    public NeBandParameter[] getBandData() {
        return mBandData;
    }

    public NeBandParameter getBandDataAtIndex(int i) {
        return mBandData[i];
    }

    public String getEqualizerName() {
        return mEqualizerName;
    }

    public float getGain() {
        return mGain;
    }

    @Override
    public int hashCode() {
        int result = mEqualizerName != null ? mEqualizerName.hashCode() : 0;
        // -0.0f != +0.0f is false, so both zeros hash to 0. equals still tells them apart, which
        // is allowed because unequal objects may share a hash.
        result = 31 * result + (mGain != +0.0f ? Float.floatToIntBits(mGain) : 0);
        result = 31 * result + (mBalance != +0.0f ? Float.floatToIntBits(mBalance) : 0);
        result = 31 * result + Arrays.hashCode(mBandData);
        return result;
    }

    public void setBalance(float balance) {
        mBalance = balance;
    }

    /**
     * Stores the given array itself. copyTo and the length reads expect it to be non-null.
     */
    public void setBandData(NeBandParameter[] bandData) {
        mBandData = bandData;
    }

    public void setBandDataAtIndex(int index, NeBandParameter p) {
        mBandData[index] = p;
    }

    public void setEqualizerName(String equalizerName) {
        mEqualizerName = equalizerName;
    }

    public void setGain(float gain) {
        this.mGain = gain;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor.
        dest.writeString(mEqualizerName);
        dest.writeFloat(mGain);
        dest.writeFloat(mBalance);
        dest.writeTypedArray(mBandData, flags);
    }

    /**
     * Rebuilds instances from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<NeEqualizerSettings> CREATOR
            = new Parcelable.Creator<NeEqualizerSettings>() {
        @Override
        public NeEqualizerSettings createFromParcel(Parcel in) {
            return new NeEqualizerSettings(in);
        }

        @Override
        public NeEqualizerSettings[] newArray(int size) {
            return new NeEqualizerSettings[size];
        }
    };
}
