/*
 * Wraps a NeMediaPlayer behind the PlayerCoreAdapter interface. playFromMedia builds a new player
 * from the stored settings and starts preparing it asynchronously, from a local file path or a
 * "spotify:" URI. The player's prepare, state, seek and PCM data callbacks are passed on to the
 * EventListener. Transport calls (play, pause, seek, step) act on the current player and return
 * quietly when there is none. release drops the player and detaches the Spotify metadata callback
 * that creation attached. The flags mSeeking and mPlaybackWhenStopped carry state between the
 * transport calls and the player's callbacks.
 */
package jp.co.zenratix.neplayer.music;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import jp.co.zenratix.audiolib.gen.BitConverter;
import jp.co.zenratix.nelhdclibrary.NeLHDCAudioOutput;
import jp.co.zenratix.nelhdclibrary.NeLHDCManager;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.spotify.SpotifyUtils;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer.util.Music;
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
import jp.co.zenratix.player.NeEqualizerSettings;
import jp.co.zenratix.player.NeFileMediaSource;
import jp.co.zenratix.player.NeMediaPlayer;
import jp.co.zenratix.player.NeMediaSource;
import jp.co.zenratix.player.NeMetaData;
import jp.co.zenratix.player.NePlaybackState;

/**
 * Implementation of the {@link PlayerCoreAdapter} to cuctom media player
 */
public class NeMediaCorePlayerAdapter implements PlayerCoreAdapter {
    private static final String TAG = NeMediaCorePlayerAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * Every callback dereferences this without a null check, so it must be non-null for the
     * adapter's whole life.
     */
    private PlayerCoreAdapter.EventListener mEventListener;

    /**
     * Null until playFromMedia succeeds and null again after release; most public methods return
     * early or return a default while it is null.
     */
    private NeMediaPlayer mMediaPlayer;
    /**
     * A private copy made through the builder, so later changes to the caller's object don't reach
     * it. createMediaPlayer reads it, and updateSettings compares against it.
     */
    private MediaPlayerSetting mCurrentSettings;

    /**
     * Set by every seek request and cleared when the player reports a seek change.
     */
    private boolean mSeeking = false;
    /**
     * Cached master volume as a fraction of the maximum. Null means it is not yet known, and
     * getSystemOrSoftwareVolume then derives it from the system music stream.
     */
    private Float  mVolume = null;
    /**
     * Set when play() arrives while the player is still stopping. It is checked when the player
     * reports leaving the STOPPED state, and only then is playback started.
     */
    private boolean mPlaybackWhenStopped = false;

    /**
     * Constructor of NeMediaCorePlayerAdapter
     *
     * @param context {@link Context}
     */
    public NeMediaCorePlayerAdapter(Context context, MediaPlayerSetting setting, PlayerCoreAdapter.EventListener listener) {
        mContext = context;
        mEventListener = listener;

        mCurrentSettings = MediaPlayerSetting.newBuilder(setting).build();
    }

    /**
     * Only a Spotify URI gets a custom decoder factory; any other path yields null.
     */
    static private NeAudioDecoderFactory createAudioDecoderFactory(String path){
        if( isSpotifyURL(path) ){
            return new NeSpotifyAudioDecoderFactory();
        }

        return null;
    }

    /**
     * Picks the output per player. While the LHDC manager reports open, output goes to an
     * NeLHDCAudioOutput and the conversion strategy is replaced. Otherwise both methods defer to
     * the default factory.
     */
    static public class AutoSelectorAudioOutputFactory extends NeDefaultAudioOutputFactory{
        @Override
        public NeAudioOutput createAudioOutput(NeMediaPlayer player, NeAudioFormat format) {
            if( NeLHDCManager.getInstance().isOpened() ){
                return new NeLHDCAudioOutput(format);
            }

            return super.createAudioOutput(player, format);
        }

        @Override
        public NeAudioConvertStrategy overrideAudioConvertStrategy(NeMediaPlayer player, NeMediaPlayer.NeAudioConvertStrategyParams params) {
            if( !NeLHDCManager.getInstance().isOpened() ){
                return super.overrideAudioConvertStrategy(player, params);
            }

            return new MediaPlayerAdapter.LDACAudioConvertStrategy();
        }
    }

