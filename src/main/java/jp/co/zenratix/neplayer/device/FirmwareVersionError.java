package jp.co.zenratix.neplayer.device;

/**
 * ファームウェア更新中、もしくは最新版確認のエラーコード
 *
 */
public class FirmwareVersionError {
	/**
	 * 成功
	 */
	public static final int SUCCESS = 0;
	/**
	 * 未知のエラー
	 */
	public static final int ERROR_UNKNOWN = -1;
	/**
	 * DACが接続されていないのに実行した
	 */
	public static final int ERROR_CONNECTED = -2;
	/**
	 * 通信エラー
	 */
	public static final int ERROR_COMMUNICATION = -3;
	/**
	 * ダウンロードURLの取得に失敗した
	 */
	public static final int ERROR_DOWNLOAD_URL = -4;
	/**
	 * ファームウェアがダウンロードできなかった
	 */
	public static final int ERROR_DOWNLOAD = -5;
	/**
	 * ファームウェアが不正なのでアップデートできない
	 */
	public static final int ERROR_INVALID_FIRMWARE = -6;
	/**
	 * ファームウェアのアップデートに失敗した
	 */
	public static final int ERROR_UPDATE_FIRMWARE_FAILED = -7;
}
