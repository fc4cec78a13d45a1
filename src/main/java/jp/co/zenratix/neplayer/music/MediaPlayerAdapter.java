/*
 * Plays one track at a time through an NeMediaPlayer and reports each state it sets to a
 * PlaybackInfoListener as a PlaybackStateCompat. playFromMedia maps the metadata to a Music. It
 * then resumes the existing player when the media id is unchanged, or releases it and builds a new
 * player from the cached settings (looping, fade, resampling, DAC rate, DoP, volume) and prepares
 * it asynchronously. Once that player is initialized, the next track is queued and playback
 * starts, and gapless transitions promote mNextMedia to current in onNextPlaying. The setters
 * cache their value so new players inherit it, and also apply it to the live player when one
 * exists. Stopping releases the player, after which player-dependent calls return early until
 * playFromMedia builds another.
 */
package jp.co.zenratix.neplayer.music;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.io.File;
import java.io.IOException;

import jp.co.zenratix.nelhdclibrary.NeLHDCAudioOutput;
import jp.co.zenratix.nelhdclibrary.NeLHDCManager;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.spotify.SpotifyUtils;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.NePlayerUtil;
import jp.co.zenratix.neplayer.util.RadiusUsbAudioProvider;
import jp.co.zenratix.nespotifylibrary.NeSpotifyAudioDecoderFactory;
import jp.co.zenratix.nespotifylibrary.NeSpotifyAudioManager;
import jp.co.zenratix.nespotifylibrary.NeSpotifyMediaSource;
import jp.co.zenratix.player.NeAudioBuffer;
import jp.co.zenratix.player.NeAudioConvertStrategy;
import jp.co.zenratix.player.NeAudioDecoderFactory;
import jp.co.zenratix.player.NeAudioFormat;
import jp.co.zenratix.player.NeAudioOutput;
import jp.co.zenratix.player.NeDefaultAudioOutputFactory;
import jp.co.zenratix.player.NeFileMediaSource;
import jp.co.zenratix.player.NeMediaPlayer;
import jp.co.zenratix.player.NeMediaSource;
import jp.co.zenratix.player.NeMetaData;
import jp.co.zenratix.player.NePlaybackState;

@Deprecated
public class MediaPlayerAdapter extends PlayerAdapter {

    /**
     * Used for system services, preferences, the music library and streaming configuration.
     */
    private Context mContext;

    /**
     * The current media.
     */
    private MediaMetadataCompat mCurrentMedia;

    /**
     * The underlying media player, or null once released.
     */
    private NeMediaPlayer mMediaPlayer;

    /**
     * The listener for applying all our state changes to the {@link android.support.v4.media.session.MediaSessionCompat}
     */
    private PlaybackInfoListener mPlaybackInfoListener;

    /**
     * The current playback state.
     */
    private int mState;

    /**
     * Indicates whether the current media has been played to completion.
     */
    private boolean mCurrentMediaPlayedToCompletion;

    /**
     * Null means the volume is not known yet. getSystemOrSoftwareVolume fills it from the stream
     * volume, while setVolume and player volume events overwrite it.
     */
    private Float mVolume = null;

    /**
     * Only streaming-service tracks get a dedicated decoder factory; for local files this returns
     * null, and that null is what is passed to setAudioDecoderFactory.
     */
    private static NeAudioDecoderFactory createAudioDecoderFactory(Music music) {
        if (music.isStreamingService()) {
            return new NeSpotifyAudioDecoderFactory();
        } else {
            return null;
        }
    }

