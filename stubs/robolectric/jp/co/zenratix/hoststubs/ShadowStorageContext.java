// Host fix, not app code: on a device a context lists the app's files dir on each storage volume,
// <volume>/Android/data/<package>/files, the shared volume first and then each secondary volume such as
// an SD card. Robolectric's context lists one dir, outside the volumes. This shadow lists them as a device
// does, from the volumes the host has added; with none it is Robolectric's.
package jp.co.zenratix.hoststubs;

import android.content.Context;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;

@Implements(className = "android.app.ContextImpl")
public class ShadowStorageContext extends ShadowContextImpl {
    @RealObject
    private Context mContext;

    @Implementation
    protected File getExternalFilesDir(String type) {
        File[] dirs = volumeFilesDirs(type);
        return dirs.length == 0 ? super.getExternalFilesDir(type) : dirs[0];
    }

    @Implementation
    protected File[] getExternalFilesDirs(String type) {
        File[] dirs = volumeFilesDirs(type);
        return dirs.length == 0 ? super.getExternalFilesDirs(type) : dirs;
    }

    private File[] volumeFilesDirs(String type) {
        File[] dirs = Environment.buildExternalStorageAppFilesDirs(mContext.getPackageName());
        if (type != null) {
            dirs = Environment.buildPaths(dirs, type);
        }
        for (File dir : dirs) {
            dir.mkdirs();
        }
        return dirs;
    }
}
