package jp.co.zenratix.neplayer.device;

/**
 * 接続された機器を表すクラス
 */
public abstract class ConnectedDevice {
	/**
	 * 現在のバージョンを取得する
	 * @return 現在のバージョン
	 */
	public abstract String getCurrentVersion();
	/**
	 * 機器名を取得する
	 * @return 機器名
	 */
	public abstract String getDeviceName();
	/**
	 * 接続された機器がファームウェア更新をサポートしているかを取得する
	 * @return true:ファームウェア更新可 / false:ファームウェア更新不可
	 */
	public abstract boolean supportedFirmUpdate();
	/**
	 * ファームウェア更新を行う
	 * @param listener イベント通知リスナー
	 */
	public abstract void firmwareUpdate(OnUpdateEventListener listener);
	/**
	 * 接続された機器のファームウェアの最新状況を確認する
	 * @param listener イベント通知リスナー
	 */
	public abstract void checkVersion(OnCheckVersionListener listener);
}
