package jp.co.zenratix.neplayer.applemusic.adapter;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.zenratix.neplayer_ver2.BR;

/**
 * Holds the binding of one row. bind hands the item to the layout's model variable and the extra
 * listener to its listener variable; a layout without one of them ignores it.
 */
public class DataBindingViewHolder extends RecyclerView.ViewHolder {
    private final ViewDataBinding mBinding;

    public DataBindingViewHolder(ViewDataBinding binding) {
        super(binding.getRoot());
        mBinding = binding;
    }

    public void bind(Object model, Object listener) {
        mBinding.setVariable(BR.model, model);
        mBinding.setVariable(BR.listener, listener);
        mBinding.executePendingBindings();
    }
}
