/*
 * Implements the search section binding over a LinearLayout root that holds two text views and an
 * inner LinearLayout. The header text follows the model. The second text view gets a click handler
 * that reports the model through onRootClick. The inner layout is filled with top items built from
 * the model and the listener. Setters flag bit 0x1 or 0x2 and request a rebind, executeBindings
 * updates only the flagged views, and bit 0x4 stands for the first full pass.
 */
package jp.co.zenratix.neplayer_ver2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import jp.co.zenratix.neplayer_ver2.generated.callback.OnClickListener;

public class ItemLayoutAppleSearchBindingImpl extends ItemLayoutAppleSearchBinding implements OnClickListener.Listener {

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
    private final jp.co.zenratix.neplayer.view.RegularTextView mboundView2;
    @NonNull
    private final android.widget.LinearLayout mboundView3;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    public ItemLayoutAppleSearchBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: root, header text, clickable text and the inner layout, in the order the
        // constructor casts them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemLayoutAppleSearchBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (jp.co.zenratix.neplayer.view.RegularTextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (jp.co.zenratix.neplayer.view.RegularTextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x4 is set; it lies inside every mask, so the first pass updates all
                // three targets.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 2 and 1 must match the ids the setters notify; unknown ids return false.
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
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setListener(@Nullable jp.co.zenratix.neplayer.applemusic.interfaces.BaseListItemClickListener Listener) {
        // A lone listener change (0x2) affects only showTopItems; the click handler reads
        // mListener when clicked.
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
        // Taking and clearing the mask under the lock keeps bits set during this pass for the next
        // one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Object model = mModel;
        jp.co.zenratix.neplayer.applemusic.interfaces.BaseListItemClickListener listener = mListener;

        // The header is refreshed on a model change or a full invalidate.
        if ((dirtyFlags & 0x5L) != 0) {

            jp.co.zenratix.neplayer.applemusic.adapter.AppleDataBindingAdapters.searchHeaderText(this.mboundView1, model);
        }
        // The click handler is attached only on the 0x4 pass and stays attached after that.
        if ((dirtyFlags & 0x4L) != 0) {

            this.mboundView2.setOnClickListener(mCallback2);
        }
        // Depends on both variables, so any set bit reruns it: flags 0x2 alone reach only this
        // call.
        if ((dirtyFlags & 0x7L) != 0) {

            jp.co.zenratix.neplayer.applemusic.adapter.AppleDataBindingAdapters.showTopItems(this.mboundView3, model, listener);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // model
        java.lang.Object model = mModel;
        // listener
        jp.co.zenratix.neplayer.applemusic.interfaces.BaseListItemClickListener listener = mListener;
        // listener != null
        boolean listenerJavaLangObjectNull = false;



        listenerJavaLangObjectNull = (listener) != (null);
        // A null listener drops the click; the model is passed as it is and may be null.
        if (listenerJavaLangObjectNull) {


            listener.onRootClick(model);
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
