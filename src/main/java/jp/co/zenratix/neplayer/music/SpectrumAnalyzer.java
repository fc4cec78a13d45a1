/*
 * Wraps a native spectrum analyzer that decodes an audio file and writes per-channel spectrum data
 * into caller arrays. The constructor opens the file, the getters report buffer length, window
 * size and sampling rate, process fills a buffer, and close frees the native object. Native result
 * codes are turned into exceptions through NeResultHelper.
 */
package jp.co.zenratix.neplayer.music;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import jp.co.zenratix.neplayer.music.gen.NeSpectrumAnalyzer;
import jp.co.zenratix.neplayer.music.jnicallback.AudioDecoderCallback;

/**
 * スペクトラムアナライザー
 *
 */
@Deprecated
public class SpectrumAnalyzer {


	private NeSpectrumAnalyzer mSpectrumAnalyzer;
	private AudioDecoderCallback mDecoderCallback;

	/**
	 * 分析対象ファイルを開く
	 * @param context アプリケーションコンテキスト
	 * @param file 分析対象ファイル
	 * @throws IOException ファイルの読み込みやコーデック初期化の異常
	 */
	public SpectrumAnalyzer(Context context, File file) throws IOException {
		mDecoderCallback = new AudioDecoderCallback(context);
		mSpectrumAnalyzer = new NeSpectrumAnalyzer(mDecoderCallback);

		// If opening fails, the native object is deleted before rethrowing, because the caller
		// never receives an instance it could close.
		try {
			NeResultHelper.checkExceptionWithIO(mSpectrumAnalyzer.open(file.getAbsolutePath()));
		} catch (IOException | RuntimeException e) {
			mSpectrumAnalyzer.delete();
			mSpectrumAnalyzer = null;
			throw e;
		}
	}

	/**
	 * 分析のサイズを返す
	 * @return 求める配列のサイズ
	 */
	public int calcOutBufferLength() {
		return mSpectrumAnalyzer.calcOutBufferLength();
	}

	/**
	 * 分析の前にデコードされるオーディオのサイズを返す
	 * @return 求める配列のサイズ
	 */
	public int getWindowSize() {
		return mSpectrumAnalyzer.getWindowSize();
	}


	/**
	 * サンプリングレートを返す
	 * @return サンプリングレート
	 */
	public int getSamplingRate() {
		return mSpectrumAnalyzer.getSamplingrate();
	}


	/**
	 * スペクトラムアナライザ
	 * @param outBuffer 分析結果を格納する配列
	 * @param offset 配列の開始オフセット
	 * @param size 配列の有効なサイズ
	 */
	public void process(int channel, float[] outBuffer, int offset, int size) {

		// Fills outBuffer from offset for size entries with the analysis of the given channel;
		// size should come from calcOutBufferLength.
		NeResultHelper.checkException(mSpectrumAnalyzer.analyze(channel, outBuffer, offset, size));
	}

	/**
	 * 閉じる
	 * @throws IOException エラー通知
	 */
	public void close() throws IOException {
		// The null check makes repeated close calls do nothing.
		if (mSpectrumAnalyzer != null) {
			NeResultHelper.checkExceptionWithIO(mSpectrumAnalyzer.close());
			mSpectrumAnalyzer.delete();
			mSpectrumAnalyzer = null;
		}
	}

}
