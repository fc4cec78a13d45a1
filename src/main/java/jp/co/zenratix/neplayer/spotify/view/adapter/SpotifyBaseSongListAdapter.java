/*
 * Base for song list adapters that holds the app-side music id of the current track, which stays
 * -1 until setCurrentMusicId is called, so subclasses can mark the matching row.
 */
package jp.co.zenratix.neplayer.spotify.view.adapter;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.zenratix.neplayer.util.SpotifyPlayContentBuilder;

import kaaes.spotify.webapi.android.models.TrackSimple;

public abstract class SpotifyBaseSongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private long currentMusicId;

    public SpotifyBaseSongListAdapter() {
        super();
        this.currentMusicId = -1;
    }

    public boolean isPlayingCurrentSong(TrackSimple item){
        // Converts the row's Spotify id to an app id on every call before comparing.
        long musicId = SpotifyPlayContentBuilder.SpotifyIdManager.retrieveAppIdFromSpotifyId(item.id);
        return currentMusicId == musicId ;
    }

    public long getCurrentMusicId() {
        return currentMusicId;
    }

    public void setCurrentMusicId(long musicId) {
        this.currentMusicId = musicId;
    }

}
