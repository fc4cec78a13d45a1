/*
 * Lets the user pick songs through the tabbed song-list screens and either creates a new playlist
 * from them or appends them to an existing one. The launching intent sets the edit mode, the
 * target playlist id or name and the storage type. mMusicPickerList holds the selection, is
 * exposed to fragments through getMusicPickerList and survives recreation through saved instance
 * state. Each checked change calls onCheckedChangedMusic, which enables OK only while a song is
 * selected. createTabMenuList builds the tabs from the user's menu settings without the playlist
 * tab, onSelectedSubMenu swaps in the fragment for a chosen menu type, and OK writes the sorted
 * selection through PlaylistHelper and finishes.
 */
package jp.co.zenratix.neplayer;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.fragment.AlbumFragment;
import jp.co.zenratix.neplayer.fragment.ArtistFragment;
import jp.co.zenratix.neplayer.fragment.FavoriteMusicFragment;
import jp.co.zenratix.neplayer.fragment.FileItemFragment;
import jp.co.zenratix.neplayer.fragment.FormatFragment;
import jp.co.zenratix.neplayer.fragment.GenreFragment;
import jp.co.zenratix.neplayer.fragment.MusicFragment;
import jp.co.zenratix.neplayer.fragment.PlaylistFragment;
import jp.co.zenratix.neplayer.fragment.RecentlyMusicFragment;
import jp.co.zenratix.neplayer.fragment.SamplingrateFragment;
import jp.co.zenratix.neplayer.fragment.base.OnOtherMenuEventListener;
import jp.co.zenratix.neplayer.fragment.base.OnSongListCheckedCallback;
import jp.co.zenratix.neplayer.fragment.base.TabContainerFragment;
import jp.co.zenratix.neplayer.query2.PlaylistHelper;
import jp.co.zenratix.neplayer.quick.QuickSettingItem;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer.util.Menu;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.MusicPickerList;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * プレイリスト編集画面.<br>
 * 選択した曲のプレイリストを作成できる.
 *
 */
