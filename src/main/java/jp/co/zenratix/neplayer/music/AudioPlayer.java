/*
 * Wraps one current IAudioPlayer and an optional prepared next player, forwarding playback calls
 * to the current one and promoting the next one when a track completes. Players come from
 * createPlayer, which picks AndroidAudioPlayer or NativeAudioPlayer and installs listeners that
 * re-send completion, error and seek events with this wrapper as the source. When the Android
 * decoder fails on a .flac or .wav file, either at prepare time or through onError, the file is
 * retried on the native decoder. While playing, the nested CheckHealthDAC polls the playback
 * position against elapsed time. If the position runs far ahead on a connected output device, it
 * blacklists that sampling rate and bit depth, and the wrapper swaps the current player to the
 * native decoder. Instances are only built by createPlayerWithPrepare, which records the input
 * format before the first player exists.
 */
package jp.co.zenratix.neplayer.music;

import android.content.Context;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.OutputSamplingrateManager;

@Deprecated
public class AudioPlayer implements IAudioPlayer {
	/** 常に Native デコーダ ALPlayer にする */
	private static final boolean FORCE_NATIVE = false;

	/** Xperia Z3 対応 */
	private static final boolean USE_XPERIA_Z3_PATCH = true;

	public static final String TAG = "AudioPlayer";

	/**
	 * Asked for the track to queue after each switch or rebuild; returning null leaves no next
	 * player queued.
	 */
	public interface CreateNextAudioPlayerCallback {
		Music getNextMusic();
	};
	private CreateNextAudioPlayerCallback mCreateNextAudioPlayerCallback;
	/**
	 * Track behind mNextAudioPlayer; its file is read at completion to feed the health check with
	 * the new format, and it is cleared on every switch.
	 */
	private Music mNextMusic = null;

	private Context mContext;
	/**
	 * Receives every forwarded call; replaced on track switch, decoder fallback and blacklist
	 * rebuild.
	 */
	private IAudioPlayer mPlayer;
	private IAudioPlayer mNextAudioPlayer;
	/**
	 * TAG_BLACKLIST marks a player whose format was blacklisted, which makes start force the route
	 * volume to maximum; TAG_BLACKLIST_RECONNECT marks a player rebuilt by updateBlackListChecking
	 * after its format left the list.
	 */
	private static final String TAG_BLACKLIST = "blacklist";
	private static final String TAG_BLACKLIST_RECONNECT = "blacklist_reconnect";
	private OnCompletionListener mOnCompletionListener;
	private OnErrorListener mOnErrorListener;
	private OnSeekCompleteListener mOnSeekCompleteListener;

	/**
	 * Kept here rather than read from mPlayer so the intended state survives player swaps;
	 * setPlayingInternal starts or cancels the health check along with it.
	 */
	private boolean mIsPlaying = false;
	private boolean mIsLooping = false;
	/**
	 * True when the next player is not chained to the current one by the Android decoder, so the
	 * completion listener must start it itself.
	 */
	private boolean mManualNext = false;

	private float mVolumeLeft = 1.0f;
	private float mVolumeRight = 1.0f;

	/**
	 * Format of the track in mPlayer, used by the health check and by blacklist lookups; stays 0
	 * until createPlayerWithPrepare sets it.
	 */
	private int mInputSamplingrate = 0;
	private int mInputBit = 0;

	/** 設定した情報を保存 */
	private Object mTag = null;

