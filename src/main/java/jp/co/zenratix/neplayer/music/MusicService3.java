/*
 * Runs the app's background playback as a media browser service that owns one media session, a
 * playback queue and a player adapter. Commands from session controllers, USB HID broadcasts and
 * LHDC key events all go through MediaSessionCallback, which moves the queue and drives the
 * adapter. The adapter reports back through MediaPlayerListener, which pushes playback state to
 * the session, switches foreground notifications, starts or stops the shared spectrum analyzer and
 * sends local broadcasts. Preference values are applied to the adapter once in onCreate and then
 * kept current by SettingUpdateCallback. onCreate builds the session before the queue, the LHDC
 * callback and the USB receiver that depend on it, and onDestroy tears them down.
 */
package jp.co.zenratix.neplayer.music;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.MediaBrowserServiceCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.lvl.R;
import jp.co.zenratix.nelhdclibrary.NeLHDCManager;
import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.ProductDefine;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.equalizer.Utils.PresetManager;
import jp.co.zenratix.neplayer.type.FormatType;
import jp.co.zenratix.neplayer.util.A2dpHelper;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer.util.AudioFileUtil;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.NePlayerUtil;
import jp.co.zenratix.player.NeAudioBuffer;
import jp.co.zenratix.player.NeEqualizerSettings;
import jp.co.zenratix.player.NeUsbAudioDevice;

/**
 * 音楽再生を管理するServiceクラス
 */
public class MusicService3 extends MediaBrowserServiceCompat {

    private static final String TAG = MusicService3.class.getSimpleName();
    /**
     * Passed as the media session tag in setupMediaSession; Lite builds add their variation so
     * each build's session gets its own tag.
     */
    private static final String SERVICE_TAG = ProductDefine.isLite() ?
            "NePLAYER Lite " + ProductDefine.getVariation() + " MusicService" :
            "NePLAYER MusicService";

    /**
     * Key in the session extras bundle; sendMusicPlayInfo stores EXTRAS_COMMAND_UPDATE_DEVICE_NAME
     * under it so controllers can tell what the extras carry.
     */
    public static final String EXTRAS_COMMAND_NAME =
            "jp.co.zenratix.neplayer.music.MusicService3.EXTRAS_COMMAND_NAME";
    public static final String EXTRAS_COMMAND_UPDATE_DEVICE_NAME =
            "jp.co.zenratix.neplayer.music.MusicService3.EXTRAS_COMMAND_UPDATE_DEVICE_NAME";
    /**
     * Key of the nested bundle that holds the MusicPlayInfo parcelable under the inner key "key".
     */
    public static final String EXTRAS_MUSIC_PLAY_INFO =
            "jp.co.zenratix.neplayer.music.MusicService3.EXTRAS_MUSIC_PLAY_INFO";

    public static final int OTHER_NOTIFICATION_ID = 1;

    /**
     * Local broadcast sent by MediaPlayerListener.onPlaybackCompleted; it carries no extras.
     */
    public static final String ACTION_PLAY_COMPLETED =
            "jp.co.zenratix.neplayer.music.MusicService3.ACTION_PLAY_COMPLETED";
    /**
     * Local broadcast sent by onPlaybackError, with the negative error code under
     * EXTRAS_ERROR_CODE.
     */
    public static final String ACTION_PLAY_ERROR =
            "jp.co.zenratix.neplayer.music.MusicService3.ACTION_PLAY_ERROR";
    public static final String EXTRAS_ERROR_CODE =
            "jp.co.zenratix.neplayer.music.MusicService3.EXTRAS_ERROR_CODE";

    /**
     * Outgoing local broadcast carrying the adapter's float volume, while ACTION_VOLUME is the
     * incoming custom action carrying an int percent; both use EXTRAS_VOLUME as the key.
     */
    public static final String ACTION_CHANGE_VOLUME =
            "jp.co.zenratix.neplayer.music.MusicService3.ACTION_CHANGE_VOLUME";
    public static final String ACTION_VOLUME =
            "jp.co.zenratix.neplayer.music.MusicService3.ACTION_VOLUME";
    public static final String EXTRAS_VOLUME =
            "jp.co.zenratix.neplayer.music.MusicService3.EXTRAS_VOLUME";

    /**
     * Custom action names handled by MediaSessionCallback.onCustomAction; an action matching none
     * of them is ignored.
     */
    public static final String ACTION_REQUEST_MUSIC_PLAY_INFO =
            "jp.co.zenratix.neplayer.music.MusicService3.ACTION_REQUEST_MUSIC_PLAY_INFO";
    public static final String ACTION_FFT_ENABLED =
            "jp.co.zenratix.neplayer.music.MusicService3.ACTION_FFT_ENABLED";
    public static final String EXTRAS_FFT_ENABLED_VALUE =
            "jp.co.zenratix.neplayer.music.MusicService3.EXTRAS_FFT_ENABLED_VALUE";
    public static final String ACTION_NEXT_MUSIC_LIST =
            "jp.co.zenratix.neplayer.music.MusicService3.ACTION_NEXT_MUSIC_LIST";
    public static final String EXTRAS_NEXT_MUSIC_LIST =
            "jp.co.zenratix.neplayer.music.MusicService3.EXTRAS_NEXT_MUSIC_LIST";

    /**
     * The equalizer action expects a NeEqualizerSettings parcelable under EXTRAS_EQUALIZER_VALUE;
     * a missing value is ignored.
     */
    public static final String ACTION_EQUALIZER =
            "jp.co.zenratix.neplayer.music.MusicService3.ACTION_EQUALIZER";
    public static final String EXTRAS_EQUALIZER_VALUE =
            "jp.co.zenratix.neplayer.music.MusicService3.EXTRAS_EQUALIZER_VALUE";

    public static final String ACTION_EQUALIZER_ENABLED =
            "jp.co.zenratix.neplayer.music.MusicService3.ACTION_EQUALIZER_ENABLED";
    public static final String EXTRAS_EQUALIZER_ENABLED_VALUE =
            "jp.co.zenratix.neplayer.music.MusicService3.EXTRAS_EQUALIZER_ENABLED_VALUE";

