/*
 * Connects the app's player interface to the Spotify app through the Spotify App Remote SDK, so
 * playback runs inside Spotify while this class mirrors its state. The constructor calls
 * initSpotify, which connects and subscribes to player-state events; setup is reported complete
 * only when that subscription starts. Each state event rebuilds the current track, position and
 * playback state and pushes them to the event listener. Control methods such as play, pause,
 * seekTo and next only send requests, and they return without doing anything until a connection
 * exists. The connection handle is static, so all instances share it.
 */
package jp.co.zenratix.neplayer.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.support.v4.media.MediaMetadataCompat;

import com.spotify.android.appremote.api.ConnectionParams;
import com.spotify.android.appremote.api.Connector;
import com.spotify.android.appremote.api.SpotifyAppRemote;
import com.spotify.protocol.client.CallResult;
import com.spotify.protocol.client.ErrorCallback;
import com.spotify.protocol.client.Subscription;
import com.spotify.protocol.types.Empty;
import com.spotify.protocol.types.PlayerState;

import java.io.File;

import jp.co.zenratix.neplayer.cache.ThumbnailCacheManager;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.spotify.SpotifyUtils;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.player.NeAudioFormat;
import jp.co.zenratix.player.NeEqualizerSettings;

public class SpotifyPlayerCoreAdapter implements PlayerCoreAdapter {
	private final static String TAG = SpotifyPlayerCoreAdapter.class.getSimpleName();
	private final static boolean DLOG = true;

	private final Context mContext;
	private PlayerCoreAdapter.EventListener mEventListener;
	/**
	 * These mirror Spotify's last reported state; only player-state events write them, never the
	 * control methods.
	 */
	private boolean mIsPlaying = false;
	private long mCurrentPosition = 0;
	private int mCurrentState = 0;
	private Music mCurrentMusic = null;
	/**
	 * Both stay null until updateSettings runs while connected, so the first call always pushes
	 * repeat and shuffle to Spotify.
	 */
	private Integer mLatestRepeat = null;
	private Boolean mLatestShuffle = null;
	/**
	 * Set once the player-state subscription starts; onFailure uses it to tell a failed first
	 * connection from a later loss of connection.
	 */
	private boolean initialized = false;

	private Subscription<PlayerState> mPlayerStateSubscription;

	/**
	 * Static, so a connect, disconnect or release on one instance changes the handle for every
	 * instance.
	 */
	private static SpotifyAppRemote mSpotifyAppRemote;

