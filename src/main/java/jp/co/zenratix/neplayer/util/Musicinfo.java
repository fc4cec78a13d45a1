/*
 * Plain holder pairing a display item title with its value text.
 */
package jp.co.zenratix.neplayer.util;

public class Musicinfo {
	/** Item */
	public String title;
	/** Data */
	public String value;
}