    /**
     * Local broadcasts sent from MyLHDCEventCallback; the connected one also carries the LHDC
     * library version.
     */
    public static final String ACTION_LHDC_DEVICE_CONNECTED =
            "jp.co.zenratix.neplayer.music.MusicService3.ACTION_LHDC_DEVICE_CONNECTED";
    public static final String ACTION_LHDC_DEVICE_DISCONNECTED =
            "jp.co.zenratix.neplayer.music.MusicService3.ACTION_LHDC_DEVICE_DISCONNECTED";
    public static final String EXTRAS_LHDC_DEVICE_NAME =
            "jp.co.zenratix.neplayer.music.MusicService3.EXTRAS_LHDC_DEVICE_NAME";
    public static final String EXTRAS_LHDC_DEVICE_VERSION =
            "jp.co.zenratix.neplayer.music.MusicService3.EXTRAS_LHDC_DEVICE_VERSION";

    /**
     * Error codes are negative and reach onPlaybackError, where only ERROR_PLAY_FAILED,
     * ERROR_SPOTIFY_NOTINSTALLED and ERROR_STREAMING get their own toast text.
     */
    public static final int ERROR_UNKNOWN = -1;
    public static final int ERROR_SPOTIFY = -2;
    public static final int ERROR_STREAMING = -3;
    public static final int ERROR_SPOTIFY_CONNECTION = -4;
    public static final int ERROR_SPOTIFY_NOTINSTALLED = -5;
    public static final int ERROR_PLAY_FAILED = -6;

    /**
     * System Bluetooth action, so its receiver is registered on the service context rather than on
     * LocalBroadcastManager.
     */
    private static final String ACTION_CODEC_CONFIG_CHANGED = "android.bluetooth.a2dp.profile.action.CODEC_CONFIG_CHANGED";

    // 設定変更の検知用
    private SettingUpdateCallback mSettingUpdateCallback;

    // サービスの共通インターフェース
    private MediaSessionCompat mSession;

    // UIの表示更新
    private MediaNotificationManager mMediaNotificationManager;

    // 再生処理
    private SwitchMediaPlayerAdapter mPlayerAdapter;

    // サービスインターフェースアクションのハブクラス
    private MediaSessionCallback mCallback;

    // 再生キュー
    private MediaQueue mMediaQueue = new MediaQueue();

    // リピートモード
    private int mRepeatMode = PlaybackStateCompat.REPEAT_MODE_NONE;

    // Notification 周り
    private boolean mServiceInStartedState;
    /**
     * True while the service is in the foreground with the notification built for playback without
     * metadata; ServiceManager keeps it and mServiceInStartedState from both being true.
     */
    private boolean mServiceInStartedStateOther;

