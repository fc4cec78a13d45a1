/*
 * Holds one playlist total and passes it through a Parcel as a single int, which the Parcel
 * constructor reads back in the same order.
 */
package jp.co.zenratix.neplayer.spotify.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Playlists implements Parcelable {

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
			"Playlists{" + 
			"total = '" + total + '\'' + 
			"}";
		}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads values in the order they are written here, so a new field
        // must be added at the same position in both.
        dest.writeInt(this.total);
    }

    public Playlists() {
    }

    protected Playlists(Parcel in) {
        this.total = in.readInt();
    }

    /**
     * Android finds this static field by name when it rebuilds a Playlists from a Parcel.
     */
    public static final Parcelable.Creator<Playlists> CREATOR = new Parcelable.Creator<Playlists>() {
        @Override
        public Playlists createFromParcel(Parcel source) {
            return new Playlists(source);
        }

        @Override
        public Playlists[] newArray(int size) {
            return new Playlists[size];
        }
    };
}
