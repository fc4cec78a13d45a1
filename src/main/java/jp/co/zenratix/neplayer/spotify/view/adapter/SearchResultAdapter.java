/*
 * Lists search entries as single title rows. The list is handed in through setSearchList and may
 * stay null, which shows nothing. Every row carries the same click listener from the constructor,
 * so that listener must work out from the clicked view which row it received.
 */
package jp.co.zenratix.neplayer.spotify.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.zenratix.neplayer.spotify.view.viewmodel.SearchItem;
import jp.co.zenratix.neplayer_ver2.R;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private final int VIEW_TYPE_ITEM = 1;
    ArrayList<SearchItem> mSearchItems = null;
    View.OnClickListener mOnclickListener;

    public SearchResultAdapter(View.OnClickListener mOnclickListener) {
        this.mOnclickListener = mOnclickListener;
    }

    @Override
    public int getItemCount() {
     return mSearchItems == null? 0 : mSearchItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyViewHolder) {
            // RecyclerView binds only positions below getItemCount, so the list is non-null
            // whenever this runs.
            SearchItem item = mSearchItems.get(position);
            ((MyViewHolder)holder).bindData(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_search, parent, false);
        // The listener is attached once per inflated row, not per bind, and recycled rows keep it.
        view.setOnClickListener(mOnclickListener);
        return new SearchResultAdapter.MyViewHolder(view);
    }

    /**
     * Keeps the caller's list by reference and does not notify the RecyclerView, so the caller
     * refreshes the adapter after calling this.
     */
    public void setSearchList(ArrayList<SearchItem> list){
        mSearchItems = list;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView itemTitle;

        MyViewHolder(View itemView) {
            super(itemView);
            itemTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
        }

        public void bindData(SearchItem item) {
            itemTitle.setText(item.getTitle());
        }
    }
}