    // A2DP接続状態
    private A2dpHelper mA2dpHelper;
    /**
     * Pushes fresh play info into the session extras whenever the system reports a codec change,
     * so controllers see the new codec name.
     */
    private final BroadcastReceiver mBluetoothA2dpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ACTION_CODEC_CONFIG_CHANGED.equals(action)) {
                sendMusicPlayInfo(getMusicPlayInfo());
            }
        }
    };

    /**
     * Starts from the adapter's info and overwrites the Bluetooth codec and device name only when
     * A2dpHelper returns a codec config; with no config those fields keep the adapter's values.
     */
    private MusicPlayInfo getMusicPlayInfo() {
        final MusicPlayInfo musicPlayInfo = mPlayerAdapter.getMusicPlayInfo();
        final A2dpHelper.CodecConfigInfo codecConfigInfo = mA2dpHelper.getConfigInfo();
        if (codecConfigInfo != null) {
            musicPlayInfo.setBluetoothCodec(codecConfigInfo.getCodecName());
            musicPlayInfo.setBluetoothDeviceName(mA2dpHelper.getCurrentA2dpDeviceName());
        }
        return musicPlayInfo;
    }

    /**
     * Holds the session callback weakly and routes key events through it, so LHDC buttons follow
     * the same path as controller commands; events that arrive after the callback is collected are
     * dropped.
     */
    private class MyLHDCEventCallback extends NeLHDCManager.EventCallback {
        private WeakReference<MediaSessionCallback> mMediaSessionCallback;

        public MyLHDCEventCallback(MediaSessionCallback callback) {
            mMediaSessionCallback = new WeakReference<>(callback);
        }

        @Override
        public void onConnected() {
            super.onConnected();
        }

        @Override
        public void onDisconnected(String apt) {
            super.onDisconnected(apt);
            // A disconnect pauses playback if it is running, then refreshes play info before
            // announcing the disconnect.
            if (mPlayerAdapter.isPlaying()) {
                mPlayerAdapter.pause();
            }
            sendMusicPlayInfo(getMusicPlayInfo());
            sendLHDCDisconnected(apt);
        }

        @Override
        public void onKeyEvent(int keyCode) {
            super.onKeyEvent(keyCode);
            MediaSessionCallback mediaSessionCallback = mMediaSessionCallback.get();
            if (mediaSessionCallback == null) {
                return;
            }
            // Key codes map to session commands as marked; any other code is ignored.
            switch (keyCode) {
                case 75: // NEXT
                    mediaSessionCallback.onSkipToNext();
                    break;
                case 76: // PREV
                    mediaSessionCallback.onSkipToPrevious();
                    break;
                case 113: // PLAY/PAUSE
                    // The toggle reads the adapter's state at the moment of the event, so two
                    // quick presses alternate between pause and play.
                    if (mPlayerAdapter.isPlaying()) {
                        mediaSessionCallback.onPause();
                    } else {
                        mediaSessionCallback.onPlay();
                    }
                    break;
                case 68: // PLAY
                    mediaSessionCallback.onPlay();
                    break;
                case 70: // PAUSE
                    mediaSessionCallback.onPause();
                    break;
            }
        }

        @Override
        public void onPrepared(String apt) {
            super.onPrepared(apt);
            // The connected broadcast goes out first, then the session extras are refreshed with
            // the new output information.
            sendLHDCConnected(apt);
            sendMusicPlayInfo(getMusicPlayInfo());
        }
    }

    /**
     * Registered with MusicLibrary in onCreate and removed in onDestroy, so library changes reach
     * the queue only while the service lives.
     */
    private MusicLibrary.OnUpdateLibraryListener mUpdateListener = new MusicLibrary.OnUpdateLibraryListener() {
        @Override
        public void onUpdateAll(MusicLibrary library) {
            NePlayerApplication application = (NePlayerApplication) getApplication();
            BackgroundSpectrumAnalyzer2 spectrumAnalyzer = application.getSpectrumAnalyzer();
            // A full library update drops buffered spectrum data and rebuilds the queue, shuffled
            // or not per the saved random-mode preference.
            spectrumAnalyzer.clearBuffer();
            AppPreferenceManager manager = AppPreferenceManager.sharedManager(getApplicationContext());
            boolean isShuffleOn = manager.isRandomMode();
            mMediaQueue.updateQueueList(library.getQueueList(getApplicationContext()), isShuffleOn);
        }

        @Override
        public void onAddMusic(MusicLibrary library, Music music) {
            // キューに追加する
            MediaSessionCompat.QueueItem queueItem = library.getQueueItemFromMusic(getApplicationContext(), music);
            // The new track goes in after the current queue item, and setNextMusic makes the
            // adapter re-read which track comes next.
            mMediaQueue.insertQueueAfter(queueItem);
            mPlayerAdapter.setNextMusic();
        }

        @Override
        public void onChangeOrder(MusicLibrary library) {

        }

        // For an unmanaged player the metadata comes from the adapter's current media. For a
        // managed player it is looked up in the library by URL. In both cases the session metadata
        // changes only when the updated track's URL equals that of the playing track.
        @Override
        public void onUpdateMusicInfo(MusicLibrary library, MusicInfo info) {
            if (!mPlayerAdapter.isManaged()) {
                // 再生中の場合、再生中の情報を更新する
                MediaMetadataCompat metaData = mPlayerAdapter.getCurrentMedia();
                if (metaData == null) {
                    return;
                }
                // Media ids in this service are track URLs, which is why a URL is compared with
                // the description's media id.
                if (info.getUrl().equals(metaData.getDescription().getMediaId())) {
                    mSession.setMetadata(metaData);
                }
            }
            else {  // MediaPlayerを使用するとき
                MediaMetadataCompat metaData = library.getMetadata(getApplicationContext(), info.getUrl());
                if (metaData == null) {
                    return;
                }
                Music currentMusic = mPlayerAdapter.getCurrentMusic();
                if (currentMusic != null && info.getUrl().equals(currentMusic.getUrl())) {
                    mSession.setMetadata(metaData);
                }
            }
            // Runs after any metadata update, for whichever track was updated: if its sampling
            // rate, bit depth and format fail the playability check and the adapter is playing,
            // playback is paused.
            if (!NePlayerUtil.canPlaySamplingRate(getApplicationContext(), info.getSamplingrate(),
                    info.getBit(), info.getFormatType(),
                    NePlayerUtil.CanPlayOption.fromMusicInfo(info))) {
                if (mPlayerAdapter.isPlaying()) {
                    mPlayerAdapter.onPause();
                }
            }
        }
    };

    /**
     * The device name comes from the LHDC callback's argument, and the version is read from
     * NeLHDCManager at send time.
     */
    private void sendLHDCConnected(String deviceName) {
        Intent intent = new Intent(ACTION_LHDC_DEVICE_CONNECTED);
        intent.putExtra(EXTRAS_LHDC_DEVICE_NAME, deviceName);
        intent.putExtra(EXTRAS_LHDC_DEVICE_VERSION, NeLHDCManager.getInstance().getVersion());
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private void sendLHDCDisconnected(String deviceName) {
        Intent intent = new Intent(ACTION_LHDC_DEVICE_DISCONNECTED);
        intent.putExtra(EXTRAS_LHDC_DEVICE_NAME, deviceName);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Each call replaces the session extras with a fresh bundle, so controllers get
     * onExtrasChanged with the command name and the nested play-info bundle.
     */
    private void sendMusicPlayInfo(MusicPlayInfo musicPlayInfo) {
        Bundle extras = new Bundle();
        extras.putString(EXTRAS_COMMAND_NAME, EXTRAS_COMMAND_UPDATE_DEVICE_NAME);
        Bundle sendData = new Bundle();
        sendData.putParcelable("key", musicPlayInfo);
        extras.putBundle(EXTRAS_MUSIC_PLAY_INFO, sendData);
        mSession.setExtras(extras);
    }

    /**
     * Thin pass-throughs used by onCustomAction so equalizer changes from controllers reach the
     * adapter.
     */
    private void setEqualizer(NeEqualizerSettings eq) {
        mPlayerAdapter.setEqualizer(eq);
    }

    private void setEqualizerEnabled(boolean enabled) {
        mPlayerAdapter.setEqualizerEnabled(enabled);
    }

    /**
     * MediaSessionを作成し、再生の際に使用するイベントを通知するためのapkの処理を登録
     */
    private void setupMediaSession() {
        // The session is created with the service tag and this service's callback, then its token
        // is published so browser clients can connect; the notification manager is built last.
        mSession = new MediaSessionCompat(this, SERVICE_TAG);
        mCallback = new MediaSessionCallback();
        mSession.setCallback(mCallback);
        mSession.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS |
                        MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS
        );
        setSessionToken(mSession.getSessionToken());

        mMediaNotificationManager = new MediaNotificationManager(this);
    }

    /**
     * リサンプリング設定の適用
     */
    private void updateResamplingMode() {
        // Maps two preferences to the adapter mode: up-sampling off gives 0, up-sampling on with
        // integral-multiple off gives 1, and both on gives 2. For example, up-sampling on and
        // integral off sets 1.
        AppPreferenceManager manager = AppPreferenceManager.sharedManager(getApplicationContext());
        if (manager.isUpSamplingMode()) {
            if (manager.isIntegralMultipleMode()) {
                mPlayerAdapter.setResamplingMode(2);
            } else {
                mPlayerAdapter.setResamplingMode(1);
            }
        } else {
            mPlayerAdapter.setResamplingMode(0);
        }
    }

    @Override
    public void onCreate() {
        // Steps run in dependency order: A2dpHelper first because getMusicPlayInfo reads it, and
        // the session before the queue, the LHDC callback and the USB receiver, which all use it
        // or mCallback.
        super.onCreate();
        LogExt.d(TAG, "onCreate");

        mA2dpHelper = new A2dpHelper();
        mA2dpHelper.open(getApplicationContext());

        // 設定の変更を判定するための物を登録
        mSettingUpdateCallback = new SettingUpdateCallback();
        AppPreferenceManager.sharedManager(getApplicationContext())
                .registerCallback(mSettingUpdateCallback);

        // セッション作成
        setupMediaSession();
        // The queue needs the session to publish its list, so it is attached only after
        // setupMediaSession.
        mMediaQueue.attachSession(mSession);

        // 再生サービス
        mPlayerAdapter = new SwitchMediaPlayerAdapter(
                getApplicationContext(),
                new MediaPlayerListener());

        // LHDC
        NeLHDCManager.getInstance().setEventCallback(new MyLHDCEventCallback(mCallback));

        // 設定値の反映
        AppPreferenceManager manager = AppPreferenceManager.sharedManager(getApplicationContext());
        // Initial preference values are pushed to the adapter here; afterwards
        // SettingUpdateCallback forwards each change.
        mPlayerAdapter.setFade(manager.isFadeMode());
        // Play mode 2 is the value onSetRepeatMode saves for REPEAT_MODE_ONE, so a saved
        // single-track repeat starts the adapter looping.
        mPlayerAdapter.setLooping(manager.getPlayMode() == 2);
        mPlayerAdapter.setDoPPlaying(manager.isDSDOverPCMMode());
        mPlayerAdapter.setRecoveryCall(manager.isReplayMode());
        mPlayerAdapter.setMaxDacSamplingrate(manager.getDACMaxSamplingrate());
        // equalizer
        PresetManager presetManager = PresetManager.sharedManager(getApplicationContext());
        // The adapter starts with the equalizer of the preset PresetManager reports as current.
        mPlayerAdapter.setEqualizer(presetManager.getCurrentPreset().getEqSettings());
        mPlayerAdapter.setEqualizerEnabled(manager.isEqualizerEnabled());
        mPlayerAdapter.setMediaPlayerMode(manager.isMediaPlayerMode());
        updateResamplingMode();

        // ライブラリアップデートのhook
        MusicLibrary.getInstance().addUpdateListener(mUpdateListener);

        // The USB receiver is a field of mCallback, so it can only be registered after
        // setupMediaSession has created the callback.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("jp.co.zenratix.player.NeUsbAudioDevice.ACTION_HID_EVENT");
        filter.addAction("jp.co.zenratix.neplayer.util.RadiusUsbAudioProvider.ACTION_OPEN_USB_DAC");
        filter.addAction("jp.co.zenratix.neplayer.util.RadiusUsbAudioProvider.ACTION_CLOSE_USBDAC");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mCallback.mUsbReceiver, filter);

        final IntentFilter a2dpStateFilter = new IntentFilter();
        a2dpStateFilter.addAction(ACTION_CODEC_CONFIG_CHANGED);
        // Registered on the service context because codec changes are system broadcasts; onDestroy
        // unregisters it.
        registerReceiver(mBluetoothA2dpReceiver, a2dpStateFilter);
    }

    @Override
    public void onDestroy() {
        // Both receivers are removed before the adapter stops and the session is released, so a
        // late USB or codec broadcast cannot call into them during teardown.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mCallback.mUsbReceiver);
        unregisterReceiver(mBluetoothA2dpReceiver);

        mMediaNotificationManager.onDestroy();
        mA2dpHelper.close();
        // Service is being killed, so make sure we release our resources
        mPlayerAdapter.stop();
        // The queue is detached before the session is released, so it no longer refers to the
        // released session.
        mMediaQueue.detachSession();
        // session停止
        mSession.release();
        // イベントの終了
        MusicLibrary.getInstance().removeUpdateListener(mUpdateListener);
        // 設定変更の終了
        AppPreferenceManager.sharedManager(getApplicationContext()).unregisterCallback(mSettingUpdateCallback);

        // LHDC
        NeLHDCManager.getInstance().close();
        super.onDestroy();
        LogExt.d(TAG, "onDestroy");
    }

    @Override
    public BrowserRoot onGetRoot(String s, int i, Bundle bundle) {
        // Every client gets the same root, with the app name as its id and no extras.
        return new BrowserRoot(getString(R.string.app_name), null);
    }

    @Override
    public void onLoadChildren(String id, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The parent id is not used: every request gets the whole library's item list, sent
        // synchronously.
        result.sendResult(MusicLibrary.getInstance().getMediaItems(getApplicationContext()));
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // stopSelf ends the started state when the app's task is removed; the service is then
        // destroyed once no client is still bound.
        super.onTaskRemoved(rootIntent);

        // タスクの破棄発生時にserviceを停止する
        stopSelf();
    }

    /**
     * 再生サービスの状態変更を通知
     */
    public class MediaPlayerListener implements PlaybackInfoListener {

        /**
         * One ServiceManager per listener holds the foreground and notification steps that
         * onPlaybackStateChange chooses between.
         */
        private final ServiceManager mServiceManager = new ServiceManager();

        MediaPlayerListener() {
        }

        @Override
        public void onPlaybackStateChange(PlaybackStateCompat state) {
            LogExt.d(TAG, "onPlaybackStateChange position = " + state.getPosition());
            // 再生サービスの状態をUIとシンクロ
            mSession.setPlaybackState(state);

            // スペクトラムの処理
            NePlayerApplication application = (NePlayerApplication) getApplication();
            BackgroundSpectrumAnalyzer2 spectrumAnalyzer = application.getSpectrumAnalyzer();
            // The analyzer is told the current track on every state change, before the switch
            // decides whether to start or stop it.
            spectrumAnalyzer.setCurrentMusic(mPlayerAdapter.getCurrentMusic());
            switch (state.getState()) {
                case PlaybackStateCompat.STATE_PAUSED:
                    // Paused なのでNotificationを更新
                    mServiceManager.updateNotificationForPause(state);
                    // スペクトラムの停止
                    spectrumAnalyzer.stop();
                    break;
                case PlaybackStateCompat.STATE_PLAYING:
                    // Going to playing puts the service in the foreground and refreshes play info,
                    // because the output may have changed with the new track.
                    mServiceManager.moveServiceToStartedState(state);
                    sendMusicPlayInfo(getMusicPlayInfo());
                    // スペクトラムの開始
                    spectrumAnalyzer.start();
                    break;
                case PlaybackStateCompat.STATE_STOPPED:
                    // Stopped なのでservice自体の停止を実施
                    mServiceManager.moveServiceOutOfStartedState(state);
                    // スペクトラムの停止
                    spectrumAnalyzer.stop();
                    break;
                default:
                    break;
            }
        }

        /**
         * 再生の完了通知
         */
        @Override
        public void onPlaybackCompleted() {
            Intent intent = new Intent(ACTION_PLAY_COMPLETED);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        /**
         * 再生エラー通知
         */
        @Override
        public void onPlaybackError(int error) {
            try {
                Intent intent = new Intent(ACTION_PLAY_ERROR);
                intent.putExtra(EXTRAS_ERROR_CODE, error);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                // The code is read back from the intent, so it equals error; ERROR_UNKNOWN,
                // ERROR_SPOTIFY, ERROR_SPOTIFY_CONNECTION and any other value show the default
                // toast.
                switch (intent.getIntExtra(EXTRAS_ERROR_CODE, ERROR_UNKNOWN)) {
                    case MusicService3.ERROR_PLAY_FAILED:
                        Toast.makeText(getApplicationContext(),
                                getApplicationContext().getResources().getString(jp.co.zenratix.neplayer_ver2.R.string.IDS_LBL_MUSICPLAY_ERROR),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case MusicService3.ERROR_SPOTIFY_NOTINSTALLED:
                        Toast.makeText(getApplicationContext(),
                                getApplicationContext().getResources().getString(jp.co.zenratix.neplayer_ver2.R.string.IDS_LBL_SPOTIFY_WELCOM_MESSAGE),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case MusicService3.ERROR_STREAMING:
                        Toast.makeText(getApplicationContext(),
                                getApplicationContext().getResources().getString(jp.co.zenratix.neplayer_ver2.R.string.IDS_LBL_ERROR_DONOT_STREAM_PLAYING),
                                Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(getApplicationContext(),
                                getApplicationContext().getResources().getString(jp.co.zenratix.neplayer_ver2.R.string.IDS_LBL_SPOTIFY_SERVER_ERROR),
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (Exception ex) {
                // A failure while broadcasting or showing a toast is only logged, so the metadata
                // below is still cleared.
                LogExt.printStackTrace(ex);
            }
            // Clearing the session metadata after an error leaves controllers with no track shown.
            mSession.setMetadata(null);
        }

        /**
         * 次に再生すべき曲の情報を提供する
         *
         * @return 次の曲のメタデータ。無い場合はnull
         */
        @Override
        public MediaMetadataCompat requireNext() {
            // 次の再生曲のMediaMetadataCompatを返す
            MediaSessionCompat.QueueItem queueItem = mMediaQueue.getNextQueueItem(mRepeatMode == PlaybackStateCompat.REPEAT_MODE_ALL);
            // Null when the queue has no next item, e.g. at the end of the queue when repeat-all
            // is off.
            if (queueItem == null) {
                return null;
            }
            // The queue item's media id is a URL and serves as the library key for the next
            // track's metadata.
            String musicId = queueItem.getDescription().getMediaId();
            MediaMetadataCompat metadata = MusicLibrary.getInstance().getMetadata(getApplicationContext(), musicId);
            return metadata;
        }

        @Override
        public void onNextPlaying() {
            // The session metadata changes only when the queue actually advanced; at the end of a
            // non-repeating queue it stays as it was.
            if (mMediaQueue.moveNextQueueItem(mRepeatMode == PlaybackStateCompat.REPEAT_MODE_ALL) != null) {
                mSession.setMetadata(mMediaQueue.preparedMedia(getApplicationContext()));
            }
        }

        @Override
        public void onInputData(NeAudioBuffer data) {
            // Input and output buffers both go to the one analyzer owned by the application
            // object.
            NePlayerApplication application = (NePlayerApplication) getApplication();
            BackgroundSpectrumAnalyzer2 spectrumAnalyzer = application.getSpectrumAnalyzer();
            spectrumAnalyzer.addInputBuffer(data);
        }

        @Override
        public void onOutputData(NeAudioBuffer buffer) {
            NePlayerApplication application = (NePlayerApplication) getApplication();
            BackgroundSpectrumAnalyzer2 spectrumAnalyzer = application.getSpectrumAnalyzer();
            spectrumAnalyzer.addOutputBuffer(buffer);
        }

        @Override
        public void onVolumeChange(float volume) {
            // app内の表示更新
            Intent intent = new Intent(ACTION_CHANGE_VOLUME);
            // The float sent here is the adapter's volume, unlike the int percent that
            // ACTION_VOLUME brings in.
            intent.putExtra(EXTRAS_VOLUME, volume);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        @Override
        public void onUpdateOutput() {
            // Lets the adapter request a play-info refresh when its output changes, without
            // knowing about the session.
            sendMusicPlayInfo(getMusicPlayInfo());
        }

        @Override
        public Music requireMusic(MediaMetadataCompat data) {
            // The metadata's media id is a URL, and the library resolves it to its Music entry.
            return MusicLibrary.getInstance().getMusic(data.getDescription().getMediaId());
        }

        public String traceString(StackTraceElement[] elements) {
            StringBuilder trace = new StringBuilder();
            for (int i = 0; i < elements.length; i++) {
                trace.append(elements[i].getClassName());
                trace.append(elements[i].getMethodName());
                trace.append(elements[i].getFileName());
                trace.append(elements[i].getLineNumber());
                trace.append(elements[i].isNativeMethod());
                trace.append(elements[i]);
                trace.append("\n");
            }
            return trace.toString();
        }

        /**
         * Switches between two foreground modes: with current metadata it shows the media
         * notification under id 991 and activates the session; without it, the other notification
         * under id 992 with the session inactive. Entering a mode stops the other mode's
         * foreground first. E.g. playing with metadata and then without sets
         * mServiceInStartedState false and mServiceInStartedStateOther true.
         */
        class ServiceManager {
            private void moveServiceToStartedState(PlaybackStateCompat state) {
                if (mPlayerAdapter.getCurrentMedia() != null) {
                    Notification notification =
                            mMediaNotificationManager.getNotification(mPlayerAdapter.getCurrentMedia(), state,
                                    getSessionToken());
                    if (!mServiceInStartedState) {
                        // 通知を表示する前にセッションをアクティブ化
                        mSession.setActive(true);
                        if (mServiceInStartedStateOther) {
                            // Other通知の表示を終了
                            stopForeground(true);
                            mServiceInStartedStateOther = false;
                        }
                        // startForegroundService runs only on the first entry into a mode, keeping
                        // the service started after clients unbind; startForeground below runs on
                        // every call to post the latest notification.
                        ContextCompat.startForegroundService(
                                MusicService3.this,
                                new Intent(MusicService3.this, MusicService3.class));
                        mServiceInStartedState = true;
                    }
                    startForeground(991, notification);
                } else {
                    Notification notification = mMediaNotificationManager.getNotificationOther();
                    if (!mServiceInStartedStateOther) {
                        // 通知を表示する前にセッションを非アクティブ化
                        mSession.setActive(false);
                        if(mServiceInStartedState) {
                            stopForeground(true);
                            mServiceInStartedState = false;
                        }
                        ContextCompat.startForegroundService(
                                MusicService3.this,
                                new Intent(MusicService3.this, MusicService3.class));
                        mServiceInStartedStateOther = true;
                    }
                    startForeground(992, notification);
                }
            }

            /**
             * Pause rebuilds only notification 991 in place and stays in the foreground; with no
             * current metadata nothing is updated.
             */
            private void updateNotificationForPause(PlaybackStateCompat state) {
                MediaMetadataCompat metaData = mPlayerAdapter.getCurrentMedia();
                if (metaData != null) {
                    Notification notification =
                            mMediaNotificationManager.getNotification(metaData, state,
                                    getSessionToken());
                    mMediaNotificationManager.getNotificationManager().notify(991, notification);
                }
            }

            /**
             * Both flags are cleared, so the next playing state goes through
             * startForegroundService again.
             */
            private void moveServiceOutOfStartedState(PlaybackStateCompat state) {
                stopForeground(true);
                stopSelf();
                mServiceInStartedState = false;
                mServiceInStartedStateOther = false;
            }
        }
    }

    /**
     * 各操作をマッピングするクラス
     */
    public class MediaSessionCallback extends MediaSessionCompat.Callback {

        /**
         * Only asks the queue to prepare its current item; nothing is sent to the adapter here.
         */
        @Override
        public void onPrepare() {
            // 再生する曲の準備
            mMediaQueue.preparedMedia(getApplicationContext());
        }

        @Override
        public void onSetRepeatMode(int repeatMode) {
            // Saved for later queue moves: requireNext, onNextPlaying and both skip handlers wrap
            // around only when this is REPEAT_MODE_ALL.
            mRepeatMode = repeatMode;
            // A managed adapter takes the repeat mode itself; otherwise only REPEAT_MODE_ONE turns
            // into looping, and repeat-all is handled by queue wraparound.
            if (mPlayerAdapter.isManaged()) {
                mPlayerAdapter.setRepeatMode(repeatMode);
            } else {    // 自社デコーダの場合のリピートの扱い
                if (repeatMode == PlaybackStateCompat.REPEAT_MODE_ONE) {
                    mPlayerAdapter.setLooping(true);
                } else {
                    mPlayerAdapter.setLooping(false);
                }
            }
            // Saved as play mode 0, 1 or 2 for none, all and one; any other mode changes playback
            // but is not saved.
            switch (repeatMode) {
                case PlaybackStateCompat.REPEAT_MODE_NONE:
                    AppPreferenceManager.sharedManager(getApplicationContext()).setPlayMode(0);
                    break;
                case PlaybackStateCompat.REPEAT_MODE_ALL:
                    AppPreferenceManager.sharedManager(getApplicationContext()).setPlayMode(1);
                    break;
                case PlaybackStateCompat.REPEAT_MODE_ONE:
                    AppPreferenceManager.sharedManager(getApplicationContext()).setPlayMode(2);
                    break;
            }
        }

        @Override
        public void onSetShuffleMode(int shuffleMode) {
            // For an unmanaged adapter the queue is reshuffled or restored only when its state
            // actually changes, and setNextMusic then refreshes the adapter's next track. Modes
            // other than ALL and NONE change nothing and are not saved.
            if (shuffleMode == PlaybackStateCompat.SHUFFLE_MODE_ALL) {
                // シャッフルモードON
                if (mPlayerAdapter.isManaged()) {
                    mPlayerAdapter.setShuffleMode(true);
                } else {
                    if (!mMediaQueue.isShuffled()) {
                        mMediaQueue.shuffle();
                        mPlayerAdapter.setNextMusic();
                    }
                }
            } else {
                // シャッフルモードOFF
                if (shuffleMode == PlaybackStateCompat.SHUFFLE_MODE_NONE) {
                    if (mPlayerAdapter.isManaged()) {
                        mPlayerAdapter.setShuffleMode(false);
                    } else {
                        if (mMediaQueue.isShuffled()) {
                            mMediaQueue.resetShuffle();
                            mPlayerAdapter.setNextMusic();
                        }
                    }
                }
            }
            switch (shuffleMode) {
                case PlaybackStateCompat.SHUFFLE_MODE_NONE:
                    AppPreferenceManager.sharedManager(getApplicationContext()).setRandomMode(false);
                    break;
                case PlaybackStateCompat.SHUFFLE_MODE_ALL:
                    AppPreferenceManager.sharedManager(getApplicationContext()).setRandomMode(true);
                    break;
            }
        }

        @Override
        public void onPlay() {
            // ボタン操作の際は、再生中のストリームを利用する
            onPlay(false);
        }

        /**
         * Button presses on a managed adapter just resume; an unmanaged adapter, or a forced
         * change from onPlayFromMediaId, plays the queue's prepared media from the start and then
         * reports format, sampling rate and DAC name to the application.
         */
        private void onPlay(boolean forceChangeMusic) {
            if (!isReadyToPlay()) {
                LogExt.d(TAG, "Nothing to play.");
                return;
            }
            if (!forceChangeMusic && mPlayerAdapter.isManaged()) {
                mPlayerAdapter.play();
            } else {
                mPlayerAdapter.playFromMedia(mMediaQueue.preparedMedia(getApplicationContext()));
                Log.d(TAG, "onPlayFromMediaId: MediaSession active");
                // A failure while reporting track details is only logged and does not stop the
                // playback that already began.
                try {
                    Music music = mPlayerAdapter.getCurrentMusic();
                    if (music != null) {
                        NePlayerApplication application = (NePlayerApplication) getApplication();
                        application.sendFormat(getApplicationContext(), FormatType.getFormat(music.getFormatType()));
                        // Format and sampling rate are read from the Music the adapter is now
                        // playing, so they describe the newly loaded track.
                        String format = AudioFileUtil.getSamplingRateAndBitCountString(music.getSamplingrate(),
                                music.getBit());

                        application.sendSamplingRate(getApplicationContext(), format);

                        MusicPlayInfo musicPlayInfo = getMusicPlayInfo();
                        if (musicPlayInfo != null) {
                            application.sendDacName(getApplicationContext(), musicPlayInfo.getDeviceName());
                        }
                    }
                } catch (Exception ex) {
                    LogExt.printStackTrace(ex);
                }
            }
        }

        @Override
        public void onPause() {
            mPlayerAdapter.onPause();
        }

        @Override
        public void onStop() {
            mPlayerAdapter.onStop();
            // Stopping also deactivates the session, so controllers see it as inactive until
            // playback resumes.
            mSession.setActive(false);
        }

        @Override
        public void onSkipToNext() {
            // The adapter gets the first chance to skip; when it returns true the queue is left
            // alone. Otherwise the queue advances, wrapping only under repeat-all, and at the end
            // playback pauses and returns to the start of the current track.
            if (mPlayerAdapter.next()) {
                return;
            }
            if ((mRepeatMode == PlaybackStateCompat.REPEAT_MODE_ALL ?
                    mMediaQueue.moveNextQueueItem(true) : mMediaQueue.moveNextQueueItem(false)) != null) {
                // 再生
                onPlay();
            } else {
                // 停止
                mPlayerAdapter.onPause();
                mPlayerAdapter.setStartPosition();
            }
        }

        @Override
        public void onSkipToPrevious() {
            // Same order as skip-next: the adapter first, then the queue; at the start of a
            // non-repeating queue the current track restarts from the top without pausing.
            if (mPlayerAdapter.previous()) {
                return;
            }
            if (mRepeatMode == PlaybackStateCompat.REPEAT_MODE_ALL ?
                    mMediaQueue.movePreviousQueueItem(true) != null :
                    mMediaQueue.movePreviousQueueItem(false) != null) {
                // 再生
                onPlay();
            } else {
                // 曲の先頭へ
                mPlayerAdapter.setStartPosition();
            }
        }

        @Override
        public void onFastForward() {
            mPlayerAdapter.stepForward();
        }

        @Override
        public void onRewind() {
            mPlayerAdapter.stepRewing();
        }

        /**
         * Moves the queue to the chosen media id, then forces a reload so managed and unmanaged
         * adapters both start the new track instead of resuming the old one.
         */
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // フォルダー、個別選択による順番制御
            mMediaQueue.moveQueueItemFromMediaId(mediaId);
            // 再生
            onPlay(true);
        }

        @Override
        public void onSeekTo(long pos) {
            mPlayerAdapter.seekTo(pos);
        }


        /**
         * 追加のサービスイベント定義
         */
        @Override
        public void onCustomAction(String action, Bundle extras) {
            if (ACTION_VOLUME.equals(action)) {
                // The int is a percent and defaults to 0 when missing: 40 sets the adapter to 0.4f
                // while the preference keeps 40.
                int volume = extras.getInt(EXTRAS_VOLUME, 0);
                mPlayerAdapter.setVolume(volume / 100.0f);
                // appのVolumeBarとのシンクロのため表示は変更
                AppPreferenceManager.sharedManager(getApplicationContext()).setVolume(volume);
            } else if (ACTION_FFT_ENABLED.equals(action)) {
                boolean enabled = extras.getBoolean(EXTRAS_FFT_ENABLED_VALUE, true);
            } else if (ACTION_REQUEST_MUSIC_PLAY_INFO.equals(action)) {
                // Lets a controller ask for the current play info at any time; the reply comes
                // back through the session extras.
                sendMusicPlayInfo(getMusicPlayInfo());
            } else if (ACTION_NEXT_MUSIC_LIST.equals(action)) {
                // The extras must hold a serializable ArrayList of Music under
                // EXTRAS_NEXT_MUSIC_LIST for this cast to succeed.
                changeNextMusicList((ArrayList<Music>) extras.getSerializable(EXTRAS_NEXT_MUSIC_LIST));
            } else if (ACTION_EQUALIZER.equals(action)) {
                NeEqualizerSettings eq = extras.getParcelable(EXTRAS_EQUALIZER_VALUE);
                if (eq != null) {
                    MusicService3.this.setEqualizer(eq);
                }
            } else if (ACTION_EQUALIZER_ENABLED.equals(action)) {
                boolean enabled = extras.getBoolean(EXTRAS_EQUALIZER_ENABLED_VALUE, false);
                MusicService3.this.setEqualizerEnabled(enabled);
            }
        }

        /**
         * Reorders the queue so items whose media id matches no URL in musicList keep their order
         * at the front, followed by matched items in musicList order. E.g. queue [A,B,C,D] with
         * list [D,B] becomes [A,C,D,B]. URLs not in the queue are skipped, and a URL listed twice
         * adds its item twice.
         */
        private void changeNextMusicList(List<Music> musicList) {
            List<MediaSessionCompat.QueueItem> noMatchItemList = new ArrayList<>();
            List<MediaSessionCompat.QueueItem> matchItemList = new ArrayList<>();
            List<MediaSessionCompat.QueueItem> queueItemList = mMediaQueue.getQueueList();

            for (MediaSessionCompat.QueueItem item : queueItemList) {
                String id = item.getDescription().getMediaId();
                boolean match = false;
                for (Music music : musicList) {
                    if (music.getUrl().equals(id)) {
                        match = true;
                        matchItemList.add(item);
                        break;
                    }
                }
                if (!match) {
                    noMatchItemList.add(item);
                }
            }
            // match位置にあった曲の更新
            List<MediaSessionCompat.QueueItem> newQueueItemList = new ArrayList<>(queueItemList.size());
            newQueueItemList.addAll(noMatchItemList);
            for (Music music : musicList) {
                for (MediaSessionCompat.QueueItem match : matchItemList) {
                    String id = match.getDescription().getMediaId();
                    if (id == null) {
                        continue;
                    }
                    if (music.getUrl().equals(id)) {
                        newQueueItemList.add(match);
                        break;
                    }
                }
            }

            // If updateOrderList throws, the error is logged and setNextMusic is skipped, so the
            // adapter keeps its previous next track.
            try {
                mMediaQueue.updateOrderList(newQueueItemList);
                // 次の曲情報の更新
                mPlayerAdapter.setNextMusic();
            } catch (Exception ex) {
                LogExt.printStackTrace(ex);
            }
        }

        /**
         * 再生が可能かの判断
         * @return 再生用のデータが存在する場合true
         */
        private boolean isReadyToPlay() {
            // Delegates to the queue, which decides whether there is media to prepare; onPlay
            // returns early when this is false.
            return mMediaQueue.isReadyToPlay();
        }

        /**
         * Registered on LocalBroadcastManager in onCreate and removed in onDestroy; HID events act
         * only when their status extra is 0, which is also the default when the extra is missing.
         */
        private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() == null) {
                    return;
                }
                if ("jp.co.zenratix.player.NeUsbAudioDevice.ACTION_HID_EVENT".equals(intent.getAction())) {
                    int usageId = intent.getIntExtra("jp.co.zenratix.player.NeUsbAudioDevice.EXTRA_USAGE_ID", 0);
                    int status = intent.getIntExtra("jp.co.zenratix.player.NeUsbAudioDevice.EXTRA_STATUS", 0);
                    if (usageId == NeUsbAudioDevice.HIDEvent.HID_PLAY) {
                        if (status == 0) {
                            onPlay();
                        }
                    } else if (usageId == NeUsbAudioDevice.HIDEvent.HID_PAUSE) {
                        if (status == 0) {
                            onPause();
                        }
                    } else if (usageId == NeUsbAudioDevice.HIDEvent.HID_SCAN_NEXT_TRACK) {
                        if (status == 0) {
                            onSkipToNext();
                        }
                    } else if (usageId == NeUsbAudioDevice.HIDEvent.HID_SCAN_PREVIOUS_TRACK) {
                        if (status == 0) {
                            onSkipToPrevious();
                        }
                    } else if (usageId == NeUsbAudioDevice.HIDEvent.HID_PLAY_PAUSE) {
                        if (status == 0) {
                            if (mPlayerAdapter.isPlaying()) {
                                onPause();
                            } else {
                                onPlay();
                            }
                        }
                    }
                } else if ("jp.co.zenratix.neplayer.util.RadiusUsbAudioProvider.ACTION_CLOSE_USBDAC".equals(intent.getAction())) {
                    // Closing the USB DAC switches the adapter off the USB driver without pausing
                    // playback.
                    mPlayerAdapter.setUsbDriver(false);
                } else if ("jp.co.zenratix.neplayer.util.RadiusUsbAudioProvider.ACTION_OPEN_USB_DAC".equals(intent.getAction())) {
                    // After switching to the USB driver, a managed adapter that is playing is
                    // paused and played again so playback restarts under the new driver.
                    mPlayerAdapter.setUsbDriver(true);
                    if (mPlayerAdapter.isPlaying() && mPlayerAdapter.isManaged()) {
                        // 一時停止して再生し直す
                        mPlayerAdapter.pause();
                        mPlayerAdapter.play();
                    }
                }
            }
        };
    }

    /**
     * 環境設定の変更を通知するCallback
     */
    public class SettingUpdateCallback extends AppPreferenceManager.Callback {
        /**
         * Each override forwards one changed preference to the adapter at runtime, mirroring the
         * values onCreate applied at start.
         */
        @Override
        public void onChangeUSBDriver(boolean isUsbDriver) {
            mPlayerAdapter.setUsbDriver(isUsbDriver);
        }

        @Override
        public void onChangeReplayMode(boolean isReplayMode) {
            mPlayerAdapter.setRecoveryCall(isReplayMode);
        }

        @Override
        public void onChangeDACMaxSamplingrate(int maxSamplingrate) {
            mPlayerAdapter.setMaxDacSamplingrate(maxSamplingrate);
        }

        @Override
        public void onChangeDSDOverPCMMode(boolean DSDOverPCMMode) {
            mPlayerAdapter.setDoPPlaying(DSDOverPCMMode);
        }

        @Override
        public void onChangeFadeMode(boolean fade) {
            mPlayerAdapter.setFade(fade);
        }

        @Override
        public void onChangeUpSamplingMode(boolean upSamplingMode) {
            // Both up-sampling callbacks recompute from saved preferences, because the mode
            // depends on two settings; the argument itself is not used.
            updateResamplingMode();
        }

        @Override
        public void onChangeIntegralMultipleMode(boolean upSamplingMode) {
            updateResamplingMode();
        }

        @Override
        public void onChangeLHDCBps(String name, int bps) {
            super.onChangeLHDCBps(name, bps);
            // The superclass runs first, then the new bit rate is passed to the adapter; the
            // device name is not used here.
            mPlayerAdapter.setLHDCBps(bps);
        }

        @Override
        public void onChangeMediaPlayerMode(boolean enabled) {
            super.onChangeMediaPlayerMode(enabled);
            // The new media player mode goes straight to the adapter, which may change whether
            // isManaged is true for later commands.
            mPlayerAdapter.setMediaPlayerMode(enabled);
        }
    }

}
