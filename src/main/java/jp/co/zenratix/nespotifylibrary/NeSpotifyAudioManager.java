/*
 * Bridges the Spotify Android player to a pull-based audio pipeline through one shared instance.
 * setup builds a SpotifyPlayer whose audio controller hands each delivered block of 16-bit samples
 * to updateBuffer, which converts it with an FFmpeg resampler into floats in a ring buffer. read
 * and readBuffer drain that buffer on the consumer's thread, waiting in 1 ms steps until there is
 * enough data, the track ends or close begins. URLs given before login wait in mFirstUrlQueue and
 * start once logged in; one follow-up URL sits in mNextUrlQueue and readBuffer starts it when the
 * current track runs dry. close tears the player down and returns the state to STATE_UNINITIALIZE
 * so that setup may run again.
 */
package jp.co.zenratix.nespotifylibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.spotify.sdk.android.player.AudioController;
import com.spotify.sdk.android.player.Config;
import com.spotify.sdk.android.player.ConnectionStateCallback;
import com.spotify.sdk.android.player.Connectivity;
import com.spotify.sdk.android.player.Metadata;
import com.spotify.sdk.android.player.Player;
import com.spotify.sdk.android.player.PlayerEvent;
import com.spotify.sdk.android.player.Spotify;
import com.spotify.sdk.android.player.SpotifyPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.zenratix.ffmpeg.gen.FfmpegAudioFormat;
import jp.co.zenratix.ffmpeg.gen.FfmpegResampler;
import jp.co.zenratix.player.NeAudioBuffer;
import jp.co.zenratix.player.NeAudioFormat;
import jp.co.zenratix.player.NeFFMpegUtil;
import jp.co.zenratix.player.NeMetaData;

/**
 * Registered as the player's connection and notification callback in onInitialized; close
 * unregisters it.
 */
public class NeSpotifyAudioManager implements ConnectionStateCallback, Player.NotificationCallback {
    private static final String TAG = NeSpotifyAudioManager.class.getSimpleName();
    private static final boolean DLOG = false;
    private static NeSpotifyAudioManager smSpotifyAudioManager;

    // States
    public final static int STATE_UNINITIALIZE = 0;
    public final static int STATE_INITIALIZING = 1;
    public final static int STATE_INITIALIZED = 2;

    private SpotifyPlayer mPlayer;
    private Config mConfig;

    /**
     * Rebuilt and broadcast by updateBuffer whenever it is null; onPlaybackEvent nulls it on a
     * metadata change.
     */
    private NeMetaData mMetaData = null;
    /**
     * Built from the first delivered block's sample rate; read and readBuffer divide by its
     * channel count and rate.
     */
    private NeAudioFormat mInputFormat = null;
    private NeAudioFormat mDecodeFormat = null;
    /**
     * Converts delivered shorts to the decode format; seekTo and close delete and null it, so the
     * next delivery builds a fresh one.
     */
    private FfmpegResampler mResampler = null;

    /**
     * Frames handed to readers so far; reset to 0 when the next URL starts or on close, and
     * recomputed from the target time on seek.
     */
    private long mPositionFrames = 0;
    /**
     * Moves from 0 to 1 when setup starts and to 2 in onInitialized, and back to 0 on an
     * initialization error or close.
     */
    private int mState;

    private List<String> mFirstUrlQueue = new ArrayList<>(); // 初期化時のバッファ
    private List<String> mNextUrlQueue = new ArrayList<>(); // 再生終了時のバッファ
    /**
     * Set when the player delivers an empty block at end of track; it lets the read loops stop
     * waiting for a full chunk.
     */
    private boolean mIsFinished = false;
    /**
     * Atomic because reader threads poll it while close sets it; it stays true until the next
     * setup.
     */
    private AtomicBoolean mIsClosing = new AtomicBoolean();
    private boolean mNeedTrackUpdate = false;
    /**
     * When true, readBuffer does not start the queued next URL, and setLooping(true) empties that
     * queue.
     */
    private boolean mLooping = false;

    /**
     * Set at end of track so that seekTo resumes the player before seeking; starting a new URL
     * clears it.
     */
    private boolean mSeekAutoResume = false;

