/*
 * Holds a snapshot of up to three volumes (internal, SD card, USB) as VolumeInfo fields, where
 * null means not mounted, and answers queries keyed by the strings "DEVICE", "SD_CARD", "USB",
 * "SPOTIFY" and "APPLE". The constructor, setStorageInfo and getInfo pass volumes through clone()
 * on the way in and out. getCurrentStorageTypeFromMusic maps a track to a storage type by matching
 * its URL against mount points from getPath, and getDocumentFile and getRealFile convert between
 * mount points, the SD tree URI kept in AppPreferenceManager, and File objects. The isShow*
 * methods decide which copy, move and delete actions to offer from the mount state and
 * StorageUtils.isCircumscribeExternalStorage().
 */
package jp.co.zenratix.neplayer.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.Serializable;

import jp.co.zenratix.neplayer.music.MusicInfo;

public class NePlayerStorageInfo implements Serializable {
    private static final long serialVersionUID = 1267515933118400633L;
    /**
     * A null field means that volume is not mounted; every isMounted* check and every per-type
     * lookup relies on this.
     */
    private VolumeInfo mMountedInternalStorageInfo = null;
    private VolumeInfo mMountedSDStorageInfo = null;
    private VolumeInfo mMountedUSBStorageInfo = null;

    public NePlayerStorageInfo() {
    }

    /**
     * Each non-null argument is stored as its clone(); a null argument leaves that slot unmounted.
     */
    public NePlayerStorageInfo(VolumeInfo mountedInternalStorageInfo,
                               VolumeInfo mMountedSDStorageInfo, VolumeInfo mountedUSBStorageInfo) {

        if (mountedInternalStorageInfo != null) {
            this.mMountedInternalStorageInfo = mountedInternalStorageInfo.clone();
        }
        if (mMountedSDStorageInfo != null) {
            this.mMountedSDStorageInfo = mMountedSDStorageInfo.clone();
        }
        if (mountedUSBStorageInfo != null) {
            this.mMountedUSBStorageInfo = mountedUSBStorageInfo.clone();
        }
    }

    /**
     * Called by setStorageInfo before reassigning, so a slot whose new argument is null ends up
     * null rather than keeping the old volume.
     */
    private void releaseStorageInfo() {
        this.mMountedInternalStorageInfo = null;
        this.mMountedSDStorageInfo = null;
        this.mMountedUSBStorageInfo = null;
    }

    @Override
    public NePlayerStorageInfo clone() {
        NePlayerStorageInfo obj = new NePlayerStorageInfo(
                this.mMountedInternalStorageInfo, this.mMountedSDStorageInfo,
                this.mMountedUSBStorageInfo);
        return obj;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.releaseStorageInfo();
    }

    /**
     * Streaming tracks are recognised before any path test. Paths are then tried SD, USB,
     * internal, which decides overlaps: with internal at "/a" and SD at "/a/b", the URL
     * "/a/b/x.flac" matches both and yields "SD_CARD". Each isMounted test runs first so getPath
     * never hands null to startsWith. Returns null when no mounted volume matches.
     */
    public String getCurrentStorageTypeFromMusic(Music music) {
        if (music == null) {
            return null;
        }
        if (music.isAppleMusic() == true) {
            return "APPLE";
        }

        if (music.isSpotifyMusic() == true) {
            return "SPOTIFY";
        }

        if (this.isMountedSD() == true
                && music.getUrl().startsWith(getPath("SD_CARD")) == true) {
            return "SD_CARD";
        } else if (this.isMountedUSB() == true
                && music.getUrl().startsWith(getPath("USB")) == true) {
            return "USB";
        } else if (this.isMountedInternal() == true
                && music.getUrl().startsWith(getPath("DEVICE")) == true) {
            return "DEVICE";
        }
        return null;
    }

    @Deprecated
    public String getCurrentStorageTypeFromMusicInfo(MusicInfo musicinfo) {
        if (musicinfo == null) {
            return null;
        }
        String retType = null;
        if (musicinfo != null) {
            if (this.isMountedSD() == true
                    && musicinfo.getUrl().startsWith(
                    getPath("SD_CARD")) == true) {
                retType = "SD_CARD";
            } else if (this.isMountedUSB() == true
                    && musicinfo.getUrl().startsWith(
                    getPath("USB")) == true) {
                retType = "USB";
            } else if (this.isMountedInternal() == true
                    && musicinfo.getUrl().startsWith(
                    getPath("DEVICE")) == true) {
                retType = "DEVICE";
            }
        }
        return retType;
    }

