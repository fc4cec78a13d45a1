/*
 * Wraps UsbAudioManager for the player, sending every device, audio and volume call through
 * UsbAudioManager.getInstance() while adding format matching and HID-event relaying on top.
 * Formats are converted in two directions: findAudioFormat picks the first device-reported
 * UsbAudioFormat that equals a requested NeAudioFormat, and toAudioFormat turns each reported
 * format into an NeAudioFormat for getSupportedAudioFormatList. open must come before the audio
 * calls, since it opens the manager and registers mUsbReceiver, and close undoes both. Between
 * them, openAudio, writeBuffer and closeAudio drive one playback stream, and mRegisteredEvent is
 * the only state this class keeps itself.
 */
package jp.co.zenratix.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.usbaudio.UsbAudioManager;
import jp.co.zenratix.usbaudio.gen.NeUsbAudioFormat;
import jp.co.zenratix.usbaudio.gen.NeUsbChannelConfig;
import jp.co.zenratix.usbaudio.gen.NeUsbHidUsageId;
import jp.co.zenratix.usbaudio.gen.UsbAudioFormat;

/**
 * USBオーディオデバイスを扱うクラスです。
 */
public class NeUsbAudioDevice {
    static {
        System.loadLibrary("");
    }
    private static final String TAG = NeUsbAudioDevice.class.getSimpleName();
    private static final boolean DLOG = false;

    /**
     * True while mUsbReceiver is registered with LocalBroadcastManager; open sets it and close
     * clears it, so repeated open calls register the receiver only once and close never
     * unregisters a receiver that is not registered.
     */
    private boolean mRegisteredEvent = false;

    /**
     * フォーマットを検索します。
     * @param af フォーマット
     * @return 一致するフォーマット。見つからなければ null
     */
    private synchronized UsbAudioFormat findAudioFormat(NeAudioFormat af) {
        UsbAudioFormat audioFormat = null;
        UsbAudioManager usbAudioManager = UsbAudioManager.getInstance();
        List<UsbAudioFormat> audioFormatList = usbAudioManager.getSupportedAudioFormatList();

        // Scans the manager's list in order and returns the first entry whose bit resolution,
        // channel count, sampling rate and sub-slot size all equal the request and whose encoding
        // is PCM; any mismatch skips to the next entry, and an empty list or no match leaves the
        // result null. The method is synchronized on this instance.
        for (int i = 0; i < audioFormatList.size(); ++i) {
            UsbAudioFormat tempFormat = audioFormatList.get(i);

            if (tempFormat.getBitResolution() != af.getBitCount()) {
                continue;
            }
            if (tempFormat.getChannels() != af.getChannels()) {
                continue;
            }
            if (tempFormat.getEncodingType() != NeUsbAudioFormat.NEUSB_AUDIO_FORMAT_PCM.swigValue()) {
                continue;
            }
            if (tempFormat.getSamplingRate() != af.getSamplingRate()) {
                continue;
            }
            if (tempFormat.getSubSlotSize() != af.getSubSlotSize()) {
                continue;
            }

            // 見つかった
            audioFormat = tempFormat;
            break;
        }
        return audioFormat;
    }

    /**
     * Converts one device-reported format into an NeAudioFormat, or returns null when the encoding
     * is not PCM or the bit resolution is not 8, 16, 24 or 32; getSupportedAudioFormatList drops
     * those null results.
     */
    private static NeAudioFormat toAudioFormat(UsbAudioFormat audioFormat) {

        // チャンネルレイアウトに変換
        int channels = toChannelLayout(audioFormat.getChannelConfig());
        // The layout comes from the config bitmask shifted left by two (a config of 3 gives 12);
        // only when that shift yields 0, as for a config of 0, is the layout picked from the plain
        // channel count instead. Counts other than 1, 2, 4, 6 and 8 match no case and leave the
        // layout at 0.
        if (channels == 0) {
            switch(audioFormat.getChannels()) {
                case 1:         // モノラル
                    channels = 16;
                    break;
                case 2:         // ステレオ
                    channels = 12;
                    break;
                case 4:         // 4チャンネル
                    channels = 204;
                    break;
                case 6:         // 5.1チャンネル
                    channels = 252;
                    break;
                case 8:         // 7.1チャンネル
                    channels = 6396;
                    break;
            }

        }


        // サンプルフォーマットに変換
        int sampleFormat = 0;
        // Bit resolution is mapped to the sample-format code passed to NeAudioFormat, e.g. 16 bits
        // gives 2 and 24 bits gives 1001; the PCM check comes first, so non-PCM entries are
        // rejected whatever their resolution.
        if (audioFormat.getEncodingType() == NeUsbAudioFormat.NEUSB_AUDIO_FORMAT_PCM.swigValue()) {
            switch (audioFormat.getBitResolution()) {
                case 8:
                    sampleFormat = 3;
                    break;
                case 16:
                    sampleFormat = 2;
                    break;
                case 24:
                    sampleFormat = 1001;
                    break;
                case 32:
                    sampleFormat = 1002;
                    break;
                default:
                    return null;
            }
        }
        else {
            return null;
        }
        // Sampling rate and sub-slot size are copied unchanged from the device format.
        return new NeAudioFormat(
                audioFormat.getSamplingRate(),
                channels,
               sampleFormat,
                audioFormat.getSubSlotSize()
        );
    }

