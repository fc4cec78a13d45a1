/*
 * Holds the total number of tracks reported by a search and carries it across an Android Parcel as
 * a single int.
 */
package jp.co.zenratix.neplayer.spotify.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Tracks implements Parcelable {

	private int total;

	public void setTotal(int total){
		this.total = total;
	}

	public int getTotal(){
		return total;
	}

	@Override
 	public String toString(){
		return 
			"Tracks{" + 
			"total = '" + total + '\'' + 
			"}";
		}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The one int written here is exactly what Tracks(Parcel) reads back, so the two must
        // change together.
        dest.writeInt(this.total);
    }

    public Tracks() {
    }

    protected Tracks(Parcel in) {
        this.total = in.readInt();
    }

    /**
     * Android finds this static field by name to rebuild Tracks from a Parcel; it delegates to the
     * protected constructor.
     */
    public static final Parcelable.Creator<Tracks> CREATOR = new Parcelable.Creator<Tracks>() {
        @Override
        public Tracks createFromParcel(Parcel source) {
            return new Tracks(source);
        }

        @Override
        public Tracks[] newArray(int size) {
            return new Tracks[size];
        }
    };
}
