/*
 * Declares the binding for the search section layout. It holds an untyped model and a click
 * listener and exposes no views as fields. The abstract setters leave change tracking and
 * rebinding to the concrete subclass, and the getters return the stored fields. The static
 * factories inflate or bind the search layout through the library's inflateInternal or bind, using
 * the default component unless one is given.
 */
package jp.co.zenratix.neplayer_ver2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.zenratix.neplayer.applemusic.interfaces.BaseListItemClickListener;
import jp.co.zenratix.neplayer_ver2.R;

public abstract class ItemLayoutAppleSearchBinding extends ViewDataBinding {
  /**
   * Set through setListener so the change is flagged for a rebind.
   */
  @Bindable
  protected BaseListItemClickListener mListener;

  /**
   * Untyped, so the adapters that read it decide what it must contain.
   */
  @Bindable
  protected Object mModel;

  /**
   * No view fields are passed, since none are exposed.
   */
  protected ItemLayoutAppleSearchBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setListener(@Nullable BaseListItemClickListener listener);

  @Nullable
  public BaseListItemClickListener getListener() {
    return mListener;
  }

  public abstract void setModel(@Nullable Object model);

  @Nullable
  public Object getModel() {
    return mModel;
  }

  @NonNull
  public static ItemLayoutAppleSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemLayoutAppleSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemLayoutAppleSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates this specific layout id and returns its binding.
    return ViewDataBinding.<ItemLayoutAppleSearchBinding>inflateInternal(inflater, R.layout.item_layout_apple_search, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ItemLayoutAppleSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and does not attach the inflated root.
    return ViewDataBinding.<ItemLayoutAppleSearchBinding>inflateInternal(inflater, R.layout.item_layout_apple_search, null, false, component);
  }

  public static ItemLayoutAppleSearchBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemLayoutAppleSearchBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from this same layout.
    return (ItemLayoutAppleSearchBinding)bind(component, view, R.layout.item_layout_apple_search);
  }
}