	/** 正常動作していない恐れがあるかチェック */
	private CheckHealthDAC mCheckHealthDAC;

	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 */
	private AudioPlayer(Context context) {
		mContext = context;

		mCheckHealthDAC = new CheckHealthDAC(context);
		// Links the health check to this wrapper: it reads positions through onGetCurrentSeek and
		// calls onBlackList after adding a new format.
		mCheckHealthDAC.setOnAddBlackListListener(new OnAddBlackListListener() {
			/**
			 * BlackList に登録された
			 */
			@Override
			public void onBlackList() {
				Log.d(TAG, "onBlackList");

				// 再生中の場合のみ処理
				if (!mIsPlaying) {
					return;
				}

				// Held locally so the slot checks below can tell whether the replacement belongs
				// in the current or the next slot.
				IAudioPlayer player = mPlayer;
				if (!(player instanceof AndroidAudioPlayer)) {
					// Android デコーダのみ処理
					return;
				}
				// Only a lowercase .flac or .wav file name suffix qualifies for the native retry.
				String url = player.getDataSource();
				if (!url.endsWith(".flac") && !url.endsWith(".wav")) {
					// .flac .wav 以外
					return;
				}

				LogExt.writeLogFile("Try Read: " + url);
				// The replacement is prepared fresh and gets no seek, so it plays from the start
				// of the file.
				player.stop();

				IAudioPlayer nextPlayer = createPlayer(true);
				try {
					nextPlayer.setDataSource(url);
					nextPlayer.prepare();
					nextPlayer.setLooping(mIsLooping);
					nextPlayer.setVolume(mVolumeLeft, mVolumeRight);
					nextPlayer.setTag(TAG_BLACKLIST);

					// The replacement takes whichever slot still holds the old player; in the next
					// slot it is left unstarted.
					if (mPlayer == player) {
						mPlayer = nextPlayer;
						// 差し替えた Native プレイヤーは次曲と連結されないので手動で start する
						mManualNext = true;
						if (mIsPlaying) {
							checkVolumeSetting(nextPlayer);
							nextPlayer.start();
						}
					} else if (mNextAudioPlayer == player) {
						mNextAudioPlayer = nextPlayer;
					}
					// The old player is released only once it is out of both slots.
					player.release();
					return;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// On failure the unused replacement is released unless it reached a slot, and the
				// outside listener gets what -1 and extra 0.
				if (mPlayer != nextPlayer && mNextAudioPlayer != nextPlayer) {
					nextPlayer.release();
				}
				if (mOnErrorListener != null) {
					mOnErrorListener.onError(AudioPlayer.this, -1, 0);
				}
			}
			
			/**
			 * 現在の再生位置を取得
			 * @return 現在の再生位置。使用不可なら -1
			 */
			@Override
			public int onGetCurrentSeek() {
				if (mPlayer != null) {
					if (mPlayer.getUserSeekCount() > 0) {
						// ユーザーシークを1度でもしていたら checkHealth 利用しない
						return -1;
					}
					return mPlayer.getCurrentPosition();
				}
				return -1;
			}
		});
	}
	
	/**
	 * Runs just before a player is started; only TAG_BLACKLIST triggers the volume override, so
	 * untagged and TAG_BLACKLIST_RECONNECT players are left alone.
	 */
	private void checkVolumeSetting(IAudioPlayer player) {
		if (!(player.getTag() instanceof String)) {
			return;
		}

		if (!TAG_BLACKLIST.equals(player.getTag())) {
			return;
		}

		// ブラックリスト設定なら強制的にボリュームを最大にする
		forceUsbDacVolumeSetting();
	}

	/**
	 * forceFloat selects NativeAudioPlayer, otherwise AndroidAudioPlayer; the listeners close over
	 * this wrapper, so events from either slot land here.
	 */
	private IAudioPlayer createPlayer(boolean forceFloat) {
		IAudioPlayer player;
		if (forceFloat) {
			player = new NativeAudioPlayer(mContext);
		} else {
			player = new AndroidAudioPlayer(mContext);
		}

		/** デフォルトリスナー */
		player.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(IAudioPlayer mp) {
				// The outside listener runs before the swap, so during that call getNextPlayer
				// still returns the upcoming player.
				if (mOnCompletionListener != null)
					mOnCompletionListener.onCompletion(AudioPlayer.this);

				if (mNextAudioPlayer != null) {
					// setNextAudioPlayer prepares without setting volume, so the stored values are
					// applied here before the player takes over.
					mNextAudioPlayer.setVolume(mVolumeLeft, mVolumeRight);
					if (mManualNext) {
						// 自動で次曲に切り替わらないプレイヤーは手動で start する
						checkVolumeSetting(mNextAudioPlayer);

						mNextAudioPlayer.start();
						mManualNext = false;
					}

					// Updates the stored format and restarts the health check for the new track;
					// on IOException the previous format values remain.
					if (mNextMusic != null) {
						// ヘルスチェック対応
						try {
							MusicInfo musicInfo = new MusicInfo(mContext, new File(mNextMusic.getUrl()));
							mInputBit = musicInfo.getBit();
							mInputSamplingrate = musicInfo.getSamplingrate();
							mCheckHealthDAC.checkStart(musicInfo.getSamplingrate(), musicInfo.getBit());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// The next player is promoted before another is queued, because
					// setNextAudioPlayer chains the new next player onto mPlayer.
					IAudioPlayer futurePlayer = mPlayer;
					mPlayer = mNextAudioPlayer;
					mNextAudioPlayer = null;
					mNextMusic = null;

					if (mCreateNextAudioPlayerCallback != null) {
						// 対応する次曲 AudioPlayer を設定する
						Music nextMusic = mCreateNextAudioPlayerCallback.getNextMusic();
						if (nextMusic != null) {
							setNextAudioPlayer(nextMusic);
						}
					}

					// The previous player is stopped and released once the next one took over.
					try {
						// 以前の player はいらない
						futurePlayer.stop();
						futurePlayer.release();
					} catch (Exception e) {
						LogExt.printStackTrace(e);
					}

				} else {
					// With nothing queued no switch happens; mPlayer keeps the finished player and
					// mIsPlaying is not cleared here.
					mNextAudioPlayer = null;
				}
			}
		});
		player.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(IAudioPlayer mp, int what, int extra) {
				// Captured before setPlayingInternal, because the failed player reports not
				// playing while the replacement should still resume if it had been playing.
				boolean isPlaying = mIsPlaying;
				if (mp == mPlayer) {
					setPlayingInternal(mp.isPlaying());
				}

				// Android デコーダの .flac .wav のみ Native デコーダで再試行
				if (mp instanceof AndroidAudioPlayer) {
					String url = mp.getDataSource();
					if (url.endsWith(".flac") || url.endsWith(".wav")) {
						LogExt.writeLogFile("Try Read: " + url);

						IAudioPlayer player = createPlayer(true);

						try {
							player.setDataSource(url);
							player.prepare();
							player.setLooping(mIsLooping);
							player.setVolume(mVolumeLeft, mVolumeRight);

							// Only a replacement for the current player that had been playing is
							// started, and it begins at the file start.
							if (mPlayer == mp) {
								mPlayer = player;
								if (isPlaying) {
									checkVolumeSetting(player);
									player.start();

									setPlayingInternal(true);
									mManualNext = true;
								}
							} else if (mNextAudioPlayer == mp) {
								mNextAudioPlayer = player;
								mManualNext = true;
							}
							mp.release(); // エラーになったプレイヤーを解放

							// A successful retry returns true without calling the outside error
							// listener.
							return true;

						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (mPlayer != player && mNextAudioPlayer != player) {
							player.release();
						}
					}
				}

				// Other errors and failed retries go to the outside listener; with none set, false
				// is returned.
				if (mOnErrorListener != null) {
					return mOnErrorListener.onError(AudioPlayer.this, what, extra);
				}
				return false;
			}
		});
		player.setOnSeekCompleteListener(new OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(IAudioPlayer mp) {
				if (mOnSeekCompleteListener != null)
					mOnSeekCompleteListener.onSeekComplete(AudioPlayer.this);
			}
		});
		return player;
	}

	/**
	 * 入力サンプル数とビット数を記録
	 * 
	 * @param url
	 * @return AudioPlayer
	 */
	public static AudioPlayer createPlayerWithPrepare(Context context, String url)
			throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		// The native decoder is chosen when the file's rate and bit depth are blacklisted for the
		// latest device; IOException from reading the header or from preparing reaches the caller.
		AudioPlayer player = new AudioPlayer(context);

		// CheckHealthDAC での確認用に入力のサンプル数とビット数を記録
		MusicInfo musicInfo = new MusicInfo(context, new File(url));
		boolean blacklist = player.mCheckHealthDAC.hasBlackList(musicInfo.getSamplingrate(), musicInfo.getBit());

		boolean forceFloat = blacklist || FORCE_NATIVE;
		boolean blacklistReconnect = blacklist;
		player.mInputSamplingrate = musicInfo.getSamplingrate();
		player.mInputBit = musicInfo.getBit();

		IAudioPlayer curPlayer = player.createPlayerWithPrepareInternal(url, forceFloat);
		player.mPlayer = curPlayer;

		// The tag is set after creation, so start will force maximum route volume for this player.
		if (blacklistReconnect) {
			curPlayer.setTag(TAG_BLACKLIST);

			LogExt.d(TAG, "set BLACKLIST!");
		}

		return player;
	}
	/**
	 * Polls on a Handler, first 1000 ms after checkStart and then every 500 ms while progress
	 * looks wrong. Reaching MAX_RETRY counted polls blacklists the target format for the current
	 * device. A normal poll or an inapplicable condition resets the count and stops polling.
	 */
	public static class CheckHealthDAC {
		private int mRetry = 0;
		private static final int MAX_RETRY = 4;
		private int mTargetSamplingRate = 0;
		private int mTargetBitCount = 0;
		private long mPrevTime = 0;
		private int mPrevSeekPos = 0;

		/** リスナー追加 */
		private OnAddBlackListListener mOnAddBlackListListener = null;

		private Runnable runnableCheck = new Runnable() {
			@Override
			public void run() {
				check();
			}
		};

		/** 準正常チェック処理 */
		private Handler mHandlerErrorCheck = new Handler();

		private Context mContext;

		private CheckHealthDAC(Context context) {
			mContext = context;
		}

		private void check() {
			try {
				// Only devices whose Build.MANUFACTURER matches this name, ignoring case, are
				// checked; any other reset the count and stop.
				if (!"sony".equalsIgnoreCase(Build.MANUFACTURER)) {
					LogExt.d("CheckHealthDAC", "No Sony");
					mRetry = 0;
					return;
				}

				DeviceInfo deviceInfo = OutputSamplingrateManager.getInstance().getLatestDeviceInfo();
				// An empty name means no output device is reported, so there is nothing to
				// blacklist.
				if (deviceInfo.getDeviceName().length() == 0) {
					LogExt.d("CheckHealthDAC", "No Device");
					mRetry = 0;
					return;
				}

				// A nonzero USB sampling rate ends the check; only a zero rate goes on to the
				// timing test.
				if (deviceInfo.getSamplingrateUSB() != 0) {
					LogExt.d("CheckHealthDAC", "getSamplingrate=" + deviceInfo.getSamplingrate());
					mRetry = 0;
					return;
				}

                int pos = -1;
                if(mOnAddBlackListListener != null) {
                	pos = mOnAddBlackListListener.onGetCurrentSeek();
                }
                // -1 comes back with no player or after a user seek, either of which would make
                // the position-versus-time comparison meaningless.
                if(pos == -1){
                	mRetry = 0;
                	return;
                }

                long time = System.nanoTime();

                if(mPrevTime > 0) {
                	int seekMs = pos - mPrevSeekPos; // 再生位置の進み
                	// Nanoseconds to milliseconds; the int cast holds for gaps up to about 24
                	// days.
                	int timeMs = (int)((time - mPrevTime) / 1000000); // 経過時間

                	LogExt.d("CheckHealthDAC", "seekMs=" + seekMs + "ms timeMs=" + timeMs + "ms");

                	// For example, with 500 ms elapsed, a 1500 ms advance passes (2000 ≥ 1500),
                	// while a 2100 ms advance is invalid.
                	if(4 * timeMs >= seekMs) {
                    	// 再生位置の進みが経過時間の4倍以内なら問題なし
                    	LogExt.d("CheckHealthDAC", "seek OK");
                    	mRetry = 0;
                    	return;
                	}
                	LogExt.d("CheckHealthDAC", "invalid seek");
                }
                // Only first or suspicious samples become the new baseline, since the OK path
                // returns before this.
                mPrevSeekPos = pos;
                mPrevTime = time;

				// The count includes the poll that only takes a baseline, so from mPrevTime 0 it
				// takes one sampling poll plus three bad comparisons to reach 4.
				if (++mRetry >= MAX_RETRY) {
					mRetry = 0;
					// Blacklist に追加
					if (!BlackListMusic.getInstance().hasBlackList(deviceInfo.getDeviceName(),
							mTargetSamplingRate, mTargetBitCount)) {
						// Only a newly added format fires onBlackList; a format already listed
						// just ends polling.
						BlackListMusic.getInstance().add(deviceInfo.getDeviceName(), mTargetSamplingRate,
								mTargetBitCount);
						String anyMessage = "Add BlackList Samplingrate=" + mTargetSamplingRate + " bit="
								+ mTargetBitCount;
						LogExt.d("CheckHealthDAC", anyMessage);
						LogExt.writeLogFile(anyMessage);

						if (mOnAddBlackListListener != null) {
							mOnAddBlackListListener.onBlackList();
						}
					}
				} else {
					mHandlerErrorCheck.postDelayed(runnableCheck, 500);
				}
			} catch (Exception e) {
				// Any exception ends polling with the count reset.
				LogExt.printStackTrace(e);
				mRetry = 0;
			}
		}

		/** 音楽チェック・キャンセル */
		public void cancel() {
			mHandlerErrorCheck.removeCallbacks(runnableCheck);
		}

		/**
		 * Stores the target format even when it returns early, so a later blacklist entry uses
		 * these values; cancel first leaves a single pending poll.
		 */
		public void checkStart(int samplingRate, int bitCount) {
			mTargetSamplingRate = samplingRate;
			mTargetBitCount = bitCount;

			if(hasBlackList(samplingRate, bitCount)) {
				// ブラックリストの場合チェックいらない
				return;
			}

			cancel();
			// 1秒後にチェック
			mHandlerErrorCheck.postDelayed(runnableCheck, 1000);
		}

		/**
		 * False whenever no device name is reported; otherwise the lookup is keyed by device name,
		 * rate and bit depth.
		 */
		public boolean hasBlackList(int samplingRate, int bitCount) {
			// ブラックリストチェック
			DeviceInfo deviceInfo = OutputSamplingrateManager.getInstance().getLatestDeviceInfo();
			if (deviceInfo.getDeviceName().length() == 0) {
				return false;
			}

			return BlackListMusic.getInstance().hasBlackList(deviceInfo.getDeviceName(), samplingRate, bitCount);
		}

		public void setOnAddBlackListListener(OnAddBlackListListener listener) {
			mOnAddBlackListListener = listener;
		}
	}

	/**
	 * CheckHealthDAC 用専用デバイスリスナー
	 *
	 */
	public interface OnAddBlackListListener {
		// ブラックリストに追加した
		public void onBlackList();
		// 現在の再生位置を取得
		public int onGetCurrentSeek();
	}

	/**
	 * プレイヤーを作成して prepare する。
	 * Android デコーダで失敗した .flac .wav は Native デコーダで再試行する
	 *
	 * @param anyUrl
	 * @param forceFloat
	 * @return
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws IllegalStateException
	 * @throws IOException
	 */

	public IAudioPlayer createPlayerWithPrepareInternal(String anyUrl, boolean forceFloat)
			throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		IAudioPlayer _player = createPlayer(forceFloat);

		/** 以下 Xperia Z3 対応 */

		/** File が存在しない場合は FileNotFoundException を投げる */
		if (!new File(anyUrl).exists()) {
			// A missing path fails with FileNotFoundException, itself an IOException, before any
			// decoder is tried.
			throw new FileNotFoundException("url=" + anyUrl);
		}
		try {
			_player.setDataSource(anyUrl);
			_player.prepare();

			return _player;
		} catch (IOException e) {
			// The failed player is released; null then marks that no fallback produced a player.
			_player.release();
			_player = null;

			// When the Android decoder fails and forceFloat was already set, or the name does not
			// end in .flac or .wav, the original IOException is thrown.
			if (!forceFloat) {
				try {
					/** .flac .wavであれば、NativeAudioPlayerで再生する */
					if (anyUrl.endsWith(".flac") || anyUrl.endsWith(".wav")) {
						LogExt.writeLogFile("Try Read: " + anyUrl);

						_player = createPlayer(true);
						_player.setDataSource(anyUrl);
						_player.prepare();
					}
				} catch (Exception e2) {
					if (_player != null) {
						_player.release();
					}
					LogExt.writeLogFile("Read Failed: " + anyUrl);
					LogExt.printStackTrace(e2);

					// Any fallback failure is wrapped in IOException, and the first decoder's
					// exception is dropped.
					IOException e3 = new IOException(e2);
					throw e3;
				}
			}
			// Null here means no fallback was tried, so the original IOException is rethrown
			// unchanged.
			if (_player == null) {
				throw e;
			}
		}
		return _player;
	}

	@Override
	public void start() {
		// A TAG_BLACKLIST player first gets maximum route volume, then it starts and the health
		// check restarts for the stored format.
		LogExt.d(TAG, "start:" + mPlayer.getClass().getName());
		checkVolumeSetting(mPlayer);

		mPlayer.start();
		setPlayingInternal(true);
	}

	@Override
	public void stop() {
		LogExt.v(TAG, "AudioPlayer#stop");
		// Clearing the flag also cancels any pending health poll.
		mPlayer.stop();
		setPlayingInternal(false);
	}

	@Override
	public void pause() {
		Log.v(TAG, "AudioPlayer#pause");
		mPlayer.pause();
		setPlayingInternal(false);
	}

	/**
	 * The only writer of mIsPlaying: true restarts polling one second later, false cancels it.
	 */
	private void setPlayingInternal(boolean playing) {
		if (playing) {
			mIsPlaying = true;
			mCheckHealthDAC.checkStart(mInputSamplingrate, mInputBit);
		} else {
			mIsPlaying = false;
			mCheckHealthDAC.cancel();
		}
	}

	@Override
	public boolean isPlaying() {
		// Reports the wrapper's flag, not the inner player's state.
		return mIsPlaying;
	}

	@Override
	public void seekTo(int msec) {
		Log.v(TAG, "AudioPlayer#seekTo(" + msec + ")");
		mPlayer.seekTo(msec);
	}

	@Override
	public void release() {
		Log.v(TAG, "AudioPlayer#release");
		// Releases the current and next players and stops health polling.
		mPlayer.release();
		if (mNextAudioPlayer != null) {
			mNextAudioPlayer.release();
			mNextAudioPlayer = null;
		}
		setPlayingInternal(false);
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		Log.v(TAG, "AudioPlayer#setVolume(" + leftVolume + ", " + rightVolume + ")");
		mPlayer.setVolume(leftVolume, rightVolume);
		if (mNextAudioPlayer != null) {
			mNextAudioPlayer.setVolume(leftVolume, rightVolume);
		}

		// Stored so that error and blacklist replacements and each promoted next player get the
		// same volume.
		mVolumeLeft = leftVolume;
		mVolumeRight = rightVolume;

		Log.v(TAG, "AudioPlayer#isPlaying=" + mPlayer.isPlaying());
	}

	@Override
	public void setDataSource(String url) throws IllegalArgumentException, SecurityException, IllegalStateException,
			IOException {
		Log.v(TAG, "AudioPlayer#setDataSource(" + url + ")");
		mPlayer.setDataSource(url);
	}

	@Override
	public int getCurrentPosition() {
		Log.v(TAG, "AudioPlayer#getCurrentPosition");
		return mPlayer.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		Log.v(TAG, "AudioPlayer#getDuration");
		return mPlayer.getDuration();
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	/**
	 * 次曲プレイヤーにも反映する
	 */
	@Override
	public void setLooping(boolean looping) {
		Log.v(TAG, "AudioPlayer#setLooping");
		// Stored so that players created later are set to the same looping.
		mIsLooping = looping;
		mPlayer.setLooping(looping);
		if (mNextAudioPlayer != null) {
			mNextAudioPlayer.setLooping(looping);
		}
	}

	@Override
	public String getDataSource() {
		return mPlayer.getDataSource();
	}

	/**
	 * Null when no next track is queued.
	 */
	public IAudioPlayer getNextPlayer() {
		return mNextAudioPlayer;
	}

	@Override
	public void prepare() throws IllegalStateException, IOException {
		LogExt.v(TAG, "AudioPlayer#prepare");
		mPlayer.prepare();
	}

	/**
	 * Drops any queued next player, then prepares the given track. Null unchains the Android next
	 * player instead. Errors are logged and leave nothing queued.
	 */
	public void setNextAudioPlayer(final Music nextMusic) {
		if (mNextAudioPlayer != null) {
			mNextAudioPlayer.release();
			mNextAudioPlayer = null;
		}
		mNextMusic = null;
		mManualNext = false;
		if (nextMusic != null) {
			try {
				boolean forceFloat;
				try {
					MusicInfo musicInfo = new MusicInfo(mContext, new File(nextMusic.getUrl()));
					boolean blacklist = mCheckHealthDAC.hasBlackList(musicInfo.getSamplingrate(),
							musicInfo.getBit());
					forceFloat = blacklist || FORCE_NATIVE;
				} catch (IOException e) {
					e.printStackTrace();
					// An unreadable header falls back to the Android decoder.
					forceFloat = false;
				}
				IAudioPlayer player = createPlayerWithPrepareInternal(nextMusic.getUrl(), forceFloat);

				player.setLooping(mIsLooping);
				if (forceFloat) {
					// Blacklist 設定
					player.setTag(TAG_BLACKLIST);
				}

				if (player instanceof AndroidAudioPlayer && mPlayer instanceof AndroidAudioPlayer) {
					// Android デコーダ同士なら次曲を連結して自動で切り替える
					((AndroidAudioPlayer) mPlayer).setNextAudioPlayer(player);
					mManualNext = false;
				} else {
					// Any pair involving a native player is switched by the completion listener
					// calling start.
					mManualNext = true;
				}

				mNextAudioPlayer = player;
				mNextMusic = nextMusic;

			} catch (IllegalStateException e) {
				LogExt.printStackTrace(e);
			} catch (IOException e) {
				LogExt.printStackTrace(e);
			} catch (Exception e) {
				LogExt.printStackTrace(e);
			}

		} else {
			// The cast expects an Android current player; otherwise the exception is caught and
			// logged.
			try {
				((AndroidAudioPlayer) mPlayer).setNextAudioPlayer(null);
			} catch (IllegalStateException e) {
				LogExt.printStackTrace(e);
			} catch (Exception e) {
				LogExt.printStackTrace(e);
			}
		}
	}

	/**
	 * Rebuilds the current player at its position when its tag and the latest device's blacklist
	 * disagree. The decoder is chosen from the blacklist as it stands now.
	 */
	public void updateBlackListChecking(){
		LogExt.d(TAG, "AudioPlayer#resetBlackListIfNeeds");
		if(mPlayer == null){
			return;
		}
		// The player is tagged blacklist but the format is no longer listed.
		// The rebuild then picks the Android decoder, and the reconnect tag keeps this
		// branch from running again.
		if(mPlayer.getTag() instanceof String && TAG_BLACKLIST.equals(mPlayer.getTag())){
			DeviceInfo deviceInfo = OutputSamplingrateManager.getInstance().getLatestDeviceInfo();
			if(BlackListMusic.getInstance().hasBlackList(deviceInfo.getDeviceName(), mInputSamplingrate, mInputBit)){
				LogExt.d(TAG, "Blacklist Device." + deviceInfo.getDeviceName());
				return;
			}

			LogExt.d(TAG, "No Blacklist Device! name=" + deviceInfo.getDeviceName() + " rate:" + mInputSamplingrate + " bit:" + mInputBit);

			// 現在の再生位置から作り直す
			int currentSeekPos = mPlayer.getCurrentPosition();
			String url = mPlayer.getDataSource();
			boolean isPlaying = mPlayer.isPlaying();
			try {
				// The decoder is chosen from the current blacklist state, as at creation.
				IAudioPlayer nextPlayer = createPlayerWithPrepareInternal(url,
						mCheckHealthDAC.hasBlackList(mInputSamplingrate, mInputBit) || FORCE_NATIVE);
				// Prepared, seeked and set to loop before the old player stops, so playback
				// resumes at the same millisecond, e.g. 83000.
				nextPlayer.seekTo(currentSeekPos);
				nextPlayer.setLooping(mIsLooping);

				if (mPlayer != null) {
					try {
						mPlayer.stop();
						mPlayer.release();
					} catch (IllegalStateException e) {
						LogExt.printStackTrace(e);
					}
				}

				mPlayer = nextPlayer;

				if(isPlaying){
					// Started directly, so setPlayingInternal and the volume override are
					// bypassed; mIsPlaying and the health check keep their earlier state.
					nextPlayer.start();
				}

				mPlayer.setTag(TAG_BLACKLIST_RECONNECT);

				// The next track is queued again so it chains onto the new mPlayer;
				// setNextAudioPlayer releases the old next player first.
				if (mCreateNextAudioPlayerCallback != null) {
					// 対応する次曲 AudioPlayer を設定する
					Music nextMusic = mCreateNextAudioPlayerCallback.getNextMusic();
					if (nextMusic != null) {
						setNextAudioPlayer(nextMusic);
					}
				}
				LogExt.d(TAG, "AudioPlayer#resetBlackListIfNeeds reset SUCCESS!");

			} catch (IllegalArgumentException e) {
				LogExt.printStackTrace(e);
			} catch (SecurityException e) {
				LogExt.printStackTrace(e);
			} catch (IllegalStateException e) {
				LogExt.printStackTrace(e);
			} catch (IOException e) {
				LogExt.printStackTrace(e);
			}

		} else {
			if (mPlayer != null) {
				DeviceInfo deviceInfo = OutputSamplingrateManager.getInstance().getLatestDeviceInfo();
				LogExt.d(TAG, "check reconnect name=" + deviceInfo.getDeviceName() + " rate:" + mInputSamplingrate + " bit:" + mInputBit);
				// Here the player is untagged or TAG_BLACKLIST_RECONNECT, and it is rebuilt only
				// when its format has since been listed.
				if (!BlackListMusic.getInstance().hasBlackList(deviceInfo.getDeviceName(), mInputSamplingrate, mInputBit)) {
					LogExt.d(TAG, "Blacklist Device." + deviceInfo.getDeviceName());
					return;
				}

				LogExt.d(TAG, "Blacklist Device! name=" + deviceInfo.getDeviceName() + " rate:" + mInputSamplingrate + " bit:" + mInputBit);

				// 現在の再生位置から作り直す
				int currentSeekPos = mPlayer.getCurrentPosition();
				String url = mPlayer.getDataSource();
				boolean isPlaying = mPlayer.isPlaying();
				try {
					IAudioPlayer nextPlayer = createPlayerWithPrepareInternal(url,
							mCheckHealthDAC.hasBlackList(mInputSamplingrate, mInputBit) || FORCE_NATIVE);
					nextPlayer.seekTo(currentSeekPos);
					nextPlayer.setLooping(mIsLooping);

					if (mPlayer != null) {
						try {
							mPlayer.stop();
							mPlayer.release();
						} catch (IllegalStateException e) {
							LogExt.printStackTrace(e);
						}
					}

					mPlayer = nextPlayer;

					if(isPlaying){
						nextPlayer.start();
					}

					// Tagged TAG_BLACKLIST so a later call can notice the format leaving the list.
					mPlayer.setTag(TAG_BLACKLIST);

					if (mCreateNextAudioPlayerCallback != null) {
						// 対応する次曲 AudioPlayer を設定する
						Music nextMusic = mCreateNextAudioPlayerCallback.getNextMusic();
						if (nextMusic != null) {
							setNextAudioPlayer(nextMusic);
						}
					}
					LogExt.d(TAG, "AudioPlayer#resetBlackListIfNeeds reset SUCCESS!");

				} catch (IllegalArgumentException e) {
					LogExt.printStackTrace(e);
				} catch (SecurityException e) {
					LogExt.printStackTrace(e);
				} catch (IllegalStateException e) {
					LogExt.printStackTrace(e);
				} catch (IOException e) {
					LogExt.printStackTrace(e);
				}
			}

		}

	}

	public void setCreateNextAudioPlayerCallback(CreateNextAudioPlayerCallback callback) {
		mCreateNextAudioPlayerCallback = callback;
	}

	/**
	 * Null when nothing is queued or after a switch until the next track is set.
	 */
	public Music getNextMusic() {
		return mNextMusic;
	}

	@Override
	public void setTag(Object tag) {
		mTag = tag;
	}

	@Override
	public Object getTag() {
		return mTag;
	}

	@Override
	public int getUserSeekCount() {
		// Always 0 for the wrapper; the health check reads the inner player's count instead.
		return 0;
	}

	/**
	 * USB DAC 接続時、選択中のオーディオルートのボリュームを最大に設定する
	 */
	private void forceUsbDacVolumeSetting(){
		// Without a device name nothing changes; otherwise the selected live-audio route is raised
		// to its maximum, e.g. from 9 of 15 to 15.
		DeviceInfo deviceInfo = OutputSamplingrateManager.getInstance().getLatestDeviceInfo();
		LogExt.d(TAG, "forceUsbDacVolumeSetting deviceName=" + deviceInfo.getDeviceName());
		if (deviceInfo.getDeviceName().length() == 0) {
			return;
		}
		MediaRouter mediaRouterLocal = (MediaRouter) mContext.getSystemService(Context.MEDIA_ROUTER_SERVICE);
		MediaRouter.RouteInfo routeInfoLocal = mediaRouterLocal.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO);

		int curVolume = routeInfoLocal.getVolume();
		int maxVolume = routeInfoLocal.getVolumeMax();

		if (maxVolume != curVolume) {
			routeInfoLocal.requestSetVolume(maxVolume);
			LogExt.d(TAG, "forceUsbDacVolumeSetting requestSetVolume " + routeInfoLocal.getName());
		}
	}

}
