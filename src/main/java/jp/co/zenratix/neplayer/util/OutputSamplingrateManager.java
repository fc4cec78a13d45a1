/*
 * Keeps a single process-wide snapshot of the current output device and its sampling rate.
 * updateRequest rebuilds the snapshot from ASoundUtil's internal-device and USB readings.
 * getLatestDeviceInfo hands callers a clone or a fresh empty DeviceInfo, never the stored object.
 * Both methods are synchronized on the singleton, so a read never sees a half-finished update.
 */
package jp.co.zenratix.neplayer.util;

import jp.co.zenratix.neplayer.music.DeviceInfo;

public class OutputSamplingrateManager {


	private static OutputSamplingrateManager smInstance = new OutputSamplingrateManager();
	

	private ASoundUtil mASoundUtil = new ASoundUtil();
	private DeviceInfo mCurrentDeviceInfo = null;

	
	private OutputSamplingrateManager(){

	}


	public static OutputSamplingrateManager getInstance(){
		return smInstance;
	}
	
	/**
	 * 最後にupdateRequestでとってきた値を取得します。
	 */
	public synchronized DeviceInfo getLatestDeviceInfo(){
		if(mCurrentDeviceInfo == null){
			return new DeviceInfo();
		}else{
			try {
				return (DeviceInfo) mCurrentDeviceInfo.clone();
			} catch (CloneNotSupportedException e) {
				return new DeviceInfo();
			}
		}
	}

	public synchronized DeviceInfo updateRequest() {
		DeviceInfo info = mASoundUtil.getInternalDeviceInfo();

		DeviceInfo usbInfo = mASoundUtil.getUsbDeviceInfo();

		// デバイス種別2はUSB
		if (usbInfo != null && usbInfo.getDeviceType() == 2) {
			if(info == null){
				info = new DeviceInfo();
			}

			info.setDeviceName(usbInfo.getDeviceName());
			info.setSamplingrateUSB(usbInfo.getSamplingrate());
			info.setDeviceType(2);
		}

		mCurrentDeviceInfo = info;

		if(mCurrentDeviceInfo == null){
			return new DeviceInfo();
		}	

		return getLatestDeviceInfo();
	}


}
