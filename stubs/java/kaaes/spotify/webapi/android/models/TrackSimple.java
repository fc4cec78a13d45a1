// Stands in for kaaes spotify-web-api-android (not served here): model kaaes.spotify.webapi.android.models.TrackSimple.
package kaaes.spotify.webapi.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * is_playable is only in responses to requests that name a market; otherwise it stays null.
 */
public class TrackSimple implements Parcelable {
    /**
     * Only these six fields are held and parcelled in this stub; the library's TrackSimple also
     * holds and parcels others, such as disc_number and preview_url.
     */
    public String id;
    public String name;
    public String uri;
    public List<ArtistSimple> artists;
    public long duration_ms;
    public Boolean is_playable;

    public TrackSimple() {
    }

    protected TrackSimple(Parcel in) {
        id = in.readString();
        name = in.readString();
        uri = in.readString();
        artists = in.createTypedArrayList(ArtistSimple.CREATOR);
        duration_ms = in.readLong();
        is_playable = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(uri);
        dest.writeTypedList(artists);
        dest.writeLong(duration_ms);
        dest.writeValue(is_playable);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrackSimple> CREATOR = new Creator<TrackSimple>() {
        @Override
        public TrackSimple createFromParcel(Parcel source) {
            return new TrackSimple(source);
        }

        @Override
        public TrackSimple[] newArray(int size) {
            return new TrackSimple[size];
        }
    };
}
