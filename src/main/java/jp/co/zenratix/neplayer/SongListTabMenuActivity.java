/*
 * Shows the main browsing screen as a bottom tab bar. The tabs are read from stored preferences,
 * and each one wraps its content fragment in a TabContainerFragment. Selection callbacks from list
 * fragments climb to their tab container through getTabFragment and push a drill-down fragment
 * there with replaceFragment, so each tab keeps its own back stack; onBackPressed and a re-tap on
 * the active tab unwind it. A Params map of chosen storage type per tab index is saved and
 * restored across recreation and is checked before the parent's storage type. A mini-player strip
 * is refreshed on every metadata and playback-state change and forwards play/pause, skip and
 * open-player taps to the media browser helper.
 */
package jp.co.zenratix.neplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.zenratix.neplayer.applemusic.AppleUtils;
import jp.co.zenratix.neplayer.applemusic.api.models.album.AlbumData;
import jp.co.zenratix.neplayer.applemusic.api.models.artist.ArtistData;
import jp.co.zenratix.neplayer.applemusic.api.models.playlist.PlayListData;
import jp.co.zenratix.neplayer.applemusic.fragments.AppleAlbumDetailsFragment;
import jp.co.zenratix.neplayer.applemusic.fragments.AppleArtistAlbumsFragment;
import jp.co.zenratix.neplayer.applemusic.fragments.AppleBaseFragment;
import jp.co.zenratix.neplayer.applemusic.fragments.AppleForYouFragment;
import jp.co.zenratix.neplayer.applemusic.fragments.AppleMyAlbumsFragment;
import jp.co.zenratix.neplayer.applemusic.fragments.AppleMyArtistsFragment;
import jp.co.zenratix.neplayer.applemusic.fragments.AppleMyPlaylistFragment;
import jp.co.zenratix.neplayer.applemusic.fragments.AppleMySongsFragment;
import jp.co.zenratix.neplayer.applemusic.fragments.ApplePlayListSongsFragment;
import jp.co.zenratix.neplayer.applemusic.fragments.AppleSearchDetailsFragment;
import jp.co.zenratix.neplayer.applemusic.fragments.AppleSearchFragment;
import jp.co.zenratix.neplayer.applemusic.interfaces.OnAppleListSelectedEventListener;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.fragment.AlbumFragment;
import jp.co.zenratix.neplayer.fragment.AlbumMusicFragment;
import jp.co.zenratix.neplayer.fragment.ArtistFragment;
import jp.co.zenratix.neplayer.fragment.FavoriteMusicFragment;
import jp.co.zenratix.neplayer.fragment.FileItemFragment;
import jp.co.zenratix.neplayer.fragment.FormatFragment;
import jp.co.zenratix.neplayer.fragment.GenreFragment;
import jp.co.zenratix.neplayer.fragment.HomeFragment;
import jp.co.zenratix.neplayer.fragment.LibraryFragment;
import jp.co.zenratix.neplayer.fragment.MusicFragment;
import jp.co.zenratix.neplayer.fragment.OtherFragment;
import jp.co.zenratix.neplayer.fragment.PlaylistFragment;
import jp.co.zenratix.neplayer.fragment.PlaylistMusicFragment;
import jp.co.zenratix.neplayer.fragment.RecentlyMusicFragment;
import jp.co.zenratix.neplayer.fragment.SamplingrateAlbumFragment;
import jp.co.zenratix.neplayer.fragment.SamplingrateFragment;
import jp.co.zenratix.neplayer.fragment.StreamingFragment;
import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.fragment.base.OnSongListEventListener;
import jp.co.zenratix.neplayer.fragment.base.OnSongListSelectedEventListener;
import jp.co.zenratix.neplayer.fragment.base.TabContainerFragment;
import jp.co.zenratix.neplayer.fragment.dialog.LimitedDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.MakePlaylistDialogFragment;
import jp.co.zenratix.neplayer.music.MediaBrowserHelper;
import jp.co.zenratix.neplayer.quick.QuickHolderFragment;
import jp.co.zenratix.neplayer.quick.QuickSettingHelper;
import jp.co.zenratix.neplayer.quick.SelectLocationQuickSettingActivity;
import jp.co.zenratix.neplayer.spotify.SpotifyUtils;
import jp.co.zenratix.neplayer.spotify.listener.OnSpotifyListSelectedEventListener;
import jp.co.zenratix.neplayer.spotify.view.fragment.SpotifyAlbumSonglistFragment;
import jp.co.zenratix.neplayer.spotify.view.fragment.SpotifyAlbumlistFragment;
import jp.co.zenratix.neplayer.spotify.view.fragment.SpotifyArtistAlbumlistFragment;
import jp.co.zenratix.neplayer.spotify.view.fragment.SpotifyArtistlistFragment;
import jp.co.zenratix.neplayer.spotify.view.fragment.SpotifyBaseFragment;
import jp.co.zenratix.neplayer.spotify.view.fragment.SpotifyMySongListFragment;
import jp.co.zenratix.neplayer.spotify.view.fragment.SpotifyPlaylistFragment;
import jp.co.zenratix.neplayer.spotify.view.fragment.SpotifyPlaylistSongFragment;
import jp.co.zenratix.neplayer.spotify.view.fragment.SpotifyRecentAlbumFragment;
import jp.co.zenratix.neplayer.spotify.view.fragment.SpotifySearchAlbumsFragment;
import jp.co.zenratix.neplayer.spotify.view.fragment.SpotifySearchArtistFragment;
import jp.co.zenratix.neplayer.spotify.view.fragment.SpotifySearchFragment;
import jp.co.zenratix.neplayer.spotify.view.fragment.SpotifySearchPlaylistFragment;
import jp.co.zenratix.neplayer.spotify.view.fragment.SpotifySearchSongFragment;
import jp.co.zenratix.neplayer.spotify.view.viewmodel.SearchItem;
import jp.co.zenratix.neplayer.type.MenuType;
import jp.co.zenratix.neplayer.util.Albums;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer.util.Artists;
import jp.co.zenratix.neplayer.util.Category;
import jp.co.zenratix.neplayer.util.FileItem;
import jp.co.zenratix.neplayer.util.Format;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.NePlayerStorageInfo;
import jp.co.zenratix.neplayer.util.NePlayerUtil;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer.util.Playlist;
import jp.co.zenratix.neplayer.util.SamplingrateItem;
import jp.co.zenratix.neplayer.util.ViewUtil;
import jp.co.zenratix.neplayer.view.RegularTextView;
import jp.co.zenratix.neplayer_ver2.R;