	private final Subscription.EventCallback<PlayerState> mPlayerStateEventCallback =
			new Subscription.EventCallback<PlayerState>() {
				@Override
				public void onEvent(PlayerState playerState) {
					if (DLOG) LogExt.d(TAG, "onEvent " + playerState.toString());
					// State events are the only source of position and play state, so the getters
					// return whatever Spotify last reported.
					mCurrentPosition = playerState.playbackPosition;
					mIsPlaying = !playerState.isPaused;
					if (DLOG) LogExt.d(TAG, "isPaused " + playerState.isPaused);

					if (playerState.track != null) {
						// A new Music object is built for each event, so the artwork callback
						// below can tell by identity whether its track has been replaced.
						final Music music = new Music();
						music.setID(-1);
						music.setTitle(playerState.track.name);
						music.setSinger(playerState.track.artist.name);
						music.setTime(playerState.track.duration);
						// Spotify gives no audio format, so fixed values are used: 16 bits at
						// 44100 Hz.
						music.setBit(16);
						music.setSamplingrate(44100);
						music.setFormatType(0);
						music.setAlbum(playerState.track.album.name);
						music.setAlbum_id(-1);
						music.setUrl(playerState.track.uri);
						if (playerState.track.imageUri != null) {
							final String imageUri = playerState.track.imageUri.raw;
							// When the thumbnail is already cached, its file path is used at once
							// and no image request is made.
							File imageCacheFile = ThumbnailCacheManager.getInstance().getCacheFile(mContext,
									imageUri, 2, false);
							if (imageCacheFile.exists()) {
								music.setStreamingServiceImageUrl(imageCacheFile.getAbsolutePath());
							} else {
								if (mSpotifyAppRemote != null) {
									// Fetch the artwork from Spotify and cache it, then publish the music again
									mSpotifyAppRemote.getImagesApi()
											.getImage(playerState.track.imageUri)
											.setResultCallback(new CallResult.ResultCallback<Bitmap>() {
												@Override
												public void onResult(Bitmap bitmap) {
													if (ThumbnailCacheManager.getInstance().createThumbnailCache(mContext, bitmap,
															2,
															imageUri) != null) {
														File cacheFile = ThumbnailCacheManager.getInstance().getCacheFile(mContext, imageUri,
																2, true);
														// If a newer event has replaced mCurrentMusic in the
														// meantime, the late artwork is dropped rather than
														// republishing an old track.
														if (cacheFile.exists() && mCurrentMusic == music) {
															music.setStreamingServiceImageUrl(cacheFile.getAbsolutePath());
															mCurrentMusic = music;
															mEventListener.onUpdateMusic(music);
														}
													}
												}
											}).setErrorCallback(mErrorCallback);
								}
							}
						}
						// The track is published at once, without artwork when none is cached, and
						// published again from the image callback once the cache file exists.
						mCurrentMusic = music;
						mEventListener.onUpdateMusic(music);
					}

					// The state is 3 while Spotify plays and 2 while it is paused; it is sent with
					// the position on every event, even one with no track.
					if (mIsPlaying) {
						mCurrentState = 3;
					} else {
						mCurrentState = 2;
					}
					mEventListener.onChangeState(mCurrentState);
					mEventListener.onSeekChanged(mCurrentPosition);
					updateSeekTimer(mCurrentState);
				}
			};

	private final ErrorCallback mErrorCallback = new ErrorCallback() {
		@Override
		public void onError(Throwable throwable) {
			if (DLOG) LogExt.d(TAG, "onError " + throwable.getMessage());
			// Every Spotify call that uses this callback reports the same code, -1, to the
			// listener.
			mEventListener.onPlaybackError(-1);
			LogExt.printStackTrace(throwable);
		}
	};

	public SpotifyPlayerCoreAdapter(Context context, MediaPlayerSetting setting,
							 PlayerCoreAdapter.EventListener eventListener,
							 PlayerCoreAdapter.AdapterInitializeListener listener) {
		mContext = context;
		mEventListener = eventListener;
		new NeAudioFormat(44100, 12,
				4, 4);
		initSpotify(context, listener);
	}

