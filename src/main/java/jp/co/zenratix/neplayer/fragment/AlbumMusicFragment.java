/*
 * Shows the tracks of one album under a header with album art, title, artist, track count and
 * total playing time. The tracks are narrowed by album id, artist id, bit depth and sampling rate.
 * A factory stores arguments that onCreate copies into fields; onCreateView builds the header, the
 * cursor loader fills the list, and onLoadFinished refreshes the header from a fresh query. In
 * check mode, taps toggle rows and a button checks or clears them all; otherwise a tap hands the
 * row to selectMusic. The same four filters feed the cursor loader, the total-time list and the
 * playback query, so they must change together.
 */
package jp.co.zenratix.neplayer.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.adapter.BaseSectionCursorAdapter;
import jp.co.zenratix.neplayer.adapter.MusicAdapter;
import jp.co.zenratix.neplayer.adapter.SectionCursorAdapter;
import jp.co.zenratix.neplayer.adapter.callback.LoadAlbumArtCallback;
import jp.co.zenratix.neplayer.fragment.base.OnCreateLoaderCallback;
import jp.co.zenratix.neplayer.query2.MusicList;
import jp.co.zenratix.neplayer.type.StorageType;
import jp.co.zenratix.neplayer.util.ILoaderResult;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.MusicLoaderResultBase;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer.util.StringUtil;
import jp.co.zenratix.neplayer.view.AsyncImageView;
import jp.co.zenratix.neplayer_ver2.R;

public class AlbumMusicFragment extends SelectMusicBaseFragment implements OnCreateLoaderCallback<Music> {

    public final static String TAG = AlbumMusicFragment.class.getName();

    private String mAlbum;
    private String mArtist;
    private int mSamplingrate;
    private List<Integer> mMusicIdList;
    private int mBit;
    private long mArtistId;
    private long mAlbumId;

    /**
     * Used only for the header count in onCreateView. onLoadFinished replaces that count with the
     * size of the loaded list.
     */
    @Deprecated
    private int mSongsCount;

    private ViewGroup layoutAlbum;
    private AsyncImageView imageViewAlbumArt;
    private TextView textViewAlbumTitle;
    private TextView textViewArtist;
    private TextView textViewAlbumNum;
    private Button buttonAllSelected;
    /**
     * Holds the tracks used for the total-time sum. It is replaced on each view creation and on
     * each finished load.
     */
    private List<Music> mListMusic = new ArrayList<>();
    /**
     * True only when every row is checked, because the loop returns false at the first unchecked
     * row. With zero rows the loop never runs and the result is true, so the button then shows the
     * deselect label. The cast assumes the adapter is a MusicAdapter.
     */
    private boolean isAllSelectButton()
    {
        boolean isAllSelect = false;
        boolean isChecked = false;
        int length = getCursorAdapter().getCount();
        for (int i = 0; i < length; i++) {
            MusicAdapter musicAdapter = (MusicAdapter)getCursorAdapter();
            isChecked = musicAdapter.isChecked(i);
            // (Note) 一つでもチェックされていないときは、全選択して表示する
            if (!isChecked) {
                isAllSelect = false;
                return isAllSelect;
            }
        }
        isAllSelect = true;
        return isAllSelect;
    }

    /**
     * The label names the action the next press performs: deselect when all rows are checked,
     * select otherwise.
     */
    private void updateAllSelectButton() {
        if (isAllSelectButton()) {
            buttonAllSelected.setText(R.string.IDS_LBL_ADD_PLAYLIST_ALL_DESELECT);
        } else {
            buttonAllSelected.setText(R.string.IDS_LBL_ADD_PLAYLIST_ALL_SELECT);
        }
    }

    /**
     * Omits the artist, so onCreate falls back to an empty artist name and artist id -1.
     */
    public static AlbumMusicFragment newInstance(long albumId, String album, int bit, int samplingrate, int songsCount) {
        AlbumMusicFragment fragment = new AlbumMusicFragment();
        Bundle args = createBundle(albumId, album, bit, samplingrate, songsCount);
        fragment.setArguments(args);
        return fragment;
    }

    public static AlbumMusicFragment newInstance(long albumId, String artist, long artistId, String album, int bit, int samplingrate, int songsCount) {
        AlbumMusicFragment fragment = new AlbumMusicFragment();
        Bundle args = createBundle(albumId, artist, artistId, album, bit, samplingrate, songsCount);
        fragment.setArguments(args);
        return fragment;
    }

    public static Bundle createBundle() {
        Bundle bundle = new Bundle();
        return bundle;
    }

