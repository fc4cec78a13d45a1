/*
 * Declares the binding for a song row. It has nine view fields (favorite icon, thumbnail,
 * arrow-or-check view, thumbnail-or-number frame, waveform, artist, play time, title and track
 * number) and a bindable SongData model. Unlike the artist and loader bindings, there is no
 * listener variable. setModel is left to a subclass that pushes the model into the views. Every
 * static inflate and bind method resolves to R.layout.item_layout_apple_music and casts the result
 * to this type.
 */
package jp.co.zenratix.neplayer_ver2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.zenratix.neplayer.applemusic.api.models.song.SongData;
import jp.co.zenratix.neplayer.view.AsyncImageView;
import jp.co.zenratix.neplayer.view.ExtraLightTextView;
import jp.co.zenratix.neplayer.view.RegularTextView;
import jp.co.zenratix.neplayer.view.SongWaveformView;
import jp.co.zenratix.neplayer_ver2.R;

@SuppressWarnings("unchecked")
public abstract class ItemLayoutAppleMusicBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageViewFavorite;

  @NonNull
  public final AsyncImageView imageViewThumbnail;

  @NonNull
  public final View layoutArrowOrCheck;

  @NonNull
  public final FrameLayout layoutThumbnailOrNumber;

  @NonNull
  public final SongWaveformView songWaveformView;

  @NonNull
  public final ExtraLightTextView textViewArtist;

  @NonNull
  public final ExtraLightTextView textViewPlayTime;

  @NonNull
  public final RegularTextView textViewTitle;

  @NonNull
  public final RegularTextView textViewTrackNo;

  /**
   * Written by the subclass's setModel and returned unchanged by getModel.
   */
  @Bindable
  protected SongData mModel;

  /**
   * Views arrive in alphabetical order of field name. Two parameters are ExtraLightTextView and
   * two are RegularTextView, so swapping artist with play time, or title with track number, still
   * compiles but binds the wrong view.
   */
  protected ItemLayoutAppleMusicBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageViewFavorite, AsyncImageView imageViewThumbnail, View layoutArrowOrCheck,
      FrameLayout layoutThumbnailOrNumber, SongWaveformView songWaveformView,
      ExtraLightTextView textViewArtist, ExtraLightTextView textViewPlayTime,
      RegularTextView textViewTitle, RegularTextView textViewTrackNo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageViewFavorite = imageViewFavorite;
    this.imageViewThumbnail = imageViewThumbnail;
    this.layoutArrowOrCheck = layoutArrowOrCheck;
    this.layoutThumbnailOrNumber = layoutThumbnailOrNumber;
    this.songWaveformView = songWaveformView;
    this.textViewArtist = textViewArtist;
    this.textViewPlayTime = textViewPlayTime;
    this.textViewTitle = textViewTitle;
    this.textViewTrackNo = textViewTrackNo;
  }

  public abstract void setModel(@Nullable SongData model);

  @Nullable
  public SongData getModel() {
    return mModel;
  }

  /**
   * Uses the default DataBindingComponent, and attachToRoot decides whether the row is added to
   * root.
   */
  @NonNull
  public static ItemLayoutAppleMusicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * No parent and attachToRoot false, so the root comes back detached.
   */
  @NonNull
  public static ItemLayoutAppleMusicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemLayoutAppleMusicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast holds only while this layout is bound to a subclass of this type.
    return ((ItemLayoutAppleMusicBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_layout_apple_music, root, attachToRoot, component));
  }

  @NonNull
  @Deprecated
  public static ItemLayoutAppleMusicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ((ItemLayoutAppleMusicBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_layout_apple_music, null, false, component));
  }

  /**
   * Wraps an already inflated view of this layout instead of inflating a new one.
   */
  public static ItemLayoutAppleMusicBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemLayoutAppleMusicBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemLayoutAppleMusicBinding)bind(component, view, R.layout.item_layout_apple_music);
  }
}
