/*
 * Declares the binding for the search sub item layout. It exposes a thumbnail image view and a
 * plain View field, layoutArrowOrCheck, and holds the bound resource model and click listener.
 * Change tracking and view updates sit behind the abstract setters. The static factories inflate
 * or bind the sub item layout through the library's inflateInternal and bind, using the default
 * component unless one is passed.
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

import jp.co.zenratix.neplayer.applemusic.api.models.Resource;
import jp.co.zenratix.neplayer.applemusic.interfaces.BaseListItemClickListener;
import jp.co.zenratix.neplayer.view.AsyncImageView;
import jp.co.zenratix.neplayer_ver2.R;

public abstract class ItemLayoutAppleSearchSubBinding extends ViewDataBinding {
  /**
   * Assigned once in the constructor and not null afterwards.
   */
  @NonNull
  public final AsyncImageView imageViewThumbnail;

  /**
   * Typed only as View, so callers get no subtype-specific methods without a cast.
   */
  @NonNull
  public final View layoutArrowOrCheck;

  /**
   * Changed only through setListener, so the rebind is requested.
   */
  @Bindable
  protected BaseListItemClickListener mListener;

  /**
   * The resource this item displays; the subclass flags changes when setModel is called.
   */
  @Bindable
  protected Resource mModel;

  /**
   * The views arrive already resolved; the count is the number of observable fields the base class
   * tracks.
   */
  protected ItemLayoutAppleSearchSubBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AsyncImageView imageViewThumbnail, View layoutArrowOrCheck) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageViewThumbnail = imageViewThumbnail;
    this.layoutArrowOrCheck = layoutArrowOrCheck;
  }

  public abstract void setListener(@Nullable BaseListItemClickListener listener);

  @Nullable
  public BaseListItemClickListener getListener() {
    return mListener;
  }

  public abstract void setModel(@Nullable Resource model);

  @Nullable
  public Resource getModel() {
    return mModel;
  }

  @NonNull
  public static ItemLayoutAppleSearchSubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemLayoutAppleSearchSubBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemLayoutAppleSearchSubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates this specific layout id and returns the binding for it.
    return ViewDataBinding.<ItemLayoutAppleSearchSubBinding>inflateInternal(inflater, R.layout.item_layout_apple_search_sub, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ItemLayoutAppleSearchSubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false leaves the inflated root detached.
    return ViewDataBinding.<ItemLayoutAppleSearchSubBinding>inflateInternal(inflater, R.layout.item_layout_apple_search_sub, null, false, component);
  }

  public static ItemLayoutAppleSearchSubBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemLayoutAppleSearchSubBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the view having been inflated from this same layout.
    return (ItemLayoutAppleSearchSubBinding)bind(component, view, R.layout.item_layout_apple_search_sub);
  }
}
