/*
 * Holds the audio format and encoder settings as public mutable fields: sample rate, bits per
 * sample, channel count, data rate and an optional quality table. Equality and hashing cover all
 * five fields, and the table is compared by content rather than by reference. The object crosses
 * process boundaries as a Parcel, and the parcel constructor reads fields in exactly the order
 * writeToParcel writes them.
 */
package com.syrafen.lhdclib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class LHDCConf implements Parcelable {

    /**
     * LHDC Audio SampleRate. default is 44100Hz
     */
    public int SampleRate = 44100;

    /**
     * LHDC Audio Bit per sample. default is 16bits
     */
    public int BitsPerSample = 16;

    /**
     * LHDC Audio Channels count. default is 2
     */
    public int Channels = 2;

    /**
     * LHDC Audio Data rate. default is 500
     */
    public int DataRate = 500;

    /**
     * LHDC Audio customized quality table. null as default
     * When set, it is loaded into the encoder before the encoder is opened.
     */
    public byte[] QualityTable = null;

    public LHDCConf() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LHDCConf) {
            LHDCConf comp = (LHDCConf) obj;
            // Arrays.equals counts two null tables as equal and a null table against a non-null
            // one as unequal, so a default config only equals another config that also has no
            // table.
            if (comp != null && this.SampleRate == comp.SampleRate &&
                    this.BitsPerSample == comp.BitsPerSample &&
                    this.Channels == comp.Channels &&
                    this.DataRate == comp.DataRate &&
                    Arrays.equals(this.QualityTable, comp.QualityTable)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Fields are folded with multiplier 31 and include every field that equals compares, so
        // equal configs always hash alike; Arrays.hashCode gives 0 for a null table.
        int result = this.SampleRate;
        result = 31 * result + this.BitsPerSample;
        result = 31 * result + this.Channels;
        result = 31 * result + this.DataRate;
        result = 31 * result + Arrays.hashCode(this.QualityTable);
        return result;
    }

    /**
     * Integer division, so 16 bits gives 2 and 24 gives 3, while a width that is not a multiple of
     * 8, such as 20, rounds down to 2.
     */
    public int getBytesPerSample() {
        if (this.BitsPerSample == 0) {
            return 0;
        }

        return (this.BitsPerSample / 8);
    }

///////////////////////////////////////////////////////////////////////////////////////////////////
//#region Parcel
    protected LHDCConf(Parcel in) {
        // Read order must match writeToParcel field for field, or values land in the wrong fields.
        this.SampleRate = in.readInt();
        this.BitsPerSample = in.readInt();
        this.Channels = in.readInt();
        this.DataRate = in.readInt();
        // A table written as null comes back as null from createByteArray, so the default survives
        // the round trip.
        this.QualityTable = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.SampleRate);
        dest.writeInt(this.BitsPerSample);
        dest.writeInt(this.Channels);
        dest.writeInt(this.DataRate);
        dest.writeByteArray(this.QualityTable);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LHDCConf> CREATOR = new Parcelable.Creator<LHDCConf>() {
        @Override
        public LHDCConf createFromParcel(Parcel in) {
            return new LHDCConf(in);
        }

        @Override
        public LHDCConf[] newArray(int size) {
            return new LHDCConf[size];
        }
    };
//#endregion

}
