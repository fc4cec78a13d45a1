/*
 * Fills a song row from SongData. The title gets the name, the artist line joins the artist and
 * album names with a slash, and the play time comes from StringUtil.timeToLengthString on
 * durationInMillis. The thumbnail and waveform go through AppleDataBindingAdapters, and a full
 * invalidation also starts marquees on the artist and title. setModel sets dirty bit 0x1 and
 * requests a rebind, and invalidateAll sets 0x2. executeBindings takes and clears the flags under
 * synchronized(this) and picks its blocks by mask.
 */
package jp.co.zenratix.neplayer_ver2.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.co.zenratix.neplayer_ver2.R;

public class ItemLayoutAppleMusicBindingImpl extends ItemLayoutAppleMusicBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Views with no binding expression are located by id into slots 6 to 9: the arrow-or-check
        // view, the thumbnail-or-number frame, the track number and the favorite icon.
        sViewsWithIds.put(R.id.layoutArrowOrCheck, 6);
        sViewsWithIds.put(R.id.layoutThumbnailOrNumber, 7);
        sViewsWithIds.put(R.id.textViewTrackNo, 8);
        sViewsWithIds.put(R.id.imageViewFavorite, 9);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ItemLayoutAppleMusicBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots: 0 root, 1 play time, 2 waveform, 3 thumbnail, 4 title, 5 artist, then 6 to 9
        // from the id map.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ItemLayoutAppleMusicBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order: the favorite
        // icon is slot 9, the thumbnail slot 3, the arrow-or-check view slot 6, and so on.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[9]
            , (jp.co.zenratix.neplayer.view.AsyncImageView) bindings[3]
            , (android.view.View) bindings[6]
            , (android.widget.FrameLayout) bindings[7]
            , (jp.co.zenratix.neplayer.view.SongWaveformView) bindings[2]
            , (jp.co.zenratix.neplayer.view.ExtraLightTextView) bindings[5]
            , (jp.co.zenratix.neplayer.view.ExtraLightTextView) bindings[1]
            , (jp.co.zenratix.neplayer.view.RegularTextView) bindings[4]
            , (jp.co.zenratix.neplayer.view.RegularTextView) bindings[8]
            );
        this.imageViewThumbnail.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.songWaveformView.setTag(null);
        this.textViewArtist.setTag(null);
        this.textViewPlayTime.setTag(null);
        this.textViewTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 marks full invalidation here, because with no listener variable the
                // model takes bit 0x1 alone.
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

    /**
     * Only id 2, the model, is accepted. Id 1 returns false like any other unknown id.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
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
        // Property id 2 matches the id that setVariable maps to the model.
        notifyPropertyChanged(2);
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
            // Copy and clear under the lock, so bits set by a concurrent setModel wait for the
            // next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.zenratix.neplayer.applemusic.api.models.song.SongData model = mModel;
        // Later overwritten with the combined artist/album line, which is what textViewArtist
        // receives.
        java.lang.String attributesArtistNameAttributesArtistName = null;
        java.lang.String AttributesArtistNameAttributesArtistNameJavaLangString = null;
        java.lang.String attributesAlbumNameAttributesAlbumName = null;
        jp.co.zenratix.neplayer.applemusic.api.models.Artwork attributesArtworkAttributes = null;
        java.lang.String attributesNameAttributesName = null;
        long attributesDurationInMillisAttributesDurationInMillis = 0;
        java.lang.String str = null;
        jp.co.zenratix.neplayer.applemusic.api.models.Attributes attributesAttributes = null;

        // Mask 0x3 means a model change or full invalidation, and either way every model-derived
        // value is recomputed.
        if ((dirtyFlags & 0x3L) != 0) {



                if (model != null) {
                    // read model.attributes
                    attributesAttributes = model.attributes;
                }


                // With a null model or null attributes, the strings and artwork stay null and the
                // duration stays 0. The slash join and timeToLengthString still run afterwards.
                if (attributesAttributes != null) {
                    // read model.attributes.artistName
                    attributesArtistNameAttributesArtistName = attributesAttributes.artistName;
                    // read model.attributes.artwork
                    attributesArtworkAttributes = attributesAttributes.artwork;
                    // read model.attributes.durationInMillis
                    attributesDurationInMillisAttributesDurationInMillis = attributesAttributes.durationInMillis;
                    // read model.attributes.albumName
                    attributesAlbumNameAttributesAlbumName = attributesAttributes.albumName;
                    // read model.attributes.name
                    attributesNameAttributesName = attributesAttributes.name;
                }


                // read (model.attributes.artistName) + ("/")
                AttributesArtistNameAttributesArtistNameJavaLangString = (attributesArtistNameAttributesArtistName) + ("/");
                // read jp.co.zenratix.neplayer.util.StringUtil.timeToLengthString(model.attributes.durationInMillis)
                str = jp.co.zenratix.neplayer.util.StringUtil.timeToLengthString(attributesDurationInMillisAttributesDurationInMillis);
                // read ((model.attributes.artistName) + ("/")) + (model.attributes.albumName)
                attributesArtistNameAttributesArtistName = (AttributesArtistNameAttributesArtistNameJavaLangString) + (attributesAlbumNameAttributesAlbumName);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // imageFromUrl receives the Artwork object, possibly null.
            jp.co.zenratix.neplayer.applemusic.adapter.AppleDataBindingAdapters.imageFromUrl(this.imageViewThumbnail, attributesArtworkAttributes);
            // The waveform adapter gets the whole SongData model, possibly null, not a single
            // attribute.
            jp.co.zenratix.neplayer.applemusic.adapter.AppleDataBindingAdapters.setupAppleSoundWave(this.songWaveformView, model);
            // Java concatenation writes a null name as the text "null": artistName "A" with
            // albumName "B" gives "A/B", while missing attributes give "null/null".
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textViewArtist, attributesArtistNameAttributesArtistName);
            // When attributes are missing, this is the formatted result for a duration of 0.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textViewPlayTime, str);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textViewTitle, attributesNameAttributesName);
        }
        // setModel sets 0x1 and never 0x2, so the marquees are set up on full invalidation only,
        // not for each new song.
        if ((dirtyFlags & 0x2L) != 0) {

            jp.co.zenratix.neplayer.applemusic.adapter.AppleDataBindingAdapters.setUpMarquee(this.textViewArtist, null);
            // setUpMarquee is given null as its second argument for both text views.
            jp.co.zenratix.neplayer.applemusic.adapter.AppleDataBindingAdapters.setUpMarquee(this.textViewTitle, null);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): null
    flag mapping end*/
}
