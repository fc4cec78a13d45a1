/*
 * Finds app-specific file directories on SD card or USB volumes, sorts mount point paths into SD
 * or USB by substring, and writes text files. getSDFileDir asks the platform for external files
 * directories on KitKat and later. On older versions, and always for USB, getFileDir builds
 * "<root>/Android/data/<package>/files" and creates it. The mount point checks are used by
 * VolumeInfo to set its storage type flags. saveTextFile reports failure as false rather than
 * throwing.
 */
package jp.co.zenratix.neplayer.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StorageUtils {

    private static final String SD_TEXT = "sd";
    private static final String USB_TEXT = "usb";

    /**
     * Adds a slash only when the root lacks one, so "/mnt/usb" and "/mnt/usb/" both give
     * "/mnt/usb/Android/data/<package>/files". Returns null if the directory is missing and mkdirs
     * fails.
     */
    private static File getFileDir(Context context, String determineRoot){
        StringBuilder builder = new StringBuilder(determineRoot);
        if(!determineRoot.endsWith("/")){
            builder.append("/");
        }
        builder.append("Android/data/")
                .append(context.getPackageName())
                .append("/files");

        File dir = new File(builder.toString());
        if(!dir.exists() && !dir.mkdirs()){
            return null;
        }
        return dir;
    }

    public static File getSDFileDir(Context context, String determineRoot){
        if(context == null || determineRoot == null){
            return null;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            File[] dirs = context.getExternalFilesDirs(null);
            if(dirs != null && dirs.length > 0){
                for(File dir : dirs){
                    // Picks the first platform directory under the given root. Null entries, which
                    // stand for unavailable volumes, are skipped.
                    if(dir != null && dir.getAbsolutePath().startsWith(determineRoot)){
                        return dir;
                    }
                }
                // If no directory matches the root, falls back to the last entry the platform
                // returned.
                return dirs[dirs.length -1];
            }
            return null;
        }else{
            return getFileDir(context, determineRoot);
        }
    }

    public static File getUSBFileDir(Context context, String determineRoot){
        if(context == null || determineRoot == null){
            return null;
        }

        return getFileDir(context, determineRoot);
    }

    /**
     * On R and later this is true unless the app holds all-files access. On KitKat through Q it is
     * always true, and below KitKat it is always false.
     */
    public static boolean isCircumscribeExternalStorage(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            return !Environment.isExternalStorageManager();
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isSDMountPoint(String mountPoint){
        if(mountPoint == null){
            return false;
        }
        // Needs "sd" at index above 0, so a match at the very start is ignored. For example,
        // "/mnt/sdcard" gives 5, which is true, and "sdcard" gives 0, which is false.
        return mountPoint.toLowerCase().indexOf(SD_TEXT) > 0;
    }

    public static boolean isSameTopDirectory(String path1, String path2){
        if( path1 == null || path2 == null){
            return false;
        }
        String[] dirs1 = path1.split("/");
        String[] dirs2 = path2.split("/");
        int top = 0;
        // A leading slash makes the first split element empty, so the first real segment is
        // compared instead. For example, "/storage/a" and "/storage/b" both give "storage", which
        // is true.
        if(dirs1[0].length() <= 0 && dirs1.length > 1 && dirs2.length > 1){
            top ++;
        }

        return dirs1[top].equals(dirs2[top]);
    }

    public static boolean isUSBMountPoint(String mountPoint){
        if(mountPoint == null){
            return false;
        }
        return mountPoint.toLowerCase().indexOf(USB_TEXT) > 0;
    }

    public static boolean saveTextFile(File dir, String fileName, String text){
        return saveTextFile(dir, fileName, text, false);
    }

    public static boolean saveTextFile(File dir, String fileName, String text, boolean isAppend) {
        // The name is appended after a literal slash. With isAppend true, existing content is kept
        // and the text is added at the end.
        File file = new File(dir.getAbsolutePath()+"/"+fileName);
        OutputStream fos = null;
        try {
            fos = new FileOutputStream(file, isAppend);
            // getBytes uses the platform default charset.
            fos.write(text.getBytes());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The finally block closes the stream when write or flush threw before the close in
            // the try block.
            if(fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
}
