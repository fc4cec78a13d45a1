// Stands in for kaaes spotify-web-api-android (not served here): model kaaes.spotify.webapi.android.models.Image.
package kaaes.spotify.webapi.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Image implements Parcelable {
    public String url;

    public Image() {
    }

    protected Image(Parcel in) {
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only url is parcelled; the library's Image also carries width and height.
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
