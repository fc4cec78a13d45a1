/*
 * Shows the user's songs as a one-column list inside AppleListBaseFragment. The base class asks
 * getData for pages by offset. AppleApiHelper.getMysongs passes each page or error on to the
 * consumers the base class gave it. The list, loading frame and empty text all come from the
 * binding inflated in onCreateView, so those getters rely on onCreateView having run. Tapping a
 * row passes the item to selectAppleMusic.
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
import jp.co.zenratix.neplayer.applemusic.api.models.song.SongData;
import jp.co.zenratix.neplayer_ver2.R;
import jp.co.zenratix.neplayer_ver2.databinding.FragmentAppleSimpleListBinding;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AppleMySongsFragment extends AppleListBaseFragment {
    public static final String TAG = AppleMySongsFragment.class.getName();

    FragmentAppleSimpleListBinding mBinding;

    /**
     * Holds no values. newInstance still attaches this empty bundle, so getArguments returns a
     * bundle rather than null.
     */
    public static Bundle createBundle() {
        Bundle bundle = new Bundle();
        return bundle;
    }

    public static AppleMySongsFragment newInstance() {
        AppleMySongsFragment fragment = new AppleMySongsFragment();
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
        AppleApiHelper.getInstance(getActivity()).getMysongs(offset, new Callback<ApplePager<SongData>>() {
            @Override
            public void success(ApplePager<SongData> applePager, Response response) {

                dataConsumer.accept(applePager);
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
        if (data instanceof SongData) {
            return R.layout.item_layout_apple_music;
        }
        return -1;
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
        return getString(R.string.menu_music);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_apple_simple_list, container, false);
        return mBinding.getRoot();
    }


    @Override
    public void onRootClick(Object data) {
        selectAppleMusic(data);
    }

    @Override
    public boolean onRootLongClick(Object data) {
        return true;
    }
}