    /**
     * These keys must match the ones read in onCreate. A key missing here takes the onCreate
     * default.
     */
    public static Bundle createBundle(long albumId, String artist, long artistId, String album, int bit, int samplingrate, int songsCount) {
        Bundle bundle = new Bundle();
        bundle.putLong("mAlbumId", albumId);
        bundle.putString("mArtist", artist);
        bundle.putLong("mArtistId", artistId);
        bundle.putInt("mBit", bit);
        bundle.putInt("mSamplingrate", samplingrate);
        bundle.putString("mAlbum", album);
        bundle.putInt("mSongsCount", songsCount);
        return bundle;
    }

    public static Bundle createBundle(long albumId, String album, int bit, int samplingrate, int songsCount) {
        Bundle bundle = new Bundle();
        bundle.putLong("mAlbumId", albumId);
        bundle.putString("mAlbum", album);
        bundle.putInt("mBit", bit);
        bundle.putInt("mSamplingrate", samplingrate);
        bundle.putInt("mSongsCount", songsCount);
        return bundle;
    }

    @Override
    protected String storageGroupType() {
        return "NONE";
    }

    @Override
    public BaseSectionCursorAdapter<Music> createMusicAdapter() {
        // The base class must return a MusicAdapter for this cast to hold. Album mode is switched
        // on before the adapter is returned.
        MusicAdapter adapter = (MusicAdapter) super.createMusicAdapter();
        adapter.setAlbumMode(true);
        return adapter;
    }

    public AlbumMusicFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // onCreate has already copied the arguments, so the header and the query below can read
        // the fields.
        View view = inflater.inflate(
                R.layout.fragment_album_music, container, false);
        layoutAlbum = (ViewGroup)view.findViewById(R.id.layoutAlbum);
        imageViewAlbumArt = (AsyncImageView)view.findViewById(R.id.imageViewAlbumArt);
        textViewAlbumTitle = (TextView)view.findViewById(R.id.textViewAlbumTitle);
        textViewArtist = (TextView)view.findViewById(R.id.textViewArtist);
        textViewAlbumNum = (TextView)view.findViewById(R.id.textViewAlbumNum);
        buttonAllSelected = (Button)view.findViewById(R.id.buttonAllSelected);
        Context context = view.getContext();
        imageViewAlbumArt.loadStart(new LoadAlbumArtCallback(context,
                mAlbumId
                , context.getResources().getDrawable(R.drawable.old_icon04)
                , false
                , false));
        textViewAlbumTitle.setText(mAlbum);
        textViewArtist.setText(mArtist);

        // Uses the same conversion as createLoader, so this list and the cursor query look at the
        // same storage.
        int media_storage_type = StorageType.convMediaStoreStorageType(getCurrentStorageType());

        // アルバムのミュージックリスト（再生時間のため）
        mListMusic = MusicList.createMusicListWithAlbumSamplingrate(
                getActivity(),
                media_storage_type,
                mAlbumId,
                mArtistId,
                mBit,
                mSamplingrate);

        // Each running sum is cast back to int. For tracks of 120 and 95, the total is 215, which
        // timeToLengthString turns into the label text.
        int mTotalTime = 0;
        for (int i = 0; i < mListMusic.size();i++){
            mTotalTime = (int) (mTotalTime + mListMusic.get(i).getTime());
        }
        // The count here is the one passed in through the arguments. onLoadFinished later shows
        // the list size instead.
        String labelAlbumAllTime = String.format(getString(R.string.label_album_all_time), mSongsCount, StringUtil.timeToLengthString(mTotalTime));

