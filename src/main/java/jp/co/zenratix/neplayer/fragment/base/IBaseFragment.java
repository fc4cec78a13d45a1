/*
 * Navigation and guarded-launch contract that AppBaseFragment and AppBaseListFragment both
 * implement, forwarding fragment changes to their host.
 */
package jp.co.zenratix.neplayer.fragment.base;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * フラグメントのインターフェース
 *
 */
public interface IBaseFragment 
{
    public void changeFragment( Fragment fragment, boolean addHistory, String tag );
    public void goBack();
    public void startActivityWithLock(Intent intent);
    public void startActivityForResultWithLock(Intent intent, int requestCode); 
}
