package jp.co.zenratix.neplayer.device;

/**
 * バージョンチェック完了を通知するリスナーインターフェース
 */
public interface OnCheckVersionListener {
	/**
	 * ファームウェアのバージョンを把握できたことを通知する
	 * @param updateAvailable true:アップデート必要 / false:アップデート不要
	 * @param currentVersion 現在のファームウェアのバージョン
	 * @param latestVersion 最新のファームウェアバージョン
	 */
	void onCompleted(boolean updateAvailable, String currentVersion, String latestVersion);
	/**
	 * 正常にバージョン確認ができなかったことを通知する
	 * @param error エラーコード
	 */
	void onError(int error);
}
