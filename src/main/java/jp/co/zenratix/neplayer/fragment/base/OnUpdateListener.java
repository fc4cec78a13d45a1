/*
 * Host callbacks that start an app update or a firmware update.
 */
package jp.co.zenratix.neplayer.fragment.base;

public interface OnUpdateListener {

    public void onStartUpdate();

    public void onStartFirmwareUpdate();
}
