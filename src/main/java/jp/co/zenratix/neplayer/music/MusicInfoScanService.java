/*
 * Background IntentService whose onHandleIntent refreshes the sampling-rate cache through
 * SamplingrateCacheManager, using the application context, and then writes two scan log lines.
 */
package jp.co.zenratix.neplayer.music;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import jp.co.zenratix.neplayer.cache.SamplingrateCacheManager;
import jp.co.zenratix.neplayer.debug.LogExt;

/**
 * バックグラウンドで音楽ファイルのサンプリング周波数情報の読み込みを行う
 *
 */
@Deprecated
public class MusicInfoScanService extends IntentService {
	
	static final String TAG = "MusicInfoScanService";
	

	public MusicInfoScanService() {
		super("MusicInfoScanService");
	}

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public MusicInfoScanService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		Context context = getApplicationContext();

		LogExt.d(TAG, "updateCache");
		SamplingrateCacheManager.getInstance().updateCache(context);

		LogExt.d(TAG, "startScan");
		
		LogExt.d(TAG, "endScan");
	}
}
