/*
 * Binds one song row: a SongData model's attributes fill a track-number text, a title text, a
 * play-time text and a waveform view. setModel stores the model, sets dirty bit 0x1 and asks for a
 * rebind, while invalidateAll sets bit 0x2 and does the same. executeBindings then takes the flags
 * and clears them under the object lock, and it writes the views only when either bit was set. The
 * constructor maps eight view slots from the inflated root, clears their tags and calls
 * invalidateAll, so the first pass writes every view. A null model or null attributes falls back
 * to default values instead of skipping the views.
 */
package jp.co.zenratix.neplayer_ver2.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

import jp.co.zenratix.neplayer_ver2.R;

public class ItemAppleAlbumSongBindingImpl extends ItemAppleAlbumSongBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views that only have an id get slots 5 to 7 in the bindings array, after the root at 0
        // and the expression-bound views at 1 to 4. The super call below reads them back at those
        // indexes.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.layoutArrowOrCheck, 5);
        sViewsWithIds.put(R.id.layoutThumbnailOrNumber, 6);
        sViewsWithIds.put(R.id.imageViewFavorite, 7);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ItemAppleAlbumSongBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the total slot count (indexes 0 to 7). It must cover the highest index cast below,
        // or reading the bindings array would go out of range.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ItemAppleAlbumSongBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observable local fields. None are watched, which matches
        // onFieldChange always returning false.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[7]
            , (android.view.View) bindings[5]
            , (android.widget.FrameLayout) bindings[6]
            , (jp.co.zenratix.neplayer.view.SongWaveformView) bindings[2]
            , (jp.co.zenratix.neplayer.view.ExtraLightTextView) bindings[1]
            , (jp.co.zenratix.neplayer.view.RegularTextView) bindings[4]
            , (jp.co.zenratix.neplayer.view.RegularTextView) bindings[3]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // The tags that mapBindings used to locate these views are cleared, and setRootTag then
        // links the root view back to this binding.
        this.mboundView0.setTag(null);
        this.songWaveformView.setTag(null);
        this.textViewPlayTime.setTag(null);
        this.textViewTitle.setTag(null);
        this.textViewTrackNo.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR: a full invalidation replaces any pending bits
                // with 0x2, which still falls inside the 0x3 mask tested in executeBindings.
                mDirtyFlags = 0x2L;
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
        // 2: variable id of "model"
        if (2 == variableId) {
            // A value of another type makes this cast throw ClassCastException. Any id other than
            // 2 leaves the binding unchanged and returns false.
            setModel((jp.co.zenratix.neplayer.applemusic.api.models.song.SongData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable jp.co.zenratix.neplayer.applemusic.api.models.song.SongData Model) {
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of this binding are told the model changed before the rebind is requested.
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
            // Reading and zeroing the mask together under the lock means a setModel that races
            // with this pass either lands before the read or leaves its bit set for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.zenratix.neplayer.applemusic.api.models.song.SongData Model = mModel;
        java.lang.String stringValueOfComputationResultInt0 = null;
        java.lang.String stringTimeToLengthStringComputationResultLong1 = null;
        java.lang.String AttributesName = null;
        jp.co.zenratix.neplayer.applemusic.api.models.Attributes ModelAttributes = null;
        int AttributesTrackNumber = 0;
        long AttributesDurationInMillis = 0;

        // With a null model or null attributes, the track number and duration stay 0. For example,
        // the track text becomes "0", the play time is whatever timeToLengthString returns for 0,
        // and the title is set to null.
        if ((dirtyFlags & 0x3L) != 0) {
                if (Model != null) {
                    ModelAttributes = Model.attributes;
                }
                if (ModelAttributes != null) {
                    AttributesTrackNumber = ModelAttributes.trackNumber;
                    AttributesDurationInMillis = ModelAttributes.durationInMillis;
                    AttributesName = ModelAttributes.name;
                }


                stringValueOfComputationResultInt0 = java.lang.String.valueOf(AttributesTrackNumber);
                stringTimeToLengthStringComputationResultLong1 = jp.co.zenratix.neplayer.util.StringUtil.timeToLengthString(AttributesDurationInMillis);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The waveform adapter receives the whole model, which may be null, rather than a
            // field derived from it.
            jp.co.zenratix.neplayer.applemusic.adapter.AppleDataBindingAdapters.setupAppleSoundWave(this.songWaveformView, Model);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textViewPlayTime, stringTimeToLengthStringComputationResultLong1);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textViewTitle, AttributesName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textViewTrackNo, stringValueOfComputationResultInt0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): null
    flag mapping end*/
}
