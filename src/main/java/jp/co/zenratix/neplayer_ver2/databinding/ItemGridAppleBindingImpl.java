/*
 * Binds a grid item made of an image and a title to a Resource model. setModel stores the model,
 * sets dirty bit 0x1 and requests a rebind. executeBindings later reads model.attributes and
 * pushes the artwork to itemImage and the name to itemTitle. One dirty-flag word, guarded by
 * synchronized(this), is shared by the setters, invalidateAll, hasPendingBindings and
 * executeBindings. The listener is stored, but no binding reads it.
 */
package jp.co.zenratix.neplayer_ver2.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ItemGridAppleBindingImpl extends ItemGridAppleBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemGridAppleBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a three-slot array: slot 0 is the root ConstraintLayout, slot 1 the
        // image and slot 2 the title. There are no includes and no id map, so no slot is found by
        // view id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemGridAppleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (jp.co.zenratix.neplayer.view.ExtraLightTextView) bindings[2]
            );
        // Tags on the mapped views are cleared, and the root is then tagged with this binding.
        this.itemImage.setTag(null);
        this.itemTitle.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first pass writes both views even if setModel is never
        // called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment replaces the all-ones starting value, leaving only bit 0x4,
                // which stands for a full rebind and is part of the 0x5 mask that executeBindings
                // tests.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, whether from a setter or from invalidateAll, counts as pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches by variable id: 2 is the model and 1 the listener. Any other id returns false. A
     * value of the wrong type for id 2 throws ClassCastException at the cast.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setModel((jp.co.zenratix.neplayer.applemusic.api.models.Resource) variable);
        }
        else if (1 == variableId) {
            setListener((Object) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable jp.co.zenratix.neplayer.applemusic.api.models.Resource Model) {
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of property id 2, the same id that setVariable maps to the model.
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    /**
     * Only stores the value: no dirty bit is set, no rebind is requested, and executeBindings
     * never reads mListener.
     */
    @Override
    public void setListener(@Nullable Object Listener) {
        this.mListener = Listener;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no observable field is registered, so no field change can dirty
        // this binding.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared under the lock, so a setter running during this pass
            // sets a bit that survives for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.zenratix.neplayer.applemusic.api.models.Resource model = mModel;
        java.lang.String attributesNameAttributesName = null;
        jp.co.zenratix.neplayer.applemusic.api.models.Artwork attributesArtworkAttributes = null;
        jp.co.zenratix.neplayer.applemusic.api.models.Attributes attributesAttributes = null;

        // Mask 0x5 means a model change (0x1) or full invalidation (0x4). For example, after
        // setModel the flags are 0x1, and 0x1 & 0x5 is nonzero, so both views are refreshed.
        if ((dirtyFlags & 0x5L) != 0) {



                // A null model or null attributes leaves artwork and name null, and those nulls
                // are still handed to both adapters below.
                if (model != null) {
                    // read model.attributes
                    attributesAttributes = model.attributes;
                }


                if (attributesAttributes != null) {
                    // read model.attributes.artwork
                    attributesArtworkAttributes = attributesAttributes.artwork;
                    // read model.attributes.name
                    attributesNameAttributesName = attributesAttributes.name;
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // imageFromUrl receives the Artwork object, possibly null, not a URL string.
            jp.co.zenratix.neplayer.applemusic.adapter.AppleDataBindingAdapters.imageFromUrl(this.itemImage, attributesArtworkAttributes);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemTitle, attributesNameAttributesName);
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
