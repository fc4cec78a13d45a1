/*
 * Lists the playlists of the current storage through a cursor loader that this fragment supplies
 * to its base class, and turns row actions into a menu dialog. onCreate registers this fragment as
 * the loader callback, so createAdapter, createLoader and createLoaderResult are called on it.
 * onResume triggers refresh, and each new loader first pushes the current storage type, device
 * info and path into the existing adapter. A tap selects the playlist. A long press or the row's
 * edit button opens PlaylistDialogFragment targeted at this fragment, and onResultDialogFragment
 * maps the chosen menu number to append, sort, edit, delete or export.
 */
package jp.co.zenratix.neplayer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.content.Loader;

import jp.co.zenratix.neplayer.FileSelectPlaylistActivity;
import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.adapter.BaseCursorAdapter;
import jp.co.zenratix.neplayer.adapter.PlaylistAdapter;
import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.fragment.base.LoaderSongListBaseFragment;
import jp.co.zenratix.neplayer.fragment.base.OnCreateLoaderCallback;
import jp.co.zenratix.neplayer.fragment.base.OnSongListPlaylistMenuListener;
import jp.co.zenratix.neplayer.fragment.dialog.DeletePlaylistDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.EditPlaylistDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.PlaylistDialogFragment;
import jp.co.zenratix.neplayer.query2.PlaylistList;
import jp.co.zenratix.neplayer.type.StorageType;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer.util.ILoaderResult;
import jp.co.zenratix.neplayer.util.Playlist;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * プレイリスト一覧のフラグメント
 */
public class PlaylistFragment extends LoaderSongListBaseFragment<Playlist> implements OnCreateLoaderCallback<Playlist>, CustomDialogFragment.CallbackEvent {

    public static final String TAG = PlaylistFragment.class.getName();

    /**
     * This request code is given as the dialog's target code. onResultDialogFragment ignores
     * results whose target code differs.
     */
    private static final int REQUEST_MENU_PLAYLIST = 100;

    private OnSongListPlaylistMenuListener mOnSongListPlaylistMenuListener = null;

    private PlaylistAdapter mAdapter = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        changeTitle(getString(R.string.title_activity_playlist));

