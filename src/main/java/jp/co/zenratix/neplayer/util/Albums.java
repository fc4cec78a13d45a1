/*
 * Serializable holder for one album's metadata as plain fields with getters and setters. No
 * validation is done, and unset numbers stay 0 and strings null.
 */
package jp.co.zenratix.neplayer.util;

import java.io.Serializable;

public class Albums implements Serializable{

	/**
	 * A fixed version id lets previously serialized instances still be read while the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 4186627184874656510L;
	private String album;
	private long album_id;
	private String artist;
	private long artist_id;
	private int numsongs;
	private int samplingrate;
	private int bit;

	public String getAlbum() {
		return album;
	}

	public long getAlbum_id() {
		return album_id;
	}
	
	public String getArtist() {
		return artist;
	}
	
	public long getArtistID() {
		return artist_id;
	}

	public int getBit() {
		return bit;
	}
	
	public int getSamplingrate() {
		return samplingrate;
	}
	
	/**
	 * The song count is stored in numsongs but exposed through getSongs and setSongs.
	 */
	public int getSongs() {
		return numsongs;
	}
	
	public void setAlbum(String album) {
		this.album = album;
	}

	public void setAlbum_id(long album_id) {
		this.album_id = album_id;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setArtistID(long id) {
		this.artist_id = id;
	}
	
	public void setBit(int bit) {
		this.bit = bit;
	}

	public void setSamplingrate(int samplingrate) {
		this.samplingrate = samplingrate;
	}
	
	public void setSongs(int numsongs) {
		this.numsongs = numsongs;
	}

}