    /**
     * storageType must be non-null since equals is called on it. From KitKat on, DEVICE and USB
     * wrap the mount point as a file-based DocumentFile, while SD_CARD needs a mounted SD with a
     * mount point and then returns a tree DocumentFile from the SD URI kept in preferences. Below
     * KitKat every type wraps its mount point as a file.
     */
    public DocumentFile getDocumentFile(Context context, String storageType) {
        String mountPoint = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (storageType.equals("DEVICE")) {
                if (this.mMountedInternalStorageInfo == null) {
                    return null;
                }
                mountPoint = this.mMountedInternalStorageInfo.getMountPoint();
                if (mountPoint != null) {
                    return DocumentFile.fromFile(new File(mountPoint));
                }
            }
            if (storageType.equals("SD_CARD")) {
                if (this.mMountedSDStorageInfo == null) {
                    return null;
                }
                mountPoint = this.mMountedSDStorageInfo.getMountPoint();
                if (mountPoint == null) {
                    return null;
                }
                // The SD card is opened through the tree URI kept in preferences rather than its
                // mount path; with no URI stored the method returns null.
                AppPreferenceManager sm = AppPreferenceManager.sharedManager(context);
                Uri sdCardUri = sm.getUrlSDCard();
                if (sdCardUri != null) {
                    return DocumentFile.fromTreeUri(context, sdCardUri);
                }
            }
            if (storageType.equals("USB")) {
                if (this.mMountedUSBStorageInfo == null) {
                    return null;
                }
                mountPoint = this.mMountedUSBStorageInfo.getMountPoint();
                if (mountPoint != null) {
                    return DocumentFile.fromFile(new File(mountPoint));
                }
            }
            // Reached for an unknown type, a DEVICE or USB volume without a mount point, or an SD
            // card without a stored URI.
            return null;
        }

