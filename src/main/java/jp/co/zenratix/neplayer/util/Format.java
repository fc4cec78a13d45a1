/*
 * Serializable bean pairing an audio format's integer type with its display name.
 */
package jp.co.zenratix.neplayer.util;

import java.io.Serializable;

/**
 * Serializable audio format entry: format_type and its display name.
 */
public class Format implements Serializable {
	/**
	 * Pinned at 1, so recompiling keeps the serialized form's version until it is changed by hand.
	 */
	private static final long serialVersionUID = 1L;
	private int type;
	private String formatName;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFormatName() {
		return formatName;
	}

	public void setFormatName(String formatName) {
		this.formatName = formatName;
	}
}