import kaaes.spotify.webapi.android.models.Album;

public class SongListTabMenuActivity extends SongListActivity implements OnSongListEventListener, OnSongListSelectedEventListener, OnSpotifyListSelectedEventListener, OnAppleListSelectedEventListener, CustomDialogFragment.CallbackEvent, View.OnClickListener {

    /**
     * Reset to MAX_MENU_COUNT on every createTabMenuList call, so it always holds 3 when the loop
     * there reads it.
     */
    private int mMenuCount = 3; // Default count.

    /**
     * Number of preference slots turned into tabs; createTabMenuList queries slots 0, 1 and 2.
     */
    private static final int MAX_MENU_COUNT = 3; // Default count.

    /**
     * Target request code for the new-playlist name dialog; onResultDialogFragment matches it and,
     * on OK, opens the playlist editor with the typed name.
     */
    private static final int REQUEST_NEWPLAYLIST = 100;
    /**
     * Target request code for the playback-limit dialog; onResultDialogFragment consumes it and
     * opens the purchase screen only on OK.
     */
    private static final int REQUEST_CODE_LIMIT = 101;

    /**
     * Request code after which a streaming track whose storage resolves to Spotify or Apple sets
     * the stored require-refresh flag, which then hides the mini-player for streaming tracks.
     */
    private static final int LOGIN_SUCCESS_CODE = 10001;

    private static final int SELECT_TAB_AFTER_STORAGE_CHANGE = 2;

    /**
     * Bound to android.R.id.tabcontent in onCreate; setupMenu, onResume, updateTabLayout and
     * getCurrentTab all read it, so onCreate must assign it before any of them run.
     */
    private FragmentTabHost mTabHost;

    /**
     * The mini-player strip's views are looked up in onCreate. relativeLayoutCurrentMusic is the
     * whole strip that setCurrentMusicInfo hides or shows. The details row opens the player, and
     * the two image views drive play/pause and skip.
     */
    private LinearLayout linearLayoutMusicDetails;
    private ImageView imageViewPlayPause;
    private ImageView imageViewNextTrack;
    private RelativeLayout relativeLayoutCurrentMusic;

    /**
     * Filled through ViewUtil.setMarqueeText with the bracketed service or storage label and the
     * current track title.
     */
    private RegularTextView textViewService;
    private RegularTextView textViewMusicTitle;

    /**
     * Copied from the spectrum analyzer's running state in setCurrentMusicInfo. onClick reads it
     * to choose between pause and play, so it is only as fresh as the last metadata or
     * playback-state callback.
     */
    boolean isPlaying = false;


	/**
	 * Serializable holder for per-tab state, written to the saved-instance bundle under the class
	 * name plus "mParams" and read back under the same key.
	 */
	public static class Params implements Serializable {
		/**
		 * シリアライズバージョンID.
		 */
		private static final long serialVersionUID = 5471181503956587552L;

		/**
		 * Maps a tab index to the storage type chosen while that tab was current. onCreate creates
		 * it empty on a fresh start; before that it is null, which both storage getters check for.
		 */
		public HashMap<Integer, String> mSelectedStorageGroupType;
    }
    
    /**
     * Replaced wholesale by the deserialized copy when onCreate restores saved state.
     */
    private SongListTabMenuActivity.Params mParams = new SongListTabMenuActivity.Params ();