        // スクリーンビュー送信
        NePlayerApplication application = (NePlayerApplication) getActivity().getApplication();
        application.sendScreenView(getActivity(), getString(R.string.title_activity_playlist));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OnSongListPlaylistMenuListener) {
            mOnSongListPlaylistMenuListener = (OnSongListPlaylistMenuListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this fragment as the base class's source of the adapter, the loader and the
        // loader result object.
        setOnCreateLoaderCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlists, container, false);
        return view;
    }

    /**
     * フラグメントが開放されたときに呼び出されます.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener null, append and sort results are dropped, long presses return false
        // and createLoader keeps the create cell shown.
        mOnSongListPlaylistMenuListener = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Playlist playlist = getCursorAdapter().getDataAtPosition(position);
        // Row 0 is not recorded with addPlayListName, though it is still passed to selectPlaylist.
        // The long-press handler excludes the same top row.
        if (position != 0) {
            AppPreferenceManager.sharedManager(getContext()).addPlayListName(playlist.getPlaylist());
        }

        selectPlaylist(playlist);
    }

    @Override
    public void onResultDialogFragment(CustomDialogFragment fragment, String tag, Bundle data, int resultCode, Object resultData) {
        if (fragment.getTargetRequestCode() == REQUEST_MENU_PLAYLIST) {
            if (resultCode == CustomDialogFragment.OK) {
                PlaylistDialogFragment.DialogResult dialogResult = (PlaylistDialogFragment.DialogResult) resultData;
                // Menu numbers are 1 edit, 2 append, 3 sort, 4 delete and 5 export. For example,
                // choosing 3 calls sortPlayList on the host. Any other number, or a result code
                // other than OK, does nothing.
                if (dialogResult.getSelectedMenu() == 2) {
                    // プレイリストに追加
                    if (mOnSongListPlaylistMenuListener != null) {
                        // Appending is delegated to the host activity. It is skipped when the
                        // activity does not implement the listener.
                        mOnSongListPlaylistMenuListener.appendPlayList(this, dialogResult.getPlaylist());
                    }
                } else if (dialogResult.getSelectedMenu() == 3) {
                    // ソート
                    if (mOnSongListPlaylistMenuListener != null) {
                        // Sorting is also delegated to the host and likewise skipped without a
                        // listener.
                        mOnSongListPlaylistMenuListener.sortPlayList(this, dialogResult.getPlaylist());
                    }
                } else if (dialogResult.getSelectedMenu() == 1) {
                    // 編集
                    EditPlaylistDialogFragment.newInstance(dialogResult.getPlaylist(), getCurrentPlaylistDeviceInfo()).showDialogIfNeeds(getFragmentManager());

                } else if (dialogResult.getSelectedMenu() == 4) {
                    // 削除
                    DeletePlaylistDialogFragment.newInstance((int) dialogResult.getPlaylist().getID()).showDialogIfNeeds(getFragmentManager());

                } else if (dialogResult.getSelectedMenu() == 5) {
                    // ファイルとしてエクスポート
                    Intent intent = new Intent(getActivity(), FileSelectPlaylistActivity.class);
                    // FileSelectPlaylistActivity receives mode 0, the current storage type and the
                    // chosen playlist's ID.
                    intent.putExtra("PARAM_MODE", 0);
                    intent.putExtra("PARAM_STORAGE_TYPE", getCurrentStorageType());
                    intent.putExtra("PARAM_EXPORT_ID", dialogResult.getPlaylist().getID());
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // refresh runs on every resume, including the return from FileSelectPlaylistActivity after
        // an export.
        refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = (ListView) view.findViewById(android.R.id.list);
        // The long-press listener is attached once the layout's android.R.id.list view exists.
        listView.setOnItemLongClickListener(mOnLongClickListener);
    }

    @Override
    public void setEmptyText(CharSequence text) {
        ((TextView) getListView().getEmptyView()).setText(text);
    }

    /**
     * フラグメントを生成します.
     */
    public static PlaylistFragment newInstance() {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle args = createBundle();
        fragment.setArguments(args);
        return fragment;
    }

    /* フラグメント作成時に渡すバンドルを作成 */
    public static Bundle createBundle() {
        Bundle args = new Bundle();
        return args;
    }

    /*
     * リストをロングクリックしたときに呼び出されるイベントです.
     */
    private final AdapterView.OnItemLongClickListener mOnLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // Without a listener no menu is shown, and returning false leaves the long press
            // unconsumed.
            if (mOnSongListPlaylistMenuListener == null) {
                return false;
            }

            // Returning false here leaves the top row without a menu, matching the row that
            // onListItemClick does not record.
            if (position == 0) {
                // 先頭のセルは対象外
                return false;
            }

            Playlist playlist = getCursorAdapter().getDataAtPosition(position);
            showMenu(playlist);
            return true;
        }
    };

    /**
     * メニューを表示します.
     */
    private void showMenu(Playlist playlist) {
        // Passing this fragment and REQUEST_MENU_PLAYLIST makes it the dialog's target. The choice
        // therefore comes back through onResultDialogFragment with that request code.
        PlaylistDialogFragment.newInstance(playlist).showDialogIfNeeds(getFragmentManager(), this, REQUEST_MENU_PLAYLIST);
    }
    
    /**
     * アダプターを更新します.
     */
    private void updateAdapter() {
        // Before createAdapter runs there is no adapter to update; createAdapter reads the same
        // values itself.
        if (mAdapter == null) {
            return;
        }
        // These three values are derived exactly as in createAdapter, so the adapter matches the
        // storage the next loader queries.
        int storageType = StorageType.convMediaStoreStorageType(getCurrentStorageType());
        String cloudInfo = getCurrentPlaylistDeviceInfo();
        String id3Tag = getCurrentStoragePath();
        mAdapter.updateStorageData(storageType, cloudInfo, id3Tag);
    }

    @Override
    public BaseCursorAdapter<Playlist> createAdapter() {
        int storageType = StorageType.convMediaStoreStorageType(getCurrentStorageType());
        String cloudInfo = getCurrentPlaylistDeviceInfo();
        String id3Tag = getCurrentStoragePath();
        // The adapter starts with a null cursor. It is kept in mAdapter so updateAdapter can
        // change its storage data before each new loader.
        mAdapter = new PlaylistAdapter(getActivity(), null, true, storageType, cloudInfo, id3Tag);
        mAdapter.setOnMenuClickListener(new PlaylistAdapter.OnMenuClickListener() {
            @Override
            public void onEditClick(PlaylistAdapter adapter, Playlist playlist) {
                // The row's edit button opens the same menu as a long press. Unlike the long
                // press, it has no check on position or on the listener.
                showMenu(playlist);
            }
        });
        return mAdapter;
    }

    @Override
    public Loader<Cursor> createLoader(Bundle args) {
        // Updating the adapter first keeps its storage data in step with the playlists this loader
        // will return.
        updateAdapter();
        String selectDatabase = getCurrentStoragePath();
        String cloudInfo = getCurrentPlaylistDeviceInfo();

        boolean isHideCreateCell = false;
        if (mOnSongListPlaylistMenuListener != null) {
            // When no listener is attached, isHideCreateCell stays false and the create cell is
            // requested.
            isHideCreateCell = mOnSongListPlaylistMenuListener.isHiddenCreatePlayListCell();
        }

        return PlaylistList.createPlaylistCursorLoader(getActivity(), cloudInfo, selectDatabase, isHideCreateCell);
    }

    @Override
    public ILoaderResult<Playlist> createLoaderResult() {
        // Each call returns a fresh PlaylistLoaderResult for the base class.
        return new PlaylistList.PlaylistLoaderResult();
    }
}