    /**
     * Shifts the USB channel-config bitmask left by two bits, so every set bit moves two places
     * up: 1 becomes 4 and 3 becomes 12.
     */
    private static int toChannelLayout(int channelConfig) {
        return channelConfig << 2;
    }

    /**
     * Exposes the native channel-config enum values as plain int constants for callers of this
     * class.
     */
    public static class ChannelConfig {
        public static final int FRONT_LEFT = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_FRONT_LEFT.swigValue();
        public static final int FRONT_RIGHT = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_FRONT_RIGHT.swigValue();
        public static final int FRONT_CENTER = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_FRONT_CENTER.swigValue();
        public static final int LOW_FREQUENCY_EFFECTS = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_LOW_FREQUENCY_EFFECTS.swigValue();
        public static final int BACK_LEFT = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_BACK_LEFT.swigValue();
        public static final int BACK_RIGHT = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_BACK_RIGHT.swigValue();
        public static final int FRONT_LEFT_OF_CENTER = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_FRONT_LEFT_OF_CENTER.swigValue();
        public static final int FRONT_RIGHT_OF_CENTER = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_FRONT_RIGHT_OF_CENTER.swigValue();
        public static final int BACK_CENTER = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_BACK_CENTER.swigValue();
        public static final int SIDE_LEFT = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_SIDE_LEFT.swigValue();
        public static final int SIDE_RIGHT = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_SIDE_RIGHT.swigValue();
        public static final int TOP_CENTER = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_TOP_CENTER.swigValue();
        public static final int TOP_FRONT_LEFT = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_TOP_FRONT_LEFT.swigValue();
        public static final int TOP_FRONT_CENTER = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_TOP_FRONT_CENTER.swigValue();
        public static final int TOP_FRONT_RIGHT = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_TOP_FRONT_RIGHT.swigValue();
        public static final int TOP_BACK_LEFT = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_TOP_BACK_LEFT.swigValue();
        public static final int TOP_BACK_CENTER = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_TOP_BACK_CENTER.swigValue();
        public static final int TOP_BACK_RIGHT = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_TOP_BACK_RIGHT.swigValue();
        public static final int TOP_FRONT_LEFT_OF_CENTER = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_TOP_FRONT_LEFT_OF_CENTER.swigValue();
        public static final int TOP_FRONT_RIGHT_OF_CENTER = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_TOP_FRONT_RIGHT_OF_CENTER.swigValue();
        public static final int LEFT_LOW_FREQUENCY_EFFECTS = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_LEFT_LOW_FREQUENCY_EFFECTS.swigValue();
        public static final int RIGHT_LOW_FREQUENCY_EFFECTS = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_RIGHT_LOW_FREQUENCY_EFFECTS.swigValue();
        public static final int TOP_SIDE_LEFT = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_TOP_SIDE_LEFT.swigValue();
        public static final int TOP_SIDE_RIGHT = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_TOP_SIDE_RIGHT.swigValue();
        public static final int BOTTOM_CENTER = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_BOTTOM_CENTER.swigValue();
        public static final int BACK_LEFT_OF_CENTER = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_BACK_LEFT_OF_CENTER.swigValue();
        public static final int BACK_RIGHT_OF_CENTER = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_BACK_RIGHT_OF_CENTER.swigValue();
        public static final int RAW_DATA = NeUsbChannelConfig.NEUSB_CHANNEL_CONFIG_RAW_DATA.swigValue();
    }