	/**
	 * The result is the music stream level scaled to 0..1, for example 7 of 15 gives about 0.47; a
	 * maximum of 0 returns 0 so the division never runs.
	 */
	private float getSystemOrSoftwareVolume() {
		final AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			if (maxVolume == 0) {
				return 0.0f;
			}
			final float volume = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float)maxVolume;
			return volume;
		}
		return 0.0f;
	}

	@SuppressWarnings("ThrowableResultOfMethodCallIgnored")
	private void initSpotify(Context context, final PlayerCoreAdapter.AdapterInitializeListener initializeListener) {
		if (DLOG) LogExt.d(TAG, "initSpotify");
		if (!SpotifyAppRemote.isSpotifyInstalled(context)) {
			initializeListener.onError(new SpotifyNotInstalledException());
			return;
		}

		// Any earlier subscription and connection are torn down first, so repeated setup never
		// leaves two subscriptions sending events.
		if (mPlayerStateSubscription != null) {
			try {
				mPlayerStateSubscription.cancel();
			} catch (Exception e) {
				LogExt.printStackTrace(e);
			}
			mPlayerStateSubscription = null;
		}
		if (mSpotifyAppRemote != null) {
			SpotifyAppRemote.disconnect(mSpotifyAppRemote);
			mSpotifyAppRemote = null;
		}
		// Cleared before connecting so that a failure before the subscription starts goes to
		// initializeListener instead of the playback error path.
		initialized = false;

		final ConnectionParams connectionParams =
				new ConnectionParams.Builder(SpotifyUtils.getClientId(context))
						.setRedirectUri(SpotifyUtils.getRedirectUri(context).toString())
                        .showAuthView(true)
						.build();
		final Connector.ConnectionListener listener = new Connector.ConnectionListener() {
			@Override
			public void onConnected(SpotifyAppRemote spotifyAppRemote) {
				// Control methods start working from this point, although initializeListener still
				// waits for the subscription to start.
				mSpotifyAppRemote = spotifyAppRemote;
				SpotifyPlayerCoreAdapter.this.onConnected();
				if (DLOG) LogExt.d(TAG, "initSpotify onConnected");
				final Subscription.LifecycleCallback lifecycleCallback = new Subscription.LifecycleCallback() {
					@Override
					public void onStart() {
						if (DLOG) LogExt.d(TAG, "initSpotify onStart");
						// Setup is only reported complete here, after the subscription is live, so
						// mirrored state can arrive from then on.
						initialized = true;
						if (initializeListener != null) {
							initializeListener.onCompleted(SpotifyPlayerCoreAdapter.this);
						}
					}
					@Override
					public void onStop() {
						if (DLOG) LogExt.d(TAG, "initSpotify onStop");
					}
				};
                mPlayerStateSubscription = spotifyAppRemote.getPlayerApi().subscribeToPlayerState()
                        .setEventCallback(mPlayerStateEventCallback)
                        .setLifecycleCallback(lifecycleCallback)
                        .setErrorCallback(new ErrorCallback() {
							@Override
							public void onError(Throwable throwable) {
								if (initializeListener != null) {
									initializeListener.onError(throwable);
								}
							}
						});
			}
			@Override
			public void onFailure(Throwable throwable) {
				LogExt.printStackTrace(throwable);
				SpotifyPlayerCoreAdapter.this.onDisconnected();
				// After setup, a lost connection clears the handle and reports -4 to the event
				// listener; before setup, the failure goes to initializeListener.
				if (initialized) {
					mSpotifyAppRemote = null;
					mEventListener.onPlaybackError(-4);
				} else {
					mCurrentMusic = null;
					initializeListener.onError(throwable);
				}
			}
		};
		SpotifyAppRemote.connect(context, connectionParams, listener);
	}

	private void onConnected() {
		if (DLOG) LogExt.d(TAG, "Spotify onConnected");
	}
	private void onDisconnected() {
		if (DLOG) LogExt.d(TAG, "Spotify onDisconnected");
	}

	/**
	 * Adds the URI to Spotify's queue; returns false only when there is no connection.
	 */
	private boolean updateNextMusic(String uri) {
		if (mSpotifyAppRemote == null) {
			return false;
		}
		mSpotifyAppRemote.getPlayerApi().queue(uri)
				.setResultCallback(new CallResult.ResultCallback<Empty>() {
					@Override
					public void onResult(Empty empty) {
						if (DLOG) LogExt.d(TAG, "queue");
					}
				}).setErrorCallback(mErrorCallback);
		// True means the request was sent, not that Spotify accepted it; failures arrive later
		// through mErrorCallback.
		return true;
	}

	private void updateSeekTimer(int state) {
	}

	@Override
	public Music getCurrentMusic() {
		return mCurrentMusic;
	}

	@Override
	public long getCurrentPosition() {
		return mCurrentPosition;
	}

	@Override
	public int getType() {
		return 3;
	}

	@Override
	public int getPlaybackState() {
		return mCurrentState;
	}

	@Override
	public MusicPlayInfo getMusicPlayInfo() {
		final MusicPlayInfo playInfo = new MusicPlayInfo();
		playInfo.setDeviceName(PlayerCoreUtil.getDeviceName(mContext));
		playInfo.setInputSamplingrate(44100);
		playInfo.setInputBitCount(16);
		playInfo.setInputChannels(2);
		playInfo.setOutputSamplingrate(44100);
		playInfo.setOutputChannels(2);
		playInfo.setOutputBitCount(16);
		playInfo.setDSDNativePlaying(false);
		playInfo.setLHDC(false);
		playInfo.setLHDCBps(0);
		playInfo.setStreaming(true);
		return playInfo;
	}

	@Override
	public boolean isPlaying() {
		// While disconnected this reports false, even if the last event said Spotify was playing.
		if (mSpotifyAppRemote == null) {
			return false;
		}
		return mIsPlaying;
	}

	@Override
	public void setUsbDriverEnabled(boolean enabled) {
	}

	@Override
	public void setEqualizer(NeEqualizerSettings setting) {
	}

	@Override
	public void setEqualizerEnabled(boolean enable) {
	}

	@Override
	public void setStartPosition() {
		// Restarting is a seek to 0 in Spotify; like seekTo, it does nothing while disconnected.
		seekTo(0);
	}

	@Override
	public boolean setNextMusic(String uri, MediaMetadataCompat metadata) {
		return true;
	}

	@Override
	public boolean isManaged() {
		return true;
	}

	@Override
	public void play() {
		if (DLOG) LogExt.d(TAG, "play start");
		if (mSpotifyAppRemote == null) {
			return;
		}
		// State 6 is reported at once, before Spotify answers; the next player-state event
		// replaces it with 3 or 2.
		mCurrentState = 6;
		mEventListener.onChangeState(mCurrentState);
		PlayerCoreUtil.updateDeviceName(mContext, true);
		mSpotifyAppRemote.getPlayerApi().resume()
				.setResultCallback(new CallResult.ResultCallback<Empty>() {
					@Override
					public void onResult(Empty empty) {
						if (DLOG) LogExt.d(TAG, " play finish");
					}
				}).setErrorCallback(new ErrorCallback() {
					@Override
					public void onError(Throwable throwable) {
						mErrorCallback.onError(throwable);
					}
				});
	}

	@Override
	public void seekTo(long position) {
		if (DLOG) LogExt.d(TAG, "position " + position);
		if (mSpotifyAppRemote == null) {
			return;
		}
		mSpotifyAppRemote.getPlayerApi().seekTo(position)
				.setResultCallback(new CallResult.ResultCallback<Empty>() {
					@Override
					public void onResult(Empty empty) {
						if (DLOG) LogExt.d(TAG, "seek");
					}
				}).setErrorCallback(mErrorCallback);
	}

	@Override
	public void pause() {
		if (DLOG) LogExt.d(TAG, "pause");
		if (mSpotifyAppRemote == null) {
			return;
		}
		mSpotifyAppRemote.getPlayerApi().pause()
				.setResultCallback(new CallResult.ResultCallback<Empty>() {
					@Override
					public void onResult(Empty empty) {
						if (DLOG) LogExt.d(TAG, "pause finish");
					}
				}).setErrorCallback(mErrorCallback);
	}

	@Override
	public void stepForward() {
	}

	@Override
	public void stepRewing() {
	}

	@Override
	public void next() {
		if (mSpotifyAppRemote == null) {
			return;
		}
		mSpotifyAppRemote.getPlayerApi().skipNext()
				.setResultCallback(new CallResult.ResultCallback<Empty>() {
					@Override
					public void onResult(Empty empty) {
						if (DLOG) LogExt.d(TAG, "skipNext");
					}
				}).setErrorCallback(mErrorCallback);
	}

	@Override
	public void previos() {
		if (mSpotifyAppRemote == null) {
			return;
		}
		mSpotifyAppRemote.getPlayerApi().skipPrevious()
				.setResultCallback(new CallResult.ResultCallback<Empty>() {
					@Override
					public void onResult(Empty empty) {
						if (DLOG) LogExt.d(TAG, "skipPrevious");
					}
				}).setErrorCallback(mErrorCallback);
	}

	@Override
	public void stop() {
		if (DLOG) LogExt.d(TAG, "stop");
	}

	@Override
	public void release() {
		if (DLOG) LogExt.d(TAG, "release");
		// The subscription is cancelled only if it is still live, which keeps release safe to call
		// twice.
		if (mPlayerStateSubscription != null && !mPlayerStateSubscription.isCanceled()) {
			mPlayerStateSubscription.cancel();
			mPlayerStateSubscription = null;
		}
		if (mSpotifyAppRemote != null) {
			// Disconnecting the static handle also cuts off any other instance that is using it.
			SpotifyAppRemote.disconnect(mSpotifyAppRemote);
			mSpotifyAppRemote = null;
		}
	}

	@Override
	public void playFromMedia(String newMediaId, MediaMetadataCompat metadata, Music music) {
		// DLOG is always true, so metadata must not be null or this line throws.
		if (DLOG) LogExt.d(TAG, "playFromMedia " + newMediaId
				+ " Title=" + metadata.getDescription().getTitle());
		if (mSpotifyAppRemote == null) {
			return;
		}
		// Playback starts by jumping to a track index inside the album URL, so music must carry
		// both values.
		mSpotifyAppRemote.getPlayerApi()
				.skipToIndex(music.getAlbumUrl(), music.getTrackIndex())
				.setResultCallback(new CallResult.ResultCallback<Empty>() {
					@Override
					public void onResult(Empty empty) {
						if (DLOG) LogExt.d(TAG, "Play Start");
						// The listener hears onInitialized only once Spotify accepts the skip; a
						// failure reports -1 instead.
						mEventListener.onInitialized();
					}
				}).setErrorCallback(mErrorCallback);

	}

	@Override
	public void updateSettings(MediaPlayerSetting setting) {
		if (DLOG) LogExt.d(TAG, "updateSettings ");
		if (mSpotifyAppRemote != null) {
			// Repeat is sent only on the first call or when the mode changes, which avoids a
			// Spotify request on every settings update.
			if (mLatestRepeat == null || mLatestRepeat != setting.getRepeatMode()) {
				// Map the player repeat mode to the Spotify repeat type (0: off, 1: one, 2: all)
				int repeatType = 0;
				switch (setting.getRepeatMode()) {
					case 2:
						repeatType = 2;
						break;
					case 1:
						repeatType = 1;
						break;
				}
				mSpotifyAppRemote.getPlayerApi().setRepeat(repeatType)
						.setResultCallback(new CallResult.ResultCallback<Empty>() {
							@Override
							public void onResult(Empty empty) {
								if (DLOG) LogExt.d(TAG, "mLatestRepeat Start");
							}
						}).setErrorCallback(mErrorCallback);
				mLatestRepeat = setting.getRepeatMode();
			}
			// Shuffle uses the same rule: it is sent only when the mode is first known or has
			// changed.
			if (mLatestShuffle == null || mLatestShuffle != setting.isShuffleMode()) {
				mSpotifyAppRemote.getPlayerApi().setShuffle(setting.isShuffleMode())
						.setResultCallback(new CallResult.ResultCallback<Empty>() {
							@Override
							public void onResult(Empty empty) {
								if (DLOG) LogExt.d(TAG, "mLatestRepeat Start");
							}
						}).setErrorCallback(mErrorCallback);
				mLatestShuffle = setting.isShuffleMode();
			}
		}

		// Volume is applied on every call, even when Spotify is not connected, because it goes to
		// the device's music stream.
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			// The level is the stream maximum times the volume fraction, cut down to an int; for
			// example 15 × 0.5 = 7.5 becomes 7.
			int setAudioLevel = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
					* setting.getVolume());
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setAudioLevel, 0);
		}
	}

	public static class SpotifyNotInstalledException extends RuntimeException {
	}
}
