/*
 * Builds a map from storage mount paths to VolumeInfo records so callers can ask for the mounted
 * default, USB or SD volume. The constructor runs updateStorageList, which can also be called
 * again later. It clears the map, seeds it with the default external storage path, then fills it.
 * On Android 6.0 and later the entries come from the app's external files directories. On earlier
 * versions they come from vold.fstab and selected environment variables, and then /proc/mounts
 * marks entries mounted and records sizes via StatFs. The public getters scan the map and return a
 * clone of the first mounted entry of the wanted kind, or null.
 */
package jp.co.zenratix.neplayer.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.zenratix.neplayer.debug.LogExt;

public class ExternalStorageManager{
	private Context _applicationContext;
	public ExternalStorageManager(Context context) {
		_applicationContext = context;
		updateStorageList();
	}

	private final String dFstabFilePath = "/system/etc/vold.fstab";
	/**
	 * Captures the second and third tokens of dev_mount or fuse_mount lines; for "dev_mount sdcard
	 * /mnt/sdcard auto" group 2 is "sdcard" and group 3 is "/mnt/sdcard".
	 */
	private final String dFstabMatchingPattern = "^(dev|fuse)_mount\\s+(\\S+)\\s+(\\S+)";
	private final String dMountsFilePath = "/proc/mounts";

	/**
	 * Keyed by mount path, so a later put for the same path replaces the earlier entry;
	 * getStoragePaths creates the map on first access.
	 */
	private HashMap<String, VolumeInfo> _StoragePaths;
	private HashMap<String, VolumeInfo> getStoragePaths(){
		if(_StoragePaths==null){
			_StoragePaths = new HashMap<String, VolumeInfo>();
		}
		return _StoragePaths;
	}
	
	private File _DefaultExternalStorage;
	// 環境変数名のパターンと値の区切り文字(null なら値全体を一つのパスとして扱う)の組
	private static final String[] dEnvKeywords = {
		"^EXTERNAL_STORAGE_ALL$",					"\\s*:\\s*",
		"^SECONDARY_STORAGE$",						"\\s*:\\s*",
		"^SECOND_VOLUME_STORAGE$",					null,
		"^THIRD_VOLUME_STORAGE$",					null,
		"^INTERNAL_STORAGE\\d*$",					null,
		"^EXTERNAL_STORAGE\\d*$",					null,
		"^EXTERNAL_[A-Z0-9]+_STORAGE\\d*$",			null,
		"^EXTERNAL_STORAGE_[A-Z0-9]+$",				null,
		"^EXTERNAL_REMOVABLE_SDCARD\\d*$",			null
	};
	

	/**
	 * Cached on the first call and not refreshed by updateStorageList, so every scan uses the same
	 * default path.
	 */
	private File getDefaultExternalStorage(){
		if(_DefaultExternalStorage == null){
			_DefaultExternalStorage = Environment.getExternalStorageDirectory();
		}
		return _DefaultExternalStorage;
	}

