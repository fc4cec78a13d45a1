/*
 * Shows an artist's albums as a three-column grid, paging through either library or store albums.
 * newInstance takes everything from an ArtistData: its id, its display name, and whether its type
 * string contains "library". onCreate restores these values from the arguments. getData passes the
 * requested offset to the matching endpoint and forwards each response page unchanged to the
 * success consumer, or the error to the error consumer. Tapping an album hands it to the album
 * selection listener.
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
import jp.co.zenratix.neplayer.applemusic.api.models.artist.ArtistData;
import jp.co.zenratix.neplayer_ver2.R;
import jp.co.zenratix.neplayer_ver2.databinding.FragmentAppleSimpleListBinding;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AppleArtistAlbumsFragment extends AppleListBaseFragment {

    public static final String TAG = AppleArtistAlbumsFragment.class.getName();

    private String mArtistId;
    private String mArtistName;
    private boolean mIsLibrary;
    private FragmentAppleSimpleListBinding mBinding;


    public AppleArtistAlbumsFragment() {
        // Required empty public constructor
    }


    /**
     * Example: a type of "library-artists" contains "library", so the library endpoints are used,
     * while "artists" selects the store endpoints. The artistData argument, its attributes and its
     * type must be non-null.
     */
    public static AppleArtistAlbumsFragment newInstance(ArtistData artistData) {
        AppleArtistAlbumsFragment fragment = new AppleArtistAlbumsFragment();
        Bundle args = new Bundle();
        // These bundle keys must match the ones read in onCreate.
        args.putString("mArtistId", artistData.id);
        args.putString("mArtistName", artistData.attributes.name);
        boolean isLibrary = false;
        if (artistData.type.contains("library")) {
            isLibrary = true;
        }
        args.putBoolean("mIsLibrary", isLibrary);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getColumnsCount() {
        // Three albums per row, against the single column used for an album's tracks.
        return 3;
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
    public int getItemLayout(int position, Object item) {
        return R.layout.item_grid_apple_album;
    }

    @Override
    public Object getExtraListItemClickListener() {
        return null;
    }

    /**
     * Unlike the album details screen, this forwards offset, so later pages of albums can be
     * requested.
     */
    @Override
    public void getData(int offset, final Consumer<ApplePager> successConsumer, final Consumer<RetrofitError> errorConsumer) {
        // mIsLibrary is the flag that newInstance derived from the artist's type.
        if (mIsLibrary) {
            AppleApiHelper.getInstance(getActivity()).getLibraryArtistAlbums(offset, mArtistId, new Callback<ApplePager<AlbumData>>() {
                @Override
                public void success(ApplePager<AlbumData> albumDataApplePager, Response response) {
                    successConsumer.accept(albumDataApplePager);
                }

                @Override
                public void failure(RetrofitError error) {
                    errorConsumer.accept(error);
                }
            });
        }
        else {
            AppleApiHelper.getInstance(getActivity()).getStoreArtistAlbums(offset, mArtistId, new Callback<ApplePager<AlbumData>>() {
                @Override
                public void success(ApplePager<AlbumData> albumDataApplePager, Response response) {
                    successConsumer.accept(albumDataApplePager);
                }

                @Override
                public void failure(RetrofitError error) {
                    errorConsumer.accept(error);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mArtistId = getArguments().getString("mArtistId");
            mArtistName = getArguments().getString("mArtistName");
            mIsLibrary = getArguments().getBoolean("mIsLibrary");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Uses the plain list layout, with no header model to bind.
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_apple_simple_list, container, false);
        return mBinding.getRoot();
    }

    @Override
    public TextView getEmptyTextView() {
        return mBinding.tvNoItem;
    }

    @Override
    public String getTitleText() {
        return mArtistName;
    }

    @Override
    public void onRootClick(Object model) {
        // Items that are not AlbumData are ignored.
        if (model instanceof AlbumData) {
            selectAppleMusicAlbum(((AlbumData) model));
        }
    }

    @Override
    public boolean onRootLongClick(Object model) {
        return false;
    }


}
