/*
 * Wraps a kaaes Pager of full Album models, the shape that searchAlbums and getNewReleases
 * deliver, and lets that pager travel through a Parcel.
 */
package jp.co.zenratix.neplayer.spotify.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import kaaes.spotify.webapi.android.models.Album;
import kaaes.spotify.webapi.android.models.Pager;

/**
 * Pager holding full kaaes Album models.
 */
public class DetailedAlbumPager implements Parcelable {
    public Pager<Album> albums;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes with flags 0 instead of the incoming flags; a null albums is written as a null
        // marker and reads back as null.
        dest.writeParcelable(this.albums, 0);
    }

    public DetailedAlbumPager() {
    }

    protected DetailedAlbumPager(Parcel in) {
        // Passing Pager's class loader lets the library's Pager type be resolved when the parcel
        // is read back.
        this.albums = in.readParcelable(Pager.class.getClassLoader());
    }

    public static final Parcelable.Creator<DetailedAlbumPager> CREATOR = new Parcelable.Creator<DetailedAlbumPager>() {
        @Override
        public DetailedAlbumPager createFromParcel(Parcel source) {
            return new DetailedAlbumPager(source);
        }

        @Override
        public DetailedAlbumPager[] newArray(int size) {
            return new DetailedAlbumPager[size];
        }
    };
}
