package jp.co.zenratix.neplayer;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Process;

import androidx.media.MediaBrowserServiceCompat;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import jp.co.zenratix.neplayer.music.MusicService3;

import static org.robolectric.Shadows.shadowOf;

/** What the device does for the app and Robolectric leaves out. */
public final class Host {
    /** The service the last prepare() made, until release(). */
    private static ServiceController<MusicService3> sService;

    private Host() {
    }

    /** A shared storage volume that holds the public folders and the app's files dir, an SD card mounted beside
     * it, the user's grant of all-files access, and MusicService3 bound when asked for. */
    public static Application prepare() {
        Application app = RuntimeEnvironment.getApplication();
        int uid = Process.myUid();
        File volume = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStoragePublicDirectory(volume.toPath());
        ShadowEnvironment.addExternalDir(volume.getPath());
        File card = ShadowEnvironment.addExternalDir(RuntimeEnvironment.getTempDirectory().createIfNotExists("sdcard").toString());
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageRemovable(app.getExternalFilesDirs(null)[1], true);
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, app.getPackageName());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        Intent intent = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setClass(app, MusicService3.class);
        sService = Robolectric.buildService(MusicService3.class, intent).create();
        IBinder binder = sService.get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService3.class), binder);
        return app;
    }

    /** The playback service bound by prepare(). */
    public static MusicService3 service() {
        return sService.get();
    }

    /** Destroys the service of the last prepare(), as the device does with its test's process, so it no longer plays
     * or hears settings changes in later tests. */
    public static void release() {
        if (sService != null) {
            sService.destroy();
            sService = null;
        }
    }
}
