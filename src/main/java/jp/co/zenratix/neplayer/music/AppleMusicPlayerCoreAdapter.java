/*
 * Drives Apple Music playback through the Apple Music SDK's MediaPlayerController and reports its
 * state to the app's PlayerCoreAdapter.EventListener. The controller is created asynchronously
 * once a developer token arrives, so control methods first check it for null. playMusic queues a
 * single catalog item and records its URL; the next queue-items-added callback then signals
 * initialization and reapplies settings. setNextMusic appends a follow-up item whose URL is
 * promoted when onItemEnded sees the queue has advanced. While playing, a 100 ms timer feeds fixed
 * dummy buffers and a 44100 Hz/16-bit rate, and a 15 second timer reports error -2 if buffering
 * never ends.
 */
package jp.co.zenratix.neplayer.music;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;

import androidx.core.util.Consumer;

import com.apple.android.music.playback.controller.MediaPlayerController;
import com.apple.android.music.playback.controller.MediaPlayerControllerFactory;
import com.apple.android.music.playback.model.MediaPlayerException;
import com.apple.android.music.playback.model.PlayerQueueItem;
import com.apple.android.music.playback.queue.CatalogPlaybackQueueItemProvider;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.zenratix.neplayer.applemusic.api.AppleApiHelper;
import jp.co.zenratix.neplayer.applemusic.api.AppleDeveloperTokenManager;
import jp.co.zenratix.neplayer.applemusic.api.models.PlayParams;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.util.AppleMusicUtil;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.player.NeAudioBuffer;
import jp.co.zenratix.player.NeAudioFormat;
import jp.co.zenratix.player.NeEqualizerSettings;

/**
 * Apple Music用のAdapter
 *
 */

public class AppleMusicPlayerCoreAdapter implements PlayerCoreAdapter {

    private static final String TAG = AppleMusicPlayerCoreAdapter.class.getSimpleName();

    static {
        // Loaded when the class is initialized; a failure is logged and rethrown, so class
        // initialization fails without these native libraries.
        try
        {
            System.loadLibrary("c++_shared");
            System.loadLibrary("appleMusicSDK");
        } catch (RuntimeException | Error e) {
            LogExt.e(TAG, "Could not load library due to: " + Log.getStackTraceString(e));
            throw e;
        }
    }

    /**
     * 15,000 ms of continuous buffering before the adapter stops and reports error -2.
     */
    private static final int LOADING_LIMIT_TIME = 1000 * 15;


    private Context mContext;
    private PlayerCoreAdapter.EventListener mEventListener;
    private MediaPlayerController mPlayerController;
    private MediaPlayerSetting mCurrentSettings;
    private NeAudioBuffer mDummyBuffer;
    private Timer mSeekTimer;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by playMusic and cleared by the first onPlaybackQueueItemsAdded after it, so later items
     * added by setNextMusic don't re-trigger initialization.
     */
    private String mRequestingURL = null;
    private String mCurrentURL = null;
    /**
     * Filled by setNextMusic and moved into mCurrentURL once onItemEnded sees that the controller
     * has moved on.
     */
    private String mNextURL = null;
    /**
     * Only runnableTimeout is posted here, so release can clear everything on it at once.
     */
    private Handler mBufferTimeoutHandler = new Handler(Looper.getMainLooper());

