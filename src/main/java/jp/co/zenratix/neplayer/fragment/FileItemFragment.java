/*
 * Browses one folder of the current storage, listing its entries (optionally folders only,
 * optionally with playlists) in kana sections. A folder tap goes to selectFileItem. A song tap
 * either toggles the song in the host's picker list when a check mode is active, or plays every
 * song of the listing starting at the tapped one. Long-pressing a song, or its edit button, opens
 * SongDialogFragment; its choice, and the answers of the share and delete dialogs it may open,
 * return to onResultDialogFragment by request code and are mostly passed to the activity's
 * OnSongListMusicMenuListener. A MediaBrowserHelper, created in onCreate and started and stopped
 * with the fragment, supplies the current-track flag and the queue insert.
 */
package jp.co.zenratix.neplayer.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.adapter.BaseSectionCursorAdapter;
import jp.co.zenratix.neplayer.adapter.FileItemAdapter;
import jp.co.zenratix.neplayer.adapter.SectionCursorAdapter;
import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.fragment.base.KanaSectionCallback;
import jp.co.zenratix.neplayer.fragment.base.OnCreateLoaderCallback;
import jp.co.zenratix.neplayer.fragment.base.OnSongListCheckedCallback;
import jp.co.zenratix.neplayer.fragment.base.OnSongListMusicMenuListener;
import jp.co.zenratix.neplayer.fragment.base.SectionLoaderSongListBaseFragment;
import jp.co.zenratix.neplayer.fragment.dialog.DeleteDataDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.ShareDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.SongDialogFragment;
import jp.co.zenratix.neplayer.music.MediaBrowserHelper;
import jp.co.zenratix.neplayer.music.MusicService3;
import jp.co.zenratix.neplayer.query2.FileItemList;
import jp.co.zenratix.neplayer.type.StorageType;
import jp.co.zenratix.neplayer.util.FileItem;
import jp.co.zenratix.neplayer.util.ILoaderResult;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer_ver2.R;

public class FileItemFragment extends SectionLoaderSongListBaseFragment<FileItem> implements OnCreateLoaderCallback<FileItem>, CustomDialogFragment.CallbackEvent {
    public static final String TAG = FileItemFragment.class.getName();
    /** 曲メニュー */
    private static final int REQUEST_MENU_SONG = 100;
    /** プレイリストメニュー */
    protected static final int REQUEST_MENU_PLAYLIST = 102;

    /**
     * Each dialog is shown with one of these request codes and its answer comes back through
     * getTargetRequestCode in onResultDialogFragment, so the four values must stay distinct.
     */
    protected static final int REQUEST_SHARE = 101;
    protected static final int REQUEST_DELETE = 103;
    /**
     * 親フォルダ
     */
    private String mParent;
    /**
     * フォルダのみ表示するか
     */
    private boolean mShowFolderOnly;

    /**
     * プレイリストも表示するか
     */
    private boolean mShowPlaylist;

    /**
     * Set in onAttach only when the activity implements the interface, cleared in onDetach. A
     * non-null value with a nonzero check mode puts the list into selection mode in both
     * createAdapter and onListItemClick.
     */
    private OnSongListCheckedCallback mOnSongListCheckedCallback = null;

    /**
     * Same lifecycle as the check callback; while it is null, showMenu opens nothing and the menu
     * results that need the activity are dropped.
     */
    private OnSongListMusicMenuListener mOnSongListMusicMenuListener = null;

