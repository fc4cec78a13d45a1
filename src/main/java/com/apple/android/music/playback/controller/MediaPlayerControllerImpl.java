/*
 * Wraps a PlaybackEngine so that each command method turns its call into a Message, and the
 * private playback thread runs these one at a time in the order they were posted. Most engine
 * events are reposted to the looper of the Handler given to the constructor, so listeners run
 * there. One handleMessage serves both handlers: codes 1 to 18 and 33 to 35 are commands, and 19
 * to 32 are listener notifications. Around prepare, play, pause, stop and release it manages audio
 * focus, a noisy-audio receiver and the wake and Wi-Fi locks, so these are held only while
 * playback is meant to run. Read-only queries call the engine directly on the caller's thread.
 */
package com.apple.android.music.playback.controller;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.util.Pair;
import android.view.Surface;

import com.apple.android.music.playback.engine.PlaybackContext;
import com.apple.android.music.playback.engine.PlaybackContextFactory;
import com.apple.android.music.playback.engine.PlaybackEngine;
import com.apple.android.music.playback.engine.PlaybackEngineFactory;
import com.apple.android.music.playback.engine.PlaybackOptions;
import com.apple.android.music.playback.engine.TimeObserver;
import com.apple.android.music.playback.engine.queue.QueueChangeItem;
import com.apple.android.music.playback.model.MediaPlayerException;
import com.apple.android.music.playback.model.PlayerQueueItem;
import com.apple.android.music.playback.model.PlaybackMarker;
import com.apple.android.music.playback.queue.PlaybackQueueItemProvider;
import com.apple.android.music.playback.reporting.PlaybackReporter;
import com.apple.android.music.playback.util.MessageHelper;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Acts as its own audio-focus listener, engine listener and Handler callback. Which thread runs a
 * message depends only on the Handler it was posted to, not on its code.
 */
final class MediaPlayerControllerImpl implements AudioManager.OnAudioFocusChangeListener, Handler.Callback, PlaybackEngine.Listener, MediaPlayerController {
    private final AudioManager audioManager;
    /**
     * 0 when focus is not held, 1 when held, 2 while ducked after a -3 change and 3 after a -2
     * change. requestAudioFocus asks the platform again whenever this is not 1.
     */
    private int audioFocusState;
    private final Handler listenerHandler;
    /**
     * Copy-on-write, so addListener and removeListener can run on any thread while handleMessage
     * iterates on the listener thread, with no lock.
     */
    private final Set<MediaPlayerController.Listener> listeners;
    private final NoisyAudioReceiver noisyReceiver;
    private final PlaybackContext playbackContext;
    private final PlaybackEngine player;
    /**
     * Started in the constructor and quit in releasePlayer; every message sent through
     * playbackHandler runs on this thread.
     */
    private final HandlerThread playbackThread = new HandlerThread("MediaPlayerController:Handler", 2);
    private final Handler playbackHandler;
    /**
     * Opened by restorePlayerState once the engine has restored and the onPlayerStateRestored
     * notification has been posted.
     */
    private final ConditionVariable restoreCondition = new ConditionVariable();
    /**
     * Set on a -2 focus change to whether the engine was playing, so a later focus gain resumes
     * only playback that the loss interrupted. Cleared when that resume happens.
     */
    private boolean resumeOnFocusGain = false;
    /**
     * Both locks are made non-reference-counted in the constructor, so one release frees a lock
     * however many acquire calls came before it.
     */
    private final PowerManager.WakeLock wakeLock;
    private final WifiManager.WifiLock wifiLock;

    static {
        // Set in a static initializer, so the values are in place as soon as this class loads,
        // before the first instance is built.
        System.setProperty("org.bytedeco.javacpp.maxphysicalbytes", "0");
        System.setProperty("org.bytedeco.javacpp.maxbytes", "0");
    }

