/*
 * Concrete album details binding. The constructor takes views from mapBindings by index, clears
 * their tags and marks everything dirty. setModel, invalidateAll and changes in the included list
 * set bits in mDirtyFlags: 0x2 for the model, 0x4 for a full refresh and 0x1 for the list.
 * executeBindings copies and clears the flags under the lock, copies the album's artwork, name and
 * artist into the views when 0x2 or 0x4 is set, and then always runs the included list's bindings.
 */
package jp.co.zenratix.neplayer_ver2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.co.zenratix.neplayer_ver2.BR;
import jp.co.zenratix.neplayer_ver2.R;

public class FragmentAppleAlbumDetailsBindingImpl extends FragmentAppleAlbumDetailsBinding {

    @Nullable
    private static final ViewDataBinding
            .IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Seven binding slots. The root (index 0) includes the list layout, whose binding goes
        // into slot 6.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(0, new String[]{"fragment_apple_simple_list"}, new int[]{6}, new int[]{R.layout.fragment_apple_simple_list});
        sViewsWithIds = null;
    }

    /**
     * All bits are set until the constructor's invalidateAll replaces them with 0x4.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentAppleAlbumDetailsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private FragmentAppleAlbumDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the number of observed fields, namely the included list, which onFieldChange
        // receives as localFieldId 0. Slots 1 to 5 hold the header layout, image, title, artist
        // and album-number views.
        super(bindingComponent, root, 1
                , (android.widget.ImageView) bindings[2]
                , (android.widget.RelativeLayout) bindings[1]
                , (jp.co.zenratix.neplayer_ver2.databinding.FragmentAppleSimpleListBinding) bindings[6]
                , (jp.co.zenratix.neplayer.view.ExtraLightTextView) bindings[5]
                , (jp.co.zenratix.neplayer.view.RegularTextView) bindings[3]
                , (jp.co.zenratix.neplayer.view.ExtraLightTextView) bindings[4]
        );
        // Clears each view's tag once it has been mapped, leaving only the root tag set by
        // setRootTag.
        this.imageViewAlbum.setTag(null);
        this.layoutAlbum.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.textViewAlbumNum.setTag(null);
        this.textViewAlbumTitle.setTag(null);
        this.textViewArtist.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 passes the 0x6 test in executeBindings, so the next pass rewrites every view.
            // The list is invalidated separately.
            mDirtyFlags = 0x4L;
        }
        simpleList.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (simpleList.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only BR.model is accepted, and any other id returns false. A variable of the wrong type
        // throws ClassCastException at the cast.
        if (BR.model == variableId) {
            setModel((jp.co.zenratix.neplayer.applemusic.api.models.album.AlbumData) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setModel(@Nullable jp.co.zenratix.neplayer.applemusic.api.models.album.AlbumData Model) {
        this.mModel = Model;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        simpleList.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeSimpleList((jp.co.zenratix.neplayer_ver2.databinding.FragmentAppleSimpleListBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeSimpleList(jp.co.zenratix.neplayer_ver2.databinding.FragmentAppleSimpleListBinding SimpleList, int fieldId) {
        switch (fieldId) {
            // Only an "_all" change marks the list dirty (0x1). Because 0x1 & 0x6 is 0, such a
            // pass skips the header views and only runs executeBindingsOn for the list.
            case BR._all: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags inside the lock means a setModel arriving during binding
        // sets fresh bits and schedules another pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.zenratix.neplayer.applemusic.api.models.album.AlbumData model = mModel;
        boolean modelNull = false;
        java.lang.String modelAttributesArtistName = null;
        jp.co.zenratix.neplayer.applemusic.api.models.Artwork modelAttributesArtwork = null;
        jp.co.zenratix.neplayer.applemusic.api.models.Attributes modelAttributes = null;
        java.lang.String modelAttributesName = null;
        int modelVisibility = 0;
        boolean modelAttributesArtistNameNull = false;
        int artistVisibility = 0;

        // After setModel, 0x2 & 0x6 = 2, so the header is refreshed. After the constructor, 0x4 &
        // 0x6 = 4, which does the same.
        if ((dirtyFlags & 0x6L) != 0) {

            if (model == null) {
                modelNull = true;
            }
            if ((dirtyFlags & 0x6L) != 0) {
                if (modelNull) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }

            if (!modelNull) {
                modelAttributes = model.attributes;
            }
            // A null model hides the whole header layout with GONE.
            modelVisibility = modelNull ? android.view.View.GONE : android.view.View.VISIBLE;
            // Null attributes leave artwork, name and artist null, so the image and texts receive
            // null and the artist line is hidden.
            if (modelAttributes != null) {
                modelAttributesArtistName = modelAttributes.artistName;
                modelAttributesArtwork = modelAttributes.artwork;
                modelAttributesName = modelAttributes.name;
            }

            // the artist line is hidden when the album has no artist name
            if (modelAttributesArtistName == null) {
                modelAttributesArtistNameNull = true;
            }
            if ((dirtyFlags & 0x6L) != 0) {
                if (modelAttributesArtistNameNull) {
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }
            artistVisibility = modelAttributesArtistNameNull ? android.view.View.GONE : android.view.View.VISIBLE;
        }
        if ((dirtyFlags & 0x6L) != 0) {
            jp.co.zenratix.neplayer.applemusic.adapter.AppleDataBindingAdapters.imageFromUrl(this.imageViewAlbum, modelAttributesArtwork);
            this.layoutAlbum.setVisibility(modelVisibility);
            jp.co.zenratix.neplayer.applemusic.adapter.AppleDataBindingAdapters.imageFromUrl(this.textViewAlbumNum, model);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textViewAlbumTitle, modelAttributesName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textViewArtist, modelAttributesArtistName);
            this.textViewArtist.setVisibility(artistVisibility);
        }
        // Runs on every pass, whatever the flags, so the list's pending changes are applied with
        // this binding's.
        executeBindingsOn(simpleList);
    }
}
