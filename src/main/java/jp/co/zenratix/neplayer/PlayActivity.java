/*
 * Drives the full-screen playback view: it binds the layout in onCreate, then keeps the view in
 * step with the player through the base class's media callbacks (metadata, play info, playback
 * state) and a seek ticker that polls the position every 100 ms. Button taps, option-menu items
 * and dialog results are turned into calls on the MediaBrowserHelper, into launches of other
 * screens, or into a FileService delete whose progress returns through a FileServiceReceiver.
 * Several pieces of state are shared across these paths: currentMusic, mIsStreamingMusic, favorite
 * and mOptionParams. The lifecycle sets the order: onCreate registers the broadcast, analyzer and
 * Bluetooth listeners and onDestroy removes them, while onResume starts the ticker and file
 * receiver and onPause stops them.
 */
package jp.co.zenratix.neplayer;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.legacy.widget.Space;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.DeleteDataDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.LimitedDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.SettingDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.ShareDialogFragment;
import jp.co.zenratix.neplayer.music.BackgroundSpectrumAnalyzer2;
import jp.co.zenratix.neplayer.music.MediaBrowserHelper;
import jp.co.zenratix.neplayer.music.MusicInfo;
import jp.co.zenratix.neplayer.music.MusicLibrary;
import jp.co.zenratix.neplayer.music.MusicPlayInfo;
import jp.co.zenratix.neplayer.query.Common;
import jp.co.zenratix.neplayer.query2.FavoriteHelper;
import jp.co.zenratix.neplayer.quick.NeQuickPlayManager;
import jp.co.zenratix.neplayer.quick.QuickPlaySettingActivity;
import jp.co.zenratix.neplayer.util.A2dpHelper;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer.util.AppleMusicUtil;
import jp.co.zenratix.neplayer.util.AudioFileUtil;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.NePlayerStorageInfo;
import jp.co.zenratix.neplayer.util.NePlayerUtil;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer.util.StringUtil;
import jp.co.zenratix.neplayer.util.ViewUtil;
import jp.co.zenratix.neplayer.view.CustomVisualizerView2;
import jp.co.zenratix.neplayer.view.DSDVisualizerView;
import jp.co.zenratix.neplayer.view.MediaSeekBar;
import jp.co.zenratix.neplayer.view.MusicInfoView;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * 再生画面.
 *
 */
public class PlayActivity extends AppBaseActivity {
    private static final String TAG = PlayActivity.class.getSimpleName();
    /**
     * 楽曲.(設定値)
     */
    public static String PARAM_MUSIC = "PlayActivity:Music";
    /**
     * ストレージ種別.(設定値)
     */
    public static String PARAM_STORAGE_TYPE = "PlayActivity:StorageType";

    /**
     * 次の再生リスト画面表示要求コード.
     */
    public static final int REQUEST_CODE_NEXTPLAY = 11111;

    /**
     * シーク位置表示の更新間隔.
     */
    private static final int SEEK_TEXT_INTERVAL = 100;

    /**
     * Spotify 楽曲 URL プレフィックス.
     */
    public static final String SPOTIFY_SONG_URL_PREFIX = "spotify:";

    /**
     * LDAC 設定ダイアログ表示済みかどうか.
     */
    private static boolean mReqestingLDAC = false;

    /**
     * プロパティ: Handler.
     */
    private Handler handler = new Handler();
    /**
     * プロパティ: 楽曲情報表示用.
     */
    private MusicInfoView mMusicInfoView;

    /**
     * プロパティ: imageButtonOpenSpectrum.
     */
    private ImageButton imageButtonOpenSpectrum;
    /**
     * プロパティ: textViewSeekCurrent.
     */
    private TextView textViewSeekCurrent;
    /**
     * プロパティ: seekBarSeek.
     */
    private MediaSeekBar seekBarSeek;
    /**
     * プロパティ: textViewSeekLength.
     */
    private TextView textViewSeekLength;
    /**
     * プロパティ: imageButtonShuffle.
     */
    private ImageButton imageButtonShuffle;
    /**
     * プロパティ: imageButtonRepeat.
     */
    private ImageButton imageButtonRepeat;
    /**
     * プロパティ: imageButtonPlayPause.
     */
    private ImageButton imageButtonPlayPause;
    /**
     * プロパティ: imageButtonForward.
     */
    private ImageButton imageButtonForward;
    /**
     * プロパティ: imageButtonRewind.
     */
    private ImageButton imageButtonRewind;
    /**
     * プロパティ: imgSetting.
     */
    private ImageView imgSetting;
    /**
     * プロパティ: imageButtonQuick.
     */
    private ImageView imageButtonQuick;
    /**
     * プロパティ: layoutVolumeControl.
     */
    private ViewGroup layoutVolumeControl;
    /**
     * プロパティ: textViewTitle.
     */
    private TextView textViewTitle;
    /**
     * プロパティ: imageViewFavorite.
     */
    private ImageView imageViewFavorite;
    /**
     * プロパティ: textViewArtist.
     */
    private TextView textViewArtist;
    /**
     * プロパティ: textViewBreadcrumb.
     */
    private TextView textViewBreadcrumb;
    /**
     * プロパティ: seekBarVolume.
     */
    private SeekBar seekBarVolume;
    /**
     * 波形表示.
     */
    private CustomVisualizerView2 visualizerView;
    /**
     * プロパティ: DSDVisualizerView.
     */
    private DSDVisualizerView dsdVisualizerView;
    /**
     * プロパティ: textViewOutputMode.
     */
    private TextView textViewOutputMode;
    /**
     * プロパティ: layoutInputFormat.
     */
    private ViewGroup layoutInputFormat;
    /**
     * プロパティ: textViewInputFormat.
     */
    private TextView textViewInputFormat;
    /**
     * プロパティ: textViewInputSamplingrateSeparator.
     */
    private TextView textViewInputSamplingrateSeparator;
    /**
     * プロパティ: textViewInputSamplingrate.
     */
    private TextView textViewInputSamplingrate;
    /**
     * プロパティ: layoutOutputDevice.
     */
    private ViewGroup layoutOutputDevice;
    /**
     * プロパティ: textViewOutputDevice.
     */
    private TextView textViewOutputDevice;
    /**
     * プロパティ: LHDC.
     */
    private TextView textViewOutputDeviceBps;
    /**
     * プロパティ: textViewOutputSamplingrateSeparator.
     */
    private TextView textViewOutputSamplingrateSeparator;
    /**
     * プロパティ: textViewOutputSamplingrate.
     */
    private TextView textViewOutputSamplingrate;
    /**
     * プロパティ: layoutSpectrum.
     */
    private ViewGroup layoutSpectrum;
    /**
     * プロパティ: layoutLoading.
     */
    private ViewGroup layoutLoading;
    /**
     * プロパティ: btn_show_spectrum.
     */
    private ImageButton buttonShowSpectrum;
    /**
     * プロパティ: spaceSpectrum.
     */
    private Space spaceSpectrum;
    /**
     * プロパティ: mIsStreamingMusic.
     */
    private boolean mIsStreamingMusic;

    /**
     * 共通項目.
     */
    private OptionParams mOptionParams;
    /**
     * プロパティ: favorite.
     */
    private int favorite;
    /**
     * プロパティ: 帯域テーブル.
     */
    private static final float[] BAND_TABLE = {
            0f, 80f, 120f, 160f, 200f, 400f, 600f, 800f, 1200f, 1600f, 2000f, 4000f, 9012f, 14024f, 19036f, 22050f,
            22440f, 22830f, 23220f, 23610f, 24000f, 28800f,
            33600f, 38400f, 43200f, 48000f, 52800f, 57600f, 62400f,
            67200f, 72000f, 76800f, 81600f, 86400f, 91200f, 96000f,
            112080f, 128160f, 144240f, 160320f, 176400f,
            179520f, 182640f, 185760f, 188880f
    };
    /**
     * 変数:リクエストコード: 共有.
     */
    private final int REQUEST_SHARE = 100;
    /**
     * 変数:リクエストコード: 削除.
     */
    private final int REQUEST_CODE_DELETE = 101;
    /**
     * 変数:リクエストコード: LIMIT.
     */
    private final int REQUEST_CODE_LIMIT = 102;
    /**
     * 変数:リクエストコード: 設定.
     */
    private final int REQUEST_SETTING = 103;
    /**
     * 変数:リクエストコード: LDAC.
     */
    private final int REQUEST_LDAC = 104;

    /**
     * クイックプレイ画面へ遷移するリクエストコード.
     */
    private final int REQUEST_QUICK_PLAY_SETTING = 105;
    /**
     * 変数:リクエストコード: USB ドライバー.
     */
    private final int REQUEST_QUICK_PLAY_SETTING_USB = 106;
    /**
     * 変数:リクエストコード: DoP.
     */
    private final int REQUEST_QUICK_PLAY_SETTING_DOP = 107;

    /**
     * プロパティ: REWINDTIME.
     */
    private final int REWINDTIME = 3;
    /**
     * 変数:リクエストコード: Bluetooth 権限.
     */
    private final int REQUEST_BLUETOOTH = 1001;
    /**
     * プロパティ: Handler.
     */
    private Handler mSeekHandler;
    /**
     * プロパティ: 現在の再生位置.
     */
    private int mCurrentPosition = 0;
    /**
     * プロパティ: Handler.
     */
    private Handler mMusicHandler = new Handler(Looper.getMainLooper());
    /**
     * プロパティ: MusicServiceBroadcastReciver.
     */
    private MusicServiceBroadcastReciver mMusicServiceBroadcastReciver = new MusicServiceBroadcastReciver();

    /**
     * 楽曲情報評価用.
     */
    private Music currentMusic;

    @Override
    public boolean hasBack() {
        return true;
    }

