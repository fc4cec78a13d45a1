/*
 * Adapts one ExoPlayer instance to PlayerCoreAdapter for playing single audio URIs, local or over
 * HTTP. playFromMedia clears a concatenated playlist, adds one progressive source and prepares the
 * player; setNextMusic appends the following track so playback runs straight into it. Player
 * callbacks pass through mPlayerEventListener to the EventListener, with states converted by
 * mapPlaybackState, and mIsPreparing is shared between playMusic and that listener. Skip, step and
 * equalizer calls do nothing here, and getMusicPlayInfo reports fixed format values. The player is
 * built in the constructor, and release frees it with nothing that recreates it.
 */
package jp.co.zenratix.neplayer.music;

import android.content.Context;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

import jp.co.zenratix.lvl.R;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.player.NeEqualizerSettings;

public class HttpMusicPlayerCoreAdapter implements PlayerCoreAdapter {

    private static final String TAG = HttpMusicPlayerCoreAdapter.class.getSimpleName();
    private PlayerCoreAdapter.EventListener mEventListener;

    private Context mAppContext;
    private ConcatenatingMediaSource mPlaylistSource;
    private boolean mIsPreparing = false;

    public HttpMusicPlayerCoreAdapter(Context context, MediaPlayerSetting setting, EventListener eventListener) {
        mAppContext = context.getApplicationContext();

        mEventListener = eventListener;

        AudioAttributes.Builder builder = new AudioAttributes.Builder();
        builder.setContentType(C.CONTENT_TYPE_MUSIC)
                .setUsage(C.USAGE_MEDIA);

        // Create the player
        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector());
        player.setAudioAttributes(builder.build());
        mExoPlayer = player;
        // mPlayerEventListener is a field initializer, so it has already run and is non-null when
        // the constructor body reaches this line.
        mExoPlayer.addListener(mPlayerEventListener);

        mPlaylistSource = new ConcatenatingMediaSource();

        // Must follow the assignment to mExoPlayer, because updateSettings reads the player's
        // current repeat mode.
        updateSettings(setting);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean isManaged() {
        return false;
    }

    @Override
    public void setUsbDriverEnabled(boolean enabled) {

    }

    @Override
    public void release() {
        mExoPlayer.release();
    }

    @Override
    public boolean isPlaying() {
        // Buffering with playWhenReady set also counts as playing; only the idle and ended states,
        // or a paused request, give false.
        return mExoPlayer != null && mExoPlayer.getPlaybackState() != Player.STATE_ENDED  &&
                mExoPlayer.getPlaybackState() != Player.STATE_IDLE && mExoPlayer.getPlayWhenReady();
    }

