/*
 * Adapts a swappable playback engine to the media-session layer. playFromMedia asks the listener
 * for a Music, checks that its format can be played, and has PlayerCoreSelector build a
 * PlayerCoreAdapter asynchronously, which becomes mPlayer. Engine callbacks arrive through
 * mEventListener, which updates mState and the current and queued metadata, and forwards buffers
 * and errors to the PlaybackInfoListener. Each state change is republished as a
 * PlaybackStateCompat with an action mask derived from mState. Setting changes are recorded in the
 * shared mCurrentSettings so that a player built later starts with them, and they are pushed to
 * the live player when one exists.
 */
package jp.co.zenratix.neplayer.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.io.IOException;

import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.NePlayerUtil;
import jp.co.zenratix.neplayer.util.RadiusUsbAudioProvider;
import jp.co.zenratix.player.NeAudioBuffer;
import jp.co.zenratix.player.NeEqualizerSettings;

/**
 * Player adapter that delegates playback to the player core chosen by
 * {@link PlayerCoreSelector} and reports {@link PlaybackStateCompat} changes.
 */

public class SwitchMediaPlayerAdapter extends PlayerAdapter {
    private static final String TAG = SwitchMediaPlayerAdapter.class.getSimpleName();

    private Context mContext;
    private PlaybackInfoListener mPlaybackInfoListener;
    private PlayerCoreAdapter mPlayer;
    private MediaMetadataCompat mCurrentMedia;
    /**
     * Metadata queued in the engine for gapless continuation. It is set only after the engine
     * accepts the queued track, and onNextPlaying moves it into mCurrentMedia.
     */
    private MediaMetadataCompat mNextMedia;
    /**
     * The state code most recently published. getAvailableActions and the pause bookkeeping both
     * read it.
     */
    private int mState;
    /**
     * Set whenever STOPPED is published. It makes the next playMusic rebuild the player even for
     * the same media, and playMusic then clears it.
     */
    private boolean mCurrentMediaPlayedToCompletion = false;
    /**
     * A single settings object shared by every player this adapter creates. The setters change it
     * before pushing it to the live player.
     */
    private MediaPlayerSetting mCurrentSettings;
    private PlayerCoreSelector mPlayerCoreSelector;
    /**
     * When true, the next onInitialized skips its automatic play() call. The flag is reset after
     * every initialization.
     */
    private boolean mInitDonotAutoPlay = false;

    private PlayerCoreAdapter.EventListener mEventListener = new PlayerCoreAdapter.EventListener() {

        @Override
        public void onChangeState(int state) {
            setNewState(state);
        }

        @Override
        public void onInitialized() {
            // Once the engine is ready, the following track is queued first. If no request could
            // be issued, any stale queued metadata is dropped.
            if (!setNextMusic()) {
                mNextMedia = null;
            }
            // A forced reload of a paused player sets this flag, so the rebuilt player stays
            // paused at its restored position.
            if (!mInitDonotAutoPlay)
                play();
            mInitDonotAutoPlay = false;
        }

        @Override
        public void onInputData(NeAudioBuffer buf) {
            mPlaybackInfoListener.onInputData(buf);
        }

        @Override
        public void onNextPlaying() {
            LogExt.e(TAG, "onNextPlaying metadata " + mNextMedia.toString());
            // The queued track has become the current one. Republishing the same state refreshes
            // the reported position, and a new follow-up track is queued right after.
            mCurrentMedia = mNextMedia;
            mNextMedia = null;
            setNewState(mState);
            mPlaybackInfoListener.onNextPlaying();
            setNextMusic();
        }

        @Override
        public void onOutputData(NeAudioBuffer buf) {
            mPlaybackInfoListener.onOutputData(buf);
        }

        @Override
        public void onPlaybackCompleted() {
            mPlaybackInfoListener.onPlaybackCompleted();
            setNewState(PlaybackStateCompat.STATE_PAUSED);
        }

        @Override
        public void onPlaybackError(int error) {
            mPlaybackInfoListener.onPlaybackError(error);
            setNewState(PlaybackStateCompat.STATE_PAUSED);
            // For this error code the player is released and the current media is forgotten, so
            // the next playFromMedia builds a fresh player.
            if (error == -4) {
                if (mPlayer != null) {
                    mPlayer.release();
                    mPlayer = null;
                }
                mCurrentMedia = null;
            }
        }

        @Override
        public void onSeekChanged(long pos) {
            // The engine supplies the new position, so it is published as given instead of being
            // read back from the player.
            setNewState(mState, pos);
        }

        @Override
        public void onUpdateMusic(Music music) {
            MusicLibrary.getInstance().updateMusic(mContext, music.getUrl(), music);
        }

        @Override
        public void onUpdateOutput() {
            mPlaybackInfoListener.onUpdateOutput();
        }

        @Override
        public void onUpdateSamplingrate(String url, int samplingrate, int bits) {
            Music music = MusicLibrary.getInstance().getMusic(url);
            if (music != null) {
                // The library is written only when the engine reports a rate or bit depth that
                // differs from the stored one. For example, stored 44100/16 and reported 96000/24
                // updates both values.
                if (music.getSamplingrate() != samplingrate
                        || music.getBit() != bits) {
                    LogExt.d(TAG, "onUpdateSamplingrate Change Samplingrate");
                    music.setBit(bits);
                    music.setSamplingrate(samplingrate);
                    MusicLibrary.getInstance().updateMusic(mContext, url, music);
                }
            } else {
                LogExt.d(TAG, "onUpdateSamplingrate music is NULL!");
            }
        }
    };

