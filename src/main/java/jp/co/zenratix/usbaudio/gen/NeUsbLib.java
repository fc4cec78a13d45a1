/*
 * Declares no members; all native entry points live in NeUsbLibJNI.
 */
package jp.co.zenratix.usbaudio.gen;

public class NeUsbLib {
}
