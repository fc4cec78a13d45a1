/*
 * Grid adapter for albums taken from one Pager of Album. A loader cell follows the albums while
 * isShowLoading is true, which raises the count by one and makes the final position a loader.
 * Neither setAlbumlistPager nor setShowLoading notifies the RecyclerView, so the caller refreshes
 * it after calling them. Album cells share the constructor's click listener and show the name,
 * first image and first artist.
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

import kaaes.spotify.webapi.android.models.Album;
import kaaes.spotify.webapi.android.models.Pager;

public class SpotifyArtistAlbumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_LOADER = 2;
    Pager<Album> mAlbumlistPager = null;
    View.OnClickListener mOnclickListener;
    private boolean isShowLoading;

    public SpotifyArtistAlbumListAdapter(View.OnClickListener mOnclickListener) {
        this.mOnclickListener = mOnclickListener;
    }

    @Override
    public int getItemCount() {
        // For example, 50 albums with loading on gives 51 positions, where 0 to 49 are albums and
        // 50 is the loader. With neither a pager nor loading, it gives 0.
        return (mAlbumlistPager == null ? 0 : mAlbumlistPager.items.size()) + (isShowLoading ? 1 : 0);
    }

    @Override
    public int getItemViewType(final int position) {
        // The flag check keeps the last album from being treated as the loader once loading stops.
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
            // This is reached only for album holders, so position stays below items.size().
            final Album item = mAlbumlistPager.items.get(position);
            ((MyViewHolder) holder).bindData(item);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_grid_spotify_album, parent, false);
            view.setOnClickListener(mOnclickListener);
            return new MyViewHolder(view);
        } else {
            // The loader cell gets no click listener, so tapping it does nothing through this
            // adapter.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loader_grid, parent, false);
            return new EmptyViewHolder(view);
        }
    }


    public void setAlbumlistPager(Pager<Album> list) {
        mAlbumlistPager = list;
    }

    /**
     * Changes getItemCount by one, so the caller must notify the adapter.
     */
    public void setShowLoading(boolean isShow) {
        this.isShowLoading = isShow;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView itemTitle, txtArtistName;
        private ImageView itemImage;

        MyViewHolder(View itemView) {
            super(itemView);
            itemTitle = (TextView) itemView.findViewById(R.id.itemTitle);
            itemImage = (ImageView) itemView.findViewById(R.id.itemImage);
            txtArtistName = (TextView) itemView.findViewById(R.id.textArtistName);
        }

        void bindData(Album item) {

            itemTitle.setText(item.name);
            // Only the first image is shown. An empty image list shows the placeholder.
            if (item.images.size() > 0) {
                ImageUtil.loadImageUrlCenterCrop(item.images.get(0).url, R.drawable.shape_gray_placeholder, itemImage);
            } else {
                ImageUtil.loadImageUrlCenterCrop(null, R.drawable.shape_gray_placeholder, itemImage);
            }
            if (item.artists != null && item.artists.size() > 0) {
                txtArtistName.setText(item.artists.get(0).name);
            } else {
                // The text is blank when the album lists no artist, so a recycled cell drops the
                // previous name.
                txtArtistName.setText("");
            }
        }


    }
}
