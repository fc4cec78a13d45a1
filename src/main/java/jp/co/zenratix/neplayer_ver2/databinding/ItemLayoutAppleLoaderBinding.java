/*
 * Declares the binding for a loader row whose layout has no named views. It keeps untyped bindable
 * model and listener values and leaves their setters to a subclass. Each static inflate and bind
 * method ends in ViewDataBinding.inflateInternal or bind with R.layout.item_layout_apple_loader
 * and casts the result to this type.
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

import jp.co.zenratix.neplayer_ver2.R;

@SuppressWarnings("unchecked")
public abstract class ItemLayoutAppleLoaderBinding extends ViewDataBinding {
  /**
   * Typed as Object, so any value is accepted, and getModel returns it as stored.
   */
  @Bindable
  protected Object mModel;

  @Bindable
  protected Object mListener;

  /**
   * Only the root goes up to ViewDataBinding, because there are no view fields to assign.
   */
  protected ItemLayoutAppleLoaderBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setModel(@Nullable Object model);

  @Nullable
  public Object getModel() {
    return mModel;
  }

  public abstract void setListener(@Nullable Object listener);

  @Nullable
  public Object getListener() {
    return mListener;
  }

  @NonNull
  public static ItemLayoutAppleLoaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passes no parent and attachToRoot false, so the root comes back detached.
   */
  @NonNull
  public static ItemLayoutAppleLoaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemLayoutAppleLoaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast holds only while this layout is bound to a subclass of this type.
    return ((ItemLayoutAppleLoaderBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_layout_apple_loader, root, attachToRoot, component));
  }

  @NonNull
  @Deprecated
  public static ItemLayoutAppleLoaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ((ItemLayoutAppleLoaderBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_layout_apple_loader, null, false, component));
  }

  /**
   * Binds an existing view of this layout using the default component.
   */
  public static ItemLayoutAppleLoaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemLayoutAppleLoaderBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemLayoutAppleLoaderBinding)bind(component, view, R.layout.item_layout_apple_loader);
  }
}