        textViewAlbumNum.setText(labelAlbumAllTime);
        buttonAllSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored outside check mode. If every row is already checked, a press clears all
                // rows; otherwise it checks all of them, so with 3 of 5 checked, all 5 become
                // checked.
                if (isCheckMode()) {
                    boolean checked = !isAllSelectButton();
                    int length = getCursorAdapter().getCount();
                    for (int i = 0; i < length; i++) {
                        Music music = (Music) getCursorAdapter().getDataAtPosition(i);
                        setChecked(music, checked);
                    }
                    // Refreshed after the loop, once every row has its new state.
                    updateAllSelectButton();
                }
            }
        });

        // Decided once, when the view is created.
        int visibility = isCheckMode() ? View.VISIBLE : View.GONE;
        buttonAllSelected.setVisibility(visibility);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOnCreateLoaderCallback(this);

        // Without arguments, the argument fields keep their Java defaults: null strings and zeros.
        if (getArguments() != null) {
            // No default is given here, so a missing album id reads as 0. The artist defaults to
            // an empty string, and artist id, bit and sampling rate default to -1.
            mAlbumId = getArguments().getLong("mAlbumId");
            mAlbum = getArguments().getString("mAlbum");
            mArtist = getArguments().getString("mArtist", "");
            mArtistId = getArguments().getLong("mArtistId", -1L);
            mBit = getArguments().getInt("mBit", -1);
            mSamplingrate = getArguments().getInt("mSamplingrate", -1);
            mMusicIdList = getArguments().getIntegerArrayList("mMusicIdList");
            mSongsCount = getArguments().getInt("mSongsCount");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title is the album name.
        changeTitle(mAlbum);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public Loader<Cursor> createLoader(final Bundle bundle) {
        Loader<Cursor> ret = null;
        int media_storage_type = StorageType.convMediaStoreStorageType(getCurrentStorageType());
        // Uses the same four filters as the total-time list and the playback query.
        ret = MusicList.createMusicCursorLoaderWithAlbumSamplingrate(
                getActivity(),
                media_storage_type,
                mAlbumId,
                mArtistId,
                mBit,
                mSamplingrate);
        return ret;
    }

    @Override
    public SectionCursorAdapter.ISectionCallback createSectionCallback() {
        return null;
    }

    @Override
    public ILoaderResult<Music> createLoaderResult() {
        return new MusicList.MusicLoaderResult(getResources());
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        super.onMetadataChanged(metadata);
        // Invalidating makes the list rebuild its rows, so they are drawn again against the new
        // metadata.
        getCursorAdapter().notifyDataSetInvalidated();
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        super.onPlaybackStateChanged(state);
        // Rows are rebuilt on playback state changes as well.
        getCursorAdapter().notifyDataSetInvalidated();
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        Music music = (Music)getCursorAdapter().getDataAtPosition(position);

        // In check mode, a tap only toggles that row and refreshes the button label, so nothing is
        // handed to selectMusic.
        if (isCheckMode()) {
            MusicAdapter adapter = (MusicAdapter)getCursorAdapter();
            boolean isChecked = adapter.isChecked(position);
            setChecked(music, !isChecked);
            updateAllSelectButton();
        } else {
            int media_storage_type = StorageType.convMediaStoreStorageType(getCurrentStorageType());
            // Passes the tapped position, the row count, the track, a query built from the same
            // four filters and a new loader result. The cast requires MusicLoaderResult to be a
            // MusicLoaderResultBase.
            selectMusic(new PlayContentEx(
                    position,
                    getCursorAdapter().getCount(),
                    music,
                    MusicList.createQueryMusicWithAlbumSamplingrate(media_storage_type, mAlbumId, mArtistId, mBit, mSamplingrate),
                    (MusicLoaderResultBase) createLoaderResult(),
                    null));
        }
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> cursorLoader, final Cursor cursor) {
        super.onLoadFinished(cursorLoader, cursor);
        // Both null checks guard against a load that arrives before the header or the adapter
        // exists. The header is hidden when no rows were loaded.
        if (layoutAlbum != null && getListAdapter() != null) {
            layoutAlbum.setVisibility(getListAdapter().getCount() > 0 ? View.VISIBLE : View.GONE);
        }

        int media_storage_type = StorageType.convMediaStoreStorageType(getCurrentStorageType());

        // アルバムのミュージックリスト（再生時間のため）
        mListMusic = MusicList.createMusicListWithAlbumSamplingrate(
                getActivity(),
                media_storage_type,
                mAlbumId,
                mArtistId,
                mBit,
                mSamplingrate);

        // The total is recomputed from a fresh query rather than from the loader's cursor.
        int mTotalTime = 0;
        for (int i = 0; i < mListMusic.size();i++){
            mTotalTime = (int) (mTotalTime + mListMusic.get(i).getTime());
        }
        // The count now comes from the list size, replacing the argument count that onCreateView
        // showed.
        String labelAlbumAllTime = String.format(getString(R.string.label_album_all_time), mListMusic.size(), StringUtil.timeToLengthString(mTotalTime));
        textViewAlbumNum.setText(labelAlbumAllTime);

        // The label is checked again against the newly loaded rows.
        updateAllSelectButton();
    }

    @Override
    public void setEmptyText(CharSequence text) {
        // The layout's empty view must be a TextView, or this cast throws.
        TextView emptyView = (TextView) getListView().getEmptyView();
        emptyView.setText(text);
    }
}
