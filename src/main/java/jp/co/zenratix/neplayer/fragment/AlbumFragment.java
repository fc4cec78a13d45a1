/*
 * Lists albums from a cursor loader, grouped into kana sections, optionally narrowed to one
 * artist. A factory stores arguments in a Bundle, and onCreate copies them into fields. onCreate
 * also registers this fragment as the loader callback. createLoader, createLoaderResult and
 * storageGroupType then read those fields. A tapped row is read back as an Albums value and passed
 * to selectAlbum.
 */
package jp.co.zenratix.neplayer.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.content.Loader;

import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.adapter.AlbumAdapter;
import jp.co.zenratix.neplayer.adapter.BaseSectionCursorAdapter;
import jp.co.zenratix.neplayer.adapter.SectionCursorAdapter;
import jp.co.zenratix.neplayer.fragment.base.KanaSectionCallback;
import jp.co.zenratix.neplayer.fragment.base.OnCreateLoaderCallback;
import jp.co.zenratix.neplayer.fragment.base.SectionLoaderSongListBaseFragment;
import jp.co.zenratix.neplayer.query2.AlbumsList;
import jp.co.zenratix.neplayer.type.StorageType;
import jp.co.zenratix.neplayer.util.Albums;
import jp.co.zenratix.neplayer.util.ILoaderResult;
import jp.co.zenratix.neplayer_ver2.R;

public class AlbumFragment extends SectionLoaderSongListBaseFragment<Albums> implements OnCreateLoaderCallback<Albums> {

    public final static String TAG = AlbumFragment.class.getName();

    private String mTitle;

    private long mArtistId;

    private boolean mIsLibrary = false;

    /**
     * Empty arguments, so onCreate falls back to the default title, artist id -1 and no library
     * grouping.
     */
    public static AlbumFragment newInstance() {
        AlbumFragment fragment = new AlbumFragment();
        Bundle args = createBundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static AlbumFragment newInstance(String artist, String album, long artistId, int bit) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle args = createBundle(artist, album, artistId, bit);
        fragment.setArguments(args);
        return fragment;
    }

    public static AlbumFragment newInstance(boolean isLibrary) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle args = createBundle(isLibrary);
        fragment.setArguments(args);
        return fragment;
    }

    public static Bundle createBundle() {
        Bundle bundle = new Bundle();
        return bundle;
    }

    /**
     * Only the artist name, stored as the title, and artistId are written. Keys absent here take
     * their onCreate defaults.
     */
    public static Bundle createBundle(String artist, String album, long artistId, int bit) {
        Bundle bundle = new Bundle();
        bundle.putString("mTitle", artist);
        bundle.putLong("mArtistId", artistId);
        return bundle;
    }

    /**
     * This flag only switches storageGroupType to "LIBRARY". The title and artist id keep their
     * onCreate defaults.
     */
    public static Bundle createBundle(boolean isLibrary) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("mIsLibrary", isLibrary);
        return bundle;
    }

    @Override
    protected String storageGroupType() {
        // "LIBRARY" only when built by newInstance(true), since the other factories leave the flag
        // false.
        if (mIsLibrary) return "LIBRARY";
        return "NONE";
    }

    public AlbumFragment() {
    }

    @Override
    public BaseSectionCursorAdapter<Albums> createAdapter() {
        return new AlbumAdapter(getActivity(), null, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_album, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOnCreateLoaderCallback(this);

        // Default mTitle.
        mTitle = getArguments().getString("mTitle"
                , getString(R.string.title_activity_album));
        // -1 when no artist was given, the same value createLoader passes for its remaining
        // filters.
        mArtistId = getArguments().getLong("mArtistId", -1L);
        mIsLibrary = getArguments().getBoolean("mIsLibrary", false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        changeTitle(mTitle);

        // The reported screen name is the fixed album title, even when mTitle holds an artist
        // name.
        NePlayerApplication application = (NePlayerApplication) getActivity().getApplication();
        application.sendScreenView(getActivity(), getString(R.string.title_activity_album));
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public Loader<Cursor> createLoader(final Bundle bundle) {
        Loader<Cursor> ret = null;
        // StorageType converts the current storage type before it reaches the query.
        int media_storage_type = StorageType.convMediaStoreStorageType(getCurrentStorageType());
        // Only the storage type and the artist id vary. The remaining three filters are always -1.
        ret = AlbumsList.createAlbumsCursorLoader(
                getActivity(),
                media_storage_type,
                mArtistId,
                -1L,
                -1,
                -1);
        return ret;
    }

    @Override
    public SectionCursorAdapter.ISectionCallback createSectionCallback() {
        return new KanaSectionCallback() {
            @Override
            public String getSectionColumn() {
                // The section column is taken from AlbumsLoaderResult rather than named here, so a
                // change there carries over to the sections.
                return AlbumsList.AlbumsLoaderResult.getSectionColumn();
            }
        };
    }

    @Override
    public ILoaderResult<Albums> createLoaderResult() {
        // Receives the same artist id that the loader filters on.
        return new AlbumsList.AlbumsLoaderResult(getResources(), mArtistId);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // The cast relies on the adapter holding Albums rows, as the AlbumAdapter from
        // createAdapter is typed.
        Albums album = (Albums)getCursorAdapter().getDataAtPosition(position);
        selectAlbum(album);
    }

    @Override
    public void setEmptyText(CharSequence text) {
        // The layout's empty view must be a TextView, or this cast throws.
        TextView emptyView = (TextView) getListView().getEmptyView();
        emptyView.setText(text);
    }
}
