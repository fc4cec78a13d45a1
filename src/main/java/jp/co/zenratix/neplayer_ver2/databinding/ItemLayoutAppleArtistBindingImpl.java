/*
 * Binds an artist row to ArtistData and a click listener. Setters record dirty bits and request a
 * rebind, and executeBindings writes the name into the title. A pass on full invalidation installs
 * the root click handler and the title marquee. Clicks arrive through mCallback1 at
 * _internalCallbackOnClick, which reads the model and listener current at click time and forwards
 * the model to onRootClick. The dirty-flag word, guarded by synchronized(this), is shared by the
 * setters, invalidateAll, hasPendingBindings and executeBindings.
 */
package jp.co.zenratix.neplayer_ver2.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.co.zenratix.neplayer_ver2.R;

public class ItemLayoutAppleArtistBindingImpl extends ItemLayoutAppleArtistBinding implements jp.co.zenratix.neplayer_ver2.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views with no binding expression are located by id: layoutArrowOrCheck fills slot 2 and
        // imageViewThumbnail slot 3 of the array that mapBindings builds.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layoutArrowOrCheck, 2);
        sViewsWithIds.put(R.id.imageViewThumbnail, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public ItemLayoutAppleArtistBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: 0 is the root LinearLayout, 1 the title, and 2 and 3 come from the id map
        // above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemLayoutAppleArtistBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (android.view.View) bindings[2]
            , (jp.co.zenratix.neplayer.view.RegularTextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.textViewTitle.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new jp.co.zenratix.neplayer_ver2.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 alone means full rebind, and it satisfies both the one-time 0x4 block
                // and the 0x5 name block.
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

    /**
     * Id 2 maps to the model and 1 to the listener, and unknown ids return false. A value of the
     * wrong type throws ClassCastException at the cast.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setModel((jp.co.zenratix.neplayer.applemusic.api.models.artist.ArtistData) variable);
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
    public void setModel(@Nullable jp.co.zenratix.neplayer.applemusic.api.models.artist.ArtistData Model) {
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setListener(@Nullable jp.co.zenratix.neplayer.applemusic.interfaces.BaseListItemClickListener Listener) {
        // This sets bit 0x2 and requests a rebind, but no block in executeBindings tests 0x2. The
        // new listener takes effect only when a click reads mListener.
        this.mListener = Listener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no observable field is registered.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copy and clear under the lock, so bits set by a concurrent setter wait for the next
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.zenratix.neplayer.applemusic.api.models.artist.ArtistData model = mModel;
        java.lang.String attributesNameAttributesName = null;
        jp.co.zenratix.neplayer.applemusic.interfaces.BaseListItemClickListener listener = mListener;
        jp.co.zenratix.neplayer.applemusic.api.models.Attributes attributesAttributes = null;

        // Example: setModel leaves the flags at 0x1, and 0x1 & 0x5 is nonzero, so the name is read
        // again. A null model or null attributes leaves the name null.
        if ((dirtyFlags & 0x5L) != 0) {



                if (model != null) {
                    // read model.attributes
                    attributesAttributes = model.attributes;
                }


                if (attributesAttributes != null) {
                    // read model.attributes.name
                    attributesNameAttributesName = attributesAttributes.name;
                }
        }
        // Only invalidateAll sets 0x4, so the click listener and marquee are installed on full
        // invalidation, not on each model change.
        if ((dirtyFlags & 0x4L) != 0) {

            this.mboundView0.setOnClickListener(mCallback1);
            // setUpMarquee is given null as its second argument.
            jp.co.zenratix.neplayer.applemusic.adapter.AppleDataBindingAdapters.setUpMarquee(this.textViewTitle, null);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // The title follows the name even when the name is null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textViewTitle, attributesNameAttributesName);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // model
        jp.co.zenratix.neplayer.applemusic.api.models.artist.ArtistData model = mModel;
        // listener
        jp.co.zenratix.neplayer.applemusic.interfaces.BaseListItemClickListener listener = mListener;
        // listener != null
        boolean listenerJavaLangObjectNull = false;



        // The only callback created here, mCallback1, uses id 1, so sourceId is not checked. Model
        // and listener are read at click time, so a setter takes effect on the next click without
        // a rebind, and a null model is still forwarded.
        listenerJavaLangObjectNull = (listener) != (null);
        // With no listener set, a click does nothing.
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
