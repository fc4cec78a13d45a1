/*
 * Empty class with only a public no-argument constructor.
 */
package jp.co.zenratix.neplayer_ver2;

public class DataBindingInfo {
  public DataBindingInfo() {
  }
}
