/*
 * Declares the typed binding for the recommendation sublist item layout. It exposes two views as
 * public fields and holds the bound resource model and click listener. Static factories either
 * inflate the layout or attach to a view that is already inflated. The setters are abstract so the
 * concrete subclass can record which variable changed and schedule a rebind, while the getters
 * only read the protected fields. Every factory ends in the library's inflateInternal or bind with
 * the same layout id.
 */
package jp.co.zenratix.neplayer_ver2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.zenratix.neplayer.applemusic.api.models.Resource;
import jp.co.zenratix.neplayer.applemusic.interfaces.BaseListItemClickListener;
import jp.co.zenratix.neplayer.view.ExtraLightTextView;
import jp.co.zenratix.neplayer_ver2.R;

public abstract class ItemLayoutAppleRecommendationSublistBinding extends ViewDataBinding {
  /**
   * Assigned once in the constructor from the view the subclass resolved, and not null afterwards.
   */
  @NonNull
  public final ImageView itemImage;

  @NonNull
  public final ExtraLightTextView itemTitle;

  /**
   * Written only through setListener in the subclass, which also flags the change; assigning the
   * field directly would skip the rebind.
   */
  @Bindable
  protected BaseListItemClickListener mListener;

  /**
   * Holds the resource whose attributes feed the image and the title.
   */
  @Bindable
  protected Resource mModel;

  /**
   * The views arrive already resolved, so this class never looks them up; the count tells the base
   * class how many observable fields it must track.
   */
  protected ItemLayoutAppleRecommendationSublistBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView itemImage, ExtraLightTextView itemTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemImage = itemImage;
    this.itemTitle = itemTitle;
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
  public static ItemLayoutAppleRecommendationSublistBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default component, which is null when none has been registered.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemLayoutAppleRecommendationSublistBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemLayoutAppleRecommendationSublistBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // Inflates this specific layout, so a binding is only obtained for views built from it.
    return ViewDataBinding.<ItemLayoutAppleRecommendationSublistBinding>inflateInternal(inflater, R.layout.item_layout_apple_recommendation_sublist, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ItemLayoutAppleRecommendationSublistBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent and false for attaching leave the inflated root detached, without layout
    // params taken from a parent.
    return ViewDataBinding.<ItemLayoutAppleRecommendationSublistBinding>inflateInternal(inflater, R.layout.item_layout_apple_recommendation_sublist, null, false, component);
  }

  public static ItemLayoutAppleRecommendationSublistBinding bind(@NonNull View view) {
    // Wraps an already inflated view instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemLayoutAppleRecommendationSublistBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the view having been inflated from this same layout id.
    return (ItemLayoutAppleRecommendationSublistBinding)bind(component, view, R.layout.item_layout_apple_recommendation_sublist);
  }
}
