/*
 * Serializable holder for artist data (name, numeric id, one album name, album count and song
 * count), filled and read through setters and getters.
 */
package jp.co.zenratix.neplayer.util;

import java.io.Serializable;

public class Artists implements Serializable{
	/**
	 * Must stay unchanged so that instances serialized earlier can still be deserialized.
	 */
	private static final long serialVersionUID = -9099247725019749877L;
	private String album;
	private int albumcount;
	private String artist;
	private long artist_id;
	private int numsongs;

	public Artists() {
	}
	public String getAlbum() {
		return album;
	}
	public int getAlbumCount() {
		return albumcount;
	}
	public String getArtist() {
		return artist;
	}
	public long getArtist_id() {
		return artist_id;
	}
	public int getSongs() {
		return numsongs;
	}
	public void setAlbum(String val) {
		album = val;
	}
	public void setAlbumCount(int val) {
		albumcount = val;
	}
	public void setArtist(String val) {
		artist = val;
	}
	public void setArtist_id(long val) {
		artist_id = val;
	}
	public void setSongs(int val) {
		numsongs = val;
	}
}
