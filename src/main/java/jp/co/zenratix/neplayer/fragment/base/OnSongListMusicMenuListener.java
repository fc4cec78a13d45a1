/*
 * Host actions for one song picked from a list menu: add it to a playlist, copy, move, change its
 * favorite state, delete it, or share it through the app given as a ResolveInfo.
 */
package jp.co.zenratix.neplayer.fragment.base;

import android.content.pm.ResolveInfo;

import androidx.fragment.app.Fragment;

import jp.co.zenratix.neplayer.util.Music;

public interface OnSongListMusicMenuListener {

    public void addPlayList(Fragment fragment, Music music);

    public void copyMusic(Fragment fragment, Music music);

    public void moveMusic(Fragment fragment, Music music);

    public void changeFavoriteMusic(Fragment fragment, Music music);

    public void deleteMusic(Fragment fragment, Music music);

    public void shareMusic(Fragment fragment, Music music, ResolveInfo info);
}
