/*
 * Implements the recommendation section binding, which updates a header text view and a nested
 * RecyclerView under a LinearLayout root. Its inputs are the stored model and listener. Setters
 * set bit 0x1 for the model or 0x2 for the listener and request a rebind. executeBindings then
 * clears the mask and calls only the adapters whose inputs changed. The listener is handed to the
 * child list setup; this class attaches no click handler itself.
 */
package jp.co.zenratix.neplayer_ver2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ItemLayoutAppleRecommnedationBindingImpl extends ItemLayoutAppleRecommnedationBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final jp.co.zenratix.neplayer.view.RegularTextView mboundView1;
    @NonNull
    private final androidx.recyclerview.widget.RecyclerView mboundView2;

    public ItemLayoutAppleRecommnedationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots, in the order the private constructor casts them: root, header, then list.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemLayoutAppleRecommnedationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable local fields, so onFieldChange never has work to do.
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the binding markers once the views have been resolved.
        this.mboundView0.setTag(null);
        this.mboundView1 = (jp.co.zenratix.neplayer.view.RegularTextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (androidx.recyclerview.widget.RecyclerView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Starts from only the 0x4 bit, which lies inside both masks in executeBindings,
                // so the first pass fills both the header and the child list.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any remaining bit, including 0x4, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 2 and 1 match the setters' notifyPropertyChanged ids; any other id returns false and
        // changes nothing.
        if (2 == variableId) {
            setModel((java.lang.Object) variable);
        }
        else if (1 == variableId) {
            setListener((jp.co.zenratix.neplayer.applemusic.interfaces.BaseListItemClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable java.lang.Object Model) {
        // The field is stored before its bit is set, so the requested rebind reads the new value.
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setListener(@Nullable jp.co.zenratix.neplayer.applemusic.interfaces.BaseListItemClickListener Listener) {
        // Bit 0x2 is included only in the 0x7 mask, so a listener change affects the child list
        // and not the header.
        this.mListener = Listener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is taken and cleared in one locked step, so bits set during this pass survive
        // for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Object model = mModel;
        jp.co.zenratix.neplayer.applemusic.interfaces.BaseListItemClickListener listener = mListener;

        // The header depends only on the model: flags 0x1 or 0x4 pass the 0x5 mask.
        if ((dirtyFlags & 0x5L) != 0) {

            jp.co.zenratix.neplayer.applemusic.adapter.AppleDataBindingAdapters.recommendationHeaderText(this.mboundView1, model);
        }
        // The child list needs both the model and the listener, so any of the three bits reruns
        // its setup; a lone setListener (0x2) reaches only this call.
        if ((dirtyFlags & 0x7L) != 0) {

            jp.co.zenratix.neplayer.applemusic.adapter.AppleDataBindingAdapters.setupRecommendationsChildList(this.mboundView2, model, listener);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): listener
        flag 2 (0x4L): null
    flag mapping end*/
}
