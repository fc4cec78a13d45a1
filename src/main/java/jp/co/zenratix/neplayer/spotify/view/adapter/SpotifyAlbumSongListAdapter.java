/*
 * Numbered track list for one album, read from the album's tracks page. Each bound row asks the
 * base adapter whether its track is the current one, so calling setCurrentMusicId and then
 * refreshing moves the playing mark. A list-style loader row can follow the tracks while
 * isShowLoading is set. setAlbum and setShowLoading do not notify the RecyclerView.
 */
package jp.co.zenratix.neplayer.spotify.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.zenratix.neplayer.spotify.view.viewholder.EmptyViewHolder;
import jp.co.zenratix.neplayer.spotify.view.viewholder.SpotifyBaseSongListViewHolder;
import jp.co.zenratix.neplayer_ver2.R;

import kaaes.spotify.webapi.android.models.Album;
import kaaes.spotify.webapi.android.models.TrackSimple;

public class SpotifyAlbumSongListAdapter extends SpotifyBaseSongListAdapter {
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_LOADER = 2;
    private Album mAlbum = null;
    private View.OnClickListener mOnclickListener;
    private boolean isShowLoading;

    public SpotifyAlbumSongListAdapter(View.OnClickListener mOnclickListener) {
        this.mOnclickListener = mOnclickListener;
    }

    @Override
    public int getItemCount() {
     // The count is the album's tracks plus one for the loader, so 12 tracks with loading on gives
     // 13.
     return (mAlbum == null? 0 : mAlbum.tracks.items.size()) + (isShowLoading? 1 : 0);
    }

    @Override
    public int getItemViewType(final int position) {
        if (position == getItemCount() - 1 && isShowLoading) {
            return VIEW_TYPE_LOADER;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }



    public boolean isShowLoading() {
        return isShowLoading;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyViewHolder) {
            // The playing flag comes from converting the track's Spotify id and comparing it with
            // the base adapter's current music id.
            final TrackSimple item = mAlbum.tracks.items.get(position);
            ((MyViewHolder)holder).bindData(item, position, isPlayingCurrentSong(item));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_spotify_album_songs, parent, false);
            view.setOnClickListener(mOnclickListener);
            return new SpotifyAlbumSongListAdapter.MyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loader, parent, false);
            return new EmptyViewHolder(view);
        }
    }

    public void setAlbum(Album album) {
        mAlbum = album;
    }

    public void setShowLoading(boolean isShow){
        this.isShowLoading= isShow;
    }

    public static class MyViewHolder extends SpotifyBaseSongListViewHolder {
        private TextView textViewTitle, textViewTrackNo;

        public MyViewHolder(View itemView) {
            super(itemView);
            textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
            // Marks the title as selected once, at creation, which is the state a TextView needs
            // for marquee scrolling.
            textViewTitle.setSelected(true);
            textViewTrackNo = (TextView) itemView.findViewById(R.id.textViewTrackNo);
        }

        public void bindData(TrackSimple item, int position, boolean isPlaying) {
            super.binData(item, isPlaying);
            // Text is replaced only when it differs, so rebinding the same track, for example
            // after the playing state changes, leaves the title view untouched.
            if (!textViewTitle.getText().equals(item.name)) {
                textViewTitle.setText(item.name);
            }
            // The number is the list position plus one, not a field of the track, so position 0
            // shows 1.
            textViewTrackNo.setText(String.valueOf(position + 1));
        }

    }
}
