/*
 * Holds the four sections of a combined search response (albums, artists, playlists and tracks)
 * and passes the whole result through a Parcel as four nested Parcelables. SpotifyApiHelper.search
 * hands it to callers, and the Albums, Artists and Tracks sections carry only a total count.
 */
package jp.co.zenratix.neplayer.spotify.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SpotifySearchResult implements Parcelable {

	/**
	 * albums = Albums结构体
	 */

	private Albums albums;
	/**
	 * artists = Artists結構体
	 */

	private Artists artists;
	/**
	 * playlists = Playlists結構体
	 */

	private Playlists playlists;
	/**
	 * tracks = Tracks結構体
	 */

	private Tracks tracks;

	public void setAlbums(Albums albums){
		this.albums = albums;
	}

	public Albums getAlbums(){
		return albums;
	}

	public void setArtists(Artists artists){
		this.artists = artists;
	}

	public Artists getArtists(){
		return artists;
	}

	public void setPlaylists(Playlists playlists){
		this.playlists = playlists;
	}

	public Playlists getPlaylists(){
		return playlists;
	}

	public void setTracks(Tracks tracks){
		this.tracks = tracks;
	}

	public Tracks getTracks(){
		return tracks;
	}

	@Override
 	public String toString(){
		// Embeds each section's own toString; a missing section prints as null inside the quotes.
		return 
			"SpotifySearchResult{" + 
			"albums = '" + albums + '\'' + 
			",artists = '" + artists + '\'' + 
			",playlists = '" + playlists + '\'' + 
			",tracks = '" + tracks + '\'' + 
			"}";
		}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of albums, artists, playlists, tracks must match the read order in
        // SpotifySearchResult(Parcel); reordering either side would give one section's data to
        // another type's reader.
        dest.writeParcelable(this.albums, flags);
        dest.writeParcelable(this.artists, flags);
        dest.writeParcelable(this.playlists, flags);
        dest.writeParcelable(this.tracks, flags);
    }

    public SpotifySearchResult() {
    }

    protected SpotifySearchResult(Parcel in) {
        // Each section is read with its own class's loader, and a section that was null when
        // written comes back null.
        this.albums = in.readParcelable(Albums.class.getClassLoader());
        this.artists = in.readParcelable(Artists.class.getClassLoader());
        this.playlists = in.readParcelable(Playlists.class.getClassLoader());
        this.tracks = in.readParcelable(Tracks.class.getClassLoader());
    }

    /**
     * Android finds this static field by name to rebuild the result from a Parcel; it delegates to
     * the protected constructor.
     */
    public static final Parcelable.Creator<SpotifySearchResult> CREATOR = new Parcelable.Creator<SpotifySearchResult>() {
        @Override
        public SpotifySearchResult createFromParcel(Parcel source) {
            return new SpotifySearchResult(source);
        }

        @Override
        public SpotifySearchResult[] newArray(int size) {
            return new SpotifySearchResult[size];
        }
    };
}
