/*
 * Data binding adapters for Apple Music list items. Each static method is chosen by the layout
 * attribute in its annotation, so two methods can share a name as long as their attributes differ.
 * Most wrap their work in a catch-all, so a malformed model leaves the view as it was instead of
 * failing the bind. Horizontal recommendation rows get a new CommonDataBindingAdapter on each
 * bind, but share one static view pool and one static layout provider. Search sections are filled
 * by inflating child bindings straight into a LinearLayout.
 */
package jp.co.zenratix.neplayer.applemusic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.BindingAdapter;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.applemusic.api.AppleSoundWaveHelper;
import jp.co.zenratix.neplayer.applemusic.api.models.Artwork;
import jp.co.zenratix.neplayer.applemusic.api.models.album.AlbumData;
import jp.co.zenratix.neplayer.applemusic.api.models.artist.ArtistData;
import jp.co.zenratix.neplayer.applemusic.api.models.foryou.RecentlyPlayedData;
import jp.co.zenratix.neplayer.applemusic.api.models.foryou.RecommendationData;
import jp.co.zenratix.neplayer.applemusic.api.models.playlist.PlayListData;
import jp.co.zenratix.neplayer.applemusic.api.models.search.SearchAlbums;
import jp.co.zenratix.neplayer.applemusic.api.models.search.SearchArtists;
import jp.co.zenratix.neplayer.applemusic.api.models.search.SearchPlaylists;
import jp.co.zenratix.neplayer.applemusic.api.models.search.SearchSongs;
import jp.co.zenratix.neplayer.applemusic.api.models.song.SongData;
import jp.co.zenratix.neplayer.applemusic.interfaces.BaseListItemClickListener;
import jp.co.zenratix.neplayer.applemusic.interfaces.IRecyclerView;
import jp.co.zenratix.neplayer.util.ImageUtil;
import jp.co.zenratix.neplayer.util.StringUtil;
import jp.co.zenratix.neplayer.view.RegularTextView;
import jp.co.zenratix.neplayer.view.SongWaveformView;
import jp.co.zenratix.neplayer_ver2.R;
import jp.co.zenratix.neplayer_ver2.databinding.ItemLayoutAppleArtistBinding;
import jp.co.zenratix.neplayer_ver2.databinding.ItemLayoutAppleSearchSubBinding;

public class AppleDataBindingAdapters {

    /**
     * Shared by every horizontal child list, so item views scrolled out of one recommendation row
     * can be reused by another.
     */
    private static RecyclerView.RecycledViewPool childRecyclerPool = new RecyclerView.RecycledViewPool();
    /**
     * Gives every child item the same sublist layout and reports no further pages, so
     * CommonDataBindingAdapter never adds a loader row to these rows.
     */
    private static IRecyclerView iRecyclerView = new IRecyclerView() {
        @Override
        public int getItemLayout(int position, Object model) {
            return R.layout.item_layout_apple_recommendation_sublist;
        }

        @Override
        public boolean hasMorePage() {
            return false;
        }
    };

    @BindingAdapter({"appleImageUrl"})
    public static void imageFromUrl(ImageView imageView, Artwork artwork) {
        try {
            // 250 is the artwork size passed to getFullArtWorkUrl. A null artwork gives a null
            // URL, which selects the old_icon04 drawable instead of the gray placeholder shape.
            String url = artwork == null ? null : artwork.getFullArtWorkUrl(250);
            ImageUtil.loadImageUrlCenterCrop(url, url == null ? R.drawable.old_icon04 : R.drawable.shape_gray_placeholder, imageView);
        } catch (Exception e) {

        }
    }

    @BindingAdapter({"appleAlbumTime"})
    public static void imageFromUrl(TextView tv, AlbumData album) {
        long total = 0;
        int num = 0;

        // A missing link anywhere in this chain leaves both counts at zero, so the label still
        // shows 0 tracks and a zero length instead of failing.
        if (album != null && album.relationships != null && album.relationships.tracks != null && album.relationships.tracks.data != null) {
            num = album.relationships.tracks.data.size();
            for (int i = 0; i < album.relationships.tracks.data.size(); i ++)
                total += album.relationships.tracks.data.get(i).attributes.durationInMillis;
        }
        // For example, three tracks of 200000, 180000 and 220000 ms give num 3 and total 600000
        // ms, which timeToLengthString formats into the label_album_all_time text.
        tv.setText(String.format(tv.getContext().getString(R.string.label_album_all_time), num, StringUtil.timeToLengthString(total)));
    }

    @BindingAdapter({"appleRecommendationHeader"})
    public static void recommendationHeaderText(RegularTextView tv, Object model) {
        try {
            String text = "";
            if (model instanceof RecentlyPlayedData) {
                text = tv.getContext().getString(R.string.IDS_LBL_RECENTLY_PLAYED);
            } else if (model instanceof RecommendationData) {
                RecommendationData d = (RecommendationData) model;
                // If attributes or title is missing, this throws, the catch skips setText, and the
                // view keeps whatever text it showed before.
                text = d.attributes.title.stringForDisplay;
            }
            tv.setText(text);
        } catch (Exception e) {

        }
    }


    @BindingAdapter({"appleSearchHeader"})
    public static void searchHeaderText(RegularTextView tv, Object model) {

        try {
            String text = "";
            if (model instanceof SearchSongs) {
                text = tv.getContext().getString(R.string.menu_music);
            } else if (model instanceof SearchAlbums) {
                text = tv.getContext().getString(R.string.menu_album);
            } else if (model instanceof SearchArtists) {
                text = tv.getContext().getString(R.string.menu_artist);
            } else if (model instanceof SearchPlaylists) {
                text = tv.getContext().getString(R.string.menu_playlist);
            }

            // Any other model type sets the header to empty text.
            tv.setText(text);
        } catch (Exception e) {

        }
    }

