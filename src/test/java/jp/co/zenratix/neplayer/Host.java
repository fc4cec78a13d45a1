package jp.co.zenratix.neplayer;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import androidx.media.MediaBrowserServiceCompat;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import jp.co.zenratix.neplayer.music.MusicService3;

import static org.robolectric.Shadows.shadowOf;

/** What the device does for the app and Robolectric leaves out. */
public final class Host {

    private Host() {
    }

    /** A shared storage volume, the user's grant of all-files access, and MusicService3 bound when asked for. */
    public static Application prepare() {
        Application app = RuntimeEnvironment.getApplication();
        int uid = Process.myUid();
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, app.getPackageName());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        Intent intent = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setClass(app, MusicService3.class);
        IBinder binder = Robolectric.buildService(MusicService3.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService3.class), binder);
        return app;
    }
}
