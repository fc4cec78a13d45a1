/*
 * Lists the songs of one playlist, using either the library or the store endpoint of
 * AppleApiHelper. newInstance copies the playlist's id, name and library flag into the arguments
 * bundle, and onCreate reads them back into fields. getData and getTitleText use those fields, so
 * onCreate must run before the base class asks for data. Views come from the nested simpleList of
 * the album-details binding inflated in onCreateView. Each page or error from the API goes
 * unchanged to the base class's consumers, and a tapped row goes to selectAppleMusic.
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
import jp.co.zenratix.neplayer.applemusic.api.models.playlist.PlayListData;
import jp.co.zenratix.neplayer.applemusic.api.models.song.SongData;
import jp.co.zenratix.neplayer_ver2.R;
import jp.co.zenratix.neplayer_ver2.databinding.FragmentAppleAlbumDetailsBinding;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ApplePlayListSongsFragment extends AppleListBaseFragment {
    public static final String TAG = ApplePlayListSongsFragment.class.getName();

    /**
     * Set from the arguments in onCreate. It is null before that, and stays null when the fragment
     * has no arguments or the key is absent.
     */
    private String mPlayListId;
    private String mPlayListName;
    /**
     * True selects the library endpoint, false the store endpoint. It stays false when there are
     * no arguments.
     */
    private boolean mIsLibrary;

    private FragmentAppleAlbumDetailsBinding mBinding;

    /**
     * The keys must match the ones onCreate reads. Only plain strings and a boolean go into the
     * arguments, not the PlayListData object, so the values are restored when the fragment is
     * recreated.
     */
    public static ApplePlayListSongsFragment newInstance(PlayListData playList) {
        ApplePlayListSongsFragment fragment = new ApplePlayListSongsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mPlayListId", playList.id);
        bundle.putString("mPlayListName", playList.attributes.name);
        bundle.putBoolean("mIsLibrary", playList.attributes.playParams.isLibrary);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getColumnsCount() {
        return 1;
    }

    @Override
    public void getData(int offset, Consumer<ApplePager> dataConsumer, Consumer<RetrofitError> errorConsumer) {
        // Both branches send the same offset and playlist id and forward results the same way;
        // only the endpoint differs.
        if (mIsLibrary) {
            AppleApiHelper.getInstance(getActivity()).getLibraryPlaylistSongs(offset, mPlayListId, new Callback<ApplePager<SongData>>() {
                @Override
                public void success(ApplePager<SongData> applePager, Response response) {
                    dataConsumer.accept(applePager);
                }

                @Override
                public void failure(RetrofitError error) {
                    errorConsumer.accept(error);
                }
            });
        } else {
            AppleApiHelper.getInstance(getActivity()).getStorePlaylistSongs(offset, mPlayListId, new Callback<ApplePager<SongData>>() {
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
    }

    @Override
    public TextView getEmptyTextView() {
        return mBinding.simpleList.tvNoItem;
    }

    @Override
    public Object getExtraListItemClickListener() {
        return null;
    }

    @Override
    public int getItemLayout(int type, Object data) {
        return R.layout.item_layout_apple_music;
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
        // Null if the fragment was created without arguments or without a name.
        return mPlayListName;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPlayListId = getArguments().getString("mPlayListId");
            mPlayListName = getArguments().getString("mPlayListName");
            mIsLibrary = getArguments().getBoolean("mIsLibrary");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_apple_album_details, container, false);
        return mBinding.getRoot();
    }


    @Override
    public void onRootClick(Object data) {
        selectAppleMusic(data);
    }

    @Override
    public boolean onRootLongClick(Object data) {
        return false;
    }
}
