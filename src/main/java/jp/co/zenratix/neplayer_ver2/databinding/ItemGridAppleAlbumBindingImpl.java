/*
 * Fills an album grid cell from an AlbumData model: the artwork goes through an image adapter into
 * the image view, and the album name and artist name become the two texts. It keeps a two-bit
 * dirty mask: setModel ORs in 0x1, and invalidateAll replaces the mask with 0x2. executeBindings
 * swaps the mask to zero under the lock and rewrites all three views when either bit was set. The
 * constructor maps four slots and calls invalidateAll, so the first pass fills the cell.
 */
package jp.co.zenratix.neplayer_ver2.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

public class ItemGridAppleAlbumBindingImpl extends ItemGridAppleAlbumBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemGridAppleAlbumBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: 0 is the ConstraintLayout root, and 1 to 3 are the image, title and artist
        // views cast in the super call below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemGridAppleAlbumBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (jp.co.zenratix.neplayer.view.ExtraLightTextView) bindings[2]
            , (jp.co.zenratix.neplayer.view.RegularTextView) bindings[3]
            );
        this.itemImage.setTag(null);
        this.itemTitle.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.textArtistName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replacing the mask rather than ORing discards the all-ones start value; 0x2
                // still passes the 0x3 test in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero mask counts as pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2: variable id of "model"
        if (2 == variableId) {
            // A value that is not AlbumData makes this cast throw ClassCastException.
            setModel((jp.co.zenratix.neplayer.applemusic.api.models.album.AlbumData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable jp.co.zenratix.neplayer.applemusic.api.models.album.AlbumData Model) {
        this.mModel = Model;
        synchronized(this) {
            // The OR keeps a pending 0x2 from invalidateAll, so both bits can be set at once;
            // executeBindings treats either bit the same way.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.zenratix.neplayer.applemusic.api.models.album.AlbumData Model = mModel;
        java.lang.String AttributesArtistName = null;
        jp.co.zenratix.neplayer.applemusic.api.models.Artwork AttributesArtwork = null;
        java.lang.String AttributesName = null;
        jp.co.zenratix.neplayer.applemusic.api.models.Attributes ModelAttributes = null;

        // If the model or its attributes is null, all three values stay null, so the image adapter
        // gets null artwork and both texts are set to null.
        if ((dirtyFlags & 0x3L) != 0) {
                if (Model != null) {
                    ModelAttributes = Model.attributes;
                }
                if (ModelAttributes != null) {
                    AttributesArtistName = ModelAttributes.artistName;
                    AttributesArtwork = ModelAttributes.artwork;
                    AttributesName = ModelAttributes.name;
                }
        }
        // This second test uses the same 0x3 mask, so the views are written exactly when the
        // values above were read.
        if ((dirtyFlags & 0x3L) != 0) {

            jp.co.zenratix.neplayer.applemusic.adapter.AppleDataBindingAdapters.imageFromUrl(this.itemImage, AttributesArtwork);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemTitle, AttributesName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textArtistName, AttributesArtistName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): null
    flag mapping end*/
}
