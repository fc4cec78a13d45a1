package jp.co.zenratix.neplayer.util;

import java.io.Serializable;

/**
 * Serializable playlist entry of the playlist lists: id, name and number of songs.
 */
public class Playlist implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	private String playlist;
	private int count;

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public String getPlaylist() {
		return playlist;
	}

	public void setPlaylist(String playlist) {
		this.playlist = playlist;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
