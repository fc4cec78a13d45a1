/*
 * Integer ids for bindable variables, where 0 stands for every property.
 */
package jp.co.zenratix.neplayer_ver2;

public class BR {
  public static final int _all = 0;

  public static final int listener = 1;

  public static final int model = 2;
}