    /**
     * Int values of the native HID usage enum, for comparing with the EXTRA_USAGE_ID extra that
     * mUsbReceiver forwards.
     */
    public static class HIDEvent {
        public static final int HID_PLAY                        = NeUsbHidUsageId.NEUSB_HID_PLAY.swigValue();
        public static final int HID_PAUSE                       = NeUsbHidUsageId.NEUSB_HID_PAUSE.swigValue();
        public static final int HID_FAST_FORWARD                = NeUsbHidUsageId.NEUSB_HID_FAST_FORWARD.swigValue();
        public static final int HID_REWIND                      = NeUsbHidUsageId.NEUSB_HID_REWIND.swigValue();
        public static final int HID_SCAN_NEXT_TRACK             = NeUsbHidUsageId.NEUSB_HID_SCAN_NEXT_TRACK.swigValue();
        public static final int HID_SCAN_PREVIOUS_TRACK         = NeUsbHidUsageId.NEUSB_HID_SCAN_PREVIOUS_TRACK.swigValue();
        public static final int HID_STOP                        = NeUsbHidUsageId.NEUSB_HID_STOP.swigValue();
        public static final int HID_PLAY_PAUSE                  = NeUsbHidUsageId.NEUSB_HID_PLAY_PAUSE.swigValue();
        public static final int HID_MUTE                        = NeUsbHidUsageId.NEUSB_HID_MUTE.swigValue();
        public static final int HID_VOLUME_INCREMENT            = NeUsbHidUsageId.NEUSB_HID_VOLUME_INCREMENT.swigValue();
        public static final int HID_VOLUME_DECREMENT            = NeUsbHidUsageId.NEUSB_HID_VOLUME_DECREMENT.swigValue();
    }

    /**
     * HID イベントを通知するアクション
     */
    public static final String ACTION_HID_EVENT = "jp.co.zenratix.player.NeUsbAudioDevice.ACTION_HID_EVENT";
    // HIDイベントのインテントに使用するエキストラ
    public static final String EXTRA_USAGE_ID = "jp.co.zenratix.player.NeUsbAudioDevice.EXTRA_USAGE_ID";
    public static final String EXTRA_STATUS = "jp.co.zenratix.player.NeUsbAudioDevice.EXTRA_STATUS";

