/*
 * Declares the view fields and the model slot for an album grid cell, made of an image, a title
 * and an artist name, plus static entry points that create the cell from the item_grid_apple_album
 * layout. The overloads without a component pass DataBindingUtil's default component to the
 * deprecated overloads, which do the actual inflate or lookup. A concrete subclass supplies
 * setModel and the code that copies model values into the views.
 */
package jp.co.zenratix.neplayer_ver2.databinding;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.zenratix.neplayer_ver2.R;

public abstract class ItemGridAppleAlbumBinding extends ViewDataBinding {
    // views
    @NonNull
    public final android.widget.ImageView itemImage;
    @NonNull
    public final jp.co.zenratix.neplayer.view.ExtraLightTextView itemTitle;
    @NonNull
    public final jp.co.zenratix.neplayer.view.RegularTextView textArtistName;
    // variables
    @Bindable
    protected jp.co.zenratix.neplayer.applemusic.api.models.album.AlbumData mModel;

    /**
     * _localFieldCount tells the base class how many observable fields to track. The three views
     * are handed in by a subclass after it has mapped the layout.
     */
    protected ItemGridAppleAlbumBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView itemImage
        , jp.co.zenratix.neplayer.view.ExtraLightTextView itemTitle
        , jp.co.zenratix.neplayer.view.RegularTextView textArtistName
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemImage = itemImage;
        this.itemTitle = itemTitle;
        this.textArtistName = textArtistName;
    }
    /**
     * setModel is abstract so that the subclass can mark itself dirty and schedule a rebind.
     * getModel only returns the last stored value, which is null before any set.
     */
    public abstract void setModel(@Nullable jp.co.zenratix.neplayer.applemusic.api.models.album.AlbumData Model);
    @Nullable
    public jp.co.zenratix.neplayer.applemusic.api.models.album.AlbumData getModel() {
        return mModel;
    }
    @NonNull
    public static ItemGridAppleAlbumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // As with LayoutInflater, attachToRoot true adds the new view to root, and root supplies
        // layout params even when attachToRoot is false.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ItemGridAppleAlbumBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (ItemGridAppleAlbumBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_grid_apple_album, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemGridAppleAlbumBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ItemGridAppleAlbumBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // A null root with false leaves the view without a parent and without layout params from a
        // container.
        return (ItemGridAppleAlbumBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_grid_apple_album, null, false, bindingComponent);
    }
    public static ItemGridAppleAlbumBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemGridAppleAlbumBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Finds the binding for an existing view by layout id. This is the base class's static
        // bind with a different argument order, not a recursive call.
        return (ItemGridAppleAlbumBinding)bind(bindingComponent, view, jp.co.zenratix.neplayer_ver2.R.layout.item_grid_apple_album);
    }
}
