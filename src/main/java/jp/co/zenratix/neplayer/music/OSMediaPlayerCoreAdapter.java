/*
 * Plays tracks through the platform MediaPlayer while a separate decoder thread follows the
 * player's position and feeds decoded audio to the event listener. playFromMedia loads a track by
 * preparing the player and opening the decoder on the same path. play starts both, and pause, stop
 * and release stop the decoder thread before touching the player. Gapless continuation uses a
 * second prepared player chained with setNextMediaPlayer; the completion listener promotes it to
 * current, moves the pending track to current and reopens the decoder for it. mCurrentMusic acts
 * as the loaded-track flag: play, stop and pause report error -6 and return while it is null, and
 * seekTo returns silently.
 */
package jp.co.zenratix.neplayer.music;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaMetadataCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.player.NeAudioBuffer;
import jp.co.zenratix.player.NeEqualizerSettings;
import jp.co.zenratix.player.NeFFMpegAudioDecoder;
import jp.co.zenratix.player.NeFileMediaSource;

/**
 * OS標準のオーディオプレイヤー再生アダプター.
 */
public class OSMediaPlayerCoreAdapter implements PlayerCoreAdapter {
    private static final String TAG = OSMediaPlayerCoreAdapter.class.getSimpleName();

    private Context mAppContext;

    private boolean mIsPreparing = false;
    /**
     * Last volume fraction stored by updateSettings or read from the system music stream; null
     * until one of those happens.
     */
    private Float mVolume = null;
    /**
     * Snapshot of the last applied settings, built through the builder; updateSettings compares
     * its volume with the incoming one to decide whether to touch the system stream.
     */
    private MediaPlayerSetting mCurrentSettings;

    /**
     * Player for the current track; it is replaced by the staged next player when a track
     * completes, so other code must not hold on to an old reference.
     */
    private MediaPlayer mMediaPlayer;

    private EventListener mEventListener;

    /**
     * デコーダースレッドの管理.
     */
    public static class MediaDataRetriever {
        /**
         * Running decode thread, or null; play starts a thread only when this is null, and pause
         * resets it after cancelling.
         */
        private DecodeThread mThread;

        public MediaDataRetriever() {
        }

        /**
         * Loops until cancelled or until a decode call returns a negative result. Each pass seeks
         * the decoder to the player's position, decodes into one reused buffer and hands that same
         * buffer to the listener as both input and output data.
         */
        public static class DecodeThread extends Thread {
            private final MediaPlayer mMediaPlayer;
            private final NeFFMpegAudioDecoder mDecoder;
            private final EventListener mEventListener;
            /**
             * volatile so that the flag written by another thread in setCancel is seen by the loop
             * on its next check.
             */
            private volatile boolean mCancel;

            DecodeThread(MediaPlayer mediaPlayer, NeFFMpegAudioDecoder decoder, EventListener listener) {
                mMediaPlayer = mediaPlayer;
                mDecoder = decoder;
                mEventListener = listener;
            }

            @Override
            public void run() {
                final MediaPlayer mediaPlayer = mMediaPlayer;
                final NeFFMpegAudioDecoder decoder = mDecoder;
                final EventListener listener = mEventListener;
                final NeAudioBuffer snd = new NeAudioBuffer(new NeAudioBuffer(ByteBuffer.allocateDirect(0), decoder.decodeFormat(), 0, 0));
                while (!mCancel) {
                    snd.clearBuffer();
                    // Re-seeking on every pass keeps decoded data aligned with what the player is
                    // sounding; for example, with the player at 12340 ms the decoder is given
                    // 12340 before decoding.
                    final int position = mediaPlayer.getCurrentPosition();
                    decoder.seekTo(position);
                    final int result = decoder.decode(snd);
                    if (result < 0) break;

                    // The sleep paces the loop at about one pass per 10 ms plus decode time; an
                    // interrupt is only printed and does not end the loop, so stopping relies on
                    // the cancel flag.
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    listener.onInputData(snd);
                    listener.onOutputData(snd);
                }
            }

            public void setCancel() {
                mCancel = true;
            }
        }

        public void open(Context context, File file, Music music) throws FileNotFoundException {
            mDecoder = NeFFMpegAudioDecoder.create(-1, -1, 4, -1, false, null, null);
            final NeFileMediaSource src = new NeFileMediaSource(file);
            mDecoder.open(src);
        }

        private NeFFMpegAudioDecoder mDecoder;

        /**
         * Stops the decode thread first so that it no longer reads from the decoder, then closes
         * the decoder if one has been opened.
         */
        public void close(Context context) {
            pause();
            if (mDecoder != null) {
                mDecoder.close();
            }
        }

