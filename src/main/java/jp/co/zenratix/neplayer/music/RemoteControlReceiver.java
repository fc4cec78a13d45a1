/*
 * Registered for remote-control button broadcasts but ignores every intent it receives.
 */
package jp.co.zenratix.neplayer.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * リモコンのボタン入力を受けるために使うレシーバ.
 */
@Deprecated
public class RemoteControlReceiver extends BroadcastReceiver {

    public RemoteControlReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 何もしない
    }
}
