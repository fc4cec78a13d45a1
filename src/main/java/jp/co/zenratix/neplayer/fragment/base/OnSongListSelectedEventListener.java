/*
 * Host callbacks fired when a list item is picked. The item can be an artist, an album, an artist
 * and album pair, a playlist, a genre, a format, a sampling rate, a sampling-rate album with its
 * list of rates, or a file item. Each callback also receives the fragment that raised it.
 */
package jp.co.zenratix.neplayer.fragment.base;

import androidx.fragment.app.Fragment;

import java.util.List;

import jp.co.zenratix.neplayer.util.Albums;
import jp.co.zenratix.neplayer.util.Artists;
import jp.co.zenratix.neplayer.util.Category;
import jp.co.zenratix.neplayer.util.FileItem;
import jp.co.zenratix.neplayer.util.Format;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer.util.Playlist;
import jp.co.zenratix.neplayer.util.SamplingrateItem;

public interface OnSongListSelectedEventListener {
    public void selectArtistAlbum(Fragment fragment, Artists artists, Albums album);

    public void selectArtist(Fragment fragment, Artists artists);

    public void selectAlbum(Fragment fragment, Albums album);

    public void selectPlaylist(Fragment fragment, Playlist playlist);

    public void selectGenre(Fragment fragment, Category category);

    public void selectFormat(Fragment fragment, Format category);

    public void selectSamplingrate(Fragment fragment, SamplingrateItem sampleRateItem);

    public void selectSamplingrateAlbum(Fragment fragment, Albums album, List<Integer> list);

    public void selectFileItem(Fragment fragment, FileItem item);

    /**
     * Returns whether the content could be played. SongBaseFragment.playCurrentMusic passes this
     * result through and reports false when no host listener is attached.
     */
    public boolean selectMusic(Fragment fragment, PlayContentEx playContent);
}
