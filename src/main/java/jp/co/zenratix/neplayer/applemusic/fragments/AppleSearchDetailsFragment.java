/*
 * Shows the full result list for one search category (artists, albums, songs or playlists) and one
 * keyword. newInstance stores the category and keyword as arguments. onCreate reads them and picks
 * the row layout, column count and title from the category; getItemLayout, getColumnsCount and
 * getTitleText return those values. getData asks AppleApiHelper.search for a page at the given
 * offset and merges the groups of the returned Search into one ApplePager for the base class. A
 * tapped item is sent to the select method that matches its runtime type.
 */
package jp.co.zenratix.neplayer.applemusic.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.zenratix.neplayer.applemusic.api.AppleApiHelper;
import jp.co.zenratix.neplayer.applemusic.api.models.ApplePager;
import jp.co.zenratix.neplayer.applemusic.api.models.album.AlbumData;
import jp.co.zenratix.neplayer.applemusic.api.models.artist.ArtistData;
import jp.co.zenratix.neplayer.applemusic.api.models.playlist.PlayListData;
import jp.co.zenratix.neplayer.applemusic.api.models.search.Search;
import jp.co.zenratix.neplayer.applemusic.api.models.song.SongData;
import jp.co.zenratix.neplayer_ver2.R;
import jp.co.zenratix.neplayer_ver2.databinding.FragmentAppleSimpleListBinding;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AppleSearchDetailsFragment extends AppleListBaseFragment {
    public static final String TAG = AppleSearchDetailsFragment.class.getName();

    FragmentAppleSimpleListBinding mBinding;

    /**
     * These strings are sent to the search call as the category, and onCreate switches on them.
     * AppleSearchFragment passes them when it asks for a category's full list.
     */
    public static final String SEARCH_TYPE_ARTISTS = "artists";
    public static final String SEARCH_TYPE_ALBUMS = "albums";
    public static final String SEARCH_TYPE_SONGS = "songs";
    public static final String SEARCH_TYPE_PLAYLISTS = "playlists";

    private String mSearchType = null;
    private String mKeyWord = null;

    private String mTitle;
    /**
     * Together with numberOfSpans, this stays 0 until onCreate matches a known search type; every
     * item then uses the same layout.
     */
    private int itemLayoutId;
    private int numberOfSpans;

    public static AppleSearchDetailsFragment newInstance(String searchType, String keyword) {
        AppleSearchDetailsFragment fragment = new AppleSearchDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("searchType", searchType);
        bundle.putString("keyWord", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getColumnsCount() {
        return numberOfSpans;
    }

    @Override
    public void getData(int offset, Consumer<ApplePager> dataConsumer, Consumer<RetrofitError> errorConsumer) {
        // Each page request sends the category and keyword kept from the arguments, along with the
        // offset.
        AppleApiHelper.getInstance(getActivity()).search(offset, mSearchType, mKeyWord, new Callback<Search>() {
            @Override
            public void success(Search result, Response response) {
                // The pager is always passed on. If result or result.results is null, its data is
                // never assigned here.
                ApplePager pager = new ApplePager<>();
                if (result != null && result.results != null) {
                    pager.data = new ArrayList<>();
                    // Groups are appended in the order songs, albums, artists, playlists. Each
                    // group that is present overwrites next, so the last non-null group sets the
                    // next-page link. Example: if both songs and albums came back, next is the
                    // albums' next.
                    if (result.results.songs != null) {
                        pager.data.addAll(result.results.songs.data);
                        pager.next = result.results.songs.next;
                    }
                    if (result.results.albums != null) {
                        pager.data.addAll(result.results.albums.data);
                        pager.next = result.results.albums.next;
                    }
                    if (result.results.artists != null) {
                        pager.data.addAll(result.results.artists.data);
                        pager.next = result.results.artists.next;
                    }
                    if (result.results.playlists != null) {
                        pager.data.addAll(result.results.playlists.data);
                        pager.next = result.results.playlists.next;
                    }
                }

                dataConsumer.accept(pager);
            }

            @Override
            public void failure(RetrofitError error) {
                errorConsumer.accept(error);
            }
        });
    }

    @Override
    public TextView getEmptyTextView() {
        return mBinding.tvNoItem;
    }

    @Override
    public Object getExtraListItemClickListener() {
        return null;
    }

    @Override
    public int getItemLayout(int type, Object data) {
        return itemLayoutId;
    }

    @Override
    public FrameLayout getLoadingView() {
        return mBinding.layoutListLoading;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mBinding.recyclerView;
    }

    @Override
    public String getTitleText() {
        return mTitle;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSearchType = getArguments().getString("searchType");
            mKeyWord = getArguments().getString("keyWord");

            // Albums and playlists use a three-column grid with grid item layouts. Artists and
            // songs use a single column with row layouts.
            switch (mSearchType) {
                case SEARCH_TYPE_ALBUMS:
                    itemLayoutId = R.layout.item_grid_apple_album;
                    numberOfSpans = 3;
                    mTitle = getString(R.string.menu_album);
                    break;

                case SEARCH_TYPE_ARTISTS:
                    itemLayoutId = R.layout.item_layout_apple_artist;
                    numberOfSpans = 1;
                    mTitle = getString(R.string.menu_artist);
                    break;

                case SEARCH_TYPE_SONGS:
                    itemLayoutId = R.layout.item_layout_apple_music;
                    numberOfSpans = 1;
                    mTitle = getString(R.string.menu_music);
                    break;

                case SEARCH_TYPE_PLAYLISTS:
                    itemLayoutId = R.layout.item_grid_apple;
                    numberOfSpans = 3;
                    mTitle = getString(R.string.menu_playlist);
                    break;

                // For a type that matches no case, the layout id and column count stay 0 and the
                // title stays null.
                default:
                    try {
                        throw new Exception("Unhandled search type");
                    } catch (Exception e) {

                    }
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_apple_simple_list, container, false);
        return mBinding.getRoot();
    }


    @Override
    public void onRootClick(Object data) {
        if (data instanceof AlbumData) {
            selectAppleMusicAlbum((AlbumData) data);

        } else if (data instanceof ArtistData) {
            selectAppleMusicArtist((ArtistData) data);

        } else if (data instanceof PlayListData) {
            selectAppleMusicPlayList((PlayListData) data);

        } else if (data instanceof SongData) {
            selectAppleMusic(data);
        }
    }

    @Override
    public boolean onRootLongClick(Object data) {
        return false;
    }
}