    /**
     * Direct buffers start empty and are reallocated in updateBuffer when their limit is below the
     * size a block needs.
     */
    private ShortBuffer mInputBuffer = ByteBuffer.allocateDirect(0).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
    private FloatBuffer mOutputBuffer = ByteBuffer.allocateDirect(0).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
    private float[] mTmpOutBuffer = new float[0]; // Resample時の一時バッファ
    /**
     * Capacity in floats of the ring buffer; seekTo also fills it with this many zeros.
     */
    private final static int BUFFER_LENGTH = 81920;
    /**
     * Filled by updateBuffer and drained by read and readBuffer; onAudioFlush and seekTo clear it.
     */
    private final NeFloatAudioRingBuffer mAudioBuffer = new NeFloatAudioRingBuffer(BUFFER_LENGTH);

    /**
     * Held by setup, seekTo and close.
     */
    private final Object mLockSpotify = new Object();
    private List<PlaybackCallback> mPlaybackCallbacks = new ArrayList<>();
    /**
     * Hosts the player's callback handler; it is quit in close or when initialization fails.
     */
    private HandlerThread mHandlerThread;

    static {
        // Native FFmpeg libraries are loaded before the singleton exists, since updateBuffer
        // creates FfmpegResampler objects.
        NeFFMpegUtil.loadLibraries();
        smSpotifyAudioManager = new NeSpotifyAudioManager();
    }

    /**
     * Audio sink given to the player builder: delivered samples go to updateBuffer and flushes
     * empty the ring buffer, while pause, resume, start and stop do nothing.
     */
    static class NeSpotifyAudioController implements AudioController {
        /**
         * Weak reference, so once the manager is gone every callback returns early with 0 or
         * nothing.
         */
        private WeakReference<NeSpotifyAudioManager> mManager;

        public NeSpotifyAudioController(NeSpotifyAudioManager playElf) {
            mManager = new WeakReference<NeSpotifyAudioManager>(playElf);
        }

        @Override
        public void onAudioFlush() {
            NeSpotifyAudioManager manager = mManager.get();
            if (manager == null) {
                return;
            }

            // Exceptions are printed and swallowed so they never propagate into the player.
            try {
                manager.clearBuffer();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onAudioPaused() {
        }

        @Override
        public void onAudioResumed() {
        }

        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }

        @Override
        public int onAudioDataDelivered(short[] samples, int sampleCount, int sampleRate, int channels) {
            NeSpotifyAudioManager manager = mManager.get();
            if (manager == null) {
                Log.d(TAG, "onAudioDataDelivered - manager = null");
                return 0;
            }

            try {
                if (sampleCount == 0) {
                    Log.d(TAG, "onAudioDataDelivered - last sample");
                }

                // Returns the number of converted floats the ring buffer accepted; an empty block
                // marks end of track and sets mIsFinished inside updateBuffer.
                return manager.updateBuffer(samples, sampleCount, sampleRate, channels);
            } catch (Exception ex) {
                ex.printStackTrace();
                return 0;
            }
        }
    }

    public static NeSpotifyAudioManager getInstance() {
        return smSpotifyAudioManager;
    }

    /**
     * Listeners are kept until removed or until close clears the list, so they must be added again
     * after close.
     */
    public void addCallback(PlaybackCallback playbackCallback) {
        mPlaybackCallbacks.add(playbackCallback);
    }

    /**
     * Once logged in, the URL replaces any pending next track; before that, URLs pile up in
     * mFirstUrlQueue, where playAutoStartIfNeeds uses only the first two.
     */
    public void addUrl(String fileUrl) {
        if (mPlayer != null && mPlayer.isLoggedIn()) {
            mNextUrlQueue.clear();
            mNextUrlQueue.add(fileUrl);
        } else {
            mFirstUrlQueue.add(fileUrl);
        }
    }

    private void clearBuffer() {
        mAudioBuffer.clear();
    }

    @Override
    public void onConnectionMessage(String message) {
    }

    @Override
    public void onLoggedIn() {
        // Starts any URL queued while the player was logging in.
        playAutoStartIfNeeds();
    }

    @Override
    public void onLoggedOut() {
    }

    @Override
    public void onLoginFailed(com.spotify.sdk.android.player.Error error) {
        // Listeners are told before close clears them.
        sendError(error);
        close();
    }

    @Override
    public void onPlaybackError(com.spotify.sdk.android.player.Error error) {
    }

    @Override
    public void onPlaybackEvent(PlayerEvent playerEvent) {
        if (playerEvent == PlayerEvent.kSpPlaybackNotifyTrackChanged) {
            if (mPlayer != null) {
                // Reports the context URI with whatever mDecodeFormat holds at that moment, which
                // is null before any audio has arrived.
                sendTrackChanged(mPlayer.getMetadata().contextUri, mDecodeFormat);
            }
        }
        if (playerEvent == PlayerEvent.kSpPlaybackNotifyMetadataChanged) {
            // Dropping the metadata makes the next updateBuffer call rebuild it and notify
            // listeners.
            mMetaData = null;
        }
    }