    /**
     * Maps a menu type string to a fragment class, its argument bundle and its tag, then adds a
     * tab whose content is always a TabContainerFragment holding that fragment as its root. The
     * tab spec key is the type string itself, so getCurrentTabTag returns values such as "HOME" or
     * "QUICK". An unknown type throws IllegalArgumentException, so every type stored in
     * preferences must appear in this chain. When isSpotify is true, the tab just appended is
     * disabled and drawn at half alpha.
     */
    private void addTab(String type, boolean isSpotify) {
        Class<?> tabfragmentClass;
        Bundle fragmentArgs;
        String tag;

        if ("PLAYLIST".equals(type)) {
            tabfragmentClass = PlaylistFragment.class;
            fragmentArgs = PlaylistFragment.createBundle();
            tag = PlaylistFragment.TAG;
        } else if ("SPOTIFY_PLAYLIST".equals(type)) {
            tabfragmentClass = SpotifyPlaylistFragment.class;
            fragmentArgs = SpotifyPlaylistFragment.createBundle();
            tag = SpotifyPlaylistFragment.TAG;
        } else if ("SPOTIFY_ALBUM".equals(type)) {
            tabfragmentClass = SpotifyAlbumlistFragment.class;
            fragmentArgs = SpotifyAlbumlistFragment.createBundle();
            tag = SpotifyAlbumlistFragment.TAG;
        } else if ("SPOTIFY_MUSIC".equals(type)) {
            tabfragmentClass = SpotifyMySongListFragment.class;
            fragmentArgs = SpotifyMySongListFragment.createBundle();
            tag = SpotifyMySongListFragment.TAG;
        } else if ("SPOTIFY_ARTIST".equals(type)) {
            tabfragmentClass = SpotifyArtistlistFragment.class;
            fragmentArgs = SpotifyArtistlistFragment.createBundle();
            tag = SpotifyArtistlistFragment.TAG;
        } else if ("SPOTIFY_RECENTLY".equals(type)) {
            tabfragmentClass = SpotifyRecentAlbumFragment.class;
            fragmentArgs = SpotifyRecentAlbumFragment.createBundle();
            tag = SpotifyRecentAlbumFragment.TAG;
        }else if ("APPLE_PLAYLIST".equals(type)) {
            tabfragmentClass = AppleMyPlaylistFragment.class;
            fragmentArgs = AppleMyPlaylistFragment.createBundle();
            tag = SpotifyPlaylistFragment.TAG;
        }else if ("APPLE_ALBUM".equals(type)) {
            tabfragmentClass = AppleMyAlbumsFragment.class;
            fragmentArgs = AppleMyAlbumsFragment.createBundle();
            tag = AppleMyAlbumsFragment.TAG;
        } else if ("APPLE_MUSIC".equals(type)) {
            tabfragmentClass = AppleMySongsFragment.class;
            fragmentArgs = AppleMySongsFragment.createBundle();
            tag = AppleMySongsFragment.TAG;
        } else if ("APPLE_ARTIST".equals(type)) {
            tabfragmentClass = AppleMyArtistsFragment.class;
            fragmentArgs = AppleMyArtistsFragment.createBundle();
            tag = AppleMyArtistsFragment.TAG;
        } else if ("APPLE_SEARCH".equals(type)) {
            tabfragmentClass = AppleSearchFragment.class;
            fragmentArgs = AppleSearchFragment.createBundle();
            tag = AppleSearchFragment.TAG;
        } else if ("APPLE_OTHER".equals(type)) {
            // LibraryFragment backs three tab types, told apart only by the string passed to
            // createBundle: "APPLE_OTHER" gives "TYPE_APPLE_MUSIC", "LIBRARY" gives
            // "TYPE_LOCAL_LIBRARY" and "SPOTIFY_OTHER" gives "TYPE_SPOTIFY".
            tabfragmentClass = LibraryFragment.class;
            fragmentArgs = LibraryFragment.createBundle("TYPE_APPLE_MUSIC");
            tag = LibraryFragment.TAG;
        } else if ("APPLE_FORYOU".equals(type)) {
            tabfragmentClass = AppleForYouFragment.class;
            fragmentArgs = AppleForYouFragment.createBundle();
            tag = AppleForYouFragment.TAG;
        } else if ("ALBUM".equals(type)) {
            tabfragmentClass = AlbumFragment.class;
            fragmentArgs = AlbumFragment.createBundle();
            tag = AlbumFragment.TAG;
        } else if ("GENRE".equals(type)) {
            tabfragmentClass = GenreFragment.class;
            fragmentArgs = GenreFragment.createBundle();
            tag = GenreFragment.TAG;
        } else if ("FORMAT".equals(type)) {
            tabfragmentClass = FormatFragment.class;
            fragmentArgs = FormatFragment.createBundle();
            tag = FormatFragment.TAG;
        } else if ("ARTIST".equals(type)) {
            tabfragmentClass = ArtistFragment.class;
            fragmentArgs = ArtistFragment.createBundle();
            tag = ArtistFragment.TAG;
        } else if ("MUSIC".equals(type)) {
            tabfragmentClass = MusicFragment.class;
            fragmentArgs = MusicFragment.createBundle();
            tag = MusicFragment.TAG;
        } else if ("SAMPLINGRATE".equals(type)) {
            tabfragmentClass = SamplingrateFragment.class;
            fragmentArgs = SamplingrateFragment.createBundle();
            tag = SamplingrateFragment.TAG;
        } else if ("FAVORITE".equals(type)) {
            tabfragmentClass = FavoriteMusicFragment.class;
            fragmentArgs = FavoriteMusicFragment.createBundle();
            tag = FavoriteMusicFragment.TAG;
        } else if ("RECENTLY".equals(type)) {
            tabfragmentClass = RecentlyMusicFragment.class;
            fragmentArgs = RecentlyMusicFragment.createBundle();
            tag = RecentlyMusicFragment.TAG;
        } else if ("SEARCH".equals(type)) {
            // The plain "SEARCH" type opens the Spotify search fragment; its results come back
            // through searchSpotify.
            tabfragmentClass = SpotifySearchFragment.class;
            fragmentArgs = SpotifySearchFragment.createBundle();
            tag = SpotifySearchFragment.TAG;
        } else if ("FOLDER".equals(type)) {
            tabfragmentClass = FileItemFragment.class;
            // The folder tab starts from a null path with both flags false; selectFileItem later
            // pushes deeper folders with a real path and the same flags.
            fragmentArgs = FileItemFragment.createBundle(null, false, false);
            tag = FileItemFragment.TAG;
        } else if ("OTHER".equals(type)) {
            tabfragmentClass = OtherFragment.class;
            fragmentArgs = OtherFragment.createBundle();
            tag = OtherFragment.TAG;
        } else if ("HOME".equals(type)) {
            tabfragmentClass = HomeFragment.class;
            fragmentArgs = HomeFragment.createBundle();
            tag = HomeFragment.TAG;
        } else if ("LIBRARY".equals(type)) {
            tabfragmentClass = LibraryFragment.class;
            fragmentArgs = LibraryFragment.createBundle("TYPE_LOCAL_LIBRARY");
            tag = LibraryFragment.TAG;
        } else if ("STREAMING".equals(type)) {
            tabfragmentClass = StreamingFragment.class;
            fragmentArgs = StreamingFragment.createBundle();
            tag = StreamingFragment.TAG;
        } else if ("SPOTIFY_OTHER".equals(type)) {
            tabfragmentClass = LibraryFragment.class;
            fragmentArgs = LibraryFragment.createBundle("TYPE_SPOTIFY");
            tag = LibraryFragment.TAG;
        } else if ("QUICK".equals(type)) {
            tabfragmentClass = QuickHolderFragment.class;
            fragmentArgs = QuickHolderFragment.createBundle();
            tag = QuickHolderFragment.TAG;
        } else {
            throw new IllegalArgumentException("invalid menu type.");
        }

        // The indicator shows the icon MenuType supplies for this type.
        // TabContainerFragment.createBundle packs the root fragment's class, arguments and tag so
        // the container can build the root itself.
        mTabHost.addTab(setIndicator(getApplicationContext(), mTabHost.newTabSpec(type), MenuType.getDrawable(getResources(), type)), TabContainerFragment.class, TabContainerFragment.createBundle(tabfragmentClass, fragmentArgs, tag));
        if (isSpotify) {
            // Because addTab always appends, getChildCount() - 1 is the tab created on the line
            // above.
            mTabHost.getTabWidget().getChildTabViewAt(mTabHost.getTabWidget().getChildCount() - 1).setEnabled(false);
            mTabHost.getTabWidget().getChildTabViewAt(mTabHost.getTabWidget().getChildCount() - 1).setAlpha(0.5f);
        }
    }

    /**
     * Returns one menu type per preference slot, in slot order. The list index equals the tab
     * index, which setupMenu relies on when it tags tab views with menuList.get(i).
     */
    protected List<String> createTabMenuList() {
        ArrayList<String> results = new ArrayList<> ();
        mMenuCount = MAX_MENU_COUNT;
        AppPreferenceManager pref = AppPreferenceManager.sharedManager(this);
        for (int i = 0; i < mMenuCount; i++) {
            String menuType = pref.getMenuType(i);
            results.add(menuType);
        }
        return results;
    }

