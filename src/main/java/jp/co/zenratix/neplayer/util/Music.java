/*
 * Holds one track's metadata as a serializable bean: identifiers, text tags, location URL, size,
 * duration, audio format details, favorite flag, added date, streaming artwork and album URLs. The
 * URL drives the source checks, where case-insensitive prefix tests classify a track as streaming,
 * Spotify or local, the Apple Music check is handed to AppleMusicUtil, and an http or https scheme
 * marks a network track. Equality and hashing both use all nineteen instance fields.
 */
package jp.co.zenratix.neplayer.util;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Music implements Serializable {
	/**
	 * Fixing the serial version keeps streams written earlier readable after compatible field
	 * changes; changing it makes those streams fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	public Music() {
		
	}

	private long id;
	private String title;
	private String singer;
	private String album;
	private String url;
	private long size;
	private long time;
	private String name;
	private long album_id;
	/**
	 * This mutable public flag takes part in equals and hashCode, so toggling it on an instance
	 * held in a hash-based set or map key changes its hash.
	 */
	public boolean blchecked = false;

	//サンプリングレート取得用
	public String mime_type;
	public int samplingrate;
	public int bit;

	private long addedDate;

	//お気に入り対応
	private int favorite;
	private int formatType;
	private String spotifyImageUrl;
	private String albumUrl;
	private int trackIndex;

	/**
	 * Delegates straight to default serialization, so the stream layout is the same as with no
	 * custom hook; together with readObject it is the place to add per-field handling.
	 */
	private void writeObject( ObjectOutputStream out ) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject( ObjectInputStream in )throws IOException,  ClassNotFoundException {
        in.defaultReadObject();
    }

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public long getAlbum_id() {
		return album_id;
	}
	
	public void setAlbum_id(long name) {
		this.album_id = name;
	}

	//サンプリングレート取得用
	@Deprecated
	public String getName() {
		return name;
	}
	
	//サンプリングレート取得用
	@Deprecated
	public void setName(String name) {
		this.name = name;
	}

	//サンプリングレート取得用
	@Deprecated
	public String getmime_type() {
		return mime_type;
	}

	//サンプリングレート取得用
	@Deprecated
	public void setmime_type( String mime_type ) {
		this.mime_type = mime_type;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}
	
	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
	
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
	
	/*
	 * サンプリングレート取得用
	 */
	public int getSamplingrate(){
		return samplingrate;
	}
	
	/*
	 * サンプリングレート取得用
	 */
	public void setSamplingrate( int samplingrate ) {
		this.samplingrate = samplingrate;
	}
	
	/*
	 * サンプリングレート取得用
	 */
	public int getBit() {
		return bit;
	}
	
	/*
	 * サンプリングレート取得用
	 */
	public void setBit( int bit ) {
		this.bit = bit;
	}

	public long getAddedDate() { return addedDate; }

	public void setAddedDate(long addedDate) { this.addedDate = addedDate; }

	//お気に入り対応
	public int getFavorite() { return favorite; }

	//お気に入り対応
	public void setFavorite(int favorite) { this.favorite = favorite; }

	public void setFormatType(int formatType) { this.formatType = formatType; }

	public int getFormatType() { return formatType; }

	public boolean isStreamingService(){
		// Lowercasing first makes the match case-insensitive, so "Spotify:..." and
		// "AppleMusic:..." both count; the Apple Music part is a plain prefix test, not the
		// AppleMusicUtil check used by isAppleMusic. A null url throws NullPointerException here.
		return (isSpotifyMusic() || getUrl().toLowerCase().startsWith("applemusic:"));
	}

	public boolean isSpotifyMusic(){
		String path = getUrl().toLowerCase();
		return (path.startsWith("spotify:"));
	}

	public boolean isAppleMusic(){
		String url = getUrl();
		return AppleMusicUtil.getDefault().isAppleMusicURL(url);
	}

    public boolean isLocalFile(){
        String path = getUrl().toLowerCase();
        return (path.startsWith("/"));
    }
    
	public boolean isNetwork(){
        Uri uri = Uri.parse( this.url );
        return "http".equals( uri.getScheme() ) || "https".equals( uri.getScheme() );        
	}

	public String getStreamingServiceImageUrl(){
		// The single stored image URL serves every streaming source, not only Spotify.
		return spotifyImageUrl;
	}

	public void setStreamingServiceImageUrl(String spotifyImageUrl){
		this.spotifyImageUrl = spotifyImageUrl;
	}

	public String getAlbumUrl() { return albumUrl; }

	public void setAlbumUrl(String albumUrl) { this.albumUrl = albumUrl; }

	public int getTrackIndex() { return trackIndex; }

	public void setTrackIndex(int trackIndex) { this.trackIndex = trackIndex; }

	@Override
	public boolean equals(Object object) {
		if (this == object) return true;
		// Comparing exact classes means a subclass instance is never equal to a plain Music, which
		// keeps equals symmetric.
		if (object == null || getClass() != object.getClass()) return false;

		Music another = (Music) object;
		if (id != another.id) return false;
		if (size != another.size) return false;
		if (time != another.time) return false;
		if (album_id != another.album_id) return false;
		if (blchecked != another.blchecked) return false;
		if (samplingrate != another.samplingrate) return false;
		if (bit != another.bit) return false;
		if (favorite != another.favorite) return false;
		if (formatType != another.formatType) return false;
		if (addedDate != another.addedDate) return false;
		if (trackIndex != another.trackIndex) return false;
		if (title != null ? !title.equals(another.title) : another.title != null) return false;
		if (singer != null ? !singer.equals(another.singer) : another.singer != null) return false;
		if (album != null ? !album.equals(another.album) : another.album != null) return false;
		if (url != null ? !url.equals(another.url) : another.url != null) return false;
		if (name != null ? !name.equals(another.name) : another.name != null) return false;
		if (mime_type != null ? !mime_type.equals(another.mime_type) : another.mime_type != null)
			return false;
		if (albumUrl != null ? !albumUrl.equals(another.albumUrl) : another.albumUrl != null) return false;
		return spotifyImageUrl != null ? spotifyImageUrl.equals(another.spotifyImageUrl) : another.spotifyImageUrl == null;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id by XORing its high and low halves, for example id 0x100000002 gives
		// 1 ^ 2 = 3; the same folding is used for size, time, album_id and addedDate.
		int result = (int) (id ^ (id >>> 32));
		// Each step multiplies by 31 before adding the next field, so field order affects the hash
		// and null strings add 0.
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (singer != null ? singer.hashCode() : 0);
		result = 31 * result + (album != null ? album.hashCode() : 0);
		result = 31 * result + (url != null ? url.hashCode() : 0);
		result = 31 * result + (int) (size ^ (size >>> 32));
		result = 31 * result + (int) (time ^ (time >>> 32));
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (int) (album_id ^ (album_id >>> 32));
		result = 31 * result + (blchecked ? 1 : 0);
		result = 31 * result + (mime_type != null ? mime_type.hashCode() : 0);
		result = 31 * result + samplingrate;
		result = 31 * result + bit;
		result = 31 * result + favorite;
		result = 31 * result + formatType;
		result = 31 * result + (int) (addedDate ^ (addedDate >>> 32));
		result = 31 * result + (spotifyImageUrl != null ? spotifyImageUrl.hashCode() : 0);
		result = 31 * result + (albumUrl != null ? albumUrl.hashCode() : 0);
		result = 31 * result + trackIndex;
		return result;
	}
}
