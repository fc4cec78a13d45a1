/*
 * Builds the personalised home list by chaining two requests: recently played first, then
 * recommendations, fetched only if the first succeeds. On success it clears any earlier list and
 * hands the base class one pager whose first entry is the whole recently-played result, followed
 * by each recommendation. A failure in either request goes to the error consumer, and nothing from
 * the other request is shown. The fragment registers itself as the adapter's extra listener, so
 * taps on entries reach onRootClick, which opens a playlist or an album depending on the entry's
 * type string.
 */
package jp.co.zenratix.neplayer.applemusic.fragments;

import android.os.Bundle;
import android.util.Log;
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
import jp.co.zenratix.neplayer.applemusic.api.models.Resource;
import jp.co.zenratix.neplayer.applemusic.api.models.foryou.RecentlyPlayedData;
import jp.co.zenratix.neplayer.applemusic.api.models.foryou.RecommnedationList;
import jp.co.zenratix.neplayer_ver2.R;
import jp.co.zenratix.neplayer_ver2.databinding.FragmentAppleSimpleListBinding;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AppleForYouFragment extends AppleListBaseFragment {
    public static final String TAG = AppleForYouFragment.class.getName();

    public static Bundle createBundle() {
        Bundle args = new Bundle();
        return args;
    }

    public static AppleForYouFragment newInstance() {
        AppleForYouFragment fragment = new AppleForYouFragment();
        Bundle args = createBundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.IDS_LBL_FOR_YOU);
    }

    /**
     * Assigned in onCreateView; the view getters below read it, so they must not be called before
     * the view is inflated.
     */
    FragmentAppleSimpleListBinding mBinding;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding =  DataBindingUtil.inflate(inflater, R.layout.fragment_apple_simple_list, container, false);
        return mBinding.getRoot();
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mBinding.recyclerView;
    }

    @Override
    public FrameLayout getLoadingView() {
        return mBinding.layoutListLoading;
    }

    @Override
    public TextView getEmptyTextView() {
        return mBinding.tvNoItem;
    }

    /**
     * One column makes the base class use a plain vertical LinearLayoutManager instead of a grid.
     */
    @Override
    public int getColumnsCount() {
        return 1;
    }

    /**
     * Every entry, including the recently-played block at position 0, uses the same recommendation
     * row layout.
     */
    @Override
    public int getItemLayout(int index, Object item) {
        return R.layout.item_layout_apple_recommnedation;
    }

    /**
     * Returning this fragment sends the adapter's row clicks back into onRootClick below.
     */
    @Override
    public Object getExtraListItemClickListener() {
        return this;
    }

    @Override
    public void getData(int nextOffet, Consumer<ApplePager> dataConsumer, Consumer<RetrofitError> errorConsumer) {
        AppleApiHelper.getInstance(getActivity()).getRecentlyPlayedlists(new Callback<RecentlyPlayedData>() {
            @Override
            public void success(RecentlyPlayedData recentlyPlayedData, Response response) {
                // Nested so recommendations are fetched only after recently played succeeds; the
                // first result stays in scope for use in the inner callback.
                AppleApiHelper.getInstance(getActivity()).getMyRecommnedations(new Callback<RecommnedationList>() {
                    @Override
                    public void success(RecommnedationList recommendationData, Response response) {
                        // Cleared right before the new items are added, so a repeated load
                        // replaces mainData instead of appending a second copy.
                        clearCurrentData();
                        ApplePager<Object> applePager = new ApplePager<>();
                        applePager.data = new ArrayList<>();
                        // Adds the recently-played object as a single item rather than expanding
                        // its contents, so it fills the first row on its own.
                        applePager.data.add(recentlyPlayedData);
                        applePager.data.addAll(recommendationData.data);
                        dataConsumer.accept(applePager);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        errorConsumer.accept(retrofitError);
                    }
                });
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                errorConsumer.accept(retrofitError);
            }
        });
    }

    @Override
    public void onRootClick(Object item) {
        if (item instanceof Resource) {
            Resource resource = (Resource) item;
            Log.d(TAG, "Clicked on " + resource.attributes.name + " " + resource.type);
            String type = resource.type;
            // Entries without a type are ignored rather than opened.
            if (type == null) {
                return;
            }
            // Matching uses contains, so any type string holding "playlists" opens a playlist; a
            // type matching neither word does nothing.
            if (type.contains("playlists")) {
                selectAppleMusicPlayList(resource.toPlaylistData());
            } else if (type.contains("albums")) {
                selectAppleMusicAlbum(resource.toAlbumData());
            }
        }
    }

    @Override
    public boolean onRootLongClick(Object item) {
        return false;
    }

}
