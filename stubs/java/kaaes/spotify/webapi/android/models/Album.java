// Stands in for kaaes spotify-web-api-android (not served here): model kaaes.spotify.webapi.android.models.Album.
package kaaes.spotify.webapi.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * An album with its artists and the first page of its tracks. It travels in fragment arguments,
 * so it is Parcelable together with everything it holds.
 */
public class Album extends AlbumSimple implements Parcelable {
    public List<ArtistSimple> artists;
    public Pager<TrackSimple> tracks;

    public Album() {
    }

    protected Album(Parcel in) {
        id = in.readString();
        name = in.readString();
        uri = in.readString();
        images = in.createTypedArrayList(Image.CREATOR);
        artists = in.createTypedArrayList(ArtistSimple.CREATOR);
        tracks = in.readParcelable(Pager.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(uri);
        dest.writeTypedList(images);
        dest.writeTypedList(artists);
        dest.writeParcelable(tracks, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel source) {
            return new Album(source);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
