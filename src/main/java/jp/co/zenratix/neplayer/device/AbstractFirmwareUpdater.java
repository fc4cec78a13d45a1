package jp.co.zenratix.neplayer.device;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * ファームウェア更新クラスベースクラス
 */
public abstract class AbstractFirmwareUpdater {
	private UpdateAsyncTask mTask;
	private OnFirmwareUpdaterListener mListener;
	
	/**
	 * ファームウェア更新の結果を取得する
	 * 
	 * 何らかの理由でonUpdate()関数でブロックする場合は
	 * 他のスレッドなどからこの関数を用いることで現在の
	 * 結果を取得することができる
	 * 
	 * @return ファームウェア更新結果コード
	 * @see {@link FirmwareVersionError}
	 */
	protected abstract int getResult();
	
	/**
	 * ファームウェア更新をする
	 * 
	 * バックグランドスレッドで実行されるのでUIスレッドで実行してはならない
	 * 
	 * 引数イベントリスナーの、この関数の更新進捗を更新するには引数イベントリスナーの
	 * {@link OnFirmwareUpdaterProgress#updateProgress(long, long) updateProgress()}
	 * を呼び出すことで更新値を設定できる
	 * 
	 * 処理結果は終了時（例外ではない場合）にこの関数の戻り値で設定する
	 * @param data ファームウェアデータ
	 * @param progress 進捗状況を通知するためのイベントリスナー
	 * @return 処理結果コード {@link FirmwareVersionError}
	 */
	protected abstract int onUpdate(byte[] data, OnFirmwareUpdaterProgress progress);
	
	/**
	 * ファームウェア更新時のコールバックインターフェース
	 * 
	 * 基本的に全てのイベントは{@link AbstractFirmwareUpdater}のon{@literal *} 
	 * 系の関数経由でUIスレッドで通知されるのでUIの操作が可能である
	 *
	 */
	public static interface OnFirmwareUpdaterListener {
		/**
		 * 更新済み通知
		 */
		void onCompleted();
		/**
		 * 更新進捗通知
		 * @param now 現在の値
		 * @param max 最大値
		 */
		void onProgress(long now, long max);
		/**
		 * 更新失敗通知
		 * @param error エラーコード
		 * @see {@link FirmwareVersionError}
		 */
		void onError(int error);
	}
	
	/**
	 * ファームウェア更新イベント通知先のインターフェース
	 * 
	 * {@link AbstractFirmwareUpdater#onUpdate(byte[], OnFirmwareUpdaterProgress)}
	 * の通知先を定義するためのインターフェース
	 *
	 */
	public static interface OnFirmwareUpdaterProgress {
		/**
		 * ファームウェア更新の進捗通知
		 * @param now 現在の値
		 * @param max 最大値
		 */
		void updateProgress(long now, long max);
	}
	
	/**
	 * ファームウェア更新を開始する
	 * @param data ファームウェアデータ
	 * @param listener イベントリスナー
	 */
	public final void update(byte[] data, OnFirmwareUpdaterListener listener) {
		mListener = listener;
		mTask = new UpdateAsyncTask(this);
		mTask.execute(data);
	}
	
	/**
	 * {@link UpdateAsyncTask}からコールバック
	 * @param result 処理結果（エラーコード）
	 */
	private void onFinished(int result) {
		if (result == FirmwareVersionError.SUCCESS) {
			mListener.onCompleted();
		} else {
			mListener.onError(result);
		}
		mTask = null;
		mListener = null;
	}

	/**
	 * {@link UpdateAsyncTask}からコールバック
	 * @param now 現在の値
	 * @param max 最大値
	 */
	private void onProgressUpdate(long now, long max) {
		mListener.onProgress(now, max);
	}

	/**
	 * ファームウェア更新用のバックグランドスレッド
	 *
	 */
	private final static class UpdateAsyncTask 
		extends AsyncTask<byte[], Long, Integer>
		implements AbstractFirmwareUpdater.OnFirmwareUpdaterProgress
	{
		private WeakReference<AbstractFirmwareUpdater> mAbstractFirmwareUpdater;
		
		/**
		 * コンストラクタ
		 * @param updater ファームウェア更新するインスタンス
		 */
		UpdateAsyncTask(AbstractFirmwareUpdater updater) {
			mAbstractFirmwareUpdater = new WeakReference<AbstractFirmwareUpdater>(updater);
		}
		
		@Override
		protected Integer doInBackground(final byte[]... params) {
			AbstractFirmwareUpdater afu = mAbstractFirmwareUpdater.get(); 
			if (afu == null) {
				return -1;
			}
			return afu.onUpdate(params[0], this);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			AbstractFirmwareUpdater afu = mAbstractFirmwareUpdater.get();
			if (afu == null) {
				return;
			}
			afu.onFinished(result);
		}

		@Override
		protected void onProgressUpdate(Long... progress) {
			super.onProgressUpdate(progress);
			
			AbstractFirmwareUpdater afu = mAbstractFirmwareUpdater.get();
			if (afu == null) {
				return;
			}
			afu.onProgressUpdate(progress[0], progress[1]);
		}

		@Override
		public void updateProgress(long now, long max) {
			publishProgress(now, max);
		}
	};
}
