/*
 * Abstract binding for the album details layout. It holds that layout's views as final fields and
 * keeps the bound album in mModel, while a concrete subclass implements setModel and refreshes the
 * views. The inflate overloads without a component pass DataBindingUtil's default component to the
 * deprecated overloads. Those overloads inflate the album details layout through
 * ViewDataBinding.inflateInternal and cast the result. bind wraps a view that already exists and
 * needs the root tag that DataBinderMapperImpl.getDataBinder checks.
 */
package jp.co.zenratix.neplayer_ver2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.zenratix.neplayer.applemusic.api.models.album.AlbumData;
import jp.co.zenratix.neplayer.view.ExtraLightTextView;
import jp.co.zenratix.neplayer.view.RegularTextView;

public abstract class FragmentAppleAlbumDetailsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageViewAlbum;

  @NonNull
  public final RelativeLayout layoutAlbum;

  /**
   * Binding of the included list layout. It is owned by this binding and is invalidated, rebound
   * and given a lifecycle owner together with it.
   */
  @NonNull
  public final FragmentAppleSimpleListBinding simpleList;

  @NonNull
  public final ExtraLightTextView textViewAlbumNum;

  @NonNull
  public final RegularTextView textViewAlbumTitle;

  @NonNull
  public final ExtraLightTextView textViewArtist;

  /**
   * Bindable, so the subclass announces changes with notifyPropertyChanged(BR.model). It may be
   * null, and a null model hides the album header.
   */
  @Bindable
  protected AlbumData mModel;

  protected FragmentAppleAlbumDetailsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView imageViewAlbum, RelativeLayout layoutAlbum,
      FragmentAppleSimpleListBinding simpleList, ExtraLightTextView textViewAlbumNum,
      RegularTextView textViewAlbumTitle, ExtraLightTextView textViewArtist) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageViewAlbum = imageViewAlbum;
    this.layoutAlbum = layoutAlbum;
    this.simpleList = simpleList;
    // Registers the included list as a child, so that a rebind it requests is routed through this
    // binding.
    setContainedBinding(this.simpleList);
    this.textViewAlbumNum = textViewAlbumNum;
    this.textViewAlbumTitle = textViewAlbumTitle;
    this.textViewArtist = textViewArtist;
  }

  public abstract void setModel(@Nullable AlbumData model);

  @Nullable
  public AlbumData getModel() {
    return mModel;
  }

  @NonNull
  public static FragmentAppleAlbumDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAppleAlbumDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (FragmentAppleAlbumDetailsBinding)ViewDataBinding.inflateInternal(inflater, jp.co.zenratix.neplayer_ver2.R.layout.fragment_apple_album_details, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAppleAlbumDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAppleAlbumDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (FragmentAppleAlbumDetailsBinding)ViewDataBinding.inflateInternal(inflater, jp.co.zenratix.neplayer_ver2.R.layout.fragment_apple_album_details, null, false, component);
  }

  /**
   * The view must be the root of the album details layout and carry its tag. Otherwise the mapper
   * throws RuntimeException for a missing tag or IllegalArgumentException for a different one.
   */
  public static FragmentAppleAlbumDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentAppleAlbumDetailsBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (FragmentAppleAlbumDetailsBinding)bind(component, view, jp.co.zenratix.neplayer_ver2.R.layout.fragment_apple_album_details);
  }
}