        public void play(MediaPlayer mediaPlayer, EventListener listener) {
            if (mThread != null) {
                return;
            }
            mThread = new DecodeThread(mediaPlayer, mDecoder, listener);
            mThread.start();
        }

        /**
         * Sets the cancel flag and waits up to 5 seconds for the thread to end. The reference is
         * cleared afterwards even if the wait was interrupted or ran out, so a later play starts a
         * fresh thread; with no thread running it does nothing.
         */
        public void pause() {
            if (mThread != null) {
                try {
                    mThread.setCancel();
                    mThread.join(5000);
                } catch (InterruptedException e) {
                    LogExt.printStackTrace(e);
                }
            } else {
                return;
            }
            mThread = null;
        }
    }

    private MediaDataRetriever mMediaDataRetriever;

    /**
     * 次の曲をセットする.
     *
     * @param url URL
     */
    @Override
    public boolean setNextMusic(@NonNull String url, @NonNull MediaMetadataCompat metadata) {
        // The next player is prepared synchronously so it is ready for chaining. It is attached to
        // the current player before any earlier staged player is released; on failure only this
        // new player is released and false is returned, leaving an earlier staged track in place.
        MediaPlayer nextMediaPlayer = new MediaPlayer();
        try {
            nextMediaPlayer.setDataSource(url);
            nextMediaPlayer.prepare();
            mMediaPlayer.setNextMediaPlayer(nextMediaPlayer);
            if (mNextMediaPlayer != null) {
                mNextMediaPlayer.release();
            }
            mNextMediaPlayer = nextMediaPlayer;
            // The staged track is looked up in the library by the metadata's media id; the
            // completion listener later promotes it to the current track.
            mNextMusic = MusicLibrary.getInstance().getMusic(metadata.getDescription().getMediaId());
            return true;
        } catch (IOException e) {
            LogExt.printStackTrace(e);
            nextMediaPlayer.release();
            return false;
        }
    }

