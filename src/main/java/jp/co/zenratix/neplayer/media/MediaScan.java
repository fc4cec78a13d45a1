/*
 * Walks a set of folder trees and reports the files found to a progress listener in batches, then
 * makes a completion call with the total entry count. scanStart resets the counter, resolves the
 * download folder and calls the recursive searchFolder for each root. searchFolder skips hidden,
 * excluded and .nomedia folders, collects files into one shared list, and flushes the list to the
 * listener whenever it reaches the batch size. Returning false from onProgress stops the walk at
 * every level, and scanStart then returns false without calling onCompleted.
 */
package jp.co.zenratix.neplayer.media;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.zenratix.neplayer.util.NePlayerUtil;

/** メディアスキャンクラス */
class MediaScan {

/**
 * スキャン対象フォルダを管理するクラス。
 */
public static class ScanPath {

	/** スキャンファイルを含むフォルダ */
	private File mSearchPath;

	/** スキャンファイルから除外するサブフォルダの配列 */
	private File[] mExcludePathList;

	/**
	 * コンストラクタ。
	 * @param path スキャンファイルを含むフォルダ
	 * @param excludePath スキャンファイルから除外するサブフォルダの配列
	 */
	public ScanPath(File path,File[] excludePath) {
		mSearchPath = path;
		mExcludePathList = excludePath;
	}

	public File[] getExcludePathList() {
		return mExcludePathList;
	}

	public File getSearchPath() {
		return mSearchPath;
	}

	public void setExcludePathList(File[] path) {
		mExcludePathList = path;
	}

