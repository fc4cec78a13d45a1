/*
 * Fetches firmware in two stages over one shared OkHttp client. downloadFirmwareInfo reads a JSON
 * description from the configured base URL plus the DAC's version path, and downloadFirmware then
 * fetches the file named in the resulting FirmwareInfo into memory. Each stage adapts the generic
 * download task callbacks to this class's listener interfaces. A null listener lets the request
 * run while its results are dropped.
 */
package jp.co.zenratix.neplayer.device;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.util.HttpDownloadTask;
import jp.co.zenratix.neplayer.util.JsonHttpDownloadTask;

import okhttp3.OkHttpClient;

/**
 * ファームウェアのダウンロードを支援するクラス
 */
public class FirmwareDownloadHelper {
	/**
	 * ファームウェアのダウンロードを通知するリスナーインターフェース
	 */
	public interface OnDownloadListener {
		/**
		 * ファームウェのダウンロードが成功したことを通知する
		 * @param data ダウンロードしたファームウェアファイル
		 */
		void onSucceeded(byte[] data);
		/**
		 * ファームウェアのダウンロード状況を通知する
		 * @param now 現在の値
		 * @param max 最大値
		 * @return true:ダウンロードを続行する / false:ダウンロードを中止する
		 */
		boolean onProgress(long now, long max);
		/**
		 * ファームウェアのダウンロードに失敗したことを通知する
		 * @param error ダウンロード失敗の理由を表すエラーコード
		 */
		void onError(int error);
	}
	/**
	 * ファームウェアを表すインスタンスを取得する操作の結果を通知するリスナーインターフェース
	 */
	public interface OnGetInfoListener {
		/**
		 * ファームウェアを表すインスタンスの取得に成功したことを通知する
		 * @param info ファームウェアを表すインスタンス
		 */
		void onSucceeded(FirmwareInfo info);
		/**
		 * ファームウェアを表すインスタンスの取得に失敗したことを通知する
		 * @param error 失敗を表すエラーコード
		 */
		void onError(int error);
	}
	
	/**
	 * The base can be replaced with the neplayer.firmware.url system property. It is joined to
	 * RadiusDacInfo.getVersionUrl by plain concatenation, so the separating slash must come from
	 * either the base or the path.
	 */
	private static final String DAC_VERSION_HOST_URL = System.getProperty("neplayer.firmware.url", "https://firmware.example/fw/");
	private static OkHttpClient smClient;
	private static FirmwareDownloadHelper smInstance = new FirmwareDownloadHelper();

	private FirmwareDownloadHelper() {}
	
	/**
	 * デフォルトのダウンロードクライアントを取得する
	 * アプリ全体で共有される
	 * @return ダウンロードクライアント
	 */
	public static OkHttpClient getDefaultOkHttpClient() {
		// Created on first use with 10-second read, write and connect timeouts, then reused by
		// every download this class starts.
		if (smClient == null) {
			smClient = new OkHttpClient()
					.newBuilder()
					.readTimeout(10000, TimeUnit.MILLISECONDS)
					.writeTimeout(10000, TimeUnit.MILLISECONDS)
					.connectTimeout(10000, TimeUnit.MILLISECONDS)
					.build();
		}
		return smClient;
	}
	
	/**
	 * インスタンスを取得する
	 * @return FirmwareDownloadHelperのインスタンス
	 */
	public static FirmwareDownloadHelper getInstance() {
		return smInstance;
	}

	/**
	 * ファームウェアのダウンロードを開始する
	 * @param info ダウンロードするファームウェアの情報
	 * @param listener ダウンロードの状況が通知されるイベントリスナー
	 * @see #downloadFirmwareInfo(RadiusDacInfo, OnGetInfoListener)
	 */
	public void downloadFirmware(FirmwareInfo info, final OnDownloadListener listener) {
		String downloadURL = info.getFirmwareURL();
		// The whole firmware image is held in memory, so the byte array handed to the listener is
		// as large as the download.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		HttpDownloadTask<ByteArrayOutputStream> task = new HttpDownloadTask<>(
				getDefaultOkHttpClient(), os);
		task.setOnDownloadListener(new HttpDownloadTask.OnDownloadListener<ByteArrayOutputStream>() {

			@Override
			public void onSucceeded(HttpDownloadTask<ByteArrayOutputStream> task) {
				if (listener == null) {
					return;
				}
				try {
					listener.onSucceeded(task.getOutputStream().toByteArray());
				} catch (OutOfMemoryError e) {
					listener.onError(FirmwareVersionError.ERROR_DOWNLOAD);
				}
			}

			@Override
			public void onProgress(HttpDownloadTask<ByteArrayOutputStream> task,
					long now, long max) {
				if (listener == null) {
					return;
				}
				// A false return from the listener cancels the task, which is how the caller
				// aborts a download partway through.
				if (!listener.onProgress(now, max)) {
					task.cancel();
				}
			}

			@Override
			public void onFailed(HttpDownloadTask<ByteArrayOutputStream> task,
					int error) {
				if (listener == null) {
					return;
				}
				// Error codes are forwarded unchanged from the download task.
				listener.onError(error);
			}
			
		});
		task.start(downloadURL);
	}
	
	/**
	 * ファームウェアの情報を取得する要求を開始する
	 * 
	 * ファームウェアの情報を取得するにはファームウェアのダウンロード先URLを
	 * 取得する必要があり、特定のURLから入手できる
	 * 
	 * この関数でファームウェアのダウンロード先URLを取得し
	 * このURLを利用して{@link FirmwareInfo#getFirmwareURL()}を取得できる
	 * @param info 現在のファームウェアの状況を表すインスタンス
	 * @param listener ダウンロード情報が通知されるイベントリスナー
	 * @see #downloadFirmware(FirmwareInfo, OnDownloadListener)
	 */
	public void downloadFirmwareInfo(final RadiusDacInfo info, final OnGetInfoListener listener) {
		// The response body is mapped onto FirmwareInfo, whose annotation makes unknown JSON
		// fields be ignored.
		String downloadURL = DAC_VERSION_HOST_URL + info.getVersionUrl();
		JsonHttpDownloadTask<FirmwareInfo> task = new JsonHttpDownloadTask<>(
				getDefaultOkHttpClient(), FirmwareInfo.class);
		task.setOnCompleteListener(new JsonHttpDownloadTask.OnCompleteListener<FirmwareInfo>() {
			
			@Override
			public void onCompleted(FirmwareInfo data) {
				LogExt.d("message", "data=" + data.getDisplayName());
				if (listener != null) {
					listener.onSucceeded(data);
				}
			}
			
			@Override
			public void onFailed(int error) {
				if (listener != null) {
					listener.onError(error);
				}
			}
		});
		task.start(downloadURL);
	}
}
