/*
 * Declares the typed binding for the fragment_apple_simple_list layout, which has a loading
 * FrameLayout, a RecyclerView and a no-item text view, each exposed as a final field. The static
 * inflate and bind overloads all reach ViewDataBinding's inflateInternal or bind with this
 * layout's id. When no component is passed, they fill in DataBindingUtil's default component, and
 * they cast the result to this type.
 */
package jp.co.zenratix.neplayer_ver2.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class FragmentAppleSimpleListBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final android.widget.FrameLayout layoutListLoading;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    @NonNull
    public final jp.co.zenratix.neplayer.view.RegularTextView tvNoItem;
    /**
     * Receives views that a subclass has already found. The local field count goes to the
     * superclass to size its tracking of observed fields.
     */
    protected FragmentAppleSimpleListBinding(Object _bindingComponent, android.view.View _root, int _localFieldCount
        , android.widget.FrameLayout layoutListLoading, androidx.recyclerview.widget.RecyclerView recyclerView, jp.co.zenratix.neplayer.view.RegularTextView tvNoItem
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.layoutListLoading = layoutListLoading;
        this.recyclerView = recyclerView;
        this.tvNoItem = tvNoItem;
    }
    @NonNull
    public static FragmentAppleSimpleListBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // As with LayoutInflater, attachToRoot true adds the inflated view to root, while false
        // uses root only for layout parameters.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentAppleSimpleListBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (FragmentAppleSimpleListBinding)androidx.databinding.ViewDataBinding.<FragmentAppleSimpleListBinding>inflateInternal(inflater, jp.co.zenratix.neplayer_ver2.R.layout.fragment_apple_simple_list, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentAppleSimpleListBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        // Passes no parent, so the inflated root comes back detached.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentAppleSimpleListBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object bindingComponent) {
        // A null parent with attachToRoot false means no parent layout parameters are applied.
        return (FragmentAppleSimpleListBinding)androidx.databinding.ViewDataBinding.<FragmentAppleSimpleListBinding>inflateInternal(inflater, jp.co.zenratix.neplayer_ver2.R.layout.fragment_apple_simple_list, null, false, bindingComponent);
    }
    public static FragmentAppleSimpleListBinding bind(@NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * This method receives the DataBindingComponent instance as type Object.
     */
    @Deprecated
    public static FragmentAppleSimpleListBinding bind(@NonNull android.view.View view, @Nullable Object bindingComponent) {
        // Passes the layout id so the binding created for an existing view matches this layout.
        return (FragmentAppleSimpleListBinding)bind(bindingComponent, view, jp.co.zenratix.neplayer_ver2.R.layout.fragment_apple_simple_list);
    }
}