    @BindingAdapter({"appleMarquee"})
    public static void setUpMarquee(TextView tv, Object model) {

        tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 repeats the marquee without end. setSelected(true) below is what starts it
        // scrolling, since a marquee runs only on a selected or focused view.
        tv.setMarqueeRepeatLimit(-1);
        tv.setSingleLine();
        tv.setMaxLines(1);
        tv.setSelected(true);
    }

    @BindingAdapter({"appleSoundWaveSetup"})
    public static void setupAppleSoundWave(SongWaveformView soundWaveformView, SongData songData) {

        if (songData == null) {
            soundWaveformView.setVisibility(View.GONE);
            return;
        }

        // Visibility reflects AppleSoundWaveHelper's playing state at bind time only, and changes
        // only when the binding runs again.
        boolean isPlaying = AppleSoundWaveHelper.getInstance(soundWaveformView.getContext()).isPlaying(songData);

        soundWaveformView.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    @BindingAdapter({"appleRecommendationSublistWidth"})
    public static void setupRecommendationSublistItemWidth(ConstraintLayout rootLayout, int position) {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) rootLayout.getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
            // Landscape fits about 4.5 items across and portrait about 3.2. For example, a
            // 1080x1920 portrait screen gives (int) 337.5 = 337 px, and 1920x1080 gives (int)
            // 426.67 = 426 px.
            lp.width = displayMetrics.widthPixels > displayMetrics.heightPixels ? (int) (displayMetrics.widthPixels / 4.5) : (int) (displayMetrics.widthPixels / 3.2);
            rootLayout.setLayoutParams(lp);
        } catch (Exception e) {

        }
    }

    @BindingAdapter({"appleRecommendationChildList", "appleRecommendationChildListener"})
    public static void setupRecommendationsChildList(RecyclerView recyclerView, Object model, BaseListItemClickListener listener) {
        try {
            // The same listener is passed as both the click listener and the extra listener. With
            // an extra listener set, CommonDataBindingAdapter hands it to each item's binding and
            // attaches no root click handlers.
            CommonDataBindingAdapter adapter = new CommonDataBindingAdapter(iRecyclerView, listener);
            adapter.setExtraListener(listener);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setRecycledViewPool(childRecyclerPool);
            recyclerView.setAdapter(adapter);
            List<Object> list = new ArrayList<>();
            // Recommendation rows take their items from relationships.contents.data and
            // recently-played rows from data; any other model gives an empty row.
            if (model instanceof RecommendationData) {
                RecommendationData rd = (RecommendationData) model;
                list.addAll(rd.relationships.contents.data);
            } else if (model instanceof RecentlyPlayedData) {
                RecentlyPlayedData rd = (RecentlyPlayedData) model;
                list.addAll(rd.data);
            }
            // A new adapter is made on each bind, so these items replace the row's previous
            // contents instead of being appended to them.
            adapter.addData(list);
        } catch (Exception e) {

        }
    }

    @BindingAdapter({"appleSearchTopItems", "appleSearchTopListener"})
    public static void showTopItems(LinearLayout layoutToAdd, Object model, BaseListItemClickListener listener) {
        // Clearing first keeps a rebind from stacking a second copy of the rows.
        layoutToAdd.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(layoutToAdd.getContext());
        try {
            // An exception partway through any loop below leaves the rows added so far in place.
            if (model instanceof SearchSongs) {
                SearchSongs ss = (SearchSongs) model;
                for (SongData songData : ss.data) {
                    // Inflated with attachToRoot false and then added, so each child gets layout
                    // params from layoutToAdd but is attached only once.
                    ItemLayoutAppleSearchSubBinding singleSong = DataBindingUtil.inflate(inflater, R.layout.item_layout_apple_search_sub, layoutToAdd, false);
                    singleSong.setModel(songData);
                    singleSong.setListener(listener);
                    layoutToAdd.addView(singleSong.getRoot());
                }
            } else if (model instanceof SearchAlbums) {
                SearchAlbums sa = (SearchAlbums) model;
                for (AlbumData albumData : sa.data) {
                    ItemLayoutAppleSearchSubBinding singleAlbum = DataBindingUtil.inflate(inflater, R.layout.item_layout_apple_search_sub, layoutToAdd, false);
                    singleAlbum.setModel(albumData);
                    singleAlbum.setListener(listener);
                    layoutToAdd.addView(singleAlbum.getRoot());
                }
            } else if (model instanceof SearchArtists) {
                SearchArtists sa = (SearchArtists) model;
                for (ArtistData data : sa.data) {
                    // Artists use their own item layout and binding class; songs, albums and
                    // playlists share item_layout_apple_search_sub.
                    ItemLayoutAppleArtistBinding singleArtist = DataBindingUtil.inflate(inflater, R.layout.item_layout_apple_artist, layoutToAdd, false);
                    singleArtist.setModel(data);
                    singleArtist.setListener(listener);
                    layoutToAdd.addView(singleArtist.getRoot());
                }
            } else if (model instanceof SearchPlaylists) {
                SearchPlaylists sa = (SearchPlaylists) model;
                for (PlayListData data : sa.data) {
                    ItemLayoutAppleSearchSubBinding singlePlaylist = DataBindingUtil.inflate(inflater, R.layout.item_layout_apple_search_sub, layoutToAdd, false);
                    singlePlaylist.setModel(data);
                    singlePlaylist.setListener(listener);
                    layoutToAdd.addView(singlePlaylist.getRoot());
                }
            }
        } catch (Exception e) {

        }

    }
}
