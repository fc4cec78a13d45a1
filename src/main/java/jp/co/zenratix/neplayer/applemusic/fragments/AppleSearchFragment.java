/*
 * Provides a search box; a submitted keyword fetches grouped results, and each category present is
 * shown as one row. getData always returns an empty pager, so the list is filled only by
 * getSearchResult. The SearchView listener set up in onCreateView calls getSearchResult on submit.
 * On success the callback records the keyword in mLastKeyword, clears the list and sends a pager
 * of group objects to dataConsumer. Tapping a group calls selectAppleSearchShowAll with that
 * category's constant and mLastKeyword. Tapping a single item goes straight to its album, artist,
 * playlist or song selection.
 */
package jp.co.zenratix.neplayer.applemusic.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SearchView;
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
import jp.co.zenratix.neplayer.applemusic.api.models.search.SearchAlbums;
import jp.co.zenratix.neplayer.applemusic.api.models.search.SearchArtists;
import jp.co.zenratix.neplayer.applemusic.api.models.search.SearchPlaylists;
import jp.co.zenratix.neplayer.applemusic.api.models.search.SearchSongs;
import jp.co.zenratix.neplayer.applemusic.api.models.song.SongData;
import jp.co.zenratix.neplayer_ver2.R;
import jp.co.zenratix.neplayer_ver2.databinding.FragmentAppleSearchBinding;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AppleSearchFragment extends AppleListBaseFragment {
    public static final String TAG = AppleSearchFragment.class.getName();

    private FragmentAppleSearchBinding mBinding;
    /**
     * The last keyword whose search succeeded. It starts empty, so submitting an empty query does
     * nothing.
     */
    private String mLastKeyword = "";

    public static Bundle createBundle() {
        Bundle bundle = new Bundle();
        return bundle;
    }

    private void getSearchResult(String keyword) {
        // The comparison ignores case: after a successful search for "Rock", submitting "rock"
        // returns here without a request. mLastKeyword changes only on success, so a keyword whose
        // request failed can be submitted again.
        if (keyword.equalsIgnoreCase(mLastKeyword)) {
            return;
        }
        // The loading view is shown, and the list and empty text hidden, before the request
        // starts, so old results are not visible while waiting.
        showHideLoading(true);
        showHideRecyclerView(false);
        hideNoItem();
        AppleApiHelper.getInstance(getContext()).search(keyword, new Callback<Search>() {
            @Override
            public void success(Search result, Response response) {
                // The keyword is recorded only on success and before the list is rebuilt, so group
                // taps use the keyword of the results on screen.
                mLastKeyword = keyword;

                clearCurrentData();
                showHideRecyclerView(true);
                // Each group object is added as one item, not its contents, in the order
                // playlists, albums, artists, songs. AppleSearchDetailsFragment instead merges the
                // groups' contents. onRootClick depends on these group types being the items.
                ApplePager pager = new ApplePager<>();
                if (result != null && result.results != null) {
                    pager.data = new ArrayList<>();
                    if (result.results.playlists != null) {
                        pager.data.add(result.results.playlists);
                    }
                    if (result.results.albums != null) {
                        pager.data.add(result.results.albums);
                    }
                    if (result.results.artists != null) {
                        pager.data.add(result.results.artists);
                    }
                    if (result.results.songs != null) {
                        pager.data.add(result.results.songs);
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

    private void initListener() {
        mBinding.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                getSearchResult(query);
                // Returning false lets SearchView perform its default submit action after the
                // search has started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    public static AppleSearchFragment newInstance() {
        AppleSearchFragment fragment = new AppleSearchFragment();
        Bundle bundle = createBundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getColumnsCount() {
        return 1;
    }

    @Override
    public void getData(int offset, Consumer<ApplePager> dataConsumer, Consumer<RetrofitError> errorConsumer) {
        dataConsumer.accept(new ApplePager());
    }

    @Override
    public TextView getEmptyTextView() {
        return mBinding.simpleList.tvNoItem;
    }

    @Override
    public Object getExtraListItemClickListener() {
        // This fragment is the extra click listener it gives the base class; the other list
        // fragments here return null.
        return this;
    }

    @Override
    public int getItemLayout(int type, Object data) {
        return R.layout.item_layout_apple_search;
    }

    @Override
    public FrameLayout getLoadingView() {
        return mBinding.simpleList.layoutListLoading;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mBinding.simpleList.recyclerView;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.IDS_LBL_SPOTIFY_SEARCH);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_apple_search, container, false);
        initListener();
        return mBinding.getRoot();
    }


    @Override
    public void onRootClick(Object data) {
        if (data instanceof SearchSongs) {
            selectAppleSearchShowAll(AppleSearchDetailsFragment.SEARCH_TYPE_SONGS, mLastKeyword);

        } else if (data instanceof SearchAlbums) {
            selectAppleSearchShowAll(AppleSearchDetailsFragment.SEARCH_TYPE_ALBUMS, mLastKeyword);

        } else if (data instanceof SearchArtists) {
            selectAppleSearchShowAll(AppleSearchDetailsFragment.SEARCH_TYPE_ARTISTS, mLastKeyword);

        } else if (data instanceof SearchPlaylists) {
            selectAppleSearchShowAll(AppleSearchDetailsFragment.SEARCH_TYPE_PLAYLISTS, mLastKeyword);

        } else if (data instanceof AlbumData) {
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
