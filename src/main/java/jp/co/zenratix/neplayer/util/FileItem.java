package jp.co.zenratix.neplayer.util;

import java.io.File;
import java.io.Serializable;

/**
 * エントリ情報を表す。
 */
public class FileItem implements Serializable {

    /**
     * Keep this value fixed so FileItem objects serialized earlier can still be read back.
     */
    private static final long serialVersionUID = -6809365200916626005L;
    private boolean folder;
    // ファイルパス
    private String path;
    /**
     * Serialized together with the item, so any non-null Music set here must itself be
     * Serializable.
     */
    private Music music;
    private boolean playlist;


    /**
     * フォルダ判定を取得する。
     * @return Trueでフォルダ、Falseで曲を示す。
     */
    public boolean isFolder () {
        return folder;
    } // End of isFolder()

    /**
     * 曲情報を取得する。
     * @return Musicインスタンスを示す。
     */
    public Music getMusic () {
        return music;
    } // End of getMusic()

    /**
     * フォルダ判定を設定する。
     * @param folder Trueでフォルダ、Falseで曲を示す。
     */
    public void setFolder(boolean folder) {
        this.folder = folder;
    } // End of setFolder()

    /**
     * エントリ名を取得する。
     * @return エントリ名（フォルダ名か、ファイル名）を示す。
     */
    public String getName () {
        // path must be set first. Only the last segment is returned, e.g.
        // "/music/album/track.flac" gives "track.flac".
        File file = new File(path);
        return file.getName();
    } // End of getName()

    /**
     * パスを取得する。
     * @return パスを示す。
     */
    public String getPath () {
        return path;
    } // End of getPath()

    /**
     * プレイリスト判定を取得する。
     * @return Trueでプレイリストを示す。
     */
    public boolean isPlaylist() {
        return playlist;
    }


    /**
     * 曲情報を設定する。
     * @param music Musicインスタンスを示す。
     */
    public void setMusic (Music music) {
        this.music = music;
    } // End of setMusic()

    /**
     * パスを設定する。
     * @param path パスを示す。
     */
    public void setPath (String path) {
        this.path = path;
    } // End of setPath()

    /**
     * プレイリスト判定を設定する。
     * @param playlist Trueでプレイリストを示す。
     */
    public void setPlaylist(boolean playlist) {
        this.playlist = playlist;
    }
} // End of FileItem class
