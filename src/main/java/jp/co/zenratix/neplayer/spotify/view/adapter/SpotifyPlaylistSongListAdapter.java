/*
 * Lists the tracks of a Spotify playlist page, with an optional loader row at the end. Each
 * PlaylistTrack wraps a track, and every title, artist, image and playing check reads that inner
 * track. The row count is the item count plus one while loading is shown, and that final position
 * is created as an EmptyViewHolder and skipped on bind. Setting the pager or the flag does not
 * refresh the list; the caller has to notify the adapter afterwards.
 */
package jp.co.zenratix.neplayer.spotify.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.zenratix.neplayer.spotify.view.viewholder.EmptyViewHolder;
import jp.co.zenratix.neplayer.spotify.view.viewholder.SpotifyBaseSongListViewHolder;
import jp.co.zenratix.neplayer.util.ImageUtil;
import jp.co.zenratix.neplayer_ver2.R;

import kaaes.spotify.webapi.android.models.Pager;
import kaaes.spotify.webapi.android.models.PlaylistTrack;

public class SpotifyPlaylistSongListAdapter extends SpotifyBaseSongListAdapter {

	/**
	 * Only equality with VIEW_TYPE_ITEM is tested, so any other code yields the loader row.
	 */
	private final int VIEW_TYPE_ITEM = 1;
	private final int VIEW_TYPE_LOADER = 2;

	public static class MyViewHolder extends SpotifyBaseSongListViewHolder {
		private TextView textViewTitle;
		private TextView textViewArtist;
		private ImageView imageViewThumbnail;

		MyViewHolder(View view) {
			super(view);
			textViewTitle = (TextView)view.findViewById(R.id.textViewTitle);
			// Selected state is what lets a marquee ellipsize scroll, so it is set once when the
			// row is built.
			textViewTitle.setSelected(true);
			textViewArtist = (TextView)view.findViewById(R.id.textViewArtist);
			textViewArtist.setSelected(true);
			imageViewThumbnail = (ImageView)view.findViewById(R.id.imageViewThumbnail);
		}

		void bindData(PlaylistTrack data, boolean isPlayingSong) {
			// The base holder is given the inner track, which the playing-state check also uses.
			super.binData(data.track, isPlayingSong);
			// Comparing first avoids resetting the text when a row is bound again to the same
			// track.
			if (!textViewTitle.getText().equals(data.track.name)) {
				textViewTitle.setText(data.track.name);
			}

			// The row text is first artist, slash, album; a track with no artists shows "/Album".
			String artistAlbumText = String.format("%s/%s",
					data.track.artists.size() > 0 ? data.track.artists.get(0).name : "", data.track.album.name);
			if (!textViewArtist.getText().equals(artistAlbumText)) {
				textViewArtist.setText(artistAlbumText);
			}
			// With no album images the thumbnail shows the placeholder.
			if (data.track.album.images.size() > 0) {
				ImageUtil.loadImageUrlCenterCrop(data.track.album.images.get(0).url,
						R.drawable.shape_gray_placeholder, imageViewThumbnail);
			} else {
				ImageUtil.loadImageUrlCenterCrop(null, R.drawable.shape_gray_placeholder, imageViewThumbnail);
			}
		}
	}

	/**
	 * One listener for all track rows; it is handed the row view, not an index.
	 */
	View.OnClickListener mOnclickListener;

	/**
	 * Null until setPlaylistTracks; getItemCount then reports only the loader row, if any.
	 */
	Pager<PlaylistTrack> mPlaylistTracks = null;
	private boolean isShowLoading;

	public SpotifyPlaylistSongListAdapter(View.OnClickListener listener) {
		mOnclickListener = listener;
	}

	@Override
	public int getItemCount() {
		int len = mPlaylistTracks == null ? 0 : mPlaylistTracks.items.size();
		// For example, 50 tracks with loading on give 51 rows, and row 50 is the loader.
		return len + (isShowLoading ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		if (position == getItemCount()-1 && isShowLoading) {
			return VIEW_TYPE_LOADER;
		}
		return VIEW_TYPE_ITEM;
	}

	public boolean isShowLoading() {
		return isShowLoading;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// Loader holders return early, because their position has no matching entry in
		// mPlaylistTracks.
		if (!(viewHolder instanceof MyViewHolder)) {
			return;
		}

		MyViewHolder holder = (MyViewHolder)viewHolder;
		PlaylistTrack item = mPlaylistTracks.items.get(position);
		// The playing state is decided on the wrapped track, the same object bound to the row.
		holder.bindData(item, isPlayingCurrentSong(item.track));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == VIEW_TYPE_ITEM) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_spotify_music, parent, false);
			// The loader row gets no listener, so only track rows respond to taps.
			itemView.setOnClickListener(mOnclickListener);
			return new MyViewHolder(itemView);
		} else {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_loader, parent, false);
			return new EmptyViewHolder(itemView);
		}
	}

	public void setPlaylistTracks(Pager<PlaylistTrack> playlistTracks){
		mPlaylistTracks = playlistTracks;
	}

	public void setShowLoading(boolean showLoading) {
		isShowLoading = showLoading;
	}

}
