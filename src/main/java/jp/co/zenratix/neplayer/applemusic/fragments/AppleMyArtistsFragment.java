/*
 * Lists the user's library artists in a single column, one page at a time. The base class supplies
 * the offset parsed from the previous page's next link, getData forwards it to the library-artists
 * request, and the result or error goes straight back through the base class consumers. Tapping a
 * row opens that artist.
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

import jp.co.zenratix.neplayer.applemusic.api.AppleApiHelper;
import jp.co.zenratix.neplayer.applemusic.api.models.ApplePager;
import jp.co.zenratix.neplayer.applemusic.api.models.artist.ArtistData;
import jp.co.zenratix.neplayer_ver2.R;
import jp.co.zenratix.neplayer_ver2.databinding.FragmentAppleSimpleListBinding;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AppleMyArtistsFragment extends AppleListBaseFragment {
    public static final String TAG = AppleMyArtistsFragment.class.getName();

    public static Bundle createBundle() {
        Bundle args = new Bundle();
        return args;
    }

    public static AppleMyArtistsFragment newInstance() {
        AppleMyArtistsFragment fragment = new AppleMyArtistsFragment();
        Bundle args = createBundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_activity_artist);
    }

    /**
     * Set in onCreateView; the getters that follow dereference it, so they depend on the view
     * having been inflated first.
     */
    private FragmentAppleSimpleListBinding mBinding;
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
     * One column makes the base class use a vertical LinearLayoutManager rather than a grid.
     */
    @Override
    public int getColumnsCount() {
        return 1;
    }

    @Override
    public int getItemLayout(int index, Object item) {
        return R.layout.item_layout_apple_artist;
    }

    /**
     * No extra listener is given to the adapter, so row taps arrive only through onRootClick.
     */
    @Override
    public Object getExtraListItemClickListener() {
        return null;
    }

    @Override
    public void getData(int nextOffet, Consumer<ApplePager> dataConsumer, Consumer<RetrofitError> errorConsumer) {
        AppleApiHelper.getInstance(getContext()).getMyArtists(nextOffet, new Callback<ApplePager<ArtistData>>() {
            @Override
            public void success(ApplePager<ArtistData> artistDataApplePager, Response response) {
                dataConsumer.accept(artistDataApplePager);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                errorConsumer.accept(retrofitError);
            }
        });
    }

    @Override
    public void onRootClick(Object item) {
        // Items that are not artists are ignored.
        if (item instanceof ArtistData) {
            selectAppleMusicArtist((ArtistData) item);
        }
    }

    @Override
    public boolean onRootLongClick(Object item) {
        return false;
    }
}
