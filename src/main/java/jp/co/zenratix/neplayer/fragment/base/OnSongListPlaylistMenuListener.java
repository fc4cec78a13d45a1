/*
 * Host actions for playlist menus: create a playlist, append to, sort or delete an existing one,
 * and say whether the create-playlist cell is hidden.
 */
package jp.co.zenratix.neplayer.fragment.base;

import androidx.fragment.app.Fragment;

import jp.co.zenratix.neplayer.util.Playlist;

public interface OnSongListPlaylistMenuListener {

    public void createPlayList(Fragment fragment);

    public void appendPlayList(Fragment fragment, Playlist playlist);

    public void sortPlayList(Fragment fragment, Playlist playlist);

    public void deletePlayList(Fragment fragment, Playlist playlist);


    public boolean isHiddenCreatePlayListCell();
}
