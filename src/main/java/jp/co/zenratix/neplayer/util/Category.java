/*
 * Serializable bean holding a genre's name and numeric id behind plain accessors.
 */
package jp.co.zenratix.neplayer.util;

import java.io.Serializable;

/**
 * Serializable genre entry: genre id and name.
 */
public class Category implements Serializable {
	/**
	 * Pinned at 1, so recompiling keeps the serialized form's version until it is changed by hand.
	 */
	private static final long serialVersionUID = 1L;
	private String genre;
	private long genre_id;

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public long getGenre_id() {
		return genre_id;
	}

	public void setGenre_id(long genre_id) {
		this.genre_id = genre_id;
	}
}