    @Override
    public void onTemporaryError() {
        // Transient errors are reported as generic failures without closing the player.
        sendError(com.spotify.sdk.android.player.Error.kSpErrorFailed);
    }

    /**
     * Logged in: plays at once from position 0. Otherwise the URL replaces everything queued for
     * auto-start.
     */
    public void playUrl(String fileUrl) {
        if (mPlayer != null && mPlayer.isLoggedIn()) {
            mSeekAutoResume = false;
            mPlayer.playUri(mOperationCallback, fileUrl, 0, 0);

        } else {
            mFirstUrlQueue.clear();
            mFirstUrlQueue.add(fileUrl);
        }
    }

    /**
     * Waits in 1 ms steps, with no timeout, until size / 4 floats are buffered, the track finishes, or
     * close begins. Position advances by peeked / channels frames.
     */
    public int read(byte[] buffer, int offset, int size) {
        // size / 4 floats fit in size bytes; for example, size 8192 asks for 2048 floats.
        float[] ldata = new float[size / 4];
        int peeked = ldata.length;
        try {
            // peek copies without consuming, so an incomplete chunk stays buffered while the loop
            // waits.
            while ((peeked = mAudioBuffer.peek(ldata)) < ldata.length && !mIsFinished) {
                Thread.sleep(1);
                if (mIsClosing.get()) {
                    break;
                }
            }
        } catch (InterruptedException e) {
            // Interruption ends the waiting and keeps whatever the last peek returned.
            e.printStackTrace();
        }

        // Closing discards the data; an empty peek after end of track also yields 0.
        if (peeked == 0 || mIsClosing.get()) {
            return 0;
        }

        mAudioBuffer.remove(peeked);
        // Floats are written little-endian starting at offset, and the returned count is in bytes,
        // e.g. 2048 floats give 8192.
        ByteBuffer.wrap(buffer, offset, peeked * 4).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().put(ldata, 0, peeked);

        final int numFrameRead = peeked / mInputFormat.getChannels();
        mPositionFrames += numFrameRead;
        return peeked * 4;
    }

    public NeAudioFormat decodeFormat() {
        return mDecodeFormat;
    }

    public NeMetaData getMetaData() {
        return mMetaData;
    }

    public long getPositionFrames() {
        return mPositionFrames;
    }

    /**
     * Taken from the player's own playback state, unlike getPositionFrames, which counts frames
     * handed to readers.
     */
    public long getPositionMs() {
        if (mPlayer == null) {
            return 0;
        }
        return mPlayer.getPlaybackState().positionMs;
    }

    public int getState() {
        return mState;
    }

    public boolean isSetupFinished() {
        // True only in STATE_INITIALIZED, the highest state.
        return mState >= STATE_INITIALIZED;
    }

