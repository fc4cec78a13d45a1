/*
 * Runs a one-shot Spotify search and shows one row for each result category, with its count.
 * Submitting a query in the SearchView calls getSearchResult, whose success callback fills
 * mSearchItems and hands the rows to the adapter. Tapping a row passes its SearchItem to
 * searchSpotify. While the user edits the query, hideSearch hides the rows and shows them again
 * when the text matches the searched keyword. mSearchItems is held on the fragment, not the view,
 * so onActivityCreated can rebind it when the view is rebuilt.
 */
package jp.co.zenratix.neplayer.spotify.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.spotify.api.SpotifyApiHelper;
import jp.co.zenratix.neplayer.spotify.api.model.SpotifySearchResult;
import jp.co.zenratix.neplayer.spotify.view.adapter.SearchResultAdapter;
import jp.co.zenratix.neplayer.spotify.view.viewmodel.SearchItem;
import jp.co.zenratix.neplayer_ver2.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SpotifySearchFragment extends SpotifyBaseFragment {
    public static final String TAG = SpotifySearchFragment.class.getName();

    private RecyclerView recycler;
    private SearchView mSearchView;

    private SearchResultAdapter mSearchResultAdapter;

    /**
     * Result rows of the latest successful search; null until a search succeeds. Because it
     * outlives the view, onActivityCreated can show it again after the view is rebuilt, and
     * hideSearch compares the typed text with the keyword of its first row.
     */
    private ArrayList<SearchItem> mSearchItems;

    private View.OnClickListener mItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // NO_POSITION is returned when the tapped view is no longer bound to a row, such as
            // during a layout change, so the tap is ignored rather than indexing the list with -1.
            int pos = recycler.getChildLayoutPosition(view);
            if (pos == RecyclerView.NO_POSITION) return;
            searchSpotify(mSearchItems.get(pos));
        }
    };

    public SpotifySearchFragment() {
    }

    /**
     * Returns an empty Bundle, because this screen takes no arguments; newInstance still attaches
     * it.
     */
    public static Bundle createBundle() {
        Bundle args = new Bundle();
        return args;
    }

    public static SpotifySearchFragment newInstance() {
        SpotifySearchFragment fragment = new SpotifySearchFragment();
        Bundle args = createBundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run first, because initListener and initRecycler both use the views it
        // finds.
        View fragment = inflater.inflate(R.layout.fragment_spotify_search, container, false);
        initView(fragment);
        initListener();
        initRecycler();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        changeTitle(getString(R.string.IDS_LBL_SPOTIFY_SEARCH));

        NePlayerApplication app = (NePlayerApplication) getActivity().getApplication();
        app.sendScreenView(getActivity(), getString(R.string.title_activity_playlist));

        // Rebinds the stored rows when the view is recreated; with none stored, the empty-list
        // label is shown instead.
        if(null == mSearchItems || mSearchItems.isEmpty())
            showNoItem(getString(R.string.label_list_noitem));
        else {
            mSearchResultAdapter.setSearchList(mSearchItems);
            mSearchResultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Takes input focus away from the SearchView while the fragment is not in front; the null
        // check covers a pause before any view was created.
        if(null != mSearchView)
            mSearchView.clearFocus();
    }

    private void initView(View fragment) {
        recycler = (RecyclerView) fragment.findViewById(R.id.recycler);
        mSearchView = (SearchView) fragment.findViewById(R.id.searchView);
    }

    private void initListener() {
        Log.d(TAG, "initListener() called");

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false leaves the SearchView's own default submit handling in place
                // after the request is started.
                getSearchResult(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.d(TAG, "onQueryTextChange() called with: newText = [" + newText + "]");

                // Every keystroke re-checks whether the typed text still matches the searched
                // keyword.
                hideSearch(newText);
                return false;
            }
        });
    }

    private void getSearchResult(final String keyword) {
        Log.d(TAG, "getSearchResult() called with: keyword = [" + keyword + "]");

        // The spinner goes on and the empty label goes off before the request; both callbacks turn
        // the spinner off again.
        showLoading(true);
        hideNoItem();

        SpotifyApiHelper.getInstance(getActivity()).search(0, 1, keyword, new Callback<SpotifySearchResult>() {

            @Override
            public void success(SpotifySearchResult spotifySearchResult, Response response) {
                Log.d(TAG, "success() called with: spotifySearchResult = [" + spotifySearchResult.toString() + "], response = [" + response + "]");
                showLoading(false);
                // The reply can arrive after the fragment has been detached, and getString below
                // needs an attached activity, so in that case the result is dropped.
                if (getActivity() == null) return;

                // A fresh list replaces the old one, so rows from an earlier keyword never mix
                // with this search. Each category whose total is above zero adds one row, with the
                // total in its label: 12 playlists and 0 albums give a single playlist row.
                mSearchItems = new ArrayList<>();

                // search types: 3 = playlist, 0 = album, 1 = artist, 2 = song
                if(spotifySearchResult.getPlaylists().getTotal() > 0) {
                    mSearchItems.add(new SearchItem(3
                            , keyword
                            , getString(R.string.label_playlist_search, spotifySearchResult.getPlaylists().getTotal())));
                }

                if(spotifySearchResult.getAlbums().getTotal() > 0) {
                    mSearchItems.add(new SearchItem(0
                            , keyword
                            , getString(R.string.label_album_search, spotifySearchResult.getAlbums().getTotal())));
                }

                if(spotifySearchResult.getArtists().getTotal() > 0) {
                    mSearchItems.add(new SearchItem(1
                            , keyword
                            , getString(R.string.label_artist_search, spotifySearchResult.getArtists().getTotal())));
                }

                if(spotifySearchResult.getTracks().getTotal() > 0) {
                    mSearchItems.add(new SearchItem(2
                            , keyword
                            , getString(R.string.label_music_search, spotifySearchResult.getTracks().getTotal())));
                }

                // Every category total was zero, so the list is hidden and the empty label takes
                // its place.
                if(mSearchItems.size() == 0) {
                    showNoItem(getString(R.string.label_list_noitem));
                    recycler.setVisibility(View.GONE);
                } else {
                    if(recycler.getVisibility() != View.VISIBLE) {
                        recycler.setVisibility(View.VISIBLE);
                    }
                    hideNoItem();
                    mSearchResultAdapter.setSearchList(mSearchItems);
                    mSearchResultAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showLoading(false);
                showApiError(error);
            }
        });
    }

    private void hideSearch(String newText) {

        // The rows are shown only while the typed text equals the keyword of the first row,
        // ignoring case; all rows carry the same keyword. For example, after searching "Queen",
        // typing "Quee" hides the list and shows the empty label. Typing back to "queen" brings
        // the same rows back without a new request.
        if(null == mSearchItems || mSearchItems.isEmpty() || !mSearchItems.get(0).getSearchKey().equalsIgnoreCase(newText)) {
            if(recycler.getVisibility() != View.GONE) {
                recycler.setVisibility(View.GONE);
            }
            showNoItem(getString(R.string.label_list_noitem));
        } else {
            if(recycler.getVisibility() != View.VISIBLE) {
                recycler.setVisibility(View.VISIBLE);
            }

            mSearchResultAdapter.setSearchList(mSearchItems);
            mSearchResultAdapter.notifyDataSetChanged();

            hideNoItem();
            showLoading(false);
        }
    }

    private void initRecycler() {
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        mSearchResultAdapter = new SearchResultAdapter(mItemClickListener);
        // The adapter gets whatever mSearchItems holds when the view is created, which is null
        // before the first search.
        mSearchResultAdapter.setSearchList(mSearchItems);
        recycler.setAdapter(mSearchResultAdapter);
    }
}
