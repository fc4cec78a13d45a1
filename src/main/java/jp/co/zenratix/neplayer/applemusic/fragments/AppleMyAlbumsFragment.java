/*
 * Shows the user's library albums as a three-column grid, loaded page by page. The base class
 * passes in the offset parsed from the previous page, getData forwards it to the library-albums
 * request, and the returned pager goes unchanged to the base class, which reads its next link to
 * decide whether more pages exist. Tapping a cell opens that album.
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
import jp.co.zenratix.neplayer.applemusic.api.models.album.AlbumData;
import jp.co.zenratix.neplayer_ver2.R;
import jp.co.zenratix.neplayer_ver2.databinding.FragmentAppleSimpleListBinding;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AppleMyAlbumsFragment extends AppleListBaseFragment{
    public static final String TAG = AppleMyAlbumsFragment.class.getName();

    public static Bundle createBundle() {
        Bundle args = new Bundle();
        return args;
    }

    public static AppleMyAlbumsFragment newInstance() {
        AppleMyAlbumsFragment fragment = new AppleMyAlbumsFragment();
        Bundle args = createBundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_activity_album);
    }

    /**
     * Set in onCreateView; the getters that follow dereference it, so they depend on the view
     * having been inflated first.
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
     * More than one column makes the base class use a GridLayoutManager with a span count of 3.
     */
    @Override
    public int getColumnsCount() {
        return 3;
    }

    @Override
    public int getItemLayout(int index, Object item) {
        return R.layout.item_grid_apple_album;
    }

    /**
     * No extra listener is given to the adapter, so taps arrive only through onRootClick.
     */
    @Override
    public Object getExtraListItemClickListener() {
        return null;
    }

    @Override
    public void getData(int nextOffet, Consumer<ApplePager> dataConsumer, Consumer<RetrofitError> errorConsumer) {
        AppleApiHelper.getInstance(getActivity()).getMyAlbums(nextOffet, new Callback<ApplePager<AlbumData>>() {
            @Override
            public void success(ApplePager<AlbumData> albumDataApplePager, Response response) {
                dataConsumer.accept(albumDataApplePager);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                errorConsumer.accept(retrofitError);
            }
        });
    }

    @Override
    public void onRootClick(Object item) {
        // Items that are not albums are ignored.
        if (item instanceof AlbumData) {
            selectAppleMusicAlbum((AlbumData) item);
        }
    }

    @Override
    public boolean onRootLongClick(Object item) {
        return false;
    }
}