    /**
     * リングバッファに貯まっているデータを読み出して buffer に格納する。
     * データが揃わないまま 500ms 経過した場合は 0 を返す。
     * 再生終了時に次の URL があればその再生を開始する。
     * @param buffer 読み出し先のバッファ
     * @return 読み出したサンプル数
     */
    public int readBuffer(NeAudioBuffer buffer) {
        // Each call hands out at most 4096 floats; with stereo input that is 2048 frames.
        final int peekLimit = 4096;

        float[] ldata = new float[peekLimit];
        int peeked = peekLimit;
        try {
            long startTime = System.currentTimeMillis();
            while ((peeked = mAudioBuffer.peek(ldata)) < peekLimit && !mIsFinished) {
                Thread.sleep(1);
                if (System.currentTimeMillis() - startTime > 500) {
                    // On timeout an empty buffer goes back tagged -3 in the position argument,
                    // distinct from -4 for interruption and -2 for a track switch.
                    buffer.changeBufferIfNeeds(0, buffer.getAudioFormat(), 0, -3, null);
                    return 0;
                }
                if (mIsClosing.get()) {
                    break;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            buffer.changeBufferIfNeeds(0, buffer.getAudioFormat(), 0, -4, null);
            return 0;
        }

        // Reached when the track is drained or close has begun; unless looping, a queued next URL
        // is started here and the position restarts at 0.
        if (peeked == 0 || mIsClosing.get()) {
            if (!mLooping && mNextUrlQueue.size() > 0) {
                // Cleared so the next call waits for the new track's audio instead of returning at
                // once.
                mIsFinished = false;
                String url = mNextUrlQueue.get(0);
                mNextUrlQueue.clear();
                if (mPlayer != null) {
                    mPlayer.playUri(mOperationCallback, url, 0, 0);
                }
                mPositionFrames = 0;
                buffer.changeBufferIfNeeds(0, buffer.getAudioFormat(), 0, -2, null);
            }
            return 0;
        }

        // Position of this chunk's first frame, taken before advancing; e.g. 88200 frames at 44100
        // Hz give 2000 ms.
        long positionMs = mPositionFrames * 1000 / mInputFormat.getSamplingRate();
        final int numFrameRead = peeked / mInputFormat.getChannels();
        mPositionFrames += numFrameRead;
        mAudioBuffer.remove(peeked);

        buffer.clearBuffer();
        // Sized in bytes at 4 per float, e.g. 4096 floats need 16384 bytes, and labelled with the
        // decode format.
        buffer.changeBufferIfNeeds(peeked * 4, mDecodeFormat, peeked / 2, positionMs, null);

        ByteBuffer byteBuffer = buffer.getBuffer();
        FloatBuffer floatBuffer = byteBuffer.order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
        floatBuffer.put(ldata, 0, peeked);
        // The flip leaves the float view readable from 0 up to the copied count.
        floatBuffer.flip();
        return peeked;
    }

    public void removeCallback(PlaybackCallback playbackCallback) {
        mPlaybackCallbacks.remove(playbackCallback);
    }

    /**
     * position is in milliseconds; it becomes both the player's seek target and the frame
     * position.
     */
    public boolean seekTo(long position) {
        synchronized (mLockSpotify) {
            if (mPlayer == null) {
                return false;
            }
            // mSeekAutoResume is only true after an end-of-track block, so seeking back into a
            // finished track also resumes playback.
            if (mSeekAutoResume) {
                mPlayer.resume(mOperationCallback);
                mSeekAutoResume = false;
            }
            mIsFinished = false;
            // Skips the player call when it is already at the target.
            if (mPlayer.getPlaybackState().positionMs != position) {
                mPlayer.seekToPosition(mOperationCallback, (int) position);
            }

            if (mInputFormat != null) {
                // E.g. 2000 ms at 44100 Hz gives 88200 frames; without an input format the frame
                // count is left as it is.
                mPositionFrames = position * mInputFormat.getSamplingRate() / 1000;
            }

            // Conversion restarts with a new resampler built from the next delivered block.
            if (mResampler != null) {
                mResampler.delete();
                mResampler = null;
            }
            mAudioBuffer.clear();
            // Stale audio is dropped and replaced by BUFFER_LENGTH floats of silence, so readers
            // get data at once instead of waiting for audio from after the seek.
            float[] ldata = new float[BUFFER_LENGTH];
            mAudioBuffer.write(ldata, ldata.length);
            return true;
        }
    }

    public void setLooping(boolean loop) {
        mLooping = loop;
        if (loop) {
            mNextUrlQueue.clear();
        }
    }

    public int setup(Config config) {
        // Only allowed from STATE_UNINITIALIZE; calling it while initializing or initialized
        // throws.
        if (mState != STATE_UNINITIALIZE) {
            throw new IllegalStateException();
        }

        synchronized (mLockSpotify) {
            // Player callbacks run on this thread's looper through the handler.
            final HandlerThread handlerThread = new HandlerThread("spotify_callback");
            handlerThread.start();
            mHandlerThread = handlerThread;
            Handler handler = new Handler(handlerThread.getLooper());
            SpotifyPlayer.Builder builder = new SpotifyPlayer.Builder(config);
            builder.setAudioController(new NeSpotifyAudioController(this));
            builder.setCallbackHandler(handler);
            mState = NeSpotifyAudioManager.STATE_INITIALIZING;
            // Initialization completes asynchronously; setup returns 0 before either observer
            // method runs.
            Spotify.getPlayer(builder, this, new SpotifyPlayer.InitializationObserver() {
                @Override
                public void onInitialized(SpotifyPlayer spotifyPlayer) {
                    spotifyPlayer.addConnectionStateCallback(NeSpotifyAudioManager.this);
                    spotifyPlayer.addNotificationCallback(NeSpotifyAudioManager.this);
                    spotifyPlayer.setRepeat(mOperationCallback, false);
                    // mPlayer stays null until here, so until initialization succeeds, addUrl and
                    // playUrl queue URLs and close does nothing.
                    mPlayer = spotifyPlayer;

                    mState = NeSpotifyAudioManager.STATE_INITIALIZED;
                    // Starts queued URLs only if login has already finished; otherwise onLoggedIn
                    // does it.
                    playAutoStartIfNeeds();
                }

                @Override
                public void onError(Throwable throwable) {
                    mState = NeSpotifyAudioManager.STATE_UNINITIALIZE;
                    sendError(com.spotify.sdk.android.player.Error.kSpErrorFailed);
                    handlerThread.quit();
                }
            });
            mConfig = config;
            // Cleared here so the read loops stop returning early after a previous close.
            mIsClosing.set(false);
            return 0;
        }
    }

    /**
     * Title, album and artist come from the track, with the artist name filling both artist
     * fields; cover art is fetched only when loadCover is true.
     */
    private static NeMetaData createMetaDataFromTrack (Metadata.Track track, int samplingRate, int numChannels, boolean loadCover) {
        Bitmap bmCoverArt = loadCover ? getBitmapFromURL(track.albumCoverWebUrl) : null;
        return NeMetaData.newBuilder()
                .withAlbum(track.albumName)
                .withAlbumArtist(track.artistName)
                .withArtist(track.artistName)
                .withAudioFormat(7)
                .withBitCount(16)
                .withBitRate(0)
                .withChannels(numChannels)
                .withTitle(track.name)
                .withDurationMillSeconds(track.durationMs)
                .withSamplingrate(samplingRate)
                .withCoverArt(bmCoverArt)
                .build();
    }

    /**
     * Blocking HTTP fetch; returns null on any I/O failure or when decodeStream cannot decode the
     * data, and closes the stream once it is open.
     */
    private static Bitmap getBitmapFromURL(String src) {
        InputStream istream = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            istream = connection.getInputStream();
            return BitmapFactory.decodeStream(istream);
        } catch (IOException e) {
            return null;
        } finally {
            if (istream != null) {
                try {
                    istream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps the active network type to the player's Connectivity, or to OFFLINE when no network is
     * connected.
     */
    private Connectivity getNetworkConnectivity(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return Connectivity.fromNetworkType(activeNetwork.getType());
        } else {
            return Connectivity.OFFLINE;
        }
    }

    /**
     * Plays the first queued URL, moves the second into mNextUrlQueue and drops the rest; e.g. [a,
     * b, c] plays a, queues b and discards c. Does nothing until the player exists and is logged
     * in, which is why both onInitialized and onLoggedIn call it.
     */
    private void playAutoStartIfNeeds() {
        if (mPlayer != null && mPlayer.isLoggedIn()) {
            int len = mFirstUrlQueue.size();
            for (int i=0; i<len; i++) {
                if (i != 0) {
                    mNextUrlQueue.clear();
                    mNextUrlQueue.add(mFirstUrlQueue.get(i));
                    break;
                }
                mSeekAutoResume = false;
                mPlayer.playUri(mOperationCallback, mFirstUrlQueue.get(i), 0, 0);
            }
            mFirstUrlQueue.clear();
        }
    }

    /**
     * Shared result callback for the play, seek, resume and repeat calls; failures other than
     * kSpErrorNotActiveDevice reach the listeners.
     */
    private final Player.OperationCallback mOperationCallback =
            new Player.OperationCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(com.spotify.sdk.android.player.Error error) {
                    if (error != com.spotify.sdk.android.player.Error.kSpErrorNotActiveDevice) {
                        sendError(error);
                    }
                }
            };

    /**
     * Listeners are called in registration order on the calling thread.
     */
    private void sendError(com.spotify.sdk.android.player.Error error) {
        for (PlaybackCallback callback : mPlaybackCallbacks) {
            callback.onError(error);
        }
    }

    private void sendInitialized() {
        for (PlaybackCallback callback : mPlaybackCallbacks) {
            callback.onInitialized();
        }
    }

    private void sendMetaDataChanged(String uri, NeMetaData metaData) {
        for (PlaybackCallback callback : mPlaybackCallbacks)  {
            callback.onMetaDataChanged(uri, metaData);
        }
    }

    private void sendTrackChanged(String uri, NeAudioFormat audioFormat) {
        for (PlaybackCallback callback : mPlaybackCallbacks) {
            callback.onTrackChanged(uri, audioFormat);
        }
    }

    /**
     * Ignored until the player exists, so a close during STATE_INITIALIZING has no effect.
     */
    public void close() {
        synchronized (mLockSpotify) {
            if (mPlayer == null) {
                return;
            }
            // Set first so that blocked read loops exit before the player is destroyed.
            mIsClosing.set(true);
            mPlayer.removeConnectionStateCallback(this);
            mPlayer.removeNotificationCallback(this);
            mIsFinished = false;
            try {
                // Waits up to 3 seconds for the player to shut down; an interrupt just stops the
                // wait.
                Spotify.awaitDestroyPlayer(this, 3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mHandlerThread != null) {
                mHandlerThread.quit();
                mHandlerThread = null;
            }
            mPlayer = null;
            mConfig = null;
            mDecodeFormat = null;
            mInputFormat = null;
            if (mResampler != null) {
                mResampler.delete();
                mResampler = null;
            }
            mMetaData = null;
            mPositionFrames = 0;

            mState = STATE_UNINITIALIZE;
            // URL queues and the ring buffer are left as they are; listeners must be registered
            // again.
            mPlaybackCallbacks.clear();
        }
    }

    /**
     * Runs for each block the player delivers. The first block sets up the input and decode
     * formats, the resampler and the metadata from its sample rate; later blocks are converted
     * from shorts to floats and appended to the ring buffer, and the method returns how many
     * floats were taken. An empty block marks end of track and only sets flags.
     */
    private int updateBuffer(short[] samples, int sampleCount, int sampleRate, int numChannels) {
        if (mPlayer == null) {
            return  0;
        }

        int bit = numChannels == 1 ? 16 : 12;
        if (mInputFormat == null || mNeedTrackUpdate) {
            mInputFormat = new NeAudioFormat(sampleRate, bit, 2, 2);
        }
        if (mDecodeFormat == null || mNeedTrackUpdate) {
            mDecodeFormat = new NeAudioFormat(sampleRate, bit, 4, 4);
        }
        if (mResampler == null || mNeedTrackUpdate) {
            if (mResampler != null) {
                mResampler.delete();
            }
            FfmpegAudioFormat input = NeFFMpegUtil.audioFormatToFFmpegAudioFormat(mInputFormat);
            FfmpegAudioFormat output = NeFFMpegUtil.audioFormatToFFmpegAudioFormat(mDecodeFormat);
            mResampler = new FfmpegResampler(input, output);
        }
        if (mMetaData == null || mNeedTrackUpdate) {
            mMetaData = createMetaDataFromTrack(mPlayer.getMetadata().currentTrack, sampleRate, numChannels, false);
            sendMetaDataChanged(mPlayer.getMetadata().contextUri, mMetaData);
        }
        mNeedTrackUpdate = false;

        if (sampleCount == 0) {
            if (mLooping) {
                mIsFinished = true;
            } else {
                mIsFinished = true;
            }
            mSeekAutoResume = true;
            return 0;
        }


        // Two bytes per short sample, e.g. 4096 samples give 8192 bytes.
        int byteCount = sampleCount * 2;
        mInputBuffer.clear();
        if (mInputBuffer.limit() < byteCount) {
            mInputBuffer = ByteBuffer.allocateDirect(byteCount).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        }
        mInputBuffer.put(samples, 0, sampleCount).flip();


        // Frames are samples per channel, e.g. 4096 stereo samples are 2048 frames; the result is
        // the converted size in bytes.
        int outputSize = mResampler.process(mInputBuffer, 0, byteCount, sampleCount / numChannels);
        mOutputBuffer.clear();
        if (mOutputBuffer.limit() < outputSize) {
            mOutputBuffer = ByteBuffer.allocateDirect(outputSize).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
        }
        mResampler.getBuffer(mOutputBuffer, 0, outputSize);

        // The byte count over 4 gives floats, e.g. 16384 bytes give 4096 floats; the scratch array
        // only grows.
        if (mTmpOutBuffer.length < outputSize/4) {
            mTmpOutBuffer = new float[outputSize/4];
        }
        mOutputBuffer.get(mTmpOutBuffer, 0, outputSize/4);

        // This count is what the audio controller hands back to the player.
        return mAudioBuffer.write(mTmpOutBuffer, outputSize/4);
    }

    /**
     * Listener for player events; each callback runs synchronously from the matching send method.
     */
    public interface PlaybackCallback {
        public void onInitialized();
        public void onMetaDataChanged(String uri, NeMetaData metaData);
        public void onTrackChanged(String uri, NeAudioFormat audioFormat);
        public void onError(com.spotify.sdk.android.player.Error error);
    }
}