        // Pre-KitKat branch; an unknown type leaves mountPoint null and falls through to the null
        // return below.
        if (storageType.equals("DEVICE")) {
            if (this.mMountedInternalStorageInfo == null) {
                return null;
            }
            mountPoint = this.mMountedInternalStorageInfo.getMountPoint();
        }
        if (storageType.equals("SD_CARD")) {
            if (this.mMountedSDStorageInfo == null) {
                return null;
            }
            mountPoint = this.mMountedSDStorageInfo.getMountPoint();
        }
        if (storageType.equals("USB")) {
            if (this.mMountedUSBStorageInfo == null) {
                return null;
            }
            mountPoint = this.mMountedUSBStorageInfo.getMountPoint();
        }
        if (mountPoint == null) {
            return null;
        }
        return DocumentFile.fromFile(new File(mountPoint));
    }

    /**
     * Returns clone() of the stored volume rather than the field itself; null for an unmounted or
     * unrecognised type.
     */
    public VolumeInfo getInfo(String storageType) {
        if (storageType.equals("DEVICE")) {
            if (this.mMountedInternalStorageInfo == null) {
                return null;
            }
            return this.mMountedInternalStorageInfo.clone();
        }

        if (storageType.equals("SD_CARD")) {
            if (this.mMountedSDStorageInfo == null) {
                return null;
            }
            return this.mMountedSDStorageInfo.clone();
        }

        if (storageType.equals("USB")) {
            if (this.mMountedUSBStorageInfo == null) {
                return null;
            }
            return this.mMountedUSBStorageInfo.clone();
        }

        return null;
    }

    /**
     * Double.MIN_VALUE is the smallest positive double, not the most negative, so with nothing
     * mounted the result is about 4.9e-324, and a total of 0 never replaces it. With internal at
     * 64.0 and SD at 128.0 the result is 128.0.
     */
    public double getMaxTotalSize() {
        double ret = Double.MIN_VALUE;

        if (mMountedInternalStorageInfo != null) {
            double totalSize = this.mMountedInternalStorageInfo.getTotalSize_GB();
            if (ret < totalSize) {
                ret = totalSize;
            }
        }

        if (mMountedSDStorageInfo != null) {
            double totalSize = this.mMountedSDStorageInfo.getTotalSize_GB();
            if (ret < totalSize) {
                ret = totalSize;
            }
        }

        if (mMountedUSBStorageInfo != null) {
            double totalSize = this.mMountedUSBStorageInfo.getTotalSize_GB();
            if (ret < totalSize) {
                ret = totalSize;
            }
        }

        return ret;
    }

    /**
     * Always three slots in the order internal, SD, USB; unmounted slots are null, and the entries
     * are the stored references, not clones.
     */
    public VolumeInfo[] getMountedStorages() {
        VolumeInfo[] ret = {this.mMountedInternalStorageInfo,
                this.mMountedSDStorageInfo, this.mMountedUSBStorageInfo};

        return ret;
    }

    /**
     * A null type gives "", while an unmounted or unrecognised type gives null, and the two
     * streaming types return their own names, so callers must handle both empty and null.
     */
    public String getPath(String storageType) {
        String ret = "";
        if (storageType == null) {
            return ret;
        }
        if (storageType.equals("DEVICE")) {
            if (this.mMountedInternalStorageInfo == null) {
                return null;
            }
            return this.mMountedInternalStorageInfo.getMountPoint();
        }

        if (storageType.equals("SD_CARD")) {
            if (this.mMountedSDStorageInfo == null) {
                return null;
            }
            return this.mMountedSDStorageInfo.getMountPoint();
        }

        if (storageType.equals("USB")) {
            if (this.mMountedUSBStorageInfo == null) {
                return null;
            }
            return this.mMountedUSBStorageInfo.getMountPoint();
        }

        if (storageType.equals("SPOTIFY")) {
            return "SPOTIFY";
        }

        if (storageType.equals("APPLE")) {
            return "APPLE";
        }
        return null;
    }

    /**
     * A file-scheme URI maps straight to its path. Otherwise, on API 19 and later, the document id
     * is split at ":" and, if the URI starts with the stored SD tree URI, the part after the colon
     * is joined to the SD mount path, e.g. "vol:Music/a.flac" gives <SD mount>/Music/a.flac. Any
     * other case returns null.
     */
    @SuppressWarnings("deprecation")
    public File getRealFile(Context context, DocumentFile file) {
        if ("file".equalsIgnoreCase(file.getUri().getScheme())) {
            return new File(file.getUri().getPath());
        }

        if (Build.VERSION.SDK_INT >= 19) {
            final String docId = DocumentsContract.getDocumentId(file.getUri());
            // The -1 limit keeps a trailing empty string, so "vol:" yields ["vol", ""] and
            // resolves to the SD root itself.
            final String[] split = docId.split(":", -1);
            final String type = split[0];

            AppPreferenceManager sm = AppPreferenceManager.sharedManager(context);
            Uri sdCardUri = sm.getUrlSDCard();
            // Both URIs are lowercased so a difference only in letter case still counts as the
            // same SD tree.
            if (sdCardUri != null && file.getUri().toString().toLowerCase().startsWith(sdCardUri.toString().toLowerCase())) {

                String path = getPath("SD_CARD");
                if (path != null) {
                    return new File(path, split[1]);
                }
            }
        }

        return null;
    }

    public boolean isMountedInternal() {
        boolean ret = true;
        if (this.mMountedInternalStorageInfo == null) {
            ret = false;
        }
        return ret;
    }

    public boolean isMountedSD() {
        boolean ret = true;
        if (this.mMountedSDStorageInfo == null) {
            ret = false;
        }
        return ret;
    }

    public boolean isMountedUSB() {
        boolean ret = true;
        if (this.mMountedUSBStorageInfo == null) {
            ret = false;
        }
        return ret;
    }

    /**
     * True when SD or USB is mounted; under the StorageUtils restriction only USB counts, so an SD
     * card alone then gives false.
     */
    public boolean isShowInternalActionCell() {
        boolean result = false;

        if (isMountedSD() == true || isMountedUSB() == true) {
            result = true;

            if (StorageUtils.isCircumscribeExternalStorage() == true) {
                if (this.isMountedUSB()) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * True when internal or USB storage is mounted; unlike the move rule, the StorageUtils
     * restriction is not consulted.
     */
    public boolean isShowSDCopyActionCell() {
        boolean result = false;

        if (this.isMountedInternal() || this.isMountedUSB()) {
            result = true;
        }

        return result;
    }

    /**
     * Depends only on the StorageUtils restriction, not on which volumes are mounted.
     */
    public boolean isShowSDDeleteActionCell() {
        boolean result = false;

        if (StorageUtils.isCircumscribeExternalStorage() == true) {
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Same mount test as the SD copy rule, then forced to false under the StorageUtils
     * restriction.
     */
    public boolean isShowSDMoveActionCell() {
        boolean result = false;

        if (this.isMountedInternal() || this.isMountedUSB()) {
            result = true;
        }

        if (result == true && StorageUtils.isCircumscribeExternalStorage() == true) {
            result = false;
        }
        return result;
    }

    /**
     * Picks the action-cell rule for the track's own storage: a track on "DEVICE" offers copy when
     * SD or USB is available. Unknown types and null give false.
     */
    public boolean isShowSongDialogCopyButton(String storageType) {
        boolean ret = false;

        if (storageType == null) {
            return ret;
        }

        if (storageType.equals("DEVICE")) {

            ret = this.isShowInternalActionCell();
        } else if (storageType.equals("SD_CARD")) {
            ret = this.isShowSDCopyActionCell();
        } else if (storageType.equals("USB")) {
            ret = this.isShowUSBActionCell();
        }

        return ret;
    }

    /**
     * Delete is always offered for DEVICE and USB, for SD_CARD only without the StorageUtils
     * restriction, and never for other types or null.
     */
    public boolean isShowSongDialogDeleteButton(String storageType) {
        boolean ret = false;

        if (storageType == null) {
            return ret;
        }
        if (storageType.equals("DEVICE")) {
            ret = true;
        } else if (storageType.equals("SD_CARD")) {
            ret = this.isShowSDDeleteActionCell();
        } else if (storageType.equals("USB")) {
            ret = true;
        }

        return ret;
    }

    /**
     * Matches the copy-button rule except that SD_CARD uses the move rule, which also honours the
     * restriction.
     */
    public boolean isShowSongDialogMoveButton(String storageType) {
        boolean ret = false;

        if (storageType == null) {
            return ret;
        }
        if (storageType.equals("DEVICE")) {
            ret = this.isShowInternalActionCell();
        } else if (storageType.equals("SD_CARD")) {
            ret = this.isShowSDMoveActionCell();
        } else if (storageType.equals("USB")) {
            ret = this.isShowUSBActionCell();
        }

        return ret;
    }

    public boolean isShowStorageButton() {
        // STORAGEボタン(例ボタン)を表示するか

        boolean ret = false;

        // Internal storage alone is not enough; SD or USB must be mounted.
        if (this.isMountedSD() == true || isMountedUSB() == true) {
            ret = true;
        }

        return ret;
    }

    /**
     * True when internal or SD is mounted; under the StorageUtils restriction only internal
     * counts, so an SD card alone then gives false.
     */
    public boolean isShowUSBActionCell() {
        boolean result = false;

        if (isMountedInternal() == true || isMountedSD() == true) {
            result = true;

            if (StorageUtils.isCircumscribeExternalStorage()) {
                if (this.isMountedInternal()) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Clears all three slots first, so a null argument unmounts its slot; non-null arguments are
     * stored as clone().
     */
    public void setStorageInfo(VolumeInfo mountedInternalStorageInfo,
                               VolumeInfo mountedSDStorageInfo, VolumeInfo mountedUSBStorageInfo) {
        this.releaseStorageInfo();

        if (mountedInternalStorageInfo != null) {
            this.mMountedInternalStorageInfo = mountedInternalStorageInfo
                    .clone();
        }
        if (mountedSDStorageInfo != null) {
            this.mMountedSDStorageInfo = mountedSDStorageInfo.clone();
        }
        if (mountedUSBStorageInfo != null) {
            this.mMountedUSBStorageInfo = mountedUSBStorageInfo.clone();
        }

    }

}