    @Override
    public void pause() {
        mExoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void play() {
        mExoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void stop() {
        mExoPlayer.setPlayWhenReady(false);
        // stop returns the player to idle, so play alone will not restart it; playFromMedia has to
        // prepare it again.
        mExoPlayer.stop();
        mExoPlayer.seekTo(0);
    }

    @Override
    public void setStartPosition() {
        seekTo(0);
    }

    @Override
    public void playFromMedia(String musicUri, MediaMetadataCompat metadata, Music music) {

        playMusic(musicUri, metadata);
    }

    @Override
    public boolean setNextMusic(String musicUri, MediaMetadataCompat meta) {
        // 現在のトラックインデックス
        int currentIndex = currentTrackIndex();
        // Drops every queued source after the current one, working from the end so the indices
        // still to be removed do not shift. With 4 sources and current index 1, it removes 3 and
        // then 2, and the new track becomes index 2. When the timeline is empty the index is -1,
        // so every source is removed, down to index 0.
        for (int i = mPlaylistSource.getSize()-1; i > currentIndex; i--) {
            Log.d(TAG, "remove track = " + i);
            mPlaylistSource.removeMediaSource(i);
        }
        Uri uri = Uri.parse(musicUri);
        mPlaylistSource.addMediaSource(buildMediaSource(uri));
        return true;
    }

    @Override
    public void updateSettings(MediaPlayerSetting setting) {
        // Looping maps to REPEAT_MODE_ONE, which repeats only the current track; the mode is
        // written only when it differs from the setting.
        boolean repeatMode = mExoPlayer.getRepeatMode() == Player.REPEAT_MODE_ONE ? true: false;
        if (setting.isLooping() != repeatMode) {
            mExoPlayer.setRepeatMode(setting.isLooping() ? Player.REPEAT_MODE_ONE: Player.REPEAT_MODE_OFF);
        }
    }

    @Override
    public void setEqualizerEnabled(boolean on) {
        // no op.
    }

    @Override
    public void setEqualizer(NeEqualizerSettings setting) {
        // no op.
    }

    @Override
    public MusicPlayInfo getMusicPlayInfo() {
        // The values are constants (44100 Hz, 16-bit, stereo in and out) and do not come from the
        // stream being played.
        MusicPlayInfo playInfo = new MusicPlayInfo();
        playInfo.setDeviceName("OTHER");
        playInfo.setInputSamplingrate(44100);
        playInfo.setInputBitCount(16);
        playInfo.setInputChannels(2);
        playInfo.setOutputSamplingrate(44100);
        playInfo.setOutputChannels(2);
        playInfo.setOutputBitCount(16);
        playInfo.setDSDNativePlaying(false);
        playInfo.setLHDC(false);
        playInfo.setLHDCBps(0);
        return playInfo;
    }

    @Override
    public Music getCurrentMusic() {
        return null;
    }

    @Override
    public void next() {

    }

    @Override
    public void previos() {

    }

    @Override
    public void stepForward() {

    }

    @Override
    public void stepRewing() {

    }

    @Override
    public long getCurrentPosition() {
        return mExoPlayer.getCurrentPosition();
    }

    @Override
    public int getPlaybackState() {
        return mapPlaybackState(mExoPlayer.getPlaybackState(), mExoPlayer.getPlayWhenReady());
    }

    @Override
    public void seekTo(long position) {
        mExoPlayer.seekTo(position);
    }

    private void playMusic(String musicUri, MediaMetadataCompat metadata) {
        // Play から再生したときは、常に最初から
        mExoPlayer.setPlayWhenReady(true);
        mExoPlayer.seekTo(0, 0);

        Uri uri = Uri.parse(musicUri);

        mPlaylistSource.clear();

        mPlaylistSource.addMediaSource(buildMediaSource(uri));

        LogExt.d(TAG, "prepare: " + musicUri);
        // Set before prepare so that the first buffering callback from this prepare raises
        // onInitialized.
        mIsPreparing = true;
        // Both flags reset position and state, so nothing from the previous playlist carries over.
        mExoPlayer.prepare(mPlaylistSource, true, true);
    }

    private MediaSource buildMediaSource(Uri uri) {
        // The type is inferred from the URI, typically from its extension. DASH, SmoothStreaming
        // and HLS throw IllegalArgumentException, and the exception reaches callers of
        // playFromMedia and setNextMusic. Any other type is read as a progressive file.
        int type = Util.inferContentType(uri);
        // A new factory is made for each source, with the app name as user agent and no transfer
        // listener.
        DataSource.Factory factory = createDataSourceFactory(mAppContext, mAppContext.getString(R.string.app_name), null);
        switch (type) {
            // Adaptive streaming formats are not supported
            case C.TYPE_DASH:
            case C.TYPE_SS:
            case C.TYPE_HLS:
                throw new IllegalArgumentException("Unsupported URL " + uri.toString() );
            default:
                return new ExtractorMediaSource.Factory(factory).createMediaSource(uri);
        }
    }

    public static DefaultDataSourceFactory createDataSourceFactory(Context context, String userAgent, TransferListener<? super DataSource> listener){
        // Uses an 8000 ms connect timeout and an 8000 ms read timeout, and allows redirects
        // between http and https. DefaultDataSourceFactory sends http(s) URIs to this factory and
        // handles file, asset and content URIs itself.
        DefaultHttpDataSourceFactory defaultHttpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, listener, 8 * 1000, 8 * 1000, true);
        return new DefaultDataSourceFactory(context, listener, defaultHttpDataSourceFactory);
    }


    private Player.EventListener mPlayerEventListener = new Player.EventListener() {
        @Override
        public void onLoadingChanged(boolean isLoading) {
            LogExt.d(TAG, "onLoadingChanged: isLoading=" + isLoading);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters parameters) {
            LogExt.d(TAG, "onPlaybackParametersChanged");
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            LogExt.e(TAG, "onPlayerError:" + error.getMessage());
            // Every player error reaches the listener as the single code -2, whatever its cause.
            mEventListener.onPlaybackError(-2);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // 再生状態が変化したらコールバック
            // playWhenReady: playWhenReady
            // playbackState: PlaybackState
            LogExt.d(TAG, "onPlayerStateChanged: playWhenReady=" + playWhenReady + " playbackState=" + playbackState);

            // The flag is cleared here, so onInitialized fires at most once per prepare, even if
            // the player buffers again later.
            if (mIsPreparing && playbackState == Player.STATE_BUFFERING) {
                mIsPreparing = false;
                mEventListener.onInitialized();
            }

            // Every state change is forwarded, including those where only playWhenReady changed.
            mEventListener.onChangeState(mapPlaybackState(playbackState, playWhenReady));

            // With REPEAT_MODE_ONE the player repeats the track instead of ending, so this fires
            // only when looping is off.
            if (playbackState == Player.STATE_ENDED) {
                mEventListener.onPlaybackCompleted();
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // 再生トラックが変化したらコールバック
            LogExt.d(TAG, "onPositionDiscontinuity:" + reason);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            LogExt.d(TAG, "onShuffonRepeatModeChangedleModeEnabledChanged:" + repeatMode);
        }

        @Override
        public void onSeekProcessed() {
            LogExt.d(TAG, "onSeekProcessed");
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            LogExt.d(TAG, "onShuffleModeEnabledChanged:" + shuffleModeEnabled);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            LogExt.d(TAG, "onTimelineChanged:");
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            LogExt.d(TAG, "onTracksChanged:");
            // playMusic always starts at window 0, so an index above 0 means playback has moved on
            // to a track appended by setNextMusic.
            if (currentTrackIndex() > 0) {
                mEventListener.onNextPlaying();
            }
        }
    };


    /**
     * ENDED maps to PAUSED rather than STOPPED. READY becomes PLAYING or PAUSED depending on
     * playWhenReady, and any unknown state maps to STATE_NONE.
     */
    private int mapPlaybackState(int exoState, boolean playWhenReady) {
        int state;
        switch (exoState) {
            case Player.STATE_IDLE:
                state = PlaybackStateCompat.STATE_NONE;
                break;
            case Player.STATE_BUFFERING:
                state = PlaybackStateCompat.STATE_BUFFERING;
                break;
            case Player.STATE_READY:
                state = (playWhenReady ? PlaybackStateCompat.STATE_PLAYING :
                        PlaybackStateCompat.STATE_PAUSED);
                break;
            case Player.STATE_ENDED:
                state = PlaybackStateCompat.STATE_PAUSED;
                break;
            default:
                state = PlaybackStateCompat.STATE_NONE;
        }
        return state;
    }

    private int currentTrackIndex() {
        // Returns -1 while nothing is prepared, which makes setNextMusic clear the whole playlist.
        return mExoPlayer.getCurrentTimeline().isEmpty() ? -1 : mExoPlayer.getCurrentWindowIndex();
    }

    /**
     * Final and assigned only in the constructor; every method except isPlaying assumes it is
     * non-null.
     */
    private final SimpleExoPlayer mExoPlayer;

}
