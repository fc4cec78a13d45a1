/*
 * Drives audio playback through NeAudioEngine: prepare or prepareAsync opens the source with a
 * decoder from a supplied factory or FFmpeg, and setPlayWhenReady then picks an output format, an
 * output and a chain of process nodes before starting the engine. Output formats come from a
 * convert strategy built from the current DoP, sampling-rate cap, resampling mode, channel count
 * and USB device settings. Engine events return through eventListener, which forwards them to the
 * event listener, replays deferred play requests and rebuilds the engine for a queued decoder
 * whose output format differs. Changing DoP, the rate cap or resampling mode re-prepares the
 * source at its last position.
 */
package jp.co.zenratix.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Both monitor nodes are built with this player as their callback, so onDataCallback tells them
 * apart by identity. The engine object is replaced by reset, so code that keeps a reference to
 * mEngine across a reset would be using a released engine.
 */
public class NeMediaPlayer implements NeMonitoringDataAudioProcessNode.CallbackListener {
    public static final int AUDIO_OUTPUT_DEFAULT = 1;
    public static final int AUDIO_OUTPUT_USB = 2;
    /**
     * Sentinel for mMaxDacSamplingrate: when it equals -1 the default strategy skips the
     * sampling-rate filter entirely.
     */
    public static final int MAX_SAMPLINGRATE_UNLIMITED = -1;
    /**
     * Resampling modes are stored in mResamplingMode and passed unchanged to the convert strategy;
     * setResamplingMode re-prepares the source when the value changes.
     */
    public static final int MODE_DEFAULT_RESAMPLING = 0;
    public static final int MODE_INTEGER_RESAMPLING = 2;
    public static final int MODE_UPCONVERT_RESAMPLING = 1;
    private static final int DEFAULT_CHANNEL_NUM = 2;
    private static final boolean DLOG = false;
    /**
     * Message codes read by mControlHandler, which maps them onto setPlayWhenReady on the main
     * thread.
     */
    private static final int REQUEST_PAUSE = 2;
    private static final int REQUEST_PLAY = 1;
    private static final String TAG = NeMediaPlayer.class.getSimpleName();

    static {
        // Runs once when the class is first initialized; if the native library cannot be found,
        // class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("neaudiolib");
    }

    private int mAudioOutputType = AUDIO_OUTPUT_DEFAULT;
    private int mResamplingMode = MODE_DEFAULT_RESAMPLING;
    /**
     * Set when play is requested while the engine is STOPPING; eventListener clears it and starts
     * playback once the state reaches STOPPED.
     */
    private boolean mPlayRequest = false;
    /**
     * The user's DoP choice; actual DoP output also needs an open USB device and a decode format
     * that canDoPPlayingFormat accepts.
     */
    private boolean mDoPPlaying = false;
    private boolean mLooping = false;
    private OnPlaybackDataListener mOnPlaybackDataListener;
    private OnPlayerEventListener mOnPlayerEventListener;
    private int mFd;
    /**
     * Upper bound on output sampling rate in Hz, or MAX_SAMPLINGRATE_UNLIMITED for no bound.
     */
    private int mMaxDacSamplingrate = MAX_SAMPLINGRATE_UNLIMITED;
    private boolean mMultichannelOutput = false;
    /**
     * Last known position, returned by getCurrentPosition whenever the engine reports -1, and
     * updated by seeks, position events and each new prepare.
     */
    private long mCachePosition = 0L;
    /**
     * Guards setupRegister and release so the two receivers are registered and unregistered only
     * once per pairing.
     */
    private boolean mRegistered = false;
    private NeUsbAudioDevice mUsbAudioDevice = null;
    private NeAbstractAudioOutputFactory mAudioOutputFactory = new NeDefaultAudioOutputFactory();
    /**
     * Serializes setPlayWhenReady calls; setPlayWhenReadyInternal is also synchronized on this
     * player.
     */
    private ReentrantLock mPlayLock = new ReentrantLock();
    /**
     * Holds a queued decoder only when its output format differs from the running one;
     * onFinishPlaying then rebuilds the engine around it.
     */
    private NeAudioDecoder mNextDecoder = null;

    /**
     * The process nodes are long-lived and rewired on every start in setPlayWhenReadyInternal, so
     * settings such as equalizer and fade survive engine rebuilds.
     */
    private NeVolumeAudioProcessNode mVolumeNode = new NeVolumeAudioProcessNode();
    private NeMonitoringDataAudioProcessNode mMonitorInputNode = new NeMonitoringDataAudioProcessNode(this);
    private NeMonitoringDataAudioProcessNode mMonitorOutputNode = new NeMonitoringDataAudioProcessNode(this);
    private NeFadeVolumeAudioProcessNode mFadeVolumeAudioProcessNode = new NeFadeVolumeAudioProcessNode();
    private NeEqualizerAudioProcessNode mEqualizerAudioProcessNode = new NeEqualizerAudioProcessNode();


    private NeAudioEngine mEngine;

    private String mOldDeviceName;
    /**
     * null means no lookup has been done yet; after any lookup it holds a product name or an empty
     * string.
     */
    private String mCurrentUsbDevice = null;
    /**
     * Tag of the output passed to the last successful start, cleared again when playback is
     * paused.
     */
    private String mOutputTag = null;
    private NeAudioDecoderFactory mAudioDecoderFactory = null;

