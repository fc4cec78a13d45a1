/*
 * Maps layout resource ids and view tags to the binding classes of thirteen layouts, and maps
 * bindable variable ids to their names. getDataBinder first turns a resource id into a small local
 * id through INTERNAL_LAYOUT_ID_LOOKUP, then checks the root view's tag against the expected
 * "layout/<name>_0" string before constructing that layout's binding. getLayoutId goes the other
 * way, from a tag to a resource id, through InnerLayoutIdLookup. convertBrIdToString reads
 * InnerBrLookup, whose keys mirror the BR constants. The two layout tables and the switch must
 * list the same layouts, or the lookups disagree.
 */
package jp.co.zenratix.neplayer_ver2;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.zenratix.neplayer_ver2.databinding.FragmentAppleAlbumDetailsBindingImpl;
import jp.co.zenratix.neplayer_ver2.databinding.FragmentAppleSearchBindingImpl;
import jp.co.zenratix.neplayer_ver2.databinding.FragmentAppleSimpleListBindingImpl;
import jp.co.zenratix.neplayer_ver2.databinding.ItemAppleAlbumSongBindingImpl;
import jp.co.zenratix.neplayer_ver2.databinding.ItemGridAppleAlbumBindingImpl;
import jp.co.zenratix.neplayer_ver2.databinding.ItemGridAppleBindingImpl;
import jp.co.zenratix.neplayer_ver2.databinding.ItemLayoutAppleArtistBindingImpl;
import jp.co.zenratix.neplayer_ver2.databinding.ItemLayoutAppleLoaderBindingImpl;
import jp.co.zenratix.neplayer_ver2.databinding.ItemLayoutAppleMusicBindingImpl;
import jp.co.zenratix.neplayer_ver2.databinding.ItemLayoutAppleRecommendationSublistBindingImpl;
import jp.co.zenratix.neplayer_ver2.databinding.ItemLayoutAppleRecommnedationBindingImpl;
import jp.co.zenratix.neplayer_ver2.databinding.ItemLayoutAppleSearchBindingImpl;
import jp.co.zenratix.neplayer_ver2.databinding.ItemLayoutAppleSearchSubBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for an absent key, so getDataBinder
   * treats 0 as "not one of these layouts". Numbering from 0 would make the first layout
   * unreachable.
   */
  private static final int LAYOUT_FRAGMENTAPPLEALBUMDETAILS = 1;

  private static final int LAYOUT_FRAGMENTAPPLESEARCH = 2;

  private static final int LAYOUT_FRAGMENTAPPLESIMPLELIST = 3;

  private static final int LAYOUT_ITEMAPPLEALBUMSONG = 4;

  private static final int LAYOUT_ITEMGRIDAPPLE = 5;

  private static final int LAYOUT_ITEMGRIDAPPLEALBUM = 6;

  private static final int LAYOUT_ITEMLAYOUTAPPLEARTIST = 7;

  private static final int LAYOUT_ITEMLAYOUTAPPLELOADER = 8;

  private static final int LAYOUT_ITEMLAYOUTAPPLEMUSIC = 9;

  private static final int LAYOUT_ITEMLAYOUTAPPLERECOMMENDATIONSUBLIST = 10;

  private static final int LAYOUT_ITEMLAYOUTAPPLERECOMMNEDATION = 11;

  private static final int LAYOUT_ITEMLAYOUTAPPLESEARCH = 12;

  private static final int LAYOUT_ITEMLAYOUTAPPLESEARCHSUB = 13;

  /**
   * Maps a layout resource id to its local id. The capacity of 13 matches the entries added below,
   * one per layout constant.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(13);

  static {
    // Filled once at class initialization. SparseIntArray.put replaces an existing key, so two
    // layouts sharing a resource id would leave only the later mapping.
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.zenratix.neplayer_ver2.R.layout.fragment_apple_album_details, LAYOUT_FRAGMENTAPPLEALBUMDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.zenratix.neplayer_ver2.R.layout.fragment_apple_search, LAYOUT_FRAGMENTAPPLESEARCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.zenratix.neplayer_ver2.R.layout.fragment_apple_simple_list, LAYOUT_FRAGMENTAPPLESIMPLELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.zenratix.neplayer_ver2.R.layout.item_apple_album_song, LAYOUT_ITEMAPPLEALBUMSONG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.zenratix.neplayer_ver2.R.layout.item_grid_apple, LAYOUT_ITEMGRIDAPPLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.zenratix.neplayer_ver2.R.layout.item_grid_apple_album, LAYOUT_ITEMGRIDAPPLEALBUM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.zenratix.neplayer_ver2.R.layout.item_layout_apple_artist, LAYOUT_ITEMLAYOUTAPPLEARTIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.zenratix.neplayer_ver2.R.layout.item_layout_apple_loader, LAYOUT_ITEMLAYOUTAPPLELOADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.zenratix.neplayer_ver2.R.layout.item_layout_apple_music, LAYOUT_ITEMLAYOUTAPPLEMUSIC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.zenratix.neplayer_ver2.R.layout.item_layout_apple_recommendation_sublist, LAYOUT_ITEMLAYOUTAPPLERECOMMENDATIONSUBLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.zenratix.neplayer_ver2.R.layout.item_layout_apple_recommnedation, LAYOUT_ITEMLAYOUTAPPLERECOMMNEDATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.zenratix.neplayer_ver2.R.layout.item_layout_apple_search, LAYOUT_ITEMLAYOUTAPPLESEARCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.zenratix.neplayer_ver2.R.layout.item_layout_apple_search_sub, LAYOUT_ITEMLAYOUTAPPLESEARCHSUB);
  }

  /**
   * Returns one further mapper, from the data binding library's base adapters package, for lookups
   * this mapper cannot answer. A new list is built on every call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Resolves the id through InnerBrLookup: 0, 1 and 2 give "_all", "listener" and "model". Any
   * other id gives null, because SparseArray.get returns null for a missing key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * Builds the binding for a single root view. A layout id missing from the lookup yields local id
   * 0, so the method returns null. A known layout whose root has no tag throws RuntimeException.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is compared with String.equals, so a tag of any non-String type never matches and
      // ends in that layout's IllegalArgumentException.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the "_0" tag of its own layout. For example, local id 5 requires
      // "layout/item_grid_apple_0". A view that reaches the wrong case throws
      // IllegalArgumentException, and the message includes the tag it received.
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTAPPLEALBUMDETAILS: {
          if ("layout/fragment_apple_album_details_0".equals(tag)) {
            return new FragmentAppleAlbumDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_apple_album_details is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAPPLESEARCH: {
          if ("layout/fragment_apple_search_0".equals(tag)) {
            return new FragmentAppleSearchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_apple_search is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAPPLESIMPLELIST: {
          if ("layout/fragment_apple_simple_list_0".equals(tag)) {
            return new FragmentAppleSimpleListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_apple_simple_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMAPPLEALBUMSONG: {
          if ("layout/item_apple_album_song_0".equals(tag)) {
            return new ItemAppleAlbumSongBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_apple_album_song is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMGRIDAPPLE: {
          if ("layout/item_grid_apple_0".equals(tag)) {
            return new ItemGridAppleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_grid_apple is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMGRIDAPPLEALBUM: {
          if ("layout/item_grid_apple_album_0".equals(tag)) {
            return new ItemGridAppleAlbumBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_grid_apple_album is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLAYOUTAPPLEARTIST: {
          if ("layout/item_layout_apple_artist_0".equals(tag)) {
            return new ItemLayoutAppleArtistBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_layout_apple_artist is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLAYOUTAPPLELOADER: {
          if ("layout/item_layout_apple_loader_0".equals(tag)) {
            return new ItemLayoutAppleLoaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_layout_apple_loader is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLAYOUTAPPLEMUSIC: {
          if ("layout/item_layout_apple_music_0".equals(tag)) {
            return new ItemLayoutAppleMusicBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_layout_apple_music is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLAYOUTAPPLERECOMMENDATIONSUBLIST: {
          if ("layout/item_layout_apple_recommendation_sublist_0".equals(tag)) {
            return new ItemLayoutAppleRecommendationSublistBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_layout_apple_recommendation_sublist is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLAYOUTAPPLERECOMMNEDATION: {
          if ("layout/item_layout_apple_recommnedation_0".equals(tag)) {
            return new ItemLayoutAppleRecommnedationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_layout_apple_recommnedation is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLAYOUTAPPLESEARCH: {
          if ("layout/item_layout_apple_search_0".equals(tag)) {
            return new ItemLayoutAppleSearchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_layout_apple_search is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLAYOUTAPPLESEARCHSUB: {
          if ("layout/item_layout_apple_search_sub_0".equals(tag)) {
            return new ItemLayoutAppleSearchSubBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_layout_apple_search_sub is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids outside the lookup table, since every known case either returns
    // or throws.
    return null;
  }

  /**
   * Multi-root variant. A null or empty array returns null. For a known layout only the first
   * view's tag is checked. No case here constructs a binding, so every path ends in null or the
   * missing-tag exception.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse of the tag check: returns the resource id for a tag such as
   * "layout/item_layout_apple_music_0". A null or unknown tag returns 0, so callers must treat 0
   * as no match.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The Integer is unboxed only after the null check, which avoids a NullPointerException for
    // unknown tags.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Holder class whose map is built on first use, which is the first getLayoutId call with a
   * non-null tag, rather than when the mapper itself is initialized.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(13);

    static {
      sKeys.put("layout/fragment_apple_album_details_0", jp.co.zenratix.neplayer_ver2.R.layout.fragment_apple_album_details);
      sKeys.put("layout/fragment_apple_search_0", jp.co.zenratix.neplayer_ver2.R.layout.fragment_apple_search);
      sKeys.put("layout/fragment_apple_simple_list_0", jp.co.zenratix.neplayer_ver2.R.layout.fragment_apple_simple_list);
      sKeys.put("layout/item_apple_album_song_0", jp.co.zenratix.neplayer_ver2.R.layout.item_apple_album_song);
      sKeys.put("layout/item_grid_apple_0", jp.co.zenratix.neplayer_ver2.R.layout.item_grid_apple);
      sKeys.put("layout/item_grid_apple_album_0", jp.co.zenratix.neplayer_ver2.R.layout.item_grid_apple_album);
      sKeys.put("layout/item_layout_apple_artist_0", jp.co.zenratix.neplayer_ver2.R.layout.item_layout_apple_artist);
      sKeys.put("layout/item_layout_apple_loader_0", jp.co.zenratix.neplayer_ver2.R.layout.item_layout_apple_loader);
      sKeys.put("layout/item_layout_apple_music_0", jp.co.zenratix.neplayer_ver2.R.layout.item_layout_apple_music);
      sKeys.put("layout/item_layout_apple_recommendation_sublist_0", jp.co.zenratix.neplayer_ver2.R.layout.item_layout_apple_recommendation_sublist);
      sKeys.put("layout/item_layout_apple_recommnedation_0", jp.co.zenratix.neplayer_ver2.R.layout.item_layout_apple_recommnedation);
      sKeys.put("layout/item_layout_apple_search_0", jp.co.zenratix.neplayer_ver2.R.layout.item_layout_apple_search);
      sKeys.put("layout/item_layout_apple_search_sub_0", jp.co.zenratix.neplayer_ver2.R.layout.item_layout_apple_search_sub);
    }
  }

  /**
   * Keys must stay equal to the BR constants. A variable added to BR without a matching entry here
   * makes convertBrIdToString return null for it.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "listener");
      sKeys.put(2, "model");
    }
  }
}
