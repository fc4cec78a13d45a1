/*
 * Opens the song-selection screen and turns its menu, quick-setting and track-menu events into
 * fragment swaps, started activities, a delete service run and player changes. Quick-setting items
 * go to the nested QuickSettingActionHelper. It splits the item's slash-separated location, looks
 * up each playlist, album, artist, genre, format, sampling-rate group or folder, and queues one
 * deferred step per level. It only runs those steps, and any playback, after every lookup has
 * passed. Deletes run through FileService. The activity keeps the tag of the tab container that
 * asked, so the broadcast listener and onResume can refresh that container's visible fragment
 * afterwards.
 */
package jp.co.zenratix.neplayer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import jp.co.zenratix.neplayer.applemusic.fragments.AppleForYouFragment;
import jp.co.zenratix.neplayer.applemusic.fragments.AppleMyAlbumsFragment;
import jp.co.zenratix.neplayer.applemusic.fragments.AppleMyArtistsFragment;
import jp.co.zenratix.neplayer.applemusic.fragments.AppleMyPlaylistFragment;
import jp.co.zenratix.neplayer.applemusic.fragments.AppleMySongsFragment;
import jp.co.zenratix.neplayer.applemusic.fragments.AppleSearchFragment;
import jp.co.zenratix.neplayer.fragment.AlbumFragment;
import jp.co.zenratix.neplayer.fragment.ArtistFragment;
import jp.co.zenratix.neplayer.fragment.FavoriteMusicFragment;
import jp.co.zenratix.neplayer.fragment.FileItemFragment;
import jp.co.zenratix.neplayer.fragment.FormatFragment;
import jp.co.zenratix.neplayer.fragment.GenreFragment;
import jp.co.zenratix.neplayer.fragment.LibraryFragment;
import jp.co.zenratix.neplayer.fragment.MusicFragment;
import jp.co.zenratix.neplayer.fragment.PlaylistFragment;
import jp.co.zenratix.neplayer.fragment.RecentlyMusicFragment;
import jp.co.zenratix.neplayer.fragment.SamplingrateFragment;
import jp.co.zenratix.neplayer.fragment.SelectMusicBaseFragment;
import jp.co.zenratix.neplayer.fragment.base.CustomDialogFragment;
import jp.co.zenratix.neplayer.fragment.base.OnOtherMenuEventListener;
import jp.co.zenratix.neplayer.fragment.base.OnSongListMusicMenuListener;
import jp.co.zenratix.neplayer.fragment.base.OnSongListPlaylistMenuListener;
import jp.co.zenratix.neplayer.fragment.base.TabContainerFragment;
import jp.co.zenratix.neplayer.fragment.dialog.ReviewDialogFragment;
import jp.co.zenratix.neplayer.media.NeMediaStore;
import jp.co.zenratix.neplayer.music.MediaBrowserHelper;
import jp.co.zenratix.neplayer.query2.AlbumsList;
import jp.co.zenratix.neplayer.query2.ArtistsList;
import jp.co.zenratix.neplayer.query2.CategoryList;
import jp.co.zenratix.neplayer.query2.FavoriteHelper;
import jp.co.zenratix.neplayer.query2.FileItemList;
import jp.co.zenratix.neplayer.query2.FormatList;
import jp.co.zenratix.neplayer.query2.MusicList;
import jp.co.zenratix.neplayer.query2.PlaylistList;
import jp.co.zenratix.neplayer.query2.SamplingrateList;
import jp.co.zenratix.neplayer.quick.QuickSettingActivity;
import jp.co.zenratix.neplayer.quick.QuickSettingItem;
import jp.co.zenratix.neplayer.quick.QuickSettingListFragment;
import jp.co.zenratix.neplayer.spotify.view.fragment.SpotifyAlbumlistFragment;
import jp.co.zenratix.neplayer.spotify.view.fragment.SpotifyArtistlistFragment;
import jp.co.zenratix.neplayer.spotify.view.fragment.SpotifyMySongListFragment;
import jp.co.zenratix.neplayer.spotify.view.fragment.SpotifyPlaylistFragment;
import jp.co.zenratix.neplayer.spotify.view.fragment.SpotifyRecentAlbumFragment;
import jp.co.zenratix.neplayer.spotify.view.fragment.SpotifySearchFragment;
import jp.co.zenratix.neplayer.type.StorageType;
import jp.co.zenratix.neplayer.util.Albums;
import jp.co.zenratix.neplayer.util.AppPreferenceManager;
import jp.co.zenratix.neplayer.util.Artists;
import jp.co.zenratix.neplayer.util.Category;
import jp.co.zenratix.neplayer.util.FileItem;
import jp.co.zenratix.neplayer.util.Format;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.NePlayerStorageInfo;
import jp.co.zenratix.neplayer.util.PlayContentEx;
import jp.co.zenratix.neplayer.util.Playlist;
import jp.co.zenratix.neplayer.util.SamplingrateItem;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * Takes the playlist-menu, music-menu and other-menu callbacks from its fragments. It answers each
 * one by opening another activity, swapping the child of the calling tab container, or starting a
 * service.
 */
