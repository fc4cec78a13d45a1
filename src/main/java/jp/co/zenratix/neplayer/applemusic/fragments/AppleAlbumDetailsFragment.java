/*
 * Shows one album's track list, loading the album from either the user's library or the store
 * depending on a flag given at creation. newInstance stores the id, name and flag in the
 * arguments, and onCreate reads them back. getData fetches the album and hands the result to
 * processAlbum, which binds the album to the layout's model and passes its tracks to the success
 * consumer as a single pager. The last fetched album is kept so that a view recreated after the
 * fetch can be bound to it at once. Tapping a row forwards it to selectAppleMusic, and long
 * presses are not handled.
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
import jp.co.zenratix.neplayer_ver2.databinding.FragmentAppleAlbumDetailsBinding;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AppleAlbumDetailsFragment extends AppleListBaseFragment {

    public static final String TAG  = AppleAlbumDetailsFragment.class.getName();

    private static final String PARAM_ALBUM_ID = "albumId";
    private static final String PARAM_ALBUM_NAME = "albumname";
    private static final String PARAM_IS_LIBRARY = "isLibrary";

    private FragmentAppleAlbumDetailsBinding mBinding;

    private String albumName;
    private String albumId;
    private boolean isLibrary;

    private AlbumData mLastAlbum;

    public AppleAlbumDetailsFragment() {
        // Required empty public constructor
    }


    /**
     * Puts all three values in the arguments bundle, which the framework keeps across recreation;
     * onCreate reads them back under the same keys, so the keys must stay in step.
     */
    public static AppleAlbumDetailsFragment newInstance(String albumId, boolean isLibrary, String albumname) {
        AppleAlbumDetailsFragment fragment = new AppleAlbumDetailsFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_ALBUM_ID, albumId);
        args.putBoolean(PARAM_IS_LIBRARY, isLibrary);
        args.putString(PARAM_ALBUM_NAME, albumname);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getColumnsCount() {
        return 1;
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
    public int getItemLayout(int position, Object item) {
        return R.layout.item_apple_album_song;
    }

    @Override
    public Object getExtraListItemClickListener() {
        return null;
    }

    /**
     * offset is not passed on: each call requests the whole album and reports all of its tracks as
     * one pager.
     */
    @Override
    public void getData(int offset, final Consumer<ApplePager> successConsumer, final Consumer<RetrofitError> errorConsumer) {
        // isLibrary picks the library endpoint over the store one; both paths share processAlbum
        // for success and forward failures unchanged to errorConsumer.
        if (isLibrary) {
            AppleApiHelper.getInstance(getContext()).getLibraryAlbumDetails(albumId, new Callback<ApplePager<AlbumData>>() {
                @Override
                public void success(ApplePager<AlbumData> albumDataApplePager, Response response) {
                    processAlbum(albumDataApplePager, successConsumer);
                }

                @Override
                public void failure(RetrofitError error) {
                    errorConsumer.accept(error);
                }
            });
        }
        else {
            AppleApiHelper.getInstance(getContext()).getStoreAlbumDetails(albumId, new Callback<ApplePager<AlbumData>>() {
                @Override
                public void success(ApplePager<AlbumData> albumDataApplePager, Response response) {
                    processAlbum(albumDataApplePager, successConsumer);
                }

                @Override
                public void failure(RetrofitError error) {
                    errorConsumer.accept(error);
                }
            });
        }
    }

    /**
     * Only the first album in the response is used. If the data list is null or empty, a pager
     * with no tracks assigned still goes to successConsumer rather than to the error path.
     */
    private void processAlbum(ApplePager<AlbumData> albumDataApplePager, Consumer<ApplePager> successConsumer) {

        ApplePager pager = new ApplePager();

        if (albumDataApplePager.data != null && albumDataApplePager.data.size() > 0) {
            AlbumData album = albumDataApplePager.data.get(0);

            // Kept so that onCreateView can bind the album again after the view is recreated.
            mLastAlbum = album;

            // executePendingBindings applies the new model now rather than waiting for the next
            // frame.
            mBinding.setModel(album);
            mBinding.executePendingBindings();

            // The tracks from the album's relationships become the list items.
            pager.data = album.relationships.tracks.data;
        }

        successConsumer.accept(pager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            albumId = getArguments().getString(PARAM_ALBUM_ID);
            albumName = getArguments().getString(PARAM_ALBUM_NAME);
            isLibrary = getArguments().getBoolean(PARAM_IS_LIBRARY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned root to
        // container itself.
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_apple_album_details, container, false);
        // mLastAlbum is set only by processAlbum, so on first creation the model stays unbound
        // until the fetch completes.
        if (mLastAlbum != null) {
            mBinding.setModel(mLastAlbum);
            mBinding.executePendingBindings();
        }
        return mBinding.getRoot();
    }

    @Override
    public TextView getEmptyTextView() {
        return mBinding.simpleList.tvNoItem;
    }

    @Override
    public String getTitleText() {
        // The title is the name passed to newInstance, not a value from the fetched album.
        return albumName;
    }

    @Override
    public void onRootClick(Object model) {
        // Every tapped row is passed on without a type check, unlike the artist album grid, which
        // checks for AlbumData.
        selectAppleMusic(model);
    }

    @Override
    public boolean onRootLongClick(Object model) {
        // Returning false leaves long presses unconsumed.
        return false;
    }
}
