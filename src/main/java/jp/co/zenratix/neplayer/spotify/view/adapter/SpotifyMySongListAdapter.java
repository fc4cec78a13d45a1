/*
 * Turns a page of Spotify tracks into a RecyclerView list, with an optional loader row at the end.
 * getItemCount adds one row to the track count while the loading flag is set, getItemViewType
 * marks that last position as the loader, and onCreateViewHolder builds either a track row wired
 * to the shared click listener or an EmptyViewHolder. onBindViewHolder fills only track rows and
 * asks the base adapter whether each track is the one playing. Neither setter notifies the
 * adapter, so callers must call a notify method after changing the pager or the loading flag.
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
import kaaes.spotify.webapi.android.models.Track;

public class SpotifyMySongListAdapter extends SpotifyBaseSongListAdapter {

	/**
	 * The two view-type codes only need to differ, because onCreateViewHolder treats any value
	 * other than VIEW_TYPE_ITEM as the loader.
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
			// A marquee ellipsize only scrolls on a selected view, so both text rows are marked
			// selected once here.
			textViewTitle.setSelected(true);
			textViewArtist = (TextView)view.findViewById(R.id.textViewArtist);
			textViewArtist.setSelected(true);
			imageViewThumbnail = (ImageView)view.findViewById(R.id.imageViewThumbnail);
		}

		void bindData(Track item, boolean isPlayingSong) {
			super.binData(item, isPlayingSong);
			// Text is set only when it differs, so rebinding the same track leaves the view's text
			// untouched.
			if (!textViewTitle.getText().equals(item.name)) {
				textViewTitle.setText(item.name);
			}

			// The first artist and the album are joined with a slash: artists [A, B] and album X
			// give "A/X", and no artists give "/X".
			String artistAlbumText = String.format("%s/%s",
					item.artists.size() > 0 ? item.artists.get(0).name : "", item.album.name);
			if (!textViewArtist.getText().equals(artistAlbumText)) {
				textViewArtist.setText(artistAlbumText);
			}
			// With no album images the thumbnail shows the placeholder.
			if (item.album.images.size() > 0) {
				ImageUtil.loadImageUrlCenterCrop(item.album.images.get(0).url,
						R.drawable.shape_gray_placeholder, imageViewThumbnail);
			} else {
				ImageUtil.loadImageUrlCenterCrop(null, R.drawable.shape_gray_placeholder, imageViewThumbnail);
			}
		}
	}

	/**
	 * One listener serves every track row and receives the row view, so it has to work out the
	 * position itself.
	 */
	View.OnClickListener mOnclickListener;

	/**
	 * Stays null until setPlaylistTracks is called; getItemCount treats null as zero rows.
	 */
	Pager<Track> mSavedTracks = null;
	private boolean isShowLoading;

	public SpotifyMySongListAdapter(View.OnClickListener listener) {
		mOnclickListener = listener;
	}

	@Override
	public int getItemCount() {
		// With 20 tracks and loading on, the count is 21 and position 20 is the loader.
		int len = mSavedTracks == null ? 0 : mSavedTracks.items.size();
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
		// Loader holders are skipped here, because their position is one past the last track and
		// would be out of range in mSavedTracks.
		if (!(viewHolder instanceof MyViewHolder)) {
			return;
		}

		MyViewHolder holder = (MyViewHolder)viewHolder;
		Track item = mSavedTracks.items.get(position);
		holder.bindData(item, isPlayingCurrentSong(item));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == VIEW_TYPE_ITEM) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_spotify_music, parent, false);
			// Only track rows get the click listener, so tapping the loader does nothing.
			itemView.setOnClickListener(mOnclickListener);
			return new MyViewHolder(itemView);
		} else {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_loader, parent, false);
			return new EmptyViewHolder(itemView);
		}
	}

	public void setPlaylistTracks(Pager<Track> playlistTracks){
		mSavedTracks = playlistTracks;
	}

	public void setShowLoading(boolean showLoading) {
		isShowLoading = showLoading;
	}

}
