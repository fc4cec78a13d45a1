/*
 * Serializable record of one storage volume: mount point, label, mount state, file system name,
 * byte sizes, and three flags for default, SD or USB storage. The flags are set together by the
 * full constructor or by either setMountPoint overload. Sizes stay -1 until setVolumeSize runs
 * while mIsMounted is true, so setIsMounted must come first. The GB getters divide by 1024³, and
 * the StorageFragment strings add alignment padding and round to two decimals.
 */
package jp.co.zenratix.neplayer.util;

import android.content.res.Resources;

import java.io.Serializable;

import jp.co.zenratix.neplayer_ver2.R;

public class VolumeInfo implements Serializable {

    private static final long serialVersionUID = -2902920949125500484L;

    /**
     * Type codes for setMountPoint(String, int). Each code selects exactly one of the three
     * storage flags.
     */
    public static final int MOUNT_TYPE_DEFAULT = 0;
    public static final int MOUNT_TYPE_SDCARD = 1;
    public static final int MOUNT_TYPE_USB = 2;

    private String mMountPoint = null;
    private String mVolumeLabel = null;
    private boolean mIsMounted = false;
    private String mFileSystemName = null;

    /**
     * -1 means unknown. Both sizes hold this value until setVolumeSize is called on a mounted
     * volume.
     */
    private long mTotalSize = -1;
    private long mAvailableSize = -1;

    private boolean mIsStorage = false;
    private boolean mIsSDStorage = false;
    private boolean mIsUSBStorage = false;

    /**
     * Constructor
    **/
    public VolumeInfo() {
    }

    /**
     * Constructor
     */
    public VolumeInfo(String volumeLabel){
        setVolumeLabel(volumeLabel);
    }

    /**
     * Constructor
     */
    public VolumeInfo(String volumeLabel, String mountPoint, boolean isMounted,
            String fileSystemName, long totalSize, long availableSize,
            boolean isStorage, boolean isSDStorage, boolean isUSBStorage){
        mMountPoint = mountPoint;
        mVolumeLabel = volumeLabel;
        mIsMounted = isMounted;
        mFileSystemName = fileSystemName;
        mTotalSize = totalSize;
        mAvailableSize = availableSize;
        mIsStorage = isStorage;
        mIsSDStorage = isSDStorage;
        mIsUSBStorage = isUSBStorage;
    }

    /**
     * Formatting margin text for StorageFragment.
     */
    private String getMarginText(double targetSize){
        // Leading padding lines up values with fewer integer digits. For example, 5.3 GB gets four
        // spaces, 42.0 gets two, and 512.0 gets none.
        final String margin10 = "    ";
        final String margin100 = "  ";
        final String margin1000 = "";

        if( targetSize < 10 ) {
            return margin10;
        } else if( targetSize < 100 ){
            return margin100;
        } else {
            return margin1000;
        }
    }

    /**
     * Returns whether the device is mounted.
     */
    public boolean IsMounted() {
        return mIsMounted;
    }

    @Override
    public VolumeInfo clone(){
        // Builds a new instance through the full constructor, so every field, including the three
        // type flags, carries over.
        VolumeInfo retObj = new VolumeInfo(mVolumeLabel, mMountPoint, mIsMounted,
                mFileSystemName, mTotalSize, mAvailableSize,
                mIsStorage, mIsSDStorage, mIsUSBStorage);
        return retObj;
    }

    @Override
    protected void finalize() throws Throwable {
        mMountPoint = null;
        mVolumeLabel = null;
        mFileSystemName = null;

        super.finalize();
    }

    public long getAvailableSize() {
        return mAvailableSize;
    }

    public double getAvailableSize_GB() {
        // NOTE: Conversion to GB.
        double gb = (double) mAvailableSize / Math.pow(1024, 3);
        return gb;
    }

    public String getAvailableSize_StorageFragment(Resources res) {

        double gb = getAvailableSize_GB();
        String margin = getMarginText(gb);
        final String label = res.getString(R.string.label_storage_available);
        // The label resource takes the padding and the value rounded to two decimals. For example,
        // 5,368,709,120 bytes is 5.0 GB, which gets four spaces and "5.0".
        return String.format(label, margin, String.valueOf(Math.round(gb * 100) / 100.0));
    }

    public String getFileSystemName() {
        return mFileSystemName;
    }

    public String getMountPoint() {
        return mMountPoint;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public double getTotalSize_GB() {
        // NOTE: Conversion to GB.
        return (double) mTotalSize / Math.pow(1024, 3);
    }

    public String getTotalSize_StorageFragment(Resources res) {

        final double gb = getTotalSize_GB();
        String margin = getMarginText(gb);
        final String label = res.getString(R.string.label_storage_total);
        return String.format(label, margin, String.valueOf(Math.round(gb * 100) / 100.0));
    }

    public long getUsedSize() {
        // When both sizes are still -1, this gives 0.
        return mTotalSize - mAvailableSize;
    }

    public double getUsedSize_GB() {
        // NOTE: Conversion to GB.
        return (double) getUsedSize() / Math.pow(1024, 3);
    }

    public String getVolumeLabel() {
        return mVolumeLabel;
    }

    public boolean isDefaultStoragePath(){
        return mIsStorage;
    }

    public boolean isSDStoragePath(){
        return mIsSDStorage;
    }

    public boolean isUSBStoragePath(){
        return mIsUSBStorage;
    }

    public void setFileSystemName(String fileSystemName) {
        mFileSystemName = fileSystemName;
    }

    public void setIsMounted(boolean isMounted) {
        mIsMounted = isMounted;
    }

    /**
     * An unknown type code updates only the mount point and leaves the three flags as they were.
     */
    public void setMountPoint(String mountPoint, int mountType){

        mMountPoint = mountPoint;

        if(mountType == MOUNT_TYPE_DEFAULT) {
            mIsStorage = true;
            mIsSDStorage = false;
            mIsUSBStorage = false;
        } else if( mountType == MOUNT_TYPE_USB){
            mIsStorage = false;
            mIsSDStorage = false;
            mIsUSBStorage = true;
        } else if( mountType == MOUNT_TYPE_SDCARD){
            mIsStorage = false;
            mIsSDStorage = true;
            mIsUSBStorage = false;
        }
    }

    /**
     * mountPoint must not be null. A path equal to defaultPath counts as default storage. USB is
     * checked before SD, so a path containing both "usb" and "sd" counts as USB. If neither
     * matches, the flags are unchanged.
     */
    public void setMountPoint(String mountPoint, String defaultPath) {
        mMountPoint = mountPoint;
        if(mountPoint.equals(defaultPath)){
            mIsStorage = true;
            mIsSDStorage = false;
            mIsUSBStorage = false;
        } else {
            if(StorageUtils.isUSBMountPoint(mMountPoint)){
                mIsStorage = false;
                mIsSDStorage = false;
                mIsUSBStorage = true;
            } else if(StorageUtils.isSDMountPoint(mMountPoint)){
                mIsStorage = false;
                mIsSDStorage = true;
                mIsUSBStorage = false;
            }
        }
    }

    public void setVolumeLabel(String volumeLabel) {
        mVolumeLabel = volumeLabel;
    }

    public void setVolumeSize(long blockSize, long blockCount, long availableBlocks) {

        // Resets first, so an unmounted volume reports -1 for both sizes. For example, with
        // blockSize 4096 and blockCount 1,000,000, the total is 4,096,000,000 bytes.
        mTotalSize = -1;
        mAvailableSize = -1;
        if (mIsMounted) {
            mTotalSize = blockCount * blockSize;
            mAvailableSize = blockSize * availableBlocks;
        }
    }

}
