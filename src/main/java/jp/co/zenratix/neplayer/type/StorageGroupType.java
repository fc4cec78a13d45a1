/*
 * String keys for storage groups; STREAMING and LIBRARY equal the same-named MenuType values.
 */
package jp.co.zenratix.neplayer.type;

public class StorageGroupType {
    public static final String NONE = "NONE";
    public static final String STREAMING = "STREAMING";
    public static final String LIBRARY = "LIBRARY";
}
