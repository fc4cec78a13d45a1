/*
 * Lets the user browse storage folders with a FileItemFragment and either export playlists as .m3u
 * files into the shown folder or import the playlist files checked in the listing, depending on
 * the mode passed in the launching intent. The OK button opens a confirmation dialog. Dialog
 * results come back through onResultDialogFragment, keyed by target request code, which starts the
 * export or import, and each finish dialog closes the activity. On API 21 through 29, exporting to
 * SD_CARD storage first needs a persisted document-tree grant, and files are written to the cache
 * and then moved through the DocumentFile tree. The storage type chosen on each tab is kept in
 * mParams and saved with the picker list across recreation.
 */
package jp.co.zenratix.neplayer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.content.Loader;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.fragment.FileItemFragment;
import jp.co.zenratix.neplayer.fragment.PlaylistFragment;
import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.fragment.base.FragmentUtil;
import jp.co.zenratix.neplayer.fragment.base.OnSongListCheckedCallback;
import jp.co.zenratix.neplayer.fragment.base.OnSongListSelectedEventListener;
import jp.co.zenratix.neplayer.fragment.dialog.CommonProgressDialogFragment;
import jp.co.zenratix.neplayer.query2.PlaylistHelper;
import jp.co.zenratix.neplayer.query2.PlaylistList;
import jp.co.zenratix.neplayer.util.Albums;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer.util.Artists;
import jp.co.zenratix.neplayer.util.Category;
import jp.co.zenratix.neplayer.util.FileItem;
import jp.co.zenratix.neplayer.util.FileUtils;
import jp.co.zenratix.neplayer.util.Format;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.MusicPickerList;
import jp.co.zenratix.neplayer.util.NePlayerStorageInfo;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer.util.Playlist;
import jp.co.zenratix.neplayer.util.SamplingrateItem;
import jp.co.zenratix.neplayer_ver2.R;