    /**
     * Returns the back-stack depth kept by the visible tab's container. It returns 0 when the tab
     * content is absent or is not a TabContainerFragment.
     */
    public int getBackStackCount() {
        Fragment contentFragment = getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        if (contentFragment instanceof TabContainerFragment) {
            return ((TabContainerFragment) contentFragment).getBackStackCount();
        } else {
            return 0;
        }
    }

    @Override
    public String getCurrentStorageType(Fragment fragment) {
        if (mParams.mSelectedStorageGroupType != null) {
            int nTabPos = getCurrentTab();
            if (mParams.mSelectedStorageGroupType.containsKey(nTabPos)) {
                return mParams.mSelectedStorageGroupType.get(nTabPos);
            }
        }
        return super.getCurrentStorageType(fragment);
    }

    @Override
    protected int getCurrentTab() {
        // Uses the host's own selected index, so the keys in mSelectedStorageGroupType match what
        // setCurrentTab and user taps select.
        return mTabHost.getCurrentTab();
    }

    @Override
    public String getInitialStorageType() {
        // Same per-tab lookup as getCurrentStorageType, but falls back to the parent's initial
        // storage type.
        if (mParams.mSelectedStorageGroupType != null) {
            int nTabPos = getCurrentTab();
            if (mParams.mSelectedStorageGroupType.containsKey(nTabPos)) {
                return mParams.mSelectedStorageGroupType.get(nTabPos);
            }
        }

        return super.getInitialStorageType();
    }

    /**
     * Walks up to the outermost parent fragment, which is the tab container.
     */
    public TabContainerFragment getTabFragment(Fragment fragment) {
        // Climbs through getParentFragment until it returns null; a fragment nested two levels
        // deep resolves in two hops to the fragment attached directly to the activity. The final
        // cast throws ClassCastException if that fragment is not a TabContainerFragment, so
        // callers must be fragments hosted inside a tab.
        Fragment currentFragment = fragment;
        Fragment parent = null;
        while (true) {
            parent = currentFragment.getParentFragment();
            if (parent == null) {
                break;
            }
            currentFragment = parent;
        }

        return (TabContainerFragment) currentFragment;
    }