    /**
     * The thread must be started before its looper is read for playbackHandler. The engine is
     * created last, once every field it might call back into is set. The handler argument only
     * supplies the looper on which listener callbacks run.
     */
    MediaPlayerControllerImpl(Context appContext, Handler handler) {
        this.playbackThread.start();
        this.playbackHandler = new Handler(this.playbackThread.getLooper(), this);
        this.listenerHandler = new Handler(handler.getLooper(), this);
        this.listeners = new CopyOnWriteArraySet();
        // All system services and the noisy receiver are given the application context, not the
        // caller's context.
        Context applicationContext = appContext.getApplicationContext();
        this.audioManager = (AudioManager) applicationContext.getSystemService("audio");
        // Focus starts as not held; it is only requested by a prepare with playWhenReady or by a
        // play command.
        this.audioFocusState = 0;
        this.noisyReceiver = new NoisyAudioReceiver(applicationContext, this.playbackHandler, this);
        this.wakeLock = ((PowerManager) applicationContext.getSystemService("power")).newWakeLock(536870913, "ExampleAppPlayback");
        this.wakeLock.setReferenceCounted(false);
        this.wifiLock = ((WifiManager) applicationContext.getSystemService("wifi")).createWifiLock(3, "ExampleAppPlayback");
        this.wifiLock.setReferenceCounted(false);
        this.playbackContext = PlaybackContextFactory.create(applicationContext);
        this.player = PlaybackEngineFactory.create(this.playbackContext, this.playbackHandler);
        this.player.addListener(this);
        this.player.addListener(new PlaybackReporter(this.playbackContext));
    }

    /**
     * Runs on the playback thread for message 18. Message 32 is posted so listeners get
     * onPlayerStateRestored on their own thread, and only then is restoreCondition opened.
     */
    private void restorePlayerState() {
        this.player.restorePlayerState();
        this.listenerHandler.obtainMessage(32).sendToTarget();
        this.restoreCondition.open();
    }

    /**
     * The count comes from message 4: skipToNextItem sends 1 and skipToPreviousItem sends -1.
     */
    private void skipItems(int i) {
        this.player.skip(i);
    }

    private void seekTo(long j) {
        this.player.seekTo(j);
    }

    /**
     * j is the id of the item to move, read back with MessageHelper.getLong; j2 and i come from
     * the Pair built in moveQueueItemWithId.
     */
    private void moveQueueItem(long j, long j2, int i) {
        this.player.moveQueueItem(j, j2, i);
    }

    private void setVideoSurface(Surface surface) {
        this.player.setVideoSurface(surface);
    }

    private void addTimeObserver(TimeObserver timeObserver, Handler handler) {
        this.player.addTimeObserver(timeObserver, handler);
    }

    private void addMarker(PlaybackMarker playbackMarker) {
        this.player.addMarker(playbackMarker);
    }

    private void appendQueueItems(PlaybackQueueItemProvider playbackQueueItemProvider, int i) {
        this.player.addQueueItems(playbackQueueItemProvider, i);
    }

    /**
     * z is playWhenReady. If it is false, or focus is refused, the queue is prepared without
     * starting and no receiver or lock is taken. Example: prepare(provider) becomes
     * prepare(provider, false), then prepare(provider, 1, false). That posts message 1 with arg1 0
     * and arg2 1, and it ends here with i = 1 and z false, so the first branch runs.
     */
    private void prepareQueue(PlaybackQueueItemProvider playbackQueueItemProvider, int i, boolean z) {
        if (!z || !requestAudioFocus()) {
            this.player.prepare(playbackQueueItemProvider, i, false);
            return;
        }
        // Same setup as resumePlayback: listen for noisy audio, hold the locks, and undo any
        // ducking before the engine is told to start.
        this.noisyReceiver.registerReceiver();
        acquireWakeLocks();
        this.player.setVolumeScale(1.0f);
        this.player.prepare(playbackQueueItemProvider, i, true);
    }

    /**
     * When focus is refused nothing happens, so a play command without focus leaves the engine in
     * its current state.
     */
    private void resumePlayback() {
        if (requestAudioFocus()) {
            this.noisyReceiver.registerReceiver();
            acquireWakeLocks();
            this.player.setVolumeScale(1.0f);
            this.player.play();
        }
    }

    private void applyRepeatMode(int i) {
        this.player.setRepeatMode(i);
    }

    private void skipToItem(long j) {
        this.player.skipToItem(j);
    }

    /**
     * Audio focus is kept here, so a later focus gain still reaches onAudioFocusChanged. Focus is
     * given up only through releaseAudioResources.
     */
    private void pausePlayback() {
        this.noisyReceiver.unregisterReceiver();
        releaseWakeLocks();
        this.player.pause();
    }

    private void applyShuffleMode(int i) {
        this.player.setShuffleMode(i);
    }

    private void removeItem(long j) {
        this.player.removeItem(j);
    }

