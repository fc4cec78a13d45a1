package jp.co.zenratix.neplayer.debug;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * デバッグ用ロギングクラス
 */
public class LogExt {
	
	private static boolean sDebugFlg = false;
	private static boolean sDebugFileFlg = false;
	private static final String LOG_TAG = "DEBUG";
	private static final String LOG_FILE = "neplayer.txt";
	
	/**
	 * デバッグメッセージ出力フラグを設定する
	 * @param flg true:出力する  false:出力しない
	 */
	public static void setDebugFlag(boolean flg) {
		sDebugFlg = flg;
	}

	/**
	 * デバッグログファイル出力フラグを設定する
	 * @param flg true:出力する  false:出力しない
	 */
	public static void setDebugFileFlag(boolean flg) {
		sDebugFileFlg = flg;
	}
	
	/**
	 * Log.dのラッパー
	 * @param msg ログメッセージ
	 */
	public static void d(final String msg) {
		if (sDebugFlg) {
			Log.d(LOG_TAG, msg);
		}
	}

	/**
	 * Log.dのラッパー
	 * @param tag ログタグ
	 * @param msg ログメッセージ
	 */
	public static void d(final String tag, final String msg) {
		if (sDebugFlg) {
			Log.d(tag, msg);
		}
	}

	/**
	 * Log.dのラッパー
	 * @param tag ログタグ
	 * @param msg ログメッセージ
	 * @param tr 例外
	 */
	public static void d(final String tag, final String msg, final Throwable tr) {
		if (sDebugFlg) {
			Log.d(tag, msg, tr);
		}
	}

	/**
	 * Log.eのラッパー
	 * @param msg ログメッセージ
	 */
	public static void e(final String msg) {
		if (sDebugFlg) {
			Log.e(LOG_TAG, msg);
		}
	}
	
	/**
	 * Log.eのラッパー
	 * @param tag ログタグ
	 * @param msg ログメッセージ
	 */
	public static void e(final String tag, final String msg) {
		if (sDebugFlg) {
			Log.e(tag, msg);
			writeLogFile(msg);
		}
	}

	/**
	 * Log.eのラッパー
	 * @param tag ログタグ
	 * @param msg ログメッセージ
	 * @param tr 例外
	 */
	public static void e(final String tag, final String msg, final Throwable tr) {
		if (sDebugFlg) {
			Log.e(tag, msg, tr);
			writeLogFile(msg, tr);
		}
	}

	/**
	 * Log.iのラッパー
	 * @param msg ログメッセージ
	 */
	public static void i(final String msg) {
		if (sDebugFlg) {
			Log.i(LOG_TAG, msg);
		}
	}

	/**
	 * Log.iのラッパー
	 * @param tag ログタグ
	 * @param msg ログメッセージ
	 */
	public static void i(final String tag, final String msg) {
		if (sDebugFlg) {
			Log.i(tag, msg);
		}
	}

	/**
	 * 例外のスタックトレースをログファイルに書き出す
	 * @param tr 例外
	 */
	public static void printStackTrace(final Throwable tr) {
		writeLogFile(tr.getMessage(), tr);
	}

	/**
	 * Log.vのラッパー
	 * @param msg ログメッセージ
	 */
	public static void v(final String msg) {
		if (sDebugFlg) {
			Log.v(LOG_TAG, msg);
		}
	}

	/**
	 * Log.vのラッパー
	 * @param tag ログタグ
	 * @param msg ログメッセージ
	 */
	public static void v(final String tag, final String msg) {
		if (sDebugFlg) {
			Log.v(tag, msg);
		}
	}

	private static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

	/**
	 * ログファイルにメッセージを書き出す
	 * @param msg ログメッセージ
	 */
	public static void writeLogFile(String msg) {
		writeLogFile(msg, null);
	}
	
	/**
	 * ログファイルにメッセージを書き出す
	 * @param msg ログメッセージ
	 * @param tr エラーを生じさせた例外
	 */
	public static void writeLogFile(String msg, Throwable tr) {
		if (!sDebugFileFlg) {
			return;
		}
		
		File log = new File(Environment.getExternalStorageDirectory(), LOG_FILE);

		FileWriter fw = null;
		try {
			Date now = new Date();
			String nowStr = sDateFormat.format(now);
			fw = new FileWriter(log, true);
			fw.write(nowStr + " " + msg + "\n");
			if (tr != null) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				tr.printStackTrace(pw);
				fw.write(sw.toString() + "\n");
			}
			fw.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}	

	/**
	 * カスタム例外ハンドラ
	 * ログファイルへメッセージを書き込む
	 */
	public static class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
		private Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();

		@Override
		public void uncaughtException(Thread t, Throwable e) {
			if(e != null) {
				LogExt.e("Tag", "uncaughtException " + e.getMessage(), e);
			}
			defaultUEH.uncaughtException(t, e);
		}
	}
}
