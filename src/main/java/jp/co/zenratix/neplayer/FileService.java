/*
 * Runs copy, move and delete jobs on music files on the IntentService worker thread, using the
 * target, mode and serialized FileServiceParams from the starting Intent. onHandleIntent picks one
 * routine by mode. Each routine walks the file list and broadcasts progress after each handled
 * file. It then asks for a media scan of the affected storage roots, marks the mode as ended on
 * the application, and broadcasts a final value to FileServiceReceiver. That value is the count of
 * files reported as succeeded, or STATUS_ENOSPC (-1) once a copy or move returns STATUS_EXCEPTION;
 * FileServiceParams also builds unique destination paths in the target storage's Music folder.
 */
package jp.co.zenratix.neplayer;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import jp.co.zenratix.neplayer.util.FileUtils;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.NePlayerStorageInfo;
import jp.co.zenratix.neplayer.util.NePlayerUtil;

/**************************************************
 * Class	FileService
 * Desc.	ファイルコピー/移動/削除を行う別スレッドのサービス機能を提供する
 **************************************************/
public class FileService extends IntentService {
	/** (Key)ファイルサービスへの送信先 */
	public static final String 			INTENT_TARGET						= "FileService.IntentTag.Target";
	/** (Key)ファイルサービスへの動作モード */
	public static final String			INTENT_MODE							= "FileService.IntentTag.Mode";
	/** (Key)ファイルサービスへのパラメータ */
	public static final String			INTENT_PARAMS						= "FileService.IntentTag.Params";
	// ...Private Constants.....................................................
	/** ファイル操作結果 - 成功 */
	private static final int			STATUS_SUCCESS						= 0;
	/** ファイル操作結果 - 中断 */
	private static final int			STATUS_EXCEPTION					= 2;
	/** 終了ステータス - 容量不足 */
	private static final int			STATUS_ENOSPC						= -1;
	/** デフォルトタグ */
	private static final String			DEFAULT_TAG							= "FileServiceTag";
	// ...Private Values........................................................
	/** 送信先 */
	private String						mService;
	/** 動作モード */
	private String						mMode;
	/** パラメータクラス */
	private FileServiceParams			mParams;
	// ...Public Contructor.....................................................
	/**
	 * コンストラクタ
	 */
	public FileService() {
		// The no-argument constructor is the one the system uses when it starts the service;
		// DEFAULT_TAG becomes the worker thread's name.
		super( DEFAULT_TAG );
	}
	/**
	 * コンストラクタ
	 * @param	name TAG名
	 */
	public FileService(String name) {
		super( name );
	}
	// ...Private Calculate.....................................................
	/**
	 * ファイルコピー
	 */
	private void copyFiles() {
		// Sent as the final value unless an aborted copy overwrites it with STATUS_ENOSPC.
		int successCount = 0;
		for ( int i = 0; i < mParams.getFileCount(); i++ ) {
			Music music = mParams.getMusic( i );
			// Null entries are skipped with no progress broadcast, so they never count as success.
			if ( music == null ) {
				continue;
			}
			// Demo files are never copied and, like null entries, produce no progress broadcast.
			if ( NePlayerUtil.isDemoFile( new File( music.getUrl() ) ) ) {
				continue;
			}
			// Creates the destination Music folder if needed and returns a free name; null only
			// when the index is outside the list.
			String filepath = mParams.getOutputFilePath( i );
			if ( filepath != null ) {
				File file = new File( filepath );
				int ret = FileUtils.copyFile2( music, file );
				// STATUS_EXCEPTION (2) removes the partial destination file, stops the loop and
				// turns the result into -1, which the receiver knows as VALUE_ENOSPC; files
				// already copied stay in place.
				if ( ret == STATUS_EXCEPTION ) {
					if ( file.exists() ) {
						file.delete();
					}
					successCount = STATUS_ENOSPC;
					break;
				}else if ( ret == STATUS_SUCCESS ) {
					// Return codes other than 0 and 2 neither abort nor count, but they still send
					// progress.
					successCount++;
				}
				// Progress is the 1-based index, not a running count, so skipped entries leave
				// gaps: if index 1 is a demo file, the receiver sees 1 and then 3.
				sendProgressValue( i + 1 );
			}
		}

		// The scan runs even after an abort, so files already written are still indexed; the
		// destination root gets both a scan-file broadcast and the application's own scan request.
		File f = new File( mParams.getOutputStoragePath() );
		Intent intent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE );
		intent.setData( Uri.fromFile( f ) );
		this.sendBroadcast( intent );
		((NePlayerApplication) getApplication()).requestMediaScan( new String[] { mParams.getOutputStoragePath() } );