	public void setSearchPath(File path) {
		mSearchPath = path;
	}

}

/**.nomedia */
private static final String NO_MEDIA = ".nomedia";

/** コールバック処理 */
private OnFileProgressListener mOnFileProgressListener;

/** 対象拡張子毎のフィルター */
private FilenameFilter mFilter = null;

/** ファイル数 */
private int mCount = 0;

/** コールバックサイズ */
private int mCallbackFileCount = 1;

/** ダウンロードフォルダ */
private File mDownloadFolder = null;

/** コンストラクタ。*/
public MediaScan() {

}

/**
 * コールバックを行うファイル数を取得する。
 * @param max 未使用
 * @return コールバックを行うファイル数
 */
public int getCallbackFileCount(int max) {
	// The max argument is not used.
	return mCallbackFileCount;
}

/**
 * ファイルスキャンを開始する。
 * @param context コンテキスト
 * @param scanPath スキャンするフォルダ群
 * @return 処理を完了したらtrue、スキャン中にストップ要求があったらfalse
 */
public boolean scanStart(Context context,ScanPath[] scanPath) {
	// One list is shared by all roots and recursion levels, and it is emptied after each delivered
	// batch.
	List<File> fileList = new ArrayList<File>(mCallbackFileCount * 2);

	mCount = 0;
	mDownloadFolder = NePlayerUtil.getDownloadFolder(context);
	for (ScanPath path : scanPath) {
		if (searchFolder(path.getSearchPath(), path.getExcludePathList(), fileList, true) == false) {
			return false;
		}
	}
	// Files left over below the batch size are delivered in a final onProgress call before
	// onCompleted.
	if (mOnFileProgressListener != null && fileList.size() > 0) {
		mOnFileProgressListener.onProgress(mCount, fileList);
		fileList.clear();
	}
	if (mOnFileProgressListener != null) {
		mOnFileProgressListener.onCompleted(mCount);
	}
	return true;
}

/**
 * ターゲットフォルダ配下のファイルを再帰的にスキャンする。
 * @param folder サーチ対象のフォルダ
 * @param excludePathList 除外するサブフォルダ一覧
 * @param fileList 対象ファイルのリスト
 * @param isRoot ルートフォルダの場合はtrue
 * @return フォルダ配下のファイルを全てスキャンしたらtrue、スキャン中にストップ要求があったらfalse
 */
public boolean searchFolder(File folder,File[] excludePathList, List<File> fileList, boolean isRoot) {
	// The download folder skips the name and exclusion checks, so it is scanned even if its name
	// starts with a dot or it is listed as excluded; a .nomedia entry still skips it.
	if ( !folder.equals(mDownloadFolder)) {
		// ダウンロードフォルダ以外は除外条件を確認する
		if (folder.getName().length() == 0) {
			return true;
		}
		if (".".equals(folder.getName().substring(0, 1))) {
			return true;
		}
		// Exclusions are only checked below a root, comparing absolute paths exactly; a root
		// listed in its own exclusion array is still scanned.
		if ( !isRoot) {
			for (File excludePath: excludePathList) {
				if (excludePath.getAbsolutePath().equals(folder.getAbsolutePath())) {
					return true;
				}
			}
		}
	}
	File[] fileArr;
	File file;
	if (mFilter != null) {
		fileArr = folder.listFiles(mFilter);
	} else {
		fileArr = folder.listFiles();
	}
	// listFiles returns null for a folder that cannot be read or is not a directory, and that case
	// is treated as an empty folder.
	if (fileArr == null) {
		return true;
	}

	for (int i = 0; i < fileArr.length; i++) {
		// A .nomedia entry skips the whole folder, including its subfolders, before anything from
		// it is added.
		if (NO_MEDIA.equals(fileArr[i].getName())) {
			return true;
		}
	}

	for (int i = 0; i < fileArr.length; i++) {
		file = fileArr[i];
		if (file.isDirectory()) {
			if (searchFolder(file,excludePathList, fileList, false) == false) {
				return false;
			}
		} else {
			fileList.add(file);
		}
		// mCount counts every listed entry, folders as well as files, so it can exceed the number
		// of files delivered.
		mCount += 1;
	}
	// The batch size is only checked after a folder finishes. For example, with a batch size of
	// 50, a folder adding 30 files triggers nothing, and a next folder adding 25 more delivers all
	// 55 at once.
	if (mOnFileProgressListener != null && fileList.size() >= mCallbackFileCount) {
		if (mOnFileProgressListener.onProgress(mCount, fileList) == false) {
			fileList.clear();
			return false;
		}
		fileList.clear();
	}
	return true;
}

/**
 * コールバックを行うファイル数を設定する。
 * @param count コールバックを行うファイル数
 */
public void setCallbackFileCount(int count) {
	mCallbackFileCount = count;
}

/**
 * ファイルの拡張子フィルターを設定する。
 * @param extensions 対象ファイルの拡張子一覧
 */
public void setExtensions(String[] extensions) {
	mFilter = new ExtensionFilter(extensions);
}

/**
 * コールバックを設定する。
 * @param listener コールバックインターフェース
 */
public void setOnFileProgressListener(OnFileProgressListener listener) {
	mOnFileProgressListener = listener;
}

/**
 * 拡張子を選別するフィルタクラス。
 */
public static class ExtensionFilter implements FilenameFilter {

	/** サポートする拡張子一覧 */
	private String[] mSupportedExtList;

	/**
	 * コンストラクタ。
	 * @param extensions 対象ファイルの拡張子一覧
	 */
	public ExtensionFilter(String[] extensions) {
		mSupportedExtList = extensions;
	}

	@Override
	public boolean accept(File dir, String filename) {
		File f = new File(dir, filename);
		// Directories always pass, so recursion still reaches subfolders when an extension filter
		// is set, and so does .nomedia, which searchFolder looks for.
		if (f.isDirectory() || NO_MEDIA.equals(filename)) {
			return true;
		}
		// Each extension is matched as a suffix of the lowercased file name, so "SONG.FLAC"
		// matches "flac" or ".flac", while an extension containing uppercase letters never
		// matches.
		for (String ext : mSupportedExtList) {
			if (filename.toLowerCase(Locale.ROOT).endsWith(ext)) {
				return true;
			}
		}
		return false;
	}
}
}
