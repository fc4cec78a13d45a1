/*
 * Callback contract through which a player reports volume changes, PlaybackStateCompat states,
 * completion, the move to the next track and error codes. It also lets the player obtain a Music
 * from metadata and further metadata through requireNext, and it carries output updates and input
 * and output audio buffers.
 */
package jp.co.zenratix.neplayer.music;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.player.NeAudioBuffer;

/**
 * プレイヤー状態変更通知.
 */
public interface PlaybackInfoListener {
    /**
     * 音量が変更された.
     *
     * @param volume 音量
     */
    void onVolumeChange(float volume);

    /**
     * 再生の状態が変わった.
     *
     * @param state 状態
     */
    void onPlaybackStateChange(PlaybackStateCompat state);

    /**
     * 再生が終了した.
     */
    void onPlaybackCompleted();

    /**
     * 次の曲の再生状態になった.
     */
    void onNextPlaying();

    /**
     * エラーが発生した.
     */
    void onPlaybackError(int error);

    /**
     * MediaMetadataCompatからMusicを取得.
     */
    Music requireMusic(MediaMetadataCompat metadata);

    MediaMetadataCompat requireNext();

    void onUpdateOutput();

    void onInputData(NeAudioBuffer buf);

    void onOutputData(NeAudioBuffer buf);
}
