/*
 * Shows a page of Spotify playlists as grid cells, each with a name and a cover image, plus an
 * optional loader cell at the end. The item count is the playlist count plus one while the loading
 * flag is set, and that last position becomes the loader view type. onCreateViewHolder inflates
 * either a clickable playlist cell or an EmptyViewHolder, and onBindViewHolder fills only the
 * playlist cells. The setters only store values, so the caller must notify the adapter after using
 * them.
 */
package jp.co.zenratix.neplayer.spotify.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.zenratix.neplayer.spotify.view.viewholder.EmptyViewHolder;
import jp.co.zenratix.neplayer.util.ImageUtil;
import jp.co.zenratix.neplayer_ver2.R;

import kaaes.spotify.webapi.android.models.Pager;
import kaaes.spotify.webapi.android.models.PlaylistSimple;

public class SpotifyPlayListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Any view type other than VIEW_TYPE_ITEM is built as the loader cell.
	 */
	private final int VIEW_TYPE_ITEM = 1;
	private final int VIEW_TYPE_LOADER = 2;


	public static class MyViewHolder extends RecyclerView.ViewHolder {
		private TextView itemTitle;
		private ImageView itemImage;

		MyViewHolder(View view) {
			super(view);
			itemTitle = (TextView)view.findViewById(R.id.itemTitle);
			itemImage = (ImageView)view.findViewById(R.id.itemImage);
		}

		void bindData(PlaylistSimple simple) {
			// The title is set on every bind, with no check for equal text as in the song
			// adapters.
			itemTitle.setText(simple.name);
			// A playlist with no images shows the placeholder.
			if (simple.images.size() > 0) {
				ImageUtil.loadImageUrlCenterCrop(simple.images.get(0).url,
						R.drawable.shape_gray_placeholder, itemImage);
			} else {
				ImageUtil.loadImageUrlCenterCrop(null, R.drawable.shape_gray_placeholder, itemImage);
			}

		}
	}

	/**
	 * Shared by every playlist cell; it gets the cell view and has to work out the position
	 * itself.
	 */
	View.OnClickListener mOnclickListener;

	/**
	 * Null until setPlaylistSimplePager is called; getItemCount counts it as zero playlists.
	 */
	Pager<PlaylistSimple> playlistSimplePager = null;
	private boolean isShowLoading;

	public SpotifyPlayListAdapter(View.OnClickListener listener) {
		mOnclickListener = listener;
	}

	@Override
	public int getItemCount() {
		int len = playlistSimplePager == null ? 0 : playlistSimplePager.items.size();
		// For example, 12 playlists with loading on give 13 cells, and position 12 is the loader.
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
		// The loader cell is skipped, because its position lies past the end of the playlist
		// items.
		if (!(viewHolder instanceof MyViewHolder)) {
			return;
		}

		MyViewHolder holder = (MyViewHolder)viewHolder;
		holder.bindData(playlistSimplePager.items.get(position));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == VIEW_TYPE_ITEM) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_grid_spotify, parent, false);
			// Only playlist cells are clickable; the loader cell has no listener.
			itemView.setOnClickListener(mOnclickListener);
			return new MyViewHolder(itemView);
		} else {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_loader_grid, parent, false);
			return new EmptyViewHolder(itemView);
		}
	}

	public void setPlaylistSimplePager(Pager<PlaylistSimple> playlistSimplePager){
		this.playlistSimplePager = playlistSimplePager;
	}

	public void setShowLoading(boolean showLoading) {
		isShowLoading = showLoading;
	}

}
