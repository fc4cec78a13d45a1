/*
 * Holds the total number of artists reported by a search and carries it across an Android Parcel
 * as a single int.
 */
package jp.co.zenratix.neplayer.spotify.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Artists implements Parcelable {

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
			"Artists{" + 
			"total = '" + total + '\'' + 
			"}";
		}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The one int written here is exactly what Artists(Parcel) reads back, so the two must
        // change together.
        dest.writeInt(this.total);
    }

    public Artists() {
    }

    protected Artists(Parcel in) {
        this.total = in.readInt();
    }

    /**
     * Android finds this static field by name to rebuild Artists from a Parcel; it delegates to
     * the protected constructor.
     */
    public static final Parcelable.Creator<Artists> CREATOR = new Parcelable.Creator<Artists>() {
        @Override
        public Artists createFromParcel(Parcel source) {
            return new Artists(source);
        }

        @Override
        public Artists[] newArray(int size) {
            return new Artists[size];
        }
    };
}
