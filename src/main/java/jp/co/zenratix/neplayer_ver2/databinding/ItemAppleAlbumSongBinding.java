/*
 * Typed binding for the item_apple_album_song row layout. It holds seven views: a favorite image,
 * an arrow-or-check view, a thumbnail-or-number frame, a waveform view, a play-time text, a title
 * text and a track-number text. It also holds a bindable SongData model. setModel is abstract and
 * left to a subclass, and getModel returns whatever value is stored in mModel. The static inflate
 * and bind overloads pass this layout's id to ViewDataBinding. When no component is passed, they
 * use DataBindingUtil's default component.
 */
package jp.co.zenratix.neplayer_ver2.databinding;

import androidx.databinding.Bindable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class ItemAppleAlbumSongBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final android.widget.ImageView imageViewFavorite;
    @NonNull
    public final android.view.View layoutArrowOrCheck;
    @NonNull
    public final android.widget.FrameLayout layoutThumbnailOrNumber;
    @NonNull
    public final jp.co.zenratix.neplayer.view.SongWaveformView songWaveformView;
    @NonNull
    public final jp.co.zenratix.neplayer.view.ExtraLightTextView textViewPlayTime;
    @NonNull
    public final jp.co.zenratix.neplayer.view.RegularTextView textViewTitle;
    @NonNull
    public final jp.co.zenratix.neplayer.view.RegularTextView textViewTrackNo;
    @Bindable
    protected jp.co.zenratix.neplayer.applemusic.api.models.song.SongData mModel;
    /**
     * The caller supplies views that are already located, and the superclass constructor receives
     * the local field count.
     */
    protected ItemAppleAlbumSongBinding(Object _bindingComponent, android.view.View _root, int _localFieldCount
        , android.widget.ImageView imageViewFavorite, android.view.View layoutArrowOrCheck, android.widget.FrameLayout layoutThumbnailOrNumber
        , jp.co.zenratix.neplayer.view.SongWaveformView songWaveformView, jp.co.zenratix.neplayer.view.ExtraLightTextView textViewPlayTime, jp.co.zenratix.neplayer.view.RegularTextView textViewTitle
        , jp.co.zenratix.neplayer.view.RegularTextView textViewTrackNo
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageViewFavorite = imageViewFavorite;
        this.layoutArrowOrCheck = layoutArrowOrCheck;
        this.layoutThumbnailOrNumber = layoutThumbnailOrNumber;
        this.songWaveformView = songWaveformView;
        this.textViewPlayTime = textViewPlayTime;
        this.textViewTitle = textViewTitle;
        this.textViewTrackNo = textViewTrackNo;
    }
    /**
     * The subclass decides how a new model is stored and applied to the views, and null is
     * allowed.
     */
    public abstract void setModel(@Nullable jp.co.zenratix.neplayer.applemusic.api.models.song.SongData model);
    @Nullable
    public jp.co.zenratix.neplayer.applemusic.api.models.song.SongData getModel() {
        // Returns null until a subclass stores a model.
        return mModel;
    }
    @NonNull
    public static ItemAppleAlbumSongBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // As with LayoutInflater, attachToRoot decides whether the row is added to root or only
        // takes its layout parameters.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ItemAppleAlbumSongBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // Inflates item_apple_album_song and casts the binding that data binding creates for it.
        return (ItemAppleAlbumSongBinding)androidx.databinding.ViewDataBinding.<ItemAppleAlbumSongBinding>inflateInternal(inflater, jp.co.zenratix.neplayer_ver2.R.layout.item_apple_album_song, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemAppleAlbumSongBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        // Passes no parent, so the row comes back detached and without parent layout parameters.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ItemAppleAlbumSongBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object bindingComponent) {
        // A null root with attachToRoot false means the row is not attached anywhere.
        return (ItemAppleAlbumSongBinding)androidx.databinding.ViewDataBinding.<ItemAppleAlbumSongBinding>inflateInternal(inflater, jp.co.zenratix.neplayer_ver2.R.layout.item_apple_album_song, null, false, bindingComponent);
    }
    public static ItemAppleAlbumSongBinding bind(@NonNull android.view.View view) {
        // Binds an already inflated view using the default component.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * This method receives the DataBindingComponent instance as type Object.
     */
    @Deprecated
    public static ItemAppleAlbumSongBinding bind(@NonNull android.view.View view, @Nullable Object bindingComponent) {
        // Passes the layout id so the binding created for the view matches the album song row.
        return (ItemAppleAlbumSongBinding)bind(bindingComponent, view, jp.co.zenratix.neplayer_ver2.R.layout.item_apple_album_song);
    }
}
