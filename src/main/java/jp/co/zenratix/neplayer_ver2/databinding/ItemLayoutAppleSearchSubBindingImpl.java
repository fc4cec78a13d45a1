/*
 * Binds a `Resource` model and a `BaseListItemClickListener` to a list row that holds a
 * `LinearLayout` root, an `AsyncImageView` thumbnail, a `RegularTextView` and an arrow/check view.
 * The setters set dirty bits and request a rebind. `executeBindings` takes a snapshot of the bits
 * under a lock, clears them, and updates only the views whose masks match. Thumbnail and name come
 * from `model.attributes`, with null guards. The root click listener and the marquee are applied
 * only on a full invalidation. Clicks pass through the `OnClickListener` wrapper into
 * `_internalCallbackOnClick`, which reads the current model and listener when the click happens.
 */
package jp.co.zenratix.neplayer_ver2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.zenratix.neplayer_ver2.R;

@SuppressWarnings("unchecked")
public class ItemLayoutAppleSearchSubBindingImpl extends ItemLayoutAppleSearchSubBinding implements jp.co.zenratix.neplayer_ver2.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The arrow/check view gets a fixed index of 3 because no layout tag maps it; the
        // constructor passes bindings[3] to the superclass as that view.
        sViewsWithIds.put(R.id.layoutArrowOrCheck, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final jp.co.zenratix.neplayer.view.RegularTextView mboundView2;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback4;

    public ItemLayoutAppleSearchSubBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The bindings array has 4 slots: 0 to 2 are filled from tagged views and 3 comes from
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemLayoutAppleSearchSubBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (jp.co.zenratix.neplayer.view.AsyncImageView) bindings[1]
            , (android.view.View) bindings[3]
            );
        this.imageViewThumbnail.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (jp.co.zenratix.neplayer.view.RegularTextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new jp.co.zenratix.neplayer_ver2.generated.callback.OnClickListener(this, 1);
        // Sets bit 0x4, so the first `executeBindings` attaches the click listener and marquee and
        // also fills the thumbnail and name.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 is assigned rather than OR-ed in, yet it still matches the 0x5 mask, so
                // a full invalidation rebinds every view.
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
        // Id 2 selects the model and id 1 the listener. Any other id returns false, so the caller
        // can see that this binding did not take the variable.
        if (2 == variableId) {
            setModel((jp.co.zenratix.neplayer.applemusic.api.models.Resource) variable);
        }
        else if (1 == variableId) {
            setListener((jp.co.zenratix.neplayer.applemusic.interfaces.BaseListItemClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable jp.co.zenratix.neplayer.applemusic.api.models.Resource Model) {
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public void setListener(@Nullable jp.co.zenratix.neplayer.applemusic.interfaces.BaseListItemClickListener Listener) {
        this.mListener = Listener;
        synchronized(this) {
            // Bit 0x2 is in no mask in `executeBindings`, so a new listener changes no view;
            // clicks read `mListener` at click time instead.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so field changes never mark this binding dirty.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setter called during binding sets fresh
            // bits for the next pass rather than being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.zenratix.neplayer.applemusic.api.models.Resource model = mModel;
        jp.co.zenratix.neplayer.applemusic.interfaces.BaseListItemClickListener listener = mListener;
        java.lang.String modelAttributesName = null;
        jp.co.zenratix.neplayer.applemusic.api.models.Attributes modelAttributes = null;
        jp.co.zenratix.neplayer.applemusic.api.models.Artwork modelAttributesArtwork = null;

        // 0x5 covers the model bit 0x1 plus the full-invalidate bit 0x4. Example: `setModel` gives
        // 0x1, and 0x1 & 0x5 = 1, so the image and text update; `setListener` gives 0x2, and 0x2 &
        // 0x5 = 0, so they are skipped.
        if ((dirtyFlags & 0x5L) != 0) {



                // A null model or null attributes leaves artwork and name null, and those nulls
                // are still passed to the image and text adapters.
                if (model != null) {
                    // read model.attributes
                    modelAttributes = model.attributes;
                }


                if (modelAttributes != null) {
                    // read model.attributes.artwork
                    modelAttributesArtwork = modelAttributes.artwork;
                    // read model.attributes.name
                    modelAttributesName = modelAttributes.name;
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {

            jp.co.zenratix.neplayer.applemusic.adapter.AppleDataBindingAdapters.imageFromUrl(this.imageViewThumbnail, modelAttributesArtwork);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, modelAttributesName);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            this.mboundView0.setOnClickListener(mCallback4);
            // The marquee is set up once per full invalidation, with a null second argument.
            jp.co.zenratix.neplayer.applemusic.adapter.AppleDataBindingAdapters.setUpMarquee(this.mboundView2, null);
        }
    }
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // model
        jp.co.zenratix.neplayer.applemusic.api.models.Resource model = mModel;
        // listener
        jp.co.zenratix.neplayer.applemusic.interfaces.BaseListItemClickListener listener = mListener;
        // listener != null
        boolean modelListenerJavaLangObjectNull = false;



        // Only the listener is null-checked; a null model is passed to `onRootClick` as is.
        modelListenerJavaLangObjectNull = (listener) != (null);
        if (modelListenerJavaLangObjectNull) {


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
