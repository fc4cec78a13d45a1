/*
 * Deprecated broadcast receiver whose onReceive is empty, so every broadcast delivered to it is
 * ignored.
 */
package jp.co.zenratix.neplayer.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

@Deprecated
public class PhoneStateReceiver extends BroadcastReceiver {

    private IBinder mIBinder;
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
