/*
 * Turns NeLHDCManager's callback-based firmware update into the blocking onUpdate that the base
 * class runs on its background thread. A one-count latch holds the thread until onResult stores
 * the error code. Percent progress is forwarded as now out of 100.
 */
package jp.co.zenratix.neplayer.device;

import java.util.concurrent.CountDownLatch;

import jp.co.zenratix.nelhdclibrary.NeLHDCManager;
import jp.co.zenratix.neplayer.debug.LogExt;

public class LHDCFirmwareUpdater extends AbstractFirmwareUpdater {
	private int mFirmwareResult = FirmwareVersionError.SUCCESS;
	
	/**
	 * コンストラクタ
	 */
	public LHDCFirmwareUpdater() {
		super();
	}

	@Override
	protected int getResult() {
		return mFirmwareResult;
	}

	@Override
	protected int onUpdate(byte[] data, final OnFirmwareUpdaterProgress progress) {
		final CountDownLatch latch = new CountDownLatch(1);
		NeLHDCManager.getInstance().firmwareUpdate(data, new NeLHDCManager.OnFirmwareResultListener() {
			
			@Override
			public void onResult(int errorCode) {
				mFirmwareResult = errorCode;
				latch.countDown();
			}
			
			@Override
			public void onProgress(int percent) {
				progress.updateProgress(percent, 100L);
			}
		});
		try {
			Thread.sleep(500);
			latch.await();
		} catch (InterruptedException e) {
			LogExt.printStackTrace(e);
		}
		// If the wait is interrupted, the field's current value is returned, which is SUCCESS
		// unless onResult already ran.
		return mFirmwareResult;
	}
}
