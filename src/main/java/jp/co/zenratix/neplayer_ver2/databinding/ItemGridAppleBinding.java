/*
 * Declares the view fields and two bindable slots, a Resource model and an untyped listener, for a
 * grid cell built from the item_grid_apple layout, plus static factories that inflate or bind it.
 * Both setters are abstract, so a concrete subclass decides how setting either value marks the
 * binding dirty. The getters only return what was last stored, which is null until then. Factory
 * calls without a component argument pass DataBindingUtil's default component.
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

public abstract class ItemGridAppleBinding extends ViewDataBinding {
    // views
    @NonNull
    public final android.widget.ImageView itemImage;
    @NonNull
    public final jp.co.zenratix.neplayer.view.ExtraLightTextView itemTitle;
    // variables
    @Bindable
    protected jp.co.zenratix.neplayer.applemusic.api.models.Resource mModel;
    /**
     * The listener is held as Object, so any type fits, and getListener returns it uncast, leaving
     * the cast to the caller.
     */
    @Bindable
    protected java.lang.Object mListener;

    protected ItemGridAppleBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView itemImage
        , jp.co.zenratix.neplayer.view.ExtraLightTextView itemTitle
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemImage = itemImage;
        this.itemTitle = itemTitle;
    }
    public abstract void setListener(@Nullable java.lang.Object Listener);
    public abstract void setModel(@Nullable jp.co.zenratix.neplayer.applemusic.api.models.Resource Model);
    @Nullable
    public jp.co.zenratix.neplayer.applemusic.api.models.Resource getModel() {
        return mModel;
    }
    @Nullable
    public java.lang.Object getListener() {
        return mListener;
    }
    @NonNull
    public static ItemGridAppleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // As with LayoutInflater, attachToRoot true adds the view to root, and root supplies
        // layout params either way.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ItemGridAppleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (ItemGridAppleBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_grid_apple, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemGridAppleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ItemGridAppleBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // A null root with false gives a view that has no parent and no container layout params.
        return (ItemGridAppleBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_grid_apple, null, false, bindingComponent);
    }
    public static ItemGridAppleBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemGridAppleBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Looks up the binding of an already inflated view by layout id through the base class's
        // static bind, not by recursion.
        return (ItemGridAppleBinding)bind(bindingComponent, view, jp.co.zenratix.neplayer_ver2.R.layout.item_grid_apple);
    }
}