    /**
     * Relays the UsbAudioManager HID event broadcast to local listeners: it rebuilds the intent
     * under this class's ACTION_HID_EVENT and copies the usage ID and status into EXTRA_USAGE_ID
     * and EXTRA_STATUS, with 0 used for any extra that is absent. Intents with a null or different
     * action are ignored.
     */
    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null)
                return;

            if ("jp.co.zenratix.usbaudio.UsbAudioManager.ACTION_HID_EVENT".equals(action)) {
                Intent intent2 = new Intent();
                intent2.setAction(ACTION_HID_EVENT);
                intent2.putExtra(EXTRA_USAGE_ID,
                        intent.getIntExtra("jp.co.zenratix.usbaudior.UsbAudioManager.EXTRA_USAGE_ID", 0));
                intent2.putExtra(EXTRA_STATUS,
                        intent.getIntExtra("jp.co.zenratix.usbaudio.UsbAudioManager.EXTRA_STATUS", 0));
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(intent2);
            }
        }
    };

    /**
     * USBデバイスをオープンし、HIDイベントの受信を登録します。
     * @param context コンテキスト
     * @param device 接続されたUSBデバイス
     */
    public void open(Context context, UsbDevice device) {
        // The manager is opened on every call, even when the receiver is already registered.
        UsbAudioManager.getInstance().open(context, device);

        // Without this guard, a second open before close would register mUsbReceiver a second
        // time.
        if (!mRegisteredEvent) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("jp.co.zenratix.usbaudio.UsbAudioManager.ACTION_HID_EVENT");

            // イベント通知の登録
            LocalBroadcastManager.getInstance(context).registerReceiver(
                    mUsbReceiver, filter);

            mRegisteredEvent = true;
        }
    }

    /**
     * USBデバイスとの関係を閉じます。
     */
    public void close(Context context) {
        // The receiver is unregistered before the manager is closed, and the flag is reset so that
        // a later open registers it again.
        if (mRegisteredEvent == true) {
            LocalBroadcastManager.getInstance(context)
                    .unregisterReceiver(mUsbReceiver);

            mRegisteredEvent = false;
        }

        UsbAudioManager.getInstance().close();
    }

    /**
     * ボリューム調整機能を持っているか判定します。
     * @return ボリューム調整機能を持っていればtrue
     */
    public boolean hasVolumeControlFeature() {
        return UsbAudioManager.getInstance().hasVolumeControlFeature();
    }

    /**
     * フォーマットを指定してオーディオを開きます。
     * @param format フォーマット
     */
    void openAudio(NeAudioFormat format) {
        // An unmatched format fails with IllegalArgumentException before the manager is touched;
        // this overload passes 0 as the channels argument.
        UsbAudioFormat uf = findAudioFormat(format);
        if (uf == null) {
            throw new IllegalArgumentException("invalid format.");
        }

        UsbAudioManager.getInstance().openAudio(uf, 0);
    }

    /**
     * フォーマットを指定してオーディオを開きます。
     * @param format フォーマット
     */
    void openAudio(NeAudioFormat format, int channels) {
        // Matches the format the same way as the single-argument overload, but passes the caller's
        // channels value to the manager unchanged.
        UsbAudioFormat uf = findAudioFormat(format);
        if (uf == null) {
            throw new IllegalArgumentException("invalid format.");
        }

        UsbAudioManager.getInstance().openAudio(uf, channels);
    }

    /**
     * オーディオを閉じます。
     */
    void closeAudio() {
        UsbAudioManager.getInstance().closeAudio();
    }

    /**
     * オーディオが開いているか判定します。
     * @return 開いていればtrue
     */
    boolean isAudioTrackOpened() {
        return UsbAudioManager.getInstance().isAudioTrackOpened();
    }

    /**
     * データパケットに書き込みを行います。
     * @param array バッファ
     * @param offset 位置
     * @param count サイズ
     */
    void writeBuffer(ByteBuffer array, int offset, int count) {
        // The final false is passed on every write; offset and count are forwarded as given, with
        // no check against the buffer's size.
        UsbAudioManager.getInstance().writeBuffer(array, offset, count, false);
    }

    /**
     * リモートコントロール受信指定
     * @param format フォーマット
     * @return 成功すればtrue
     */
    public boolean setReceiveHIDEvent(NeAudioFormat format) {
        // The HID receive request is tied to the USB interface number of the matched format; when
        // no reported format matches, false is returned without calling the manager.
        UsbAudioFormat f = findAudioFormat(format);
        if (f == null) {
            return false;
        }

        return UsbAudioManager.getInstance().setReceiveHIDEvent(f.getInterfaceNumber());
    }
    /**
     * サポートされているフォーマットのリストを返します。
     * @return フォーマットのリスト
     */
    List<NeAudioFormat> getSupportedAudioFormatList() {
        // Builds a new list on each call, in the manager's order, skipping entries that
        // toAudioFormat rejects; an empty manager list gives an empty result, never null.
        List<NeAudioFormat> audioFormatList = new ArrayList<>();

        List<UsbAudioFormat> usbAudioFormatList = UsbAudioManager.getInstance()
                .getSupportedAudioFormatList();
        final int size = usbAudioFormatList.size();

        for (int i = 0; i < size; ++i) {
            NeAudioFormat nf = toAudioFormat(usbAudioFormatList.get(i));
            if (nf == null) {
                continue;
            }

            audioFormatList.add(nf);
        }
        return audioFormatList;
    }

    /**
     * 指定された値がサポートされているか判定します。
     * @param format フォーマット
     * @return サポートされていればtrue
     */
    public boolean isSupportedFormat(NeAudioFormat format) {
        // Uses the same five-field match as openAudio, so a format accepted here will not make
        // openAudio throw as long as the manager's list stays the same.
        return findAudioFormat(format) != null;
    }

    /**
     * 音量を返します。
     * @return 音量
     * @see #setVolume(float)
     */
    public float getVolume() {
        return UsbAudioManager.getInstance().getVolume();
    }
    /**
     * ボリュームを設定します。
     * @param volume ボリューム
     * @see #getVolume()
     */
    public void setVolume(float volume) {
        UsbAudioManager.getInstance().setVolume(volume);
    }

    /**
     * オープンしているかを判定します。
     * @return オープンしているとtrue
     * @see #open(Context, UsbDevice)
     */
    public boolean isOpened() {
        return UsbAudioManager.getInstance().isOpened();
    }


    /**
     * 転送が可能なバッファの最大サイズを返します。
     * @param format 再生フォーマット
     * @return 最大サイズ
     */
    int getMaxPrepareBufferSize(UsbAudioFormat format) {
        // Unlike the other methods here, this takes the native UsbAudioFormat directly rather than
        // an NeAudioFormat.
        return UsbAudioManager.getInstance().getMaxPrepareBufferSize(format);
    }

    /**
     * 再生で推奨されているバッファサイズを返します。
     * @return バッファサイズ
     * @see #openAudio(NeAudioFormat)
     */
    int getAudioBufferSize() {
        return UsbAudioManager.getInstance().getAudioBufferSize();
    }

}
