/*
 * Grid adapter for artists held in a plain List rather than a pager, with each cell showing the
 * artist's name and first image. While isShowLoading is true, a loader cell follows the artists,
 * which adds one to the count and makes the last position a loader. setAlbumlistPager and
 * setShowLoading store their values without notifying the RecyclerView. Every artist cell shares
 * the constructor's click listener.
 */
package jp.co.zenratix.neplayer.spotify.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.zenratix.neplayer.spotify.view.viewholder.EmptyViewHolder;
import jp.co.zenratix.neplayer.util.ImageUtil;
import jp.co.zenratix.neplayer_ver2.R;

import kaaes.spotify.webapi.android.models.Artist;

public class SpotifyArtistListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_LOADER = 2;
    List<Artist> mArtistlistPager = null;
    View.OnClickListener mOnclickListener;
    private boolean isShowLoading;

    public SpotifyArtistListAdapter(View.OnClickListener mOnclickListener) {
        this.mOnclickListener = mOnclickListener;
    }

    @Override
    public int getItemCount() {
     // For example, 8 artists with loading on gives 9 positions, with position 8 being the loader.
     // A null list with loading on gives only the loader.
     return (mArtistlistPager == null? 0 : mArtistlistPager.size()) + (isShowLoading? 1 : 0);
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
            // Loader holders never reach this line, so the index is always an artist position.
            final Artist item = mArtistlistPager.get(position);
            ((MyViewHolder)holder).bindData(item);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_grid_spotify, parent, false);
            // Only artist cells get the listener, and the loader cell built below has none.
            view.setOnClickListener(mOnclickListener);
            return new MyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loader_grid, parent, false);
            return new EmptyViewHolder(view);
        }
    }


    /**
     * Takes a List of Artist despite its name. The list is kept by reference, so later changes to
     * it show after the next refresh.
     */
    public void setAlbumlistPager(List<Artist> list){
        mArtistlistPager = list;
    }

    /**
     * Toggles the trailing loader position, so notify the adapter afterwards.
     */
    public void setShowLoading(boolean isShow){
        this.isShowLoading= isShow;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView itemTitle;
        private ImageView itemImage;

        MyViewHolder(View itemView) {
            super(itemView);
            itemTitle = (TextView) itemView.findViewById(R.id.itemTitle);
            itemImage = (ImageView) itemView.findViewById(R.id.itemImage);
        }

        void bindData(Artist item) {

            itemTitle.setText(item.name);
            // Only the first image is loaded. With no images, the placeholder is shown.
            if(item.images.size() > 0) {
                ImageUtil.loadImageUrlCenterCrop(item.images.get(0).url, R.drawable.shape_gray_placeholder, itemImage);
            } else {
                ImageUtil.loadImageUrlCenterCrop(null, R.drawable.shape_gray_placeholder, itemImage);
            }
        }
    }
}
