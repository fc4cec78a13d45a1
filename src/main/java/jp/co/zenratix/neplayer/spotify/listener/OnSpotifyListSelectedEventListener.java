/*
 * Callbacks a fragment uses to report a Spotify choice to its host: a search entry, an album, an
 * artist by id prefix and name, a playlist by owner and id, or a playable track, each passing the
 * calling fragment.
 */
package jp.co.zenratix.neplayer.spotify.listener;

import androidx.fragment.app.Fragment;

import jp.co.zenratix.neplayer.spotify.view.viewmodel.SearchItem;
import jp.co.zenratix.neplayer.util.PlayContentEx;

import kaaes.spotify.webapi.android.models.Album;

public interface OnSpotifyListSelectedEventListener {
    void searchSpotify(Fragment fragment, SearchItem item);
    void selectSpotifyAlbum(Fragment fragment, Album album);
    void selectSpotifyArtist(Fragment fragment, String artistIdPrefix, String artistName);
    void selectSpotifyPlaylist(Fragment fragment, String owner, String playlistId);
    void selectSpotifyMusic(Fragment fragment, PlayContentEx playContentEx);
}
