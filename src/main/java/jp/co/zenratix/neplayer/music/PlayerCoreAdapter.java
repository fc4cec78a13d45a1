package jp.co.zenratix.neplayer.music;

import android.support.annotation.NonNull;
import android.support.v4.media.MediaMetadataCompat;

import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.player.NeAudioBuffer;
import jp.co.zenratix.player.NeEqualizerSettings;

/**
 * NePlayerCoreのコアプレイヤー.
 */
public interface PlayerCoreAdapter {
    /**
     * 次の曲をセットする.
     *
     * @param url URL
     */
    boolean setNextMusic(@NonNull String url, @NonNull MediaMetadataCompat metadata);

    /**
     * サービス版Playerか.
     *
     * @return true：service
     */
    boolean isManaged();

    /**
     * アダプタータイプを取得.
     *
     * @return アダプタータイプ
     */
    int getType();

    /**
     * 再生設定を更新する.
     */
    void updateSettings(@NonNull MediaPlayerSetting settings);

    /**
     * 再生位置をセットする.
     */
    void setStartPosition();

    /**
     * 再生を開始.
     */
    void play();

    /**
     * 停止.
     */
    void stop();

    /**
     * 一時停止.
     */
    void pause();

    /**
     * 再生位置をセット.
     *
     * @param position 再生位置(ミリ秒)
     */
    void seekTo(long position);

    /**
     * 次の曲を再生する.
     */
    void next();

    /**
     * 前の曲を再生する.
     */
    void previos();

    /**
     * 早送り.
     */
    void stepForward();

    /**
     * 巻き戻し.
     */
    void stepRewing();

    /**
     * 音楽を再生する.
     *
     * @param url      URL
     * @param metadata メタ情報
     * @param music    曲情報
     */
    void playFromMedia(@NonNull String url, @NonNull MediaMetadataCompat metadata, @NonNull Music music);

    /**
     * 現在の音楽を取得する.
     *
     * @return 現在の音楽
     */
    Music getCurrentMusic();

    /**
     * 現在の再生位置を取得して返す.
     *
     * @return 再生位置ミリ
     */
    long getCurrentPosition();

    /**
     * 再生情報を取得.
     *
     * @return 再生情報
     */
    @NonNull
    MusicPlayInfo getMusicPlayInfo();

    /**
     * 再生状態を取得.
     */
    int getPlaybackState();

    /**
     * 再生中か.
     *
     * @return true：再生中
     */
    boolean isPlaying();

    /**
     * イコライザーを設定.
     */
    void setEqualizer(NeEqualizerSettings equalizer);

    /**
     * イコライザーを許可する設定にする.
     */
    void setEqualizerEnabled(boolean isEnabled);

    /**
     * USBのインターフェイスを許可する設定にする.
     */
    void setUsbDriverEnabled(boolean isEnabled);

    /**
     * リリース.
     */
    void release();

    /**
     * 共通イベントリスナー.
     */
    interface EventListener {
        /**
         * In the OS adapter these run on the decode thread, about every 10 ms, with onInputData
         * called first.
         */
        void onInputData(NeAudioBuffer buf);

        /**
         * Receives the same buffer as onInputData. The decoder clears and refills it on the next
         * pass, so data kept past this call must be copied.
         */
        void onOutputData(NeAudioBuffer buf);

        /**
         * 状態を変更した.
         *
         * @param playbackState 再生状態
         */
        void onChangeState(int playbackState);

        /**
         * 再生を完了した.
         */
        void onPlaybackCompleted();

        /**
         * エラーを発生.
         *
         * @param type エラータイプ
         */
        void onPlaybackError(int type);

        /**
         * 再生位置の変更.
         *
         * @param position 再生位置
         */
        void onSeekChanged(long position);

        /**
         * 音楽情報を更新.
         *
         * @param music 音楽情報
         */
        void onUpdateMusic(Music music);

        /**
         * サンプリングレートが変更されました.
         *
         * @param deviceName    デバイス名
         * @param samplingRate  サンプリングレート
         * @param samplingDepth サンプリングデプス
         */
        void onUpdateSamplingrate(String deviceName, int samplingRate, int samplingDepth);

        /**
         * Player側の初期化が完了した.
         */
        void onInitialized();

        /**
         * 次の曲を再生し始めた.
         */
        void onNextPlaying();

        void onUpdateOutput();
    }

    /**
     * アダプター初期化完了.
     */
    interface AdapterInitializeListener {
        /**
         * Reports the adapter once it is ready to use; onError receives the failure instead.
         */
        void onCompleted(PlayerCoreAdapter adapter);

        void onError(Throwable error);
    }
}