    /**
     * Focus, receiver and locks are released before the engine is stopped.
     */
    private void stopPlayback() {
        releaseAudioResources();
        this.player.stop();
    }

    private void setVolume(int i) {
        this.player.setVolume(i);
    }

    /**
     * quit stops the playback looper. Messages still queued or posted later are not run, so the
     * controller cannot be used after this.
     */
    private void releasePlayer() {
        releaseAudioResources();
        this.player.release();
        this.playbackThread.quit();
    }

    /**
     * Runs on the playback thread through message 10. Example: a -3 change sets state 2 and scales
     * volume to 0.2 while playback continues. A following 1 restores the scale to 1.0 and, since
     * resumeOnFocusGain was not set, does not call resumePlayback.
     */
    private void onAudioFocusChanged(int i) {
        switch (i) {
            case -3:
                this.audioFocusState = 2;
                this.player.setVolumeScale(0.2f);
                return;
            case -2:
                this.audioFocusState = 3;
                // State 1 is PLAYING, as describeState shows, so playback that was already paused
                // or stopped stays that way when focus returns.
                this.resumeOnFocusGain = this.player.getPlaybackState() == 1;
                pausePlayback();
                return;
            case -1:
                // State 0 makes the next requestAudioFocus ask the platform again.
                this.audioFocusState = 0;
                pausePlayback();
                return;
            case 0:
            default:
                return;
            case 1:
                this.audioFocusState = 1;
                this.player.setVolumeScale(1.0f);
                // The flag is cleared before resuming, so a second gain does not resume again.
                if (this.resumeOnFocusGain) {
                    this.resumeOnFocusGain = false;
                    resumePlayback();
                    return;
                }
                return;
        }
    }

    /**
     * Maps engine playback states to names for the transition text in onPlaybackStateChanged; any
     * other value gives an empty string.
     */
    private static String describeState(int i) {
        switch (i) {
            case 0:
                return "STOPPED";
            case 1:
                return "PLAYING";
            case 2:
                return "PAUSED";
            default:
                return "";
        }
    }

    /**
     * Asks the platform only when focus is not already held, so repeated play calls do not stack
     * requests; a state of 2 or 3 asks again. Any platform result other than 1 sets the state to
     * 0, and the method returns true only when the state ends as 1.
     */
    private boolean requestAudioFocus() {
        int requestAudioFocus;
        if (this.audioFocusState != 1) {
            // Before API 26 the older call takes no Handler, so changes arrive without one;
            // onAudioFocusChange reposts each of them to the playback thread.
            if (Build.VERSION.SDK_INT < 26) {
                requestAudioFocus = this.audioManager.requestAudioFocus(this, 3, 1);
            } else {
                // From API 26 a request object is built, and changes are delivered through
                // playbackHandler.
                requestAudioFocus = this.audioManager.requestAudioFocus(new AudioFocusRequest.Builder(1).setAudioAttributes(new AudioAttributes.Builder().setUsage(1).setContentType(2).setLegacyStreamType(3).build()).setOnAudioFocusChangeListener(this, this.playbackHandler).build());
            }
            this.audioFocusState = requestAudioFocus == 1 ? 1 : 0;
        }
        return this.audioFocusState == 1;
    }

    /**
     * Skipped when the state is already 0. The state is cleared only if the platform reports 1, so
     * any other result leaves it unchanged.
     */
    private void abandonAudioFocus() {
        if (this.audioFocusState != 0) {
            if (this.audioManager.abandonAudioFocus(this) == 1) {
                this.audioFocusState = 0;
            }
        }
    }

    /**
     * The isHeld checks keep repeated prepare or play calls from acquiring again.
     */
    private void acquireWakeLocks() {
        if (!this.wifiLock.isHeld()) {
            this.wifiLock.acquire();
        }
        if (!this.wakeLock.isHeld()) {
            this.wakeLock.acquire();
        }
    }