    private MediaPlayer mNextMediaPlayer;
    private Music mNextMusic = null;
    private Music mCurrentMusic = null;
    /**
     * With a staged player, that player becomes current and gets this adapter's listeners, which
     * were set only on the finished one. The decoder is closed before the finished player is
     * released, then reopened on the new track's URL as a file path.
     */
    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mNextMediaPlayer != null) {
                mMediaPlayer = mNextMediaPlayer;
                mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
                mMediaPlayer.setOnErrorListener(mOnErrorListener);
                mNextMediaPlayer = null;
                mCurrentMusic = mNextMusic;
                mNextMusic = null;

                mMediaDataRetriever.close(mAppContext);
                mp.release();
                try {
                    mMediaDataRetriever.open(mAppContext, new File(mCurrentMusic.getUrl()), mNextMusic);
                    mMediaDataRetriever.play(mMediaPlayer, mEventListener);

                    mEventListener.onNextPlaying();
                } catch (FileNotFoundException e) {
                    LogExt.printStackTrace(e);
                    // A failed decoder open clears the current track and reports error -1, while
                    // the promoted player stays as the current player.
                    mCurrentMusic = null;
                    mEventListener.onPlaybackError(-1);
                }

            } else {
                // Without a staged track, playback rewinds to the start and pauses, which also
                // stops the decode thread and reports the new state.
                seekTo(0);
                pause();
            }
        }
    };
    /**
     * Reports error -2 and returns false, which under MediaPlayer's contract marks the error as
     * unhandled so the completion listener is called next.
     */
    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mEventListener.onPlaybackError(-2);
            return false;
        }
    };

    /**
     * コンストラクタ.
     *
     * @param context アプリケーションコンテキスト
     */
    public OSMediaPlayerCoreAdapter(Context context, @NonNull MediaPlayerSetting settings, EventListener listener) {
        // Keeping only the application context avoids holding the caller's context for the
        // adapter's lifetime.
        mAppContext = context.getApplicationContext();
        mEventListener = listener;
        mCurrentSettings = MediaPlayerSetting.newBuilder(settings).build();

        mMediaPlayer = new MediaPlayer();
        // mCurrentSettings is already set here, so the updateSettings call below compares the
        // incoming volume against a snapshot of the same settings.
        mMediaDataRetriever = new MediaDataRetriever();

        // 再生設定を更新
        updateSettings(settings);
    }

    @Override
    public boolean isManaged() {
        return false;
    }

    @Override
    public int getType() {
        return 4;
    }

    /**
     * 再生設定を更新する.
     */
    @Override
    public void updateSettings(@NonNull MediaPlayerSetting settings) {
        // Looping is applied only while a track is loaded, and only when it differs from the
        // player's current flag.
        if (mCurrentMusic != null) {
            final boolean prevLoop = mMediaPlayer.isLooping();
            final boolean nextLoop = settings.isLooping();
            if (nextLoop != prevLoop) {
                mMediaPlayer.setLooping(settings.isLooping());
            }
        }

        // The system stream is changed only when the requested volume differs from the stored
        // setting; the cached fraction and the snapshot are replaced either way.
        if (settings.getVolume() != mCurrentSettings.getVolume()) {
            setMasterVolume(settings.getVolume());
        }
        mVolume = settings.getVolume();
        mCurrentSettings = MediaPlayerSetting.newBuilder(settings).build();
    }

    /**
     * Loads a track without starting it. The decoder is closed first so its thread stops before
     * reset returns the player to the idle state that setDataSource needs, and prepare blocks
     * until the source is ready. The same URL is opened as a local file for the decoder, and
     * mCurrentMusic is set only after every step succeeds, followed by state 6 and onInitialized.
     */
    private void playMusic(@NonNull String url, @NonNull MediaMetadataCompat metadata, @NonNull Music music) {
        try {
            mMediaDataRetriever.close(mAppContext);
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepare();
            mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
            mMediaPlayer.setOnErrorListener(mOnErrorListener);
            final File file = new File(url);
            mMediaDataRetriever.open(mAppContext, file, music);
            mCurrentMusic = music;
            // 再生状態を更新
            mEventListener.onChangeState(6);
            mEventListener.onInitialized();
        } catch (IOException e) {
            // Any IOException, including a missing file from the decoder open, leaves no current
            // track and reports error -6.
            mCurrentMusic = null;
            mEventListener.onPlaybackError(-6);
        }
    }

    /**
     * 音楽を再生する.
     *
     * @param url      URL
     * @param metadata メタ情報
     * @param music    曲情報
     */
    @Override
    public void playFromMedia(@NonNull String url, @NonNull MediaMetadataCompat metadata, @NonNull Music music) {
        // 音楽を再生する
        playMusic(url, metadata, music);
    }

    /**
     * 再生位置をセットする.
     */
    @Override
    public void setStartPosition() {
        // Seeks the player directly, with no loaded-track check and no seek notification, unlike
        // seekTo.
        mMediaPlayer.seekTo(0);
    }

    /**
     * 再生を開始.
     */
    @Override
    public void play() {
        // The player starts before the decode thread that follows its position; the reported state
        // is then read back through getPlaybackState, for example 3 when the player reports
        // playing.
        if (mCurrentMusic == null) {
            mEventListener.onPlaybackError(-6);
            return;
        }
        // デバイスの状態を更新
        PlayerCoreUtil.updateDeviceName(mAppContext, true);
        // 再生する
        mMediaPlayer.start();
        mMediaDataRetriever.play(mMediaPlayer, mEventListener);
        // 再生状態を更新
        mEventListener.onChangeState(getPlaybackState());
    }

    /**
     * 停止.
     */
    @Override
    public void stop() {
        // The decode thread is stopped before the player. The player is prepared again right after
        // stop because MediaPlayer must be prepared before it can start or seek again; if that
        // fails, the track is cleared, but state 1 is still reported.
        if (mCurrentMusic == null) {
            mEventListener.onPlaybackError(-6);
            return;
        }
        // 停止する
        mMediaDataRetriever.pause();
        mMediaPlayer.stop();
        try {
            mMediaPlayer.prepare();
        } catch (IOException e) {
            LogExt.printStackTrace(e);
            mCurrentMusic = null;
        }
        // 再生状態を更新
        mEventListener.onChangeState(1);
    }

    /**
     * 一時停止.
     */
    @Override
    public void pause() {
        // Stops the decode thread, pauses the player and reports the state read back from it,
        // which is 2 once the player no longer reports playing.
        if (mCurrentMusic == null) {
            mEventListener.onPlaybackError(-6);
            return;
        }
        mMediaDataRetriever.pause();
        mMediaPlayer.pause();
        // 再生状態を更新
        mEventListener.onChangeState(getPlaybackState());
    }

    /**
     * 再生位置をセット.
     *
     * @param position 再生位置ミリ秒
     */
    @Override
    public void seekTo(long position) {
        // Ignored with no loaded track. The long position is narrowed to int milliseconds for the
        // player, and the listener gets the position the player reports after seeking, not the
        // requested value.
        if (mCurrentMusic == null) {
            return;
        }
        mMediaPlayer.seekTo((int) position);
        mEventListener.onSeekChanged(mMediaPlayer.getCurrentPosition());
    }

    /**
     * 次の曲を再生する.
     */
    @Override
    public void next() {
        // OSPlayerはリスナーで次の曲を再生するので、ここでの処理は不要
    }

    /**
     * 前の曲を再生する.
     */
    @Override
    public void previos() {
    }

    /**
     * 早送り.
     */
    @Override
    public void stepForward() {

    }

    /**
     * 巻き戻し.
     */
    @Override
    public void stepRewing() {

    }

    /**
     * 再生情報を取得.
     *
     * @return 再生情報
     */
    @NonNull
    @Override
    public MusicPlayInfo getMusicPlayInfo() {
        // Input and output both mirror the loaded track's sampling rate and bit depth with 2
        // channels. With nothing loaded they are 44100 Hz, 16 bits and 2 channels, and DSD native
        // playback and LHDC are always reported off.
        final MusicPlayInfo info = new MusicPlayInfo();
        // デバイス名を更新
        final String deviceName = PlayerCoreUtil.getDeviceName(mAppContext);
        info.setDeviceName(deviceName);
        if (mCurrentMusic != null) {
            // 入力情報
            info.setInputSamplingrate(mCurrentMusic.samplingrate);
            info.setInputBitCount(mCurrentMusic.bit);
            info.setInputChannels(2);
            // 出力情報
            info.setOutputSamplingrate(mCurrentMusic.samplingrate);
            info.setOutputBitCount(mCurrentMusic.bit);
            info.setOutputChannels((2));
        } else {
            // 入力情報
            info.setInputSamplingrate(44100);
            info.setInputBitCount(16);
            info.setInputChannels(2);
            // 出力情報
            info.setOutputSamplingrate(44100);
            info.setOutputChannels((2));
            info.setOutputBitCount(16);
        }
        info.setDSDNativePlaying(false);

        // LHDC設定 ( LHDC非対応の場合はfalse固定)
        info.setLHDC(false);
        info.setLHDCBps(0);

        return info;
    }

    /**
     * 再生状態を取得.
     */
    @Override
    public int getPlaybackState() {
        // Returns 0 when no track is loaded, otherwise 3 if the player is playing and 2 if not.
        int state = 0;
        if (mCurrentMusic == null) {
            state = 0;
        } else if (mMediaPlayer.isPlaying()) {
            state = 3;
        } else {
            state = 2;
        }
        return state;
    }

    /**
     * 再生中か.
     *
     * @return true：再生中
     */
    @Override
    public boolean isPlaying() {
        // Unlike the transport controls, this asks the player directly without checking for a
        // loaded track.
        return mMediaPlayer.isPlaying();
    }

    /**
     * イコライザーを設定.
     */
    @Override
    public void setEqualizer(NeEqualizerSettings equalizer) {
    }

    /**
     * イコライザーを許可する設定にする.
     */
    @Override
    public void setEqualizerEnabled(boolean isEnabled) {
    }

    /**
     * USBのインターフェイスを許可する設定にする.
     */
    @Override
    public void setUsbDriverEnabled(boolean isEnabled) {
    }

    @Override
    public void release() {
        // The decode thread is stopped before the players are released so it no longer reads the
        // current player's position, and the decoder is closed last; the released current player
        // is not replaced, so the adapter cannot play afterwards.
        mMediaDataRetriever.pause();
        mMediaPlayer.release();
        if (mNextMediaPlayer != null) {
            mNextMediaPlayer.release();
            mNextMediaPlayer = null;
        }
        mMediaDataRetriever.close(mAppContext);
    }

    /**
     * volumeを設定する.
     *
     * @param volume ボリューム
     */
    private void setMasterVolume(float volume) {
        final AudioManager audio = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            final int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Maps the 0.0 to 1.0 fraction onto the stream's integer steps by truncation, for
            // example max 15 and volume 0.5 give 7; no flags are passed, so the system volume
            // panel is not requested.
            final int value = (int) ((float) max * volume);
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
        }
    }

    /**
     * システムボリュームもしくはソフトウェアボリュームを取得します。
     *
     * @return システムボリューム
     */
    private float getSystemOrSoftwareVolume() {
        // Returns the cached fraction when present, otherwise reads the music stream and caches
        // the result, for example 7 of 15 gives about 0.467. A zero maximum or a missing
        // AudioManager returns 0 without caching.
        if (mVolume != null) {
            return mVolume;
        } else {
            final AudioManager audio = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
            if (audio != null) {
                final int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                if (max == 0) {// 0割対策
                    return 0f;
                } else {
                    final int value = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mVolume = (float) value / (float) max;
                    return mVolume;
                }
            }
        }
        return 0f;
    }

    /**
     * 現在の音楽を取得する.
     *
     * @return 現在の音楽
     */
    @Override
    public Music getCurrentMusic() {
        return mCurrentMusic;
    }

    /**
     * 現在の再生位置を取得して返す.
     *
     * @return 再生位置(ミリ秒)
     */
    @Override
    public long getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }
}
