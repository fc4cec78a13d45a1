/*
 * Plays a playlist of Music entries through a single AudioPlayer and reports playback state to the
 * rest of the app through local broadcasts and an ongoing notification. playMusic releases the old
 * player, requests audio focus, records and broadcasts the new track, builds a chained player with
 * createAudioPlayer and starts a WatchSeekChecker thread. That thread posts RunnableSeek to the
 * main handler about every 100 ms; each tick broadcasts the position, applies fade volume and
 * periodically refreshes output device info. The playlist and its random order are replaced by a
 * background PlaylistTask and guarded by mLockPlaylist, while next and previous selection read
 * play mode and random mode from AppPreferenceManager on every call. Notification buttons send the
 * ACTION_ constants back to onStartCommand.
 */
package jp.co.zenratix.neplayer.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.ProductDefine;
import jp.co.zenratix.neplayer.SongListActivity;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.query2.QueryParameter;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer.util.AudioFileUtil;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.MusicLoaderResultBase;
import jp.co.zenratix.neplayer.util.NePlayerUtil;
import jp.co.zenratix.neplayer.util.OutputSamplingrateManager;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * At most one AudioPlayer is held in mPlayer; playMusic releases the previous instance before a
 * new one is created, and the error listener and doRelease release it before clearing the field.
 */
@Deprecated
public class MusicService2 extends Service {

	/**
	 * The three notification button actions use getEventPrefix, so the prefix depends on
	 * ProductDefine.isLite() at class load, unlike the fixed ACTION_PLAY_CONTROL and EXTRA_
	 * strings below.
	 */
	public static final String ACTION_PLAYPAUSE = getEventPrefix() + ".music.MusicService2.ACTION_PLAYPAUSE";
	public static final String ACTION_PREVIOUS = getEventPrefix() + ".music.MusicService2.ACTION_PREVIOUS";
	public static final String ACTION_NEXT = getEventPrefix() + ".music.MusicService2.ACTION_NEXT";

	/**
	 * getPlaylistIndexByMusic returns this when the track is not found; isFirstPlayList and
	 * isLastPlayList both treat it as true, so doNext from an unknown track goes to index 0 and
	 * doPrevious goes to the final entry.
	 */
	public static final int INVALID_PLAYLIST_INDEX = -1;
	/**
	 * Action of every local broadcast this service sends; receivers tell events apart by
	 * EXTRA_COMMAND, which carries one of the COMMAND_ values.
	 */
	public static final String ACTION_PLAY_CONTROL = "jp.co.zenratix.neplayer.music.MusicService.ACTION_PLAY_CONTROL";
	public static final String COMMAND_PLAY = "PLAY";
	public static final String COMMAND_DEVICECHANGED = "DEVICECHANGED";
	public static final String COMMAND_SEEKCHANGED = "SEEKCHANGED";
	public static final String COMMAND_MUSICCHANGED = "MUSICCHANGED";
	public static final String COMMAND_PAUSE = "PAUSE";
	public static final String EXTRA_COMMAND = "jp.co.zenratix.neplayer.music.MusicService.EXTRA_COMMAND";
	/**
	 * EXTRA_SEEK_VALUE and EXTRA_TOTAL_VALUE carry the player's getCurrentPosition and
	 * getDuration, sent with COMMAND_SEEKCHANGED on every polling tick and once by doStop.
	 */
	public static final String EXTRA_SEEK_VALUE = "jp.co.zenratix.neplayer.music.MusicService.EXTRA_SEEK_VALUE";
	public static final String EXTRA_TOTAL_VALUE = "jp.co.zenratix.neplayer.music.MusicService.EXTRA_TOTAL_VALUE";
	public static final String EXTRA_MUSIC_VALUE = "jp.co.zenratix.neplayer.music.MusicService.EXTRA_MUSIC_VALUE";
	public static final String EXTRA_DEVICE_VALUE = "jp.co.zenratix.neplayer.music.MusicService.EXTRA_DEVICE_VALUE";

	/**
	 * Passed both to NotificationCompat.Builder and to the NotificationChannel created on API 26
	 * and later, so the two must stay equal; CHANNEL_NAME is the name shown for that channel.
	 */
	public static final String CHANNEL_ID = "channel_01";
	public static final String CHANNEL_NAME = "\u30c1\u30e3\u30f3\u30cd\u30eb01";
	/**
	 * Reusing one notification id makes each update replace the previous notification and lets
	 * cancel remove it; each PendingIntent gets its own request code from the constants below.
	 */
	public static final int NOTIFICATION_ID = 1;
	public static final int REQUEST_CODE_CONTENT = 0;
	public static final int REQUEST_CODE_PLAYPAUSE = 1;
	public static final int REQUEST_CODE_PREV = 2;
	public static final int REQUEST_CODE_NEXT = 3;

	/**
	 * Returned from onBind; clients cast it to LocalBinder and call getService to reach this
	 * instance directly, which only works for clients in the same process.
	 */
	private final IBinder mBinder = new LocalBinder();

	private static String TAG = "MusicService2";
	/**
	 * Volume scale is 0 to 100; setVolume rejects values outside it, and the player gain is the
	 * volume divided by this, for example 50 gives 0.5.
	 */
	public static final int MAX_MUSIC_VOLUME = 100;
	/** 再生位置がこの値(ミリ秒)以上の場合、前へ操作で頭出しを行う */
	public static final int RESTART_THRESHOLD = 3000;

	/**
	 * Null before the first playMusic, after an error or after doRelease; most methods check for
	 * null before touching it.
	 */
	private AudioPlayer mPlayer = null;

	/**
	 * mCurrentMusic and mCurrentMusicInfo are set together by updateCurrentMusic and cleared
	 * together by doRelease.
	 */
	private Music mCurrentMusic = null;
	private MusicInfo mCurrentMusicInfo = null;

    /**
     * Null until setPlaylist's background task or updateMusicList supplies a list; it is read and
     * replaced under mLockPlaylist, and methods that index into it expect it to be set.
     */
    private List<Music> mPlaylistMusic = null;

    /** ランダム再生時のIDのリスト */
    private List<Integer> mRandomIdList = new ArrayList<Integer>();

    /**
     * Reentrant because locked methods call other locked methods on the same thread, for example
     * doNext holds it while getCurrentPlayIndex and playMusic's getNextMusicObject take it again.
     */
    private ReentrantLock mLockPlaylist = new ReentrantLock();

	/**
	 * Starts at 50 until onCreate loads the saved volume; getOutputVolume ignores it whenever the
	 * output device has a name.
	 */
	private int mMusicVolume = 50;

	private boolean mCallPlaying = false;

	/**
	 * Registered for both headset-plug and becoming-noisy broadcasts in onCreate and unregistered
	 * in onDestroy.
	 */
	private HeadsetBroadCastReceiver mMyHeadsetBroadCastReceiver;

    private AudioManager mAudioMgr;

	// 再生位置監視用のハンドラ
	private Handler mHandlerSeek = new Handler();

	/**
	 * Current polling thread; every start path stops and replaces it, and pause, stop, release and
	 * destroy stop it and clear the field.
	 */
	private WatchSeekChecker mWatchSeekChecker;
	/**
	 * Activity opened by tapping the notification; null makes updateNotificationController fall
	 * back to SongListActivity.
	 */
	private Class<?> mCurrentActivityClass = null;

	/**
	 * A single-thread executor runs playlist loads one at a time, in the order setPlaylist submits
	 * them.
	 */
	private ExecutorService mExecutor;

	/**
	 * Created lazily on the first notification update and reused, with every view value set again
	 * on each update.
	 */
	private RemoteViews mNotificationView;

	MusicInfo mTmpMusicInfo = new MusicInfo();

