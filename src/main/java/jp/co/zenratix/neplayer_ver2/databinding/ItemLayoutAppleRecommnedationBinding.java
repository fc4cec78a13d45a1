/*
 * Declares the binding for the recommendation section layout. It holds an untyped model and a
 * click listener but exposes no views as fields. The abstract setters let the concrete subclass
 * mark changes and rebind, while the getters read the stored fields. The static factories inflate
 * or bind the section layout with either a given component or the default one, and all of them end
 * in the library's inflateInternal or bind.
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

public abstract class ItemLayoutAppleRecommnedationBinding extends ViewDataBinding {
  /**
   * Changed only through setListener, so that the change is flagged and a rebind is requested.
   */
  @Bindable
  protected BaseListItemClickListener mListener;

  /**
   * Typed as Object, so any value is accepted; reading it is left to the adapters that receive it.
   */
  @Bindable
  protected Object mModel;

  /**
   * No views are passed up, because none are exposed as fields.
   */
  protected ItemLayoutAppleRecommnedationBinding(Object _bindingComponent, View _root,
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
  public static ItemLayoutAppleRecommnedationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to the default component, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemLayoutAppleRecommnedationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemLayoutAppleRecommnedationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates this specific layout id and returns the binding attached to it.
    return ViewDataBinding.<ItemLayoutAppleRecommnedationBinding>inflateInternal(inflater, R.layout.item_layout_apple_recommnedation, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ItemLayoutAppleRecommnedationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false inflates a detached root.
    return ViewDataBinding.<ItemLayoutAppleRecommnedationBinding>inflateInternal(inflater, R.layout.item_layout_apple_recommnedation, null, false, component);
  }

  public static ItemLayoutAppleRecommnedationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemLayoutAppleRecommnedationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the view having been inflated from this same layout.
    return (ItemLayoutAppleRecommnedationBinding)bind(component, view, R.layout.item_layout_apple_recommnedation);
  }
}