    /**
     * onBackPressed.
     */
    @Override
    public void onBackPressed(){
        // The slide-down exit animation is the reverse of the slide-up entry set in onCreate. It
        // must come after super.onBackPressed(), because the override only applies to the
        // transition that the finish call has just started.
        super.onBackPressed();
        // Transition
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_slide_down);
    }

    /**
     * Builds the screen. It finds every view, attaches the listeners, restores saved state or
     * reads the track from the launching Intent, then creates mOptionParams and hooks up
     * Bluetooth. The order matters: mIsStreamingMusic and currentMusic are settled before
     * OptionParams is built, so the options helper starts with the right streaming flag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        // Transition
        overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_stay);
        
        // The action bar shows no title, logo or up arrow. Its home icon is replaced by the close
        // drawable and stays tappable, so the top-left control works as a close button.
        ActionBar bar = this.getActionBar();
        bar.setDisplayShowHomeEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayUseLogoEnabled(false);
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setHomeButtonEnabled(true);
        bar.setIcon(R.drawable.btn_close_portrait);

        AppPreferenceManager.sharedManager(this).setRequireRefresh(false);

        this.mMusicInfoView = (MusicInfoView)findViewById(R.id.layoutMusicInfoGroupArea);

        this.imageButtonOpenSpectrum = (ImageButton)this.findViewById(R.id.imageButtonOpenSpectrum);
        this.textViewSeekCurrent = (TextView)this.findViewById(R.id.textViewSeekCurrent);
        this.seekBarSeek = (MediaSeekBar)this.findViewById(R.id.seekBarSeek);
        this.textViewSeekLength = (TextView)this.findViewById(R.id.textViewSeekLength);
        this.imageButtonShuffle = (ImageButton)this.findViewById(R.id.imageButtonShuffle);
        this.imageButtonRepeat = (ImageButton)this.findViewById(R.id.imageButtonRepeat);
        this.imageButtonPlayPause = (ImageButton)this.findViewById(R.id.imageButtonPlayPause);
        this.imageButtonRewind = (ImageButton)this.findViewById(R.id.imageButtonRewind);
        this.imageButtonForward = (ImageButton)this.findViewById(R.id.imageButtonForward);
        this.imgSetting = findViewById(R.id.imgSetting);
        this.imageButtonQuick = findViewById(R.id.imageButtonQuick);

        this.textViewTitle = (TextView)this.findViewById(R.id.textViewTitle);
        this.imageViewFavorite = (ImageView)this.findViewById(R.id.imageViewFavorite);
        this.textViewArtist = (TextView)this.findViewById(R.id.textViewArtist);
        this.textViewBreadcrumb = (TextView)this.findViewById(R.id.textViewBreadcrumb);
        this.seekBarVolume = (SeekBar)this.findViewById(R.id.seekBarVolume);
        this.visualizerView = (CustomVisualizerView2) this.findViewById(R.id.visualizerView);
        this.dsdVisualizerView = (DSDVisualizerView) this.findViewById(R.id.dsdVisualizerView);
        this.textViewOutputMode = (TextView) this.findViewById(R.id.textViewOutputMode);

        this.layoutInputFormat = (ViewGroup)this.findViewById(R.id.layoutInputFormat);
        this.textViewInputFormat = (TextView)this.findViewById(R.id.textViewInputFormat);
        this.textViewInputSamplingrateSeparator = (TextView)this.findViewById(R.id.textViewInputSamplingrateSeparator);
        this.textViewInputSamplingrate = (TextView)this.findViewById(R.id.textViewInputSamplingrate);
        this.layoutOutputDevice = (ViewGroup)this.findViewById(R.id.layoutOutputDevice);
        this.textViewOutputDevice = (TextView)this.findViewById(R.id.textViewOutputDevice);
        this.textViewOutputDeviceBps = (TextView) this.findViewById(R.id.textViewOutputDeviceBps);
        this.textViewOutputSamplingrateSeparator = (TextView)this.findViewById(R.id.textViewOutputSamplingrateSeparator);
        this.textViewOutputSamplingrate = (TextView)this.findViewById(R.id.textViewOutputSamplingrate);
        this.buttonShowSpectrum = (ImageButton)this.findViewById(R.id.btn_show_spectrum);

        this.layoutSpectrum = (ViewGroup) this.findViewById(R.id.layoutSpectrum);
        this.layoutVolumeControl = (ViewGroup) this.findViewById(R.id.layoutVolumeControl);
        this.spaceSpectrum = (Space) this.findViewById(R.id.spaceSpectrum);
        this.layoutLoading = findViewById(R.id.layoutLoading);

        // All tap targets share one listener, which dispatches on the view id. Adding a new button
        // means adding a branch in listenerClicked as well as registering it here.
        this.imageButtonOpenSpectrum.setOnClickListener(this.listenerClicked);
        this.imageButtonShuffle.setOnClickListener(this.listenerClicked);
        this.imageButtonRepeat.setOnClickListener(this.listenerClicked);
        this.imageButtonPlayPause.setOnClickListener(this.listenerClicked);
        this.imageButtonRewind.setOnClickListener(this.listenerClicked);
        this.imageButtonForward.setOnClickListener(this.listenerClicked);
        this.buttonShowSpectrum.setOnClickListener(this.listenerClicked);
        this.layoutSpectrum.setOnClickListener(this.listenerClicked);
        this.imgSetting.setOnClickListener(listenerClicked);
        this.imageButtonQuick.setOnClickListener(listenerClicked);
        this.textViewBreadcrumb.setOnClickListener(listenerClicked);

        // Forward and rewind get both listeners. A long press starts the repeating runnableFast
        // seek loop, and the touch listener ends that loop when the finger lifts or the gesture is
        // cancelled. Without the touch listener the loop would keep seeking until the activity is
        // destroyed.
        this.imageButtonQuick.setOnLongClickListener(listenerLongClicked);
        this.imageButtonRewind.setOnLongClickListener(listenerLongClicked);
        this.imageButtonRewind.setOnTouchListener(listenerTouch);
        this.imageButtonForward.setOnLongClickListener(listenerLongClicked);
        this.imageButtonForward.setOnTouchListener(listenerTouch);

        // seekUpdate re-posts itself on this main-looper handler, so onPause must remove callbacks
        // from this handler as well as from mMusicHandler.
        mSeekHandler = new Handler(Looper.getMainLooper());

        // The volume slider works in the range 0 to 100 and starts at 100. It is replaced with the
        // service's real volume in onServiceConnected and by ACTION_CHANGE_VOLUME broadcasts.
        this.seekBarVolume.setMax(100);
        this.seekBarVolume.setProgress(100);
        // Only user drags reach setVolume; during a drag, each change is pushed, and the final
        // value is pushed again when the touch ends. Programmatic setProgress calls from the
        // volume broadcast arrive with fromUser false, so they are not echoed back to the service.
        this.seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int volume = seekBar.getProgress();
                getMediaBrowserHelper().setVolume(volume);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                if (fromUser) {
                    int volume = seekBar.getProgress();
                    getMediaBrowserHelper().setVolume(volume);
                }
            }
        });

        // The analyzer holds this listener until onDestroy removes it. The listener writes
        // straight into visualizerView.
        NePlayerApplication app = (NePlayerApplication) this.getApplication();
        app.getSpectrumAnalyzer().addAnalyzeDataListener(mAnalyzeDataListener);

        // The keys read here match those written in onSaveInstanceState. The spectrum panel is
        // reopened or closed first. Then the seek text, the seek range and progress, the streaming
        // flag and the current track are put back, so the screen shows the last position before
        // the service reconnects.
        if (savedInstanceState != null) {
            // Restore Instance State here
            boolean showAnalyzer = savedInstanceState.getBoolean("ShowAnalyzer");
            if (showAnalyzer) {
                this.onButtonOpenSpectrum();
            } else {
                this.onButtonCloseSpectrum();
            }

            String text = savedInstanceState.getString("textViewSeekCurrentText", "0:00");
            this.textViewSeekCurrent.setText(text);
            int seekMax = savedInstanceState.getInt("seekBarSeekMax", 0);
            this.seekBarSeek.setMax(seekMax);
            int seekProgress = savedInstanceState.getInt("seekBarSeekProgress", 0);
            this.seekBarSeek.setProgress(seekProgress);
            this.mIsStreamingMusic = savedInstanceState.getBoolean("mIsStreamingMusic", false);
            this.currentMusic = (Music) savedInstanceState.getSerializable(PARAM_MUSIC);
        }

        // One receiver is registered three times, once per action, through LocalBroadcastManager.
        // The single unregisterReceiver call in onDestroy removes all three registrations.
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.co.zenratix.neplayer.music.MusicService3.ACTION_PLAY_COMPLETED");
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(mMusicServiceBroadcastReciver, filter);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("jp.co.zenratix.neplayer.music.MusicService3.ACTION_CHANGE_VOLUME");
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(mMusicServiceBroadcastReciver, filter2);

        IntentFilter filter3 = new IntentFilter();
        filter3.addAction("jp.co.zenratix.neplayer.music.MusicService3.ACTION_PLAY_ERROR");
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(mMusicServiceBroadcastReciver, filter3);

        // Only a fresh launch reads the track from the Intent; a restored instance already has
        // currentMusic from the bundle. currentMusic is assigned before setMusicInfo runs, because
        // setMusicInfo derives the breadcrumb's storage type from it.
        if (savedInstanceState == null) {
            if (this.getIntent() != null) {
                this.currentMusic = (Music) this.getIntent().getSerializableExtra(PARAM_MUSIC);
                if (this.currentMusic != null) {
                    MusicInfo musicInfo = MusicLibrary.getInstance().getMusicInfoFromMusic(this, this.currentMusic);
                    if (musicInfo != null) {
                        this.setMusicInfo(musicInfo);
                    }
                    // The URL prefix decides whether the screen shows the streaming loading
                    // overlay and hides file operations. For example, a URL starting with
                    // "spotify:" sets the flag to true.
                    this.mIsStreamingMusic = isStreamingMusicUrl(this.currentMusic.getUrl());
                }
            }
        }

        // OptionParams keeps the helper only weakly, and it resolves the storage type on demand
        // from the helper's current track.
        this.mOptionParams = new OptionParams(((NePlayerApplication) getApplication()).getAllStorageInfo(), this.mIsStreamingMusic);
        this.mOptionParams.setMediaBrowserHelper(this.getMediaBrowserHelper());

        // If Bluetooth audio is present at creation, the runtime connect permission is requested
        // at once. The connection listener repeats that check whenever the A2DP device changes.
        NePlayerApplication app2 = (NePlayerApplication) this.getApplication();
        A2dpHelper mA2dpHelper = app2.getA2dpHelper();
        if (mA2dpHelper != null) {
            if (mA2dpHelper.hasBluetoothAudio(getApplicationContext())) {
                requestBluetoothPermission();
            }
            mA2dpHelper.addConnectionListener(this.mConnectionListener);
        }
    }

    @Override
    protected int getMenuId() {
        return R.menu.menu_play;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The visualizer menu item is always hidden here. If a menu is built before onCreate has
        // created mOptionParams, it is created lazily with the same arguments, so setMenu never
        // runs on null.
        boolean result = super.onCreateOptionsMenu(menu);

        MenuItem itemVisualizer = menu.findItem(R.id.action_visualizer);
        itemVisualizer.setVisible(false);

        if (this.mOptionParams == null) {
            this.mOptionParams = new OptionParams(((NePlayerApplication) getApplication()).getAllStorageInfo(), this.mIsStreamingMusic);
            this.mOptionParams.setMediaBrowserHelper(this.getMediaBrowserHelper());
        }
        this.mOptionParams.setMenu(menu, imgSetting);

        return result;
    }

    @Override
    protected void onDestroy() {
        // Tears down in the reverse order of onCreate: the Bluetooth listener, the three local
        // broadcast registrations, the analyzer listener and any running fast-seek loop. Without
        // these steps the long-lived application objects would keep calling into a destroyed
        // activity.
        NePlayerApplication app2 = (NePlayerApplication) this.getApplication();
        A2dpHelper mA2dpHelper = app2.getA2dpHelper();
        if (mA2dpHelper != null) {
            mA2dpHelper.removeConnectionListener(this.mConnectionListener);
        }
        LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(this.mMusicServiceBroadcastReciver);

        NePlayerApplication app = (NePlayerApplication) this.getApplication();
        app.getSpectrumAnalyzer().removeAnalyzeDataListener(mAnalyzeDataListener);
        this.handler.removeCallbacks(runnableFast);

        // Setting mMusicInfoView to null makes setMusicInfo and setMusicPlayInfo return early if a
        // media callback arrives after destruction.
        mMusicInfoView = null;

        super.onDestroy();
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        // Called by the base class when the session's track metadata changes; a null metadata
        // value is ignored.
        super.onMetadataChanged(metadata);
        if (metadata == null) {
            return;
        }

        // If the metadata resolves to a MusicInfo, the saved play content gets the helper's
        // current Music as its curMusic and is stored back. The view is then refreshed and the
        // streaming flag is recomputed for the new track.
        MusicInfo musicInfo = MusicLibrary.getInstance().getMusicInfoFromMetaData(this, metadata);
        if (musicInfo != null) {
            PlayContentEx playContentEx = AppPreferenceManager.sharedManager(this).getCurrentPlayContent();
            Music music = this.getMediaBrowserHelper().getCurrentMusic();
            if (playContentEx != null && music != null) {
                playContentEx.curMusic = music;
                AppPreferenceManager.sharedManager(this).setCurrentPlayContent(playContentEx);
            }

            this.setMusicInfo(musicInfo);

            // The streaming flag is checked again for every track, so a queue that mixes files and
            // streams switches the loading and menu behaviour as playback moves on.
            if (this.mOptionParams != null && musicInfo.getUrl() != null) {
                this.mIsStreamingMusic = isStreamingMusicUrl(musicInfo.getUrl());
                this.mOptionParams.setIsStreamingMusic(mIsStreamingMusic);
            }
        }
    }

    @Override
    protected void onMusicPlayInfoChanged(MusicPlayInfo musicPlayInfo) {
        super.onMusicPlayInfoChanged(musicPlayInfo);

        // A play-info update is applied only while a MediaBrowserHelper exists. The device's
        // default output rate is read again on each update rather than cached.
        MediaBrowserHelper mediaBrowser = this.getMediaBrowserHelper();
        if (mediaBrowser == null) {
            return;
        }


        setMusicPlayInfo(musicPlayInfo, getDefaultSamplingrate(getApplicationContext()));
    }

    /**
     * ストリーミング楽曲の URL かどうかを取得する.
     *
     * @param url 音楽 URL
     * @return true: Spotify / Apple Music の URL、false: ファイルなど
     */
    private boolean isStreamingMusicUrl(String url) {
        // A URL is streaming when it starts with the Spotify prefix or when AppleMusicUtil
        // recognises it as an Apple Music URL; any other URL, such as a file path, gives false.
        if (url.startsWith(SPOTIFY_SONG_URL_PREFIX)) {
            return true;
        }

        AppleMusicUtil appleMusicUtil = AppleMusicUtil.getDefault();
        if (appleMusicUtil.isAppleMusicURL(url)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The base class gets the first chance at each item, so items it handles never reach the
        // branches below.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }

        int id = item.getItemId();
        // Sharing opens a dialog only when a current track exists. The chosen target comes back in
        // onResultDialogFragment under REQUEST_SHARE.
        if (id == R.id.action_share) {
            Music music = this.getCurrentMusic();
            if (music != null) {
                ShareDialogFragment frag = ShareDialogFragment.newInstance(music);
                frag.showDialogIfNeeds(this.getSupportFragmentManager(), null, REQUEST_SHARE);
                return true;
            }
        } else if (id == R.id.action_addplaylist) {
            Music music = this.getCurrentMusic();
            if (music != null) {
                Intent intent = new Intent(this.getApplicationContext(), AppendPlaylistActivity.class);
                intent.putExtra("PARAM_MUSIC", music);
                // When no storage type can be resolved, the playlist screen gets an empty string
                // instead of a missing extra.
                String currentStorageType = this.mOptionParams.getCurrentStorageType();
                if (currentStorageType != null) {
                    intent.putExtra("PARAM_STORAGE_TYPE", currentStorageType);
                } else {
                    intent.putExtra("PARAM_STORAGE_TYPE", "");
                }
                this.startActivity(intent);
                return true;
            }
        } else if (id == R.id.action_move) {
            Music music = this.getCurrentMusic();
            if (music != null) {
                // Move, copy and delete all need a resolved storage type; if it is null, the item
                // falls through and the method returns false.
                String currentStorageType = this.mOptionParams.getCurrentStorageType();
                if (currentStorageType != null) {
                    ArrayList<Music> musicList = new ArrayList<Music>();
                    musicList.add(music);
                    Intent intent = new Intent(this.getApplicationContext(), SelectDistinationActivity.class);
                    intent.putExtra("SelectDistinationIntentTag_StorageType", currentStorageType);
                    intent.putExtra("SelectDistinationIntentTag_ActionType", "MOVE");
                    intent.putExtra("SelectDistinationIntentTag_MusicList", musicList);
                    startActivity(intent);
                    return true;
                }
            }
        } else if (id == R.id.action_copy) {
            Music music = this.getCurrentMusic();
            if (music != null) {
                String currentStorageType = this.mOptionParams.getCurrentStorageType();
                if (currentStorageType != null) {
                    ArrayList<Music> musicList = new ArrayList<Music>();
                    musicList.add(music);
                    Intent intent = new Intent(this.getApplicationContext(), SelectDistinationActivity.class);
                    intent.putExtra("SelectDistinationIntentTag_StorageType", currentStorageType);
                    intent.putExtra("SelectDistinationIntentTag_ActionType", "COPY");
                    intent.putExtra("SelectDistinationIntentTag_MusicList", musicList);
                    startActivity(intent);
                    return true;
                }
            }

        } else if (id == R.id.action_delete) {
            Music music = this.getCurrentMusic();
            if (music != null) {
                String currentStorageType = this.mOptionParams.getCurrentStorageType();
                if (currentStorageType != null) {
                    ArrayList<Music> musicList = new ArrayList<Music>();
                    musicList.add(music);
                    DeleteDataDialogFragment frag = DeleteDataDialogFragment.newInstance(musicList);
                    frag.showDialogIfNeeds(this.getSupportFragmentManager(), null, REQUEST_CODE_DELETE);
                    return true;
                }
            }
        } else if (id == R.id.action_visualizer) {
            this.onButtonOpenSpectrum();
            return true;
        } else if (id == R.id.action_add_favorite || id == R.id.action_delete_favorite) {
            Music music = this.getCurrentMusic();
            if (music != null) {
                String currentStorageType = this.mOptionParams.getCurrentStorageType();
                if (currentStorageType != null) {
                    // Toggles the favourite flag: 1 becomes 0, and any other value, such as 0,
                    // becomes 1. The new value is written through FavoriteHelper, then cached in
                    // the favorite field and shown by updateFavoriteIcon.
                    int favorite = (this.favorite != 1) ? 1 : 0;
                    FavoriteHelper.changeFavoriteMusic(this.getApplicationContext(), music.getID(), favorite);
                    this.favorite = favorite;
                    this.updateFavoriteIcon();
                    return true;
                }
            }

        } else if (id == R.id.action_show_nextlist) {
            // The next-list item is consumed only when showNextMusicList reports that a current
            // track exists.
            if (this.showNextMusicList()) {
                return true;
            }
        } else if (id == R.id.action_airplay) {

        } else if (id == R.id.action_playback_setting) {
            this.startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.action_equalizer_setting) {
            this.startActivity(new Intent(this, EqualizerActivity.class));
        } else if (id == R.id.action_quick_play_setting) {
            this.startActivity(new Intent(this, QuickPlaySettingActivity.class));
        }
        return false;
    }

    @Override
    protected void onPause() {
        // Stops the work that onResume started. The file-service receiver is unregistered and set
        // to null, the seek ticker is removed from both handlers, and the visualizer animations
        // are asked to stop.
        super.onPause();
        this.unregisterReceiver(this.mFileServiceReceiver);
        this.mFileServiceReceiver = null;
        this.mMusicHandler.removeCallbacks(seekUpdate);
        // seekUpdate は mSeekHandler で再投稿されるため、こちらも止める
        this.mSeekHandler.removeCallbacks(seekUpdate);
        visualizerView.requireStopAnimation(true);
        dsdVisualizerView.requireStopAnimation(true);
    }

    /**
     * 再生ボタンのイメージ設定.
     *
     * @param isPlaying 再生時: true,
     */
    private void setPlayImage(boolean isPlaying) {
        // While playing, the button shows the stop drawable, since tapping it will pause;
        // otherwise it shows the play drawable.
        if (isPlaying) {
            imageButtonPlayPause.setImageResource(R.drawable.btn_playback_stop);
        } else {
            imageButtonPlayPause.setImageResource(R.drawable.btn_playback_play);
        }
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        super.onPlaybackStateChanged(state);
        if (state == null) {
            return;
        }

        // Only the PLAYING and PAUSED states change the UI. Other states, such as buffering or
        // stopped, leave the button image and the DSD animation as they were.
        int playState = state.getState();
        LogExt.d(TAG, "onPlaybackStateChanged state=" + playState);
        if (playState == PlaybackStateCompat.STATE_PLAYING) {
            this.setPlayImage(true);
            this.dsdVisualizerView.startAnimation();
        } else if (playState == PlaybackStateCompat.STATE_PAUSED) {
            this.setPlayImage(false);
            this.dsdVisualizerView.requireStopAnimation(true);
        }
    }

    /**
     * Polls the playback position every SEEK_TEXT_INTERVAL (100 ms) while the activity is resumed.
     * It updates the elapsed-time label and the seek bar, then schedules itself again on
     * mSeekHandler.
     */
    private final Runnable seekUpdate = new Runnable() {
        @Override
        public void run() {

            // While a stream's loading overlay is visible, the position is forced to 0, so the
            // label reads the formatted zero time instead of a stale value. In this branch
            // mCurrentPosition is not updated.
            if (mIsStreamingMusic && layoutLoading.getVisibility() == View.VISIBLE) {
                int currentPosition = 0;
                String timeStr = Common.toTime(currentPosition);
                textViewSeekCurrent.setText(timeStr);
                seekBarSeek.setSeekPosition(currentPosition);
                mSeekHandler.postDelayed(this, SEEK_TEXT_INTERVAL);
            } else {
                // The polled position is stored in mCurrentPosition, which onButtonPrevious later
                // uses to choose between restarting the track and skipping back.
                mCurrentPosition = (int) getMediaBrowserHelper().getCurrentPosition();
                String timeStr = Common.toTime(mCurrentPosition);
                textViewSeekCurrent.setText(timeStr);
                seekBarSeek.setSeekPosition(mCurrentPosition);
                mSeekHandler.postDelayed(this, SEEK_TEXT_INTERVAL);
            }
        }
    };

    /**
     * Util Methods.
     */

    /**
     * ダイアログの結果処理.
     */
    private void checkDialogResult() {
        // Closes the screen when the current local track's file no longer exists, for example
        // after it was deleted or moved. Streaming tracks and the no-track case are treated as
        // existing and are never checked against the file system.
        Music music = this.getCurrentMusic();
        boolean exists = true;
        if (music != null && !this.mIsStreamingMusic) {
            exists = new File(music.getUrl()).exists();
        }
        if (!exists) {
            this.finish();
        }
    }

    /**
     * default サンプリングレートを取得する。
     *
     * @return デフォルトサンプリングレート
     */
    private static int getDefaultSamplingrate(Context context) {
        int defaultOutputSamplingrate;
        // From API 17 the rate comes from the AudioManager output sample rate property, parsed as
        // decimal: "48000" gives 48000, and a missing property gives 0. Older releases ask
        // AudioTrack for the native rate of the system stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            AudioManager audioMan = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            String sampleRateStr = audioMan.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            if (sampleRateStr != null) {
                defaultOutputSamplingrate = Integer.parseInt(sampleRateStr, 10);
            } else {
                defaultOutputSamplingrate = 0;
            }
        } else {
            defaultOutputSamplingrate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_SYSTEM);
        }
        return defaultOutputSamplingrate;
    }

    /**
     * UI Controller Methods.
     */

    @Override
    protected void onResume() {
        // Starts the seek ticker and restarts both visualizers. It also closes a delete dialog
        // whose job finished while paused, registers the file-service receiver, sends the screen
        // view, and checks that the current file still exists.
        super.onResume();
        this.mMusicHandler.post(seekUpdate);
        // A forced stop before each start makes sure each visualizer starts a fresh animation
        // instead of keeping one left over from before the pause.
        this.visualizerView.forceStopAnimation();
        this.visualizerView.startAnimation();
        this.dsdVisualizerView.forceStopAnimation();
        this.dsdVisualizerView.startAnimation();
        updateEqualizerIcon();
        // 削除が完了していたら先に閉じる
        NePlayerApplication app = (NePlayerApplication) this.getApplication();
        // The receiver is unregistered while paused, so a delete that finished then never closed
        // its dialog. The application's end flag covers that gap: the dialog is closed here and
        // the flag is cleared.
        if (app.isEndedFileAction("DELETE")) {
            DeleteDataDialogFragment oldFrag = (DeleteDataDialogFragment) this.getSupportFragmentManager().findFragmentByTag(DeleteDataDialogFragment.DIALOG_TAG);
            if (oldFrag != null) {
                oldFrag.close();
            }
            app.setFileActionEndStatus("DELETE", false);
        }
        // レシーバ
        this.mFileServiceReceiver = new FileServiceReceiver(this.listenerReceive);
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.co.zenratix.neplayer.v2.FileServiceReceiver.Response");
        // 結果を受け取る
        this.registerReceiver(this.mFileServiceReceiver, filter);

        // GA
        NePlayerApplication application = (NePlayerApplication) this.getApplication();
        application.sendScreenView(this, "再生画面");

        // Returning from another screen can mean the file was moved or deleted there; this check
        // then closes the play screen.
        this.checkDialogResult();

        // Quick-play state can change in the settings screens, so the button is refreshed on each
        // resume.
        updateQuickSettingButton();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.

        boolean showAnalyzer = (this.layoutSpectrum.getVisibility() == View.VISIBLE);
        // The spectrum panel's visibility, the seek text, the seek range and progress, the
        // streaming flag and the current track are saved under the keys that onCreate reads back.
        outState.putBoolean("ShowAnalyzer", showAnalyzer);

        String text = this.textViewSeekCurrent.getText().toString();
        outState.putString("textViewSeekCurrentText", text);
        outState.putInt("seekBarSeekMax", this.seekBarSeek.getMax());
        outState.putInt("seekBarSeekProgress", this.seekBarSeek.getProgress());
        outState.putBoolean("mIsStreamingMusic", this.mIsStreamingMusic);
        outState.putSerializable(PARAM_MUSIC, this.currentMusic);
    }

    @Override
    protected void onServiceConnected(MediaControllerCompat mediaController) {
        // Runs once the media controller is ready. If the service has no current track, there is
        // nothing to show and the screen closes at once.
        super.onServiceConnected(mediaController);
        if (this.getMediaBrowserHelper().getCurrentMusic() == null) {
            this.finish();
            return;
        }

        // The seek bar talks to the session directly through this controller until onStop
        // disconnects it.
        this.seekBarSeek.setMediaController(mediaController);

        // 再生画面表示の場合
        this.getMediaBrowserHelper().requestMusicPlayInfo();

        // The repeat and shuffle preferences are pushed to the session here, because setRepeatMode
        // and setRandomMode both update the button image and call the helper.
        int mode = AppPreferenceManager.sharedManager(this.getApplicationContext()).getPlayMode();
        boolean isShuffle = AppPreferenceManager.sharedManager(this.getApplicationContext()).isRandomMode();
        this.setRepeatMode(mode);
        this.setRandomMode(isShuffle);
        //音量設定
        this.seekBarVolume.setProgress(this.getMediaBrowserHelper().getVolume());
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        // Detaching the controller in onStop is the counterpart of the attach in
        // onServiceConnected.
        super.onStop();
        this.seekBarSeek.disconnectController();
    }

    /**
     * コールバック:リスナー管理クラスを設定する.
     */
    private final FileServiceReceiver.OnFileServiceResponseListener listenerReceive = new FileServiceReceiver.OnFileServiceResponseListener() {
        // Forwards delete progress to the delete dialog if it is still showing; if the dialog is
        // gone, the value is dropped.
        @Override
        public void onUpdateProgressValue(int value) {
            // プログレス値を更新する
            DeleteDataDialogFragment frag = (DeleteDataDialogFragment) PlayActivity.this.getSupportFragmentManager().findFragmentByTag(DeleteDataDialogFragment.DIALOG_TAG);
            if (frag != null) {
                frag.updateProgressValue(value);
            }
        }

        @Override
        public void onEndedTask(String action, int value) {
            // Only the DELETE action is handled. The dialog is closed, the application's end flag
            // is cleared so onResume does not close it again, and a toast reports the count the
            // service returned.
            if (action.equals("DELETE")) {
                // 削除
                // ダイアログを閉じる
                DeleteDataDialogFragment frag = (DeleteDataDialogFragment) PlayActivity.this.getSupportFragmentManager().findFragmentByTag(DeleteDataDialogFragment.DIALOG_TAG);
                if (frag != null) {
                    frag.close();
                }
                //　イベント削除
                NePlayerApplication app = (NePlayerApplication) getApplication();
                app.setFileActionEndStatus("DELETE", false);
                // Toastで削除件数を表示する
                Object[] formatParams = {value};
                // The count fills the placeholder in the localised delete message; for example, a
                // value of 3 puts 3 into the msg_delete_data string.
                String message = String.format(Locale.getDefault(), PlayActivity.this.getString(R.string.msg_delete_data), formatParams);
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * プロパティ: mFileServiceReceiver.
     */
    private FileServiceReceiver mFileServiceReceiver;

    /**
     * コールバック:結果を受け取る.
     */
    @Override
    public void onResultDialogFragment(CustomDialogFragment dialog, String parms, Bundle bundle, int resultCode, Object data) {
        // Every dialog result is routed by the request code that was used to show the dialog. Most
        // branches end with checkDialogResult, so an action that removed the file also closes the
        // screen.
        if (dialog.getTargetRequestCode() == REQUEST_SHARE) {
            if (resultCode == CustomDialogFragment.OK) {
                ShareDialogFragment.ShareDialogResult result = (ShareDialogFragment.ShareDialogResult) data;

                ResolveInfo ri = result.getResolveInfo();
                Music music = result.getMusic();

                File f = new File(music.getUrl());
                // FileProvider turns the file path into a content URI under this authority, and it
                // throws IllegalArgumentException for a file outside its configured paths. The
                // send Intent is made explicit with the package and class of the chosen
                // ResolveInfo, so it goes straight to the picked app.
                String authority = "jp.co.zenratix.neplayer_ver2.fileprovider";
                Uri uri = FileProvider.getUriForFile(this, authority, f);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/octet-stream");
                intent.setClassName(this.getPackageName(ri), this.getClassName(ri));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(intent);
            }
            this.checkDialogResult();
        } else if (dialog.getTargetRequestCode() == REQUEST_CODE_DELETE) {
            // Confirming the delete clears the end flag first, so a stale true from an earlier job
            // is not mistaken for this one. It then starts FileService in DELETE mode; progress
            // and completion come back through listenerReceive.
            if (resultCode == CustomDialogFragment.OK) {
                // 削除ボタン
                NePlayerApplication app = (NePlayerApplication) this.getApplication();
                NePlayerStorageInfo allStorageInfo = app.getAllStorageInfo();
                app.setFileActionEndStatus("DELETE", false);
                DeleteDataDialogFragment.DeleteParams params = (DeleteDataDialogFragment.DeleteParams) data;
                List<Music> dataList = new ArrayList<Music>();
                // The dialog was built from a one-track list, so only index 0 is read.
                dataList.add(params.getMusic(0));

                String currentStorageType = this.mOptionParams.getCurrentStorageType();
                FileService.FileServiceParams serviceParams = new FileService.FileServiceParams(currentStorageType, null, dataList, allStorageInfo);
                Intent intent = new Intent(this.getApplicationContext(), FileService.class);
                intent.putExtra("FileService.IntentTag.Mode", "DELETE");
                intent.putExtra("FileService.IntentTag.Params", serviceParams);
                startService(intent);
            }
            this.checkDialogResult();
        } else if (dialog.getTargetRequestCode() == REQUEST_CODE_LIMIT) {
            // The playback-limit dialog leads to the purchase screen on OK. Any other result runs
            // the file-existence check instead.
            if (resultCode == CustomDialogFragment.OK) {
                // 課金画面
                this.startActivity(new Intent(this, PurchaseActivity.class));
            } else {
                // 閉じる
                this.checkDialogResult();
            }
        } else if (dialog.getTargetRequestCode() == REQUEST_SETTING) {
            // The settings dialog returns the id of the row that was picked, and each case repeats
            // the matching option-menu action. The guards are the same: a current track, plus a
            // resolved storage type where the action needs one.
            if (resultCode == CustomDialogFragment.OK) {
                SettingDialogFragment.SettingDialogResult r = (SettingDialogFragment.SettingDialogResult) data;
                switch (r.getId()) {
                    case R.id.textViewFavourite: {
                        // お気に入り
                        Music music = this.getCurrentMusic();
                        if (music != null) {
                            String currentStorageType = this.mOptionParams.getCurrentStorageType();
                            if (currentStorageType != null) {
                                // The same favourite toggle as in the option menu: 1 becomes 0,
                                // and anything else becomes 1.
                                int favorite = (this.favorite != 1) ? 1 : 0;
                                FavoriteHelper.changeFavoriteMusic(this.getApplicationContext(), music.getID(), favorite);
                                this.favorite = favorite;
                                this.updateFavoriteIcon();
                            }
                        }
                        break;
                    }
                    case R.id.textViewNextList: {
                        // 次の再生リスト
                        showNextMusicList();
                        break;
                    }
                    case R.id.textViewQuickPlaySetting: {
                        // クイック再生設定画面
                        this.startActivity(new Intent(this, QuickPlaySettingActivity.class));
                        break;
                    }
                    case R.id.textViewAddPlaylist: {
                        // プレイリストへ追加
                        Music music = this.getCurrentMusic();
                        if (music != null) {
                            Intent intent = new Intent(this.getApplicationContext(), AppendPlaylistActivity.class);
                            intent.putExtra("PARAM_MUSIC", music);
                            String currentStorageType = this.mOptionParams.getCurrentStorageType();
                            if (currentStorageType != null) {
                                intent.putExtra("PARAM_STORAGE_TYPE", currentStorageType);
                            } else {
                                intent.putExtra("PARAM_STORAGE_TYPE", "");
                            }
                            this.startActivity(intent);
                        }
                        break;
                    }
                    case R.id.textViewEqualizer: {
                        // イコライザー
                        this.startActivity(new Intent(this, EqualizerActivity.class));
                        break;
                    }
                    case R.id.textViewPlayback: {
                        // 再生設定
                        this.startActivity(new Intent(this, SettingsActivity.class));
                        break;
                    }
                    case R.id.textViewMove: {
                        // 移動
                        Music music = this.getCurrentMusic();
                        if (music != null) {
                            String currentStorageType = this.mOptionParams.getCurrentStorageType();
                            if (currentStorageType != null) {
                                ArrayList<Music> musicList = new ArrayList<Music>();
                                musicList.add(music);
                                Intent intent = new Intent(this.getApplicationContext(), SelectDistinationActivity.class);
                                intent.putExtra("SelectDistinationIntentTag_StorageType", currentStorageType);
                                intent.putExtra("SelectDistinationIntentTag_ActionType", "MOVE");
                                intent.putExtra("SelectDistinationIntentTag_MusicList", musicList);
                                startActivity(intent);
                            }
                        }
                        break;
                    }
                    case R.id.textViewCopy: {
                        // コピー
                        Music music = this.getCurrentMusic();
                        if (music != null) {
                            String currentStorageType = this.mOptionParams.getCurrentStorageType();
                            if (currentStorageType != null) {
                                ArrayList<Music> musicList = new ArrayList<Music>();
                                musicList.add(music);
                                Intent intent = new Intent(this.getApplicationContext(), SelectDistinationActivity.class);
                                intent.putExtra("SelectDistinationIntentTag_StorageType", currentStorageType);
                                intent.putExtra("SelectDistinationIntentTag_ActionType", "COPY");
                                intent.putExtra("SelectDistinationIntentTag_MusicList", musicList);
                                startActivity(intent);
                            }
                        }
                        break;
                    }
                    case R.id.textViewDelete: {
                        // 削除
                        Music music = this.getCurrentMusic();
                        if (music != null) {
                            String currentStorageType = this.mOptionParams.getCurrentStorageType();
                            if (currentStorageType != null) {
                                ArrayList<Music> musicList = new ArrayList<Music>();
                                musicList.add(music);
                                DeleteDataDialogFragment frag = DeleteDataDialogFragment.newInstance(musicList);
                                frag.showDialogIfNeeds(this.getSupportFragmentManager(), null, REQUEST_CODE_DELETE);
                            }
                        }

                        break;
                    }
                    case R.id.textViewShare: {
                        // 共有
                        Music music = this.getCurrentMusic();
                        if (music != null) {
                            ShareDialogFragment frag = ShareDialogFragment.newInstance(music);
                            frag.showDialogIfNeeds(this.getSupportFragmentManager(), null, REQUEST_SHARE);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            // Runs after any settings result, OK or not, so a file removed by the chosen action
            // closes the screen.
            this.checkDialogResult();
        } else if (dialog.getTargetRequestCode() == REQUEST_LDAC && resultCode == CustomDialogFragment.OK) {
            // OK
            // Media playout で動作させる
            AppPreferenceManager.sharedManager(this.getApplicationContext()).setMediaPlayerMode(true);
            // options: Playback setting
            this.startActivity(new Intent(this, SettingsActivity.class));
        } else if (dialog.getTargetRequestCode() == REQUEST_QUICK_PLAY_SETTING_USB && resultCode == CustomDialogFragment.OK) {
            // OK
            // USB driver mode で動作させる
            NeQuickPlayManager manager = NeQuickPlayManager.sharedManager(this);
            // Runs after the user agreed to the USB driver prompt. Quick play is toggled with the
            // same call the button uses when the mode is already on, and the button is redrawn.
            manager.toggleQuickPlay(this.getMediaBrowserHelper());
            updateQuickSettingButton();
        } else if (dialog.getTargetRequestCode() == REQUEST_QUICK_PLAY_SETTING_DOP) {
            // OK
            NeQuickPlayManager manager = NeQuickPlayManager.sharedManager(this);
            // The DoP warning is an alert, and whatever its result, quick play is toggled and the
            // button redrawn.
            manager.toggleQuickPlay(this.getMediaBrowserHelper());
            updateQuickSettingButton();
        } else {
            // Request codes not handled here, such as REQUEST_LDAC with a result other than OK, go
            // to the base class.
            super.onResultDialogFragment(dialog, parms, bundle, resultCode, data);
        }
    }

    /**
     * イコライザーアイコンの更新.
     */
    private void updateEqualizerIcon() {
        AppPreferenceManager pref = AppPreferenceManager.sharedManager(this);
        pref.isEqualizerEnabled();
    }

    /**
     * お気に入りアイコンの更新.
     */
    private void updateFavoriteIcon() {

        // mOptionParams can still be null if this runs before onCreate builds it, through
        // setMusicInfo on the Intent path. It is then created here with the same arguments.
        if (this.mOptionParams == null) {
            this.mOptionParams = new OptionParams(((NePlayerApplication) getApplication()).getAllStorageInfo(), this.mIsStreamingMusic);
            this.mOptionParams.setMediaBrowserHelper(this.getMediaBrowserHelper());
        }
        this.mOptionParams.setFavorite(this.favorite);
        // The overlay star shows for any non-zero favourite value and is hidden only for 0.
        if (this.favorite == 0) {
            this.imageViewFavorite.setVisibility(View.GONE);
        } else {
            this.imageViewFavorite.setVisibility(View.VISIBLE);
        }
    }

    /**
     * クイック再生設定ボタン更新.
     */
    private void updateQuickSettingButton() {
        // Redraws the quick-play button. When quick play is disabled, the button is dimmed to half
        // opacity and unselected. When it is enabled, the button is full opacity if usable and
        // selected only when quick play is on.
        NeQuickPlayManager manager = NeQuickPlayManager.sharedManager(this);
        boolean enabled = manager.getQuickPlayEnabled();
        if (enabled) {
            int currentPlayType = manager.getCurrentQuickPlayType();
            // Types 0 to 4 and 9 act on the current local track, so they are usable only when a
            // track exists that is neither Apple Music nor Spotify. Types 5 to 8, and any other
            // value, stay usable.
            boolean normalType = (currentPlayType == 0)
                    || (currentPlayType == 1)
                    || (currentPlayType == 2)
                    || (currentPlayType == 3)
                    || (currentPlayType == 4)
                    || (currentPlayType == 9);
            boolean canUse = true;
            if (normalType) {
                canUse = (this.currentMusic != null) && !(this.currentMusic.isAppleMusic() || this.currentMusic.isSpotifyMusic());
            }
            // For example, type 1 with a Spotify track dims the button to half opacity and clears
            // the selection. Type 5 with the same track keeps full opacity and shows the manager's
            // on state.
            this.imageButtonQuick.setAlpha(canUse ? 1f : 0.5f);
            this.imageButtonQuick.setSelected(canUse ? manager.isQuickPlayON() : false);
        } else {
            this.imageButtonQuick.setAlpha(0.5f);
            this.imageButtonQuick.setSelected(false);
        }
    }

    /**
     * コールバック:ボタン押下時.
     */
    private View.OnClickListener listenerClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One listener serves every tappable view. The spectrum button, its panel and the
            // breadcrumb text open and close the same panel.
            int id = view.getId();
            if (id == R.id.imageButtonOpenSpectrum) {
                // スペクトラム
                PlayActivity.this.onButtonOpenSpectrum();

            } else if (id == R.id.imageButtonShuffle) {
                // シャッフル
                PlayActivity.this.onButtonShuffle();
            } else if (id == R.id.imageButtonRepeat) {
                // リピート
                PlayActivity.this.onButtonRepeat();
            } else if (id == R.id.imageButtonPlayPause) {
                // 再生/停止
                PlayActivity.this.onButtonPlayPause();
            } else if (id == R.id.imageButtonForward) {
                // 次へ
                PlayActivity.this.onButtonNext();
            } else if (id == R.id.imageButtonRewind) {
                // 戻る
                PlayActivity.this.onButtonPrevious();
            } else if (id == R.id.btn_show_spectrum) {
                // スペクトラム
                PlayActivity.this.onButtonOpenSpectrum();
            } else if (id == R.id.layoutSpectrum) {
                // スペクトラムを閉じる
                PlayActivity.this.onButtonCloseSpectrum();

            } else if (id == R.id.imgSetting) {
                // その他設定項目
                NePlayerStorageInfo allStorageInfo = ((NePlayerApplication) getApplication()).getAllStorageInfo();
                boolean appleMusic = allStorageInfo.getCurrentStorageTypeFromMusic(PlayActivity.this.currentMusic) == "APPLE";

                // The settings dialog gets the favourite state, the storage information and type,
                // and the streaming and Apple flags, so it can choose which rows to offer. Its
                // choice comes back under REQUEST_SETTING.
                SettingDialogFragment dialog = SettingDialogFragment.newInstance(PlayActivity.this.favorite, allStorageInfo, PlayActivity.this.mOptionParams.getCurrentStorageType(),
                        PlayActivity.this.mIsStreamingMusic, appleMusic);
                dialog.showDialogIfNeeds(PlayActivity.this.getSupportFragmentManager(), null, REQUEST_SETTING);
            } else if (id == R.id.imageButtonQuick) {
                // クイック再生
                PlayActivity.this.onButtonQuickPlay();
            } else if (id == R.id.textViewBreadcrumb) {
                // Tapping the breadcrumb toggles the spectrum panel according to its current
                // visibility.
                boolean spectrumShow = PlayActivity.this.layoutSpectrum.getVisibility() == View.VISIBLE;
                if (spectrumShow) {
                    PlayActivity.this.onButtonCloseSpectrum();
                } else {
                    PlayActivity.this.onButtonOpenSpectrum();
                }
            }
        }
    };
    private View.OnTouchListener listenerTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_UP or ACTION_CANCEL stops the fast-forward or rewind loop that the long press started.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Ends the fast-forward or rewind loop started by the long-press listener.
                PlayActivity.this.handler.removeCallbacks(runnableFast);
            }
            // Returning false lets the button still receive its normal click and long-click
            // handling.
            return false;
        }
    };

    /**
     * コールバック:長押し.
     */
    private View.OnLongClickListener listenerLongClicked = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Long-pressing forward or rewind starts a continuous seek, and long-pressing quick
            // play opens its settings screen.
            int id = v.getId();
            if (id == R.id.imageButtonForward) {
                PlayActivity.this.onButtonLongPressForward();
            } else if (id == R.id.imageButtonRewind) {
                PlayActivity.this.onButtonLongPressRewind();
            } else if (id == R.id.imageButtonQuick) {
                PlayActivity.this.showQuickPlaySetting();
            }
            // Returning true consumes the long press, so the button does not also fire a tap when
            // it is released.
            return true;
        }
    };
    private BackgroundSpectrumAnalyzer2.OnAnalyzeDataListener mAnalyzeDataListener = new BackgroundSpectrumAnalyzer2.OnAnalyzeDataListener() {
        @Override
        public void inputAnalyze(float[] ampPterList, int samplingrate) {
            // The analyzer reports input and output spectra separately, each with its own sampling
            // rate. The rate is set before the data, so each frame is drawn against the matching
            // frequency range.
            PlayActivity.this.visualizerView.setInputSamplingrate(samplingrate);
            PlayActivity.this.visualizerView.updateVisualizerInput(ampPterList, samplingrate);
        }

        @Override
        public void outputAnalyze(float[] ampPterList, int samplingrate) {
            PlayActivity.this.visualizerView.setOutputSamplingrate(samplingrate);
            PlayActivity.this.visualizerView.updateVisualizerOutput(ampPterList, samplingrate);
        }
    };

    /**
     * 次の再生リストを表示する。
     *
     * @return 正常な場合は true
     */
    private boolean showNextMusicList() {
        // Opens the upcoming-queue screen only when the service has a current track. It returns
        // true in that case, even if building the Intent throws, since the exception is only
        // logged.
        boolean ret = false;
        // 次の再生リスト
        if (this.getMediaBrowserHelper().getCurrentMusic() != null) {
            try {
                List<Music> musicList = this.getMediaBrowserHelper().getNextQueueMusicList();

                Intent intent = new Intent(this.getApplicationContext(), NextMusicListActivity.class);
                // The queue is copied into an ArrayList so it can travel as a Serializable Intent
                // extra.
                ArrayList<Music> arrayList = new ArrayList<Music>(musicList);
                intent.putExtra("PARAM_MUSICLIST", arrayList);
                String currentStorageType = this.mOptionParams.getCurrentStorageType();
                if (currentStorageType != null) {
                    intent.putExtra("PARAM_STORAGE_TYPE", currentStorageType);
                } else {
                    intent.putExtra("PARAM_STORAGE_TYPE", "");
                }

                // The queue screen is started for a result under REQUEST_CODE_NEXTPLAY.
                this.startActivityForResult(intent, REQUEST_CODE_NEXTPLAY);
            } catch (Exception e) {
                LogExt.printStackTrace(e);
            }
            ret = true;
        }
        return ret;
    }

    /**
     * 楽曲をセットする.
     *
     * @param musicInfo MusicInfo
     */
    private void setMusicInfo(MusicInfo musicInfo) {
        // Fills the title, artist, breadcrumb, favourite icon, length, cover art, loading overlay
        // and input format from a MusicInfo. The breadcrumb and the other fields sit in separate
        // try blocks, so an exception while building the breadcrumb does not keep the rest from
        // updating.
        if (this.mMusicInfoView == null) {
            return;
        }

        try {
            NePlayerStorageInfo allStorageInfo = ((NePlayerApplication) getApplication()).getAllStorageInfo();
            String breadcrumbCategory1 = "";
            String breadcrumbCategory2 = "";
            // The storage type picks the first breadcrumb label, and it is also normalised for the
            // preference lookup. For example, USB and SD_CARD keep their own labels but are read
            // as DEVICE, while Apple and Spotify keep their own type. An unknown or null type
            // reads as DEVICE with an empty label, which later becomes the unknown string.
            String storageType = allStorageInfo.getCurrentStorageTypeFromMusic(this.currentMusic);
            if (storageType != null) {
                switch (storageType) {
                    case "DEVICE":
                        // 本体
                        breadcrumbCategory1 = this.getString(R.string.title_library);
                        storageType = "DEVICE";
                        break;
                    case "APPLE":
                        breadcrumbCategory1 = this.getString(R.string.apple_music);
                        storageType = "APPLE";
                        break;
                    case "SPOTIFY":
                        breadcrumbCategory1 = this.getString(R.string.spotify);
                        storageType = "SPOTIFY";
                        break;
                    case "USB":
                        // USBストレージ
                        breadcrumbCategory1 = this.getString(R.string.label_storage_usb);
                        storageType = "DEVICE";
                        break;
                    case "SD_CARD":
                        // SDCARDストレージ
                        breadcrumbCategory1 = this.getString(R.string.label_storage_sdcard);
                        storageType = "DEVICE";
                        break;
                    default:
                        storageType = "DEVICE";
                        break;
                }
            } else {
                storageType = "DEVICE";
            }

            // 階層を表示する
            String library = AppPreferenceManager.sharedManager(this).getBreadcrumbCategory(storageType);
            if (library.equalsIgnoreCase("PLAYLIST")) {
                breadcrumbCategory2 = AppPreferenceManager.sharedManager(this).getPlayListName() + " - " + musicInfo.getTitle();
            } else if (library.equalsIgnoreCase("ALBUM")) {
                breadcrumbCategory2 = musicInfo.getAlbum() + " - " + musicInfo.getTitle();
            } else if (library.equalsIgnoreCase("FORMAT")) {
                breadcrumbCategory2 = this.getFormat(musicInfo) + " - " + musicInfo.getTitle();
            } else if (library.equalsIgnoreCase("SAMPLINGRATE")) {
                // A sampling rate of 0 means the stream's details have not arrived yet, so the
                // loading label replaces the whole second half.
                breadcrumbCategory2 = (musicInfo.getSamplingrate() == 0) ? this.getString(R.string.label_loading) :
                        musicInfo.getSamplingrateString() + " - " + musicInfo.getAlbum() + " - " + musicInfo.getTitle();
            } else if (library.equalsIgnoreCase("GENRE")) {
                breadcrumbCategory2 = StringUtil.toTitleCase(library) + " - " + musicInfo.getArtist() + " - " + musicInfo.getAlbum() + " - " + musicInfo.getTitle();
            } else if (library.equalsIgnoreCase("ARTIST")) {
                breadcrumbCategory2 = musicInfo.getArtist() + " - " + musicInfo.getAlbum() + " - " + musicInfo.getTitle();
            } else if (library.equalsIgnoreCase("MUSIC")) {
                breadcrumbCategory2 = musicInfo.getTitle();
            } else if (library.equalsIgnoreCase("FAVORITE")) {
                breadcrumbCategory2 = StringUtil.toTitleCase(library) + " - " + musicInfo.getTitle();
            } else if (library.equalsIgnoreCase("RECENTLY")) {
                breadcrumbCategory2 = this.getString(R.string.IDS_TABTITLE_RECENTLY_ADDED) + " - " + musicInfo.getTitle();
            } else if (library.equalsIgnoreCase("SEARCH")) {
                breadcrumbCategory2 = StringUtil.toTitleCase(library) + " - " + musicInfo.getArtist() + " - " + musicInfo.getAlbum() + " - " + musicInfo.getTitle();
            } else if (library.equalsIgnoreCase("FOLDER")) {
                // FOLDER uses the name of the file's parent directory. If the URL has no parent,
                // the text starts with the separator, as in " - Title".
                File aFile = new File(musicInfo.getUrl());
                File folder = aFile.getParentFile();
                if (folder != null) {
                    breadcrumbCategory2 = folder.getName();
                }
                breadcrumbCategory2 += " - " + musicInfo.getTitle();
            } else if (library.equalsIgnoreCase("APPLE_FORYOU")) {
                breadcrumbCategory2 = StringUtil.toTitleCase(library) + " - " + musicInfo.getArtist() + " - " + musicInfo.getAlbum() + " - " + musicInfo.getTitle();
            }
            String breadcrumb;
            // Empty halves are replaced with the unknown label, so the breadcrumb always has both
            // parts.
            if (!breadcrumbCategory1.isEmpty()) {
            } else {
                breadcrumbCategory1 = this.getString(R.string.label_unknown);
            }
            if (!breadcrumbCategory2.isEmpty()) {
            } else {
                breadcrumbCategory2 = this.getString(R.string.label_unknown);
            }

            // For example, a device track listed by album could read "Library - Album - Title",
            // where the first part is the localised library title.
            breadcrumb = breadcrumbCategory1 + " - " + breadcrumbCategory2;
            ViewUtil.setMarqueeText(this.textViewBreadcrumb, breadcrumb);
        } catch (Exception e) {
            LogExt.printStackTrace(e);
        }
        try {
            ViewUtil.setMarqueeText(this.textViewTitle, musicInfo.getTitle());
            ViewUtil.setMarqueeText(this.textViewArtist, musicInfo.getArtist() + " / " + musicInfo.getAlbum());
            // The cached favorite value drives the star icon, the favourite menu items and the
            // toggles.
            this.favorite = musicInfo.getFavorite();
            this.updateFavoriteIcon();

            // The track length in milliseconds sets both the length label and the seek bar's
            // maximum, so seekUpdate positions map one to one onto the bar.
            long length = musicInfo.getTimeLength();
            this.textViewSeekLength.setText(Common.toTime((int) length));
            this.seekBarSeek.setMax((int) length);
            // An empty or missing art path falls back to the bundled placeholder drawable.
            String jacketPath = musicInfo.getAlbumArtUrl();
            if (jacketPath != null && jacketPath.length() > 0) {
                this.mMusicInfoView.setCoverArt(jacketPath);
            } else {
                this.mMusicInfoView.setCoverArt(R.drawable.old_icon04);
            }
            this.mMusicInfoView.updateMusicInfo(musicInfo);

            // For streams, the loading overlay is shown until a non-zero sampling rate arrives.
            // While it is visible, seekUpdate keeps the position at 0.
            if (this.mIsStreamingMusic) {
                if (musicInfo.getSamplingrate() > 0) {
                    this.layoutLoading.setVisibility(View.GONE);
                } else {
                    this.layoutLoading.setVisibility(View.VISIBLE);
                }
            }

            // 楽曲サンプリングレート設定
            String format = this.getFormat(musicInfo);
            this.textViewInputFormat.setText(format);
            // A streaming track shows dashes for its input rate. A local track shows the loading
            // label while its rate is still 0, and the formatted rate after that.
            if (musicInfo.isStreaming()) {
                this.textViewInputSamplingrate.setText("-----");
            } else {

                if (musicInfo.getSamplingrate()==0){
                    this.textViewInputSamplingrate.setText(this.getString(R.string.label_loading));
                }else {
                    this.textViewInputSamplingrate.setText(musicInfo.getSamplingrateString());
                }
            }

            // ハイレゾ・非ハイレゾ
            if (AudioFileUtil.isHighResolution(musicInfo.getSamplingrate(), musicInfo.getBit())) {
                // ハイレゾ
                this.layoutInputFormat.setBackground(this.getResources().getDrawable(R.drawable.shape_round_format));
                // Hi-res tracks, as judged by AudioFileUtil from the sampling rate and bit depth,
                // get the coloured badge and value colours. Other tracks get the gray badge and
                // label colours.
                this.textViewInputFormat.setTextColor(this.getResources().getColor(R.color.text_info_roundrect_value));
                this.textViewInputSamplingrate.setTextColor(this.getResources().getColor(R.color.text_info_value));
                this.textViewInputSamplingrateSeparator.setTextColor(this.getResources().getColor(R.color.text_info_value));
            } else {
                // 非ハイレゾ
                this.layoutInputFormat.setBackground(this.getResources().getDrawable(R.drawable.shape_round_format_gray));
                this.textViewInputFormat.setTextColor(this.getResources().getColor(R.color.text_info_roundrect_value_invert));
                this.textViewInputSamplingrate.setTextColor(this.getResources().getColor(R.color.text_info_label));
                this.textViewInputSamplingrateSeparator.setTextColor(this.getResources().getColor(R.color.text_info_label));
            }

        } catch (Exception e) {
            LogExt.printStackTrace(e);
        }
    }

    /**
     * 楽曲再生情報をセットする.
     *
     * @param musicPlayInfo     MusicPlayInfo
     * @param defaultSamplingrate デフォルトサンプリングレート
     */
    private void setMusicPlayInfo(MusicPlayInfo musicPlayInfo, int defaultSamplingrate) {
        // Applies the output side of playback: the device badge, the output rate text, the volume
        // slider's visibility, the visualizer settings, the output-mode label, and a one-time LDAC
        // prompt.
        if (this.mMusicInfoView == null) {
            return;
        }
        this.mMusicInfoView.updateMusicPlayInfo(musicPlayInfo);

        // The codec name is compared exactly, so only a codec string of exactly "LDAC" can trigger
        // the media-player prompt below.
        boolean isLDAC = "LDAC".equals(musicPlayInfo.getBluetoothCodec());
        boolean isBitPerfect = false;

        // Bit-perfect follows isRadiusDac on both the Bluetooth path and the normal path. Only the
        // ASUS variation running on an ASUS device forces it to true. The visualizers are told
        // "other DAC" when the output is not bit-perfect.
        if (musicPlayInfo.isBluetooth()) {
            // BluetoothMode
            isBitPerfect = musicPlayInfo.isRadiusDac();
        } else if ("ASUS".equals(ProductDefine.getVariation()) && "ASUS".equalsIgnoreCase(Build.MANUFACTURER)) {
            isBitPerfect = true;
        } else {
            // 通常モード
            isBitPerfect = musicPlayInfo.isRadiusDac();
        }

        // Badge priority runs from LHDC, to a Radius DAC (shown by device name), to the ASUS case,
        // and finally to the generic "other device" label. Only LHDC shows the extra bitrate text,
        // such as "900kbps" for a reported 900.
        String deviceName = musicPlayInfo.getDeviceName();

        // 出力デバイス設定
        if (musicPlayInfo.isLHDC()) {
            // LHDC
            this.textViewOutputDevice.setText("LHDC");
            // ハイレゾ
            this.layoutOutputDevice.setBackground(this.getResources().getDrawable(R.drawable.shape_round_format));
            this.textViewOutputDevice.setTextColor(this.getResources().getColor(R.color.text_info_roundrect_value));
            this.textViewOutputSamplingrate.setTextColor(this.getResources().getColor(R.color.text_info_value));
            this.textViewOutputSamplingrateSeparator.setTextColor(this.getResources().getColor(R.color.text_info_value));
            this.textViewOutputDeviceBps.setTextColor(this.getResources().getColor(R.color.text_info_roundrect_value));
            this.textViewOutputDeviceBps.setVisibility(View.VISIBLE);
            this.textViewOutputDeviceBps.setText(musicPlayInfo.getLHDCBps()+"kbps");
        } else {
            if (musicPlayInfo.isRadiusDac()) {
                // RadiusDAC
                this.textViewOutputDevice.setText(deviceName);
                // ハイレゾ
                this.layoutOutputDevice.setBackground(this.getResources().getDrawable(R.drawable.shape_round_format));
                this.textViewOutputDevice.setTextColor(this.getResources().getColor(R.color.text_info_roundrect_value));
                this.textViewOutputSamplingrate.setTextColor(this.getResources().getColor(R.color.text_info_value));
                this.textViewOutputSamplingrateSeparator.setTextColor(this.getResources().getColor(R.color.text_info_value));
                this.textViewOutputDeviceBps.setTextColor(this.getResources().getColor(R.color.text_info_roundrect_value));
                this.textViewOutputDeviceBps.setVisibility(View.GONE);
                this.textViewOutputDeviceBps.setText("");
            } else {
                if ("ASUS".equals(ProductDefine.getVariation()) && "ASUS".equalsIgnoreCase(Build.MANUFACTURER)) {
                    this.textViewOutputDevice.setText("ASUS");
                    // ハイレゾ
                    this.layoutOutputDevice.setBackground(this.getResources().getDrawable(R.drawable.shape_round_format));
                    this.textViewOutputDevice.setTextColor(this.getResources().getColor(R.color.text_info_roundrect_value));
                    this.textViewOutputSamplingrate.setTextColor(this.getResources().getColor(R.color.text_info_value));
                    this.textViewOutputSamplingrateSeparator.setTextColor(this.getResources().getColor(R.color.text_info_value));
                    this.textViewOutputDeviceBps.setTextColor(this.getResources().getColor(R.color.text_info_roundrect_value));
                    this.textViewOutputDeviceBps.setVisibility(View.GONE);
                    this.textViewOutputDeviceBps.setText("");
                } else {
                    this.textViewOutputDevice.setText(this.getString(R.string.label_other_device));
                    // 未サポートのデバイス
                    this.layoutOutputDevice.setBackground(this.getResources().getDrawable(R.drawable.shape_round_format_gray));
                    this.textViewOutputDevice.setTextColor(this.getResources().getColor(R.color.text_info_roundrect_value_invert));
                    this.textViewOutputSamplingrate.setTextColor(this.getResources().getColor(R.color.text_info_label));
                    this.textViewOutputSamplingrateSeparator.setTextColor(this.getResources().getColor(R.color.text_info_label));
                    this.textViewOutputDeviceBps.setTextColor(this.getResources().getColor(R.color.text_info_roundrect_value_invert));
                    this.textViewOutputDeviceBps.setVisibility(View.GONE);
                    this.textViewOutputDeviceBps.setText("");
                }
            }
        }

        // Native DSD playback hides the volume slider entirely, and every other mode shows it.
        if (musicPlayInfo.isDSDNativePlaying()) {
            //DSD の場合音量スライダー表示しない。
            this.layoutVolumeControl.setVisibility(View.GONE);
        } else {
            this.layoutVolumeControl.setVisibility(View.VISIBLE);
        }

        // 出力サンプリングレート設定
        String bluetoothCodec = musicPlayInfo.getBluetoothCodec();
        // A non-empty Bluetooth codec name is shown in place of a rate. Without a codec, streams
        // and Bluetooth output show dashes, and other output shows the formatted output sampling
        // rate.
        if (bluetoothCodec != null && bluetoothCodec.length() > 0) {
            this.textViewOutputSamplingrate.setText(bluetoothCodec);
        } else {
            if (musicPlayInfo.isStreaming() || musicPlayInfo.isBluetooth()) {
                this.textViewOutputSamplingrate.setText("-----");
            } else {
                this.textViewOutputSamplingrate.setText(AudioFileUtil.getSamplingrateString(musicPlayInfo.getOutputSamplingrate()));
            }
        }

        // Visualizer サンプリングレート設定
        this.visualizerView.setOutputSamplingrate(musicPlayInfo.getOutputSamplingrate());
        // Both visualizers get the same output rate and DAC flag. The DSD view uses the output
        // rate for its input side too.
        this.visualizerView.setOtherDAC(!isBitPerfect);
        // DSD Visualizer サンプリングレート設定
        this.dsdVisualizerView.setInputSamplingrate(musicPlayInfo.getOutputSamplingrate());
        this.dsdVisualizerView.setOutputSamplingrate(musicPlayInfo.getOutputSamplingrate());
        this.dsdVisualizerView.setOtherDAC(!isBitPerfect);

        // Media-player mode takes priority over streaming. Both show their label and the PCM
        // visualizer marked unused. Otherwise, the DSD view is chosen for native DSD and the PCM
        // view for everything else, with the mode label hidden.
        boolean isMediaPlayerMode = AppPreferenceManager.sharedManager(this.getApplicationContext()).isMediaPlayerMode();
        if (isMediaPlayerMode) {
            // Mediaplayer mode
            this.textViewOutputMode.setText(this.getString(R.string.IDS_LBL_PASS_THROUGH));
            this.textViewOutputMode.setVisibility(View.VISIBLE);
            this.visualizerView.setVisibility(View.VISIBLE);
            this.dsdVisualizerView.setVisibility(View.GONE);
            this.visualizerView.setUnused(true);
        } else if (musicPlayInfo.isStreaming()) {
            // ストリーミング
            this.textViewOutputMode.setText(this.getString(R.string.IDS_LBL_STREAMING));
            this.textViewOutputMode.setVisibility(View.VISIBLE);
            this.visualizerView.setVisibility(View.VISIBLE);
            this.dsdVisualizerView.setVisibility(View.GONE);
            this.visualizerView.setUnused(true);
        } else {
            // DSD/DOP
            if (musicPlayInfo.isDSDNativePlaying()) {
                // DSD
                this.dsdVisualizerView.setVisibility(View.VISIBLE);
                this.visualizerView.setVisibility(View.GONE);
            } else {
                this.dsdVisualizerView.setVisibility(View.GONE);
                this.visualizerView.setVisibility(View.VISIBLE);
            }
            this.textViewOutputMode.setText("");
            this.textViewOutputMode.setVisibility(View.INVISIBLE);
            this.visualizerView.setUnused(false);
        }

        // ソニーの場合は、[Media Playout]を促す
        if (!mReqestingLDAC) {
            // The media-player prompt is shown at most once per process, since the flag is static
            // and is never reset here. It appears only when the codec is LDAC, media-player mode
            // is off, and the manufacturer is "sony" compared without case.
            boolean requestLDACSetting = false;
            if (isLDAC && !AppPreferenceManager.sharedManager(this.getApplicationContext()).isMediaPlayerMode()) {
                String manufacture = Build.MANUFACTURER;
                manufacture = (manufacture != null) ? manufacture : "";
                if ("sony".equals(manufacture.toLowerCase(Locale.ROOT))) {
                    // 再生モードを変更してもらう
                    CommonConfirmDialogFragment dialog = CommonConfirmDialogFragment.newInstance(this.getString(R.string.IDS_LBL_SETTING_MEDIAPLAYER_DIALOG));
                    dialog.showDialogIfNeeds(this.getSupportFragmentManager(), null, REQUEST_LDAC);
                    requestLDACSetting = true;
                }
            }
            if (requestLDACSetting) {
                // The flag is set only when a dialog was actually shown, so a non-Sony or non-LDAC
                // update leaves the prompt available for later.
                mReqestingLDAC = true;
            }
        }
    }

    /**
     * Handles the three MusicService3 actions registered in onCreate: completion is ignored, a
     * playback error closes the screen, and a volume change moves the slider.
     */
    private class MusicServiceBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("jp.co.zenratix.neplayer.music.MusicService3.ACTION_PLAY_COMPLETED".equals(action)) {
                // 再生完了時は何もしない
            } else if ("jp.co.zenratix.neplayer.music.MusicService3.ACTION_PLAY_ERROR".equals(action)) {
                finish();
            } else if ("jp.co.zenratix.neplayer.music.MusicService3.ACTION_CHANGE_VOLUME".equals(action)) {
                // The service reports volume as a float and the slider uses 0 to 100. For example,
                // 0.75 becomes 75, and the cast truncates, so 0.759 also becomes 75. A missing
                // extra becomes 0.
                float outVolume = intent.getFloatExtra("jp.co.zenratix.neplayer.music.MusicService3.EXTRAS_VOLUME", 0.0f);
                // The slider is left alone while the user is pressing it, so a broadcast cannot
                // pull it out from under their finger.
                if (!seekBarVolume.isPressed()) {
                    seekBarVolume.setProgress((int) (outVolume * 100));
                }
            }
        }
    }

    /**
     * Holds what the options menu needs: the storage information, the favourite flag, the menu,
     * the settings image and the streaming flag. The activity keeps it updated through the
     * setters.
     */
    private static class OptionParams {

        public void setMediaBrowserHelper(MediaBrowserHelper mediaHelper) {
            // A weak reference, so these options never keep the media helper alive on their own.
            mMediaHelper = new WeakReference<>(mediaHelper);
        }

        private NePlayerStorageInfo storageInfo;
        private int favorite;
        private Menu menu;
        private ImageView imageViewSetting;
        private boolean mIsStreamingMusic;
        private WeakReference<MediaBrowserHelper> mMediaHelper;

        public OptionParams(NePlayerStorageInfo storageInfo, boolean isStreamingMusic) {
            this.storageInfo = storageInfo;
            this.mIsStreamingMusic = isStreamingMusic;
        }

        /**
         * Resolves the storage type from the helper's current MusicInfo each time it is called. It
         * returns null when no helper has been set or the weak reference has been cleared.
         */
        public String getCurrentStorageType() {
            MediaBrowserHelper mediaHelper = null;
            if (this.mMediaHelper != null ) {
                mediaHelper = this.mMediaHelper.get();
            }

            String storageType = null;
            if (mediaHelper != null ) {
                storageType = this.storageInfo.getCurrentStorageTypeFromMusicInfo(mediaHelper.getCurrentMusicInfo());
            }

            return storageType;
        }

        /**
         * お気に入りを設定する。
         */
        public void setFavorite(int favorite) {
            this.favorite = favorite;
        }

        /**
         * IsStreamingMusic を設定する。
         */
        public void setIsStreamingMusic(boolean isStreamingMusic) {
            this.mIsStreamingMusic = isStreamingMusic;
        }

        /**
         * option menue を設定する。
         */
        public void setMenu(Menu menu, ImageView imageViewSetting) {
            // Only records the menu and the settings image; the menu itself is not modified here.
            this.menu = menu;
            this.imageViewSetting = imageViewSetting;
            if (this.mMediaHelper != null) {
                MediaBrowserHelper mediaHelper = this.mMediaHelper.get();
            }
        }

        /**
         * インスタンスサブメニューを設定する。
         */
        private void setSubMenu() {

            // Adjusts the stored menu. It swaps the add and remove favourite items by the
            // favourite flag and hides the AirPlay and surround items. It removes move, copy and
            // delete from the More submenu when the storage type does not allow them, and it hides
            // More entirely for streaming tracks. setMenu must have run first, because the menu is
            // dereferenced directly.
            String storageType = this.getCurrentStorageType();
            boolean isShowSongDialogMoveButton = false;
            if (this.storageInfo != null) {
                isShowSongDialogMoveButton = this.storageInfo.isShowSongDialogMoveButton(storageType);
            }
            boolean isShowSongDialogCopyButton = false;
            if (this.storageInfo != null) {
                isShowSongDialogCopyButton = this.storageInfo.isShowSongDialogCopyButton(storageType);
            }
            boolean isShowSongDialogDeleteButton = false;
            if (this.storageInfo != null) {
                isShowSongDialogDeleteButton = this.storageInfo.isShowSongDialogDeleteButton(storageType);
            }

            MenuItem addFavoriteItem = this.menu.findItem(R.id.action_add_favorite);
            MenuItem deleteFavoriteItem = this.menu.findItem(R.id.action_delete_favorite);

            MenuItem actionAirplay = this.menu.findItem(R.id.action_airplay);
            actionAirplay.setVisible(false);

            MenuItem actionSurroundSetting = this.menu.findItem(R.id.action_surround_setting);
            actionSurroundSetting.setVisible(false);

            if (this.favorite == 0) {
                addFavoriteItem.setVisible(true);
                deleteFavoriteItem.setVisible(false);
            } else {
                addFavoriteItem.setVisible(false);
                deleteFavoriteItem.setVisible(true);
            }

            // A missing storage information object counts as "not allowed", so all three file
            // actions are removed.
            if (!isShowSongDialogMoveButton) {
                // 移動ボタンを削除
                MenuItem moreItem = this.menu.findItem(R.id.action_more);
                SubMenu subMenu = moreItem.getSubMenu();
                subMenu.removeItem(R.id.action_move);
            }
            if (!isShowSongDialogCopyButton) {
                // コピーボタンを削除
                MenuItem moreItem = this.menu.findItem(R.id.action_more);
                SubMenu subMenu = moreItem.getSubMenu();
                subMenu.removeItem(R.id.action_copy);
            }
            if (!isShowSongDialogDeleteButton) {
                // 削除ボタンを削除
                MenuItem moreItem = this.menu.findItem(R.id.action_more);
                SubMenu subMenu = moreItem.getSubMenu();
                subMenu.removeItem(R.id.action_delete);
            }

            if (this.mIsStreamingMusic) {
                MenuItem moreItem = this.menu.findItem(R.id.action_more);
                moreItem.setVisible(false);
            }

        }
    }

    /**
     * スペクトラムを開く.
     */
    private void onButtonOpenSpectrum() {
        // Opening the spectrum shows the panel and the breadcrumb, and hides the open button and
        // the spacer. invalidateOptionsMenu rebuilds the menu so it matches the new layout.
        this.textViewBreadcrumb.setVisibility(View.VISIBLE);
        this.buttonShowSpectrum.setVisibility(View.GONE);
        this.layoutSpectrum.setVisibility(View.VISIBLE);
        this.spaceSpectrum.setVisibility(View.GONE);
        this.invalidateOptionsMenu();
    }

    /**
     * スペクトラムを閉じる.
     */
    private void onButtonCloseSpectrum() {
        // Closing is the exact inverse of opening, so the two calls always leave the four views in
        // opposite states.
        this.textViewBreadcrumb.setVisibility(View.GONE);
        this.buttonShowSpectrum.setVisibility(View.VISIBLE);
        this.layoutSpectrum.setVisibility(View.GONE);
        this.spaceSpectrum.setVisibility(View.VISIBLE);
        this.invalidateOptionsMenu();
    }

    /**
     * next.
     */
    private void onButtonNext() {
        this.getMediaBrowserHelper().skipToNext();
    }

    /**
     * Each run seeks one step in the direction given by isForward, then schedules itself again
     * after FAST_FORWARD_INTERVAL (100 ms). It stops only when handler callbacks are removed, on
     * touch up or cancel and in onDestroy.
     */
    Runnable runnableFast = new Runnable() {
        @Override
        public void run() {
            if (isForward) {
                getMediaBrowserHelper().fastForward();
            } else {
                getMediaBrowserHelper().rewind();
            }
            // リピート
            handler.postDelayed(this, FAST_FORWARD_INTERVAL);
        }
    };
    /**
     * Read on every tick of runnableFast, so the long-press handlers set it before posting the
     * loop.
     */
    private boolean isForward = true;
    private static final int FAST_FORWARD_INTERVAL = 100;

    /**
     * ButtonLongPressForward.
     */
    private void onButtonLongPressForward() {
        // Removing callbacks first ensures only one seek loop runs, even if a second long press
        // arrives before the first loop is stopped.
        handler.removeCallbacks(runnableFast);
        isForward = true;
        handler.postDelayed(runnableFast, 0);
    }

    /**
     * ButtonLongPressRewind.
     */
    private void onButtonLongPressRewind() {
        handler.removeCallbacks(runnableFast);
        isForward = false;
        handler.postDelayed(runnableFast, 0);
    }

    /**
     * クイック再生設定画面を表示する。
     */
    private void showQuickPlaySetting() {
        // クイック再生設定画面
        Intent intent = new Intent(this, QuickPlaySettingActivity.class);
        // Started for a result under REQUEST_QUICK_PLAY_SETTING; the button is refreshed anyway in
        // onResume when the screen returns.
        startActivityForResult(intent, REQUEST_QUICK_PLAY_SETTING);
    }

    /**
     * クイック再生設定をオン・オフする。
     */
    private void onButtonQuickPlay() {
        // With quick play disabled, a tap opens its settings screen. With it enabled, the tap
        // performs the configured type's action and then redraws the button.
        NeQuickPlayManager manager = NeQuickPlayManager.sharedManager(this);
        boolean enabled = manager.getQuickPlayEnabled();
        if (enabled) {
            // 楽曲がない場合と Apple・Spotify の楽曲では一部の機能を使用しない
            boolean canUse = (this.currentMusic != null) && !this.currentMusic.isAppleMusic() && !this.currentMusic.isSpotifyMusic();
            int currentPlayType = manager.getCurrentQuickPlayType();

            switch (currentPlayType) {
                // For types 0, 1, 2, 3 and 9, the action runs only when the current track is a
                // local one.
                case 0:
                    // オンオフを設定する。
                    if (canUse) {
                        manager.toggleQuickPlay(this.getMediaBrowserHelper());
                    }
                    break;
                // Types 1 to 3 open the equalizer with an initial type one lower. For example,
                // type 2 sends PARAM_INITIAL_TYPE 1.
                case 1: // イコライザー画面
                    if (canUse) {
                        Intent intent = new Intent(this, EqualizerActivity.class);
                        intent.putExtra("PARAM_INITIAL_TYPE", 0);
                        startActivity(intent);
                    }
                    break;
                case 2: // イコライザー画面
                    if (canUse) {
                        Intent intent = new Intent(this, EqualizerActivity.class);
                        intent.putExtra("PARAM_INITIAL_TYPE", 1);
                        startActivity(intent);
                    }
                    break;
                case 3: // イコライザー画面
                    if (canUse) {
                        Intent intent = new Intent(this, EqualizerActivity.class);
                        intent.putExtra("PARAM_INITIAL_TYPE", 2);
                        startActivity(intent);
                    }
                    break;
                // Type 4 toggles quick play directly only in USB driver mode. Otherwise a confirm
                // dialog is shown, and the toggle happens in onResultDialogFragment under
                // REQUEST_QUICK_PLAY_SETTING_USB.
                case 4: // USB ドライバー
                    AppPreferenceManager appPref = AppPreferenceManager.sharedManager(this);
                    boolean isUSBDriverMode = appPref.isUSBDriverMode();
                    if (!isUSBDriverMode) {
                        // 再生モードを変更してもらう
                        CommonConfirmDialogFragment2 dialog = CommonConfirmDialogFragment2.newInstance(this.getString(R.string.IDS_LBL_USB_DRIVER_MESSAGE),
                                getString(R.string.dialog_ok), getString(R.string.action_cancel));
                        dialog.showDialogIfNeeds(this.getSupportFragmentManager(), null, REQUEST_QUICK_PLAY_SETTING_USB);
                    } else {
                        manager.toggleQuickPlay(this.getMediaBrowserHelper());
                    }
                    break;
                // Type 5 just opens the playback settings screen, whatever the track.
                case 5: // 再生設定
                    Intent intent = new Intent(this, SettingsActivity.class);
                    startActivity(intent);
                    break;
                // Types 6 and 7 toggle quick play with no track or mode check.
                case 6:
                case 7:
                    manager.toggleQuickPlay(this.getMediaBrowserHelper());
                    break;
                // Type 8 toggles directly when DSD-over-PCM mode is already on. Otherwise it shows
                // a warning, and the toggle follows in the REQUEST_QUICK_PLAY_SETTING_DOP branch.
                case 8: // DoP
                    AppPreferenceManager appPref2 = AppPreferenceManager.sharedManager(this);
                    boolean isDSDOverPCMMode = appPref2.isDSDOverPCMMode();
                    if (!isDSDOverPCMMode) {
                        // 再生モードを変更してもらう
                        CommonAlertDialogFragment dialog = CommonAlertDialogFragment.newInstance(this.getString(R.string.IDS_MESSAGE_WARNING_DOP));
                        dialog.showDialogIfNeeds(this.getSupportFragmentManager(), null, REQUEST_QUICK_PLAY_SETTING_DOP);
                    } else {
                        manager.toggleQuickPlay(this.getMediaBrowserHelper());
                    }
                    break;
                case 9: // 次の再生リスト
                    if (canUse) {
                        this.showNextMusicList();
                    }
                    break;
                default:
                    break;
            }
            // Redrawn right away because toggling changes the manager's on state. For the dialog
            // paths, the dialog-result branch redraws again after its toggle.
            this.updateQuickSettingButton();
        } else {
            this.showQuickPlaySetting();
        }
    }

    /**
     * previous.
     */
    private void onButtonPrevious() {
        // Uses the position last polled by seekUpdate. If that position converts to more than
        // REWINDTIME (3) seconds, say 5, the track restarts at 0. At 3 seconds or less, say 2,
        // playback skips to the previous track.
        int second = Common.toSecond(mCurrentPosition);
        if (second > REWINDTIME) {
            //先頭に戻る
            getMediaBrowserHelper().getTransportControls().seekTo(0);
        } else {
            //前の曲へ
            getMediaBrowserHelper().skipToPrevious();
        }
    }

    /**
     * 再生停止ボタンをタッチしたときの処理.
     */
    private void onButtonPlayPause() {
        // Pausing is never restricted, but starting playback first passes the sampling-rate limit
        // check, which may show the purchase dialog instead.
        if (isPlaying()) {
            this.getMediaBrowserHelper().pause();
        } else {
            boolean playable = this.playCheckLimited();
            if (playable) {
                this.getMediaBrowserHelper().play();
            }
        }
    }

    /**
     * 再生制限チェック.
     *
     * @return 正常な場合は true
     */
    private boolean playCheckLimited() {
        // Asks NePlayerUtil whether the current track's sampling rate, bit depth and format may be
        // played. With no track, the answer is true. A refusal shows the limit dialog, whose OK
        // result opens the purchase screen.
        Music music = this.getCurrentMusic();
        boolean canPlay = true;
        if (music != null) {
            int iSamplingRate = music.getSamplingrate();
            int iBit = music.getBit();
            int formatType = music.getFormatType();
            NePlayerUtil.CanPlayOption option = NePlayerUtil.CanPlayOption.fromMusic(music);
            canPlay = NePlayerUtil.canPlaySamplingRate(this.getApplicationContext(), iSamplingRate, iBit, formatType, option);
        }
        if (!canPlay) {
            LimitedDialogFragment frag = LimitedDialogFragment.newInstance();
            frag.showDialogIfNeeds(this.getSupportFragmentManager(), null, REQUEST_CODE_LIMIT);
        }
        return canPlay;
    }

    /**
     * 繰り返しボタンをタッチしたときの処理.
     */
    private void onButtonRepeat() {

        // Cycles the repeat mode 0 → 1 → 2 → 0, starting from the stored preference rather than
        // the button image. For example, a stored 2 becomes 3, which wraps to 0.
        int mode = AppPreferenceManager.sharedManager(this).getPlayMode();
        mode += 1;
        if (mode >= 3) {
            mode = 0;
        }
        this.setRepeatMode(mode);
    }

    /**
     * シャッフルボタンをタッチしたときの処理.
     */
    private void onButtonShuffle() {
        // Flips the stored shuffle preference rather than reading the button image.
        boolean isShuffle = AppPreferenceManager.sharedManager(this).isRandomMode();
        this.setRandomMode(!isShuffle);
    }

    /**
     * ランダムモードのON、OFF.
     *
     * @param isOn true の場合には ON。
     */
    private void setRandomMode(boolean isOn) {
        // The image level selects the on or off shuffle drawable, and the session gets
        // SHUFFLE_MODE_ALL or SHUFFLE_MODE_NONE.
        this.imageButtonShuffle.setImageLevel(isOn ? 1 : 0);

        if (isOn) {
            this.getMediaBrowserHelper().setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_ALL);
        } else {
            this.getMediaBrowserHelper().setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_NONE);
        }
    }

    /**
     * 繰り返しモードのON、OFF.
     *
     * @param level mode [0:off, 1:all, 2:one]
     */
    private void setRepeatMode(int level) {
        // The repeat levels 0, 1 and 2 map to none, all and one. For any other level, only the
        // image level changes and the session is left untouched.
        this.imageButtonRepeat.setImageLevel(level);
        switch (level) {
            //0:オフ
            case 0:
                this.getMediaBrowserHelper().setRepeatMode(PlaybackStateCompat.REPEAT_MODE_NONE);
                break;
            case 1:
                //1:オール
                this.getMediaBrowserHelper().setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL);
                break;
            case 2:
                //2:ワン
                this.getMediaBrowserHelper().setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ONE);
                break;
        }
    }

    /**
     * Bluetooth 権限のリクエスト.
     */
    private void requestBluetoothPermission() {

        // BLUETOOTH_CONNECT is a runtime permission only from API 31, so on earlier releases
        // nothing is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return;
        }

        String bluetoothPermission = android.Manifest.permission.BLUETOOTH_CONNECT;
        int checkResult = ContextCompat.checkSelfPermission(this, bluetoothPermission);
        if (checkResult != PackageManager.PERMISSION_GRANTED) {
            // need permission

            ActivityCompat.requestPermissions(this, new String[]{bluetoothPermission}, REQUEST_BLUETOOTH);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_BLUETOOTH) {
            // Once the permission is granted, play info is requested again, so the output badge
            // can show the Bluetooth device and codec.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // ok
                this.getMediaBrowserHelper().requestMusicPlayInfo();
            }
        }
    }

    /**
     * A format of "unknown" is replaced with the streaming label for streams or the unknown label
     * otherwise; any other format string is returned unchanged.
     */
    private String getFormat(MusicInfo musicInfo) {
        String formatValue = musicInfo.getFormat();
        if (formatValue.equals("unknown")) {
            if (musicInfo.isStreaming()) {
                formatValue = getResources().getString(R.string.IDS_LBL_FORMAT_STREAMING);
            } else {
                formatValue = getResources().getString(R.string.label_unknown_genre);
            }
        }
        return formatValue;
    }
    //Bluetooth接続時の処理
    private final A2dpHelper.ConnectionListener mConnectionListener = new A2dpHelper.ConnectionListener() {
        @Override
        public void onConnected(A2dpHelper helper) {
        }

        @Override
        public void onDisconnected(A2dpHelper helper) {
        }

        @Override
        public void onBluetoothDeviceChanged(A2dpHelper helper, AudioDeviceInfo bluetoothDevice) {
            // The device type and product name are logged only from API 23, where those getters
            // exist, while a null device is logged as such.
            if (bluetoothDevice != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogExt.d("onBluetoothDeviceChanged " + bluetoothDevice.getType() + " S " + bluetoothDevice.getProductName());
                }
            } else {
                LogExt.d("onBluetoothDeviceChanged null");
            }
            // check Bluetooth permission
            boolean hasBluetoothAudio = helper.hasBluetoothAudio(getApplicationContext(), bluetoothDevice);
            // A change to a Bluetooth audio device may require the connect permission, so the
            // request runs again here.
            if (hasBluetoothAudio) {
                requestBluetoothPermission();
            }

            // Every device change, including a disconnect to null, refreshes play info, so the
            // output badge and rate follow the new route.
            PlayActivity.this.getMediaBrowserHelper().requestMusicPlayInfo();
        }
    };
}