    //FFMpegデコーダ向け：DoP再生可能なフォーマットか判定する
    private NeFFMpegAudioDecoder.CheckDoPListener mCheckDoPListener = new NeFFMpegAudioDecoder.CheckDoPListener() {
        // Asks a strategy with DoP forced on whether any output format fits this input; a null
        // format means DoP is not possible, everything else counts as possible.
        @Override
        public boolean canDopPlaying(NeAudioFormat audioFormat) {
            NeAudioFormat format = NeMediaPlayer.this.createAudioConvertStrategy(new NeAudioConvertStrategyParams.Builder()
                    .withDoPPlaying(true)
                    .withMaxDacSamplingrate(mMaxDacSamplingrate)
                    .withResamplingMode(mResamplingMode)
                    .withSelectedChannels(isMultichannelOutput() ? audioFormat.getChannels() : DEFAULT_CHANNEL_NUM)
                    .withUsbAudioDevice(mUsbAudioDevice)
                    .build()).decisionOutputFormat(audioFormat);

            if (format == null) return false;
            return true;
        }
    };

    //FFMpegデコーダ向け：出力フォーマットに合わせたチャンネルレイアウトを返す
    private NeFFMpegAudioDecoder.ChannelLayoutListener mChannelListener = new NeFFMpegAudioDecoder.ChannelLayoutListener() {
        // Uses the same DoP rule as playback start (DoP setting, open USB output and an accepted
        // format type) so the decoder produces the layout the output will expect. When no output
        // format fits, it falls back to 12, the same layout value createFFMpegDecoder uses for
        // non-multichannel output.
        @Override
        public int requireChannelLayout(NeAudioFormat audioFormat) {
            boolean doPPlaying = mDoPPlaying && isUsbOutput() && canDoPPlayingFormat(audioFormat);
            NeAudioFormat format = NeMediaPlayer.this.createAudioConvertStrategy(new NeAudioConvertStrategyParams.Builder()
                    .withDoPPlaying(doPPlaying)
                    .withMaxDacSamplingrate(mMaxDacSamplingrate)
                    .withResamplingMode(mResamplingMode)
                    .withSelectedChannels(isMultichannelOutput() ? audioFormat.getChannels() : DEFAULT_CHANNEL_NUM)
                    .withUsbAudioDevice(mUsbAudioDevice)
                    .build()).decisionOutputFormat(audioFormat);

            if (format == null) return 12;

            return format.getChannelLayout();
        }
    };