    private MediaPlayerController.Listener mPlayerListener = new MediaPlayerController.Listener() {
        // Each buffering report removes and re-posts this, so the 15 seconds count from the latest
        // report that buffering is in progress.
        private Runnable runnableTimeout = new Runnable() {
            @Override
            public void run() {
                if (mPlayerController != null) {
                    mPlayerController.stop();
                }
                LogExt.d(TAG, "AppleMusic Timeout");
                mEventListener.onPlaybackError(-2);
            }
        };

        @Override
        public void onBufferingStateChanged(MediaPlayerController controller, boolean isPrerolling) {
            LogExt.d(TAG, "onBufferingStateChanged: buffering=" + isPrerolling);
            mEventListener.onChangeState(Util.convertPlaybackState(controller.getPlaybackState(), controller.isBuffering()));

            // The controller gives no stream format, so the fixed 44100 Hz, 16-bit rate is
            // reported for the current URL once buffering ends.
            if (!controller.isBuffering()) {
                mEventListener.onUpdateSamplingrate(mCurrentURL, 44100, 16);
            }

            if (controller.isBuffering()) {
                mBufferTimeoutHandler.removeCallbacks(runnableTimeout);
                mBufferTimeoutHandler.postDelayed(runnableTimeout, LOADING_LIMIT_TIME);
            } else {
                mBufferTimeoutHandler.removeCallbacks(runnableTimeout);
            }
        }

        public void onCurrentItemChanged(MediaPlayerController controller, PlayerQueueItem previousItem, PlayerQueueItem currentItem) {
            final String previousItemTitle = previousItem != null ? previousItem.getItem().getTitle() : "";
            final String currentItemTitle = currentItem != null ? currentItem.getItem().getTitle() : "";

            LogExt.d(TAG, "onCurrentItemChanged: previous=" + previousItemTitle + " current=" + currentItemTitle);
        }

        public void onItemEnded(MediaPlayerController controller, PlayerQueueItem item, long finalTimePlayed) {
            if (mPlayerController == null) { return; }

            LogExt.d(TAG, "onItemEnded:" + item.getItem().getTitle());

            // Queue ids are compared: if the controller's current item differs from the one that
            // ended, playback has already moved to the item queued by setNextMusic.
            if (mPlayerController.getCurrentItem() != null &&
                    mPlayerController.getCurrentItem().getPlaybackQueueId() != item.getPlaybackQueueId()) {
                // 次に移っている
                LogExt.d(TAG, "onItemEnded: has next");
                mCurrentURL = mNextURL;
                mNextURL = null;
                mEventListener.onNextPlaying();
                mEventListener.onUpdateSamplingrate(mCurrentURL, 44100, 16);
            } else {
                // 0: 停止中
                if (controller.getPlaybackState() == 0) { return; }

                // 1: 1曲リピート
                if (mPlayerController.getRepeatMode() != 1) {
                    // Reached only when no next item took over and the state is not 0 (stopped);
                    // without single-song repeat this is the end of playback.
                    LogExt.d(TAG, "onItemEnded: Last song");
                    mEventListener.onPlaybackCompleted();
                } else {
                    // With single-song repeat (mode 1) the track starts again, so the new position
                    // is reported as a seek instead of a completion.
                    mEventListener.onSeekChanged(mPlayerController.getCurrentPosition());
                }
            }
        }

        public void onMetadataUpdated(MediaPlayerController controller, PlayerQueueItem item) {
            LogExt.d(TAG, "onMetadataUpdated:");
        }

        public void onPlaybackError(MediaPlayerController controller, MediaPlayerException e) {
            LogExt.e(TAG, "onPlaybackError:" + e.getMessage());
            mEventListener.onPlaybackError(-2);
        }

        @Override
        public void onPlaybackQueueChanged(MediaPlayerController controller, List<PlayerQueueItem> list) {
            LogExt.d(TAG, "onPlaybackQueueChanged: " + list.size());

        }

        public void onPlaybackQueueItemsAdded(MediaPlayerController controller,
                                              int startIndex,
                                              int count,
                                              int queueVersion) {
            LogExt.d(TAG, "onPlaybackQueueItemsAdded:");
            // Fires after prepare and after each addQueueItems; only the one following playMusic
            // counts as initialization, and it reapplies the saved looping and volume.
            if (mRequestingURL != null) {
                mEventListener.onInitialized();
                mRequestingURL = null;
                updateSettings(mCurrentSettings);
            }
        }

        public void onPlaybackRepeatModeChanged(MediaPlayerController controller, int repeatMode) {
            LogExt.d(TAG, "onPlaybackRepeatModeChanged:");
        }

        public void onPlaybackShuffleModeChanged(MediaPlayerController controller, int shuffleMode) {
            LogExt.d(TAG, "onPlaybackShuffleModeChanged:");
        }

        public void onPlaybackStateChanged(MediaPlayerController controller, int oldState, int newState) {
            LogExt.d(TAG, "onPlaybackStateChanged: previousState=" + oldState + " currentState=" + newState);
            mEventListener.onChangeState(Util.convertPlaybackState(newState, controller.isBuffering()));

            // 1: 再生中
            if (newState == 1) {
                // The old timer is cancelled first, so repeated entries into state 1 never leave
                // two tickers running.
                if (mSeekTimer != null) {
                    mSeekTimer.cancel();
                }
                mSeekTimer = new Timer();
                // Starts at once and repeats every 100 ms on the Timer's own thread, so these
                // listener calls arrive off the main looper; the same dummy buffer is sent as both
                // input and output data.
                mSeekTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mEventListener != null) {
                            if (mPlayerController != null && !mPlayerController.isBuffering()) {
                                mEventListener.onUpdateSamplingrate(mCurrentURL, 44100, 16);
                            }
                            mEventListener.onInputData(mDummyBuffer);  // dummy
                            mEventListener.onOutputData(mDummyBuffer);  // dummy
                        }
                    }
                }, 0, 100);
            } else {
                if (mSeekTimer != null) {
                    mSeekTimer.cancel();
                    mSeekTimer = null;
                }
            }
        }

        public void onPlaybackStateUpdated(MediaPlayerController controller) {
            LogExt.d(TAG, "onPlaybackStateUpdated:" + controller.getPlaybackState());
            // Any state other than 1 (playing), such as a pause, drops a pending buffering
            // timeout, so that stall never reports an error.
            if (controller.getPlaybackState() != 1) {
                mBufferTimeoutHandler.removeCallbacks(runnableTimeout);
            }
        }

        @Override
        public void onPlayerStateRestored(MediaPlayerController controller) {
            LogExt.d(TAG, "onPlayerStateRestored:");
        }
    };

    private float getSystemOrSoftwareVolume() {
        // Returns the music stream's volume as a fraction of its maximum, e.g. 7 of 15 gives about
        // 0.467; a missing AudioManager or a maximum of 0 yields 0.0 instead of a division.
        AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (maxVolume == 0) {
                return 0.0f;
            }
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            return ((float)currentVolume) / ((float)maxVolume);
        }
        return 0.0f;
    }


    public AppleMusicPlayerCoreAdapter(Context context, MediaPlayerSetting setting, PlayerCoreAdapter.EventListener eventListener) {
        mContext = context;
        mEventListener = eventListener;

        // The controller, its listener and mCurrentSettings are set only in this callback, which
        // may run later; until then control methods return early or report defaults.
        AppleDeveloperTokenManager tokenManager = AppleDeveloperTokenManager.getInstance(context);
        tokenManager.retrieveDeveloperToken(new Consumer<String>() {
            @Override
            public void accept(String value) {
                AppleMusicTokenProvider provider = AppleApiHelper.getInstance(context).createTokenProvider(value);
                mPlayerController = MediaPlayerControllerFactory.createLocalController(context, mHandler, provider);
                mPlayerController.addListener(mPlayerListener);
                mCurrentSettings = setting;
                mCurrentSettings.setVolume(getSystemOrSoftwareVolume());
            }
        });

        NeAudioFormat audioFormat = new NeAudioFormat(
                44100,
                12,
                4,
                4);  // 固定値
        // Never filled with real audio; it exists only so the ticker in onPlaybackStateChanged has
        // a buffer to pass to onInputData and onOutputData.
        mDummyBuffer = new NeAudioBuffer(new NeAudioBuffer(ByteBuffer.allocateDirect(8192 * 4), audioFormat, 4096, 0));  // dummy
    }

    private void playMusic(final String url, final MediaMetadataCompat metaData, int retry) throws IOException {
        // If the controller is still missing, one retry runs 1000 ms later with retry = 1; if it
        // is missing again then, error -1 is reported instead of another retry.
        if (mPlayerController == null) {  // 初期化前にきたときの保険
            if (retry > 0) {
                mEventListener.onPlaybackError(-1);
            } else {
                // new Handler() binds to the calling thread's looper, so this path needs a thread
                // that has one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            playMusic(url, metaData, 1);
                        } catch (IOException e) {
                            mEventListener.onPlaybackError(-1);
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }
            return;
        }

        // A URL that doesn't parse or has no store id throws IllegalArgumentException, which
        // playFromMedia turns into error -1.
        PlayParams playParameter = AppleMusicUtil.getDefault().getPlayParameterFromAppleMusicUrl(url);
        if (playParameter == null) {
            throw new IllegalArgumentException("not apple music");
        }

        String id = AppleMusicUtil.getDefault().getStoreId(playParameter);
        if (id == null) {
            throw new IllegalArgumentException("not play id");
        }

        CatalogPlaybackQueueItemProvider.Builder queueItemBuilder = new CatalogPlaybackQueueItemProvider.Builder();

        Log.d(TAG, "mPlayerController.prepare");

        queueItemBuilder.items(1, id);

        // Initialization is reported later from onPlaybackQueueItemsAdded, not on return from
        // here.
        mPlayerController.prepare(queueItemBuilder.build(), true);

        // Set only after prepare returns, so if prepare throws, neither URL field changes.
        mRequestingURL = url;
        mCurrentURL = url;
    }

    @Override
    public boolean isManaged() {
        return false;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void playFromMedia(final String uri, final MediaMetadataCompat metaData, Music music) {
        LogExt.d(TAG, "playFromMedia " + uri);

        try {
            playMusic(uri, metaData, 0);
        } catch (Exception e) {
            LogExt.printStackTrace(e);
            LogExt.e(TAG, "Failed open player.");
            mEventListener.onPlaybackError(-1);
        }
    }

    @Override
    public void play() {
        if (mPlayerController == null) { return; }
        PlayerCoreUtil.updateDeviceName(mContext, true);
        mPlayerController.play();
    }

    @Override
    public void pause() {
        if (mPlayerController == null) { return; }
        mPlayerController.pause();
    }

    @Override
    public void stop() {
        if (mPlayerController == null) { return; }
        mPlayerController.stop();
    }

    @Override
    public void previos() {
    }

    @Override
    public void next() {
    }

    @Override
    public void stepRewing() {
    }

    @Override
    public void stepForward() {
    }

    @Override
    public void seekTo(long msec) {
        if (mPlayerController == null) { return; }
        mPlayerController.seekToPosition(msec);
    }

    @Override
    public void setStartPosition() {
        // Like seekTo, this does nothing before the controller exists.
        this.seekTo(0);
    }

    @Override
    public long getCurrentPosition() {
        if (mPlayerController == null) { return 0; }
        return mPlayerController.getCurrentPosition();
    }

    @Override
    public int getPlaybackState() {
        if (mPlayerController == null) { return 0; }

        return Util.convertPlaybackState(mPlayerController.getPlaybackState(), mPlayerController.isBuffering());
    }

    @Override
    public boolean isPlaying() {
        if (mPlayerController == null) { return false; }

        // Unlike getPlaybackState, this treats state 1 as playing even while still buffering.
        return mPlayerController.getPlaybackState() == 1;
    }

    @Override
    public void setEqualizer(NeEqualizerSettings settings) {
    }

    @Override
    public void setEqualizerEnabled(boolean enabled) {
    }

    @Override
    public void setUsbDriverEnabled(boolean enabled) {
    }

    @Override
    public boolean setNextMusic(String url, MediaMetadataCompat metaData) {
        // Returns false without touching the queue when no store id can be read or the controller
        // doesn't exist yet; on success mNextURL is overwritten, so only the latest next URL is
        // tracked.
        PlayParams playParameter = AppleMusicUtil.getDefault().getPlayParameterFromAppleMusicUrl(url);
        if (playParameter == null) { return false; }
        String id = AppleMusicUtil.getDefault().getStoreId(playParameter);
        if (id == null) { return false; }
        if (mPlayerController == null) { return false; }

        CatalogPlaybackQueueItemProvider.Builder queueItemBuilder = new CatalogPlaybackQueueItemProvider.Builder();
        queueItemBuilder.items(1, id);

        LogExt.d(TAG, "setNextMusic id=" + id + " url=" + url);
        mPlayerController.addQueueItems(queueItemBuilder.build(), 2);
        mNextURL = url;

        Log.d(TAG, "mPlayerController.addQueueItems");

        return true;
    }

    @Override
    public Music getCurrentMusic() {
        return null;
    }

    @Override
    public MusicPlayInfo getMusicPlayInfo() {
        // Only the device name is queried; all format fields are fixed because the controller
        // exposes no stream format.
        MusicPlayInfo info = new MusicPlayInfo();
        info.setDeviceName(PlayerCoreUtil.getDeviceName(mContext));
        info.setInputSamplingrate(44100);  // dummy
        info.setInputBitCount(16);         // dummy
        info.setInputChannels(2);          // dummy
        info.setOutputSamplingrate(44100);  // dummy
        info.setOutputChannels(2);          // dummy
        info.setOutputBitCount(16);         // dummy
        info.setDSDNativePlaying(false);    // dummy
        info.setLHDC(false);
        info.setLHDCBps(0);
        info.setStreaming(true);
        return info;
    }

    @Override
    public void release() {
        if (mPlayerController == null) { return; }
        // Stops the dummy-data ticker and drops pending buffering timeouts before the controller
        // is released.
        if (mSeekTimer != null) {
            mSeekTimer.cancel();
            mSeekTimer = null;
        }
        mBufferTimeoutHandler.removeCallbacksAndMessages(null);
        mPlayerController.release();
    }

    @Override
    public void updateSettings(MediaPlayerSetting setting) {
        // Repeat mode (1 single-song, 0 none) is written only when the controller allows it and it
        // differs from the requested looping.
        if (mPlayerController != null && mPlayerController.canSetRepeatMode()) {
            // 1: 1曲リピート, 0: リピートなし
            boolean currentRepeat = mPlayerController.getRepeatMode() == 1;
            if (setting.isLooping() != currentRepeat) {
                mPlayerController.setRepeatMode(setting.isLooping() ? 1 : 0);
            }
        }

        AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The fraction is scaled to the stream's range and truncated, e.g. 0.5 of 15 gives 7;
            // flag 0 shows no system volume UI.
            int newVolume = (int)(maxVolume * setting.getVolume());
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        }
        // Stored even when the controller is missing, so onPlaybackQueueItemsAdded can reapply it
        // later.
        mCurrentSettings = setting;
    }

    private static class Util {
        // Apple Music側の再生状態をアプリ側の再生状態に変換する
        private static int convertPlaybackState(int state, boolean isBufferingOrLoading) {
            // Controller state 0 maps to 1; 1 maps to 6 while buffering or loading, otherwise 3; 2
            // maps to 2; any other value stays 0.
            int retval = 0;
            switch(state) {
                case 0: retval = 1; break;
                case 1: retval = (isBufferingOrLoading) ? 6 : 3; break;
                case 2:  retval = 2; break;
                default: break;
            }

            return retval;
        }
    }
}
