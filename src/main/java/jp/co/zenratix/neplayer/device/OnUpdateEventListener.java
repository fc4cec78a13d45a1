package jp.co.zenratix.neplayer.device;

/**
 * アップデート処理の完了を通知するリスナー
 */
public interface OnUpdateEventListener {
	/**
	 * ファームウェアのアップデート処理開始を通知する
	 */
	void onUpdateStarted();
	/**
	 * ファームウェアのアップデート処理進捗を通知する
	 * @param now 現在値
	 * @param max 最大値
	 */
	void onUpdateProgress(long now, long max);
	/**
	 * ファームウェアのアップデート処理完了を通知する
	 */
	void onUpdateCompleted();
	/**
	 * アップデート処理のダウンロード開始を通知する
	 */
	void onDownloadStarted();
	/**
	 * アップデート処理のダウンロード進捗を通知する
	 * @param now 現在値
	 * @param max 最大値
	 * @return true:アップデートを続行する / false:アップデートを中止する
	 */
	boolean onDownloadProgress(long now, long max);
	/**
	 * 何らかの原因で処理不可能となったことを通知する
	 * @param error エラーコード
	 */
	void onError(int error);
}
