package jp.co.zenratix.neplayer.media;

import java.io.File;
import java.util.List;

/** MediaScanのファイル検出を通知するコールバックインターフェース */
interface OnFileProgressListener {

	/**
	 * 見つかったファイルをまとめて通知する。
	 * @param count これまでに見つかったファイルとフォルダの数
	 * @param fileList 見つかったファイル(呼び出し後にクリアされる)
	 * @return スキャンを続ける場合はtrue、中止する場合はfalse
	 */
	boolean onProgress(int count, List<File> fileList);

	/**
	 * スキャンが完了した。
	 * @param count 見つかったファイルとフォルダの数
	 */
	void onCompleted(int count);
}