    @Override
    protected String getTopFragmentTagForOther() {
        // FragmentTabHost attaches each tab's fragment under its spec tag, so the current tab tag
        // locates the container. The cast and the child manager call assume that lookup succeeds.
        TabContainerFragment tabItemFragment = (TabContainerFragment) getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
        FragmentManager tabFm = tabItemFragment.getChildFragmentManager();
        List<Fragment> tabItemList = tabFm.getFragments();
        if (tabItemList.size() > 1 && tabItemList.get(0) instanceof OtherFragment) {
            Fragment topOtherFragment = tabItemList.get(1);
            if (topOtherFragment instanceof AlbumFragment) {
                return AlbumFragment.TAG;
            } else if (topOtherFragment instanceof ArtistFragment) {
                return ArtistFragment.TAG;
            } else if (topOtherFragment instanceof FormatFragment) {
                return FormatFragment.TAG;
            } else if (topOtherFragment instanceof GenreFragment) {
                return GenreFragment.TAG;
            } else if (topOtherFragment instanceof MusicFragment) {
                return MusicFragment.TAG;
            } else if (topOtherFragment instanceof PlaylistFragment) {
                return PlaylistFragment.TAG;
            } else if (topOtherFragment instanceof SamplingrateFragment) {
                return SamplingrateFragment.TAG;
            } else if (topOtherFragment instanceof FavoriteMusicFragment) {
                return FavoriteMusicFragment.TAG;
            } else if (topOtherFragment instanceof RecentlyMusicFragment) {
                return RecentlyMusicFragment.TAG;
            } else {
                return super.getTopFragmentTagForOther();
            }
        } else {
            return super.getTopFragmentTagForOther();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sends the last-played broadcast first. It then tells the streaming tab about login
        // state, schedules an Apple Music library view when settings return the Apple streaming
        // result, and, for LOGIN_SUCCESS_CODE, sets the refresh flag for a Spotify or Apple track.
        // Exceptions from these steps are logged, and the parent's handler still runs at the end.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("_LAST_PLAYED_INTENT_KEY"));
        try {
        	Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
            // Each tab fragment's tag is its menu type, so "STREAMING" identifies the streaming
            // tab. A null fragment or tag throws here, is logged by the outer catch, and skips the
            // remaining local steps.
            if (fragment.getTag().equalsIgnoreCase("STREAMING")) {
                StreamingFragment myFrag = (StreamingFragment) ((TabContainerFragment) fragment).getContainerFragment();
                myFrag.notifyLoginState();
            }
            if (requestCode == REQUEST_CODE_SETTINGS && resultCode == SettingsActivityUiux.RESULT_STREAMING_APPLE) {
                // The posted Runnable runs in a later message on this thread's looper, after this
                // method and the parent's handler have returned; it captures the effectively final
                // fragment found above.
                Handler h = new Handler ();
                h.post(new Runnable() {
                    @Override
                    public void run(){
                        SongListTabMenuActivity.this.getTabFragment(fragment);
                        // Swaps the tab's content for the Apple Music library view, using the same
                        // flag pair as the other local pushes.
                        LibraryFragment libfrag = LibraryFragment.newInstance("TYPE_APPLE_MUSIC");
                        ((TabContainerFragment) fragment).replaceFragment(libfrag, LibraryFragment.TAG, true, false);
                    }
                });
            }
            if (requestCode == LOGIN_SUCCESS_CODE) {
                try {
                    NePlayerStorageInfo storage = ((NePlayerApplication) getApplication()).getAllStorageInfo();
                    if (storage != null) {
                        Music music = getCurrentMusic();
                        if (music != null) {
                            String storageType = storage.getCurrentStorageTypeFromMusic(music);
                            if (storageType != null) {
                                // Only a streaming track whose storage resolves to "SPOTIFY" or
                                // "APPLE" sets the flag; any other storage string falls through
                                // the switch and leaves preferences unchanged.
                                if (music.isStreamingService()) {
                                    switch (storageType) {
                                        case "SPOTIFY":
                                        case "APPLE": {
                                            AppPreferenceManager.sharedManager(SongListTabMenuActivity.this).setRequireRefresh(true);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    LogExt.printStackTrace(ex);
                }

            }
        } catch (Exception e) {
            LogExt.printStackTrace(e);
        }
        // Reached on every path, including after a caught exception, so the parent always sees the
        // result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The visible tab container gets the first chance; when its onBackPressed returns true the
        // press is consumed here and the activity's default back handling does not run.
        Fragment contentFragment = getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
        if (contentFragment instanceof TabContainerFragment) {
            if (((TabContainerFragment) contentFragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    public void onBackStackChanged() {
    }


    @Override
    protected void onChangeStorageKind(String storageType) {
        int pos = getCurrentTab();
        mParams.mSelectedStorageGroupType.put(pos, storageType);
    }

    @Override
    public void onClick(View v) {
        MediaBrowserHelper mediaBrowserHelper = getMediaBrowserHelper();
        if (mediaBrowserHelper == null) {
            Toast.makeText(this, getString(R.string.IDS_LBL_MUSICPLAY_ERROR), Toast.LENGTH_SHORT).show();
            return;
        }
        Music music = mediaBrowserHelper.getCurrentMusic();
        if (music == null) {
            Toast.makeText(this, getString(R.string.IDS_LBL_MUSICPLAY_ERROR), Toast.LENGTH_SHORT).show();
            return;
        }
        List<Music> list = mediaBrowserHelper.getQueueMusicList();
        if (list == null) {
            Toast.makeText(this, getString(R.string.IDS_LBL_MUSICPLAY_ERROR), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!music.isSpotifyMusic()) {
            if (!list.contains(music)) {
                Toast.makeText(this, getString(R.string.IDS_LBL_MUSICPLAY_ERROR), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        switch (v.getId()) {
            case R.id.imageViewPlayPause:
                // Toggles relative to the cached isPlaying, that is, the state last shown by
                // setCurrentMusicInfo.
                if (isPlaying) {
                    mediaBrowserHelper.pause();
                } else {
                    mediaBrowserHelper.play();
                }
                break;
            case R.id.linearLayoutMusicDetails:
                // Opens the full player on the track the helper reports as current.
                Intent intent = new Intent(SongListTabMenuActivity.this, PlayActivity.class);
                intent.putExtra(PlayActivity.PARAM_MUSIC, music);
                startActivity(intent);
                break;
            case R.id.imageViewNextTrack:
                mediaBrowserHelper.skipToNext();
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        textViewService = (RegularTextView) findViewById(R.id.textViewService);
        textViewMusicTitle = (RegularTextView) findViewById(R.id.textViewMusicTitle);
        imageViewPlayPause = (ImageView) findViewById(R.id.imageViewPlayPause);
        imageViewNextTrack = (ImageView) findViewById(R.id.imageViewNextTrack);
        relativeLayoutCurrentMusic = (RelativeLayout) findViewById(R.id.relativeLayoutCurrentMusic);
        linearLayoutMusicDetails = (LinearLayout)findViewById(R.id.linearLayoutMusicDetails);

        imageViewPlayPause.setOnClickListener(this);
        imageViewNextTrack.setOnClickListener(this);
        linearLayoutMusicDetails.setOnClickListener(this);

        // A fresh start gets an empty map. On restore, the whole Params object comes back from the
        // bundle under the key that onSaveInstanceState writes.
        if (savedInstanceState == null) {
            mParams.mSelectedStorageGroupType = new HashMap<> ();
        } else {
            String key = SongListTabMenuActivity.class.getName () + "mParams";
            mParams = (SongListTabMenuActivity.Params) savedInstanceState.getSerializable(key);
        }



        setupMenu();
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat mediaMetadataCompat) {
        // Every metadata change re-runs the full visibility and label logic of the mini-player.
        setCurrentMusicInfo();
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        // Playback-state changes re-run the same logic, which also updates the play/pause icon and
        // the cached isPlaying.
        setCurrentMusicInfo();
    }

    @Override
    public void onResultDialogFragment(CustomDialogFragment dialog, String tag, Bundle param, int which, Object data) {
        int requestCode = dialog.getTargetRequestCode();

        if (requestCode == REQUEST_NEWPLAYLIST) {
            if (which == CustomDialogFragment.OK) {
                // The new-playlist dialog delivers the entered title as a String.
                String editTitle = (String) data;
                Intent intent = new Intent(this, EditPlaylistActivity.class);

                intent.putExtra("PARAM_EDITMODE", 0);
                intent.putExtra("PARAM_PLAYLISTNAME", editTitle);
                // The tab-keyed lookup in getCurrentStorageType does not use its fragment
                // argument, so null is passed here.
                intent.putExtra("PARAM_STORAGE_TYPE", getCurrentStorageType(null));
                startActivity(intent);

                return;
            }
        } else if (requestCode == REQUEST_CODE_LIMIT) {
            if (which == CustomDialogFragment.OK) {
                Intent intent = new Intent(this, PurchaseActivity.class);
                startActivity(intent);
            }
            return;
        }

        super.onResultDialogFragment(dialog, tag, param, which, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateTabLayout();

        if (QuickSettingHelper.getFirstQuickHolderId(this) != 0) {
            setUpdateQuickEnabled(true);
        } else if ("QUICK".equals(mTabHost.getTabWidget().getChildTabViewAt(mTabHost.getTabWidget().getChildCount() - 1).getTag())) {
            setUpdateQuickEnabled(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key must stay identical to the one onCreate reads, or restored state is lost.
        super.onSaveInstanceState(outState);

        String key = SongListTabMenuActivity.class.getName () + "mParams";
        outState.putSerializable(key, mParams);
    }

    @Override
    public void onStorageGroupTypeChanged(Fragment fragment, String groupType) {
        super.onStorageGroupTypeChanged(fragment, groupType);

        String selectedStorageGroupType = getSelectedStorageType();
        int pos = getCurrentTab();
        mParams.mSelectedStorageGroupType.put(pos, selectedStorageGroupType);
    }

    @Override
    public void searchSpotify(Fragment fragment, SearchItem dto) {
        TabContainerFragment tabFrag = getTabFragment(fragment);

        SpotifyBaseFragment spotify = null;
        // 0: album, 1: artist, 2: track, 3: playlist
        switch (dto.getSearchType()) {
            case 0: {
                spotify = SpotifySearchAlbumsFragment.newInstance(dto.getSearchKey());
                break;
            }
            case 1: {
                spotify = SpotifySearchArtistFragment.newInstance(dto.getSearchKey());
                break;
            }
            case 2: {
                spotify = SpotifySearchSongFragment.newInstance(dto.getSearchKey());
                break;
            }
            case 3: {
                spotify = SpotifySearchPlaylistFragment.newInstance(dto.getSearchKey());
                break;
            }
        }

        if (spotify != null) {
            tabFrag.replaceFragment(spotify, SpotifyArtistAlbumlistFragment.TAG, true, true);
        }
    }

    @Override
    public void selectAlbum(Fragment fragment, Albums album) {
        TabContainerFragment tabFrag = getTabFragment(fragment);

        Fragment albumcartfragment = AlbumMusicFragment.newInstance(album.getAlbum_id(), album.getArtist(), album.getArtistID(), album.getAlbum(), album.getBit(), album.getSamplingrate(), album.getSongs());
        tabFrag.replaceFragment(albumcartfragment, AlbumMusicFragment.TAG, true, false);

    }

    @Override
    public void selectAppleMusic(Fragment fragment, PlayContentEx content) {
        sendPlayRequest(content);
        Intent intent = new Intent(SongListTabMenuActivity.this, PlayActivity.class);
        intent.putExtra(PlayActivity.PARAM_MUSIC, content.curMusic);
        startActivity(intent);
    }

    @Override
    public void selectAppleMusicAlbum(Fragment fragment, AlbumData data) {
        boolean isLibraryItem = false;
        if (data.attributes.playParams != null) {
            isLibraryItem = data.attributes.playParams.isLibrary;
        }
        TabContainerFragment tabFrag = getTabFragment(fragment);
        Fragment appleList = AppleAlbumDetailsFragment.newInstance(data.id, isLibraryItem, data.attributes.name);
        tabFrag.replaceFragment(appleList, AppleAlbumDetailsFragment.TAG, true, true);

    }

    @Override
    public void selectAppleMusicArtist(AppleBaseFragment fragment, ArtistData data) {
        TabContainerFragment tabFrag = getTabFragment(fragment);
        Fragment appleList = AppleArtistAlbumsFragment.newInstance(data);
        tabFrag.replaceFragment(appleList, AppleArtistAlbumsFragment.TAG, true, true);
    }

    @Override
    public void selectAppleMusicPlayList(AppleBaseFragment fragment, PlayListData data) {
        TabContainerFragment tabFrag = getTabFragment(fragment);
        Fragment appleList = ApplePlayListSongsFragment.newInstance(data);
        tabFrag.replaceFragment(appleList, ApplePlayListSongsFragment.TAG, true, true);
    }

    @Override
    public void selectAppleSearchShowAll(AppleBaseFragment fragment, String searchKeyword, String type) {
        TabContainerFragment tabFrag = getTabFragment(fragment);
        Fragment appleList = AppleSearchDetailsFragment.newInstance(searchKeyword, type);
        tabFrag.replaceFragment(appleList, AppleSearchDetailsFragment.TAG, true, true);

    }

    @Override
    public void selectArtist(Fragment fragment, Artists artists) {
        TabContainerFragment tabFrag = getTabFragment(fragment);

        Fragment albumlistfragment = AlbumFragment.newInstance(artists.getArtist(), artists.getArtist(), artists.getArtist_id(), artists.getSongs());
        tabFrag.replaceFragment(albumlistfragment, AlbumMusicFragment.TAG, true, false);
    }

    @Override
    public void selectArtistAlbum(Fragment fragment, Artists artists, Albums album) {
    }


    @Override
    public void selectFileItem(Fragment fragment, FileItem fileItem) {
        TabContainerFragment tabFrag = getTabFragment(fragment);
        Fragment fileitemfrag = FileItemFragment.newInstance(fileItem.getPath(), false, false);
        tabFrag.replaceFragment(fileitemfrag, FileItemFragment.TAG, true, false);
    }

    @Override
    public void selectFormat(Fragment fragment, Format formatItem) {
    }
    @Override
    public void selectGenre(Fragment fragment, Category category) {
    }

    @Override
    public boolean selectMusic(Fragment fragment, PlayContentEx content) {

        if (!NePlayerUtil.canPlaySamplingRate (getApplicationContext(), content.curMusic.getSamplingrate(), content.curMusic.getBit(), content.curMusic.getFormatType(), NePlayerUtil.CanPlayOption.fromMusic(content.curMusic))) {

            // 再生できない場合はアラート表示して制限ページに誘導
            LimitedDialogFragment fragment2 = LimitedDialogFragment.newInstance();
            // OK on this dialog returns to onResultDialogFragment, which opens the purchase
            // screen.
            fragment2.showDialogIfNeeds(getSupportFragmentManager(), null, REQUEST_CODE_LIMIT);
            return false;
        }
        boolean sendedRequest = sendPlayRequest(content);
        if (sendedRequest) {
            Intent intent = new Intent(SongListTabMenuActivity.this, PlayActivity.class);
            intent.putExtra(PlayActivity.PARAM_MUSIC, content.curMusic);
            startActivity(intent);
        }
        return sendedRequest;
    }

    @Override
    public void selectPlaylist(Fragment fragment, Playlist playlist) {
        if (playlist.getID() == 0) {
            MakePlaylistDialogFragment alert = MakePlaylistDialogFragment.newInstance(getCurrentPlaylistDeviceInfo(fragment));
            alert.showDialogIfNeeds(getSupportFragmentManager(), null, REQUEST_NEWPLAYLIST);
        } else {
            TabContainerFragment tabFrag = getTabFragment(fragment);
            Fragment playlistfragment = PlaylistMusicFragment.newInstance((int) playlist.getID(), playlist.getPlaylist(), playlist);
            tabFrag.replaceFragment(playlistfragment, PlaylistMusicFragment.TAG, true, false);
        }
    }

    @Override
    public void selectSamplingrate(Fragment fragment, SamplingrateItem samplingrateItem) {
        // Pushes the albums matching the chosen sampling rate and bit depth onto the caller's tab.
        TabContainerFragment tabFrag = getTabFragment(fragment);
        Fragment samplingratealbumfragment = SamplingrateAlbumFragment.newInstance(samplingrateItem.getSamplingrate(), samplingrateItem.getBit());
        tabFrag.replaceFragment(samplingratealbumfragment, SamplingrateAlbumFragment.TAG, true, false);
    }

    @Override
    public void selectSamplingrateAlbum(Fragment fragment, Albums albums, List<Integer> samplingrateList) {
        throw new RuntimeException ("selectSamplingrateAlbum");
    }

    @Override
    public void selectSpotifyAlbum(Fragment fragment, Album album) {
        TabContainerFragment tabFrag = getTabFragment(fragment);

        Fragment samplingratealbumcartfragment = SpotifyAlbumSonglistFragment.newInstance(album);
        tabFrag.replaceFragment(samplingratealbumcartfragment, SpotifyAlbumSonglistFragment.TAG, true, true);
    }

    @Override
    public void selectSpotifyArtist(Fragment fragment, String id, String name) {
        TabContainerFragment tabFrag = getTabFragment(fragment);
        Fragment samplingratealbumcartfragment = SpotifyArtistAlbumlistFragment.newInstance(id, name);
        tabFrag.replaceFragment(samplingratealbumcartfragment, SpotifyArtistAlbumlistFragment.TAG, true, true);
    }

    @Override
    public void selectSpotifyMusic(Fragment fragment, PlayContentEx content) {
        sendPlayRequest(content);

        Intent intent = new Intent(SongListTabMenuActivity.this, PlayActivity.class);
        intent.putExtra(PlayActivity.PARAM_MUSIC, content.curMusic);
        startActivity(intent);
    }

    @Override
    public void selectSpotifyPlaylist(Fragment fragment, String userId, String playlistId) {
        TabContainerFragment tabFrag = getTabFragment(fragment);

        Fragment samplingratealbumcartfragment = SpotifyPlaylistSongFragment.newInstance(userId, playlistId);
        tabFrag.replaceFragment(samplingratealbumcartfragment, SpotifyPlaylistSongFragment.TAG, true, true);

    }

    /**
     * Changes the selected tab; getCurrentTab and the per-tab storage map then key on the new
     * index.
     */
    public void setCurrentTab(int mTabPos) {
        mTabHost.setCurrentTab(mTabPos);
    }

    /**
     * Rebuilds every tab from preferences, tags each tab view with its menu type and installs the
     * re-tap handler, then styles and sizes the widget. clearAllTabs comes first, so repeated
     * calls do not duplicate tabs.
     */
    protected void setupMenu() {
        mTabHost.clearAllTabs();

        // Passed as addTab's disable flag and false in both branches, so no tab is greyed while
        // the tabs are built; onResume later sets the quick tab's state.
        boolean isAppleSetting = false;

        boolean isSpotifySetting = false;
        if (QuickSettingHelper.getFirstQuickHolderId(SongListTabMenuActivity.this) == 0) {
            isSpotifySetting = true;
        }

        List<String> menuList = createTabMenuList();
        for (String menuType : menuList) {
            if (isSpotifySetting == true && "QUICK".equals(menuType)) {
                addTab(menuType, isAppleSetting);
            } else {
                addTab(menuType, isAppleSetting);
            }
        }

        // Tab i is tagged with menuList.get(i), which relies on addTab creating exactly one tab
        // per list entry, in order.
        final int tabcount = mTabHost.getTabWidget().getTabCount();
        for (int i = 0; i < tabcount; i++) {
            mTabHost.getTabWidget().getChildAt(i).setTag(menuList.get(i));
            mTabHost.getTabWidget().getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Acts only on ACTION_UP and returns false, so the widget still handles the
                    // touch and switches tabs normally.
                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        // Tapping the already selected tab returns it to its root fragment
                        String currentTabTag = mTabHost.getCurrentTabTag();
                        // The current tag is read when the finger lifts; a match with this view's
                        // tag means the tab already showing was tapped again.
                        if (currentTabTag.equalsIgnoreCase((String) v.getTag())) {
                            Fragment contentFragment = getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
                            if (contentFragment instanceof TabContainerFragment) {
                                TabContainerFragment tabFragment = (TabContainerFragment) contentFragment;
                                FragmentManager fm = tabFragment.getChildFragmentManager();
                                int oldBackStackCount = fm.getBackStackEntryCount();
                                if (oldBackStackCount > 0) {
                                    // Popping inclusively back to the first entry's id clears the
                                    // whole child stack. For example, three pushes deep, all three
                                    // are popped and the root fragment shows again.
                                    fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                }

                                if ("QUICK".equals(currentTabTag)) {
                                    // The quick tab's content is replaced with a new
                                    // QuickHolderFragment built with a null argument, with both
                                    // replace flags false.
                                    QuickHolderFragment quick = QuickHolderFragment.newInstance(null);
                                    tabFragment.replaceFragment(quick, QuickHolderFragment.TAG, false, false);
                                }
                            }
                        }

                    }
                    return false;
                }
            });

        }

        // Uses the footer separator drawable as the divider, with no divider padding or fading
        // edge.
        mTabHost.getTabWidget().setDividerDrawable(getResources().getDrawable(R.drawable.footer_separate));
        mTabHost.getTabWidget().setMeasureWithLargestChildEnabled(true);

        mTabHost.getTabWidget().setDividerPadding(0);
        mTabHost.getTabWidget().setFadingEdgeLength(0);

        // Sizes the tab bar at once so a rebuilt menu does not wait for the next resume.
        updateTabLayout();
    }


    private void setCurrentMusicInfo () {
        // Hides the strip and returns early when the active activity is the song picker, the
        // playlist editor or the quick-setting location screen. It also does so when there is no
        // helper or current track, when the track's service is logged out, or when a refresh is
        // pending for a streaming track. Otherwise it stores the track as last played, shows the
        // strip, sets the play/pause icon and fills both labels.
        MediaBrowserHelper mediaBrowserHelper = getMediaBrowserHelper();

        if (getActiveActivityClass() == SongPickerActivity.class || getActiveActivityClass() == EditPlaylistActivity.class || getActiveActivityClass() == SelectLocationQuickSettingActivity.class) {
            relativeLayoutCurrentMusic.setVisibility(View.GONE);
            return;
        }
        if (mediaBrowserHelper == null) {
            relativeLayoutCurrentMusic.setVisibility(View.GONE);
            return;
        }
        Music music = mediaBrowserHelper.getCurrentMusic();
        if (music == null) {
            relativeLayoutCurrentMusic.setVisibility(View.GONE);
            return;
        }

        if (music.isSpotifyMusic()) {
            boolean isLoggedIn = SpotifyUtils.isSpotifyLogedIn(this);
            if (!isLoggedIn) {
                relativeLayoutCurrentMusic.setVisibility(View.GONE);
                return;
            }
        }

        if (music.isAppleMusic()) {
            boolean isLoggedIn = AppleUtils.isLoggedIn(this);
            if (!isLoggedIn) {
                relativeLayoutCurrentMusic.setVisibility(View.GONE);
                return;
            }
        }

        // Set in onActivityResult after a login for Spotify or Apple tracks; while it is set, only
        // local tracks show the strip.
        if (AppPreferenceManager.sharedManager(this).requireRefresh()) {
            if (music.isStreamingService()) {
                relativeLayoutCurrentMusic.setVisibility(View.GONE);
                return;
            }
        }

        updateLastPlayedMusicInfo(music);
        relativeLayoutCurrentMusic.setVisibility(View.VISIBLE);
        // Playback is judged from the spectrum analyzer's running state, not from the
        // PlaybackStateCompat passed to the callbacks.
        isPlaying = ((NePlayerApplication) getApplication()).getSpectrumAnalyzer().isRunning();

        if (isPlaying) {
            imageViewPlayPause.setImageResource(R.drawable.btn_playback_stop);
        } else {
            imageViewPlayPause.setImageResource(R.drawable.btn_playback_play);
        }

        try {
            NePlayerStorageInfo storage = ((NePlayerApplication) getApplication()).getAllStorageInfo();
            String serviceName = "";
            if (storage != null) {
                String currentType = storage.getCurrentStorageTypeFromMusic(music);
                if (currentType != null) {
                    // Maps in two steps, storage string to code and then code to label. An unknown
                    // string keeps -1, matches no label case and leaves an empty label. For
                    // example, "USB" becomes 3 and then the bracketed USB storage label.
                    int storegeType = -1;
                    switch (currentType) {
                        case "DEVICE":
                            storegeType = 0;
                            break;
                        case "SPOTIFY":
                            storegeType = 1;
                            break;
                        case "APPLE":
                            storegeType = 2;
                            break;
                        case "USB":
                            storegeType = 3;
                            break;
                        case "SD_CARD":
                            storegeType = 4;
                            break;
                    }
                    switch (storegeType) {
                        case 1: {
                            serviceName = "[ " + getString(R.string.spotify) + " ]";
                            break;
                        }
                        case 2: {
                            serviceName = "[ " + getString(R.string.apple_music) + " ]";
                            break;
                        }
                        case 3: {
                            serviceName = "[ " + getString(R.string.label_storage_usb) + " ]";
                            break;
                        }
                        case 4: {
                            serviceName = "[ " + getString(R.string.label_storage_sdcard) + " ]";
                            break;
                        }
                        case 0: {
                            serviceName = "[ " + getString(R.string.label_musicproduct) + " ]";
                            break;
                        }
                    }
                }
            }
            // Runs even when serviceName is empty; an exception from the storage lookup skips both
            // label updates and is only logged.
            ViewUtil.setMarqueeText(textViewService, serviceName);
            ViewUtil.setMarqueeText(textViewMusicTitle, music.getTitle());
        } catch (Exception ex) {
            LogExt.printStackTrace(ex);
        }
    }

    private TabHost.TabSpec setIndicator(Context context, TabHost.TabSpec spec, Drawable tab_img) {
        // Inflates tab_item_menu without a parent, clears its background, sets the icon from
        // MenuType, and installs it as the spec's custom indicator view.
        View v = LayoutInflater.from(context).inflate(R.layout.tab_item_menu, null);
        v.setBackgroundColor(Color.TRANSPARENT);

        ImageView img = (ImageView) v.findViewById(R.id.imageViewIcon);
        img.setImageDrawable(tab_img);

        return spec.setIndicator(v);
    }


    /**
     * Works on the last tab, whatever its type; onResume decides when it applies to the quick tab.
     * Enabled means full alpha 1.0; disabled means half alpha 0.5.
     */
    private void setUpdateQuickEnabled(boolean isEnabled) {
        if (isEnabled) {
            mTabHost.getTabWidget().getChildTabViewAt(mTabHost.getTabWidget().getChildCount() - 1).setEnabled(true);
            mTabHost.getTabWidget().getChildTabViewAt(mTabHost.getTabWidget().getChildCount() - 1).setAlpha(1.0f);
        } else {
            mTabHost.getTabWidget().getChildTabViewAt(mTabHost.getTabWidget().getChildCount() - 1).setEnabled(false);
            mTabHost.getTabWidget().getChildTabViewAt(mTabHost.getTabWidget().getChildCount() - 1).setAlpha(0.5f);
        }
    }

    private void updateLastPlayedMusicInfo(Music curMusic) {
        // Acts only when a play content is already stored: it replaces that content's current
        // track, saves it and broadcasts the last-played intent. With nothing stored, nothing is
        // saved or broadcast.
        PlayContentEx play_content = AppPreferenceManager.sharedManager(this).getCurrentPlayContent();
        if (play_content != null) {
            play_content.curMusic = curMusic;
            AppPreferenceManager.sharedManager(this).setCurrentPlayContent(play_content);
            Intent intent = new Intent("_LAST_PLAYED_INTENT_KEY");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }

    public void updateTabLayout() {
        // In portrait (width less than height), fixes the tab bar at 340dp when the display is at
        // least that wide. In landscape, fixes it at 530dp when the display is at least 44dp +
        // 530dp wide. Otherwise the width is left as is and visibleTabCount drops to 2. For
        // example, at density 2 a 1080px-wide landscape display is below 88 + 1060 = 1148px, so
        // the width is unchanged.
        Point displaySize = new Point();
        int visibleTabCount = 7;
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        disp.getSize(displaySize);
        int baseDiplayWidth = 0;
        int tabWidth = 0;
        ViewGroup.LayoutParams lp = mTabHost.getLayoutParams();
        if (displaySize.x < displaySize.y) {
            baseDiplayWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 340, getResources().getDisplayMetrics());
            if (displaySize.x >= baseDiplayWidth) {
                tabWidth = baseDiplayWidth;
                lp.width = tabWidth;
            } else {
                visibleTabCount = 2;
            }
        } else {
            baseDiplayWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
            tabWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 530, getResources().getDisplayMetrics());
            if (displaySize.x >= (baseDiplayWidth + tabWidth)) {
                lp.width = tabWidth;
            } else {
                visibleTabCount = 2;
            }
        }
        if (mTabHost != null) {
            // setShowDividers takes LinearLayout flags: 7 shows beginning, middle and end
            // dividers, and 2 shows middle dividers only.
            mTabHost.getTabWidget().setShowDividers(visibleTabCount);
        }
    }
}
