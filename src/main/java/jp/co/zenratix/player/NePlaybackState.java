/*
 * Lists the playback stages and offers two checks that group them.
 */
package jp.co.zenratix.player;

public enum NePlaybackState {
    /**
     * 再生初期化中の段階
     */
    STATE_UNINITIALIZE,

    /**
     * 再生中
     */
    STATE_PLAYING,

    /**
     * 再生終了したが、finishすると次の曲が始まるような状態
     */
    STATE_PLAYED,

    /**
     * 再生中でstop()が呼ばれたので停止中 (fadeoutしてる途中)
     */
    STATE_STOPPING,

    /**
     * 停止済み
     */
    STATE_STOPPED,

    /**
     * エラーにより停止済み
     */
    STATE_ERROR,

    /**
     * 結線などが全部切れて完全に終了
     */
    STATE_ENDED,
    ;

    /**
     * True for the four states after initialization and before error or end; isPlaying checks only
     * the narrower PLAYING and PLAYED pair.
     */
    public boolean isAvailable() {
        return this == STATE_PLAYING || this == STATE_PLAYED
                || this == STATE_STOPPING || this == STATE_STOPPED;
    }

    public boolean isPlaying() {
        return this == STATE_PLAYING || this == STATE_PLAYED;
    }

}
