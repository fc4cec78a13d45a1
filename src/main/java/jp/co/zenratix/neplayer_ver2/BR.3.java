package jp.co.zenratix.neplayer_ver2;

/**
 * Variable and field ids shared by all bindings in this package.
 */
public class BR {
  /**
   * Zero means every property of the source changed at once.
   */
  public static final int _all = 0;

  public static final int listener = 1;

  public static final int model = 2;
}
