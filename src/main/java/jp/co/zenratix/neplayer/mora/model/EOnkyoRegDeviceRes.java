/*
 * Device-registration reply whose token is its only field beyond the inherited result code.
 */
package jp.co.zenratix.neplayer.mora.model;

public class EOnkyoRegDeviceRes extends EOnkyoResult {
    public String token;
}
