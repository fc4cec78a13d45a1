/*
 * Keeps a process-wide table of connected devices keyed by device name, filled and emptied by
 * local broadcasts for connect and disconnect events. init must be called with a context before
 * any device can appear; until then getPrimaryDevice returns null. The receiver and
 * getPrimaryDevice lock the same manager monitor, so map access is serialized.
 */
package jp.co.zenratix.neplayer.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.zenratix.neplayer.util.LHDC_DAC_Info;

/**
 * 接続された機器を管理するマネージャクラス
 */
public class ConnectedDeviceManager {
	private static ConnectedDeviceManager smInstance = new ConnectedDeviceManager();
	private HashMap<String, ConnectedDevice> mDevices = new HashMap<>();
	
	private ConnectedDeviceManager() {}
	
	/**
	 * インスタンスを取得する
	 * @return マネージャクラスのインスタンス
	 */
	public static ConnectedDeviceManager getInstance() { return smInstance; }
	
	/**
	 * 接続された機器のうちの代表の機器を取得する
	 * @return 機器を表すインスタンス
	 * @see ConnectedDevice
	 */
	public synchronized ConnectedDevice getPrimaryDevice() {
		// A HashMap has no defined order, so the primary device is whichever entry iteration
		// yields first, not necessarily the earliest connected; with two devices either may be
		// returned.
		Iterator<Map.Entry<String, ConnectedDevice>> it = mDevices.entrySet().iterator();
		if (it.hasNext()) {
			Map.Entry<String, ConnectedDevice> e = it.next();
			return e.getValue();
		}
		return null;
	}
	
	/**
	 * 機器情報を管理するマネージャの初期化
	 * @param context コンテキスト
	 */
	public void init(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("jp.co.zenratix.neplayer.music.MusicService3.ACTION_LHDC_DEVICE_CONNECTED");
		filter.addAction("jp.co.zenratix.neplayer.music.MusicService3.ACTION_LHDC_DEVICE_DISCONNECTED");
		// The receiver is registered with the app-local broadcast manager, so only broadcasts sent
		// inside this process through LocalBroadcastManager reach it.
		LocalBroadcastManager.getInstance(context).registerReceiver(mLHDCReceiver, filter);
	}
	
	// LHDC関連のブロードキャスト受信用ブロードキャストレシーバ
	private BroadcastReceiver mLHDCReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("jp.co.zenratix.neplayer.music.MusicService3.ACTION_LHDC_DEVICE_CONNECTED".equals(intent.getAction())) {
				String deviceName = intent.getStringExtra("jp.co.zenratix.neplayer.music.MusicService3.EXTRAS_LHDC_DEVICE_NAME");
				String version = intent.getStringExtra("jp.co.zenratix.neplayer.music.MusicService3.EXTRAS_LHDC_DEVICE_VERSION");
				LHDC_DAC_Info dacInfo = new LHDC_DAC_Info(deviceName);
				StandardConnectedDevice device = new StandardConnectedDevice(dacInfo, version, new LHDCFirmwareUpdater());
				synchronized (ConnectedDeviceManager.this) {
					// A second connect event with the same name replaces the earlier device
					// object.
					mDevices.put(deviceName, device);
				}
			} else if ("jp.co.zenratix.neplayer.music.MusicService3.ACTION_LHDC_DEVICE_DISCONNECTED".equals(intent.getAction())) {
				String deviceName = intent.getStringExtra("jp.co.zenratix.neplayer.music.MusicService3.EXTRAS_LHDC_DEVICE_NAME");
				synchronized (ConnectedDeviceManager.this) {
					// Removing a name that is not present leaves the map unchanged.
					mDevices.remove(deviceName);
				}
			}
		}
	};
}
