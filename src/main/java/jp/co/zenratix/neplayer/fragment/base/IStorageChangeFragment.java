/*
 * Single callback that hands implementers the newly selected storage path.
 */
package jp.co.zenratix.neplayer.fragment.base;

/**
 * ストレージ切り替え時に通知がいくIF
 *
 */
public interface IStorageChangeFragment {
    public void changeStorage( String storagePath );
}
