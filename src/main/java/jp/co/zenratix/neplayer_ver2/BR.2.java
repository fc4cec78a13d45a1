package jp.co.zenratix.neplayer_ver2;

/**
 * Binding variable ids; InnerBrLookup maps these same numbers back to names.
 */
public class BR {
    public static final int _all = 0;
    public static final int listener = 1;
    public static final int model = 2;
}