    public SwitchMediaPlayerAdapter(Context context, PlaybackInfoListener listener) {
        super(context);
        mContext = context;
        mPlaybackInfoListener = listener;
        // The starting volume is the device music stream level as a fraction, so a player created
        // before any volume broadcast already matches it.
        mCurrentSettings = MediaPlayerSetting.newBuilder()
                .setVolume(getDeviceMasterVolume()).build();
        mPlayer = null;
        mPlayerCoreSelector = new PlayerCoreSelector(mContext, mEventListener);

        // Volume, wired headset and Bluetooth A2DP connection broadcasts all go to
        // mVolumeReceiver, which keeps the volume in mCurrentSettings current.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        iFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        iFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        mContext.registerReceiver(mVolumeReceiver, iFilter);
    }

    private final BroadcastReceiver mVolumeReceiver = new BroadcastReceiver() {
        // This handler is bound to the thread that constructs the receiver and is used to debounce
        // bursts of volume broadcasts.
        private Handler mVolumeChangeHandler = new Handler();
        // Holds the volume from the latest broadcast, or -1 once that volume has been reported.
        private float mOldVolume = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                final float volume = getDeviceMasterVolume();
                // The debounce delay is 50 ms, stretched to 200 ms while the USB audio provider is
                // open.
                int time = 50;
                if (RadiusUsbAudioProvider.getInstance().isOpened()) {
                    time = 200;
                }
                // Each delayed task reports only if no later broadcast has replaced mOldVolume.
                // With broadcasts of 0.4 and then 0.5 inside the delay, the 0.4 task sees 0.5 and
                // returns, while the 0.5 task reports and resets the field to -1. Two broadcasts
                // of the same 0.5 report once, because the second task finds -1.
                mVolumeChangeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mOldVolume != volume) {
                            return;
                        }
                        mOldVolume = -1;
                        mPlaybackInfoListener.onVolumeChange(volume);
                    }
                }, time);
                // The stored setting changes at once; only the listener notification is delayed.
                mCurrentSettings.setVolume(volume);
                mOldVolume = volume;
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                float volume = getDeviceMasterVolume();
                mCurrentSettings.setVolume(volume);
                mPlaybackInfoListener.onVolumeChange(volume);
            } else if ("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED"
                    .equals(action)) {
                int state = intent.getIntExtra(
                        "android.bluetooth.profile.extra.STATE", 0);
                switch (state) {
                    case 0: // BluetoothProfile.STATE_DISCONNECTED:
                        // After a disconnect the stream volume is sampled four times, at 500, 750,
                        // 1000 and 1250 ms. Each sample stores and reports the level read at that
                        // moment.
                        int wait = 500;
                        while (wait < 1500) {
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                public void run() {
                                    float volume = getDeviceMasterVolume();
                                    mCurrentSettings.setVolume(volume);
                                    mPlaybackInfoListener.onVolumeChange(volume);
                                }
                            }, wait);
                            wait += 250;
                        }
                        break;
                }
            }
        }
    };

    @PlaybackStateCompat.Actions
    private long getAvailableActions() {
        long actions = PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        switch (mState) {
            case PlaybackStateCompat.STATE_STOPPED:
                actions |= PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PAUSE;
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                actions |= PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_SEEK_TO;
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                actions |= PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_STOP;
                break;
            default:
                actions |= PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_PAUSE;
        }
        return actions;
    }

    /**
     * Returns the music stream volume divided by its maximum, in the range 0 to 1; for example, 7
     * of 15 gives about 0.467. A zero maximum or a missing AudioManager yields 0 instead of a
     * division.
     */
    private float getDeviceMasterVolume() {
        AudioManager audio = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (max == 0) return 0;
            return (float)audio.getStreamVolume(AudioManager.STREAM_MUSIC) / max;
        }
        return 0;
    }

    /**
     * Starts a track. The live player is reused when the media is unchanged; otherwise it is
     * released and PlayerCoreSelector is asked for a new one. doForcePlay always rebuilds, and an
     * unplayable format returns without doing anything.
     */
    private void playMusic(Music music,
                           final MediaMetadataCompat metadata,
                           boolean doForcePlay) throws IOException {
        if (!NePlayerUtil.canPlaySamplingRate(mContext,
                music.getSamplingrate(), music.getBit(),
                music.getFormatType(),
                NePlayerUtil.CanPlayOption.fromMusic(music))) {
            return;
        }

        mInitDonotAutoPlay = false;
        boolean newMedia = doForcePlay || mCurrentMedia == null;
        if (!newMedia) {
            String currentMediaId = mCurrentMedia.getDescription().getMediaId();
            String newMediaId = metadata.getDescription().getMediaId();
            // In managed mode the player may have advanced on its own. The comparison is therefore
            // against the URL of the music it is actually playing, not against mCurrentMedia.
            if (isManaged() && mPlayer != null) {
                Music current = mPlayer.getCurrentMusic();
                newMedia = newMediaId != null && !newMediaId.equals(current.getUrl());
            } else {
                newMedia = currentMediaId == null || !currentMediaId.equals(newMediaId);
            }
        } else {
            // A forced rebuild of a player that is not playing must not start playback when the
            // new player initializes.
            if (!isPlaying() && doForcePlay) {
                mInitDonotAutoPlay = true;
            }
        }
        if (mCurrentMediaPlayedToCompletion) {
            // After a stop, force a reload of the media file for playback.
            newMedia = true;
            mCurrentMediaPlayedToCompletion = false;
        }

        // For the same media, an idle player is resumed and a playing one is left alone. With no
        // player there is nothing to resume.
        if (!newMedia) {
            if (getCurrentPlayer() == null) {
                return;
            }
            if (!isPlaying()) play();
            return;
        }

        // モード変更の際などに、快適に再生させるためポジション位置を維持する
        long lastPosition = -1;
        // Position is carried over only for forced rebuilds. It must be read before release()
        // discards the player; -1 means start from the beginning.
        if (getCurrentPlayer() != null && doForcePlay) {
            lastPosition = mPlayer.getCurrentPosition();
        }
        release();
        final long lastPos = lastPosition;
        // Creation is asynchronous. mCurrentMedia and mPlayer are replaced only in onCompleted, so
        // getCurrentPlayer returns null between release() and that callback.
        mPlayerCoreSelector.createPlayer(music, mCurrentSettings,
                new PlayerCoreSelector.Callback() {
                    @Override
                    public void onCompleted(PlayerCoreAdapter created,
                                            PlayerCoreAdapter current,
                                            String url, Music music) {
                        // Any player the selector still reports as current is released before the
                        // new one is installed.
                        if (current != null) {
                            current.release();
                        }

                        // Audio focus management is disabled for core types 2 and 3 and enabled
                        // for all others.
                        int type = created.getType();
                        if (type != 2 && type != 3) {
                            setManageAudioFocus(true);
                        } else {
                            setManageAudioFocus(false);
                        }

                        LogExt.d(TAG, "createPlayer onCompleted metadata " + metadata.toString());
                        mCurrentMedia = metadata;
                        mPlayer = created;
                        // playFromMedia on the core leads to onInitialized, which queues the next
                        // track and starts playback unless mInitDonotAutoPlay is set. The seek
                        // restores the captured position.
                        mPlayer.playFromMedia(url, metadata, music);
                        if (lastPos != -1) {
                            mPlayer.seekTo(lastPos);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        LogExt.e(TAG, "onError=" + error.getMessage());
                        mCurrentMedia = null;
                        // The error reaches the listener 500 ms later on the main thread: -5 for
                        // the not-installed exception checked below, and -3 for any other failure.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (error instanceof SpotifyPlayerCoreAdapter.SpotifyNotInstalledException) {
                                    mPlaybackInfoListener.onPlaybackError(-5);
                                } else {
                                    mPlaybackInfoListener.onPlaybackError(-3);
                                }
                            }
                        }, 500);
                    }
                });
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void setNewState(int newPlayerState) {
        setNewState(newPlayerState, -1);
    }

    /**
     * Publishes a state. A pos of -1 means the live position is read, or 0 when there is no
     * player. Publishing STOPPED marks the media for a reload on the next playMusic.
     */
    private void setNewState(int newPlayerState, long pos) {
        mState = newPlayerState;

        if (mState == PlaybackStateCompat.STATE_STOPPED) {
            mCurrentMediaPlayedToCompletion = true;
        }

        if (pos == -1) {
            PlayerCoreAdapter player = getCurrentPlayer();
            pos = player != null ? player.getCurrentPosition() : 0;
        }

        final PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        stateBuilder.setActions(getAvailableActions());
        // Speed is reported as 1.0 with the current elapsedRealtime as the update time, which lets
        // session clients extrapolate the position.
        stateBuilder.setState(mState, pos, 1.0f, SystemClock.elapsedRealtime());

        mPlaybackInfoListener.onPlaybackStateChange(stateBuilder.build());
    }

    @Override
    public boolean isPlaying() {
        PlayerCoreAdapter player = getCurrentPlayer();
        if (player == null) return false;

        return player.isPlaying();
    }

    @Override
    protected void onPlay() {
        PlayerCoreAdapter player = getCurrentPlayer();
        if (player == null) return;

        player.play();
        setNewState(PlaybackStateCompat.STATE_PLAYING);
    }

    @Override
    protected void onPause(boolean force) {
        PlayerCoreAdapter player = getCurrentPlayer();
        if (player == null) return;

        // If the engine is already paused but mState says otherwise, PAUSED is republished to
        // resync the state without calling pause.
        if (!player.isPlaying()) {
            if (mState != PlaybackStateCompat.STATE_PAUSED) {
                LogExt.d(TAG, "Force update pause state.");
                setNewState(PlaybackStateCompat.STATE_PAUSED);
            }
            return; //既に一時停止中なら何もしない
        }

        // Managed players ignore a forced pause and keep playing.
        if (player.isManaged() && force) {
            return;
        }

        player.pause();
        setNewState(PlaybackStateCompat.STATE_PAUSED);
    }

    @Override
    protected void onStop() {
        // STOPPED is published even when there is no player, and this also flags the media for a
        // reload.
        setNewState(PlaybackStateCompat.STATE_STOPPED);
        PlayerCoreAdapter player = getCurrentPlayer();
        if (player == null) return;

        player.stop();
    }

    @Override
    public void seekTo(long position) {
        PlayerCoreAdapter player = getCurrentPlayer();
        if (player == null) return;

        player.seekTo(position);
    }

    @Override
    public void playFromMedia(MediaMetadataCompat metadata) {
        // The listener maps metadata to a Music, and null means there is nothing to play. Failures
        // from playMusic are logged and swallowed.
        Music music = mPlaybackInfoListener.requireMusic(metadata);
        if (music == null) {
            return;
        }

        try {
            playMusic(music, metadata, false);
        } catch (Exception e) {
            LogExt.printStackTrace(e);
            LogExt.e(TAG, "Failed open player.");
        }
    }

    @Override
    public MediaMetadataCompat getCurrentMedia() {
        // In managed mode the player controls what is playing, so the stored metadata may be stale
        // and none is returned.
        if (isManaged()) return null;

        return mCurrentMedia;
    }

    //
    // Original methods
    //
    public Music getCurrentMusic() {
        // Managed players report their own current music. Otherwise the music is resolved from
        // mCurrentMedia through the listener.
        if (isManaged()) {
            PlayerCoreAdapter player = getCurrentPlayer();
            if (player != null) {
                return player.getCurrentMusic();
            }
        }

        if (mCurrentMedia == null) return null;
        return mPlaybackInfoListener.requireMusic(mCurrentMedia);
    }

    public PlayerCoreAdapter getCurrentPlayer() {
        return mPlayer;
    }

    public long getCurrentPosition() {
        PlayerCoreAdapter player = getCurrentPlayer();
        if (player == null) return 0;

        return player.getCurrentPosition();
    }

    public MusicPlayInfo getMusicPlayInfo() {
        PlayerCoreAdapter player = getCurrentPlayer();
        // Without a player, an empty MusicPlayInfo is returned rather than null.
        if (player == null) return new MusicPlayInfo();

        return player.getMusicPlayInfo();
    }

    public boolean isManaged() {
        PlayerCoreAdapter player = getCurrentPlayer();
        if (player == null) return false;

        return player.isManaged();
    }

    public boolean next() {
        PlayerCoreAdapter player = getCurrentPlayer();
        // Skipping is delegated only to managed players. A return of false means no skip was
        // performed here.
        if (player != null && player.isManaged()) {
            player.next();
            return true;
        }
        return false;
    }

    public boolean previous() {
        PlayerCoreAdapter player = getCurrentPlayer();
        if (player != null && player.isManaged()) {
            player.previos();
            return true;
        }
        return false;
    }

    public void stepForward() {
        PlayerCoreAdapter player = getCurrentPlayer();
        if (player == null) return;

        player.stepForward();
    }

    public void stepRewing() {
        PlayerCoreAdapter player = getCurrentPlayer();
        if (player == null) return;

        player.stepRewing();
    }

    public void setDoPPlaying(boolean play) {
        // Like most setters below, this records the value in mCurrentSettings first so a player
        // created later inherits it, then pushes the whole settings object to the live player.
        mCurrentSettings.setDoPPlaying(play);
        PlayerCoreAdapter player = getCurrentPlayer();
        if (player != null) {
            player.updateSettings(mCurrentSettings);
        }
    }

    public void setEqualizerEnabled(boolean enable) {
        // Equalizer changes reach the player through dedicated calls rather than through
        // updateSettings.
        mCurrentSettings.setEqualizerEnabled(enable);
        PlayerCoreAdapter player = getCurrentPlayer();
        if (player == null) return;

        player.setEqualizerEnabled(enable);
    }

    public void setEqualizer(NeEqualizerSettings settings) {
        mCurrentSettings.setEqualizer(settings);
        PlayerCoreAdapter player = getCurrentPlayer();
        if (player == null) return;

        player.setEqualizer(settings);
    }

    public void setFade(boolean fadeEnable) {
        mCurrentSettings.setFade(fadeEnable);
        PlayerCoreAdapter player = getCurrentPlayer();
        if (player != null) {
            player.updateSettings(mCurrentSettings);
        }
    }

    public void setLHDCBps(int lhdc_bps) {
        mCurrentSettings.setLHDCBps(lhdc_bps);
        PlayerCoreAdapter player = getCurrentPlayer();
        if (player != null) {
            player.updateSettings(mCurrentSettings);
        }
    }

    public void setLooping(boolean looping) {
        mCurrentSettings.setLooping(looping);
        PlayerCoreAdapter player = getCurrentPlayer();
        if (player != null) {
            player.updateSettings(mCurrentSettings);
        }
    }

    public void setMaxDacSamplingrate(int maxSamplingrate) {
        mCurrentSettings.setMaxDacSamplingrate(maxSamplingrate);
        PlayerCoreAdapter player = getCurrentPlayer();
        if (player != null) {
            player.updateSettings(mCurrentSettings);
        }
    }

    public void setMediaPlayerMode(boolean mediaPlayerMode) {
        // Besides updating settings, a mode change force-reloads the current track for core types
        // 0 and 4. The reload goes through the doForcePlay path of playMusic, so position and
        // paused state are kept.
        mCurrentSettings.setMediaPlayerMode(mediaPlayerMode);
        PlayerCoreAdapter player = getCurrentPlayer();
        if (player != null) {
            player.updateSettings(mCurrentSettings);
            MediaMetadataCompat metadata = mCurrentMedia;
            Music music = mPlaybackInfoListener.requireMusic(metadata);
            if (music != null && metadata != null) {
                int type = player.getType();
                if (type == 0 || type == 4) {
                    try {
                        playMusic(music, metadata, true);
                    } catch (IOException e) {
                        LogExt.printStackTrace(e);
                    }
                }
            }
        }
    }

    /**
     * Asks the selector for a player for the listener's next track so it can be queued for gapless
     * playback. It returns true once the request is issued, not when queuing succeeds. It returns
     * false when there is no player, no next item, no Music, or an unplayable format.
     */
    public boolean setNextMusic() {
        final PlayerCoreAdapter currentPlayer = getCurrentPlayer();
        if (currentPlayer == null) return false;

        final MediaMetadataCompat nextMetaData = mPlaybackInfoListener.requireNext();
        if (nextMetaData == null) return false;

        Music music = mPlaybackInfoListener.requireMusic(nextMetaData);
        if (music == null) return false;

        if (!NePlayerUtil.canPlaySamplingRate(mContext, music.getSamplingrate(),
                music.getBit(), music.getFormatType(),
                NePlayerUtil.CanPlayOption.fromMusic(music))) {
            return false;
        }

        mPlayerCoreSelector.nextPlayer(music, mCurrentSettings, currentPlayer, new PlayerCoreSelector.Callback() {
            @Override
            public void onCompleted(PlayerCoreAdapter created, PlayerCoreAdapter current, String url, Music music) {
                // The track is queued only when the selector returns a core of the same type as
                // the running one and that core accepts it; only then is mNextMedia set. Errors
                // are only logged.
                if (current != null && created.getType() == current.getType()) {
                    if (created.setNextMusic(url, nextMetaData)) {
                        mNextMedia = nextMetaData;
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                LogExt.e(TAG, error.getMessage());
            }
        });
        return true;
    }

    public void setRepeatMode(int repeatMode) {
        mCurrentSettings.setRepeatMode(repeatMode);
        PlayerCoreAdapter player = getCurrentPlayer();
        if (player != null) {
            player.updateSettings(mCurrentSettings);
        }
    }

    public void setResamplingMode(int mode) {
        mCurrentSettings.setResamplingMode(mode);
        PlayerCoreAdapter player = getCurrentPlayer();
        if (player != null) {
            player.updateSettings(mCurrentSettings);
        }
    }

    public void setShuffleMode(boolean shuffleMode) {
        mCurrentSettings.setShuffleMode(shuffleMode);
        PlayerCoreAdapter player = getCurrentPlayer();
        if (player != null) {
            player.updateSettings(mCurrentSettings);
        }
    }

    public void setStartPosition() {
        PlayerCoreAdapter player = getCurrentPlayer();
        if (player == null) return;

        player.setStartPosition();
    }

    public void setUsbDriver(boolean enable) {
        // Disabling first issues a forced pause, which managed players ignore. It then turns the
        // driver off in the player and closes the USB provider.
        if (!enable) {
            onPause(true);
        }

        PlayerCoreAdapter player = getCurrentPlayer();
        if (!enable) {
            if (player != null) {
                player.setUsbDriverEnabled(enable);
            }

            RadiusUsbAudioProvider.getInstance().close(mContext);

        } else {
            // Enabling rescans USB and turns the driver on in the player only if the provider ends
            // up open.
            RadiusUsbAudioProvider.getInstance().checkUSB();
            if (RadiusUsbAudioProvider.getInstance().isOpened()) {
                if (player != null) {
                    player.setUsbDriverEnabled(enable);
                }
            }
        }
    }

    @Override
    public void setVolume(float gain) {
        // The gain is stored in the shared settings. A later volume or headset broadcast
        // overwrites it with the device stream level.
        mCurrentSettings.setVolume(gain);
        PlayerCoreAdapter player = getCurrentPlayer();
        if (player != null) {
            player.updateSettings(mCurrentSettings);
        }
    }
}