    private void releaseWakeLocks() {
        if (this.wifiLock.isHeld()) {
            this.wifiLock.release();
        }
        if (this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
    }

    /**
     * Shared teardown used by stopPlayback, releasePlayer and an engine move to STOPPED.
     */
    private void releaseAudioResources() {
        abandonAudioFocus();
        this.noisyReceiver.unregisterReceiver();
        releaseWakeLocks();
    }

    /**
     * Engine callbacks become listener-handler messages, so MediaPlayerController listeners run on
     * the thread of the Handler passed to the constructor, not on the engine's calling thread.
     */
    @Override // com.apple.android.music.playback.engine.PlaybackEngine.Listener
    public void onRepeatModeChanged(PlaybackEngine playbackengine, int i) {
        this.listenerHandler.obtainMessage(25, i, 0).sendToTarget();
    }

    @Override // com.apple.android.music.playback.engine.PlaybackEngine.Listener
    public void onPlaybackStateUpdated(PlaybackEngine playbackengine) {
        this.listenerHandler.obtainMessage(20).sendToTarget();
    }

    @Override // com.apple.android.music.playback.engine.PlaybackEngine.Listener
    public void onPlaybackStateChanged(PlaybackEngine playbackengine, int i, int i2) {
        String.format("onPlaybackStateChanged: %s → %s", describeState(i), describeState(i2));
        // A move to state 0, STOPPED, frees focus, receiver and locks before listeners hear of it,
        // whether or not stopPlayback caused the stop.
        if (i2 == 0) {
            releaseAudioResources();
        }
        this.listenerHandler.obtainMessage(19, i, i2).sendToTarget();
    }

    @Override // com.apple.android.music.playback.engine.PlaybackEngine.Listener
    public void onBufferingStateChanged(PlaybackEngine playbackengine, boolean z) {
        String.format("onBufferingStateChanged: %b", Boolean.valueOf(z));
        this.listenerHandler.obtainMessage(21, z ? 1 : 0, 0).sendToTarget();
    }

    @Override // com.apple.android.music.playback.engine.PlaybackEngine.Listener
    public void onShuffleModeChanged(PlaybackEngine playbackengine, int i) {
        this.listenerHandler.obtainMessage(26, i, 0).sendToTarget();
    }

    @Override // com.apple.android.music.playback.engine.PlaybackEngine.Listener
    public void onPlaybackIndexChanged(PlaybackEngine playbackengine, int i, int i2) {
        String.format("onPlaybackIndexChanged: %d → %d", Integer.valueOf(i), Integer.valueOf(i2));
        // Items are looked up here, at callback time, so listeners receive the old and new
        // PlayerQueueItem instead of indexes.
        Pair create = Pair.create(playbackengine.getItemAt(i), playbackengine.getItemAt(i2));
        this.listenerHandler.obtainMessage(22, create).sendToTarget();
    }

    @Override // com.apple.android.music.playback.engine.PlaybackEngine.Listener
    public void onQueueItemsAdded(PlaybackEngine playbackengine, int i, int i2, int i3) {
        // i and i2 go in arg1 and arg2, and i3 is boxed in obj. Case 24 passes obj first, so
        // engine values (5, 2, 7) reach listeners as (7, 5, 2).
        this.listenerHandler.obtainMessage(24, i, i2, Integer.valueOf(i3)).sendToTarget();
    }

    /**
     * This callback and the two below post nothing, so listeners get no queue-change,
     * buffered-position or position events from this class.
     */
    @Override // com.apple.android.music.playback.engine.PlaybackEngine.Listener
    public void onQueueItemsChanged(PlaybackEngine playbackengine, List<QueueChangeItem> list) {
    }

    @Override // com.apple.android.music.playback.engine.PlaybackEngine.Listener
    public void onBufferedPositionChanged(PlaybackEngine playbackengine, long j, long j2) {
    }

    @Override // com.apple.android.music.playback.engine.PlaybackEngine.Listener
    public void onPositionChanged(PlaybackEngine playbackengine, long j, long j2) {
    }

    @Override // com.apple.android.music.playback.engine.PlaybackEngine.Listener
    public void onMetadataUpdated(PlaybackEngine playbackengine, PlayerQueueItem playerQueueItem) {
        this.listenerHandler.obtainMessage(27, playerQueueItem).sendToTarget();
    }

    @Override // com.apple.android.music.playback.engine.PlaybackEngine.Listener
    public void onItemEnded(PlaybackEngine playbackengine, PlayerQueueItem playerQueueItem, long j) {
        Message obtainMessage = this.listenerHandler.obtainMessage(28, playerQueueItem);
        // A long fits neither int arg, so MessageHelper.putLong attaches it and case 28 reads it
        // back with getLong.
        MessageHelper.putLong(obtainMessage, j);
        obtainMessage.sendToTarget();
    }

    @Override // com.apple.android.music.playback.engine.PlaybackEngine.Listener
    public void onPlaybackQueueChanged(PlaybackEngine playbackengine, List<PlayerQueueItem> list) {
        this.listenerHandler.obtainMessage(23, list).sendToTarget();
    }

    @Override // com.apple.android.music.playback.engine.PlaybackEngine.Listener
    public void onMarkersReached(PlaybackEngine playbackengine, Set<PlaybackMarker> set) {
        this.listenerHandler.obtainMessage(30, set).sendToTarget();
    }

    @Override // com.apple.android.music.playback.engine.PlaybackEngine.Listener
    public void onPlaybackError(PlaybackEngine playbackengine, MediaPlayerException mediaPlayerException) {
        this.listenerHandler.obtainMessage(31, mediaPlayerException).sendToTarget();
    }

    @Override // com.apple.android.music.playback.engine.PlaybackEngine.Listener
    public void onVideoSizeChanged(PlaybackEngine playbackengine, int i, int i2, float f) {
        this.listenerHandler.obtainMessage(29, i, i2, Float.valueOf(f)).sendToTarget();
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public void addListener(MediaPlayerController.Listener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public boolean canAppendToPlaybackQueue() {
        return this.player.canAddItems(2);
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public boolean canEditPlaybackQueue() {
        return this.player.canEditPlaybackQueue();
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public boolean canPrependToPlaybackQueue() {
        return this.player.canAddItems(3);
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public boolean canSeek() {
        return this.player.canSeek();
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public boolean canSetRepeatMode() {
        return this.player.canSetRepeatMode();
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public boolean canSetShuffleMode() {
        return this.player.canSetShuffleMode();
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public boolean canSkipToNextItem() {
        // -1 from the engine means there is no next item; the same rule applies to the previous
        // item below.
        return this.player.getNextItemIndex() != -1;
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public boolean canSkipToPreviousItem() {
        return this.player.getPreviousItemIndex() != -1;
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public boolean canSkipToQueueItem() {
        return this.player.canSkipToQueueItem();
    }

    /**
     * Queries like this one call the engine directly on the caller's thread, not through
     * playbackHandler. They can run while a command is still queued and see the state from before
     * it.
     */
    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public long getBufferedPosition() {
        long g = this.player.getBufferedPosition();
        if (g == -1) {
            return -1L;
        }
        return g;
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public int getCurrentContainerIndex() {
        return this.player.getCurrentContainerIndex();
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public String getCurrentContainerStoreId() {
        return this.player.getCurrentContainerStoreId();
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public int getCurrentContainerType() {
        return this.player.getCurrentContainerType();
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public PlayerQueueItem getCurrentItem() {
        return this.player.getCurrentItem();
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public long getCurrentPosition() {
        long f = this.player.getCurrentPosition();
        if (f == -1) {
            return -1L;
        }
        return f;
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public long getDuration() {
        long h = this.player.getDuration();
        if (h == -1) {
            return -1L;
        }
        return h;
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public int getPlaybackQueueIndex() {
        return this.player.getPlaybackQueueIndex();
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public int getPlaybackQueueItemCount() {
        return this.player.getPlaybackQueueItemCount();
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public float getPlaybackRate() {
        return this.player.getPlaybackRate();
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public int getPlaybackState() {
        return this.player.getPlaybackState();
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public List<PlayerQueueItem> getQueueItems() {
        return this.player.getQueueItems();
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public int getRepeatMode() {
        return this.player.getRepeatMode();
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public int getShuffleMode() {
        return this.player.getShuffleMode();
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public boolean isBuffering() {
        return this.player.isBuffering();
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public boolean isLiveStream() {
        return this.player.isLiveStream();
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public void moveQueueItemWithId(long j, long j2, int i) {
        // The id of the item to move is attached with MessageHelper.putLong. The target id j2 and
        // i travel together as a Pair in obj, since a Message has only two int args.
        Message obtainMessage = this.playbackHandler.obtainMessage(15);
        MessageHelper.putLong(obtainMessage, j);
        obtainMessage.obj = Pair.create(Long.valueOf(j2), Integer.valueOf(i));
        obtainMessage.sendToTarget();
    }

    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public void onAudioFocusChange(int i) {
        // Each platform focus change is reposted as message 10, so onAudioFocusChanged runs on the
        // playback thread in order with the other commands.
        this.playbackHandler.obtainMessage(10, i, 0).sendToTarget();
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public void pause() {
        // Only posts the command. The pause happens later on the playback thread, so
        // getPlaybackState may still report the old state right after this returns.
        this.playbackHandler.sendEmptyMessage(3);
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public void play() {
        this.playbackHandler.sendEmptyMessage(2);
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public void prepare(PlaybackQueueItemProvider playbackQueueItemProvider) {
        // Defaults playWhenReady to false.
        prepare(playbackQueueItemProvider, false);
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public void prepare(PlaybackQueueItemProvider playbackQueueItemProvider, int i, boolean z) {
        if (playbackQueueItemProvider != null) {
            String.format("prepare: provider = %s, playWhenReady = %b", playbackQueueItemProvider, Boolean.valueOf(z));
            // playWhenReady goes in arg1 as 0 or 1 and the index in arg2. A null provider posts
            // nothing.
            Message obtainMessage = this.playbackHandler.obtainMessage(1, z ? 1 : 0, i, playbackQueueItemProvider);
            obtainMessage.sendToTarget();
        }
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public void prepare(PlaybackQueueItemProvider playbackQueueItemProvider, boolean z) {
        // The shorter prepare overloads end here with i fixed at 1.
        prepare(playbackQueueItemProvider, 1, z);
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public void release() {
        // Handled by releasePlayer on the playback thread, after every command posted before it.
        this.playbackHandler.sendEmptyMessage(9);
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public void removeListener(MediaPlayerController.Listener listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public void removeQueueItemWithId(long j) {
        // The id is carried with MessageHelper.putLong, the same way seekToPosition and
        // skipToQueueItemWithId carry their long.
        MessageHelper.putLong(this.playbackHandler.obtainMessage(14), j).sendToTarget();
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public void addQueueItems(PlaybackQueueItemProvider playbackQueueItemProvider, int i) {
        // A null provider is dropped here, so message 13 is never posted without one.
        if (playbackQueueItemProvider == null) {
            return;
        }
        this.playbackHandler.obtainMessage(13, i, 0, playbackQueueItemProvider).sendToTarget();
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public void seekToPosition(long j) {
        String.format("seekToPosition: %d", Long.valueOf(j));
        MessageHelper.putLong(this.playbackHandler.obtainMessage(12), j).sendToTarget();
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public void setRepeatMode(int i) {
        this.playbackHandler.obtainMessage(6, i, 0).sendToTarget();
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public void setShuffleMode(int i) {
        this.playbackHandler.obtainMessage(7, i, 0).sendToTarget();
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public void skipToNextItem() {
        this.playbackHandler.obtainMessage(4, 1, 0).sendToTarget();
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public void skipToPreviousItem() {
        this.playbackHandler.obtainMessage(4, -1, 0).sendToTarget();
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public void skipToQueueItemWithId(long j) {
        MessageHelper.putLong(this.playbackHandler.obtainMessage(5), j).sendToTarget();
    }

    @Override // com.apple.android.music.playback.controller.MediaPlayerController
    public void stop() {
        this.playbackHandler.sendEmptyMessage(8);
    }

    @Override // android.os.Handler.Callback
    public boolean handleMessage(Message message) {
        // Called on the thread that owns the Handler the message was sent through. Returning false
        // for an unknown code lets that Handler fall back to its own handleMessage.
        switch (message.what) {
            case 1:
                // arg1 of 1 means playWhenReady; arg2 is the index passed to prepare.
                prepareQueue((PlaybackQueueItemProvider) message.obj, message.arg2, message.arg1 == 1);
                return true;
            case 2:
                resumePlayback();
                return true;
            case 3:
                pausePlayback();
                return true;
            case 4:
                skipItems(message.arg1);
                return true;
            case 5:
                skipToItem(MessageHelper.getLong(message));
                return true;
            case 6:
                applyRepeatMode(message.arg1);
                return true;
            case 7:
                applyShuffleMode(message.arg1);
                return true;
            case 8:
                stopPlayback();
                return true;
            case 9:
                releasePlayer();
                return true;
            case 10:
                onAudioFocusChanged(message.arg1);
                return true;
            case 11:
                // Stops only when the engine is not PLAYING (state 1); a playing engine is left
                // alone.
                if (this.player.getPlaybackState() != 1) {
                    stopPlayback();
                }
                return true;
            case 12:
                seekTo(MessageHelper.getLong(message));
                return true;
            case 13:
                appendQueueItems((PlaybackQueueItemProvider) message.obj, message.arg1);
                return true;
            case 14:
                removeItem(MessageHelper.getLong(message));
                return true;
            case 15:
                // The Pair holds the target id and the int built in moveQueueItemWithId; the moved
                // item's id is the message long.
                Pair pair = (Pair) message.obj;
                moveQueueItem(MessageHelper.getLong(message), ((Long) pair.first).longValue(), ((Integer) pair.second).intValue());
                return true;
            case 16:
                setVideoSurface((Surface) message.obj);
                return true;
            case 17:
                setVolume(message.arg1);
                return true;
            case 18:
                restorePlayerState();
                return true;
            case 19:
                // Cases 19 to 32 run on the listener thread. Each loop walks a snapshot of the
                // copy-on-write set, so a listener may add or remove listeners during its callback
                // without affecting the current loop.
                for (MediaPlayerController.Listener listener : this.listeners) {
                    listener.onPlaybackStateChanged(this, message.arg1, message.arg2);
                }
                return true;
            case 20:
                for (MediaPlayerController.Listener listener2 : this.listeners) {
                    listener2.onPlaybackStateUpdated(this);
                }
                return true;
            case 21:
                for (MediaPlayerController.Listener listener3 : this.listeners) {
                    listener3.onBufferingStateChanged(this, message.arg1 == 1);
                }
                return true;
            case 22:
                Pair pair2 = (Pair) message.obj;
                for (MediaPlayerController.Listener listener4 : this.listeners) {
                    listener4.onCurrentItemChanged(this, (PlayerQueueItem) pair2.first, (PlayerQueueItem) pair2.second);
                }
                return true;
            case 23:
                List list = (List) message.obj;
                for (MediaPlayerController.Listener listener5 : this.listeners) {
                    listener5.onPlaybackQueueChanged(this, list);
                }
                return true;
            case 24:
                for (MediaPlayerController.Listener listener6 : this.listeners) {
                    // Argument order is obj, arg1, arg2, the reverse of how onQueueItemsAdded
                    // received them.
                    listener6.onPlaybackQueueItemsAdded(this, (Integer) message.obj, message.arg1, message.arg2);
                }
                return true;
            case 25:
                for (MediaPlayerController.Listener listener7 : this.listeners) {
                    listener7.onPlaybackRepeatModeChanged(this, message.arg1);
                }
                return true;
            case 26:
                for (MediaPlayerController.Listener listener8 : this.listeners) {
                    listener8.onPlaybackShuffleModeChanged(this, message.arg1);
                }
                return true;
            case 27:
                for (MediaPlayerController.Listener listener9 : this.listeners) {
                    listener9.onMetadataUpdated(this, (PlayerQueueItem) message.obj);
                }
                return true;
            case 28:
                for (MediaPlayerController.Listener listener10 : this.listeners) {
                    listener10.onItemEnded(this, (PlayerQueueItem) message.obj, MessageHelper.getLong(message));
                }
                return true;
            case 29:
                // No listener callback exists for this event; the value is only unboxed.
                for (MediaPlayerController.Listener listener11 : this.listeners) {
                    ((Float) message.obj).floatValue();
                }
                return true;
            case 30:
                // Marker events are not forwarded to listeners.
                return true;
            case 31:
                // The exception is cast once and the same instance goes to every listener.
                MediaPlayerException mediaPlayerException = (MediaPlayerException) message.obj;
                for (MediaPlayerController.Listener listener13 : this.listeners) {
                    listener13.onPlaybackError(this, mediaPlayerException);
                }
                return true;
            case 32:
                for (MediaPlayerController.Listener listener14 : this.listeners) {
                    listener14.onPlayerStateRestored(this);
                }
                return true;
            case 33:
                Pair pair3 = (Pair) message.obj;
                // A null Pair is skipped instead of throwing on the playback thread.
                if (pair3 != null) {
                    addTimeObserver((TimeObserver) pair3.first, (Handler) pair3.second);
                }
                return true;
            case 34:
                // Registers the marker with the engine on the playback thread, in order with the
                // other commands.
                addMarker((PlaybackMarker) message.obj);
                return true;
            case 35:
                // The options go straight to the engine; this case has no private helper.
                this.player.setOptions((PlaybackOptions) message.obj);
                return true;
            default:
                return false;
        }
    }
}