    private NeAudioEngine.EventListener eventListener = new NeAudioEngine.EventListener() {
        // Listener is notified first, then a deferred play request is replayed; the flag is
        // cleared before setPlayWhenReady so a second STOPPED event cannot restart playback again.
        @Override
        public void onStateChanged(NeAudioEngine engine,NePlaybackState playbackState) {
            if (mOnPlayerEventListener != null) {
                mOnPlayerEventListener.onPlaybackStateChanged(NeMediaPlayer.this, playbackState);
            }

            if (playbackState == NePlaybackState.STATE_STOPPED && mPlayRequest) {
                mPlayRequest = false;
                setPlayWhenReady(true);
            }
        }

        // A non-null mNextDecoder means the next track needs a different output format, so the
        // engine cannot continue on its own. Otherwise playback stops, rewinds to 0 and reports
        // completion.
        @Override
        public void onFinishPlaying(NeAudioEngine engine) {
            final NeAudioDecoder decoder = mNextDecoder;
            if (decoder != null) {
                //次のデコーダでエンジンを作り直して再生する処理は別スレッドで行う
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mNextDecoder = null;
                        reset();
                        mEngine.setEventListener(eventListener);
                        mEngine.prepare(decoder);

                        mCachePosition = 0;
                        setPlayWhenReady(true);

                        if (mOnPlayerEventListener != null) {
                            final NeMetaData metaData = mEngine.getMetaData();
                            mOnPlayerEventListener.onNextPlaying(NeMediaPlayer.this, metaData);
                            mOnPlayerEventListener.onChangeMetaData(NeMediaPlayer.this, metaData);
                        }
                    }
                }).start();
            }else {
                setPlayWhenReady(false);
                smoothSeekTo(0);
                if (mOnPlayerEventListener != null) {
                    mOnPlayerEventListener.onPlaybackCompleted(NeMediaPlayer.this);
                }
            }
        }

        @Override
        public void onLoop(NeAudioEngine engine) {
            if (mOnPlayerEventListener != null) {
                mOnPlayerEventListener.onLoop(NeMediaPlayer.this);
            }
        }

        @Override
        public void onNextPlaying(NeAudioEngine engine) {
            if (mOnPlayerEventListener != null) {
                final NeMetaData metaData = engine.getMetaData();
                mOnPlayerEventListener.onNextPlaying(NeMediaPlayer.this, metaData);
                mOnPlayerEventListener.onChangeMetaData(NeMediaPlayer.this, metaData);
            }
        }

        // Position events outside a seek are accepted only in STATE_PLAYED, so a stale position
        // reported while the engine is in any other state does not overwrite a seek target already
        // stored in mCachePosition.
        @Override
        public void onPlaybackPositionChanged(NeAudioEngine engine, long position, boolean isSeeking) {
            Log.d(TAG, "onPlaybackPositionChanged isSeeking=" + isSeeking + " position=" + position + " mCachePosition="+ mCachePosition + " state=" + getPlaybackState());

            // シーク中か再生済み状態の時のみポジションを反映する
            if (isSeeking || getPlaybackState() == NePlaybackState.STATE_PLAYED) {
                mCachePosition = position;
                if (mOnPlayerEventListener != null) {
                    mOnPlayerEventListener.onSeekChanged(NeMediaPlayer.this, position, isSeeking);
                }
            } else {
                Log.d(TAG, "onPlaybackPositionChanged not changed");
            }
        }
    };
    /**
     * Bound to the main looper, so play and pause requests posted here run on the main thread
     * regardless of which thread sent them.
     */
    private Handler mControlHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_PLAY:
                    setPlayWhenReady(true);
                    break;
                case REQUEST_PAUSE:
                    setPlayWhenReady(false);
                    break;
            }
        }
    };

    private Context mContext;
    private final BroadcastReceiver mUsbDeviceReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
        }
    };
    /**
     * On a system volume change the new stream level is applied to the USB device or to the
     * software volume node, then reported to the event listener.
     */
    private final BroadcastReceiver mVolumeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                final float volume = getMasterVolume();
                setVolumeControl(volume);
                if (mOnPlayerEventListener != null) {
                    mOnPlayerEventListener.onChangeVolumeListener(NeMediaPlayer.this, volume);
                }
            }
        }
    };

    public NeMediaPlayer(Context context) {
        mContext = context;
        mEngine = new NeAudioEngine();
    }

    /**
     * Only format type 2001 qualifies; a null format is rejected so callers can pass a decode
     * format that is not yet known.
     */
    private static boolean canDoPPlayingFormat(NeAudioFormat format) {
        if (format == null) return false;
        if (format.getFormatType() == 2001) return true;
        return false;
    }

    //出力ファクトリが差し替えない場合はデフォルトの変換戦略を使う
    private NeAudioConvertStrategy createAudioConvertStrategy(NeAudioConvertStrategyParams params){
        final NeAudioConvertStrategy strategy = mAudioOutputFactory.overrideAudioConvertStrategy(this, params);
        if(strategy != null)return strategy;
        return createDefaultAudioConvertStrategy(params);
    }

    /**
     * Builds the candidate output formats, drops those above the rate cap and those whose channel
     * count differs from the selected count, then wraps the survivors in a DSD or an automatic
     * strategy. For example, with AudioTrack output, a cap of 96000 and candidates 192000, 96000,
     * 48000, 44100, the list becomes 96000, 48000, 44100 before channel filtering.
     */
    private static NeAudioConvertStrategy createDefaultAudioConvertStrategy(NeAudioConvertStrategyParams params){
        final int maxChannels = params.getSelectedChannels();
        List<NeAudioFormat> formatList;
        // A USB device counts only when it is open; otherwise AudioTrack rates are used even if a
        // device object is set.
        if (params.getUsbAudioDevice() != null && params.getUsbAudioDevice().isOpened()) {
            final NeUsbAudioDevice usbAudioDevice = params.getUsbAudioDevice();
            formatList = usbAudioDevice.getSupportedAudioFormatList();
            //DoP再生以外はサンプリングレートを絞込み
            if(!params.isDoPPlaying() && params.getMaxDacSamplingrate() != NeMediaPlayer.MAX_SAMPLINGRATE_UNLIMITED){
                // Loops run from the end so removing an element does not shift the indices still
                // to be visited.
                for(int i = formatList.size() - 1; i >= 0; i--) {
                    final NeAudioFormat format = formatList.get(i);
                    if(format.getSamplingRate() > params.getMaxDacSamplingrate()){
                        formatList.remove(i);
                    }
                }
            }
        } else {
            formatList = getAudioTrackFormatList();
            //AudioTrackは絞込み
            if(params.getMaxDacSamplingrate() != NeMediaPlayer.MAX_SAMPLINGRATE_UNLIMITED){
                for(int i = formatList.size() - 1; i >= 0; i--) {
                    final NeAudioFormat format = formatList.get(i);
                    if(format.getSamplingRate() > params.getMaxDacSamplingrate()){
                        formatList.remove(i);
                    }
                }
            }
        }

        //選択チャンネル数と一致しないフォーマットを除外
        for(int i = formatList.size() - 1; i >= 0; i--) {
            final NeAudioFormat format = formatList.get(i);
            if(format.getChannels() != maxChannels){
                formatList.remove(i);
            }
        }

        NeAudioConvertStrategy strategy;
        // The callbacks return the list captured here, so the strategy sees only the formats that
        // passed both filters.
        if (params.isDoPPlaying()) {
            final List<NeAudioFormat> fList = formatList;
            strategy = new NeDSDNativeAudioConvertStrategy(new NeDSDNativeAudioConvertStrategy.NeDSDNativeAudioConvertStrategyCallback() {
                @Override
                public List<NeAudioFormat> getSupportedFormat() {
                    return fList;
                }
            });
        } else {
            final List<NeAudioFormat> fList = formatList;
            strategy = new NeAutoAudioConvertStrategy(params.getResamplingMode(), new NeAutoAudioConvertStrategy.NeAutoAudioConvertStrategyCallback() {
                @Override
                public List<NeAudioFormat> getSupportedFormat() {
                    return fList;
                }
            });
        }
        return strategy;
    }

    /**
     * Passes -1 for the sample-rate limit and buffer size, and a channel layout of -1 when
     * multichannel output is on or 12 otherwise; the two listeners let the decoder consult this
     * player's DoP and layout rules.
     */
    private static NeAudioDecoder createFFMpegDecoder(boolean doPPlaying, boolean multichannel, NeFFMpegAudioDecoder.CheckDoPListener checkDoPListener,NeFFMpegAudioDecoder.ChannelLayoutListener channelLayoutListener) {
        int limitSampleRate = -1;
        int channelLayout = multichannel ? -1 : 12;
        int encodingFormat = 4;
        int registBufferSize = -1;
        return NeFFMpegAudioDecoder.create(limitSampleRate, channelLayout, encodingFormat, registBufferSize, doPPlaying, checkDoPListener, channelLayoutListener);
    }

    /**
     * Lists sampling rates AudioTrack is assumed to accept on this API level, plus the device's
     * native rate, highest first. On API 23 and later with a native rate of 48000 the result is
     * 192000, 96000, 48000, 44100; a native rate of 22050 would add 22050 at the end.
     */
    private static List<NeAudioFormat> getAudioTrackFormatList(){
        List<Integer> sampleRateList = new ArrayList<>();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            sampleRateList.add(192000);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            sampleRateList.add(96000);
        }
        sampleRateList.add(48000);
        sampleRateList.add(44100);
        //ネイティブ周波数が無ければ追加
        final int nativeSuppoertSampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
        if(!sampleRateList.contains(nativeSuppoertSampleRate)){
            sampleRateList.add(nativeSuppoertSampleRate);
        }

        //高い順でソート
        Collections.sort(sampleRateList, new Comparator<Integer>() {
            public int compare(Integer o1, Integer o2) {
                return o1.compareTo(o2) * -1;
            }
        });

        // Encoding and bytes per sample both switch from 2 to 4 on LOLLIPOP and later; every
        // format uses channel layout 12.
        int encoding = 2;
        int bytesPerSample = 2;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            encoding = 4;
            bytesPerSample = 4;
        }

        List<NeAudioFormat> supportFormatList = new ArrayList<>();
        for(Integer rate : sampleRateList) {
            supportFormatList.add(new NeAudioFormat(rate, 12, encoding, bytesPerSample));
        }
        return supportFormatList;
    }

    /**
     * Builds and starts a fresh output on each play request using the settings current at that
     * moment, or stops the engine on pause. The USB device name is refreshed on every call.
     */
    private synchronized  void setPlayWhenReadyInternal(boolean playWhenReady) {
        try {
            updateDeviceName(true);

            if (playWhenReady) {
                final NePlaybackState playbackState = getPlaybackState();

                //再生中、または初期化してないのに呼ばれたときは抜ける
                if (playbackState.isPlaying() || !playbackState.isAvailable()) {
                    return;
                }

                if (playbackState == NePlaybackState.STATE_PLAYING) {
                    return;
                }

                //停止処理中なら停止完了後に再生する
                if (playbackState == NePlaybackState.STATE_STOPPING) {
                    mPlayRequest = true;
                    return;
                }

                Log.d(TAG, "state = " + playbackState);

                final NeAudioFormat decodeAudioFormat = mEngine.getDecodeFormat();
                // Unlike the decoder callbacks, this check does not include isUsbOutput, so a DoP
                // format with the DoP setting on is offered to the strategy with DoP even when
                // output is not USB.
                boolean doPPlaying = mDoPPlaying && canDoPPlayingFormat(decodeAudioFormat);

                final int selectedChannels = isMultichannelOutput() ? decodeAudioFormat.getChannels() : DEFAULT_CHANNEL_NUM;
                NeAudioFormat outputFormat = createAudioConvertStrategy(new NeAudioConvertStrategyParams.Builder()
                        .withDoPPlaying(doPPlaying)
                        .withMaxDacSamplingrate(mMaxDacSamplingrate)
                        .withResamplingMode(mResamplingMode)
                        .withSelectedChannels(selectedChannels)
                        .withUsbAudioDevice(mUsbAudioDevice)
                        .build()).decisionOutputFormat(decodeAudioFormat);

                // No usable output format means nothing is started and the state stays as it was.
                if (outputFormat == null) return;

                NeAudioOutput output;
                if (isUsbOutput()) {
                    output = new NeUsbAudioOutput(mUsbAudioDevice, outputFormat);
                    if (mUsbAudioDevice != null) {
                        // The device is configured for HID events with the chosen format, and its
                        // hardware volume is synced to the current stream volume before playback
                        // starts.
                        mUsbAudioDevice.setReceiveHIDEvent(outputFormat);
                        if (mUsbAudioDevice.hasVolumeControlFeature()) {
                            mUsbAudioDevice.setVolume(getMasterVolume());
                        }
                    }
                } else {
                    output = mAudioOutputFactory.createAudioOutput(this, outputFormat);
                }

                // The DoP chain carries only the DSD node between the two monitors, so volume,
                // equalizer and fade are not applied to DoP output.
                if (doPPlaying) {
                    final NeDSDNativeAudioProcessNode dsdNode = new NeDSDNativeAudioProcessNode(outputFormat);
                    // setNextNode is chained on its result, so each call links the node returned
                    // by the previous call; ending with null cuts any link left from an earlier
                    // chain.
                    mMonitorInputNode.setNextNode(dsdNode).setNextNode(mMonitorOutputNode).setNextNode(null);
                } else {
                    final NeAutoResamplerAudioProcessNode autoResamplerAudioProcessNode = new NeAutoResamplerAudioProcessNode(outputFormat);
                    NePCMAudioProcessNode startNode;
                    // The software volume node is inserted only when a USB device object is set
                    // and it does not provide hardware volume; with no USB device set it is
                    // skipped.
                    if (mUsbAudioDevice == null || useUSBHardwareVolume()) {
                        startNode = mMonitorInputNode;
                    } else {
                        startNode = mMonitorInputNode.setNextNode(mVolumeNode);
                    }

                    // PCM order is input monitor, optional volume, equalizer, fade, resampler to
                    // the output format, then output monitor, so the output monitor sees the data
                    // as it will be played.
                    startNode.setNextNode(mEqualizerAudioProcessNode).setNextNode(mFadeVolumeAudioProcessNode).setNextNode(autoResamplerAudioProcessNode).setNextNode(mMonitorOutputNode).setNextNode(null);
                }
                // The chain head is always the input monitor, so both monitors report data in
                // either chain.
                mEngine.setProcessNode(mMonitorInputNode);
                mOutputTag = output.getTag();

                mEngine.start(output);
            } else {
                mEngine.stop();
                mOutputTag = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Converts a 0..1 rate to a gain of 10^(-75 × (1 − rate) / 20). For rate 1 the gain is 1.0;
     * for rate 0.5 it is 10^(-1.875), about 0.0133; rate 0 is special-cased to exact silence.
     */
    private void setSoftwareVolume(float rate) {
        float volume = 0;
        if(rate != 0){
            volume = (float) Math.pow(10, -2.5f * 30 * (1f - rate) / 20f);
        }
        volume = Math.max(volume,0);
        mVolumeNode.setVolume(volume);
    }

    /**
     * Hardware volume is used only when the USB device is open and reports volume control; every
     * other case goes through the software volume node.
     */
    private void setVolumeControl(float rate){
        if(mUsbAudioDevice != null && useUSBHardwareVolume()){
            mUsbAudioDevice.setVolume(rate);
        }else{
            setSoftwareVolume(rate);
        }
    }

    /**
     * Called from prepare, prepareAsync and reset, so the mRegistered guard keeps repeated calls
     * from registering the receivers twice.
     */
    private void setupRegister() {
        if (!mRegistered) {
            IntentFilter usbIntentFilter = new IntentFilter();
            usbIntentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
            usbIntentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
            mContext.registerReceiver(mUsbDeviceReceiver, usbIntentFilter);

            IntentFilter volumeIntentFilter = new IntentFilter();
            volumeIntentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
            mContext.registerReceiver(mVolumeReceiver, volumeIntentFilter);
            mRegistered = true;
        }
    }

    /**
     * Returns the cached name unless no lookup has happened or a refresh is forced. A forced
     * refresh first clears the name to an empty string, so with no devices, a missing UsbManager
     * or an API level below LOLLIPOP the result is an empty string. Only the first device found is
     * used.
     */
    private String updateDeviceName(boolean isForceUpdate) {
        if (mCurrentUsbDevice == null || isForceUpdate) {
            mCurrentUsbDevice = "";
            final UsbManager manager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
            if (manager == null) {
                return "";
            }

            Iterator<UsbDevice> localIterator = manager.getDeviceList().values().iterator();
            while (localIterator.hasNext()) {
                UsbDevice device = localIterator.next();
                //LOLLIPOP以上では最初のデバイスの製品名を取得する
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mCurrentUsbDevice = NeUsbDeviceUtil.getExtProductName(device);
                    break;
                }
            }
        }
        return mCurrentUsbDevice;
    }

    public NeAudioDecoderFactory getAudioDecoderFactory() {
        return mAudioDecoderFactory;
    }

    public NeMediaSource getCurrentMediaSource() {
        return mEngine.getCurrentMediaSource();
    }

    /**
     * The engine reports -1 when it has no position, for example right after a seek or before
     * playback; the cached value fills that gap.
     */
    public long getCurrentPosition() {
        long position = mEngine.getCurrentPosition();
        return position == -1 ? mCachePosition:position;
    }

    /**
     * Any exception from the engine is turned into null.
     */
    public NeAudioFormat getDecodeFormat() {
        try {
            return mEngine.getDecodeFormat();
        } catch (Exception e) {
            return null;
        }
    }

    public String getDeviceName() {
        return updateDeviceName(false);
    }

    /**
     * Returns 0 when the engine has no metadata yet.
     */
    public long getDuration() {
        NeMetaData metaData = mEngine.getMetaData();
        if(metaData == null){
            return 0;
        }
        return metaData.getDurationMillSeconds();
    }

    public NeEqualizerSettings getEqualizer() {
        return mEqualizerAudioProcessNode.getSettings();
    }

    /**
     * Returns the music stream volume as a 0..1 fraction, or 0 when AudioManager is missing or the
     * maximum is 0. For example, volume 7 of a maximum 15 gives about 0.467.
     */
    public float getMasterVolume() {
        AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager == null) {
            return 0f;
        }
        int mMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if(mMax == 0)return 0;
        int mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return (float) mVolume / (float) mMax;
    }

    public NeMetaData getMetaData() {
        return mEngine.getMetaData();
    }

    public NeAudioFormat getOutputAudioFormat() {
        return mEngine.getOutputAudioFormat();
    }

    public NePlaybackState getPlaybackState() {
        return mEngine.getState();
    }

    public int getResamplingMode() {
        return mResamplingMode;
    }

    public boolean isDSDNative() {
        return mEngine.isDSDNative();
    }

    public boolean isDoPPlaying() {
        return mDoPPlaying;
    }

    public boolean isEqualizerEnabled() {
        return mEqualizerAudioProcessNode.isEnabled();
    }

    public boolean isLooping() {
        return mLooping;
    }

    public boolean isMultichannelOutput() {
        return mMultichannelOutput;
    }

    public boolean isPlaying() {
        if(mEngine == null) {
            return false;
        }
        return mEngine.getState().isPlaying();
    }

    /**
     * Any state other than STATE_UNINITIALIZE counts as prepared.
     */
    public boolean isPrepared() {
        return getPlaybackState() != NePlaybackState.STATE_UNINITIALIZE;
    }

    public boolean isUsbOutput() {
        if (mUsbAudioDevice == null) {
            return false;
        } else {
            return mUsbAudioDevice.isOpened();
        }
    }

    /**
     * Input data comes from the head of the chain before any processing; output data comes from
     * the tail after resampling or DSD conversion.
     */
    @Override
    public void onDataCallback(NeMonitoringDataAudioProcessNode callbackNode, NeAudioBuffer audioBuffer) {
        if (callbackNode == mMonitorInputNode) {
            if (mOnPlaybackDataListener != null) {
                mOnPlaybackDataListener.onPlaybackInputData(audioBuffer);
            }
        } else if (callbackNode == mMonitorOutputNode) {
            if (mOnPlaybackDataListener != null) {
                mOnPlaybackDataListener.onPlaybackOutputData(audioBuffer);
            }
        }
    }

    /**
     * Synchronous prepare: syncs volume, opens the source with a new decoder, attaches the
     * listener and prepares the engine, then sets a 5000 fade-in and a 5000 fade-out measured
     * against the track duration. DoP for the decoder is decided here from the current USB state,
     * so later USB changes take effect only on the next prepare.
     */
    public void prepare(NeMediaSource source) {
        try {
            mCachePosition = 0;
            setVolumeControl(getMasterVolume());
            NeAudioDecoder decoder;
            boolean doPPlaying = mDoPPlaying && isUsbOutput();
            if (mAudioDecoderFactory != null) {
                decoder = mAudioDecoderFactory.create();
            } else {
                decoder = createFFMpegDecoder(doPPlaying, mMultichannelOutput, mCheckDoPListener,mChannelListener);
            }

            decoder.open(source);
            mEngine.setEventListener(eventListener);
            mEngine.prepare(decoder);

            // A source without metadata is treated as having duration 0 for the fade-out.
            NeMetaData metaData = decoder.getMetaData();
            long duration = metaData != null ? metaData.getDurationMillSeconds() : 0;
            mFadeVolumeAudioProcessNode.setStartFadeIn(5000);
            mFadeVolumeAudioProcessNode.setStartFadeOut(5000,duration);

            setupRegister();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the source now but finishes engine preparation in the decoder's onInitialized
     * callback, delivered through the given handler. Errors reach the listener as -6 when open
     * fails, -2 when engine preparation throws, or the decoder's own code; the listener is called
     * without a null check. Unlike prepare, the volume is not synced here.
     */
    public void prepareAsync(final NeMediaSource source,Handler handler, final OnPrepareListener listener) {
        try {
            mCachePosition = 0;
            NeAudioDecoder decoder;
            boolean doPPlaying = mDoPPlaying && isUsbOutput();
            if (mAudioDecoderFactory != null) {
                decoder = mAudioDecoderFactory.create();
            } else {
                decoder = createFFMpegDecoder(doPPlaying, mMultichannelOutput, mCheckDoPListener,mChannelListener);
            }

            if(decoder.open(source) != 0){
                listener.onError(-6);
                return;
            }
            mEngine.setEventListener(eventListener);

            final NeAudioDecoder cDecoder = decoder;
            decoder.prepare(handler, new NeAudioDecoderPrepareListener() {
                @Override
                public void onError(int errorCode) {
                    listener.onError(errorCode);
                }
                @Override
                public void onInitialized() {
                    try {
                        mEngine.prepare(cDecoder);
                        NeMetaData metaData = cDecoder.getMetaData();
                        long duration = metaData != null ? metaData.getDurationMillSeconds() : 0;
                        mFadeVolumeAudioProcessNode.setStartFadeIn(5000);
                        mFadeVolumeAudioProcessNode.setStartFadeOut(5000, duration);

                        setupRegister();
                        listener.onInitialized();
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onError(-2);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unregisters receivers once and releases the engine; the released engine object is kept, so
     * the player needs reset before it can be prepared again.
     */
    public void release() {
        if (mRegistered) {
            mContext.unregisterReceiver(mUsbDeviceReceiver);
            mContext.unregisterReceiver(mVolumeReceiver);
            mRegistered = false;
        }

        mEngine.release();
        mEngine.setEventListener(null);
    }

    /**
     * Drops the current engine and its source for a new, unprepared engine, carrying over only the
     * looping flag; the caller must prepare again before playing.
     */
    public void reset() {
        mEngine.release();
        mEngine.setEventListener(null);
        mEngine = new NeAudioEngine();
        mEngine.setLooping(mLooping);

        setupRegister();
    }

    /**
     * With isResetDecoder true, re-prepares the current source at its current position and resumes
     * if it was playing; without a source the player is left reset and unprepared. With false it
     * restarts only the output path by stopping and starting again, which rebuilds the output
     * format and process chain with current settings.
     */
    @Deprecated
    public void restart(boolean isResetDecoder) {
        if (isResetDecoder) {
            if (!isPrepared()) {
                return;
            }

            boolean isPlaying = isPlaying();
            final long currentPosition = getCurrentPosition();
            // reuseSource is taken before reset, since reset releases the engine that holds the
            // current source.
            NeMediaSource source = mEngine.getCurrentMediaSource();
            if (source != null) {
                source = source.reuseSource();
            }
            reset();
            if (source != null) {
                final boolean cIsPlaying = isPlaying;
                prepareAsync(source,null, new OnPrepareListener() {
                    @Override
                    public void onError(int errorCode) {
                    }

                    public void onInitialized() {
                        smoothSeekTo(currentPosition);
                        if (cIsPlaying) {
                            setPlayWhenReady(true);
                        }
                    }
                });
            }
        } else {
            if (isPlaying()) {
                setPlayWhenReady(false);
                setPlayWhenReady(true);
            } else {
                return;
            }
        }
    }

    /**
     * Both seek methods store the target first so getCurrentPosition returns it while the engine
     * reports -1; seekTo passes false and smoothSeekTo passes true as the engine's smooth flag.
     */
    public void seekTo(long positionMs) {
        mCachePosition = positionMs;
        mEngine.seekTo(positionMs, false);
    }

    public void setAudioDecoderFactory(NeAudioDecoderFactory factory) {
        mAudioDecoderFactory = factory;
    }

    public void setAudioOutputFactory(NeAbstractAudioOutputFactory factory){
        mAudioOutputFactory = factory;
    }

    /**
     * Re-prepares the current source so the new DoP setting reaches the decoder.
     */
    public void setDoPPlaying(boolean enabled) {
        boolean oldDoPPlaying = mDoPPlaying;
        mDoPPlaying = enabled;
        restart(true);
    }

    public void setEqualizer(NeEqualizerSettings settings) {
        mEqualizerAudioProcessNode.setSettings(settings);
    }

    public void setEqualizerEnabled(boolean enabled) {
        mEqualizerAudioProcessNode.setEnabled(enabled);
    }

    public void setFadeInOut(boolean enabled) {
        mFadeVolumeAudioProcessNode.setEnabled(enabled);
    }

    /**
     * Stored as well as applied, because reset creates a new engine that must get the same looping
     * flag.
     */
    public void setLooping(boolean enabled) {
        mLooping = enabled;
        mEngine.setLooping(enabled);
    }

    /**
     * Applies the rate to playback first, then sets the music stream to mMax × rate truncated; for
     * a maximum of 15 and rate 0.5 the stream index becomes 7.
     */
    public void setMasterVolume(float rate) {
        setVolumeControl(rate);
        AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager == null) {
            return;
        }
        int mMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int mute = (int) (mMax * rate);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mute, 0);
    }

    /**
     * Setting the same value is a no-op; any change re-prepares the current source so formats are
     * chosen again under the new cap.
     */
    public void setMaxDacSamplingrate(int samplingrate) {
        if (mMaxDacSamplingrate == samplingrate) {
            return;
        }

        mMaxDacSamplingrate = samplingrate;
        restart(true);
    }

    /**
     * Does not restart anything; it takes effect on the next prepare for the decoder layout and on
     * the next start for the output channel count.
     */
    public void setMultichannelOutput(boolean enabled) {
        mMultichannelOutput = enabled;
    }

    /**
     * Queues the track to follow the current one. After the decoder initializes, its output format
     * is worked out with the current settings: if it equals the engine's current output format the
     * engine takes the decoder directly, otherwise it is kept in mNextDecoder so onFinishPlaying
     * rebuilds the engine. A null source, or a failed open, clears both queues.
     */
    public void setNextMediaSource(NeMediaSource source){
        try {
            if(source == null){
                mEngine.setNextDecoder(null);
                mNextDecoder = null;
                return;
            }

            NeAudioDecoder decoder;
            boolean doPPlaying = mDoPPlaying && isUsbOutput();
            if (mAudioDecoderFactory != null) {
                decoder = mAudioDecoderFactory.create();
            } else {
                decoder = createFFMpegDecoder(doPPlaying, mMultichannelOutput, mCheckDoPListener,mChannelListener);
            }

            if(decoder.open(source) != 0){
                mEngine.setNextDecoder(null);
                mNextDecoder = null;
                return;
            }

            final NeAudioDecoder cDecoder = decoder;
            final boolean cDoPPlaying = doPPlaying;
            // A null handler is passed, so the callback thread is whatever the decoder uses in
            // that case; decoder errors leave any earlier queue state unchanged.
            decoder.prepare(null, new NeAudioDecoderPrepareListener() {
                @Override
                public void onError(int errorCode) {
                }
                @Override
                public void onInitialized() {
                    NeAudioFormat inputFormat = cDecoder.decodeFormat();
                    if(inputFormat == null){
                        throw new RuntimeException("invalid decoder.");
                    }

                    boolean doPPlaying = cDoPPlaying && canDoPPlayingFormat(inputFormat);
                    // The literal 2 here matches DEFAULT_CHANNEL_NUM used elsewhere.
                    final int selectedChannels = isMultichannelOutput() ? inputFormat.getChannels() : 2;
                    NeAudioFormat outputFormat = createAudioConvertStrategy(new NeAudioConvertStrategyParams.Builder()
                            .withDoPPlaying(doPPlaying)
                            .withMaxDacSamplingrate(mMaxDacSamplingrate)
                            .withResamplingMode(mResamplingMode)
                            .withSelectedChannels(selectedChannels)
                            .withUsbAudioDevice(mUsbAudioDevice)
                            .build()).decisionOutputFormat(cDecoder.decodeFormat());

                    // With no fitting output format both queues keep their previous values.
                    if(outputFormat == null) return;
                    if(outputFormat.equals(mEngine.getOutputAudioFormat())){
                        mEngine.setNextDecoder(cDecoder);
                        mNextDecoder = null;
                    }else{
                        mEngine.setNextDecoder(null);
                        mNextDecoder = cDecoder;
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnPlaybackDataListener(OnPlaybackDataListener listener) {
        mOnPlaybackDataListener = listener;
    }

    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        mOnPlayerEventListener = listener;
    }

    /**
     * Waits up to five seconds for the play lock, and unlocks only when tryLock succeeded, because
     * unlocking a ReentrantLock the thread does not hold throws IllegalMonitorStateException. If
     * the wait is interrupted, the request is dropped.
     */
    public void setPlayWhenReady(boolean isPlaying) {
        try {
            boolean locked = mPlayLock.tryLock(5, TimeUnit.SECONDS);
            try {
                setPlayWhenReadyInternal(isPlaying);
            } finally {
                if (locked) {
                    mPlayLock.unlock();
                }
            }
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Same value is a no-op; any change re-prepares the current source so the strategy uses the
     * new mode.
     */
    public void setResamplingMode(int mode) {
        if (mResamplingMode == mode) {
            return;
        }

        mResamplingMode = mode;
        restart(true);
    }

    /**
     * Only stores the device; it is consulted at the next prepare, play start and volume change.
     */
    public void setUsbOutput(NeUsbAudioDevice audioDevice) {
        mUsbAudioDevice = audioDevice;
    }

    public void smoothSeekTo(long positionMs) {
        mCachePosition = positionMs;
        mEngine.seekTo(positionMs, true);
    }

    /**
     * True only when a device is set, opened and reports a volume control feature.
     */
    public boolean useUSBHardwareVolume(){
        if(mUsbAudioDevice == null)return false;
        if(!mUsbAudioDevice.isOpened())return false;
        return mUsbAudioDevice.hasVolumeControlFeature();
    }

    /**
     * Immutable snapshot of the settings a convert strategy needs, built with Builder. Fields a
     * Builder leaves unset stay 0, false or null; a rate cap of 0 is not
     * MAX_SAMPLINGRATE_UNLIMITED, so the default strategy would then drop every format with a
     * positive rate.
     */
    public static class NeAudioConvertStrategyParams {
        NeUsbAudioDevice getUsbAudioDevice() {
            return  mUsbAudioDevice;
        }

        private NeUsbAudioDevice mUsbAudioDevice;
        private int mResamplingMode;
        private boolean mDoPPlaying;
        private int mMaxDacSamplingrate;
        private int mSelectedChannels;
        private NeAudioConvertStrategyParams(Builder builder) {
            this.mUsbAudioDevice = builder.mUsbAudioDevice;
            this.mResamplingMode = builder.mResamplingMode;
            this.mDoPPlaying = builder.mDoPPlaying;
            mMaxDacSamplingrate = builder.mMaxDacSamplingrate;
            mSelectedChannels = builder.mSelectedChannels;
        }

        public int getMaxDacSamplingrate(){
            return  mMaxDacSamplingrate;
        }

        public int getResamplingMode(){
            return  mResamplingMode;
        }

        public int getSelectedChannels(){
            return  mSelectedChannels;
        }

        public boolean isDoPPlaying(){
            return  mDoPPlaying;
        }

        public static final class Builder {
            private NeUsbAudioDevice mUsbAudioDevice;
            private int mResamplingMode;
            private boolean mDoPPlaying;
            private int mMaxDacSamplingrate;
            private int mSelectedChannels;

            public Builder() {
            }

            private Builder(Builder other) {
                this.mUsbAudioDevice = other.mUsbAudioDevice;
                this.mResamplingMode = other.mResamplingMode;
                this.mDoPPlaying = other.mDoPPlaying;
                mMaxDacSamplingrate = other.mMaxDacSamplingrate;
                mSelectedChannels = other.mSelectedChannels;
            }

            /**
             * Each build copies the Builder's current fields, so later changes to the Builder do
             * not affect params already built.
             */
            public NeAudioConvertStrategyParams build(){
                return new NeAudioConvertStrategyParams(this);
            }

            public Builder withDoPPlaying(boolean doPPlaying) {
                this.mDoPPlaying = doPPlaying;
                return this;
            }

            public Builder withMaxDacSamplingrate(int maxDacSamplingrate) {
                this.mMaxDacSamplingrate= maxDacSamplingrate;
                return this;
            }

            public Builder withResamplingMode(int resamplingMode) {
                this.mResamplingMode = resamplingMode;
                return this;
            }

            public Builder withSelectedChannels(int selectedChannels) {
                this.mSelectedChannels = selectedChannels;
                return this;
            }

            public Builder withUsbAudioDevice(NeUsbAudioDevice usbAudioDevice) {
                this.mUsbAudioDevice = usbAudioDevice;
                return this;
            }
        }
    }

    /**
     * Called from the audio processing path with buffers from the input and output monitor nodes.
     */
    public interface OnPlaybackDataListener {
        void onPlaybackInputData(NeAudioBuffer dataBuffer);
        void onPlaybackOutputData(NeAudioBuffer dataBuffer);
    }

    public interface OnPlayerEventListener {
        void onChangeMetaData(NeMediaPlayer mediaPlayer, NeMetaData metaData);

        void onChangeVolumeListener(NeMediaPlayer mediaPlayer, float volume);

        void onLoop(NeMediaPlayer mediaPlayer);

        void onNextPlaying(NeMediaPlayer mediaPlayer, NeMetaData metaData);

        void onPlaybackCompleted(NeMediaPlayer mediaPlayer);

        void onPlaybackStateChanged(NeMediaPlayer mediaPlayer, NePlaybackState state);

        /**
         * The smooth argument receives the engine's isSeeking flag from position events.
         */
        void onSeekChanged(NeMediaPlayer mediaPlayer, long position, boolean smooth);
    }

    /**
     * onError gets -6 when the source fails to open, -2 when engine preparation throws, or a code
     * from the decoder.
     */
    public interface OnPrepareListener {
        void onError(int errorCode);
        void onInitialized();
    }
}
