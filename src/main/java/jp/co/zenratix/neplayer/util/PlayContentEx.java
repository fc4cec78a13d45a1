/*
 * Describes one playback session in one of two modes. The six-argument constructor fills the query
 * fields (query parameter, loader result, play order), while the list constructor stores a ready
 * Music list and leaves those query fields null. isQueryAccess reports which mode is in use, and
 * createMusicListNonQuery returns the stored list. The object can be serialized, and
 * PlayContentExUtil turns it into Base64 text and back.
 */
package jp.co.zenratix.neplayer.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

import jp.co.zenratix.neplayer.query2.QueryParameter;

public class PlayContentEx implements Serializable {
    private static final long serialVersionUID = 1L;

    public PlayContentEx() {
    }

    /**
     * Query mode: mPlaylistMusic stays null, so isQueryAccess returns true and
     * createMusicListNonQuery returns null.
     */
    public PlayContentEx(int id, int musicCount, Music curMusic, QueryParameter queryParameter, MusicLoaderResultBase loaderResult, int[] order) {
        this.id = id;
        MusicCount = musicCount;
        this.curMusic = curMusic;
        this.queryParameter = queryParameter;
        this.loaderResult = loaderResult;
        orderList = order;
    }

    /**
     * List mode: the list is held by reference, and curMusic should be one of its entries for
     * isExternalPlaylistPlaying to return false.
     */
    public PlayContentEx(List<Music> musicList, Music curMusic) {
        mPlaylistMusic = musicList;
        this.curMusic = curMusic;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
    }

    public int id = -1;
    private List<Music> mPlaylistMusic = null;
    @Deprecated
    public String playtype = "";
    public QueryParameter queryParameter = null;
    public MusicLoaderResultBase loaderResult = null;
    public Music curMusic = new Music();
    public int[] orderList = null;
    @Deprecated
    public int MusicCount = 0;
    public boolean isPlaying = true;

    public List<Music> createMusicListNonQuery() {
        return mPlaylistMusic;
    }

    /**
     * Compares by URL, so a current track whose URL matches any list entry counts as part of the
     * list. For example, a list with URLs a and b and a current URL c gives true. In query mode,
     * or with no current track, it returns false.
     */
    public boolean isExternalPlaylistPlaying() {
        if (mPlaylistMusic == null || curMusic == null)
            return false;
        for (Music music : mPlaylistMusic) {
            if (music.getUrl().equals(curMusic.getUrl()))
                return false;
        }
        return true;
    }

    public boolean isQueryAccess() {
        return mPlaylistMusic == null;
    }
}