    /**
     * Prefers the cached volume. Otherwise it derives current divided by max for STREAM_MUSIC and
     * caches it: for example, 6 of 15 gives 0.4. When there is no AudioManager or max is 0, it
     * returns 0 without caching, so the next call tries again.
     */
    private float getSystemOrSoftwareVolume() {
        if (mVolume != null) {
            return mVolume;
        }

        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (max == 0) {
                return 0.0f;
            } else {
                int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                mVolume = (float) current / (float) max;
            }
        } else {
            return 0.0f;
        }
        return mVolume;
    }
    /**
     * Null while nothing is loaded; otherwise the listener maps the current metadata to its Music
     * entry.
     */
    public Music getCurrentMusic() {
        if (mCurrentMedia == null) {
            return null;
        } else {
            return mPlaybackInfoListener.requireMusic(mCurrentMedia);
        }
    }

    /**
     * Applies every cached setting before prepareAsync so the new player starts with them. If
     * prepareAsync throws, the half-built player is released and the exception rethrown, so the
     * caller never receives it. The streaming callback is registered on each creation, and release
     * removes it.
     */
    private NeMediaPlayer mediaPlayerInstance(Music music,
                                              NeMediaPlayer.OnPrepareListener prepareListener) throws IllegalStateException, IOException {

        LogExt.e("createMediaPlayer url =" + music.getUrl());
        final NeMediaPlayer mediaPlayer = new NeMediaPlayer(mContext);
        music.getUrl();

        mediaPlayer.setLooping(mLooping);
        mediaPlayer.setFadeInOut(mFade);
        mediaPlayer.setResamplingMode(mResamplingMode);
        mediaPlayer.setMaxDacSamplingrate(mMaxDacSamplingrate);
        mediaPlayer.setDoPPlaying(mDopPlaying);
        mediaPlayer.setMasterVolume(getSystemOrSoftwareVolume());
        mediaPlayer.setAudioDecoderFactory(createAudioDecoderFactory(music));
        // This factory routes output to LHDC whenever the LHDC manager is open at output creation
        // time.
        mediaPlayer.setAudioOutputFactory(new AutoSelectorAudioOutputFactory());

        // The LHDC data rate is reread from preferences each time a player is built; setLHDCBps
        // changes it afterwards.
        NeLHDCManager.getInstance().setDataRate(AppPreferenceManager.sharedManager(mContext).getLHDCCodecBPS("HP-H100BT"));
        final RadiusUsbAudioProvider audioProvider = RadiusUsbAudioProvider.getInstance();
        // The USB device is attached only when the provider reports it open; otherwise the player
        // keeps its default output.
        if (audioProvider.isOpened()) {
            mediaPlayer.setUsbOutput(audioProvider.getUsbAudioDevice());
        }

        try {
            mediaPlayer.prepareAsync(musicToMediaSource(mContext, music, mLooping), null, prepareListener);
        } catch (IOException | RuntimeException e) {
            mediaPlayer.release();
            throw e;
        }

        mediaPlayer.setOnPlaybackDataListener(new NeMediaPlayer.OnPlaybackDataListener() {
            @Override
            public void onPlaybackInputData(NeAudioBuffer audioBuffer) {
                // Only float-format buffers reach the listener; integer buffers are dropped here,
                // and the output callback below does the same.
                if(!audioBuffer.getAudioFormat().isFloat()) {
                    return;
                }
                mPlaybackInfoListener.onInputData(audioBuffer);
            }

            @Override
            public void onPlaybackOutputData(NeAudioBuffer audioBuffer) {
                if(!audioBuffer.getAudioFormat().isFloat()) {
                    return;
                }
                mPlaybackInfoListener.onOutputData(audioBuffer);
            }
        });

        mediaPlayer.setOnPlayerEventListener(new NeMediaPlayer.OnPlayerEventListener() {
            @Override
            public void onChangeMetaData(NeMediaPlayer player, NeMetaData metaData) {
                // Republishes the unchanged state so the listener gets a fresh position and action
                // set after new metadata.
                setNewState(mState);
            }

            @Override
            public void onChangeVolumeListener(NeMediaPlayer player, float level) {
                mVolume = level;
                mPlaybackInfoListener.onVolumeChange(level);
            }

            @Override
            public void onLoop(NeMediaPlayer mediaPlayer) {
                // A loop restarts the position, so the same state is republished with the player's
                // new position.
                setNewState(mState);
            }

            @Override
            public void onNextPlaying(NeMediaPlayer mediaPlayer, NeMetaData metaData) {
                // Gapless switch: the queued track becomes current before the listener is told.
                // setNextMusic then queues the one after it, and if that fails, mNextMedia stays
                // null.
                mCurrentMedia = mNextMedia;
                mNextMedia = null;

                setNewState(mState);
                mPlaybackInfoListener.onNextPlaying();
                setNextMusic();
            }

            @Override
            public void onSeekChanged(NeMediaPlayer mediaPlayer, long positionMS, boolean isFinished) {
                // Any seek callback clears the flag, but state is published only once the seek
                // finishes, using the reported position instead of querying the player.
                if (mSeeking) {
                    mSeeking = false;
                }

                if (isFinished) {
                    setNewState(mState, positionMS);
                }
            }

            @Override
            public void onPlaybackStateChanged(NeMediaPlayer mediaPlayer, NePlaybackState playbackState) {

            }

            @Override
            public void onPlaybackCompleted(NeMediaPlayer mediaPlayer) {
                // Completion is published as PAUSED, not STOPPED, so
                // mCurrentMediaPlayedToCompletion is not set here; only STATE_STOPPED sets it.
                mPlaybackInfoListener.onPlaybackCompleted();
                setNewState(PlaybackStateCompat.STATE_PAUSED);
            }
        });

        NeSpotifyAudioManager.getInstance().addCallback(mSpotifyPlaybackCallback);
        return mediaPlayer;
    }


    /**
     * Only onMetaDataChanged acts. It copies the stream's bit depth and sampling rate into the
     * library entry keyed by the playback token, and ignores tokens the library does not know.
     */
    private NeSpotifyAudioManager.PlaybackCallback mSpotifyPlaybackCallback = new NeSpotifyAudioManager.PlaybackCallback() {
        @Override
        public void onInitialized() {

        }

        @Override
        public void onError(com.spotify.sdk.android.player.Error error) {

        }

        @Override
        public void onTrackChanged(String playbackTokenOfMediaSource, NeAudioFormat format) {
        }

        @Override
        public void onMetaDataChanged(String playbackTokenOfMediaSource, NeMetaData metaData) {
            Music m = MusicLibrary.getInstance().getMusic(playbackTokenOfMediaSource);
            if(m != null) {
                m.setBit(metaData.getBitCount());
                m.setSamplingrate(metaData.getSamplingrate());
                MusicLibrary.getInstance().updateMusic(mContext, playbackTokenOfMediaSource, m);
            }
        }
    };

    private final String TAG = MediaPlayerAdapter.class.getSimpleName();

    /**
     * Set true just before each seek request and cleared in onSeekChanged.
     */
    private boolean mSeeking = false;
    private boolean mFade = false;
    private boolean mLooping = false;
    private int mResamplingMode = 0;
    private int mMaxDacSamplingrate = -1;
    private boolean mDopPlaying = false;

    /**
     * Creates an unprepared player right away, so setters and play calls have a target before the
     * first playFromMedia, which releases it when it loads a track.
     */
    public MediaPlayerAdapter(Context context, PlaybackInfoListener listener) {
        super(context);
        mMediaPlayer = new NeMediaPlayer(context);
        mContext = context;
        mPlaybackInfoListener = listener;
    }

    /**
     * Caching the value means players built later start at this volume instead of the system
     * stream volume.
     */
    @Override
    public void setVolume(float volume) {
        mVolume = volume;
        if (mMediaPlayer != null) {
            mMediaPlayer.setMasterVolume(volume);
        }
    }

    public void setFade(boolean fade) {
        this.mFade = fade;
        if (mMediaPlayer != null) {
            mMediaPlayer.setFadeInOut(fade);
        }
    }

    /**
     * While looping, the queued next source is cleared so the current track repeats instead of
     * advancing. Turning looping off queues the next track again. The streaming source receives
     * the flag too, because it is given looping separately in musicToMediaSource.
     */
    public void setLooping(boolean looping) {
        this.mLooping = looping;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);

            if (looping) {
                mMediaPlayer.setNextMediaSource(null);
            } else {
                setNextMusic();
            }

            NeMediaSource mediaSource = mMediaPlayer.getCurrentMediaSource();
            if (mediaSource instanceof NeSpotifyMediaSource) {
                ((NeSpotifyMediaSource) mediaSource).setLooping(looping);
            }
        }
    }

    /**
     * Returns true only when a next track was queued. That needs a live player, a next item from
     * the listener, a Music for it, and a sampling rate the device can play. mNextMedia changes
     * only on success, so a failed call leaves any earlier value in place.
     */
    public boolean setNextMusic() {
        if (mMediaPlayer == null) {
            return false;
        }

        boolean result = false;
        MediaMetadataCompat next = mPlaybackInfoListener.requireNext();
        if (next == null) {
            return false;
        }

        Music music = mPlaybackInfoListener.requireMusic(next);
        if (music == null) {
            return result;
        }
        if (!NePlayerUtil.canPlaySamplingRate(mContext, music.getSamplingrate(), music.getBit(), music.getFormatType(), NePlayerUtil.CanPlayOption.fromMusic(music))) {
            return result;
        }

        try {
            // Streaming tracks are appended to the shared streaming source's URI list instead of
            // being set as the player's next media source.
            if (music.isStreamingService()) {
                NeSpotifyMediaSource.sharedSource().addUri(music.getUrl());
            } else {
                mMediaPlayer.setNextMediaSource(musicToMediaSource(mContext, music, mLooping));
            }
            result = true;
            mNextMedia = next;
        } catch (IOException e) {
            // A failed file open is only printed; the method then returns false and playback
            // continues without a queued track.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Metadata of the track queued for gapless playback; onNextPlaying moves it into
     * mCurrentMedia.
     */
    private MediaMetadataCompat mNextMedia = null;

    /**
     * Streaming music always yields the one shared source, reconfigured and started on the track's
     * URI, so every streaming track reuses the same object. Local music is opened as a file at the
     * path returned by getUrl.
     */
    private static NeMediaSource musicToMediaSource(Context context,
                                                    Music music,
                                                    boolean looping) throws IOException {
        String url = music.getUrl();
        if (music.isStreamingService()) {
            NeSpotifyMediaSource spotify = NeSpotifyMediaSource.sharedSource();
            spotify.setConfig(SpotifyUtils.createConfig(context));
            spotify.startUri(music.getUrl());
            spotify.setLooping(looping);
            return spotify;
        } else {
            return new NeFileMediaSource(new File(url));
        }
    }

    public void setDoPPlaying(boolean doPPlaying) {
        mDopPlaying = doPPlaying;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDoPPlaying(doPPlaying);
        }
    }

    public void setResamplingMode(int resamplingMode) {
        mResamplingMode = resamplingMode;
        if (mMediaPlayer != null) {
            mMediaPlayer.setResamplingMode(mResamplingMode);
        }
    }

    public void setMaxDacSamplingrate(int maxDacSamplingrate) {
        mMaxDacSamplingrate = maxDacSamplingrate;
        if (mMediaPlayer != null) {
            mMediaPlayer.setMaxDacSamplingrate(maxDacSamplingrate);
        }
    }

    /**
     * Setting the rate already in use does nothing. Otherwise the manager gets the new rate and
     * the live player is restarted so output picks it up.
     */
    public void setLHDCBps(int bps) {
        if (NeLHDCManager.getInstance().getDataRate() != bps) {
            NeLHDCManager.getInstance().setDataRate(bps);
            if (mMediaPlayer != null) {
                mMediaPlayer.restart(true);
            }
        }
    }

    @Override
    public MediaMetadataCompat getCurrentMedia() {
        return mCurrentMedia;
    }

    @Override
    public boolean isPlaying() {
        if (mMediaPlayer == null) {
            return false;
        } else {
            return mMediaPlayer.isPlaying();
        }
    }

    /**
     * The USB device is checked again on every play because it may have been opened after the
     * player was built.
     */
    @Override
    protected void onPlay() {
        if (mMediaPlayer == null) {
            return;
        }

        RadiusUsbAudioProvider audioProvider = RadiusUsbAudioProvider.getInstance();
        if (audioProvider.isOpened()) {
            mMediaPlayer.setUsbOutput(audioProvider.getUsbAudioDevice());
        }

        mMediaPlayer.setPlayWhenReady(true);
        setNewState(PlaybackStateCompat.STATE_PLAYING);
    }

    /**
     * Pausing a player that is not playing returns early, so no PAUSED state is published then.
     */
    @Override
    protected void onPause(boolean f) {
        if (mMediaPlayer == null) {
            return;
        } else if (!mMediaPlayer.isPlaying()) {
            return;
        }

        mMediaPlayer.setPlayWhenReady(false);

        setNewState(PlaybackStateCompat.STATE_PAUSED);
    }

    /**
     * State is published before release, while the player still exists, so the reported position
     * comes from the player instead of falling back to 0.
     */
    @Override
    protected void onStop() {
        setNewState(PlaybackStateCompat.STATE_STOPPED);
        release();
    }

    /**
     * Streaming sources use a plain seekTo; local files use smoothSeekTo.
     */
    @Override
    public void seekTo(long position) {
        if (mMediaPlayer == null) {
            return;
        }

        mSeeking = true;

        if (mMediaPlayer.getCurrentMediaSource() instanceof NeSpotifyMediaSource) {
            mMediaPlayer.seekTo(position);
        } else {
            mMediaPlayer.smoothSeekTo(position);
        }
    }

    /**
     * The step is 1% of the duration but at least 1500 ms. For 300000 ms the step is 3000 ms; for
     * 100000 ms, 1% is 1000, so 1500 is used. The target is clamped to the duration.
     */
    public void stepForward() {
        if (mMediaPlayer == null) {
            return;
        }

        long position = mMediaPlayer.getCurrentPosition();
        long duration = mMediaPlayer.getDuration();
        long step = Math.max(1500, (long) (duration * 0.01f));

        position += step;
        position = Math.min(position, duration);

        mSeeking = true;
        mMediaPlayer.smoothSeekTo(position);
    }

    /**
     * Uses the same step rule as stepForward, clamping at 0 so a rewind near the start lands on
     * the beginning.
     */
    public void stepRewing() {
        if (mMediaPlayer == null) {
            return;
        }

        long position = mMediaPlayer.getCurrentPosition();
        long duration = mMediaPlayer.getDuration();
        long step = Math.max(1500, (long) (duration * 0.01f));

        position -= step;
        position = Math.max(position, 0);

        mSeeking = true;
        mMediaPlayer.smoothSeekTo(position);
    }

    /**
     * The player reference is nulled, which makes later calls return early. The streaming callback
     * is removed even when no player existed.
     */
    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        NeSpotifyAudioManager.getInstance().removeCallback(mSpotifyPlaybackCallback);
    }

    /**
     * Set the latest playback state and publish it, with the current player
     * position, to the playback info listener.
     */
    private void setNewState(@PlaybackStateCompat.State int state) {

        // The unknown-position sentinel makes the overload below read the position from the
        // player.
        long currentPosition = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;

        setNewState(state, currentPosition);
    }

    /**
     * Records the state that getAvailableActions reads. STATE_STOPPED sets the completion flag,
     * which forces the next playMusic call to reload even the same media id. An unknown position
     * becomes the player's position, or 0 without a player, and playback speed is always reported
     * as 1.0 with an elapsed-realtime timestamp.
     */
    private void setNewState(@PlaybackStateCompat.State int state, long currentPosition) {
        // Update the member variable so we know what state the NeMediaPlayer is in.
        mState = state;

        if (state == PlaybackStateCompat.STATE_STOPPED) {
            mCurrentMediaPlayedToCompletion = true;
        }

        if (currentPosition == PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN) {
            if (mMediaPlayer == null) {
                currentPosition = 0;
            } else {
                currentPosition = mMediaPlayer.getCurrentPosition();
            }
        }

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        stateBuilder.setActions(getAvailableActions());
        stateBuilder.setState(mState, currentPosition, 1.0f, SystemClock.elapsedRealtime());

        mPlaybackInfoListener.onPlaybackStateChange(stateBuilder.build());
    }

    /**
     * Set the current capabilities available on this session. Note: If a capability is not
     * listed in the bitmask of capabilities then the MediaSession will not handle it. For
     * example, if you don't want [PlaybackStateCompat.ACTION_SEEK_TO] to be handled
     * by the MediaSession, then don't listen to it. ;-)
     *
     * @return A bitmask representing all of the actions you want to be handled.
     */
    private long getAvailableActions() {
        long actions = PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;

        // Adds actions that depend on the state to the base set. For example, while paused, PLAY
        // and STOP are offered but not PAUSE or SEEK_TO, and states other than the three listed
        // get the wide default set.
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
                break;
        }
        return actions;
    }

    /**
     * Reads the field once into a local so every query below uses the same player instance.
     * Without a player, it returns an empty info object, and the LHDC rate is 0 whenever LHDC is
     * closed.
     */
    public MusicPlayInfo getMusicPlayInfo() {
        MusicPlayInfo info = new MusicPlayInfo();

        NeMediaPlayer mediaPlayer = mMediaPlayer;
        if (mediaPlayer == null) {
            return info;
        }
        info.setDeviceName(mediaPlayer.getDeviceName());

        jp.co.zenratix.player.NeAudioFormat inputFormat = mediaPlayer.getDecodeFormat();
        if (inputFormat != null) {
            info.setInputSamplingrate(inputFormat.getSamplingRate());
            info.setInputBitCount(inputFormat.getBitCount());
            info.setInputChannels(inputFormat.getChannels());
        }

        jp.co.zenratix.player.NeAudioFormat outputFormat = mediaPlayer.getOutputAudioFormat();
        if (outputFormat != null) {
            info.setOutputSamplingrate(outputFormat.getSamplingRate());
            info.setOutputChannels(outputFormat.getChannels());
            info.setOutputBitCount(outputFormat.getBitCount());
        }

        info.setDSDNativePlaying(mediaPlayer.isDSDNative());
        if (NeLHDCManager.getInstance().isOpened()) {
            info.setLHDC(true);
            info.setLHDCBps(NeLHDCManager.getInstance().getDataRate());
        } else {
            info.setLHDC(false);
            info.setLHDCBps(0);
        }
        return info;
    }

    public long getCurrentPosition() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        }

        return 0;
    }

    /**
     * A null Music is ignored. Any exception while opening clears the current media, reports error
     * code -1 and publishes PAUSED.
     */
    @Override
    public void playFromMedia(MediaMetadataCompat metadata) {
        Music music = mPlaybackInfoListener.requireMusic(metadata);
        if (music == null) {
            return;
        }

        try {
            playMusic(music, metadata);
        } catch (Exception e) {
            LogExt.printStackTrace(e);
            LogExt.e(TAG, "Failed open player.");
            mCurrentMedia = null;
            mPlaybackInfoListener.onPlaybackError(-1);
            setNewState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    /**
     * An unplayable sampling rate returns silently, with no state change. With no current media,
     * currentMusicId stays null, so the track counts as changed.
     */
    private void playMusic(Music music, MediaMetadataCompat metadata) throws IOException {
        if (!NePlayerUtil.canPlaySamplingRate(mContext, music.getSamplingrate(), music.getBit(), music.getFormatType(), NePlayerUtil.CanPlayOption.fromMusic(music))) {
            return;
        }

        String currentMusicId = null;
        String newId = null;
        if (mCurrentMedia != null) {
            currentMusicId = mCurrentMedia.getDescription().getMediaId();
            newId = metadata.getDescription().getMediaId();
        }
        boolean isChangedMedia = (currentMusicId == null || !currentMusicId.equals(newId));

        if (mCurrentMediaPlayedToCompletion) {
            // Last audio file was played to completion, the resourceId hasn't changed, but the
            // player was released, so force a reload of the media file for playback.
            isChangedMedia = true;
            mCurrentMediaPlayedToCompletion = false;
        }

        // For the same media, playback resumes only if the player is not already playing or
        // stopping; otherwise nothing changes.
        if (!isChangedMedia) {
            if (mMediaPlayer == null) {
                return;
            }

            if (mMediaPlayer.getPlaybackState() == NePlaybackState.STATE_STOPPING ||
                    mMediaPlayer.getPlaybackState() == NePlaybackState.STATE_PLAYING ||
                    isPlaying()) {
            } else {
                play();
            }
        } else {
            // The old player is released before the new one is built, so at most one player is
            // alive.
            release();

            mCurrentMedia = metadata;

            NeMediaPlayer.OnPrepareListener prepareListener = new NeMediaPlayer.OnPrepareListener() {
                @Override
                public void onError(int errorCode) {
                    LogExt.e("createMediaPlayer error=" + errorCode);
                    mPlaybackInfoListener.onPlaybackError(errorCode);
                    setNewState(PlaybackStateCompat.STATE_PAUSED);
                }

                @Override
                public void onInitialized() {
                    LogExt.d(TAG, "createMediaPlayer onInitialized");
                    // The next track is queued before playback starts. On failure, the earlier
                    // queued metadata is cleared so onNextPlaying cannot promote a stale entry.
                    if (!setNextMusic()) {
                        mNextMedia = null;
                    }
                    play();
                }
            };

            // Assigned only after creation succeeds; if it throws, mMediaPlayer stays null from
            // the release above and playFromMedia handles the error.
            mMediaPlayer = mediaPlayerInstance(music, prepareListener);
        }
    }

    /**
     * Fixes the output sample rate at 96000 Hz, keeping the input's channel layout, format type
     * and sub-slot size.
     */
    public static class LDACAudioConvertStrategy implements NeAudioConvertStrategy {
        @Override
        public NeAudioFormat decisionOutputFormat(NeAudioFormat inputFormat) {
            return new NeAudioFormat(96000,
                    inputFormat.getChannelLayout(),
                    inputFormat.getFormatType(),
                    inputFormat.getSubSlotSize());
        }
    }

    /**
     * Both overrides check the LHDC manager when called. When it is open, they return the LHDC
     * output and the 96000 Hz strategy; otherwise they defer to the default factory.
     */
    public static class AutoSelectorAudioOutputFactory extends NeDefaultAudioOutputFactory {
        @Override
        public NeAudioOutput createAudioOutput(NeMediaPlayer mediaPlayer, NeAudioFormat outputFormat) {
            if (NeLHDCManager.getInstance().isOpened()) {
                return new NeLHDCAudioOutput(outputFormat);
            }
            return super.createAudioOutput(mediaPlayer, outputFormat);
        }

        @Override
        public NeAudioConvertStrategy overrideAudioConvertStrategy(NeMediaPlayer mediaPlayer, NeMediaPlayer.NeAudioConvertStrategyParams params) {
            if (NeLHDCManager.getInstance().isOpened()) {
                return new LDACAudioConvertStrategy();
            }

            return super.overrideAudioConvertStrategy(mediaPlayer, params);
        }
    }
}
