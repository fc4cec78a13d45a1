/*
 * Turns FileService broadcasts into listener calls: a MODE_PROGRESS broadcast goes to
 * onUpdateProgressValue, and a MODE_FINISH broadcast goes to onEndedTask with the mode string the
 * job was started with and its final value. It only receives them when registered for
 * Action_RECEIVE.
 */
package jp.co.zenratix.neplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**************************************************
 * Class	FileServiceReceiver
 * Desc.	ファイルサービスからレスポンスを受け取るレシーバー
 **************************************************/
public class FileServiceReceiver extends BroadcastReceiver {
	// ...Public Constants......................................................
	/** 受信先のAction */
	public static final String			Action_RECEIVE						= "jp.co.zenratix.neplayer.v2.FileServiceReceiver.Response";
	/** (ResponseKey)モード */
	public static final String			RESPONSE_KEY_MODE					= "ResponseKey:Mode";
	/** (ResponseKey)Value */
	public static final String			RESPONSE_KEY_VALUE					= "ResponseKey:Value";
	/** (ResponseKey)Action */
	public static final String			RESPONSE_KEY_ACTION					= "ResponseKey:Action";
	/** (RESPONSE_KEY_MODE)進行状況 */
	public static final int				MODE_PROGRESS						= 1;
	/** (RESPONSE_KEY_MODE)終了 */
	public static final int				MODE_FINISH							= 2;
	/** (RESPONSE_KEY_VALUE)容量不足 */
	public static final int				VALUE_ENOSPC						= -1;
	// ...Private Values........................................................
	/** タスク終了リスナー */
	private final OnFileServiceResponseListener	mListener;
	// ...Public Constructor....................................................
	/**
	 * コンストラクタ
	 * @param listener 終了リスナー
	 */
	public FileServiceReceiver(OnFileServiceResponseListener listener) {
		// The listener may be null; broadcasts are then received and dropped.
		mListener = listener;
	}
	// ...Both..................................................................
	/**
	 * 受信処理
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing mode reads as 0, falls to the default case and is ignored.
		int mode = intent.getIntExtra( RESPONSE_KEY_MODE, 0 );
		// For a finish this is the success count, or VALUE_ENOSPC (-1) when a copy or move stopped
		// on an exception.
		int value = intent.getIntExtra( RESPONSE_KEY_VALUE, 0 );
		// Null for progress broadcasts, which do not carry the action.
		String action = intent.getStringExtra( RESPONSE_KEY_ACTION );
		switch ( mode ) {
		case MODE_PROGRESS:
			if ( mListener != null ) {
				mListener.onUpdateProgressValue( value );
			}
			break;
		case MODE_FINISH:
			if ( mListener != null ) {
				mListener.onEndedTask( action, value );
			}
			break;
		default:
			break;
		}
	}
	// ...Class.................................................................
	/**************************************************
	 * Interface	OnFileServiceResponseListener
	 * Desc.	ファイルサービスからのレスポンスを受け取るリスナー
	 **************************************************/
	public interface OnFileServiceResponseListener {
		/**
		 * 進行状況を更新する
		 * @param progress 現在の進行状況
		 */
		public void onUpdateProgressValue(final int progress);
		/**
		 * 終了した時に呼び出されるリスナー
		 * @param action 開始時のアクション名
		 * @param status 終了ステータス
		 */
		public void onEndedTask(String action, final int status );
	}
}