public class FileSelectPlaylistActivity extends SongListActivity implements
        OnSongListSelectedEventListener, OnSongListCheckedCallback, CustomDialogFragment.CallbackEvent {

    /**
     * Intent extra read once in onCreate; when absent the activity runs in MODE_EXPORT.
     */
    public static final String PARAM_MODE = "PARAM_MODE";
    public static final int MODE_EXPORT = 0;
    public static final int MODE_IMPORT = 1;
    /**
     * Intent extra holding a playlist ID; the default 0 makes startExport write every playlist the
     * loader returns instead of a single one.
     */
    public static final String PARAM_EXPORT_ID = "PARAM_EXPORT_ID";
    /**
     * Intent extra naming the storage type; read by onChangeStorageMountState and
     * getFixSelectedTabType.
     */
    public static final String PARAM_STORAGE_TYPE = "PARAM_STORAGE_TYPE";

    /**
     * Dialog request codes are compared in onResultDialogFragment; REQUEST_EXPORT_DOCUMENT is
     * instead the activity request for the folder picker, handled in onActivityResult.
     */
    private final int REQUEST_EXPORT = 100;
    private final int REQUEST_EXPORT_FINISH = 101;
    private final int REQUEST_EXPORT_PROGRESS = 102;
    private final int REQUEST_EXPORT_GRANT = 103;
    private final int REQUEST_EXPORT_DOCUMENT = 104;

    private final int REQUEST_IMPORT = 110;
    private final int REQUEST_IMPORT_FINISH = 111;
    private final int REQUEST_IMPORT_PROGRESS = 112;

    private Button buttonMoveItemOK;

    /**
     * Checked entries in import mode; it is saved and restored with the instance state so checks
     * survive recreation.
     */
    private MusicPickerList mMusicPickerList;
    private int mMode = MODE_EXPORT;
    private long mExportID = 0;
    /**
     * Kept Serializable so the whole object can be stored in the saved-instance Bundle under a
     * class-qualified key.
     */
    private FileSelectPlaylistActivity.Params mParams = new FileSelectPlaylistActivity.Params();

    public static class Params implements Serializable {
        private static final long serialVersionUID = 5471181503956587552L;
        /**
         * Keys are tab indexes from getCurrentTab and values are storage type strings; created
         * empty on a fresh start and restored from the Bundle otherwise.
         */
        public HashMap<Integer, String> mSelectedStorageGroupType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        buttonMoveItemOK = findViewById(R.id.buttonMoveItemOK);
        ImageButton buttonMoveItemClose = findViewById(R.id.imageButtonMoveItemClose);

        Intent i = getIntent();
        mMode = i.getIntExtra(PARAM_MODE, MODE_EXPORT);
        mExportID = i.getLongExtra(PARAM_EXPORT_ID, 0);

        TextView titleLabel = findViewById(R.id.textViewMoveItemLabel);
        if (titleLabel != null) {
            if (mMode == MODE_EXPORT) {
                titleLabel.setText(R.string.title_dialog_playlist_export);
            } else {
                titleLabel.setText(R.string.title_dialog_playlist_import);
            }
        }

        if (buttonMoveItemOK != null) {
            buttonMoveItemOK.setVisibility(View.VISIBLE);
        }

        if (buttonMoveItemClose != null) {
            buttonMoveItemClose.setVisibility(View.GONE);
        }

        // Only a fresh start installs the root listing; after recreation the fragment manager
        // restores its own fragments, so the picker list and params are just read back.
        if (savedInstanceState == null) {
            FileItemFragment f = FileItemFragment.newInstance(null, true, true);

            FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.layoutMain,
                    f, PlaylistFragment.TAG, false, false);

            mMusicPickerList = new MusicPickerList();
            mParams.mSelectedStorageGroupType = new HashMap<>();
        } else {
            // Keys must match the ones written in onSaveInstanceState, or these casts yield null.
            mMusicPickerList = (MusicPickerList)savedInstanceState.getSerializable("mMusicPickerList");
            mParams = (FileSelectPlaylistActivity.Params)savedInstanceState.getSerializable(
                    FileSelectPlaylistActivity.class.getName() + "mParams");
        }

        final FragmentManager manager = getSupportFragmentManager();
        // Every push or pop of a folder re-evaluates whether OK may be pressed.
        manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                LogExt.d("onBackStackChanged");
                refreshFinishButton();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshFinishButton();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("mMusicPickerList", mMusicPickerList);
        outState.putSerializable(FileSelectPlaylistActivity.class.getName() + "mParams", mParams);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        refreshFinishButton();
    }

    @Override
    protected void onChangeStorageMountState(boolean isMounted) {
        super.onChangeStorageMountState(isMounted);

        // When the storage named by the intent extra no longer resolves to a path after a mount
        // change, nothing here can be browsed, so the activity closes.
        if (((NePlayerApplication) getApplication()).getStoragePath(getIntent().getStringExtra(PARAM_STORAGE_TYPE)) == null) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case REQUEST_EXPORT_DOCUMENT:
                // Returning from the tree picker, the grant is taken as persistable so it lasts
                // beyond this process, and the URI is stored. checkGrant then runs again: if the
                // picked tree still fails its test, the grant dialog reappears instead of
                // exporting.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    Uri treeUri = intent.getData();
                    int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
                    takeFlags |= Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                    getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    AppPreferenceManager.sharedManager(this).setUrlSDCard(treeUri);
                    if(checkGrant()) {
                        startExport();
                    }
                }
                break;
        }
    }

    /**
     * Returns false when there is no listing or it has no folder. On API 21 through 29 with
     * SD_CARD storage, it also returns false, after showing the grant dialog, unless a stored SD
     * card URI exists whose path ends with ':'. In every other case it returns true.
     */
    private boolean checkGrant() {
        FileItemFragment fragment = (FileItemFragment)getSupportFragmentManager().findFragmentById(R.id.layoutMain);
        if(fragment == null) {
            return false;
        }
        if(fragment.getRootOrParentPath() == null) {
            return false;
        }
        String type = getCurrentStorageType(fragment);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                if ("SD_CARD".equals(type)) {
                    Uri uri = AppPreferenceManager.sharedManager(this).getUrlSDCard();
                    if (uri == null || !uri.getPath().endsWith(":")) {
                        CommonConfirmDialogFragment2.newInstance(
                                getString(R.string.IDS_LBL_IMPORT_SD_GRANT),
                                getString(R.string.IDS_LBL_GRANT),
                                getString(R.string.action_cancel))
                                .showDialogIfNeeds(getSupportFragmentManager(), null, REQUEST_EXPORT_GRANT);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Export can always proceed from the current folder; import needs at least one checked item,
     * so with 0 checked the button stays disabled.
     */
    private void refreshFinishButton() {
        if(mMode == MODE_EXPORT) {
            if(buttonMoveItemOK != null) {
                buttonMoveItemOK.setEnabled(true);
            }
        } else {
            if(buttonMoveItemOK != null && mMusicPickerList != null) {
                buttonMoveItemOK.setEnabled(mMusicPickerList.getSelectedCount() > 0);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_append_playlist;
    }

    /**
     * Category selections are ignored, since only folder navigation through selectFileItem changes
     * what this screen shows.
     */
    @Override
    public void selectAlbum(Fragment fragment, Albums entry) {
    }

    @Override
    public void selectArtist(Fragment fragment, Artists entry) {
    }

    @Override
    public void selectArtistAlbum(Fragment fragment, Artists artist, Albums album) {
    }

    @Override
    public boolean selectMusic(Fragment fragment, PlayContentEx entry) {
        return false;
    }

    /**
     * Opens the tapped entry's path as a new listing in the main container, replacing the current
     * one.
     */
    @Override
    public void selectFileItem(Fragment fragment, FileItem entry) {
        FileItemFragment f = FileItemFragment.newInstance(entry.getPath(), true, true);
        FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.layoutMain,
                f, FileItemFragment.TAG, true, true);

        refreshFinishButton();
    }

    @Override
    public void selectPlaylist(Fragment fragment, Playlist entry) {
    }

    @Override
    protected int getContainerId() {
        return R.id.layoutMain;
    }

    @Override
    public void selectGenre(Fragment fragment, Category category) {
    }

    @Override
    public void selectFormat(Fragment fragment, Format format) {
    }

    @Override
    public void selectSamplingrate(Fragment fragment, SamplingrateItem item) {
    }

    @Override
    public void selectSamplingrateAlbum(Fragment fragment, Albums category, List<Integer> category1) {
    }

    @Override
    public MusicPickerList getMusicPickerList() {
        return mMusicPickerList;
    }

    /**
     * Returns 1 in import mode and 0 in export mode.
     */
    @Override
    public int getCheckMode() {
        if(mMode == MODE_IMPORT) {
            return 1;
        }
        return 0;
    }

    @Override
    protected void onButtonMoveItemOK() {
        if(mMode == MODE_EXPORT) {
            if(checkGrant()) {
                CommonConfirmDialogFragment.newInstance(
                        getString(R.string.label_confirm_playlist_export_message)).showDialogIfNeeds(
                        getSupportFragmentManager(),
                        null, REQUEST_EXPORT);
            }
        } else {
            CommonConfirmDialogFragment.newInstance(
                    getString(R.string.label_confirm_playlist_import_message)).showDialogIfNeeds(
                    getSupportFragmentManager(),
                    null, REQUEST_IMPORT);
        }
    }

    @Override
    public void onResultDialogFragment(CustomDialogFragment dialogFragment, String tag, Bundle bundle, int resId, Object usedata) {
        switch (dialogFragment.getTargetRequestCode()) {
            case REQUEST_EXPORT :
                switch (resId) {
                    case CustomDialogFragment.OK :
                        startExport();
                        break;
                }
                break;
            case REQUEST_EXPORT_GRANT :
                switch (resId) {
                    case CustomDialogFragment.OK :
                        // ACTION_OPEN_DOCUMENT_TREE exists only from API 21, matching the range in
                        // which checkGrant asks for a grant.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            startActivityForResult(intent, REQUEST_EXPORT_DOCUMENT);
                        }
                        break;
                }
                break;
            case REQUEST_EXPORT_FINISH :
                finish();
                break;
            case REQUEST_IMPORT :
                switch (resId) {
                    case CustomDialogFragment.OK :
                        startImport();
                        break;
                }
                break;
            case REQUEST_IMPORT_FINISH:
                finish();
                break;
        }

    }

    /**
     * Exports into the folder currently shown. A cursor loader lists the playlists for the current
     * device info and storage path, and its completion callback writes one .m3u file per selected
     * playlist, cleans up, and reports the count.
     */
    private void startExport() {
        FileItemFragment fragment = (FileItemFragment)getSupportFragmentManager().findFragmentById(R.id.layoutMain);
        if(fragment == null) {
            return;
        }

        final String exportFolder = fragment.getRootOrParentPath();
        if(exportFolder == null) {
            return;
        }

        final String playlistdeviceinfo = getCurrentPlaylistDeviceInfo(fragment);
        final String storagePath = getCurrentStoragePath(fragment);
        // The progress dialog is shown before loading starts and dismissed in the load callback.
        CommonProgressDialogFragment dialogFragment =
                CommonProgressDialogFragment.newInstance("");
        dialogFragment.showDialogIfNeeds(getSupportFragmentManager(), null, REQUEST_EXPORT_PROGRESS);

        // The loader is driven directly rather than through a LoaderManager, so the callback must
        // unregister itself and reset the loader when done.
        Loader<Cursor> loader = PlaylistList.createPlaylistCursorLoader(this, playlistdeviceinfo, storagePath, true);
        loader.registerListener(0, new Loader.OnLoadCompleteListener<Cursor>() {
            @Override
            public void onLoadComplete(@NonNull Loader<Cursor> loader, Cursor c) {
                List<Playlist> entries = new ArrayList<Playlist>();
                if (c != null) {
                    PlaylistList.PlaylistLoaderResult result = new PlaylistList.PlaylistLoaderResult();
                    if (c != null && c.moveToFirst()) {
                        do {
                            Playlist playlist = result.getData(c);
                            // With mExportID 5, only the row whose ID is 5 is kept; with 0, every
                            // row is kept.
                            if(mExportID != 0) {
                                if(mExportID == playlist.getID()) {
                                    entries.add(playlist);
                                }
                            } else {
                                entries.add(playlist);
                            }
                        } while (c.moveToNext());
                    }
                    NePlayerStorageInfo info = ((NePlayerApplication)getApplication()).getAllStorageInfo();

                    for (Playlist playlist : entries) {
                        long plID = playlist.getID();
                        // The name is the playlist title plus ".m3u", passed through
                        // replaceProhibitedCharacters so it is usable as a file name.
                        String fileName = FileUtils.replaceProhibitedCharacters(playlist.getPlaylist() + ".m3u");
                        // Direct file writes are used below API 21, from API 30, or for any
                        // storage other than SD_CARD; this is the complement of the window in
                        // which checkGrant demands a tree grant.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ||
                                !Objects.equals(getCurrentStorageType(fragment), "SD_CARD")) {
                            PlaylistHelper.exportPlaylist(FileSelectPlaylistActivity.this, plID, storagePath, exportFolder, playlist.getPlaylist(), fileName);
                        } else {
                            // SD card: write into the cache first, then move it through the document tree
                            File cacheDir = getCacheDir();
                            PlaylistHelper.exportPlaylist(FileSelectPlaylistActivity.this, plID, storagePath, cacheDir.getAbsolutePath(), playlist.getPlaylist(), fileName);
                            DocumentFile cacheFile = DocumentFile.fromFile(new File(cacheDir, fileName));
                            DocumentFile root = info.getDocumentFile(FileSelectPlaylistActivity.this, "SD_CARD");
                            // Walks from the SD card root to the export folder. For example,
                            // storagePath "/sd" and exportFolder "/sd/Music/Lists" give localPath
                            // "Music/Lists" and the segments ["Music", "Lists"].
                            if (!exportFolder.equals(storagePath)) {
                                String localPath = exportFolder.replace(storagePath + "/", "");
                                String[] paths = localPath.split("/");
                                root = FileUtils.getDocumentFolder(root, paths);
                            }
                            // If the folder cannot be resolved in the tree, this playlist is
                            // skipped silently, and it is still counted in the finish message.
                            if (root != null) {
                                // Any existing file with the same name is deleted first, so the
                                // created document takes over that name.
                                DocumentFile exportFile = root.findFile(fileName);
                                if (exportFile != null) {
                                    exportFile.delete();
                                }
                                exportFile = root.createFile("audio/x-mpegurl", fileName);
                                if (exportFile != null) {
                                    FileUtils.moveFile3(getContentResolver(), cacheFile, exportFile);
                                }
                            }
                        }
                    }
                }
                // Cleanup runs whether or not a cursor arrived, so the progress dialog is always
                // dismissed.
                if (c != null && !c.isClosed()) {
                    c.close();
                }
                loader.unregisterListener(this);
                loader.reset();
                // The state-loss variant tolerates the callback arriving after the activity has
                // saved its state.
                dialogFragment.dismissAllowingStateLoss();
                // The count is entries.size(), the number of playlists selected for export, not
                // the number actually written.
                String text = String.format(Locale.getDefault(), getString(R.string.label_confirm_playlist_export_finish), entries.size());
                CommonAlertDialogFragment.newInstance(text)
                        .showDialogIfNeeds(getSupportFragmentManager(), null, REQUEST_EXPORT_FINISH);
            }
        });
        loader.startLoading();

    }

    /**
     * Imports each checked file synchronously on the calling thread, converting its URL to a path.
     * The result dialog reports how many were processed and adds a skip note if any did not fully
     * import.
     */
    private void startImport() {
        FileItemFragment fragment = (FileItemFragment)getSupportFragmentManager().findFragmentById(R.id.layoutMain);
        if(fragment == null) {
            return;
        }

        if(fragment.getRootOrParentPath() == null) {
            return;
        }

        final String playlistdeviceinfo = getCurrentPlaylistDeviceInfo(fragment);
        List<Music> plist = mMusicPickerList.createList();
        boolean notContants = false;
        final String storagePath = getCurrentStoragePath(fragment);
        int count = 0;
        for(Music music : plist) {
            String path = Uri.parse(music.getUrl()).getPath();
            try {
                // The count rises whenever importPlaylist returns, even when it returns false;
                // false or an IOException sets the skip flag. For example, with three files where
                // one returns false and one throws, the count is 2 and the skip line is appended.
                if(!PlaylistHelper.importPlaylist(this, playlistdeviceinfo, storagePath, path)) {
                    notContants = true;
                }
                count++;
            } catch (IOException e) {
                e.printStackTrace();
                notContants = true;
            }
        }

        String text = String.format(Locale.getDefault(), getString(R.string.label_confirm_playlist_import_finish), count);
        if(notContants) {
            text += "\n" + getString(R.string.label_confirm_playlist_import_skip);
        }
        CommonAlertDialogFragment.newInstance(text)
                .showDialogIfNeeds(getSupportFragmentManager(), null, REQUEST_IMPORT_FINISH);
    }

    /**
     * Never returns null; a missing extra becomes "", which callers treat as no fixed type.
     */
    @Override
    public String getFixSelectedTabType() {
        Intent intent = getIntent();
        String storageType = intent.getStringExtra(PARAM_STORAGE_TYPE);
        if(storageType == null) {
            return "";
        }
        return storageType;
    }

    @Override
    public String getInitialStorageType() {
        // A storage type remembered for the current tab takes precedence
        if(mParams.mSelectedStorageGroupType != null) {
            int index = getCurrentTab();
            if (mParams.mSelectedStorageGroupType.containsKey(index)) {
                return mParams.mSelectedStorageGroupType.get(index);
            }
        }
        String type = getFixSelectedTabType();
        if(type.length() > 0) {
            return type;
        }
        return super.getInitialStorageType();
    }

    @Override
    public String getCurrentStorageType(Fragment fragment) {
        if(mParams.mSelectedStorageGroupType != null) {
            int index = getCurrentTab();
            if (mParams.mSelectedStorageGroupType.containsKey(index)) {
                return mParams.mSelectedStorageGroupType.get(index);
            }
        }
        String type = super.getCurrentStorageType(fragment);
        if(type == null) {
            type = getFixSelectedTabType();
            if (type == null || type.length() == 0) {
                type = "DEVICE";
            }
        }

        return type;
    }

    /**
     * Falls back to the application's root path for the current storage type when the fragment
     * gives none; that fallback may itself be null.
     */
    @Override
    public String getCurrentStoragePath(Fragment fragment) {
        String path = super.getCurrentStoragePath(fragment);
        if(path == null || path.length() == 0) {
            String type = getCurrentStorageType(fragment);
            return ((NePlayerApplication) getApplication()).getStoragePath(type);
        }
        return path;
    }

    @Override
    public void onStorageGroupTypeChanged(Fragment fragment, String type) {
        super.onStorageGroupTypeChanged(fragment, type);
        String selectedStorageGroupType = getSelectedStorageType();
        int index = getCurrentTab();
        mParams.mSelectedStorageGroupType.put(index, selectedStorageGroupType);
    }

    @Override
    protected void onChangeStorageKind(String storageType) {
        // Return to the root and show the new storage's root
        FragmentManager manager = getSupportFragmentManager();
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            manager.popBackStack();
        }

        FileItemFragment f = FileItemFragment.newInstance(null, true, true);
        FragmentUtil.replaceFragment(manager, R.id.layoutMain,
                f, PlaylistFragment.TAG, false, false);
        int index = getCurrentTab();
        mParams.mSelectedStorageGroupType.put(index, storageType);
    }

    /**
     * A check or uncheck can move the selected count to or from zero, which decides whether OK is
     * enabled in import mode.
     */
    @Override
    public void onCheckedChangedMusic(Music checked, boolean remove) {
        refreshFinishButton();
    }
}
