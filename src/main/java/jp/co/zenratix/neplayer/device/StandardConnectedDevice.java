/*
 * Wraps a connected DAC so the app can compare its firmware with the latest published release and
 * then download and flash it. checkVersion asks FirmwareDownloadHelper for release info and caches
 * it in mFirmwareInfo. supportedFirmUpdate and firmwareUpdate both read that cache, so
 * checkVersion must succeed before an update starts. firmwareUpdate chains two asynchronous
 * stages, first the download and then the injected updater's flash. It forwards each stage's
 * progress and errors to the one event listener.
 */
package jp.co.zenratix.neplayer.device;

public class StandardConnectedDevice extends ConnectedDevice {

	private RadiusDacInfo mInfo = null;
	private String mCurrentVersion = null;
	private AbstractFirmwareUpdater mFirmwareUpdater = null;
	private FirmwareInfo mFirmwareInfo = null;

	public StandardConnectedDevice(final RadiusDacInfo info, final String currentVersion, final AbstractFirmwareUpdater firmwareUpdater) {
		this.mInfo = info;
		this.mCurrentVersion = currentVersion;
		mFirmwareUpdater = firmwareUpdater;
	}

	/**
	 * Returns true only when version1 orders strictly before version2 under Version's comparison,
	 * meaning the device is behind; equal versions give false.
	 */
	private static boolean verifyVersion(final String version1, final String version2) {
		if (new Version(version1).compareTo(new Version(version2)) < 0) {
			return true;
		}
		return false;
	}

	@Override
	public void checkVersion(final OnCheckVersionListener listener) {

		FirmwareDownloadHelper.getInstance().downloadFirmwareInfo(mInfo, new FirmwareDownloadHelper.OnGetInfoListener() {
			@Override
			public void onError(int errorCode) {
				listener.onError(errorCode);
			}
			@Override
			public void onSucceeded(final FirmwareInfo info) {
				// Cached for firmwareUpdate, which downloads exactly this release, and for
				// supportedFirmUpdate.
				mFirmwareInfo = info;

				listener.onCompleted(verifyVersion(getCurrentVersion(), info.getDisplayVersion()), getCurrentVersion(), info.getDisplayVersion());
			}
		});

	}

	@Override
	public void firmwareUpdate(final OnUpdateEventListener event) {
		event.onDownloadStarted();

		FirmwareDownloadHelper.getInstance().downloadFirmware(mFirmwareInfo, new FirmwareDownloadHelper.OnDownloadListener() {
			@Override
			public void onError(int errorCode) {
				event.onError(errorCode);
			}
			@Override
			public boolean onProgress(long total, long received) {
				
				// The listener's answer is handed back unchanged to the download helper.
				return event.onDownloadProgress(total, received);
			}
			@Override
			public void onSucceeded(final byte[] data) {
				event.onUpdateStarted();

				mFirmwareUpdater.update(data, new AbstractFirmwareUpdater.OnFirmwareUpdaterListener() {
					@Override
					public void onCompleted() {
						event.onUpdateCompleted();
					}
					@Override
					public void onError(int errorCode) {
						event.onError(errorCode);
					}

					@Override
					public void onProgress(long total, long received) {
						event.onUpdateProgress(total, received);
					}
				});

			}
		});


	}

	@Override
	public String getCurrentVersion() {
		return mCurrentVersion;
	}

	@Override
	public String getDeviceName() {
		return mInfo.getModelValue();
	}

	@Override
	public boolean supportedFirmUpdate() {
		
		// Stays false until a checkVersion call has succeeded and filled the cache, and also when
		// that release has no display version.
		if ( mFirmwareInfo == null ) {
			return false;
		}

		if ( mFirmwareInfo.getDisplayVersion() == null ) {
			return false;
		}
		
		return true;
	}

}
