/*
 * Declares the binding for an artist row. It holds the thumbnail, the arrow-or-check view and the
 * title, plus a bindable ArtistData model and a BaseListItemClickListener. Applying setModel and
 * setListener is left to a subclass. Every static inflate and bind method ends in
 * ViewDataBinding.inflateInternal or bind with R.layout.item_layout_apple_artist, and casts the
 * result to this type.
 */
package jp.co.zenratix.neplayer_ver2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.zenratix.neplayer.applemusic.api.models.artist.ArtistData;
import jp.co.zenratix.neplayer.applemusic.interfaces.BaseListItemClickListener;
import jp.co.zenratix.neplayer.view.RegularTextView;
import jp.co.zenratix.neplayer_ver2.R;

@SuppressWarnings("unchecked")
public abstract class ItemLayoutAppleArtistBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView imageViewThumbnail;

  @NonNull
  public final View layoutArrowOrCheck;

  @NonNull
  public final RegularTextView textViewTitle;

  /**
   * Written by the subclass's setModel and returned unchanged by getModel.
   */
  @Bindable
  protected ArtistData mModel;

  @Bindable
  protected BaseListItemClickListener mListener;

  /**
   * _localFieldCount goes straight to ViewDataBinding. The three views arrive already resolved
   * from the inflated layout.
   */
  protected ItemLayoutAppleArtistBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView imageViewThumbnail, View layoutArrowOrCheck, RegularTextView textViewTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageViewThumbnail = imageViewThumbnail;
    this.layoutArrowOrCheck = layoutArrowOrCheck;
    this.textViewTitle = textViewTitle;
  }

  public abstract void setModel(@Nullable ArtistData model);

  @Nullable
  public ArtistData getModel() {
    return mModel;
  }

  public abstract void setListener(@Nullable BaseListItemClickListener listener);

  @Nullable
  public BaseListItemClickListener getListener() {
    return mListener;
  }

  /**
   * Uses the default DataBindingComponent, and attachToRoot decides whether the new row is added
   * to root.
   */
  @NonNull
  public static ItemLayoutAppleArtistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and attachToRoot false, so the root view comes back detached.
   */
  @NonNull
  public static ItemLayoutAppleArtistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemLayoutAppleArtistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast holds only while this layout is bound to a subclass of this type; otherwise it
    // throws ClassCastException.
    return ((ItemLayoutAppleArtistBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_layout_apple_artist, root, attachToRoot, component));
  }

  @NonNull
  @Deprecated
  public static ItemLayoutAppleArtistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ((ItemLayoutAppleArtistBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_layout_apple_artist, null, false, component));
  }

  /**
   * Wraps an already inflated view of this layout instead of inflating a new one.
   */
  public static ItemLayoutAppleArtistBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemLayoutAppleArtistBinding bind(@NonNull View view, @Nullable Object component) {
    // Same cast rule as inflate: the view must belong to item_layout_apple_artist.
    return (ItemLayoutAppleArtistBinding)bind(component, view, R.layout.item_layout_apple_artist);
  }
}
