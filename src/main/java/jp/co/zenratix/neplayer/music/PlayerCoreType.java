package jp.co.zenratix.neplayer.music;

/**
 * プレイヤーの種類
 */
public @interface PlayerCoreType {
    /**
     * These values are compared with PlayerCoreAdapter.getType(), so each must stay distinct.
     */
    int DEFAULT = 0;        // ファイル・CIFS用
    int HTTP = 1;           // HTTP用
    int APPLE = 2;          // Apple Music再生用
    int SPOTIFY = 3;        // Spotify再生用
    int OSMEDIAPLAYER = 4;  // OSのメディアプレイヤーで再生する場合
}