public class EditPlaylistActivity extends SongListTabMenuActivity
    implements OnSongListCheckedCallback, OnOtherMenuEventListener {

    /** 編集モード : 新規作成. */
    public static final int EDITMODE_NEW = 0;
    /** 編集モード : 既存に追加. */
    public static final int EDITMODE_APPEND = 1;

    /** パラメータ : ストレージタイプ. */
    public static final String PARAM_STORAGE_TYPE = "PARAM_STORAGE_TYPE";
    /** パラメータ : 編集モード. */
    public static final String PARAM_EDITMODE = "PARAM_EDITMODE";
    /** パラメータ : プレイリストID. */
    public static final String PARAM_PLAYLIST_ID = "PARAM_PLAYLIST_ID";
    /** パラメータ : プレイリスト名. */
    public static final String PARAM_PLAYLISTNAME = "PARAM_PLAYLISTNAME";

    // Views.
    private ViewGroup layoutEditPlayList;
    /**
     * Enabled only while the picker list has at least one selected song; see refreshFinishButton.
     */
    private Button buttonEditPlaylistOK;

    // 無視するメニュータイプ名.
    private String mIgnoreMenuType;

    /** 選択した曲リスト. */
    private MusicPickerList mMusicPickerList;

    /**
     * Read from the intent; onButtonEditPlaylistOK appends only for EDITMODE_APPEND and creates a
     * playlist for any other value.
     */
    private int mEditMode;
    /**
     * Target of an append; 0 when the intent carries no id.
     */
    private long mPlaylistId;
    /**
     * Used only when creating a playlist; null if the intent omits it.
     */
    private String mPlaylistName;

    private View.OnClickListener listenerClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonEditPlaylistOK: {
                    onButtonEditPlaylistOK();
                    break;
                }
            }
        }
    };

    /**
     * 次へ.「OK」ボタン押下時の処理.
     */
    private void onButtonEditPlaylistOK() {
        // storagePath is used in both branches, the device info only when creating a playlist.
        String storagePath = getCurrentStoragePath(null);
        String playlistDeviceInfo = getCurrentPlaylistDeviceInfo(null);

        ArrayList<Music> musics = mMusicPickerList.createSortedList();

        // EDITMODE_NEW and any unexpected mode value both fall through to creation under
        // mPlaylistName.
        if (mEditMode == EDITMODE_APPEND) {
            // 既存プレイリストに追加.
            PlaylistHelper.appendPlaylist(this, storagePath, mPlaylistId, musics);
        } else {
            // プレイリスト作成.
            PlaylistHelper.createPlaylist(this, playlistDeviceInfo, storagePath, mPlaylistName, musics);
        }
        // The screen closes right after the write in either mode.
        finish();
    }

    /** 完了ボタンの表示状態更新. */
    private void refreshFinishButton() {
        // Runs from onResume and from selection callbacks; with no picker list the button keeps
        // its current state.
        if (buttonEditPlaylistOK != null) {
            if (mMusicPickerList != null) {
                // For example, 0 selected songs disable OK and 3 enable it.
                buttonEditPlaylistOK.setEnabled(mMusicPickerList.getSelectedCount() > 0);
            }
        }
    }

    @Override
    protected List<String> createTabMenuList() {
        // Reset on every rebuild so a value from an earlier tab list does not carry over into
        // getIgnoreMenu.
        mIgnoreMenuType = null;

        List<Menu> menuList = Menu.getSelectedMenuList(getApplicationContext());
        // When no selected menu list is returned, a fixed five-tab set is used and the playlist
        // menu is the ignored one.
        if (menuList == null) {
            mIgnoreMenuType = "PLAYLIST";

            List<String> list = new ArrayList<String>();
            list.add("MUSIC");
            list.add("ARTIST");
            list.add("ALBUM");
            list.add("GENRE");
            list.add("FORMAT");
            return list;

        } else {
            List<String> list = new ArrayList<String>();
            boolean hasPlaylist = false;
            // PLAYLIST is left out of the tabs in every case; the other types keep their
            // configured order.
            for (Menu menu : menuList) {
                if (menu.getMenuType().equals("PLAYLIST")) {
                    hasPlaylist = true;
                } else {
                    list.add(menu.getMenuType());
                }
            }
            // If PLAYLIST was a tab, the first non-selected menu takes its place and also becomes
            // the ignored menu; with none available, mIgnoreMenuType stays null. Example: selected
            // HOME, PLAYLIST, ALBUM with non-selected GENRE, FORMAT give tabs ALBUM, GENRE and
            // GENRE ignored.
            if (hasPlaylist) {
                List<Menu> nonSelectedMenuList = Menu.getNonSelectedMenuList(getApplicationContext());
                if (nonSelectedMenuList != null && nonSelectedMenuList.size() > 0) {
                    Menu nextFocusMenu = nonSelectedMenuList.get(0);
                    mIgnoreMenuType = nextFocusMenu.getMenuType();
                    list.add(nextFocusMenu.getMenuType());
                }
            } else {
                mIgnoreMenuType = "PLAYLIST";
            }

            //station button, home buttonの表示は無視する
            list.remove("HOME");
            list.remove("STREAMING");

            return list;
        }
    }

    @Override
    public String getCalledFragmentTag() {
        // なにも設定しなくていい.
        return "";
    }

    @Override
    public int getCheckMode() {
        return 1;
    }

    @Override
    public String getFixSelectedTabType() {
        // A storage type in the intent overrides the base class's choice of tab; without one the
        // base class decides.
        String storageType = getIntent().getStringExtra(PARAM_STORAGE_TYPE);
        if (storageType != null) {
            return storageType;
        }
        return super.getFixSelectedTabType();
    }

    /**
     * Returns whatever createTabMenuList last set, which can be null.
     */
    @Override
    public String getIgnoreMenu(Fragment fragment) {
        // 常に無視するメニューを同じにする.
        return mIgnoreMenuType;
    }

    @Override
    public String getInitialStorageType() {
        // Uses the same intent override as getFixSelectedTabType, so the initial storage and the
        // fixed tab agree.
        String storageType = getIntent().getStringExtra(PARAM_STORAGE_TYPE);
        if (storageType != null) {
            return storageType;
        }
        return super.getInitialStorageType();
    }

    @Override
    public MusicPickerList getMusicPickerList() {
        return mMusicPickerList;
    }

    @Override
    protected void onChangeStorageMountState(boolean bMounted) {
        super.onChangeStorageMountState(bMounted);
        NePlayerApplication application = (NePlayerApplication) getApplication();
        // Only the storage type from the intent is checked; when the application reports no path
        // for it, the screen closes.
        String curStorageType = getIntent().getStringExtra(PARAM_STORAGE_TYPE);
        String path = application.getStoragePath(curStorageType);
        if (path == null) {
            finish();
        }
    }

    @Override
    public void onCheckedChangedMusic(Music music, boolean checked) {
        // Only the OK button state is refreshed here; the picker list itself is not touched.
        refreshFinishButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutEditPlayList = (ViewGroup) findViewById(R.id.layoutEditPlayList);
        buttonEditPlaylistOK = (Button) findViewById(R.id.buttonEditPlaylistOK);
        buttonEditPlaylistOK.setOnClickListener(listenerClicked);

        layoutEditPlayList.setVisibility(View.VISIBLE);

        // Missing extras default to a new playlist and an id of 0.
        mEditMode = getIntent().getIntExtra(PARAM_EDITMODE, EDITMODE_NEW);
        mPlaylistId = getIntent().getLongExtra(PARAM_PLAYLIST_ID, 0);
        mPlaylistName = getIntent().getStringExtra(PARAM_PLAYLISTNAME);
        // A restored picker list keeps the songs chosen before recreation; otherwise selection
        // starts from a new list.
        if (savedInstanceState != null) {
            // restore.
            mMusicPickerList = (MusicPickerList) savedInstanceState.getSerializable("mMusicPickerList");
        } else {
            // create.
            mMusicPickerList = new MusicPickerList();
        }
    }

    /**
     * Menu editing is not offered on this screen, so the request is ignored.
     */
    @Override
    public void onRequestEditMenu(Fragment popupMenuRequestFragment) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-evaluates OK whenever the screen returns, including with a restored selection.
        refreshFinishButton();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The picker list goes into the bundle as a Serializable, so it must stay serializable for
        // the cast in onCreate.
        outState.putSerializable("mMusicPickerList", mMusicPickerList);
    }

    /**
     * Quick setting selections have no effect on this screen.
     */
    @Override
    public void onSelectedQuickSettingItem(Fragment fragment, QuickSettingItem item, boolean isChecked) {

    }

    @Override
    public void onSelectedSubMenu(Fragment fragment, String menuType, boolean isLongClick) {
        TabContainerFragment tabContainerFragment = getTabFragment(fragment);

        Fragment newFragment;
        String newFragmentTag;
        // Each known menu type maps to a fragment and its tag; any other type throws
        // IllegalArgumentException.
        if ("PLAYLIST".equals(menuType)) {
            newFragment = PlaylistFragment.newInstance();
            newFragmentTag = PlaylistFragment.TAG;
        } else if ("ALBUM".equals(menuType)) {
            boolean isSingleSongSelectMode = true;
            newFragment = AlbumFragment.newInstance(isSingleSongSelectMode);
            newFragmentTag = AlbumFragment.TAG;
        } else if ("GENRE".equals(menuType)) {
            newFragment = GenreFragment.newInstance();
            newFragmentTag = GenreFragment.TAG;
        } else if ("FORMAT".equals(menuType)) {
            newFragment = FormatFragment.newInstance();
            newFragmentTag = FormatFragment.TAG;
        } else if ("ARTIST".equals(menuType)) {
            newFragment = ArtistFragment.newInstance();
            newFragmentTag = ArtistFragment.TAG;
        } else if ("MUSIC".equals(menuType)) {
            newFragment = MusicFragment.newInstance();
            newFragmentTag = MusicFragment.TAG;
        } else if ("SAMPLINGRATE".equals(menuType)) {
            newFragment = SamplingrateFragment.newInstance();
            newFragmentTag = SamplingrateFragment.TAG;
        } else if ("FOLDER".equals(menuType)) {
            newFragment = FileItemFragment.newInstance(null, false, false);
            newFragmentTag = FileItemFragment.TAG;
        } else if ("FAVORITE".equals(menuType)) {
            newFragment = FavoriteMusicFragment.newInstance();
            newFragmentTag = FavoriteMusicFragment.TAG;
        } else if ("RECENTLY".equals(menuType)) {
            newFragment = RecentlyMusicFragment.newInstance();
            newFragmentTag = RecentlyMusicFragment.TAG;
        } else {
            throw new IllegalArgumentException("invalid menu type.");
        }
        AppPreferenceManager pm = AppPreferenceManager.sharedManager(this);

        // The breadcrumb category is recorded before the fragment is replaced, whatever menu type
        // was chosen.
        pm.addBreadcrumbCategory("DEVICE", "PLAYLIST");

        // The new fragment goes into the tab container that owns the requesting fragment.
        tabContainerFragment.replaceFragment(newFragment, newFragmentTag, true, true);
    }
}
