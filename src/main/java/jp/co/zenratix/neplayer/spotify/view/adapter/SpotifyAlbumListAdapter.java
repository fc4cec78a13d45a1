/*
 * Grid adapter for a page of saved albums, with a loader cell appended after the albums while
 * isShowLoading is true. The item count, the view type of the last position and the binding all
 * depend on the pager and the flag. Neither setter notifies the RecyclerView, so callers refresh
 * it after changing either one. Album cells show the name, first image and first artist and share
 * one click listener, while the loader cell uses EmptyViewHolder and gets no listener.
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
import kaaes.spotify.webapi.android.models.SavedAlbum;

public class SpotifyAlbumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_LOADER = 2;
    Pager<SavedAlbum> mAlbumlistPager = null;
    View.OnClickListener mOnclickListener;
    private boolean isShowLoading;

    public SpotifyAlbumListAdapter(View.OnClickListener mOnclickListener) {
        this.mOnclickListener = mOnclickListener;
    }

    @Override
    public int getItemCount() {
     // The count is the albums in the page plus one for the loader. For example, 20 items with
     // loading on gives 21 rows, where 0 to 19 are albums and 20 is the loader. A null pager with
     // loading on gives the loader alone.
     return (mAlbumlistPager == null? 0 : mAlbumlistPager.items.size()) + (isShowLoading? 1 : 0);
    }

    @Override
    public int getItemViewType(final int position) {
        // With loading off, the last position is an ordinary album.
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
        // The loader row fails this check, so its position, one past the last album, is never used
        // as an index into items.
        if (holder instanceof MyViewHolder) {
            final SavedAlbum item = mAlbumlistPager.items.get(position);
            ((MyViewHolder)holder).bindData(item);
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
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loader_grid, parent, false);
            return new EmptyViewHolder(view);
        }
    }


    /**
     * Replaces the whole page, and the adapter reads only its items list.
     */
    public void setAlbumlistPager(Pager<SavedAlbum> list){
        mAlbumlistPager = list;
    }

    public void setShowLoading(boolean isShow){
        this.isShowLoading= isShow;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView itemTitle, txtArtistName;
        private ImageView itemImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemTitle = (TextView) itemView.findViewById(R.id.itemTitle);
            itemImage = (ImageView) itemView.findViewById(R.id.itemImage);
            txtArtistName = (TextView) itemView.findViewById(R.id.textArtistName);
        }

        public void bindData(SavedAlbum item) {

            itemTitle.setText(item.album.name);
            // Only the first image is loaded. An empty image list shows the placeholder.
            if(item.album.images.size() > 0) {
               ImageUtil.loadImageUrlCenterCrop(item.album.images.get(0).url, R.drawable.shape_gray_placeholder, itemImage);
            } else {
               ImageUtil.loadImageUrlCenterCrop(null, R.drawable.shape_gray_placeholder, itemImage);
            }
            // The text is cleared when there is no artist, so a recycled cell does not keep the
            // previous album's artist name.
            if(item.album.artists != null && item.album.artists.size() > 0){
                txtArtistName.setText(item.album.artists.get(0).name);
            } else {
                txtArtistName.setText("");
            }
        }
    }
}