		// The ended status is stored before the finish broadcast, so a listener that reacts to it
		// already sees the mode as ended on the application.
		setEndedStatus();
		sendEndedCallback( successCount );
	}
	/**
	 * ダウンロード完了ファイル削除
	 */
	private void deleteDownloadedFile() {
		int successCount = 0;
		for ( int i = 0; i < mParams.getFileCount(); i++ ) {
			// The path does not depend on i; getFileCount is 1 for download-only params, so the
			// loop deletes that one file and reports progress 1.
			String url = mParams.getDownloadedFile();
			if ( url != null ) {
				File file = new File( url );
				int ret = FileUtils.deleteFile2( this.getContentResolver(), file );
				if ( ret == STATUS_SUCCESS ) {
					successCount++;
				}
				sendProgressValue( i + 1 );
			}
		}
		
		// Only the source storage root is scanned, since nothing was written elsewhere.
		File f = new File( mParams.getInputStoragePath() );
		Intent intent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE );
		intent.setData( Uri.fromFile( f ) );
		this.sendBroadcast( intent );
		((NePlayerApplication) getApplication()).requestMediaScan( new String[] { mParams.getInputStoragePath() } );
		
		setEndedStatus();
		sendEndedCallback( successCount );
	}
	/**
	 * ファイル削除
	 */
	private void deleteFiles() {
		// Unlike copy and move, there is no demo-file check and no abort: every non-null entry is
		// tried and only deletions returning STATUS_SUCCESS are counted.
		int successCount = 0;
		for ( int i = 0; i < mParams.getFileCount(); i++ ) {
			Music music = mParams.getMusic( i );
			if ( music == null ) {
				continue;
			}
			File file = new File( music.getUrl() );
			int ret = FileUtils.deleteFile2( this.getContentResolver(), file );
			if ( ret == STATUS_SUCCESS ) {
				successCount++;
			}
			sendProgressValue( i + 1 );
		}
		
		File f = new File( mParams.getInputStoragePath() );
		Intent intent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE );
		intent.setData( Uri.fromFile( f ) );
		this.sendBroadcast( intent );
		((NePlayerApplication) getApplication()).requestMediaScan( new String[] { mParams.getInputStoragePath() } );
		
		setEndedStatus();
		sendEndedCallback( successCount );
	}
	/**
	 * ファイル移動
	 */
	private void moveFiles() {
		// Same flow as copyFiles, but moveFile2 also gets the content resolver, and an exception
		// result removes the partial destination and ends with -1.
		int successCount = 0;
		for ( int i = 0; i < mParams.getFileCount(); i++ ) {
			Music music = mParams.getMusic( i );
			if ( music == null ) {
				continue;
			}
			if ( NePlayerUtil.isDemoFile( new File( music.getUrl() ) ) ) {
				continue;
			}
			String filepath = mParams.getOutputFilePath( i );
			if ( filepath != null ) {
				File file = new File( filepath );
				int ret = FileUtils.moveFile2( this.getContentResolver(), music, file );
				if ( ret == STATUS_EXCEPTION ) {
					if ( file.exists() ) {
						file.delete();
					}
					successCount = STATUS_ENOSPC;
					break;
				} else if ( ret == STATUS_SUCCESS ) {
					successCount++;
				}
				sendProgressValue( i + 1 );
			}
		}

		// Both roots are scanned because moved files leave the source storage and appear in the
		// destination.
		File f1 = new File( mParams.getOutputStoragePath() );
		Intent intent1 = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE );
		intent1.setData( Uri.fromFile( f1 ) );
		this.sendBroadcast( intent1 );
		File f2 = new File( mParams.getInputStoragePath() );
		Intent intent2 = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE );
		intent2.setData( Uri.fromFile( f2 ) );
		this.sendBroadcast( intent2 );
		((NePlayerApplication) getApplication()).requestMediaScan( new String[] { mParams.getOutputStoragePath(), mParams.getInputStoragePath() } );
		
		setEndedStatus();
		sendEndedCallback( successCount );
	}
	/**
	 * 終了ステータスを送信
	 * @param value ステータス
	 */
	private void sendEndedCallback(final int value) {
		// 終了コールバック送信
		Intent sendIntent = new Intent();
		// The receiver has to be registered for this action, or neither progress nor finish is
		// delivered.
		sendIntent.setAction( FileServiceReceiver.Action_RECEIVE );
		sendIntent.putExtra( FileServiceReceiver.RESPONSE_KEY_MODE, FileServiceReceiver.MODE_FINISH );
		sendIntent.putExtra( FileServiceReceiver.RESPONSE_KEY_VALUE, value );
		// The mode string goes only in the finish broadcast, so the listener can tell which job
		// ended; progress broadcasts leave it out.
		sendIntent.putExtra( FileServiceReceiver.RESPONSE_KEY_ACTION, mMode );
		this.sendBroadcast( sendIntent );
	}
	/**
	 * 進行状況を送信
	 * @param value 進行値
	 */
	private void sendProgressValue(final int value) {
		Intent sendIntent = new Intent();
		sendIntent.setAction( FileServiceReceiver.Action_RECEIVE );
		sendIntent.putExtra( FileServiceReceiver.RESPONSE_KEY_MODE, FileServiceReceiver.MODE_PROGRESS );
		sendIntent.putExtra( FileServiceReceiver.RESPONSE_KEY_VALUE, value );
		this.sendBroadcast( sendIntent );
	}
	/**
	 * 終了ステータスを設定
	 */
	private void setEndedStatus() {
		((NePlayerApplication)getApplication()).setFileActionEndStatus( mMode, true );
	}
	// ...Override..............................................................
	@Override
	protected void onHandleIntent(Intent intent) {
		mService = intent.getStringExtra( INTENT_TARGET );
		mMode = intent.getStringExtra( INTENT_MODE );
		// The params come back as a deserialized copy of the object the caller put in the Intent.
		mParams = (FileServiceParams) intent.getSerializableExtra( INTENT_PARAMS );

		// Modes are matched exactly; any other mode string runs nothing and sends no finish
		// broadcast.
		if ( mMode.equals( "MOVE" ) ) {
			moveFiles();
		} else if ( mMode.equals( "COPY" ) ) {
			copyFiles();
		} else if ( mMode.equals( "DELETE" ) ) {
			// DELETE with no target deletes the music list; the target "DOWNLOADED" deletes the
			// single downloaded file; any other target does nothing.
			if ( mService == null ) {
				deleteFiles();
			} else if ( mService.equals( "DOWNLOADED" ) ) {
				deleteDownloadedFile();
			}
		}
	}
	// ...Class.................................................................
	/**************************************************
	 * Class	FileServiceParams
	 * Desc.	サービスパラメータを保持する
	 **************************************************/
	public static class FileServiceParams implements Serializable {
		/**
		 * Fixed so serialized params still match the class when read back from the Intent.
		 */
		private static final long			serialVersionUID			= -6028321734846080935L;
		// ...Private Values....................................................
		/** ファイル移動元ストレージ種別 */
		private String						mFromStorageType;
		/** ファイル移動先ストレージ種別 */
		private String						mToStorageType;
		/** 移動ファイルリスト */
		private List<Music>					mMusicList;
		/** 移動ファイル(ダウンロード完了) */
		private String						mDownloadedFile;
		/** ストレージ情報 */
		private NePlayerStorageInfo			mStorageInfo;
		// ...Public Constructor................................................
		/**
		 * コンストラクタ
		 * @param fromType ファイル移動元ストレージ種別
		 * @param toType ファイル移動先ストレージ種別
		 * @param downloadedFile (ダウンロード完了)ファイルパス
		 * @param storage ストレージ情報
		 */
		public FileServiceParams(String fromType, String toType, String downloadedFile, NePlayerStorageInfo storage) {
			super();
			mFromStorageType = fromType;
			mToStorageType = toType;
			// The music list stays null, so getFileCount is 1 with a path and 0 without one.
			mDownloadedFile = downloadedFile;
			mStorageInfo = storage;
		}
		/**
		 * コンストラクタ
		 * @param fromType ファイル移動元ストレージ種別
		 * @param toType ファイル移動先ストレージ種別
		 * @param musicList 移動ファイルリスト
		 * @param storage ストレージ情報
		 */
		public FileServiceParams(String fromType, String toType, List<Music> musicList, NePlayerStorageInfo storage) {
			super();
			mFromStorageType = fromType;
			mToStorageType = toType;
			// The downloaded path stays null here, so these params only serve list-based jobs.
			mMusicList = musicList;
			mStorageInfo = storage;
		}
		// ...Both..............................................................
		/**
		 * ファイル数を取得する
		 * @return ファイル数
		 */
		public int getFileCount() {
			// When a list is present it decides the count, and the downloaded path is ignored.
			if ( mMusicList != null ) {
				return mMusicList.size();
			} else if ( mDownloadedFile != null ) {
				return 1;
			}
			return 0;
		}
		/**
		 * 移動元ストレージのパスを取得する
		 * @return パスまたはnull
		 */
		public String getInputStoragePath() {
			// Null unless both the storage info and the source type were given.
			String ret = null;
			if (mStorageInfo != null) {
				if (mFromStorageType != null) {
					ret = mStorageInfo.getPath(mFromStorageType);
				}
			}
			return ret;
		}
		/**
		 * 移動先ストレージのパスを取得する
		 * @return パスまたはnull
		 */
		public String getOutputStoragePath() {
			String ret = null;
			if (mStorageInfo != null) {
				if (mToStorageType != null) {
					ret = mStorageInfo.getPath(mToStorageType);
				}
			}
			return ret;
		}
		/**
		 * Musicインスタンスを取得する(mMusicList用)
		 * @param index リストインデックス
		 * @return 取得したMusicインスタンスまたはnull
		 */
		public Music getMusic(int index) {
		Music ret = null;
			if ( mMusicList != null ) {
				// An index outside the list returns null instead of throwing.
				if ( ( index >= 0 ) && ( index < mMusicList.size() ) ) {
					ret = mMusicList.get( index );
				}
			}
			return ret;
		}
		/**
		 * ダウンロード完了ファイルのパスを取得する
		 * @return パス文字列
		 */
		public String getDownloadedFile() {
			return mDownloadedFile;
		}
		/**
		 * 出力ファイルパスを取得する
		 * @param index 取得ファイルインデックス
		 * @return ファイルパス
		 */
		public String getOutputFilePath(int index) {
			String ret = null;
			if ( mMusicList != null ) {
				if ( ( index >= 0 ) && ( index < mMusicList.size() ) ) {
					String path = getOutputStoragePath();
					// Destination files go into a Music folder under the target storage root,
					// created here if absent; only the folder is created, not the file.
					path += "/" + "Music";
					// ディレクトリ作成
					File dir = new File( path );
					if ( dir.exists() == false ) {
						dir.mkdirs();
					}
					// 同一ファイル名チェック
					path += "/";
					// Keeps the source file's own name, taken from the last element of its URL
					// path.
					path += new File(mMusicList.get(index).getUrl()).getName();
					File file = new File( path );
					if ( file.exists() ) {
						// On a name clash the path is split on dots and rejoined without its last
						// piece, so /x/Music/a.b.mp3 becomes /x/Music/a.b(1).mp3, then (2), and so
						// on.
						String[] arr = path.split( "\\." );
						String pathHead = "";
						for ( int i = 0; i < arr.length - 1; i++ ) {
							if ( i > 0 ) {
								pathHead += ".";
							}
							pathHead += arr[i];
						}
						int counter = 1;
						// Counts up from 1 until a name that does not exist is found; the name is
						// not reserved, so a file created before the copy could still collide.
						while ( true ) {
							String filepath = pathHead + "(" + counter + ")." + arr[arr.length - 1];
							File f = new File( filepath );
							if ( f.exists() == false ) {
								file = f;
								break;
							}
							counter++;
						}
					}
					ret = file.getAbsolutePath();
				}
			}
			return ret;
		}
	}
}
