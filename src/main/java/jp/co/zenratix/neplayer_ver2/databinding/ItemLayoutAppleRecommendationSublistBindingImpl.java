/*
 * Implements the sublist item binding by tracking changes in a bit mask and pushing the current
 * resource and listener into the views when executeBindings runs. Each setter stores its value,
 * sets its bit under the object lock, notifies property observers and requests a rebind.
 * executeBindings then swaps the mask for zero and updates only the views tied to the set bits.
 * Bit 0x1 is the model, 0x2 the listener and 0x4 the one-time setup of width and click handler.
 * The root view's clicks go through a single callback into _internalCallbackOnClick, which reads
 * the listener and model at click time.
 */
package jp.co.zenratix.neplayer_ver2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import jp.co.zenratix.neplayer_ver2.generated.callback.OnClickListener;

public class ItemLayoutAppleRecommendationSublistBindingImpl extends ItemLayoutAppleRecommendationSublistBinding implements OnClickListener.Listener {

    /**
     * Left null, so mapBindings finds views only through their binding tags and has no included
     * layouts to expand.
     */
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
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * The only click callback; its id 1 arrives as sourceId, which the click method ignores
     * because no other callback exists.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback3;

    public ItemLayoutAppleRecommendationSublistBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: index 0 is the root ConstraintLayout, 1 the image and 2 the title, matching
        // the casts in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemLayoutAppleRecommendationSublistBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable local fields, which is why onFieldChange has nothing to handle.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (jp.co.zenratix.neplayer.view.ExtraLightTextView) bindings[2]
            );
        // Clears the binding markers that mapBindings used to locate these views.
        this.itemImage.setTag(null);
        this.itemTitle.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so the library can find it from that view later.
        setRootTag(root);
        // listeners
        mCallback3 = new OnClickListener(this, 1);
        // Must come last, because the first executeBindings attaches mCallback3 and needs it
        // already created.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces rather than ORs. The all-ones start value becomes 0x4, and because 0x4
                // falls inside the 0x5 mask, the model views are refreshed anyway.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the 0x4 setup bit.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 2 and 1 match the ids the setters pass to notifyPropertyChanged; a value of the
        // wrong type makes the cast throw.
        if (2 == variableId) {
            setModel((jp.co.zenratix.neplayer.applemusic.api.models.Resource) variable);
        }
        else if (1 == variableId) {
            setListener((jp.co.zenratix.neplayer.applemusic.interfaces.BaseListItemClickListener) variable);
        }
        else {
            // Unknown ids return false and leave both fields unchanged.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable jp.co.zenratix.neplayer.applemusic.api.models.Resource Model) {
        // The field is written before the bit is set, so the rebind that follows reads the new
        // model.
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setListener(@Nullable jp.co.zenratix.neplayer.applemusic.interfaces.BaseListItemClickListener Listener) {
        // Setting only the listener (bit 0x2) changes no view: neither mask in executeBindings
        // includes 0x2, and the click callback reads mListener when clicked.
        this.mListener = Listener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a change to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing the mask together under the lock means a setter running during the
        // pass sets a fresh bit for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.zenratix.neplayer.applemusic.api.models.Resource model = mModel;
        jp.co.zenratix.neplayer.applemusic.interfaces.BaseListItemClickListener listener = mListener;
        // read model.attributes.artwork
        jp.co.zenratix.neplayer.applemusic.api.models.Artwork modelAttributesArtwork = null;
        // read model.attributes.name
        java.lang.String modelAttributesName = null;

        // Mask 0x5 covers a model change or a full invalidate: flags 0x1 or 0x4 enter here, but
        // flag 0x2 alone does not.
        if ((dirtyFlags & 0x5L) != 0) {
                // read model != null ? model.attributes : null
                jp.co.zenratix.neplayer.applemusic.api.models.Attributes modelAttributes = null;
                // read model != null
                boolean modelNull = false;
                // read model.attributes != null
                boolean modelAttributesNull = false;

                // A null model or null attributes leave artwork and name null, and these nulls are
                // still passed to the adapters below rather than skipping the update.
                modelNull = (model) != (null);
                if (modelNull) {


                    modelAttributes = model.attributes;

                    modelAttributesNull = (modelAttributes) != (null);
                }
                if (modelAttributesNull) {


                    modelAttributesArtwork = modelAttributes.artwork;
                    modelAttributesName = modelAttributes.name;
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {

            jp.co.zenratix.neplayer.applemusic.adapter.AppleDataBindingAdapters.imageFromUrl(this.itemImage, modelAttributesArtwork);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemTitle, modelAttributesName);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // Runs only on the 0x4 bit, so the width of 130 and the click handler are applied once
            // per invalidateAll, not on every model change.
            jp.co.zenratix.neplayer.applemusic.adapter.AppleDataBindingAdapters.setupRecommendationSublistItemWidth(this.mboundView0, 130);
            this.mboundView0.setOnClickListener(mCallback3);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        jp.co.zenratix.neplayer.applemusic.api.models.Resource model = mModel;
        jp.co.zenratix.neplayer.applemusic.interfaces.BaseListItemClickListener listener = mListener;

        // The listener is checked for null but the model is not, so onRootClick can receive null
        // if the item is clicked before a model is set.
        if ((listener) != (null)) {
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
