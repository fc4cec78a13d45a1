/*
 * RecyclerView adapter whose view types are layout resource ids. An IRecyclerView supplies the
 * layout for each item and says whether more pages exist, and onCreateViewHolder inflates
 * whichever id it receives into a data binding. When the list is non-empty and more pages exist,
 * one extra row past the data uses the loader layout. addData appends items and replaceData swaps
 * them all. setExtraListener affects only items bound after it is called.
 */
package jp.co.zenratix.neplayer.applemusic.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.applemusic.interfaces.BaseListItemClickListener;
import jp.co.zenratix.neplayer.applemusic.interfaces.IRecyclerView;
import jp.co.zenratix.neplayer_ver2.R;

public class CommonDataBindingAdapter extends RecyclerView.Adapter<DataBindingViewHolder> {
    private List<Object> mData = new ArrayList<>();
    private IRecyclerView iRecyclerView;
    private Object mExtraListener;
    private BaseListItemClickListener listener;

    public CommonDataBindingAdapter(IRecyclerView iRecyclerView, BaseListItemClickListener listener) {
        this.iRecyclerView = iRecyclerView;
        this.listener = listener;
    }

    public void addData(List<Object> data) {
        // For example, with an empty list and a page of 10 while more pages exist, 11 rows are
        // inserted at 0: ten items plus the loader. With ten items and the loader at 10, adding 5
        // inserts 5 rows at 10 and pushes the loader to 15. If no page is left, row 15 is then
        // removed.
        int psstart = data.size(), realStart = this.mData.size();

        // An empty list had no loader row, so a first page brings its own. A non-empty list showed
        // the loader at realStart; the new rows go in above it, and it goes once no page is left.
        if (realStart == 0 && psstart > 0 && this.iRecyclerView.hasMorePage()) {
            psstart++;
        }
        this.mData.addAll(data);
        notifyItemRangeInserted(realStart, psstart);
        if (realStart > 0 && !this.iRecyclerView.hasMorePage()) {
            notifyItemRemoved(this.mData.size());
        }
    }

    @Override
    public int getItemCount() {
        // An empty list reports 0 rows and no loader row, whatever hasMorePage says.
        return this.mData.size() > 0 ? mData.size() + (iRecyclerView.hasMorePage() ? 1 : 0) : this.mData.size();
    }


    @Override
    public int getItemViewType(int position) {
        if (position < this.mData.size()) {
            return this.iRecyclerView.getItemLayout(position, this.mData.get(position));
        }
        // Any position at or past the end of the data is the loader row.
        return R.layout.item_layout_apple_loader;
    }

    @Override
    public void onBindViewHolder(DataBindingViewHolder holder, final int position) {
        // The loader row is never bound and shows its layout exactly as inflated.
        if (position < this.mData.size()) {
            final Object obj = this.mData.get(position);
            holder.bind(obj, mExtraListener);

            // With an extra listener set, clicks are left to the bound layout, which received that
            // listener through bind.
            if (listener != null && mExtraListener == null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRootClick(obj);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return listener.onRootLongClick(obj);
                    }
                });
            }
        }
    }

    @Override
    public DataBindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, viewType, parent, false);
        return new DataBindingViewHolder(binding);
    }

    public void replaceData(List<Object> data) {
        mData.clear();
        mData.addAll(data);
        // notifyDataSetChanged also covers the loader row appearing or disappearing, which addData
        // has to signal with explicit range notifications.
        notifyDataSetChanged();
    }

    public void setExtraListener(Object watchListener) {
        this.mExtraListener = watchListener;
    }
}
