/*
 * Callbacks that a host implements so Apple Music screens can report what the user picked: a track
 * to play, an album, artist or playlist to open, or a request to show all search results for a
 * term and kind. Each call passes the fragment it came from, typed as AppleBaseFragment for
 * artist, playlist and show-all.
 */
package jp.co.zenratix.neplayer.applemusic.interfaces;

import androidx.fragment.app.Fragment;

import jp.co.zenratix.neplayer.applemusic.api.models.album.AlbumData;
import jp.co.zenratix.neplayer.applemusic.api.models.artist.ArtistData;
import jp.co.zenratix.neplayer.applemusic.api.models.playlist.PlayListData;
import jp.co.zenratix.neplayer.applemusic.fragments.AppleBaseFragment;
import jp.co.zenratix.neplayer.util.PlayContentEx;

public interface OnAppleListSelectedEventListener {
    void selectAppleMusic(Fragment fragment, PlayContentEx playContent);

    void selectAppleMusicAlbum(Fragment fragment, AlbumData data);

    void selectAppleMusicArtist(AppleBaseFragment fragment, ArtistData data);

    void selectAppleMusicPlayList(AppleBaseFragment fragment, PlayListData data);

    void selectAppleSearchShowAll(AppleBaseFragment fragment, String term, String kind);
}
