// Stands in for kaaes spotify-web-api-android (not served here): model kaaes.spotify.webapi.android.models.ArtistSimple.
package kaaes.spotify.webapi.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ArtistSimple implements Parcelable {
    public String id;
    public String name;

    public ArtistSimple() {
    }

    protected ArtistSimple(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only id and name travel here; the library's ArtistSimple also parcels uri and href.
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ArtistSimple> CREATOR = new Creator<ArtistSimple>() {
        @Override
        public ArtistSimple createFromParcel(Parcel source) {
            return new ArtistSimple(source);
        }

        @Override
        public ArtistSimple[] newArray(int size) {
            return new ArtistSimple[size];
        }
    };
}