	/**
	 * Does not touch the player itself: it posts RunnableSeek to the given Handler about every 100
	 * ms until stopRequest, so all player work runs on the thread that owns that Handler, which is
	 * the thread that constructed the service.
	 */
	public static class WatchSeekChecker extends Thread {

		/**
		 * Volatile so that a stopRequest from the main thread is seen by the loop; the thread
		 * exits after at most one more 100 ms sleep, and a tick already posted may still run once.
		 */
		private volatile boolean mIsStopRequest = false;
		private Handler mHandler = null;
		private RunnableSeek mRunnableSeek = null;

		public WatchSeekChecker( Handler handler, RunnableSeek runnableSeek ) {

			mHandler = handler;
			mIsStopRequest = false;
			mRunnableSeek = runnableSeek;

		}

		public void resetCount() {
			if (mRunnableSeek != null) {
				mRunnableSeek.resetCount();
			}
		}

		@Override
		public void run () {

			// Resetting at the start of each run makes the device refresh schedule in RunnableSeek
			// start over for every new checker.
			mRunnableSeek.resetCount();
			while ( true ) {
				if ( mIsStopRequest ) {
					break;
				}

				try {

					mHandler.post( mRunnableSeek );

					// About ten ticks per second, so the first ten ticks of the device schedule
					// cover roughly the first second of playback.
					Thread.sleep( 100 );

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

			mRunnableSeek = null;

		}

		public void stopRequest() {
			mIsStopRequest = true;
		}

	}

	/**
	 * Inner class so each tick reads the service's current mPlayer; a new instance is created with
	 * every WatchSeekChecker.
	 */
	private class RunnableSeek implements Runnable {

		/**
		 * Ticks since the last resetCount; it drives how often device info is refreshed.
		 */
		private int mSeekCount = 0;
		/**
		 * Snapshot of the last seen output device, cloned so later changes to the manager's object
		 * cannot alter it; used to detect a device switch.
		 */
		private DeviceInfo mLastDeviceInfo = null;

		public RunnableSeek() {
            // Seeds the snapshot from the latest known info without requesting a fresh update.
            DeviceInfo deviceInfo = OutputSamplingrateManager.getInstance().getLatestDeviceInfo();
            if (deviceInfo != null) {
				try {
					mLastDeviceInfo = (DeviceInfo) deviceInfo.clone();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}

		public void resetCount() {
			mSeekCount = 0;
		}

		@Override
		public void run() {

			try {

				if (mPlayer != null) {

					int seek = mPlayer.getCurrentPosition();
					int total = mPlayer.getDuration();

					sendNotifySeekChanged(seek, total);

					if (isPlaying()) {
						AppPreferenceManager app = AppPreferenceManager
								.sharedManager(getApplicationContext());
						boolean fadeEnable = app.isFadeMode();
						// Example: getOutputVolume returns 50, so the gain becomes 0.5; with a
						// named output device it returns 100 and the gain is 1.0.
						float musicVolume = getOutputVolume();
						musicVolume = (musicVolume / (float) MAX_MUSIC_VOLUME);

						if (fadeEnable) {

							// 開始5秒以内はフェードイン、終端5秒以内はフェードアウトする
							if (seek < 5000) {
								// seek / 50 / 100 is seek / 5000, a linear ramp from silence to
								// full over 5000 ms; at seek 2500 with gain 0.5 the volume is 0.5
								// × 0.5 = 0.25.
								float fade = (seek / 50.0f / 100.0f) * musicVolume;
								mPlayer.setVolume(fade, fade);
							} else {
								// Remaining milliseconds; at 1000 ms left with gain 1.0 the fade
								// is 1000 / 5000 = 0.2, falling to 0 at the end.
								int remain = total - seek;

								if (remain < 5000) {
									float fade = (remain / 50.0f / 100.0f) * musicVolume;
									mPlayer.setVolume(fade, fade);
								} else {
									mPlayer.setVolume(musicVolume, musicVolume);
								}
							}

						} else {
							// Without fade, the volume is reapplied every tick, so a setVolume
							// call or a device change takes effect within about 100 ms while
							// playing.
							mPlayer.setVolume(musicVolume, musicVolume);
						}
					}

					// 最初の10回は3回ごと、以降は20回ごとにデバイス情報を更新する
					DeviceInfo deviceInfo = null;
					// Refreshes happen at ticks 2, 5 and 8, then at 19, 39, 59 and so on; at 100
					// ms per tick that is about 0.3, 0.6 and 0.9 s, then every 2 s.
					if (mSeekCount < 10) {
						if (mSeekCount % 3 == 2) {
							deviceInfo = createDeviceInfo();
							sendNotifyDeviceChanged(deviceInfo);
						}
					} else {
						if (mSeekCount % 20 == 19) {
							deviceInfo = createDeviceInfo();
							sendNotifyDeviceChanged(deviceInfo);
						}
					}

					if ( deviceInfo != null ) {

						// A different device name means the output changed, so the player is asked
						// to run updateBlackListChecking again against the new device.
						if ((mLastDeviceInfo != null)
								&& !mLastDeviceInfo.getDeviceName().equals(
										deviceInfo.getDeviceName())) {
							// 出力デバイスが変わった場合
							if (mPlayer != null) {
								mPlayer.updateBlackListChecking();
							}
						}

                        // The clone can throw CloneNotSupportedException; it is caught by the
                        // surrounding catch like any other failure in this tick.
                        mLastDeviceInfo = (DeviceInfo)deviceInfo.clone();
					}

					mSeekCount++;

				}

			} catch (Exception e) {
				// Every failure in a tick is only logged, so one bad tick does not propagate out
				// of the Handler's thread and the next tick still runs.
				LogExt.printStackTrace(e);
			}

		}

	}

	/**
	 * Only permanent loss acts: it pauses, unregisters the media button receiver and abandons
	 * focus; gain and transient losses only log, so playback continues through a transient loss.
	 * requestAudioFocus or requestActiveMediaButton re-registers the media button receiver later.
	 */
	private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener(){

		@Override
		public void onAudioFocusChange(int focusType) {

			if (focusType == AudioManager.AUDIOFOCUS_LOSS) {
				LogExt.v(TAG, "onAudioFocusChange = AUDIOFOCUS_LOSS");
				if ( isPlaying() ){
					doPause();
				}
				// 着信等で音声フォーカスを獲得された場合
				// リモートコントローライベントを無視させる
				if ( mAudioMgr == null ){
					mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				}
				ComponentName rmd = new ComponentName(getPackageName(),
						RemoteControlReceiver.class.getName());
				mAudioMgr.unregisterMediaButtonEventReceiver(rmd);
				mAudioMgr.abandonAudioFocus(mAudioFocusChangeListener);
			} else if ( focusType == AudioManager.AUDIOFOCUS_GAIN) {
                LogExt.v(TAG, "onAudioFocusChange = AUDIOFOCUS_GAIN");
            } else if ( focusType == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ) {
                LogExt.v(TAG, "onAudioFocusChange = AUDIOFOCUS_LOSS_TRANSIENT");
            } else if ( focusType == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ) {
                LogExt.v(TAG, "onAudioFocusChange = AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            }
		}

		};

	public class LocalBinder extends Binder {

		/** サービスを取得するためのメソッド */
		public MusicService2 getService() {
			// Returns the enclosing service instance itself, not a copy or proxy.
			return MusicService2.this;
		}

	}

    /**
     * イベント名の接頭辞をビルドして取得します。
     *
     * @return イベント名の接頭辞
     */
    public static final String getEventPrefix() {
        // Prefix for the three ACTION_ constants, selected by ProductDefine.isLite().
        if (ProductDefine.isLite()) {
            return "jp.co.zenratix.neplayer_lite_an";
        } else {
            return "jp.co.zenratix.neplayer";
        }
    }

	@Override
	public IBinder onBind(Intent arg0) {
		// Every client receives the same binder instance.
		return mBinder;
	}

	/**
	 * Builds a random permutation of indices 0 to size-1 by rejection: draw an index and redraw
	 * while it is already in the list; for size 3 a run might draw 1, then 1 again (rejected), 0,
	 * then 2. An empty playlist gives an empty list. Every caller in this class holds
	 * mLockPlaylist while calling it.
	 */
	private List<Integer> makeRandomIdList() {
        List<Integer> idList = new ArrayList<>();
        int listLen = mPlaylistMusic.size();

        for (int i = 0; i < listLen; i++) {
            double div = Math.random();
            int nextId;

            //ランダムIDが重複しないようにチェック
            do {
                // Math.random() is in [0, 1), so the cast yields an index from 0 to listLen-1.
                nextId = (int)(div * listLen);
                div = Math.random();
            } while (idList.contains(nextId));

            idList.add(nextId);
        }

		return idList;
	}

	/**
	 * Requests permanent focus on the music stream; on grant it also re-registers the media button
	 * receiver that the focus-loss handler unregisters. Called from playMusic and doPlay before
	 * each start.
	 */
	private void requestAudioFocus(){

		if ( mAudioMgr == null ){
			mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}

		if ( mAudioMgr != null ) {

			int gain = mAudioMgr.requestAudioFocus(mAudioFocusChangeListener,
					AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

			LogExt.v(TAG, "requestAudioFocus = " + gain);
			if (gain == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				// リモートコントローライベントを受け付けさせる
				// リモートコントローラからのイベントが無視されているときに、呼び出すことでイベントを再有効化させる

				if ( gain == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ){
					ComponentName rmd = new ComponentName(getPackageName(),
							RemoteControlReceiver.class.getName());
					mAudioMgr.registerMediaButtonEventReceiver(rmd);
				}
			}

		}

	}

	/**
	 * Registers the media button receiver without requesting audio focus.
	 */
	public void requestActiveMediaButton(){

		if ( mAudioMgr == null ){
			mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}

		ComponentName rmd = new ComponentName(getPackageName(),
				RemoteControlReceiver.class.getName());
		mAudioMgr.registerMediaButtonEventReceiver(rmd);
	}


	/**
	 * Asks OutputSamplingrateManager for fresh info; when the reported type is 0 the result is
	 * replaced by a new DeviceInfo that takes the current track's sampling rate with type 1, or
	 * stays blank when there is no current track.
	 */
	public DeviceInfo createDeviceInfo() {

        DeviceInfo deviceInfo = OutputSamplingrateManager.getInstance().updateRequest();
		if (deviceInfo.getDeviceType() == 0) {
			deviceInfo = new DeviceInfo();
			MusicInfo musicInfo = getCurrentMusicInfo();
			if (musicInfo != null) {
				deviceInfo.setSamplingrate(musicInfo.getSamplingrate());
				deviceInfo.setDeviceType(1);
			}
		}

		return deviceInfo;
	}

	/**
	 * Always returns a non-null MusicInfo: an empty one for null music or when reading the file
	 * named by getUrl throws IOException.
	 */
	public MusicInfo createMusicInfo(Music music) {

		MusicInfo musicInfo = new MusicInfo();

		if (music == null) {
			return musicInfo;
		}

		File musicFile = new File(music.getUrl());
		try {
			musicInfo = new MusicInfo(getApplicationContext(), musicFile,
					music);
		} catch (IOException e) {
			LogExt.printStackTrace(e);
		}

		return musicInfo;
	}

	/**
	 * All of these broadcasts go through LocalBroadcastManager, so only receivers inside this app
	 * process get them.
	 */
	private void sendNotifyDeviceChanged(DeviceInfo deviceInfo ) {

		Intent intent = new Intent();
		intent.setAction(ACTION_PLAY_CONTROL);
		intent.putExtra(EXTRA_COMMAND, COMMAND_DEVICECHANGED);
		intent.putExtra(EXTRA_DEVICE_VALUE, deviceInfo);

		LocalBroadcastManager.getInstance(getApplicationContext())
				.sendBroadcast(intent);

	}

	/**
	 * Also rebuilds the notification from the current track info, so updateCurrentMusic must run
	 * before this call.
	 */
	private void sendNotifyMusicChanged(MusicInfo music, DeviceInfo deviceInfo) {

		Intent intent = new Intent();
		intent.setAction(ACTION_PLAY_CONTROL);
		intent.putExtra(EXTRA_COMMAND, COMMAND_MUSICCHANGED);
		intent.putExtra(EXTRA_MUSIC_VALUE, music);
		intent.putExtra(EXTRA_DEVICE_VALUE, deviceInfo);

		LocalBroadcastManager.getInstance(getApplicationContext())
				.sendBroadcast(intent);

		//Notificationの更新
		updateNotificationController(getCurrentMusicInfo(), mCurrentActivityClass);
	}

	/**
	 * Rebuilds the notification as well; callers send this after pausing, so isPlaying is false
	 * and the button shows the play icon.
	 */
	private void sendNotifyPause() {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAY_CONTROL);
		intent.putExtra(EXTRA_COMMAND, COMMAND_PAUSE);

		LocalBroadcastManager.getInstance(getApplicationContext())
				.sendBroadcast(intent);

		//Notificationの更新
		updateNotificationController(getCurrentMusicInfo(), mCurrentActivityClass);

	}

	/**
	 * Sent after the player starts, so the rebuilt notification's button shows the stop icon.
	 */
	private void sendNotifyPlay() {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAY_CONTROL);
		intent.putExtra(EXTRA_COMMAND, COMMAND_PLAY);

		LocalBroadcastManager.getInstance(getApplicationContext())
				.sendBroadcast(intent);

		//Notificationの更新
		updateNotificationController(getCurrentMusicInfo(), mCurrentActivityClass);

	}

	/**
	 * Sent on every polling tick and once by doStop after rewinding, so listeners see position 0.
	 */
	private void sendNotifySeekChanged(int seek, int total) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAY_CONTROL);
		intent.putExtra(EXTRA_COMMAND, COMMAND_SEEKCHANGED);
		intent.putExtra(EXTRA_SEEK_VALUE, seek);
		intent.putExtra(EXTRA_TOTAL_VALUE, total);

		LocalBroadcastManager.getInstance(getApplicationContext())
				.sendBroadcast(intent);
	}

	/**
	 * Prepares a player for the track's URL, lets it ask this service for the tracks that follow,
	 * sets the initial volume, installs completion and error handling and chains the next track.
	 * Repeat-one (play mode 2) makes it loop with no chained track. Exceptions from prepare or
	 * chaining reach the caller, and playMusic catches them.
	 */
	public AudioPlayer createAudioPlayer(Music playMusic)
			throws IllegalStateException, IOException {

		AudioPlayer mediaPlayer = null;

		String dataUrl = playMusic.getUrl();

		mediaPlayer = AudioPlayer.createPlayerWithPrepare(getApplicationContext(),
                dataUrl);
		// The player fetches each following track itself; getNextMusicObject works from
		// mCurrentMusic, which is why playMusic updates the current track before creating the
		// player.
		mediaPlayer.setCreateNextAudioPlayerCallback(new AudioPlayer.CreateNextAudioPlayerCallback() {
            @Override
            public Music getNextMusic() {
                Music playMusic = getNextMusicObject();
                return playMusic;
            }
        });

		AppPreferenceManager app = AppPreferenceManager
				.sharedManager(getApplicationContext());

		boolean fadeEnable = app.isFadeMode();
		if (fadeEnable) {
			// Fade mode starts silent; the first RunnableSeek tick sets the ramp level for the
			// current position.
			mediaPlayer.setVolume(0.0f, 0.0f);
		} else {
			float musicVolume = (getOutputVolume() / (float) MAX_MUSIC_VOLUME);
			mediaPlayer.setVolume(musicVolume, musicVolume);
		}

		mediaPlayer.setOnCompletionListener(new IAudioPlayer.OnCompletionListener() {

			// When the player already moved to a chained track, the service only records the new
			// current track, sends status and broadcasts it. Otherwise play mode decides: 2 does
			// nothing because the player loops, a non-final index calls doNext, the final index
			// with mode 1 calls doFirst and anything else calls doStop. Example: five tracks,
			// index 4, mode 0, so doStop pauses and rewinds.
			@Override
			public void onCompletion(IAudioPlayer mp) {

				Music nextMusic = ((AudioPlayer) mp).getNextMusic();

				if (nextMusic != null){

                    updateCurrentMusic(nextMusic);

					MusicInfo musicInfo = getCurrentMusicInfo();
					DeviceInfo deviceInfo = createDeviceInfo();

					//ステータス送信
			    	NePlayerApplication app = (NePlayerApplication)getApplication();
			    	app.sendFormat(getApplicationContext(), musicInfo.getFormat());
			    	app.sendSamplingRate(getApplicationContext(), musicInfo.getBitString() + "/" + musicInfo.getSamplingrateString());
			    	app.sendDacName(getApplicationContext(), deviceInfo.getDeviceName());

					sendNotifyMusicChanged( musicInfo, deviceInfo );

					if ( mWatchSeekChecker != null ) {
						// Restarting the tick count repeats the quick device refreshes at ticks 2,
						// 5 and 8 for the new track.
						mWatchSeekChecker.resetCount();
					}

				} else {

					AppPreferenceManager manager = AppPreferenceManager
							.sharedManager(getApplicationContext());
					int playmode = manager.getPlayMode();

					if ( playmode == 2 ) {
						// 1曲リピートの場合は何もしない
					} else {
						int musicIndex = getCurrentPlayIndex();
						if (!isLastPlayList(musicIndex)) {
							doNext();
						} else if (playmode == 1) {

							doFirst();

						} else {
							doStop();
						}
					}
				}

			}

		});
		mediaPlayer.setOnErrorListener(new IAudioPlayer.OnErrorListener() {

			@Override
			public boolean onError( IAudioPlayer mp, int what, int extra) {

				// Releases whatever mPlayer holds at that moment and clears it, so isPlaying
				// returns false and later doPlay calls do nothing until playMusic runs again.
				if ( mPlayer != null ){
					mPlayer.release();
					mPlayer = null;
				}

				Toast.makeText( getBaseContext(),
                        getString( R.string.msg_not_opened_audio_file ),
                        Toast.LENGTH_SHORT).show();

				return false;
			}

		});

		// If chaining throws, the already prepared player is released before rethrowing, because
		// the caller never receives it.
		try {
			mediaPlayer.setNextAudioPlayer( getNextMusicObject() );
		} catch (RuntimeException e) {
			mediaPlayer.release();
			throw e;
		}

		int playMode = AppPreferenceManager.sharedManager(getApplicationContext()).getPlayMode();
		// Repeat-one overrides the chain set above: the player loops and has no next track.
		if( playMode == 2){
			mediaPlayer.setLooping(true);
			mediaPlayer.setNextAudioPlayer( null );
		}else{
			mediaPlayer.setLooping(false);
		}

		return mediaPlayer;
	}

	/**
	 * Plays index 0 under the lock and does nothing on an empty list; the list must already be
	 * set.
	 */
	public void doFirst() {

        mLockPlaylist.lock();
		try {
			if (mPlaylistMusic.size() > 0) {
				Music firstMusic = mPlaylistMusic.get(0);
				playMusic(firstMusic);
			}
		} finally {
			mLockPlaylist.unlock();
		}

	}

	@Deprecated
	public void doForward(){
	}

	/**
	 * Plays the final entry under the lock and does nothing on an empty list.
	 */
	public void doLast() {

        mLockPlaylist.lock();
		try {
			if (mPlaylistMusic.size() > 0) {
				Music lastMusic = mPlaylistMusic.get(mPlaylistMusic.size() - 1);
				playMusic(lastMusic);
			}
		} finally {
			mLockPlaylist.unlock();
		}

	}

	/**
	 * Random mode steps through mRandomIdList; sequential mode wraps, so with three tracks index 2
	 * goes to 0 and index 1 goes to 2. playMusic runs while the lock is held and takes it again
	 * inside getNextMusicObject, which the reentrant lock allows.
	 */
	public void doNext() {

        mLockPlaylist.lock();
        try {
    		Music nextMusic = null;

    		int cPlaylistIdx = getCurrentPlayIndex();
    		boolean random = AppPreferenceManager.sharedManager(getApplicationContext()).isRandomMode();
    		if (random) {

    			// ランダムIDのリストを参照しつつランダムに再生する
    			int nextIndex = getRandomMusicIndex(cPlaylistIdx,true);
    			nextMusic = mPlaylistMusic.get(nextIndex);

    		} else {

    			int playIdx = cPlaylistIdx;
    			if (isLastPlayList(playIdx)) {
    				playIdx = 0;
    			} else {
    				playIdx++;
    			}

    			nextMusic = mPlaylistMusic.get(playIdx);

    		}

    		playMusic(nextMusic);

        } finally {
            mLockPlaylist.unlock();
        }

	}

	/**
	 * Stops polling before anything else so no more position ticks are sent; the player and its
	 * position are kept, so doPlay can resume from the same point.
	 */
	public void doPause() {

		if ( mWatchSeekChecker != null ){
			mWatchSeekChecker.stopRequest();
			mWatchSeekChecker = null;
		}

        if (mPlayer == null) {
            return;
        }

        mPlayer.pause();

        mCallPlaying = false;

        sendNotifyPause();

	}

	/**
	 * Resumes the existing player only and does nothing when there is none. It refreshes device
	 * info, requests focus and repeats the blacklist check before start, then replaces any running
	 * checker so that one polling thread serves the resumed playback.
	 */
	public void doPlay() {
		if ( mPlayer == null ){
			return;
		}

        OutputSamplingrateManager.getInstance().updateRequest();

        requestAudioFocus();

        mPlayer.updateBlackListChecking();

        mPlayer.start();

		if ( mWatchSeekChecker != null ){
			mWatchSeekChecker.stopRequest();
			mWatchSeekChecker = null;
		}

		mWatchSeekChecker = new WatchSeekChecker( mHandlerSeek, new RunnableSeek() );
		mWatchSeekChecker.start();

		sendNotifyPlay();

	}

	/**
	 * Mirror of doNext: sequential mode wraps backwards, so with three tracks index 0 sets playIdx
	 * to 3 and the decrement gives 2, while index -1 follows the same path.
	 */
	public void doPrevious() {

        mLockPlaylist.lock();
		try {

			Music nextMusic = null;

			int cPlaylistIdx = getCurrentPlayIndex();
			boolean random = AppPreferenceManager.sharedManager(getApplicationContext()).isRandomMode();
			if (random) {

				// ランダムIDのリストを参照しつつランダムに再生する
				int prevIndex = getRandomMusicIndex(cPlaylistIdx,false);
				nextMusic = mPlaylistMusic.get(prevIndex);

			} else {

				int playIdx = cPlaylistIdx;
				if (isFirstPlayList(playIdx)) {
					playIdx = mPlaylistMusic.size();
				}
				playIdx--;

				nextMusic = mPlaylistMusic.get(playIdx);

			}

			playMusic(nextMusic);

		} finally {
			mLockPlaylist.unlock();
		}

	}

	/**
	 * 再生中かつ {@link #RESTART_THRESHOLD}以上の場合頭出しを行う。 それ以外の場合は前の曲を再生する。
	 */
	public void doPreviousOrRestart() {

        mLockPlaylist.lock();
		try {

			// Restart only while actually playing: at 4000 ms it seeks to 0 and stays on the
			// track; at 2000 ms, or while paused at any position, it falls through to the previous
			// track.
			boolean restart = (mPlayer != null) && mPlayer.isPlaying()
					&& (mPlayer.getCurrentPosition() >= RESTART_THRESHOLD);

			if (restart) {
				if (mPlayer != null) {
					mPlayer.seekTo(0);
				}
				return;
			}

			Music nextMusic = null;

			int cPlaylistIdx = getCurrentPlayIndex();
			boolean random = AppPreferenceManager.sharedManager(
					getApplicationContext()).isRandomMode();
			if (random) {

				// ランダムIDのリストを参照しつつランダムに再生する
				int prevIndex = getRandomMusicIndex(cPlaylistIdx, false);
				nextMusic = mPlaylistMusic.get(prevIndex);
			} else {

				int playIdx = cPlaylistIdx;
				if (isFirstPlayList(playIdx)) {
					playIdx = mPlaylistMusic.size();
				}
				playIdx--;

				nextMusic = mPlaylistMusic.get(playIdx);
			}
			playMusic(nextMusic);

		} finally {
			mLockPlaylist.unlock();
		}

	}

	/**
	 * Stops polling and broadcasts a pause while the current track is still set, so the
	 * notification can be rebuilt, then stops and releases the player and clears the player and
	 * the current track. Afterwards getCurrentMusicInfo returns null, so
	 * updateNotificationControllerLaunchActivity cancels the notification.
	 */
	public void doRelease() {

		if ( mWatchSeekChecker != null ){
			mWatchSeekChecker.stopRequest();
			mWatchSeekChecker = null;
		}

		mCallPlaying = false;

		sendNotifyPause();

		try {

			if (mPlayer != null){
				mPlayer.stop();
				mPlayer.release();
			}
		} catch (IllegalStateException e) {
			LogExt.printStackTrace(e);
		} catch (Exception e) {
			LogExt.printStackTrace(e);
		}

		mPlayer = null;
		mCurrentMusic = null;
		mCurrentMusicInfo = null;
	}

	@Deprecated
	public void doRewind(){
	}

	/**
	 * Ignored when no player exists.
	 */
	public void doSeek(int position) {

		if (mPlayer != null) {
			mPlayer.seekTo(position);
		}

	}

	/**
	 * Unlike doRelease it keeps the player and the current track: it pauses and rewinds to 0, then
	 * broadcasts that position. The pause broadcast is sent even when there is no player, which is
	 * all playMusic's error paths produce once the old player is gone.
	 */
	public void doStop() {

		if ( mWatchSeekChecker != null ){
			mWatchSeekChecker.stopRequest();
			mWatchSeekChecker = null;
		}

		mCallPlaying = false;

		sendNotifyPause();

		if (mPlayer == null) {
			return;
		}

		try {

			mPlayer.pause();
			mPlayer.seekTo(0);

			sendNotifySeekChanged(mPlayer.getCurrentPosition(),
					mPlayer.getDuration());

		} catch (IllegalStateException e) {
			LogExt.printStackTrace(e);
		} catch (Exception e) {
			LogExt.printStackTrace(e);
		}
	}

	/**
	 * Each call requests a fresh device update rather than returning a cached value.
	 */
	public DeviceInfo getCurrentDeviceInfo() {
        return createDeviceInfo();
	}

	public Music getCurrentMusic() {
		return mCurrentMusic;
	}

	public MusicInfo getCurrentMusicInfo() {
		return mCurrentMusicInfo;
	}

	/**
	 * Returns -1 when there is no current track or it is not in the playlist.
	 */
	public int getCurrentPlayIndex() {

		int index = getPlaylistIndexByMusic(getCurrentMusic());
		return index;
	}

	/**
	 * 現在再生中の曲より後ろの曲のリストを返す
	 */
	public List<Music> getMusicList(){

		List<Music> result;
		if ( mRandomIdList.size() > 0 ){
			result = new ArrayList<Music>(mPlaylistMusic);
		} else {
			result = new ArrayList<Music>(mPlaylistMusic);
		}

		int playIdx = getCurrentPlayIndex() + 1 ;
		for ( int i = 0; i < playIdx; i++ ){
			result.remove( 0 );
		}

		return result;
	}

	/**
	 * Random mode asks getRandomMusicIndex for the next entry, which can rebuild mRandomIdList
	 * when the current track is last in it, so each call may change the random order. Sequential
	 * mode returns null at the last entry or for an unknown current track, which ends the chain
	 * and leaves the decision to the completion handler.
	 */
	public Music getNextMusicObject (){

		// 現在の音楽情報の次の音楽情報を求める
		Music nextMusic = null;
        mLockPlaylist.lock();
		try {

            if (AppPreferenceManager.sharedManager(
                    getApplicationContext()).isRandomMode()) {
                int nextIndex =  getRandomMusicIndex(getCurrentPlayIndex(), true);
                if (nextIndex >= 0) {
                    nextMusic = mPlaylistMusic.get(nextIndex);
                }
            } else {
                if (!isLastPlayList(getCurrentPlayIndex())){
                    nextMusic = mPlaylistMusic.get(getCurrentPlayIndex() + 1);
                }
            }

		} finally {
			mLockPlaylist.unlock();
		}

		return nextMusic;
	}

	/**
	 * 出力デバイス名が取得できる場合は最大音量を返す
	 */
	public int getOutputVolume() {
		// Example: a device with a non-empty name gives 100, a gain of 1.0; otherwise the saved
		// volume, such as 50, is used.
		DeviceInfo deviceInfo = OutputSamplingrateManager.getInstance().getLatestDeviceInfo();
		if (deviceInfo != null && deviceInfo.getDeviceName().length() > 0){
			return MAX_MUSIC_VOLUME;
		}
		return mMusicVolume;
	}

	public List<Music> getPlaylist(){
		// Returns a new list filled under the lock, so adding or removing entries in it does not
		// change mPlaylistMusic.
		List<Music> playlist = new ArrayList<Music>();

        mLockPlaylist.lock();
		try {
			playlist.addAll(mPlaylistMusic);
		} finally {
			mLockPlaylist.unlock();
		}

		return playlist;
	}

	public int getPlaylistIndexByMusic( Music music ) {

        mLockPlaylist.lock();
		try {

			// The loop does not stop at the first match, so with duplicate IDs the last one wins:
			// IDs [7, 3, 7] searched for 7 give 2.
			int result = -1;

			if ( mPlaylistMusic == null || music == null ){ return -1; }

			int musicCnt = mPlaylistMusic.size();
			for ( int i = 0; musicCnt > i; i++ ){
				if( mPlaylistMusic.get(i).getID() == music.getID() ){
					result = i;
				}
			}

			return result;

		} finally {
			mLockPlaylist.unlock();
		}

	}

	/*ランダム再生情報の配列から一つランダムに再生すべき曲を求めます
	 * @param cPlaylistIdx 現在再生している曲のplaylistIndex
	 * @param isNext next = true, prev = false
	 * @return 次に再生すべき曲のplaylistIndex
	 */
	public int getRandomMusicIndex(int cPlaylistIdx, boolean isNext) {

        // Finds the current index in mRandomIdList and steps one position forward or back. If it
        // steps off either end, the order is rebuilt and the first entry (next) or last entry
        // (previous) is taken, retrying until it differs from the current index. Example: order
        // [2, 0, 1], current 0, next gives 1; current 1, next rebuilds. Returns -1 when the
        // current index is not in the list or the playlist is empty.
        mLockPlaylist.lock();
		try {

			int result = -1;
			boolean reset = false;

			// 現在再生している曲がランダムリストに存在する場合、次の曲を求める
			for (int i = 0; i < mRandomIdList.size(); i++) {
				if (mRandomIdList.get(i) == cPlaylistIdx) {

					if (isNext) {
						int pos = i + 1;
						if (pos >= mRandomIdList.size()) {
							reset = true;
						} else {
							result = mRandomIdList.get(pos);
						}
					} else {
						int pos = i - 1;
						if (pos < 0) {
							reset = true;
						} else {
							result = mRandomIdList.get(pos);
						}
					}

					break;
				}
			}

			if (reset) {
				// Bounds the retries to 10; if every rebuild still puts the current index at that
				// end, the last draw is returned even though it repeats the current track.
				int VALIDATOR = 10;

				// 次の曲が見つからない場合、リスト内の曲が1つの場合は同じ曲が再生される
				for (int count = 0; count < VALIDATOR; count++) {

					// ランダムIDのリストを再設定
					mRandomIdList = makeRandomIdList();

                    if (mRandomIdList.size() <= 0) {
                        break;
                    }

                    // With one track there is nothing else to choose, so that single index is
                    // returned.
                    if (mRandomIdList.size() == 1) {
                        result = mRandomIdList.get(0);
                        break;
                    }

                    if ( isNext ){
                        result = mRandomIdList.get(0);
                    } else {
                        result = mRandomIdList.get( mRandomIdList.size() - 1 );
                    }

                    //cPlaylistIdxと同じ曲ではないnextIdxが取得できるまでループ
                    if (cPlaylistIdx != result) {
                        break;
                    }

				}

			}

			return result;

		} finally {
			mLockPlaylist.unlock();
		}

	}

	/**
	 * The saved user volume, not the effective getOutputVolume value used for the player gain.
	 */
	public int getVolume(){
		return mMusicVolume;
	}

	/**
	 * 現在リストの次に引数の曲を追加する
	 * @param music
	 */
	public void insertSongAtTopIndex( Music music ){

			// Needs a current track; the new entry goes right after the current index, or at index
			// 0 when the current track is not in the list (-1 + 1).
			if ( mCurrentMusic == null || mPlaylistMusic == null ){ return; }
			int idx = getCurrentPlayIndex() + 1;
			mPlaylistMusic.add(idx, music);

	}

	/**
	 * 現在参照しているプレイリストが最初のインデックスを示す場合、trueを返す
	 * @param playListIdx
	 * @return
	 */
	public boolean isFirstPlayList(int playListIdx) {

		// Needs no lock because it never reads the list.
		if (playListIdx == INVALID_PLAYLIST_INDEX) {
			return true;
		}

		boolean islast = false;

		if (playListIdx == 0) {
			islast = true;
		}

		return islast;
	}

	/**
	 * 現在参照しているプレイリストが最後のインデックスを示す場合、trueを返す
	 *
	 * @param playListIdx
	 * @return
	 */
	public boolean isLastPlayList(int playListIdx) {

		// For an empty list, size - 1 is -1, which the check above already returns as true; with
		// one track, index 0 is both first and last.
		if (playListIdx == INVALID_PLAYLIST_INDEX) {
			return true;
		}

        mLockPlaylist.lock();
		try {
			boolean islast = false;
			int size = mPlaylistMusic.size();
			if (playListIdx == (size - 1)) {
				islast = true;
			}

			return islast;
		} finally {
			mLockPlaylist.unlock();
		}

	}

	public boolean isPlaying() {
		// False when no player exists, so callers need no null check.
		if (mPlayer == null){
			return false;
		}
		return mPlayer.isPlaying();
	}

	public boolean isRestart() {

		// Reads the replay mode preference on each call, with no cached copy in the service.
		return AppPreferenceManager.sharedManager(getApplicationContext())
				.isReplayMode();
	}

	private void updateCurrentMusic(Music music) {
		// The info is read from the track's file on the caller's thread, and the two fields always
		// change together.
		mCurrentMusic = music;
		mCurrentMusicInfo = createMusicInfo(music);
	}

	@Override
	public void onCreate() {
		LogExt.d(TAG, "onCreate");
		// The executor must exist before setPlaylist submits work.
		mExecutor = Executors.newSingleThreadExecutor();

		mMyHeadsetBroadCastReceiver = new HeadsetBroadCastReceiver();

		IntentFilter headsetFilter = new IntentFilter(
				Intent.ACTION_HEADSET_PLUG);
		// One receiver object is registered under two filters; the single unregisterReceiver in
		// onDestroy removes both registrations.
		this.registerReceiver(mMyHeadsetBroadCastReceiver, headsetFilter);

		IntentFilter toggleFilter = new IntentFilter(
				AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		this.registerReceiver(mMyHeadsetBroadCastReceiver, toggleFilter);

		// Loads the saved volume so getVolume and the non-device gain start from the user's
		// setting.
		mMusicVolume = AppPreferenceManager.sharedManager(
				getApplicationContext()).getVolume();

		// 通知をキャンセルしておく
		NotificationManager mNManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes any notification left by an earlier run of the service before new playback posts
		// one.
		mNManager.cancel( NOTIFICATION_ID );

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogExt.d(TAG, "onDestroy");

		// Stops polling before the service goes away so no more ticks run against it.
		if ( mWatchSeekChecker != null ){
			mWatchSeekChecker.stopRequest();
			mWatchSeekChecker = null;
		}

		// shutdown lets an already submitted playlist load finish but accepts no new tasks.
		mExecutor.shutdown();

		this.unregisterReceiver(mMyHeadsetBroadCastReceiver);
		mMyHeadsetBroadCastReceiver = null;

		NotificationManager mNManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNManager.cancel( NOTIFICATION_ID );

	}

	@Override
	public void onStart(Intent intent, int startid) {

		// Only logs; command handling lives in onStartCommand.
		LogExt.i(TAG, "Received start id " + startid + ": " + intent);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		LogExt.i(TAG, "Received start id " + startId + ": " + intent);

        // START_STICKY lets the system restart the service with a null intent, hence the null
        // check.
        if (intent != null) {
            // アクションの判定を行う
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                // 再生/一時停止
                if (action.equals(ACTION_PLAYPAUSE)) {
                    if (isPlaying()) {
                        doPause();
                    } else {
                        doPlay();
                    }
                }
                // 前へスキップ
                else if (action.equals(ACTION_PREVIOUS)) {
                    // The notification's previous button uses restart-or-previous, so after 3 s of
                    // playback it rewinds instead of changing track.
                    doPreviousOrRestart();
                }
                // 次へスキップ
                else if (action.equals(ACTION_NEXT)) {
                    doNext();
                }
            }
        }

		return START_STICKY;
	}

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Clears the notification when the app's task is removed, so its buttons do not outlive
        // the task.
        super.onTaskRemoved(rootIntent);

		//タスク削除時に通知を消す
		NotificationManager mNManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNManager.cancel( NOTIFICATION_ID );

    }

	/**
	 * @param music
	 */
	public void playMusic(Music music) {

		// Order matters: the old player is released and its checker stopped first so it neither
		// keeps sounding nor reports old positions. The current track is set before
		// createAudioPlayer because the chained next track is computed from it. Any failure shows
		// a toast and calls doStop, which only broadcasts a pause because mPlayer is already null.
		try {

			if (mPlayer != null){
				mPlayer.release();
				mPlayer = null;
			}

			if ( mWatchSeekChecker != null ){
				mWatchSeekChecker.stopRequest();
				mWatchSeekChecker = null;
			}

			requestAudioFocus();

			updateCurrentMusic( music );

			// May be an empty MusicInfo when reading the file failed; status and broadcasts still
			// go out with its values.
			MusicInfo musicInfo = getCurrentMusicInfo();
			DeviceInfo deviceInfo = createDeviceInfo();

			//ステータス送信
	    	NePlayerApplication app = (NePlayerApplication)getApplication();
	    	app.sendFormat(getApplicationContext(), musicInfo.getFormat());
	    	app.sendSamplingRate(getApplicationContext(), musicInfo.getBitString() + "/" + musicInfo.getSamplingrateString());
	    	app.sendDacName(getApplicationContext(), deviceInfo.getDeviceName());

			sendNotifyMusicChanged(musicInfo, deviceInfo);

			AudioPlayer mediaPlayer = createAudioPlayer( music );

			try {
				// If start fails, the new player is released here because it is not yet stored in
				// mPlayer.
				mediaPlayer.start();
			} catch (RuntimeException e) {
				mediaPlayer.release();
				throw e;
			}

			// Stored only after start succeeded, so mPlayer never holds a player that failed to
			// start.
			mPlayer = mediaPlayer;

			// A fresh checker and RunnableSeek for each track reset the tick count and the device
			// snapshot.
			mWatchSeekChecker = new WatchSeekChecker( mHandlerSeek, new RunnableSeek() );
			mWatchSeekChecker.start();

			sendNotifyPlay();

		} catch (IllegalArgumentException e) {

			Toast.makeText( getBaseContext(),
					getString( R.string.msg_not_opened_audio_file ),
					Toast.LENGTH_SHORT)
			.show();

			LogExt.printStackTrace(e);

			doStop();
		} catch (SecurityException e) {
			Toast.makeText( getBaseContext(),
					getString( R.string.msg_not_opened_audio_file ),
					Toast.LENGTH_SHORT)
			.show();
			LogExt.printStackTrace(e);

			doStop();
		} catch (IllegalStateException e) {
			Toast.makeText( getBaseContext(),
					getString( R.string.msg_not_opened_audio_file ),
					Toast.LENGTH_SHORT)
			.show();
			LogExt.printStackTrace(e);

			doStop();
		} catch (IOException e) {
			Toast.makeText( getBaseContext(),
					getString( R.string.msg_not_opened_audio_file ),
					Toast.LENGTH_SHORT)
			.show();
			LogExt.printStackTrace(e);

			doStop();
		} catch (Exception e) {
			Toast.makeText( getBaseContext(),
					getString( R.string.msg_not_opened_audio_file ),
					Toast.LENGTH_SHORT)
			.show();
			LogExt.printStackTrace(e);

			doStop();

		}

	}

	public void setPlaylist( PlayContentEx playContent ){

		// The playlist is loaded on the executor while playMusic starts the chosen track right
		// away, so the first chained next track comes from whatever list was loaded before, or is
		// null when none was.
		PlaylistTask task = new PlaylistTask(getApplicationContext(), playContent.queryParameter, playContent.loaderResult , playContent.orderList, new PlaylistTask.OnCompleteMusicListener(){

			@Override
			public void complete( List<Music> playlist ) {

                mLockPlaylist.lock();
				try {

					// complete runs on the executor thread, so the list and its random order are
					// swapped together under the lock.
					mPlaylistMusic = playlist;
					mRandomIdList = makeRandomIdList();

				} finally {
					mLockPlaylist.unlock();
				}

				// The chained next track is recomputed from the loaded playlist on the service's thread.
				mHandlerSeek.post(new Runnable() {
					@Override
					public void run() {
						// Repeat-one is skipped so its looping player keeps no chained track.
						if ( mPlayer != null && AppPreferenceManager.sharedManager(getApplicationContext()).getPlayMode() != 2 ){
							mPlayer.setNextAudioPlayer( getNextMusicObject() );
						}
					}
				});

			}

		});

		mExecutor.execute( task );

		playMusic( playContent.curMusic );

	}

	public void setRandomMode(boolean val) {

		// The preference is saved first because getNextMusicObject reads random mode from it when
		// re-chaining.
		AppPreferenceManager.sharedManager( getApplicationContext() ).setRandomMode(val);

		//次に再生する曲を更新する
		if ( mPlayer != null ){
			mPlayer.setNextAudioPlayer( getNextMusicObject() );
		}

	}

    /**
     * @param type
     */
    public void setRepeatType(int type) {
        // Saved first so that the getPlayMode read below returns the new type; the second block
        // then sets the final state: mode 2 loops with no chained track, and other modes stop
        // looping and re-chain the next track.
        AppPreferenceManager.sharedManager(getApplicationContext()).setPlayMode(type);

        if (mPlayer != null) {
            if (type == 2) {
                mPlayer.setLooping(true);
            } else {
                mPlayer.setLooping(false);
            }

            int playMode = AppPreferenceManager.sharedManager(getApplicationContext())
                    .getPlayMode();
            if (playMode == 2) {
                mPlayer.setLooping(true);
                mPlayer.setNextAudioPlayer(null);
            } else {
                mPlayer.setLooping(false);
                mPlayer.setNextAudioPlayer(getNextMusicObject());
            }
        }

    }

	public void setVolume(int volume) {

		// Accepts 0 to 100 inclusive; 101 or -1 throws. While playing, the new value reaches the
		// player on the next polling tick.
		if ( volume < 0 || MAX_MUSIC_VOLUME < volume ) {
			throw new IllegalArgumentException( "invalid music volume." );
		}

		mMusicVolume = volume;
		AppPreferenceManager.sharedManager(getApplicationContext()).setVolume(
				volume);
	}

	public void updateMusicList( ArrayList<Music> musicList ) {
		mLockPlaylist.lock();
		try {
			// Stores the caller's list itself and rebuilds the random order for it; a null list
			// clears the random order, and the chained next track is left as it was.
			mPlaylistMusic = musicList;
			mRandomIdList = (musicList != null) ? makeRandomIdList() : new ArrayList<Integer>();
		} finally {
			mLockPlaylist.unlock();
		}
	}

	public void updateNotificationController( MusicInfo musicInfo, Class<?> activityClazz ) {

		// musicInfo must be non-null because every field below is read from it.
		if ( mNotificationView == null ){
			mNotificationView = new RemoteViews(getPackageName(), R.layout.view_notification);
		}

        int playPauseFlags = 0;
        // FLAG_IMMUTABLE is set from API 23; before that, play/pause keeps only
        // FLAG_UPDATE_CURRENT and previous/next pass flags 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            playPauseFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            playPauseFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

		Intent playIntent = new Intent( ACTION_PLAYPAUSE );
		PendingIntent pPlayIntent = PendingIntent.getService(getApplicationContext(), REQUEST_CODE_PLAYPAUSE, playIntent, playPauseFlags );
		mNotificationView.setOnClickPendingIntent( R.id.imageButtonBarPlayPause , pPlayIntent );

        int prevNextFlags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            prevNextFlags = PendingIntent.FLAG_IMMUTABLE;
        }
		Intent prevIntent = new Intent( ACTION_PREVIOUS );
		PendingIntent pPrevIntent = PendingIntent.getService(getApplicationContext(), REQUEST_CODE_PREV, prevIntent, prevNextFlags );
		mNotificationView.setOnClickPendingIntent( R.id.imageButtonBarPrev , pPrevIntent );

		Intent nextIntent = new Intent( ACTION_NEXT );
		PendingIntent pNextIntent = PendingIntent.getService(getApplicationContext(), REQUEST_CODE_NEXT, nextIntent, prevNextFlags );
		mNotificationView.setOnClickPendingIntent( R.id.imageButtonBarNext , pNextIntent );

		// Uses the album art URI when present and otherwise the app's own icon drawable.
		String artworkUrl = musicInfo.getAlbumArtUrl();
		if ( artworkUrl != null && artworkUrl.length() > 0 ){
			mNotificationView.setImageViewUri( R.id.imageViewCoverArt , Uri.parse( artworkUrl ) );
		} else {
			mNotificationView.setImageViewResource( R.id.imageViewCoverArt , R.drawable.icon1 );
		}

		mNotificationView.setTextViewText( R.id.textViewTitle , musicInfo.getTitle() );
		mNotificationView.setTextViewText( R.id.textViewFormat , musicInfo.getFormat() );
		mNotificationView.setTextViewText( R.id.textViewSamplingrate , musicInfo.getBitString() + "/" + musicInfo.getSamplingrateString() );
		mNotificationView.setTextViewText( R.id.textViewArtist , musicInfo.getArtist() + " / " + musicInfo.getAlbum() );

		// High-resolution tracks get the highlighted badge background for format and rate; other
		// tracks get the gray one.
		if ( AudioFileUtil.isHighResolution( musicInfo.getSamplingrate() , musicInfo.getBit() ) ){
			mNotificationView.setInt( R.id.textViewFormat , "setBackgroundResource" , R.drawable.shape_round_format );
			mNotificationView.setInt( R.id.textViewSamplingrate , "setBackgroundResource" , R.drawable.shape_round_format );
		} else {
			mNotificationView.setInt( R.id.textViewFormat , "setBackgroundResource" , R.drawable.shape_round_format_gray );
			mNotificationView.setInt( R.id.textViewSamplingrate , "setBackgroundResource" , R.drawable.shape_round_format_gray );
		}

		// The button image follows the player state at build time, showing stop while playing and
		// play otherwise.
		if ( isPlaying() ){
			mNotificationView.setImageViewResource( R.id.imageButtonBarPlayPause , R.drawable.btn_playbackmini_stop );
		} else {
			mNotificationView.setImageViewResource( R.id.imageButtonBarPlayPause , R.drawable.btn_playbackmini_play );
		}

		Class<?> nextActivity = (activityClazz == null )? SongListActivity.class : activityClazz;

		Intent intent = new Intent( this , nextActivity );
		// SINGLE_TOP reuses the activity when it is already on top instead of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        int contentFlags  = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // CANCEL_CURRENT replaces the previous content PendingIntent, so a changed target
            // activity takes effect.
            contentFlags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            contentFlags = PendingIntent.FLAG_CANCEL_CURRENT;
        }
		PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), REQUEST_CODE_CONTENT, intent, contentFlags);

		Notification notification_v11 = new NotificationCompat.Builder(getApplicationContext() , CHANNEL_ID)
				.setSmallIcon( R.drawable.ic_launcher )
				.setOngoing(true)
	    		.setWhen(System.currentTimeMillis())
	    		.setCustomContentView( mNotificationView )
				.setContentIntent( pIntent )
				.build();
		// Priority only affects versions without channels; on API 26 and later the channel's low
		// importance applies.
		notification_v11.priority = Notification.PRIORITY_MAX;

		NotificationManager mNManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // チャンネルのインスタンスを作成し、NotificationManagerにチャンネルを設定する
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW);
            // Called on every update; creating an existing channel id again does not change its
            // importance.
            mNManager.createNotificationChannel(channel);
        }

		mNManager.notify( NOTIFICATION_ID, notification_v11 );

	}

	public void updateNotificationControllerLaunchActivity( Class<?> activityClazz ){

		// The class is kept for later notification rebuilds triggered by play, pause and
		// track-change broadcasts.
		mCurrentActivityClass = activityClazz;

		//CurrentInfoが取得できない場合、Notificationは表示できないので消す
		MusicInfo music = getCurrentMusicInfo();
		if ( music != null ){
			updateNotificationController(music, activityClazz);
		} else {
			NotificationManager mNManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mNManager.cancel( NOTIFICATION_ID );
		}

	}

	/**
	 * Loads the playlist off the main thread. It queries the rows, reorders them by the position
	 * list when that list has the same length, drops tracks that NePlayerUtil.canPlaySamplingRate
	 * rejects and hands the result to the listener on the executor thread.
	 */
	public static class PlaylistTask implements Runnable {

		private Context mContext;
		private QueryParameter mQueryParameter;
		private MusicLoaderResultBase mLoaderResult;
		private int[] mPositionList;
		private OnCompleteMusicListener mOnCompleteMusicListener = null;

		public interface OnCompleteMusicListener {

			void complete( List<Music> playlist );

		}

	    public PlaylistTask( Context context, QueryParameter queryParameter, MusicLoaderResultBase result, int[] positionList, OnCompleteMusicListener listener ) {
	    	mContext = context;
	    	mQueryParameter = queryParameter;
	    	mLoaderResult = result;
			mOnCompleteMusicListener = listener;
			mPositionList = positionList;
		}

		@Override
		public void run() {

			// Runs the content query synchronously on the executor thread.
			List<Music> tmPlaylist = mQueryParameter.getDataList(mContext.getContentResolver(), mLoaderResult);

			boolean useOrder = false;

			int[] orderList = mPositionList;
			// Example: four results with order [3, 0, 2, 1] are reordered; an order of length 3 is
			// ignored and the query order is kept.
			if ( orderList != null && orderList.length == tmPlaylist.size() ){
				useOrder = true;
			}

			// Filtering happens after ordering, so rejected tracks shrink the list and shift later
			// indices down.
			List<Music> result = new ArrayList<Music>(tmPlaylist.size());
			if ( useOrder ) {

				for ( int i = 0; i < mPositionList.length; i++ ){
					Music music = tmPlaylist.get( mPositionList[i] );
					if ( NePlayerUtil.canPlaySamplingRate(mContext, music.getSamplingrate(), music.getBit() , music.getFormatType() , NePlayerUtil.CanPlayOption.fromMusic(music) ) ) {
						result.add(music);
					}
				}

			} else {

				for (int i = 0; i < tmPlaylist.size(); i++) {
					Music music = tmPlaylist.get(i);
					if ( NePlayerUtil.canPlaySamplingRate(mContext, music.getSamplingrate(), music.getBit() , music.getFormatType() , NePlayerUtil.CanPlayOption.fromMusic(music) ) ) {
						result.add(music);
					}
				}

			}

			if ( mOnCompleteMusicListener != null ){
				mOnCompleteMusicListener.complete( result );
			}
		}

	}

	/**
	 * Pauses on headset unplug or becoming-noisy; plugging in never resumes playback.
	 */
	public class HeadsetBroadCastReceiver extends BroadcastReceiver {

		private static final String TAG = "HeadsetBroadCastReceiver";

		private void stopMusic( Context context ){

			try {

				// Pausing only when playing avoids sending a pause broadcast and notification
				// rebuild when nothing is playing.
				if (isPlaying()) {

					doPause();

				}

			} catch (Exception e) {
				LogExt.printStackTrace(e);
			}

		}

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {

				// A missing state extra defaults to -1 and falls into the default branch, which
				// only logs.
				int state = intent.getIntExtra("state", -1);
				switch (state) {
				case 0:
					LogExt.d(TAG, "Headset is unplugged");
					stopMusic( context );
					break;
				case 1:
					LogExt.d(TAG, "Headset is plugged");
					break;
				default:
					LogExt.d(TAG, "I have no idea what the headset state is");
				}

			} else if (intent.getAction().equals(
					AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
				LogExt.d(TAG, "ACTION_AUDIO_BECOMING_NOISY");
				stopMusic( context );
			}

		}

	}

}
