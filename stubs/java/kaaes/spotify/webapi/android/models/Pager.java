// Stands in for kaaes spotify-web-api-android (not served here): model kaaes.spotify.webapi.android.models.Pager.
package kaaes.spotify.webapi.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One page of a list: its items, where it starts, the page size asked for and the size of the
 * whole list. When parcelled, the items must be Parcelable.
 */
public class Pager<T> implements Parcelable {
    public List<T> items;
    public int limit;
    public int offset;
    public int total;

    public Pager() {
    }

    @SuppressWarnings("unchecked")
    protected Pager(Parcel in) {
        items = in.readArrayList(Pager.class.getClassLoader());
        limit = in.readInt();
        offset = in.readInt();
        total = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(items);
        dest.writeInt(limit);
        dest.writeInt(offset);
        dest.writeInt(total);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Pager> CREATOR = new Creator<Pager>() {
        @Override
        public Pager createFromParcel(Parcel source) {
            return new Pager(source);
        }

        @Override
        public Pager[] newArray(int size) {
            return new Pager[size];
        }
    };
}