public class SongSelectActivity extends SongListTabMenuActivity
        implements OnSongListPlaylistMenuListener, OnSongListMusicMenuListener, OnOtherMenuEventListener {

    /**
     * Static so it does not capture an outer instance; the activity it drives is passed in and
     * stored. Its public entry point is selectedQuickSettingItem, which either runs the item fully
     * or shows one error toast.
     */
    public static class QuickSettingActionHelper {
        /**
         * Result codes of selectedQuickSettingItemInternal: zero means the steps ran, and the two
         * negative values pick which toast showErrorMessage shows.
         */
        private static final int ERROR_DELETE_LOCATION = -1;
        private static final int ERROR_DELETE_MUSIC = -2;
        private static final int ERROR_SUCCESS = 0;

        /**
         * One deferred UI step: execute is called later with the live activity and fragment, and
         * run does the work with the values captured at lookup time.
         */
        private interface QuickFunction {
            void execute(SongSelectActivity activity, Fragment fragment);

            void run(SongSelectActivity activity, Fragment fragment, Object[] params);
        }

        /**
         * Binds a step's captured arguments at construction so that execute can forward them to
         * run. The anonymous subclasses then only need to cast params back to the type they
         * stored.
         */
        private abstract class QuickFunctionCallback implements QuickFunction {

            /**
             * Values resolved during lookup, such as a Playlist, Albums or FileItem, held until
             * the step runs; index 0 is the only slot any subclass reads.
             */
            private final Object[] mParams;

            public QuickFunctionCallback(final Object[] params) {
                mParams = params;
            }

            @Override
            public void execute(SongSelectActivity activity, Fragment fragment) {
                run(activity, fragment, mParams);
            }
        }

        /**
         * The activity whose tabs, storage selector and player this helper drives; fixed for the
         * helper's life.
         */
        private final SongSelectActivity mSongSelectActivity;

        public QuickSettingActionHelper(SongSelectActivity activity) {
            mSongSelectActivity = activity;
        }

        /**
         * Queues the tracks right after what is playing and confirms with a toast. It walks the
         * list from last to first, so the first track of the list is the final one inserted.
         */
        private void addNextMusic(final Context context, final Fragment fragment, final MediaBrowserHelper mediaBrowser, final QuickSettingItem quickSetting, final List<Music> musics) {
            for (int i = musics.size() - 1; i >= 0; i--) {
                mediaBrowser.insertMusic(musics.get(i));
            }
            Toast.makeText(context, context.getString(R.string.IDS_LBL_QUICK_SETTING_MESSAGE_NEXTPLAY), Toast.LENGTH_SHORT).show();
        }

        /**
         * Builds the play list for a tap of 1 from an underscore-joined id string, e.g. "5_7_9"
         * becomes ids 5, 7 and 9. It returns null when no track is found or the tap is not 1. Any
         * non-decimal part, including an empty one, throws NumberFormatException, which is not
         * caught here.
         */
        private PlayContentEx createPlayContent(final Context context, QuickSettingItem quickSettingItem, String ids) {
            String[] id_array = ids.split("_");
            final List<Long> idList = new ArrayList<>();
            for (String id_string :  id_array) {
                final long id = Long.parseLong(id_string, 10);
                idList.add(id);
            }
            List<Music> musics = MusicList.createMusicListWithIdList(context, idList);
            // A null or empty lookup means the stored tracks no longer exist; the caller turns
            // this null into ERROR_DELETE_MUSIC.
            if (musics == null) return null;
            if (musics.isEmpty()) return null;
            if (quickSettingItem.getTap() == 1) {
                Music start_music = musics.get(0);
                // With shuffle on, playback starts from a random track instead of the first. The
                // seed is the current time and nextInt(size) gives 0..size-1, so for 4 tracks the
                // index is 0 to 3.
                if (quickSettingItem.isShuffle()) {
                    final Random random = new Random(new Date().getTime());
                    final int rand = random.nextInt(musics.size());
                    start_music = musics.get(rand);
                }
                // The repeat switch below writes to preferences as a side effect of building
                // content, even though the music is only selected later. Repeat 0 maps to play
                // mode 0, 1 to 2 and 2 to 1; any other value leaves the stored play mode as it
                // was.
                final PlayContentEx content = new PlayContentEx(musics, start_music);
                // map the repeat setting to the player's play mode
                switch (quickSettingItem.getRepeat()) {
                    case 0: {
                        AppPreferenceManager.sharedManager(context).setPlayMode(0);
                    }
                    break;
                    case 1:  {
                        AppPreferenceManager.sharedManager(context).setPlayMode(2);
                    }
                    break;
                    case 2: {
                        AppPreferenceManager.sharedManager(context).setPlayMode(1);
                    }
                    break;
                }
                return content;
            }
            return null;
        }

        /**
         * Same id parsing as createPlayContent, but for a tap of 2: it returns the resolved tracks
         * whatever the shuffle or repeat settings, or null when none remain.
         */
        private List<Music> getNextMusicList(Context context, Fragment fragment, MediaBrowserHelper mediaBrowser, QuickSettingItem quickSettingItem, String ids) {
            String[] id_array = ids.split("_");
            List<Long> idList = new ArrayList<>();
            for (String id_string :  id_array) {
                long id = Long.parseLong(id_string, 10);
                idList.add(id);
            }
            List<Music> musics = MusicList.createMusicListWithIdList(context, idList);
            if (musics == null) return null;
            if (musics.isEmpty()) return null;
            return musics;
        }

        /**
         * Puts a fresh local-library fragment into the tab container of the given fragment. It is
         * always the first queued step, so later steps build on top of the library.
         */
        private void selectLibrary(Fragment fragment, boolean isSelectedQuickLocation) {
            final TabContainerFragment containerFragment = mSongSelectActivity.getTabFragment(fragment);
            final Fragment libraryFragment = LibraryFragment.newInstance("TYPE_LOCAL_LIBRARY");
            // The third argument is the inverse of isSelectedQuickLocation, so coming from the
            // quick location passes false there.
            containerFragment.replaceFragment(libraryFragment, LibraryFragment.TAG, !isSelectedQuickLocation, false);
        }

        /**
         * A null content means nothing to play and nothing is changed. Otherwise the item's
         * shuffle, equalizer and USB flags are written to preferences before the player is stopped
         * and the new content handed to the activity.
         */
        private void selectMusic(final Context context, final Fragment fragment, final MediaBrowserHelper mediaBrowser, final QuickSettingItem quickSettingItem, final PlayContentEx content) {
            if (content == null) return;
            AppPreferenceManager.sharedManager(context).setRandomMode(quickSettingItem.isShuffle());
            AppPreferenceManager.sharedManager(context).setEqualizerEnabled(quickSettingItem.isEqualizer());
            AppPreferenceManager.sharedManager(context).setUSBDriverMode(quickSettingItem.isUSB());
            mediaBrowser.stop();
            mSongSelectActivity.selectMusic(fragment, content);
        }

        /**
         * Checks every part of the location before touching the UI. Each resolved level adds a
         * QuickFunction, and any failed lookup returns at once with nothing run. Only when error
         * ends as ERROR_SUCCESS are the queued steps run in order, followed by playback if content
         * was built. Tap 0 navigates only, tap 1 navigates and plays the stored ids, and tap 2
         * inserts the stored ids as next tracks.
         */
        private int selectedQuickSettingItemInternal(Fragment fragment, MediaBrowserHelper mediaBrowser, QuickSettingItem quickSettingItem, boolean isSelectedQuickLocation) {
            final Context context = mSongSelectActivity;
            // Layout: [0] storage, [1] menu type, then ids per level, and for music items a final
            // underscore-joined id list. For example "X/ALBUM/12/5_7" gives four parts.
            String[] location_list = quickSettingItem.getLocation().split("/");
            // split drops trailing empty strings, so the length is 0 only when the location is
            // made of slashes alone.
            if (location_list.length == 0) return ERROR_DELETE_LOCATION;
            List<QuickFunction> functions = new ArrayList<>();
            PlayContentEx content = null;
            // Starts as a failure: a path that never sets success, such as a tap of 1 with no id
            // segment, ends with the delete-location toast and runs nothing.
            int error = ERROR_DELETE_LOCATION;
            // Storage code converted for the media store queries below; the raw value is still
            // passed to selectStorageTab.
            final int storageType = StorageType.convMediaStoreStorageType(quickSettingItem.getStorageType());
            // Tap 2 skips navigation entirely: the final location part is taken as the id list,
            // whatever the menu type.
            if (quickSettingItem.getTap() == 2) {
                // Inserting next needs something already playing; without it only an informational
                // toast is shown and success is returned, so no error toast follows.
                if (mediaBrowser.getCurrentMusic() != null) {
                    final List<Music> musics = getNextMusicList(context, fragment, mediaBrowser, quickSettingItem, location_list[location_list.length - 1]);
                    if (musics != null) {
                        addNextMusic(context, fragment, mediaBrowser, quickSettingItem, musics);
                        return ERROR_SUCCESS;
                    } else {
                        return ERROR_DELETE_MUSIC;
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.IDS_LBL_HOME_QUICK_NOT_ADD_NEXTPLAY), Toast.LENGTH_SHORT).show();
                    return ERROR_SUCCESS;
                }
            }
            final String storage_type = location_list[0];
            // First queued step: open the library and select the item's storage tab. The boolean
            // is boxed into params and unboxed in run.
            functions.add(new QuickFunctionCallback(new Object[] { isSelectedQuickLocation }) {
                @Override
                public void run(SongSelectActivity activity, Fragment fragment, Object[] params) {
                    final boolean mSelectedQuickLocation = (Boolean)params[0];
                    selectLibrary(fragment, mSelectedQuickLocation);
                    activity.selectStorageTab(quickSettingItem.getStorageType(), false);
                }
            });
            // A location with only a storage part opens the library and storage tab, and succeeds
            // only for tap 0.
            if (location_list.length > 1) {
                final String menuType = location_list[1];
                // ジャンルとフォーマットを除いてメニューを選択しておく
                if (!"GENRE".equals(menuType) && !"FORMAT".equals(menuType)) {
                    functions.add(new QuickFunctionCallback(new Object[] {}) {
                        @Override
                        public void run(SongSelectActivity activity, Fragment fragment, Object[] params) {
                            activity.onSelectedSubMenu(fragment, menuType, false);
                        }
                    });
                }
                // Each menu branch below follows one pattern: with no id part, only tap 0
                // succeeds; an id that no longer resolves returns ERROR_DELETE_LOCATION; a
                // following id list with tap 1 builds content or returns ERROR_DELETE_MUSIC.
                if ("PLAYLIST".equals(menuType)) {
                    if (location_list.length <= 2) {
                        if (quickSettingItem.getTap() == 0) {
                            error = ERROR_SUCCESS;
                        }
                    } else {
                        // Integer.parseInt throws on a non-numeric id part; no check guards it
                        // here.
                        final int id = Integer.parseInt(location_list[2], 10);
                        final Playlist playlist = PlaylistList.getPlaylistById(context, id);
                        if (playlist != null) {
                            functions.add(new QuickFunctionCallback(new Object[] { playlist }) {
                                @Override
                                public void run(SongSelectActivity activity, Fragment fragment, Object[] params) {
                                    activity.selectPlaylist(fragment, (Playlist)params[0]);
                                }
                            });
                        } else {
                            return ERROR_DELETE_LOCATION;
                        }
                        // Tap 1 with an id list at [3] plays from this playlist; tap 1 without one
                        // leaves error as the delete-location failure.
                        if (location_list.length > 3 && quickSettingItem.getTap() == 1) {
                            content = createPlayContent(context, quickSettingItem, location_list[3]);
                            if (content == null) {
                                return ERROR_DELETE_MUSIC;
                            }
                            error = ERROR_SUCCESS;
                        } else if (quickSettingItem.getTap() == 0) {
                            error = ERROR_SUCCESS;
                        }
                    }
                } else if ("ALBUM".equals(menuType)) {
                    // Same pattern as the playlist branch, with the album looked up in the
                    // converted storage type.
                    if (location_list.length <= 2) {
                        if (quickSettingItem.getTap() == 0) {
                            error = ERROR_SUCCESS;
                        }
                    } else {
                        final int id = Integer.parseInt(location_list[2], 10);
                        final Albums album = AlbumsList.getAlbumById(context, storageType, id);
                        if (album != null) {
                            functions.add(new QuickFunctionCallback(new Object[] { album }) {
                                @Override
                                public void run(SongSelectActivity activity, Fragment fragment, Object[] params) {
                                    activity.selectAlbum(fragment, (Albums)params[0]);
                                }
                            });
                        } else {
                            return ERROR_DELETE_LOCATION;
                        }
                        if (location_list.length > 3 && quickSettingItem.getTap() == 1) {
                            content = createPlayContent(context, quickSettingItem, location_list[3]);
                            if (content == null) {
                                return ERROR_DELETE_MUSIC;
                            }
                            error = ERROR_SUCCESS;
                        } else if (quickSettingItem.getTap() == 0) {
                            error = ERROR_SUCCESS;
                        }
                    }
                } else if ("GENRE".equals(menuType)) {
                    // Genres nest deeper: [2] genre, [3] artist, [4] album, [5] track ids. Every
                    // level present must resolve or the whole item fails.
                    if (location_list.length <= 2) {
                        if (quickSettingItem.getTap() == 0) {
                            error = ERROR_SUCCESS;
                        }
                    } else {
                        final int genreId = Integer.parseInt(location_list[2], 10);
                        final Category genre = CategoryList.getGenreById(context, genreId);
                        if (genre != null) {
                            // The submenu step was skipped for genres, so this step builds the
                            // genre fragment itself and reselects the storage tab after the
                            // replace.
                            functions.add(new QuickFunctionCallback(new Object[] { genre }) {
                                @Override
                                public void run(SongSelectActivity activity, Fragment fragment, Object[] params) {
                                    final Category category = (Category)params[0];
                                    final TabContainerFragment containerFragment = activity.getTabFragment(fragment);
                                    final GenreFragment genreFragment = GenreFragment.newInstance(category.getGenre_id());
                                    containerFragment.replaceFragment(genreFragment, GenreFragment.TAG, true, true);
                                    activity.selectStorageTab(quickSettingItem.getStorageType(), false);
                                }
                            });
                        } else {
                            return ERROR_DELETE_LOCATION;
                        }
                        // With only a genre id, tap 0 succeeds and tap 1 fails, since there is no
                        // id list to play.
                        if (location_list.length <= 3) {
                            if (quickSettingItem.getTap() == 0) {
                                error = ERROR_SUCCESS;
                            }
                        } else {
                            final int artist_id = Integer.parseInt(location_list[3], 10);
                            final Artists artists = ArtistsList.getArtistById(context, storageType, artist_id);
                            if (artists != null) {
                                functions.add(new QuickFunctionCallback(new Object[] { artists }) {
                                    @Override
                                    public void run(SongSelectActivity activity, Fragment fragment, Object[] params) {
                                        activity.selectArtist(fragment, (Artists) params[0]);
                                    }
                                });
                            } else {
                                return ERROR_DELETE_LOCATION;
                            }
                            // Album at [4] is looked up without tying it to the artist at [3],
                            // unlike the ARTIST branch.
                            if (location_list.length <= 4) {
                                if (quickSettingItem.getTap() == 0) {
                                    error = ERROR_SUCCESS;
                                }
                            } else {
                                final int album_id = Integer.parseInt(location_list[4], 10);
                                final Albums albums = AlbumsList.getAlbumById(context, storageType, album_id);
                                if (albums != null) {
                                    functions.add(new QuickFunctionCallback(new Object[] { albums }) {
                                        @Override
                                        public void run(SongSelectActivity activity, Fragment fragment, Object[] params) {
                                            activity.selectAlbum(fragment, (Albums)params[0]);
                                        }
                                    });
                                } else {
                                    return ERROR_DELETE_LOCATION;
                                }
                                // For a genre path the id list sits at [5], e.g.
                                // "X/GENRE/3/8/12/5_7" plays tracks 5 and 7.
                                if (location_list.length > 5 && quickSettingItem.getTap() == 1) {
                                    content = createPlayContent(context, quickSettingItem, location_list[5]);
                                    if (content == null) {
                                        return ERROR_DELETE_MUSIC;
                                    }
                                    error = ERROR_SUCCESS;
                                } else if (quickSettingItem.getTap() == 0) {
                                    error = ERROR_SUCCESS;
                                }
                            }
                        }
                    }
                } else if ("FORMAT".equals(menuType)) {
                    if (location_list.length <= 2) {
                        if (quickSettingItem.getTap() == 0) {
                            error = ERROR_SUCCESS;
                        }
                    } else {
                        // Formats, like genres, get no submenu step and open their fragment
                        // directly from the resolved Format's type.
                        final int formatId = Integer.parseInt(location_list[2], 10);
                        final Format format = FormatList.getFormatById(context, formatId);
                        if (format != null) {
                            functions.add(new QuickFunctionCallback(new Object[] { format }) {
                                @Override
                                public void run(SongSelectActivity activity, Fragment fragment, Object[] params) {
                                    final Format format = (Format)params[0];
                                    final TabContainerFragment containerFragment = activity.getTabFragment(fragment);
                                    final FormatFragment formatFragment = FormatFragment.newInstance(format.getType());
                                    containerFragment.replaceFragment(formatFragment, FormatFragment.TAG, true, true);
                                    activity.selectStorageTab(quickSettingItem.getStorageType(), false);
                                }
                            });
                        } else {
                            return ERROR_DELETE_LOCATION;
                        }
                        if (location_list.length > 3 && quickSettingItem.getTap() == 1) {
                            content = createPlayContent(context, quickSettingItem, location_list[3]);
                            if (content == null) {
                                return ERROR_DELETE_MUSIC;
                            }
                            error = ERROR_SUCCESS;
                        } else if (quickSettingItem.getTap() == 0) {
                            error = ERROR_SUCCESS;
                        }
                    }
                } else if ("ARTIST".equals(menuType)) {
                    if (location_list.length <= 2) {
                        if (quickSettingItem.getTap() == 0) {
                            error = ERROR_SUCCESS;
                        }
                    } else {
                        // Artist paths are [2] artist, [3] album, [4] track ids.
                        final int id = Integer.parseInt(location_list[2], 10);
                        final Artists artists = ArtistsList.getArtistById(context, storageType, id);
                        if (artists != null) {
                            functions.add(new QuickFunctionCallback(new Object[] { artists }) {
                                @Override
                                public void run(SongSelectActivity activity, Fragment fragment, Object[] params) {
                                    activity.selectArtist(fragment, (Artists) params[0]);
                                }
                            });
                        } else {
                            return ERROR_DELETE_LOCATION;
                        }
                        if (location_list.length <= 3) {
                            if (quickSettingItem.getTap() == 0) {
                                error = ERROR_SUCCESS;
                            }
                        } else {
                            final int album_id = Integer.parseInt(location_list[3], 10);
                            // The album must match both its id and the resolved artist's id, so an
                            // album whose artist link changed counts as a deleted location.
                            final Albums albums = AlbumsList.getAlbumArtistById(context, storageType, album_id, artists.getArtist_id());
                            if (albums != null) {
                                functions.add(new QuickFunctionCallback(new Object[] { albums }) {
                                    @Override
                                    public void run(SongSelectActivity activity, Fragment fragment, Object[] params) {
                                        activity.selectAlbum(fragment, (Albums)params[0]);
                                    }
                                });
                            } else {
                                return ERROR_DELETE_LOCATION;
                            }
                            if (location_list.length > 4 && quickSettingItem.getTap() == 1) {
                                content = createPlayContent(context, quickSettingItem, location_list[4]);
                                if (content == null) {
                                    return ERROR_DELETE_MUSIC;
                                }
                                error = ERROR_SUCCESS;
                            } else if (quickSettingItem.getTap() == 0) {
                                error = ERROR_SUCCESS;
                            }
                        }
                    }
                } else if ("MUSIC".equals(menuType)) {
                    // Track-list menus have no entity level: [2] holds the id list directly, and
                    // only tap 1 with that part or tap 0 succeeds.
                    if (location_list.length > 2 && quickSettingItem.getTap() == 1) {
                        content = createPlayContent(context, quickSettingItem, location_list[2]);
                        if (content == null) {
                            return ERROR_DELETE_MUSIC;
                        }
                        error = ERROR_SUCCESS;
                    } else if (quickSettingItem.getTap() == 0) {
                        error = ERROR_SUCCESS;
                    }
                } else if ("FAVORITE".equals(menuType)) {
                    if (location_list.length > 2 && quickSettingItem.getTap() == 1) {
                        content = createPlayContent(context, quickSettingItem, location_list[2]);
                        if (content == null) {
                            return ERROR_DELETE_MUSIC;
                        }
                        error = ERROR_SUCCESS;
                    } else if (quickSettingItem.getTap() == 0) {
                        error = ERROR_SUCCESS;
                    }
                } else if ("RECENTLY".equals(menuType)) {
                    if (location_list.length > 2 && quickSettingItem.getTap() == 1) {
                        content = createPlayContent(context, quickSettingItem, location_list[2]);
                        if (content == null) {
                            return ERROR_DELETE_MUSIC;
                        }
                        error = ERROR_SUCCESS;
                    } else if (quickSettingItem.getTap() == 0) {
                        error = ERROR_SUCCESS;
                    }
                } else if ("SAMPLINGRATE".equals(menuType)) {
                    // Sampling-rate paths are [2] "rate_channel", [3] album, [4] track ids.
                    if (location_list.length <= 2) {
                        if (quickSettingItem.getTap() == 0) {
                            error = ERROR_SUCCESS;
                        }
                    } else {
                        // The group must split into exactly two parts, rate first and channel
                        // second; for example "44100_2" gives rate 44100 and channel 2.
                        final String[] sampling_info = location_list[2].split("_");
                        if (sampling_info.length != 2) return ERROR_DELETE_LOCATION;
                        final int channel = Integer.parseInt(sampling_info[1], 10);
                        final int rate = Integer.parseInt(sampling_info[0], 10);
                        // The two numbers are combined into the group id that the sampling-rate
                        // lookup expects.
                        final int id = NeMediaStore.Audio.createSamplingrateGroup(channel, rate);
                        final SamplingrateItem samplingrateItem = SamplingrateList.getSamplingrateById(context, storageType, id);
                        if (samplingrateItem != null) {
                            functions.add(new QuickFunctionCallback(new Object[] { samplingrateItem }) {
                                @Override
                                public void run(SongSelectActivity activity, Fragment fragment, Object[] params) {
                                    activity.selectSamplingrate(fragment, (SamplingrateItem)params[0]);
                                }
                            });
                        } else {
                            return ERROR_DELETE_LOCATION;
                        }
                        if (location_list.length <= 3) {
                            if (quickSettingItem.getTap() == 0) {
                                error = ERROR_SUCCESS;
                            }
                        } else {
                            final int album_id = Integer.parseInt(location_list[3], 10);
                            final Albums albums = AlbumsList.getAlbumById(context, storageType, album_id);
                            if (albums != null) {
                                functions.add(new QuickFunctionCallback(new Object[] { albums }) {
                                    @Override
                                    public void run(SongSelectActivity activity, Fragment fragment, Object[] params) {
                                        activity.selectAlbum(fragment, (Albums)params[0]);
                                    }
                                });
                            } else {
                                return ERROR_DELETE_LOCATION;
                            }
                            if (location_list.length > 4 && quickSettingItem.getTap() == 1) {
                                content = createPlayContent(context, quickSettingItem, location_list[4]);
                                if (content == null) {
                                    return ERROR_DELETE_MUSIC;
                                }
                                error = ERROR_SUCCESS;
                            } else if (quickSettingItem.getTap() == 0) {
                                error = ERROR_SUCCESS;
                            }
                        }
                    }
                } else if ("FOLDER".equals(menuType)) {
                    // Folder paths are resolved against the storage root on disk rather than
                    // through ids: each part from [2] on is one directory name below the root.
                    final NePlayerApplication app = (NePlayerApplication)mSongSelectActivity.getApplication();
                    String rootPath = app.getStoragePath(quickSettingItem.getStorageType());
                    File current = new File(rootPath);
                    // For a music item the final part is the id list, not a directory, so the walk
                    // stops one part early. For "X/FOLDER/A/B/5_7" the walk covers A and A/B, and
                    // "5_7" is played.
                    int max_loop = location_list.length;
                    // the last element holds the music ids when the item points to music
                    if (quickSettingItem.isMusic()) {
                        max_loop--;
                    }
                    // Each level must exist both in the file-item index and on disk. One step is
                    // queued per level, so the folder view opens level by level down to the
                    // target.
                    for (int i = 2; i < max_loop; i++) {
                        current = new File(current, location_list[i]);
                        final FileItem fileItem = FileItemList.getFileItemFromPath(context, storageType, current.getPath());
                        if (fileItem == null) {
                            return ERROR_DELETE_LOCATION;
                        }
                        File item = new File(fileItem.getPath());
                        if (item.exists() == false) {
                            return ERROR_DELETE_LOCATION;
                        }
                        // Steps are queued in walk order, from the shallowest folder to the
                        // deepest.
                        functions.add(new QuickFunctionCallback(new Object[] { fileItem }) {
                            @Override
                            public void run(SongSelectActivity activity, Fragment fragment, Object[] params) {
                                activity.selectFileItem(fragment, (FileItem)params[0]);
                            }
                        });
                    }
                    // max_loop is below the length only for music items, so only those can build
                    // content.
                    if (quickSettingItem.getTap() == 1 && max_loop < location_list.length) {
                        content = createPlayContent(context, quickSettingItem, location_list[max_loop]);
                        if (content == null) {
                            return ERROR_DELETE_MUSIC;
                        }
                    }
                    // Unlike the other branches, a resolved folder path succeeds for every tap,
                    // including tap 1 on a non-music item, which navigates without playing.
                    error = ERROR_SUCCESS;
                }
            } else {
                // A menu type not matched above, for example "SEARCH", has no lookups, so only tap
                // 0 succeeds, after the library and submenu steps.
                if (quickSettingItem.getTap() == 0) {
                    error = ERROR_SUCCESS;
                }
            }
            // Steps run only now, in insertion order: library and storage tab, submenu, then each
            // entity level. A failure found earlier never leaves the UI half navigated.
            if (error == ERROR_SUCCESS) {
                for (QuickFunction function : functions) {
                    function.execute(mSongSelectActivity, fragment);
                }
                // Playback comes last so the track starts after the matching list is on screen.
                if (content != null) {
                    selectMusic(context, fragment, mediaBrowser, quickSettingItem, content);
                }
            }
            return error;
        }

        /**
         * Any non-success code other than ERROR_DELETE_MUSIC, including ERROR_DELETE_LOCATION,
         * shows the location-deleted message.
         */
        private void showErrorMessage(final Context context, int error) {
            if (error == ERROR_DELETE_MUSIC) {
                Toast.makeText(context, context.getString(R.string.IDS_LBL_HOME_QUICK_DELET_MUSIC), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.IDS_LBL_HOME_QUICK_DELETE), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Runs the item and reports a failure with a single toast; a success, including the
         * "nothing playing" case for tap 2, shows nothing more.
         */
        public void selectedQuickSettingItem(Fragment fragment, MediaBrowserHelper mediaBrowser, QuickSettingItem quickSettingItem, boolean isSelectedQuickLocation) {
            int error = selectedQuickSettingItemInternal(fragment, mediaBrowser, quickSettingItem, isSelectedQuickLocation);
            if (error != ERROR_SUCCESS) {
                showErrorMessage(mSongSelectActivity, error);
            }
        }
    }

    /**
     * Request code for LibraryActivity; an OK result rebuilds the menu.
     */
    private static final int REQUEST_OTHER = 200;
    /**
     * Intent extra that, when true on a fresh start, asks for the review dialog.
     */
    public static final String INTENT_TAG_REVIEW = "INTENT_TAG_REVIEW";
    /**
     * Target request code given to the review dialog, so onResultDialogFragment can tell its
     * results apart from those passed to the superclass.
     */
    private static final int REQUEST_REVIEW = 201;
    /**
     * Tag of the tab container that started the last delete, saved across recreation so the
     * service result can reach the right container.
     */
    private String mTabContainerTagForFileService;
    /**
     * Exists only between onResume and onPause, so results are received only while the screen is
     * in front.
     */
    private FileServiceReceiver mFileServiceReceiver;
    /**
     * Hands FileService progress and completion to the fragment shown in the container that
     * started the action.
     */
    private final FileServiceReceiver.OnFileServiceResponseListener listenerReceive = new FileServiceReceiver.OnFileServiceResponseListener() {
        @Override
        public void onEndedTask(String mode, int action_num) {
            final FragmentManager fm = getSupportFragmentManager();
            // Finds the container by the tag stored in deleteMusic, then only its current child
            // fragment is notified.
            final TabContainerFragment container = (TabContainerFragment)fm.findFragmentByTag(mTabContainerTagForFileService);
            final Fragment current = container.getContainerFragment();
            if (current instanceof SelectMusicBaseFragment) {
                ((SelectMusicBaseFragment)current).onEndedTask();
            } else if (current instanceof FileItemFragment) {
                ((FileItemFragment)current).onEndedTask();
            }
            ((NePlayerApplication)getApplication()).setFileActionEndStatus(mode, false);
            // The end status is cleared above so onResume does not refresh a second time;
            // action_num fills the count placeholder of the message.
            String message = String.format(Locale.getDefault(), getString(R.string.msg_delete_data), action_num);
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onUpdateProgressValue(int value) {
            final FragmentManager fm = getSupportFragmentManager();
            final TabContainerFragment container = (TabContainerFragment)fm.findFragmentByTag(mTabContainerTagForFileService);
            final Fragment current = container.getContainerFragment();
            if (current instanceof SelectMusicBaseFragment) {
                ((SelectMusicBaseFragment)current).onUpdateProgressValue(value);
            }
        }
    };
    /**
     * Created in onCreate and cleared in onDestroy; quick-setting selections go through it.
     */
    private QuickSettingActionHelper mQuickSettingActionHelper;

    @Override
    public void addPlayList(final Fragment fragment, final Music music) {
        // The music and storage type travel as extras; AppendPlaylistActivity is started without a
        // result.
        Intent intent = new Intent(getApplicationContext(), AppendPlaylistActivity.class);
        intent.putExtra("PARAM_MUSIC", music);
        String storageType = getCurrentStorageType(fragment);
        intent.putExtra("PARAM_STORAGE_TYPE", storageType);
        startActivity(intent);
    }

    @Override
    public void appendPlayList(final Fragment fragment, final Playlist playlist) {
        // Opens the playlist editor in edit mode 1 for this playlist's name and id.
        Intent intent = new Intent(this, EditPlaylistActivity.class);
        intent.putExtra("PARAM_EDITMODE", 1);
        intent.putExtra("PARAM_PLAYLISTNAME", playlist.getPlaylist());
        intent.putExtra("PARAM_PLAYLIST_ID", playlist.getID());
        String storageType = getCurrentStorageType(null);
        intent.putExtra("PARAM_STORAGE_TYPE", storageType);
        startActivity(intent);
    }

    @Override
    public void changeFavoriteMusic(final Fragment fragment, final Music music) {
        // Toggles the favorite flag: any value above zero becomes 0 and zero or less becomes 1,
        // e.g. 3 gives 0.
        int favorite = music.getFavorite();
        FavoriteHelper.changeFavoriteMusic(getApplicationContext(), music.getID(), ((favorite > 0) ? 0 : 1));
    }

    @Override
    public void copyMusic(final Fragment fragment, final Music music) {
        // A one-item list, since the destination screen takes a list of music.
        ArrayList<Music> mList = new ArrayList<Music>();
        mList.add(music);
        Intent intent = new Intent(getApplicationContext(), SelectDistinationActivity.class);
        final String storageType = getCurrentStorageType(fragment);
        intent.putExtra("SelectDistinationIntentTag_StorageType", storageType);
        intent.putExtra("SelectDistinationIntentTag_ActionType", "COPY");
        intent.putExtra("SelectDistinationIntentTag_MusicList", mList);
        startActivity(intent);
    }

    @Override
    public void createPlayList(final Fragment fragment) {
    }

    @Override
    public void deleteMusic(final Fragment fragment, final Music music) {
        // The container tag is kept so that the listener and onResume can refresh this container
        // when the delete ends.
        final TabContainerFragment containerFragment = getTabFragment(fragment);
        mTabContainerTagForFileService = containerFragment.getTag();
        final NePlayerApplication app = (NePlayerApplication)getApplication();
        final NePlayerStorageInfo keeper = app.getAllStorageInfo();
        // The end flag is reset before the service starts, so a finish reported later is not
        // confused with an earlier one.
        app.setFileActionEndStatus("DELETE", false);
        List<Music> mList = new ArrayList<>();
        mList.add(music);
        String storage_type = getCurrentStorageType(null);
        // The service gets the storage type, one track and every storage's info; the second
        // argument is null.
        FileService.FileServiceParams params = new FileService.FileServiceParams(storage_type, null, mList, keeper);
        Intent intent = new Intent(getApplicationContext(), FileService.class);
        intent.putExtra("FileService.IntentTag.Mode", "DELETE");
        intent.putExtra("FileService.IntentTag.Params", params);
        startService(intent);
    }

    @Override
    public void deletePlayList(final Fragment fragment, final Playlist playlist) {
    }

    @Override
    public String getCalledFragmentTag() {
        return "";
    }

    @Override
    public String getIgnoreMenu(Fragment fragment) {
        return null;
    }

    @Override
    public MediaBrowserHelper getMediaBrowserHelper() {
        return super.getMediaBrowserHelper();
    }

    @Override
    public boolean isHiddenCreatePlayListCell() {
        return false;
    }

    @Override
    public void moveMusic(final Fragment fragment, final Music music) {
        // Same flow as copyMusic with the action type "MOVE".
        ArrayList<Music> mList = new ArrayList<Music>();
        mList.add(music);
        Intent intent = new Intent(getApplicationContext(), SelectDistinationActivity.class);
        final String storageType = getCurrentStorageType(fragment);
        intent.putExtra("SelectDistinationIntentTag_StorageType", storageType);
        intent.putExtra("SelectDistinationIntentTag_ActionType", "MOVE");
        intent.putExtra("SelectDistinationIntentTag_MusicList", mList);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_OTHER is handled here; every other request code goes to the superclass.
        switch (requestCode) {
            case REQUEST_OTHER: {
                if (resultCode == RESULT_OK) {
                    // setupMenu is posted to the main looper so it runs after the result callback
                    // has returned.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            setupMenu();
                        }
                    });
                }
            }
            break;
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // The hook runs before the superclass pops the back stack.
        updateActionbar();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);

        // The move item is hidden on this screen.
        showMoveItem(false);

        // On recreation the delete container tag is restored and the review prompt is not shown
        // again.
        if (saveInstance != null) {
            mTabContainerTagForFileService = saveInstance.getString("mTabContainerTagForFileService");
        } else {
            mTabContainerTagForFileService = null;
            Intent intent = getIntent();
            // The review dialog is offered only when the launch intent asks for it;
            // showDialogIfNeeds decides whether it really appears.
            if (intent.getBooleanExtra(INTENT_TAG_REVIEW, false)) {
                ReviewDialogFragment fragment = ReviewDialogFragment.newInstance();
                fragment.showDialogIfNeeds(getSupportFragmentManager(), null, REQUEST_REVIEW);
            }
        }
        // Must exist before any quick-setting selection arrives.
        mQuickSettingActionHelper = new QuickSettingActionHelper(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);
        updateActionbar();
        return ret;
    }

    @Override
    protected void onDestroy() {
        // Dropped before teardown; the helper holds a reference to this activity.
        mQuickSettingActionHelper = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume. Broadcasts sent while paused are missed, which
        // is why onResume checks the end status.
        unregisterReceiver(mFileServiceReceiver);
        mFileServiceReceiver = null;

        super.onPause();
    }

    @Override
    public void onRequestEditMenu(Fragment fragment) {
        Intent intent = new Intent(getApplicationContext(), LibraryActivity.class);
        // Started for a result so that an OK from the library editor rebuilds the menu.
        startActivityForResult(intent, REQUEST_OTHER);
    }

    @Override
    public void onResultDialogFragment(CustomDialogFragment fragment, String tag, Bundle args, int which, Object bundle) {
        // The request code set with showDialogIfNeeds tells the review dialog apart from other
        // dialogs.
        int request = fragment.getTargetRequestCode();
        if (request == REQUEST_REVIEW) {
            switch (which) {
                case CustomDialogFragment.OK: {
                    int ret = (Integer)bundle;
                    // The bundle is unboxed to an Integer. A result of 11 opens the store page and
                    // stops future prompts, 13 only stops future prompts, and any other value
                    // changes nothing.
                    if (ret == 11) {
                        // A market-scheme URI for this package's store listing.
                        String url = "market://details?id=" + getPackageName();
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // Starting the view can fail when no activity handles the URI; the error
                        // is printed and the review prompt is still turned off.
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AppPreferenceManager pref = AppPreferenceManager.sharedManager(getApplicationContext());
                        pref.setIgnoreReviewDialog(true);
                    } else if (ret == 13) {
                        AppPreferenceManager pref = AppPreferenceManager.sharedManager(getApplicationContext());
                        pref.setIgnoreReviewDialog(true);
                    }
                }
                break;
            }
        } else {
            // Dialogs with any other request code go to the superclass.
            super.onResultDialogFragment(fragment, tag, args, which, bundle);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Covers a delete that ended while the receiver was unregistered: the container is
        // refreshed and the flag cleared, so the same end is not handled twice.
        final boolean delete_finished = ((NePlayerApplication)getApplication()).isEndedFileAction("DELETE");
        if (delete_finished) {
            final FragmentManager fm = getSupportFragmentManager();
            final Fragment tagged = fm.findFragmentByTag(mTabContainerTagForFileService);
            // A missing tag or a fragment that is not a tab container yields null, and nothing is
            // refreshed.
            final Fragment fragment = (tagged instanceof TabContainerFragment) ? ((TabContainerFragment)tagged).getContainerFragment() : null;
            if (fragment instanceof SelectMusicBaseFragment) ((SelectMusicBaseFragment)fragment).onEndedTask();
            ((NePlayerApplication)getApplication()).setFileActionEndStatus("DELETE", false);
        }

        // A new receiver each time, with the same listener. Its action string must match what
        // FileService broadcasts.
        mFileServiceReceiver = new FileServiceReceiver(listenerReceive);
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.co.zenratix.neplayer.v2.FileServiceReceiver.Response");
        registerReceiver(mFileServiceReceiver, filter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate so a delete started before recreation still reaches its container.
        outState.putString("mTabContainerTagForFileService", mTabContainerTagForFileService);
    }

    @Override
    public void onSelectedQuickSettingItem(Fragment fragment, QuickSettingItem quickSettingItem, boolean isSelectedQuickLocation) {
        // Uses the activity's media browser so quick actions can stop, insert and play tracks.
        mQuickSettingActionHelper.selectedQuickSettingItem(fragment, getMediaBrowserHelper(), quickSettingItem, isSelectedQuickLocation);
    }

    @Override
    public void onSelectedSubMenu(Fragment fragment, String menuType, boolean isSelectedQuickLocation) {
        final TabContainerFragment containerFragment = getTabFragment(fragment);
        Fragment childFragment = null;
        String childFragmentTag = null;
        // The current storage type picks between the two streaming fragment sets and the local
        // one; the comparison ignores case.
        boolean isSpotify = "SPOTIFY".equalsIgnoreCase(getCurrentStorageType(null));
        boolean isApple = "APPLE".equalsIgnoreCase(getCurrentStorageType(null));
        // GENRE, FORMAT, SAMPLINGRATE, FAVORITE and FOLDER always open the local fragment,
        // whatever the storage type.
        if ("PLAYLIST".equals(menuType)) {
            if (isSpotify) {
                childFragment = SpotifyPlaylistFragment.newInstance();
                childFragmentTag = SpotifyPlaylistFragment.TAG;
            } else if (isApple) {
                childFragment = AppleMyPlaylistFragment.newInstance();
                childFragmentTag = AppleMyPlaylistFragment.TAG;
            } else {
                childFragment = PlaylistFragment.newInstance();
                childFragmentTag = PlaylistFragment.TAG;
            }
        } else if ("ALBUM".equals(menuType)) {
            if (isSpotify) {
                childFragment = SpotifyAlbumlistFragment.newInstance();
                childFragmentTag = SpotifyAlbumlistFragment.TAG;
            } else if (isApple) {
                childFragment = AppleMyAlbumsFragment.newInstance();
                childFragmentTag = AppleMyAlbumsFragment.TAG;
            } else {
                childFragment = AlbumFragment.newInstance(true);
                childFragmentTag = AlbumFragment.TAG;
            }
        } else if ("GENRE".equals(menuType)) {
            childFragment = GenreFragment.newInstance();
            childFragmentTag = GenreFragment.TAG;
        } else if ("FORMAT".equals(menuType)) {
            childFragment = FormatFragment.newInstance();
            childFragmentTag = FormatFragment.TAG;
        } else if ("ARTIST".equals(menuType)) {
            if (isSpotify) {
                childFragment = SpotifyArtistlistFragment.newInstance();
                childFragmentTag = SpotifyArtistlistFragment.TAG;
            } else if (isApple) {
                childFragment = AppleMyArtistsFragment.newInstance();
                childFragmentTag = AppleMyArtistsFragment.TAG;
            } else {
                childFragment = ArtistFragment.newInstance();
                childFragmentTag = ArtistFragment.TAG;
            }
        } else if ("MUSIC".equals(menuType)) {
            if (isSpotify) {
                childFragment = SpotifyMySongListFragment.newInstance();
                childFragmentTag = SpotifyMySongListFragment.TAG;
            } else if (isApple) {
                childFragment = AppleMySongsFragment.newInstance();
                childFragmentTag = AppleMySongsFragment.TAG;
            } else {
                childFragment = MusicFragment.newInstance();
                childFragmentTag = MusicFragment.TAG;
            }
        } else if ("SAMPLINGRATE".equals(menuType)) {
            childFragment = SamplingrateFragment.newInstance();
            childFragmentTag = SamplingrateFragment.TAG;
        } else if ("FAVORITE".equals(menuType)) {
            childFragment = FavoriteMusicFragment.newInstance();
            childFragmentTag = FavoriteMusicFragment.TAG;
        } else if ("RECENTLY".equals(menuType)) {
            if (isSpotify) {
                childFragment = SpotifyRecentAlbumFragment.newInstance();
                childFragmentTag = SpotifyRecentAlbumFragment.TAG;
            } else {
                childFragment = RecentlyMusicFragment.newInstance();
                childFragmentTag = RecentlyMusicFragment.TAG;
            }
        } else if ("SEARCH".equals(menuType)) {
            // SEARCH opens the SPOTIFY search for every storage type other than APPLE.
            if (isApple) {
                childFragment = AppleSearchFragment.newInstance();
                childFragmentTag = AppleSearchFragment.TAG;
            } else {
                childFragment = SpotifySearchFragment.newInstance();
                childFragmentTag = SpotifySearchFragment.TAG;
            }
        } else if ("FOLDER".equals(menuType)) {
            // Folder browsing starts with a null path; both flags are false.
            childFragment = FileItemFragment.newInstance(null, false, false);
            childFragmentTag = FileItemFragment.TAG;
        } else if ("APPLE_FORYOU".equals(menuType)) {
            childFragment = AppleForYouFragment.newInstance();
            childFragmentTag = AppleForYouFragment.TAG;
        } else if ("STREAMING_SPOTIFY".equals(menuType)) {
            childFragment = LibraryFragment.newInstance("TYPE_SPOTIFY");
            childFragmentTag = LibraryFragment.TAG;
        } else if ("STREAMING_APPLE".equals(menuType)) {
            childFragment = LibraryFragment.newInstance("TYPE_APPLE_MUSIC");
            childFragmentTag = LibraryFragment.TAG;
        } else if ("QUICK".equals(menuType)) {
            childFragment = QuickSettingListFragment.newInstance();
            childFragmentTag = QuickSettingListFragment.TAG;
        } else if ("QUICK_SETTING".equals(menuType)) {
            // QUICK_SETTING opens its own activity and returns, so the container is left as it
            // was.
            Intent intent = new Intent(this, QuickSettingActivity.class);
            startActivity(intent);
            return;
        } else {
            // Any other menu string is a caller error and is thrown rather than ignored.
            throw new IllegalArgumentException("invalid menu type.");
        }
        // From a quick location the child replaces the current one with both flags false; a normal
        // menu selection passes true for both.
        if (isSelectedQuickLocation) {
            containerFragment.replaceFragment(childFragment, childFragmentTag, false, false);
        } else {
            containerFragment.replaceFragment(childFragment, childFragmentTag, true, true);
        }
    }

    @Override
    public void shareMusic(final Fragment fragment, final Music music, final ResolveInfo ri) {
        // The track's URL is used as a local file path, and the share goes straight to the chosen
        // app's package and class.
        File file = new File(music.getUrl());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/octet-stream");
        intent.setClassName(getPackageName(ri), getClassName(ri));

        Uri mSettingUri;
        // Below Android N a plain file URI is sent; from N on a content URI from FileProvider is
        // used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mSettingUri = Uri.fromFile(file);
        } else {
            // The authority must match the FileProvider declared in the manifest, or getUriForFile
            // throws IllegalArgumentException.
            mSettingUri = FileProvider.getUriForFile(this, "jp.co.zenratix.neplayer_ver2.fileprovider", file);
        }
        intent.putExtra(Intent.EXTRA_STREAM, mSettingUri);
        startActivity(intent);
    }

    @Override
    public void sortPlayList(Fragment fragment, Playlist playlist) {
        // The ordering screen gets the playlist's name and id plus the current storage path, type
        // and playlist device info.
        Intent intent = new Intent(this, OrderPlaylistActivity.class);
        intent.putExtra("PARAM_PLAYLISTNAME", playlist.getPlaylist());
        intent.putExtra("PARAM_PLAYLIST_ID", playlist.getID());
        intent.putExtra("PARAM_STORAGE_PATH", getCurrentStoragePath(null));
        intent.putExtra("PARAM_STORAGE_TYPE", getCurrentStorageType(null));
        intent.putExtra("PARAM_STORAGE_DEVICE", getCurrentPlaylistDeviceInfo(null));
        startActivity(intent);
    }

    /**
     * Called from onBackPressed and onCreateOptionsMenu; empty here, so a subclass can refresh its
     * action bar.
     */
    protected void updateActionbar() {
    }
}