    /**
     * Keeps the decoded audio's channel layout, sample type and sub-slot size but forces the
     * output rate to 96000 Hz. For example, 44100 Hz 24-bit stereo becomes 96000 Hz 24-bit stereo.
     */
    static public class LDACAudioConvertStrategy implements NeAudioConvertStrategy {
        public NeAudioFormat decisionOutputFormat(NeAudioFormat audioFormat) {
            return new NeAudioFormat(
                96000,
                audioFormat.getChannelLayout(),
                audioFormat.getFormatType(),
                audioFormat.getSubSlotSize()
            );
        }
    }

    /**
     * Builds a new player from mCurrentSettings, starts preparing it, then attaches the data and
     * event listeners. The Spotify callback added at the end is only removed by release, so each
     * creation should be paired with a release.
     */
    private NeMediaPlayer createMediaPlayer(String musicSource, NeMediaPlayer.OnPrepareListener listener) throws IllegalStateException, IOException {
        LogExt.e("createMediaPlayer url =" + musicSource);

        NeMediaPlayer player = new NeMediaPlayer(mContext);

        player.setLooping(mCurrentSettings.isLooping());
        player.setFadeInOut(mCurrentSettings.isFade());
        player.setResamplingMode(mCurrentSettings.getResamplingMode());
        player.setMaxDacSamplingrate(mCurrentSettings.getMaxDacSamplingrate());
        player.setDoPPlaying(mCurrentSettings.isDoPPlaying());
        player.setMasterVolume(getSystemOrSoftwareVolume());
        player.setAudioDecoderFactory(createAudioDecoderFactory(musicSource));
        player.setAudioOutputFactory(new AutoSelectorAudioOutputFactory());

        player.setEqualizer(mCurrentSettings.getEqualizer());
        player.setEqualizerEnabled(mCurrentSettings.isEqualizerEnabled());

        // The LHDC data rate is written to the global manager on each player creation. It comes
        // from the preference stored under a fixed key.
        NeLHDCManager manager = NeLHDCManager.getInstance();
        AppPreferenceManager appManager = AppPreferenceManager.sharedManager( mContext );
        int bps = appManager.getLHDCCodecBPS("HP-H100BT");
        manager.setDataRate(bps);

        RadiusUsbAudioProvider usbOutputProvider = RadiusUsbAudioProvider.getInstance();
        // A USB device is attached only if the provider already has one open.
        if( usbOutputProvider.isOpened() ){
            player.setUsbOutput(usbOutputProvider.getUsbAudioDevice());
        }

        // The prepare listener reports initialization or error. The data and event listeners below
        // are attached only after preparation has been started.
        player.prepareAsync(musicToMediaSource(mContext, musicSource, mCurrentSettings.isLooping()), null, listener);

        player.setOnPlaybackDataListener(new NeMediaPlayer.OnPlaybackDataListener() {
            @Override
            public void onPlaybackInputData(NeAudioBuffer buffer) {
                // Only float input is forwarded; integer input blocks are not reported at all.
                if( !buffer.getAudioFormat().isFloat() ){
                    return;
                }

                mEventListener.onInputData(buffer);
            }

            @Override
            public void onPlaybackOutputData(NeAudioBuffer buffer) {
                if( !buffer.getAudioFormat().isFloat() ) {
                    // Bytes for the float copy are frames × channels × 4. For example, 1024 stereo
                    // frames need 1024 × 2 × 32 / 8 = 8192 bytes.
                    final int needBufferSize = buffer.getSampleFrames() * buffer.getChannels() * Float.SIZE / 8;

                    boolean needAlloc = false;
                    // The converter is kept across callbacks and rebuilt only when the channel
                    // count or sub-slot size changes. The old instance is deleted before it is
                    // replaced.
                    if( mConverter == null
                     || mConverter.getChannels() != buffer.getChannels()
                     || mConverter.getSubSlotSize() != buffer.getAudioFormat().getSubSlotSize() ){

                        if( mConverter != null ) {
                            mConverter.delete();
                            mConverter = null;
                        }

                        mConverter = new BitConverter( buffer.getAudioFormat().getChannels(), buffer.getAudioFormat().getSubSlotSize());
                        needAlloc = true;
                    }

                    // The float buffer is reallocated if it is missing, too small, or the
                    // converter was rebuilt. A larger buffer is reused for smaller blocks.
                    if( mBufferFloat == null || mBufferFloat.getBuffer().limit() < needBufferSize ){
                        needAlloc = true;
                    }

                    if( needAlloc ) {
                        // Buffer will be changed.
                        NeAudioFormat audioFormat = new NeAudioFormat(
                            buffer.getAudioFormat().getSamplingRate(),
                            buffer.getAudioFormat().getChannelLayout(),
                            Float.SIZE / 8,
                            Float.SIZE / 8
                        );

                        // The sample-frame count and position given here are those of the block
                        // that caused the allocation.
                        mBufferFloat = new NeAudioBuffer( ByteBuffer.allocateDirect(needBufferSize), audioFormat, buffer.getSampleFrames(), buffer.getPositionMs(), null);
                    }

                    // Converts the integer samples to float inside the converter, then copies
                    // needBufferSize bytes into mBufferFloat. The listener receives that same
                    // shared buffer on every call, so it is overwritten by the next block.
                    mConverter.processToFloatBuffer(buffer.getBuffer(), 0, buffer.getBufferSize(), buffer.getSampleFrames(), buffer.getAudioFormat().getBitCount());
                    mConverter.getBuffer( mBufferFloat.getBuffer(), 0, needBufferSize);

                    mEventListener.onOutputData(mBufferFloat);
                }else{
                    mEventListener.onOutputData(buffer);
                }
            }
        });
        player.setOnPlayerEventListener(new NeMediaPlayer.OnPlayerEventListener() {
            @Override
            public void onPlaybackStateChanged(NeMediaPlayer player, NePlaybackState oldState) {
                if( oldState == NePlaybackState.STATE_STOPPED ) {
                    // Only a play() that arrived during STOPPING queues a start here.
                    if( mPlaybackWhenStopped ){
                        // To call player.Play() after NeMediaPlayer process.
                        // So, we tried to apply this code.
                        final Handler uiHandler = new Handler(Looper.getMainLooper());
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The flag is cleared on the main thread just before playback
                                // starts, so the start is queued at most once.
                                mPlaybackWhenStopped = false;
                                player.setPlayWhenReady(true);
                            }
                        }, 1);
                    }
                }else if( oldState == NePlaybackState.STATE_PLAYED ){
                    // Leaving the PLAYED state asks the listener to refresh its output
                    // information.
                    mEventListener.onUpdateOutput();
                }
            }