	/**
	 * 既定の外部記憶域と、最初に見つかったマウント済みの取り外し可能な記憶域を追加する
	 */
	private void getPathMarshmallowOrLater(){
		// Replaces the entry seeded by updateStorageList under the same path, since File.toString
		// and getPath give the same string, and marks it mounted.
		File externalStorage = Environment.getExternalStorageDirectory();
		if(externalStorage != null){
			VolumeInfo info = new VolumeInfo();
			info.setIsMounted(true);
			info.setMountPoint(externalStorage.getPath(), 0);
			// Fills size and file-system fields through StatFs before the entry is stored.
			updateFiledVolumeInfo(info);
			getStoragePaths().put(externalStorage.getPath(), info);
		}

		// Gives one directory per shared storage volume; an entry is null when that volume is
		// unavailable, hence the check below.
		File[] files = _applicationContext.getExternalFilesDirs(null);
		for(File file : files){
			if(file != null){
				String state = Environment.getExternalStorageState(file);

				if(Environment.isExternalStorageRemovable(file)){
					///*******************************************************************
					// 取り外し可能な記憶域が見つかった場合
					///*******************************************************************
					if(Environment.MEDIA_MOUNTED.equals(state)
					|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)){
						// Strips the app-specific suffix to get the volume root, e.g.
						// "/storage/1234-5678/Android/data/<package>/files" becomes
						// "/storage/1234-5678".
						String path = file.getPath().replace("/Android/data/" + _applicationContext.getPackageName() + "/files", "");
						VolumeInfo info = new VolumeInfo(path);
						info.setIsMounted(true);
						info.setMountPoint(path, 1);
						updateFiledVolumeInfo(info);
						getStoragePaths().put(path, info);

						// 検出できるのは一つ
						return;
					}
				}
			}
		}
	}

	/* /system/etc/vold.fstab から抽出したパスを追加する */
	private void getPathFromFstab(){
		BufferedReader bufferedReader = null;
		try{
			// Used before Android 6.0 only; if the file is absent the exception is logged and the
			// map keeps what it already has.
			bufferedReader = new BufferedReader(new FileReader(dFstabFilePath));
			
			Pattern p = Pattern.compile(dFstabMatchingPattern);
			String buffer = null;
			while((buffer = bufferedReader.readLine()) != null){
				Matcher m = p.matcher(buffer);
				if(m != null && m.find()){
					String deviceNum = m.group(2);
					String path = m.group(3);
					// A later fstab line for the same path replaces the earlier one.
					getStoragePaths().put(path, new VolumeInfo(deviceNum));
				}
			}
			bufferedReader.close();
		}catch(FileNotFoundException e){
			LogExt.printStackTrace(e);
		}catch(IOException e){
			LogExt.printStackTrace(e);
		}
	}

	/* getenv() から抽出したパスを追加する */
	private void getPathFromEnvValue(){
		Map<String, String> env = System.getenv();
		// Each variable name is tested against the patterns in table order, and the break stops at
		// the first match, so a variable is used at most once.
		for(String key : env.keySet()){
			for(int i=0; i<dEnvKeywords.length; i+=2){
				if(key.matches(dEnvKeywords[i])){
					if(dEnvKeywords[i+1]!=null){
						// Multi-path values are split on colons, e.g.
						// SECONDARY_STORAGE="/storage/sdcard1:/storage/usbdisk" yields two paths.
						String[] paths = env.get(key).split(dEnvKeywords[i+1]);
						for(String path : paths){
							// Paths already present, such as those from vold.fstab, are skipped so
							// their VolumeInfo is not replaced by an empty one; empty pieces from
							// a leading or doubled colon are skipped too.
							if(path.length() > 0 && isAlreadyContained(path)==false){
								getStoragePaths().put(path, new VolumeInfo());
							}
						}
					}else{
						String path = env.get(key);
						if(path.length() > 0 && isAlreadyContained(path)==false){
							getStoragePaths().put(path, new VolumeInfo());
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * /proc/mounts を調べてマウントされているかをチェックする
	 */
	private void checkMountedStorage(){
		BufferedReader bufferedReader = null;
		try{
			// Unlike the fstab read, a failure here is rethrown as a RuntimeException, which
			// reaches the caller of updateStorageList.
			bufferedReader = new BufferedReader(new FileReader(dMountsFilePath));

			String buffer = null;
			while((buffer = bufferedReader.readLine()) != null){
				// A /proc/mounts line is "device mountpoint fstype options ...", so
				// "/dev/block/vold/179:1 /mnt/sdcard vfat rw 0 0" gives mount point "/mnt/sdcard"
				// and type "vfat".
				String[] fields = buffer.split("\\s+");
				if(isAlreadyContained(fields[1])){
					VolumeInfo volInfo = getStoragePaths().get(fields[1]);
					// Paths already gathered from fstab or the environment are marked mounted
					// here; other mount lines are added only if they pass the USB test below.
					getStoragePaths().put(fields[1], getFiledVolumeInfo(volInfo, fields[1], fields[2]));
				}else{
					/*******************************************************************
					 * USB　OTG機器として認識するものを特定する
					 * androidがデバイスを特定できないので、勘で特定する
					 *******************************************************************/
					if(StorageUtils.isUSBMountPoint(fields[1])
					&& StorageUtils.isSameTopDirectory(fields[1],  getDefaultExternalStorage().toString())
					){
						// USBのマウントポイントとして追加する
						VolumeInfo volInfo = new VolumeInfo("");
						// Adds a mount point that neither fstab nor the environment listed, filled
						// from StatFs like the others.
						getStoragePaths().put(fields[1], getFiledVolumeInfo(volInfo, fields[1], fields[2]));
					}
				}
			}//while
		}catch(FileNotFoundException e){
			throw new RuntimeException(e);
		}catch(IOException e){
			throw new RuntimeException(e);
		}finally{
			if(bufferedReader != null){
				try{
					bufferedReader.close();
				}catch(IOException e){
					LogExt.printStackTrace(e);
				}
			}
		}

		// 内臓記憶領域のマウントチェック
		String key = getDefaultExternalStorage().toString();
		VolumeInfo info = getStoragePaths().get(key);
		if(info != null){
			if(info.IsMounted()==false){
				String mediaState = Environment.getExternalStorageState();
				if(Environment.MEDIA_MOUNTED.equals(mediaState)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(mediaState)){
					getStoragePaths().put(key, getFiledVolumeInfo(info, key, key));
				}
			}
		}
	}

	/**
	 * Returns info filled from StatFs at mountPoint, creating one when info is null; if StatFs
	 * rejects the path the exception is logged and info comes back as passed in.
	 */
	private VolumeInfo getFiledVolumeInfo(VolumeInfo info, String mountPoint, String fileSystemName){
		try{
			StatFs fs = new StatFs(mountPoint);
			if(info==null)info = new VolumeInfo();

			info.setMountPoint(mountPoint, getDefaultExternalStorage().toString());
			info.setIsMounted(true);
			// API 18 added the long-valued StatFs getters; older versions only have the int ones.
			if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
				info.setVolumeSize(fs.getBlockSizeLong(), fs.getBlockCountLong(), fs.getAvailableBlocksLong());
			}else{
				info.setVolumeSize(fs.getBlockSize(), fs.getBlockCount(), fs.getAvailableBlocks());
			}
			info.setFileSystemName(fileSystemName);

		}catch(IllegalArgumentException e){
			LogExt.printStackTrace(e);
		}
		return info;
	}

	/**
	 * Fills an entry in place, like getFiledVolumeInfo, using the mount point it already holds,
	 * and stores that mount point as the file-system name.
	 */
	private void updateFiledVolumeInfo(VolumeInfo info){
		try{
			StatFs fs = new StatFs(info.getMountPoint());
			if(info==null)info = new VolumeInfo();

			if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
				info.setVolumeSize(fs.getBlockSizeLong(), fs.getBlockCountLong(), fs.getAvailableBlocksLong());
			}else{
				info.setVolumeSize(fs.getBlockSize(), fs.getBlockCount(), fs.getAvailableBlocks());
			}
			info.setFileSystemName(info.getMountPoint());

		}catch(IllegalArgumentException e){
			LogExt.printStackTrace(e);
		}
	}

	private boolean isAlreadyContained(String newPath){
		if(newPath==null)return false;
		return(getStoragePaths().containsKey(newPath));
	}


	// ***********************************************************************************************
	// Public functions
	// ***********************************************************************************************
	@Override
	protected void finalize() throws Throwable {
		// Empties and drops the map and the cached default path when the object is
		// garbage-collected.
		if(_StoragePaths!=null){
			_StoragePaths.clear();
			_StoragePaths = null;
		}
		_DefaultExternalStorage = null;
		super.finalize();
	}
	
	/**
	 * 内臓記憶域のStorageInfoを返す。マウントされていなければ null
	 */
	public VolumeInfo getMountedDefaultStorageInfo(){
		// HashMap iteration order is unspecified, so when several entries qualify, which one is
		// returned is not defined; the result is info.clone(), not the stored object.
		Set<String> keys = getStoragePaths().keySet();
		for(String path : keys){
			VolumeInfo info = (VolumeInfo)getStoragePaths().get(path);
			if(info.isDefaultStoragePath() && info.IsMounted()){
				return info.clone();
			}
		}
		return null;
	}

	/**
	 * 内臓記憶域のストレージパスを返す。マウントされていなければ null
	 */
	public String getMountedDefaultStoragePath(){
		VolumeInfo info = getMountedDefaultStorageInfo();
		if(info == null)return null;
		return info.getMountPoint();
	}

	/**
	 * USB接続を示すストレージインフォを返す。
	 * 最初に見つかったひとつだけ返す。
	 */
	public VolumeInfo getMountedUSBStorageInfo(){
		// As with the default storage, "first" follows HashMap order, not discovery order.
		Set<String> keys = getStoragePaths().keySet();
		for(String path : keys){
			VolumeInfo info = (VolumeInfo)getStoragePaths().get(path);
			if(info.isUSBStoragePath() && info.IsMounted()){
				return info.clone();
			}
		}
		return null;
	}

	public String getMountedUSBStoragePath(){
		VolumeInfo info = getMountedUSBStorageInfo();
		if(info == null)return null;
		return info.getMountPoint();
	}

	/**
	 * SDカード接続を示すストレージインフォを返す。
	 * 最初に見つかったひとつだけ返す。
	 */
	public VolumeInfo getMountedSDStorageInfo(){
		Set<String> keys = getStoragePaths().keySet();
		for(String path : keys){
			VolumeInfo info = (VolumeInfo)getStoragePaths().get(path);
			// Both conditions must hold; an SD entry found in fstab but absent from /proc/mounts
			// is skipped.
			if(info.isSDStoragePath() && info.IsMounted()){
				return info.clone();
			}
		}
		return null;
	}

	public String getMountedSDStoragePath(){
		VolumeInfo info = getMountedSDStorageInfo();
		if(info == null)return null;
		return info.getMountPoint();
	}

	/**
	 * ストレージの一覧を作り直す
	 */
	public void updateStorageList(){
		// Clearing first drops entries for volumes removed since the last scan; afterwards the
		// default path is always a key, whether or not it ends up marked mounted.
		if(_StoragePaths!=null)_StoragePaths.clear();
		getStoragePaths().put(getDefaultExternalStorage().toString(), new VolumeInfo());
		
		// Older versions need the three steps in this order, because checkMountedStorage updates
		// the paths that the fstab and environment steps added.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){	// Android6.0
			getPathMarshmallowOrLater();
		}else{
			getPathFromFstab();
			getPathFromEnvValue();
			checkMountedStorage();
		}
	}

}