    /**
     * Attached to the list in onViewCreated. A row whose item has no Music returns false, leaving
     * the long press unconsumed; otherwise showMenu's result says whether it was handled.
     */
    private final AdapterView.OnItemLongClickListener mOnLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            FileItemAdapter adapter = (FileItemAdapter) parent.getAdapter();
            FileItem item = (FileItem) adapter.getDataAtPosition(position);
            Music m = item.getMusic();
            if (m == null) {
                return false;
            }
            return showMenu(m);
        }

    };


    /**
     * The three values travel in the arguments bundle, which the framework keeps across
     * re-creation; onCreate reads them back.
     */
    public static FileItemFragment newInstance(String parent, boolean showFolderOnly, boolean showPlaylist) {
        FileItemFragment fragment = new FileItemFragment();
        fragment.setArguments(createBundle(parent, showFolderOnly, showPlaylist));
        return fragment;
    }

    public static Bundle createBundle(String parent, boolean showFolderOnly, boolean showPlaylist) {
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreate; a null parent stands for the root of
        // the current storage.
        args.putString("mParent", parent);
        args.putBoolean("mShowFolderOnly", showFolderOnly);
        args.putBoolean("mShowPlaylist", showPlaylist);
        return args;
    }

    public FileItemFragment() {
    }

    /**
     * Binds to MusicService3 and does nothing extra on connect; this fragment uses the controller
     * only through the helper's own methods.
     */
    private class MediaBrowserConnection extends MediaBrowserHelper {
        private MediaBrowserConnection(Context context) {
            super(context, MusicService3.class);
        }

        @Override
        protected void onConnected(MediaControllerCompat mediaController) {
        }
    }

    /**
     * Forwards controller callbacks to the fragment's protected hooks below.
     */
    private class MediaBrowserListener extends MediaControllerCompat.Callback {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
            FileItemFragment.this.onPlaybackStateChanged(playbackState);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat mediaMetadata) {
            FileItemFragment.this.onMetadataChanged(mediaMetadata);
        }
    }

    /**
     * Created in onCreate and null before it; showMenu, onStart, onStop and the queue-insert
     * result all dereference it, so onCreate must have run first.
     */
    private MediaBrowserHelper mMediaBrowserHelper;

    /**
     * Empty here; subclasses can override these hooks to react to the forwarded playback and
     * metadata changes.
     */
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
    }

    protected void onMetadataChanged(MediaMetadataCompat metadata) {
    }

    /**
     * Without a menu listener it returns false and shows nothing. Otherwise the song dialog gets
     * the storage type, the storage info and whether a track is current. It targets this fragment
     * with REQUEST_MENU_SONG, so its answer comes back to onResultDialogFragment.
     */
    private boolean showMenu(Music music) {
        if (mOnSongListMusicMenuListener == null) {
            return false;
        }
        SongDialogFragment fragment = SongDialogFragment.newInstance(music,
                getCurrentStorageType(),
                getStorageInfo(),
                mMediaBrowserHelper.getCurrentMusic() != null);
        fragment.showDialogIfNeeds(this.getFragmentManager(), this, REQUEST_MENU_SONG);
        return true;
    }

    @Override
    public BaseSectionCursorAdapter<FileItem> createAdapter() {
        FileItemAdapter ret = new FileItemAdapter(getActivity(), null, true);

        // With a nonzero check mode, the host's picker list is shared with the adapter and the
        // selection mode is 2 for a folder-only listing and 1 otherwise. With no callback or check
        // mode 0, the mode is 0 and there is no picker list. The field is set in onAttach, so an
        // adapter created before then always gets mode 0.
        if (mOnSongListCheckedCallback != null && mOnSongListCheckedCallback.getCheckMode() != 0) {
            ret.setMusicPickerList(mOnSongListCheckedCallback.getMusicPickerList());
            if (mShowFolderOnly) {
                if (mOnSongListCheckedCallback != null && mOnSongListCheckedCallback.getCheckMode() != 0) {
                    ret.setSelectionMode(2);
                } else {
                    ret.setSelectionMode(0);
                }
            } else {
                ret.setSelectionMode(1);
            }
        } else {
            ret.setMusicPickerList(null);
            ret.setSelectionMode(0);
        }

        // The row's edit button opens the same menu as a long press; showMenu's return value is
        // ignored here.
        ret.setOnMenuClickListener(new FileItemAdapter.OnMenuClickListener() {

            @Override
            public void onEditClick(FileItemAdapter adapter, Music m) {
                showMenu(m);
            }
        });

        return ret;
    }

    @Override
    public Loader<Cursor> createLoader(Bundle args) {
        int type = StorageType.convMediaStoreStorageType(getCurrentStorageType());
        // A null parent falls back to the current storage path, so the fragment created without a
        // parent lists the storage root.
        String parent = getRootOrParentPath();
        return FileItemList.createFileItemCursorLoader(getActivity(), type, parent, mShowFolderOnly, mShowPlaylist);
    }

    @Override
    public ILoaderResult<FileItem> createLoaderResult() {
        // Returns null while detached because the result mapper is built from the activity.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            return new FileItemList.FileItemLoaderResult(activity);
        }
        return null;
    }

    @Override
    public SectionCursorAdapter.ISectionCallback createSectionCallback() {
        return new KanaSectionCallback() {
            @Override
            public String getSectionColumn() {
                return FileItemList.FileItemLoaderResult.getSectionColumn();
            }
        };
    }

    public String getParentPath() {
        return mParent;
    }

    /**
     * Example: with mParent null this returns getCurrentStoragePath(); with mParent set to a
     * subfolder path it returns that path unchanged.
     */
    public String getRootOrParentPath() {
        if (mParent == null) {
            return getCurrentStoragePath();
        }
        return mParent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is the folder's last path segment, e.g. "/sdcard/Music/Rock" gives "Rock";
        // with no parent the generic folder title is shown. The screen-view report always uses the
        // generic title.
        if (mParent != null) {
            File dir = new File(mParent);
            changeTitle(dir.getName());
        } else {
            changeTitle(getString(R.string.title_activity_folder));
        }
        final NePlayerApplication app =
                (NePlayerApplication) getActivity().getApplication();
        app.sendScreenView(getActivity(), getString(R.string.title_activity_folder));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each interface is picked up on its own, so an activity may provide either, both or
        // neither.
        if (activity instanceof OnSongListCheckedCallback) {
            mOnSongListCheckedCallback = (OnSongListCheckedCallback) activity;
        }
        if (activity instanceof OnSongListMusicMenuListener) {
            mOnSongListMusicMenuListener = (OnSongListMusicMenuListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields keep their defaults: null parent (storage root), not
        // folder-only, no playlists.
        if (getArguments() != null) {
            mParent = getArguments().getString("mParent");
            mShowFolderOnly = getArguments().getBoolean("mShowFolderOnly");
            mShowPlaylist = getArguments().getBoolean("mShowPlaylist");
        }

        setOnCreateLoaderCallback(this);

        // The helper must exist before onStart and before any menu opens, since both use it; the
        // listener is registered once here.
        mMediaBrowserHelper = new MediaBrowserConnection(this.getContext());
        mMediaBrowserHelper.registerCallback(new MediaBrowserListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout must contain android.R.id.list, which onViewCreated looks up, and a
        // TextView empty view for setEmptyText.
        View root = inflater.inflate(R.layout.fragment_playlists, container, false);
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing both returns the fragment to plain browsing: taps play songs and showMenu opens
        // nothing.
        mOnSongListMusicMenuListener = null;
        mOnSongListCheckedCallback = null;
    }

    @Override
    public final void onEndedTask() {
        DeleteDataDialogFragment fragment = (DeleteDataDialogFragment) getFragmentManager()
                .findFragmentByTag(DeleteDataDialogFragment.DIALOG_TAG);
        if (fragment != null) {
            fragment.close();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        FileItem item = (FileItem) getCursorAdapter().getDataAtPosition(position);

        // Folders always navigate; for songs, the check mode decides between toggling and playing.
        if (item.isFolder()) {
            selectFileItem(item);
        } else {
            if (mOnSongListCheckedCallback != null && mOnSongListCheckedCallback.getCheckMode() != 0) {
                FileItemAdapter fa = (FileItemAdapter) getCursorAdapter();
                // Toggles: an already checked row becomes unchecked and vice versa.
                boolean check = fa.isChecked(position) == false;
                setChecked(item.getMusic(), check);
            } else {
                getRootOrParentPath();
                // The queue is every row of view type 1 that has a Music, in list order. For
                // example, rows [folder, song A, song B] where only the songs are type 1 give [A,
                // B], and playback starts at the tapped song.
                List<Music> musicList = new ArrayList<>();
                int count = getCursorAdapter().getCount();
                for (int i = 0; i < count; i++) {
                    if (getCursorAdapter().getItemViewType(i) == 1) {
                        FileItem am = (FileItem) getCursorAdapter()
                                .getDataAtPosition(i);
                        Music m = am.getMusic();
                        if (m != null)
                            musicList.add(m);
                    }
                }
                PlayContentEx pc = new PlayContentEx(musicList, item.getMusic());
                selectMusic(pc);
            }
        }
    }

    @Override
    public void onResultDialogFragment(CustomDialogFragment fragment,
                                       String tag, Bundle args, int resultCode, Object param) {
        // Dispatch is by the dialog's target request code, and every branch acts only on an OK
        // result.
        switch (fragment.getTargetRequestCode()) {
            case REQUEST_MENU_SONG: {
                if (resultCode == CustomDialogFragment.OK) {
                    SongDialogFragment.SongDialogResult result = (SongDialogFragment.SongDialogResult) param;
                    // Values 1 to 7 choose playlist, move, copy, delete, share, favourite and
                    // queue insert; any other value does nothing. Delete and share open a second
                    // dialog whose answer returns under REQUEST_DELETE or REQUEST_SHARE. Playlist
                    // and favourite pass the dialog fragment to the listener, while move and copy
                    // pass this fragment.
                    if (result.getSelectedMenu() == 1) {
                        // プレイリスト
                        if (mOnSongListMusicMenuListener != null) {
                            mOnSongListMusicMenuListener.addPlayList(fragment, result.getMusic());
                        }
                    } else if (result.getSelectedMenu() == 4) {
                        // 削除
                        DeleteDataDialogFragment.newInstance(result.getMusic()).showDialogIfNeeds(getFragmentManager(), this, REQUEST_DELETE);
                    } else if (result.getSelectedMenu() == 5) {
                        // 共有
                        ShareDialogFragment.newInstance(result.getMusic()).showDialogIfNeeds(getFragmentManager(), this, REQUEST_SHARE);
                    } else if (result.getSelectedMenu() == 2) {
                        // 移動
                        if (mOnSongListMusicMenuListener != null) {
                            mOnSongListMusicMenuListener.moveMusic(this, result.getMusic());
                        }
                    } else if (result.getSelectedMenu() == 3) {
                        // コピー
                        if (mOnSongListMusicMenuListener != null) {
                            mOnSongListMusicMenuListener.copyMusic(this, result.getMusic());
                        }
                    } else if (result.getSelectedMenu() == 6) {
                        if (mOnSongListMusicMenuListener != null) {
                            mOnSongListMusicMenuListener.changeFavoriteMusic(fragment, result.getMusic());
                        }
                    } else if (result.getSelectedMenu() == 7) {
                        // Handled through the media browser helper rather than the activity
                        // listener.
                        mMediaBrowserHelper.insertMusic(result.getMusic());
                    }
                }
            }
            break;
            case REQUEST_SHARE: {
                if (resultCode == CustomDialogFragment.OK) {
                    ShareDialogFragment.ShareDialogResult result = (ShareDialogFragment.ShareDialogResult) param;
                    if (mOnSongListMusicMenuListener != null) {
                        // Forwards the chosen song and the picked share target to the activity.
                        mOnSongListMusicMenuListener.shareMusic(fragment, result.getMusic(), result.getResolveInfo());
                    }
                }
            }
            break;
            case REQUEST_DELETE: {
                if (resultCode == CustomDialogFragment.OK) {
                    DeleteDataDialogFragment.DeleteParams params = (DeleteDataDialogFragment.DeleteParams) param;
                    if (mOnSongListMusicMenuListener != null) {
                        // Only the first song in the delete parameters is passed on.
                        mOnSongListMusicMenuListener.deleteMusic(this, params.getMusic(0));
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The helper is started and stopped together with the fragment, so its connection matches
        // the fragment's started period.
        mMediaBrowserHelper.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMediaBrowserHelper.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView lv = (ListView) view.findViewById(android.R.id.list);
        // Long presses are wired here because the list view exists only once the fragment's view
        // has been created.
        lv.setOnItemLongClickListener(mOnLongClickListener);
    }

    /**
     * Precondition: mOnSongListCheckedCallback must be non-null, since it is dereferenced without
     * a check; onListItemClick only calls this in check mode. In mode 2 one song stays picked:
     * checking B while A is picked empties the list, adds B, reports A unchecked, then reports B
     * checked. Other modes add or remove only f. The adapter is then refreshed so the check marks
     * redraw.
     */
    public void setChecked(Music f, boolean check) {
        if (check) {
            if (mOnSongListCheckedCallback.getCheckMode() == 2) {
                List<Music> nc = mOnSongListCheckedCallback.getMusicPickerList().removeAll();

                mOnSongListCheckedCallback.getMusicPickerList().addFile(f);
                for (Music c : nc) {
                    mOnSongListCheckedCallback.onCheckedChangedMusic(c, false);
                }
            } else {
                mOnSongListCheckedCallback.getMusicPickerList().addFile(f);
            }
        } else {
            mOnSongListCheckedCallback.getMusicPickerList().removeFile(f);
        }

        mOnSongListCheckedCallback.onCheckedChangedMusic(f, check);
        getCursorAdapter().notifyDataSetChanged();
    }

    /**
     * The layout's empty view must be a TextView; a missing or differently typed empty view makes
     * this throw.
     */
    @Override
    public void setEmptyText(CharSequence text) {
        ((TextView) getListView().getEmptyView()).setText(text);
    }
}