            @Override
            public void onPlaybackCompleted(NeMediaPlayer player) {
                mEventListener.onPlaybackCompleted();
            }

            @Override
            public void onNextPlaying(NeMediaPlayer player, NeMetaData metaData) {
                mEventListener.onNextPlaying();
            }

            @Override
            public void onChangeMetaData(NeMediaPlayer player, NeMetaData metaData) {
            }

            @Override
            public void onChangeVolumeListener(NeMediaPlayer player, float volume) {
            }

            @Override
            public void onSeekChanged(NeMediaPlayer player, long position, boolean isUserRequest) {
                if( mSeeking ){
                    mSeeking = false;
                }

                // Only seeks the player marks as user-requested reach the listener.
                if( isUserRequest ) {
                    mEventListener.onSeekChanged(position);
                }
            }

            @Override
            public void onLoop(NeMediaPlayer player) {
                // Each loop restart is reported to the listener as a seek to the player's current
                // position.
                mEventListener.onSeekChanged(player.getCurrentPosition());
            }
        });

        // Added for every player created; release removes it.
        NeSpotifyAudioManager.getInstance().addCallback( mSpotifyPlaybackCallback );

        return player;
    }

    /**
     * Used only by onPlaybackOutputData. They are kept across blocks and across players, so
     * allocation happens only on a format or size change.
     */
    private BitConverter mConverter = null;
    private NeAudioBuffer mBufferFloat = null;

    /**
     * Returns mVolume when set. Otherwise it computes STREAM_MUSIC volume / max and caches it; for
     * example, 7 of 15 gives about 0.467. A zero maximum or a missing AudioManager returns 0
     * without caching.
     */
    private float getSystemOrSoftwareVolume(){
        if( mVolume != null ){
            return mVolume.floatValue();
        }

        AudioManager manager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        if( manager != null ) {
            int max = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if( max == 0 ){
                return 0f;
            }
            int volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);

            mVolume = (float)volume / (float)max;
            return mVolume;
        }
        return 0f;
    }

    static private boolean isSpotifyURL(String url){
        // A case-insensitive prefix test, so any casing of the scheme matches; a null url throws.
        return url.toLowerCase().startsWith("spotify:");
    }

    /**
     * A Spotify URI reuses the single shared Spotify source, which is reconfigured and started on
     * that URI each time. Any other string is opened as a local file path.
     */
    static private NeMediaSource musicToMediaSource(Context context, String url, boolean isLooping) throws IOException {
        if( isSpotifyURL(url) ){
            NeSpotifyMediaSource source = NeSpotifyMediaSource.sharedSource();
            source.setConfig( SpotifyUtils.createConfig(context) );

            source.startUri(url);

            source.setLooping(isLooping);

            return source;
        }


        File file = new File(url);

        return new NeFileMediaSource(file);
    }

    /**
     * Only metadata changes are passed on, carrying the stream's sampling rate and bit count to
     * the listener.
     */
    private NeSpotifyAudioManager.PlaybackCallback mSpotifyPlaybackCallback = new NeSpotifyAudioManager.PlaybackCallback() {
        @Override public void onInitialized() {
        }

        @Override public void onError(com.spotify.sdk.android.player.Error error) {
        }

        @Override public void onTrackChanged(String uri, NeAudioFormat format) {
        }

        @Override public void onMetaDataChanged(String uri, NeMetaData metaData) {
            //Update SampleRate if needs change on the PlaybackState
            mEventListener.onUpdateSamplingrate(uri, metaData.getSamplingrate(), metaData.getBitCount());
        }
    };

    /**
     * Overwrites mMediaPlayer with a new player, so any previous player should be released first.
     * The metadata and Music arguments are not used.
     */
    @Override
    public void playFromMedia(String url, MediaMetadataCompat dummy, Music music) {
        try {
            mMediaPlayer = createMediaPlayer(url, new NeMediaPlayer.OnPrepareListener() {
                @Override
                public void onInitialized() {
                    LogExt.d(TAG, "createMediaPlayer onInitialized");
                    mEventListener.onInitialized();
                }

                @Override
                public void onError(int error) {
                    LogExt.e("createMediaPlayer error=" + error);
                    mEventListener.onPlaybackError(error);
                }
            });
        } catch (IOException e) {
            // A failure to build the media source is reported as error -1. Errors during
            // asynchronous preparation arrive through onError above.
            mEventListener.onPlaybackError(-1);
        }
    }

    @Override
    public void stop() {
        // Clearing the flag before release means no deferred start can fire for this player.
        mPlaybackWhenStopped = false;
        release();
    }

    @Override
    public void play() {
        if( mMediaPlayer == null){
            return;
        }

        // Still stopping: start playback once the player has stopped
        if( mMediaPlayer.getPlaybackState() ==  NePlaybackState.STATE_STOPPING ){
            // The start is deferred until the player reports leaving STOPPED.
            mPlaybackWhenStopped = true;
            return;
        }

        // PLAYED is the steady playing state and PLAYING the transitional one (see
        // getPlaybackState), so in either case play() does nothing.
        if( mMediaPlayer.getPlaybackState() ==  NePlaybackState.STATE_PLAYED ||
            mMediaPlayer.getPlaybackState() ==  NePlaybackState.STATE_PLAYING  ){
            // do nothing
        }else{
            mMediaPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void pause() {
        if( mMediaPlayer == null ){
            return;
        }

        // Clearing the flag cancels a start requested during stopping, unless it has already been
        // posted to the main thread.
        mPlaybackWhenStopped = false;
        mMediaPlayer.setPlayWhenReady(false);
    }

    @Override
    public void next() {
    }

    @Override
    public void previos() {
    }

    @Override
    public void seekTo(long position) {
        if( mMediaPlayer == null ){
            return;
        }

        mSeeking = true;

        // Spotify not smooth seek
        if( mMediaPlayer.getCurrentMediaSource() instanceof NeSpotifyMediaSource ){
            mMediaPlayer.seekTo(position);
        }else {
            mMediaPlayer.smoothSeekTo(position);
        }
    }

    @Override
    public boolean isPlaying() {
        if( mMediaPlayer == null ){
            return false;
        }

        return mMediaPlayer.isPlaying();
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getPlaybackState() {
        if( mMediaPlayer == null ){
            return PlaybackStateCompat.STATE_NONE;
        }

        // The player's states map to session states: PLAYING is still starting and shows as
        // BUFFERING, PLAYED shows as PLAYING, and both STOPPED and STOPPING show as PAUSED.
        switch( mMediaPlayer.getPlaybackState() ) {
            case STATE_ENDED: return PlaybackStateCompat.STATE_STOPPED;
            case STATE_PLAYING: return PlaybackStateCompat.STATE_BUFFERING;
            case STATE_PLAYED: return PlaybackStateCompat.STATE_PLAYING;
            case STATE_STOPPED: return PlaybackStateCompat.STATE_PAUSED;
            case STATE_STOPPING: return PlaybackStateCompat.STATE_PAUSED;
            case STATE_ERROR: return PlaybackStateCompat.STATE_ERROR;
        }

        // Any state not listed above maps to NONE.
        return PlaybackStateCompat.STATE_NONE;
    }

    @Override
    public long getCurrentPosition() {
        if( mMediaPlayer == null ){
            return 0;
        }

        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public void release() {
        if( mMediaPlayer != null ){
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        // Runs even with no player, so calling release twice is harmless here.
        NeSpotifyAudioManager.getInstance().removeCallback( mSpotifyPlaybackCallback );
    }

    @Override
    public boolean isManaged() {
        return false;
    }

    @Override
    public void updateSettings(MediaPlayerSetting settings) {
        // With no player the new settings are only stored, so the next player is built from
        // them.
        if( mMediaPlayer == null ){
            mVolume = settings.getVolume();
            mCurrentSettings = MediaPlayerSetting.newBuilder(settings).build();
            return;
        }

        // Each value is pushed to the live player only when it differs from the stored copy. That
        // copy is replaced only at the end.
        if( settings.isFade() != mCurrentSettings.isFade() ){
            mMediaPlayer.setFadeInOut(settings.isFade());
        }

        if( settings.isLooping() != mCurrentSettings.isLooping() ){
            mMediaPlayer.setLooping(settings.isLooping());
        }

        if( settings.isDoPPlaying() != mCurrentSettings.isDoPPlaying() ){
            mMediaPlayer.setDoPPlaying(settings.isDoPPlaying());
        }

        if( settings.getResamplingMode() != mCurrentSettings.getResamplingMode() ){
            mMediaPlayer.setResamplingMode(settings.getResamplingMode());
        }

        if( settings.getMaxDacSamplingrate() != mCurrentSettings.getMaxDacSamplingrate() ){
            mMediaPlayer.setMaxDacSamplingrate(settings.getMaxDacSamplingrate());
        }

        if( settings.getVolume() != mCurrentSettings.getVolume() ){
            mMediaPlayer.setMasterVolume(settings.getVolume());
        }

        // A null equalizer in the new settings leaves the player's equalizer untouched, even
        // though the stored copy takes the null.
        if( settings.getEqualizer() != null) {
            if (!settings.getEqualizer().equals(mCurrentSettings.getEqualizer())) {
                mMediaPlayer.setEqualizer(settings.getEqualizer());
            }
        }

        if( settings.isEqualizerEnabled() != mCurrentSettings.isEqualizerEnabled() ){
            mMediaPlayer.setEqualizerEnabled(settings.isEqualizerEnabled());
        }

        // The volume cache follows the new settings, so the next player starts at this volume.
        mVolume = settings.getVolume();
        mCurrentSettings = MediaPlayerSetting.newBuilder(settings).build();
    }

    @Override
    public void stepRewing() {
        if( mMediaPlayer == null ){
            return;
        }

        long pos = mMediaPlayer.getCurrentPosition();
        long durationMS = mMediaPlayer.getDuration();

        long delta = 1500;
        // The step is the larger of 1.5 s and 1% of the duration. A 300000 ms track steps 3000 ms;
        // a 60000 ms track steps 1500 ms. The result is clamped at 0.
        long stepBase = Math.max(delta, (long)(durationMS * 0.01f));

        pos = Math.max(0, pos - stepBase);

        mSeeking = true;
        mMediaPlayer.smoothSeekTo(pos);
    }

    @Override
    public void stepForward() {
        if( mMediaPlayer == null ){
            return;
        }

        long pos = mMediaPlayer.getCurrentPosition();
        long durationMS = mMediaPlayer.getDuration();

        long delta = 1500;
        long stepBase = Math.max(delta, (long)(durationMS * 0.01f));

        // The same step size forward, clamped at the duration so the seek never goes past the end.
        pos = Math.min(pos + stepBase, durationMS);

        mSeeking = true;
        mMediaPlayer.smoothSeekTo(pos);
    }

    @Override
    public boolean setNextMusic(String url, MediaMetadataCompat mediaMetadata){
        if( mMediaPlayer == null ){
            return false;
        }

        try {
            // A Spotify URI is queued on the shared Spotify source; any other URI becomes the
            // player's next source with the current looping setting. The method returns false with
            // no player or when the file source can't be built.
            if( isSpotifyURL(url) ){
                NeSpotifyMediaSource.sharedSource().addUri(url);
            }else{
                NeMediaSource source = musicToMediaSource(mContext, url, mMediaPlayer.isLooping());
                mMediaPlayer.setNextMediaSource(source);
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public Music getCurrentMusic() {
        return null;
    }

    @Override
    public void setUsbDriverEnabled(boolean isUsbDriver) {
        // Does nothing when no player exists.
        if( mMediaPlayer == null ){
            return;
        }
        // When enabling, a device is attached only if the provider has one open. When disabling,
        // the USB output is cleared. Either way the player is then restarted.
        if( isUsbDriver ){
            RadiusUsbAudioProvider usbOutputProvider = RadiusUsbAudioProvider.getInstance();
            if( usbOutputProvider.isOpened() ){
                mMediaPlayer.setUsbOutput(usbOutputProvider.getUsbAudioDevice());
            }
        }else{
            mMediaPlayer.setUsbOutput(null);
        }
        mMediaPlayer.restart(true);
    }

    @Override
    public MusicPlayInfo getMusicPlayInfo() {
        // With no player, an empty info object is returned.
        MusicPlayInfo info = new MusicPlayInfo();
        if( mMediaPlayer == null ){
            return info;
        }

        info.setDeviceName(mMediaPlayer.getDeviceName());

        NeAudioFormat inputFormat = mMediaPlayer.getDecodeFormat();
        if( inputFormat != null ) {
            info.setInputSamplingrate(inputFormat.getSamplingRate());
            info.setInputBitCount(inputFormat.getBitCount());
            info.setInputChannels(inputFormat.getChannels());
        }

        NeAudioFormat outputFormat = mMediaPlayer.getOutputAudioFormat();
        if( outputFormat != null ) {
            info.setOutputSamplingrate(outputFormat.getSamplingRate());
            info.setOutputChannels(outputFormat.getChannels());
            info.setOutputBitCount(outputFormat.getBitCount());
        }

        info.setDSDNativePlaying(mMediaPlayer.isDSDNative());

        // The LHDC fields reflect the global manager, not this player; the rate is 0 while it is
        // closed.
        if( NeLHDCManager.getInstance().isOpened() ){
            info.setLHDC(true);
            info.setLHDCBps(NeLHDCManager.getInstance().getDataRate());
        }else{
            info.setLHDC(false);
            info.setLHDCBps(0);
        }

        // Only a Spotify source counts as streaming.
        if( mMediaPlayer.getCurrentMediaSource() instanceof NeSpotifyMediaSource ){
            info.setStreaming(true);
        }else{
            info.setStreaming(false);
        }

        return info;
    }

    @Override
    public void setEqualizerEnabled(boolean enabled) {
        if( mMediaPlayer == null ){
            return;
        }

        mMediaPlayer.setEqualizerEnabled(enabled);
    }

    @Override
    public void setEqualizer(NeEqualizerSettings equalizer) {
        if( mMediaPlayer == null ){
            return;
        }

        mMediaPlayer.setEqualizer(equalizer);
    }

    @Override
    public void setStartPosition(){
        if( mMediaPlayer == null ){
            return;
        }

        // Blocks the calling thread, polling every 1 ms, until the player leaves STOPPING. An
        // interrupt is printed and polling goes on.
        while( mMediaPlayer.getPlaybackState() == NePlaybackState.STATE_STOPPING ){
            try {
                Thread.sleep(1);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }

        mSeeking = true;
        // Marked as a seek like the other position changes before seeking to the start.
        mMediaPlayer.smoothSeekTo(0);
    }
}
