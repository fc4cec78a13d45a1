/*
 * Catalog of menu keys for the library, the streaming services and the navigation pages, plus
 * lookups that turn a key into a drawable, a list icon or a label, and a fragment TAG back into a
 * key. The icon and label lookups are chains of equals tests that throw IllegalArgumentException
 * on a null or unknown key, and each covers a different set of keys. The only mutable state is the
 * static DEFAULT_MENU_ORDER. setDefaultMenuOrder replaces it and getMenuListWithoutList reads it,
 * so the order set last governs every later call.
 */
package jp.co.zenratix.neplayer.type;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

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
import jp.co.zenratix.neplayer.fragment.HomeFragment;
import jp.co.zenratix.neplayer.fragment.LibraryFragment;
import jp.co.zenratix.neplayer.fragment.MusicFragment;
import jp.co.zenratix.neplayer.fragment.OtherFragment;
import jp.co.zenratix.neplayer.fragment.PlaylistFragment;
import jp.co.zenratix.neplayer.fragment.RecentlyMusicFragment;
import jp.co.zenratix.neplayer.fragment.SamplingrateFragment;
import jp.co.zenratix.neplayer.fragment.StreamingFragment;
import jp.co.zenratix.neplayer.quick.QuickSettingListFragment;
import jp.co.zenratix.neplayer.spotify.view.fragment.SpotifyAlbumlistFragment;
import jp.co.zenratix.neplayer.spotify.view.fragment.SpotifyArtistlistFragment;
import jp.co.zenratix.neplayer.spotify.view.fragment.SpotifyMySongListFragment;
import jp.co.zenratix.neplayer.spotify.view.fragment.SpotifyPlaylistFragment;
import jp.co.zenratix.neplayer.spotify.view.fragment.SpotifyRecentAlbumFragment;
import jp.co.zenratix.neplayer.spotify.view.fragment.SpotifySearchFragment;
import jp.co.zenratix.neplayer_ver2.R;

public class MenuType {
    /**
     * Keys are plain strings whose value equals the field name, and every lookup compares them
     * with equals rather than identity.
     */
    public static final String HOME = "HOME";
    public static final String MUSIC = "MUSIC";
    public static final String PLAYLIST = "PLAYLIST";
    public static final String ALBUM = "ALBUM";
    public static final String GENRE = "GENRE";
    public static final String FORMAT = "FORMAT";
    public static final String ARTIST = "ARTIST";
    public static final String SAMPLINGRATE = "SAMPLINGRATE";
    public static final String FAVORITE = "FAVORITE";
    public static final String RECENTLY = "RECENTLY";
    public static final String SEARCH = "SEARCH";
    public static final String OTHER = "OTHER";
    public static final String FOLDER = "FOLDER";
    public static final String QUICK = "QUICK";
    public static final String QUICK_SETTING = "QUICK_SETTING";
    public static final String LIBRARY = "LIBRARY";
    public static final String STREAMING = "STREAMING";
    /**
     * STREAMING_SPOTIFY and STREAMING_APPLE match no branch in getDrawable, getListIconDrawable or
     * getMenuLabel, so all three throw for them.
     */
    public static final String STREAMING_SPOTIFY = "STREAMING_SPOTIFY";
    public static final String STREAMING_APPLE = "STREAMING_APPLE";
    public static final String SPOTIFY_PLAYLIST = "SPOTIFY_PLAYLIST";
    public static final String SPOTIFY_ALBUM = "SPOTIFY_ALBUM";
    public static final String SPOTIFY_MUSIC = "SPOTIFY_MUSIC";
    public static final String SPOTIFY_ARTIST = "SPOTIFY_ARTIST";
    public static final String SPOTIFY_RECENTLY = "SPOTIFY_RECENTLY";
    public static final String SPOTIFY_OTHER = "SPOTIFY_OTHER";
    public static final String APPLE_PLAYLIST = "APPLE_PLAYLIST";
    public static final String APPLE_ALBUM = "APPLE_ALBUM";
    public static final String APPLE_MUSIC = "APPLE_MUSIC";
    public static final String APPLE_ARTIST = "APPLE_ARTIST";
    public static final String APPLE_SEARCH = "APPLE_SEARCH";
    public static final String APPLE_OTHER = "APPLE_OTHER";
    public static final String APPLE_FORYOU = "APPLE_FORYOU";

    /**
     * Membership set for isAppleMenu. It holds the plain keys such as PLAYLIST rather than the
     * APPLE_ prefixed ones, APPLE_FORYOU being the only prefixed entry.
     */
    private static final String[] APPLE_MENU = {
            PLAYLIST,ALBUM,MUSIC,ARTIST,SEARCH,OTHER,APPLE_FORYOU,
    };

    /**
     * Membership set for isSpotifyMenu. Like APPLE_MENU it holds plain keys, with RECENTLY where
     * the Apple set has APPLE_FORYOU, and no SPOTIFY_ key at all.
     */
    private static final String[] SPOTIFY_MENU = {
            PLAYLIST,ALBUM,MUSIC,ARTIST,SEARCH,OTHER,RECENTLY,
    };
    /**
     * Indexed by page in getDefaultMenu: 0 is HOME, 1 is LIBRARY, 2 is QUICK.
     */
    private static final String[] DEFAULT_MENU =
    {
            MenuType.HOME,
            MenuType.LIBRARY,
            MenuType.QUICK,
    };
    /**
     * Shared, non-final order of all menus. setDefaultMenuOrder swaps in the caller's array itself
     * and getDefaultMenuOrder hands out that same array, so edits made through either reference
     * change it for every reader.
     */
    private static String[] DEFAULT_MENU_ORDER = {
            MenuType.HOME,
            MenuType.LIBRARY,
            MenuType.STREAMING,
            MenuType.PLAYLIST,
            MenuType.ALBUM,
            MenuType.FORMAT,
            MenuType.SAMPLINGRATE,
            MenuType.GENRE,
            MenuType.ARTIST,
            MenuType.MUSIC,
            MenuType.OTHER,
            MenuType.FAVORITE,
            MenuType.RECENTLY,
            MenuType.SEARCH,
            MenuType.APPLE_FORYOU,
            MenuType.FOLDER,
    };

    /**
     * Any page outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    public static String getDefaultMenu(int page){
        return DEFAULT_MENU[page];
    }
    /**
     * Stores the array reference as given; a null order makes a later getMenuListWithoutList throw
     * NullPointerException when it iterates.
     */
    public static void setDefaultMenuOrder(String[] order){ DEFAULT_MENU_ORDER = order; }
    public static String[] getDefaultMenuOrder(){
        return DEFAULT_MENU_ORDER;
    }
    /**
     * A null or unmatched key throws IllegalArgumentException. FOLDER uses the file list's folder
     * icon. QUICK_SETTING reuses the RECENTLY icon.
     */
    public static Drawable getDrawable(Resources r, String menuType){
        // Prefixed SPOTIFY_ and APPLE_ keys share the plain key's icon, and SEARCH and
        // APPLE_SEARCH use the pressed search button image.
        int id;
        if(PLAYLIST.equals(menuType) || SPOTIFY_PLAYLIST.equals(menuType) || APPLE_PLAYLIST.equals(menuType))
            id = R.drawable.btn_playlist;
        else if(ALBUM.equals(menuType) || SPOTIFY_ALBUM.equals(menuType) || APPLE_ALBUM.equals(menuType))
            id = R.drawable.btn_album;
        else if(GENRE.equals(menuType))
            id = R.drawable.btn_genre;
        else if(FORMAT.equals(menuType))
            id = R.drawable.btn_format;
        else if(ARTIST.equals(menuType) || SPOTIFY_ARTIST.equals(menuType) || APPLE_ARTIST.equals(menuType))
            id = R.drawable.btn_artist;
        else if(MUSIC.equals(menuType) || SPOTIFY_MUSIC.equals(menuType) || APPLE_MUSIC.equals(menuType))
            id = R.drawable.btn_music;
        else if(SAMPLINGRATE.equals(menuType))
            id = R.drawable.btn_sampling;
        else if(FAVORITE.equals(menuType))
            id = R.drawable.btn_favorite;
        else if(RECENTLY.equals(menuType) || SPOTIFY_RECENTLY.equals(menuType))
            id = R.drawable.btn_new;
        else if(SEARCH.equals(menuType) || APPLE_SEARCH.equals(menuType))
            id = R.drawable.btn_search_press;
        else if(OTHER.equals(menuType) || SPOTIFY_OTHER.equals(menuType) || APPLE_OTHER.equals(menuType))
            id = R.drawable.btn_another;
        else if(APPLE_FORYOU.equals(menuType))
            id = R.drawable.btn_for_you;
        else if(HOME.equals(menuType))
            id = R.drawable.btn_home;
        else if(LIBRARY.equals(menuType))
            id = R.drawable.btn_library;
        else if(STREAMING.equals(menuType))
            id = R.drawable.btn_streaming;
        else if(QUICK.equals(menuType))
            id = R.drawable.btn_quick;
        else if(QUICK_SETTING.equals(menuType))
            id = R.drawable.btn_new;
        else if(FOLDER.equals(menuType))
            id = R.drawable.btn_storage;
        else
            throw new IllegalArgumentException("invalid menu type.");
        return r.getDrawable(id);
    }
    /**
     * Narrower than getDrawable: OTHER, QUICK and the APPLE_ keys other than APPLE_FORYOU all
     * throw. HOME, LIBRARY and STREAMING share the "new" icon.
     */
    public static Drawable getListIconDrawable(Resources r, String menuType){
        // FOLDER is the one key here that takes a btn_ image rather than a listicon_ one, the same
        // btn_storage as in getDrawable. SPOTIFY_OTHER has an icon in getDrawable but throws here.
        int id;
        if(PLAYLIST.equals(menuType) || SPOTIFY_PLAYLIST.equals(menuType))
            id = R.drawable.listicon_playlist;
        else if(ALBUM.equals(menuType) || SPOTIFY_ALBUM.equals(menuType))
            id = R.drawable.listicon_album;
        else if(GENRE.equals(menuType))
            id = R.drawable.listicon_genre;
        else if(FORMAT.equals(menuType))
            id = R.drawable.listicon_format;
        else if(ARTIST.equals(menuType) || SPOTIFY_ARTIST.equals(menuType))
            id = R.drawable.listicon_artist;
        else if(MUSIC.equals(menuType) || SPOTIFY_MUSIC.equals(menuType))
            id = R.drawable.listicon_music;
        else if(SAMPLINGRATE.equals(menuType))
            id = R.drawable.listicon_sampling;
        else if(FAVORITE.equals(menuType))
            id = R.drawable.listicon_favorite;
        else if(RECENTLY.equals(menuType) || SPOTIFY_RECENTLY.equals(menuType))
            id = R.drawable.listicon_new;
        else if(SEARCH.equals(menuType))
            id = R.drawable.listicon_search;
        else if(HOME.equals(menuType) || LIBRARY.equals(menuType) || STREAMING.equals(menuType))
            id = R.drawable.listicon_new;
        else if(APPLE_FORYOU.equals(menuType))
            id = R.drawable.listicon_for_you;
        else if(FOLDER.equals(menuType))
            id = R.drawable.btn_storage;
        else if(OTHER.equals(menuType))
                throw new IllegalArgumentException("invalid menu type.");
        else
            throw new IllegalArgumentException("invalid menu type.");
        return r.getDrawable(id);
    }
    public static String getMenuLabel(Resources r, String menuType){
        // SPOTIFY_ keys share the plain key's label, SEARCH uses the Spotify search string, and
        // QUICK and QUICK_SETTING share one label. OTHER, every APPLE_ key except APPLE_FORYOU, a
        // null and an unknown key all throw IllegalArgumentException.
        int labelId;
        if(PLAYLIST.equals(menuType) || SPOTIFY_PLAYLIST.equals(menuType))
            labelId = R.string.menu_playlist;
        else if(ALBUM.equals(menuType) || SPOTIFY_ALBUM.equals(menuType))
            labelId = R.string.menu_album;
        else if(GENRE.equals(menuType))
            labelId = R.string.menu_genre;
        else if(FORMAT.equals(menuType))
            labelId = R.string.menu_format;
        else if(ARTIST.equals(menuType) || SPOTIFY_ARTIST.equals(menuType))
            labelId = R.string.menu_artist;
        else if(MUSIC.equals(menuType) || SPOTIFY_MUSIC.equals(menuType))
            labelId = R.string.menu_music;
        else if(SAMPLINGRATE.equals(menuType))
            labelId = R.string.menu_samplingrate;
        else if(FAVORITE.equals(menuType))
            labelId = R.string.IDS_TABTITLE_FAVORITE;
        else if(RECENTLY.equals(menuType) || SPOTIFY_RECENTLY.equals(menuType))
            labelId = R.string.IDS_TABTITLE_RECENTLY_ADDED;
        else if(SEARCH.equals(menuType))
            labelId = R.string.IDS_LBL_SPOTIFY_SEARCH;
        else if(HOME.equals(menuType))
            labelId = R.string.home_screen_title;
        else if(LIBRARY.equals(menuType))
            labelId = R.string.title_library;
        else if(STREAMING.equals(menuType))
			labelId = R.string.IDS_TABTITLE_STREAMING;
        else if(APPLE_FORYOU.equals(menuType))
            labelId = R.string.IDS_LBL_FOR_YOU;
        else if(FOLDER.equals(menuType))
            labelId = R.string.menu_folder;
        else if(QUICK.equals(menuType) || QUICK_SETTING.equals(menuType))
            labelId = R.string.IDS_LBL_HOME_QUICK_SETTING;
        else if(OTHER.equals(menuType))
                throw new IllegalArgumentException("invalid menu type.");
        else
            throw new IllegalArgumentException("invalid menu type.");
        return r.getString(labelId);
    }

    /**
     * Returns the entries of the current order that menuList lacks, kept in that order. With the
     * default order, menuList [HOME, ALBUM] gives LIBRARY, STREAMING, PLAYLIST, FORMAT and onward.
     * A null menuList throws NullPointerException, and keys absent from the order array, such as
     * QUICK under the default order, are never returned.
     */
    public static List<String> getMenuListWithoutList(List<String> menuList){
        List<String> ret = new ArrayList<String>();
        // Read through the getter so an order installed by setDefaultMenuOrder is the one used.
        String[] allMenus = MenuType.getDefaultMenuOrder();
        for(String menu : allMenus){
            if(!menuList.contains(menu))
                ret.add(menu);
        }
        return ret;
    }

    /**
     * Reverse lookup from a fragment TAG: a null tag throws NullPointerException and an unmatched
     * one returns null. Tests run in order and the first equal TAG wins. FileItemFragment maps to
     * FORMAT just as FormatFragment does, and SpotifySearchFragment maps to plain SEARCH rather
     * than a SPOTIFY_ key.
     */
    public static String getMenuTypeWithFragmentTag(String tag) {
        String ret = null;
        if(tag.equals(AlbumFragment.TAG))
            ret = ALBUM;
        else if(tag.equals(ArtistFragment.TAG))
            ret = ARTIST;
        else if(tag.equals(FormatFragment.TAG))
            ret = FORMAT;
        else if(tag.equals(GenreFragment.TAG))
            ret = GENRE;
        else if(tag.equals(MusicFragment.TAG))
            ret = MUSIC;
        else if(tag.equals(PlaylistFragment.TAG))
            ret = PLAYLIST;
        else if(tag.equals(SamplingrateFragment.TAG))
            ret = SAMPLINGRATE;
        else if(tag.equals(FavoriteMusicFragment.TAG))
            ret = FAVORITE;
        else if(tag.equals(RecentlyMusicFragment.TAG))
            ret = RECENTLY;
        else if(tag.equals(SpotifySearchFragment.TAG))
            ret = SEARCH;
        else if(tag.equals(FileItemFragment.TAG))
            ret = FORMAT;
        else if(tag.equals(OtherFragment.TAG))
            ret = OTHER;
        else if(tag.equals(SpotifyPlaylistFragment.TAG))
            ret = SPOTIFY_PLAYLIST;
        else if(tag.equals(SpotifyAlbumlistFragment.TAG))
            ret = SPOTIFY_ALBUM;
        else if(tag.equals(SpotifyMySongListFragment.TAG))
            ret = SPOTIFY_MUSIC;
        else if(tag.equals(SpotifyArtistlistFragment.TAG))
            ret = SPOTIFY_ARTIST;
        else if(tag.equals(SpotifyRecentAlbumFragment.TAG))
            ret = SPOTIFY_RECENTLY;
        else if(tag.equals(AppleMySongsFragment.TAG))
            ret = APPLE_MUSIC;
        else if(tag.equals(AppleMyAlbumsFragment.TAG))
            ret = APPLE_ALBUM;
        else if(tag.equals(AppleMyPlaylistFragment.TAG))
            ret = APPLE_PLAYLIST;
        else if(tag.equals(AppleMyArtistsFragment.TAG))
            ret = APPLE_ARTIST;
        else if(tag.equals(AppleSearchFragment.TAG))
            ret = APPLE_SEARCH;
        else if(tag.equals(AppleForYouFragment.TAG))
            ret = APPLE_FORYOU;
        else if(tag.equals(HomeFragment.TAG))
            ret = HOME;
        else if(tag.equals(LibraryFragment.TAG))
            ret = LIBRARY;
        else if(tag.equals(StreamingFragment.TAG))
            ret = STREAMING;
        else if(tag.equals(QuickSettingListFragment.TAG))
            ret = QUICK;

        return ret;
    }

    /**
     * Linear scan of SPOTIFY_MENU with equals, so a null key returns false. SPOTIFY_PLAYLIST and
     * the other prefixed keys also return false, while plain keys such as PLAYLIST return true
     * here and in isAppleMenu alike.
     */
    public static boolean isSpotifyMenu(String menuType){
        for(int i = 0;i < SPOTIFY_MENU.length;i++){
            if(SPOTIFY_MENU[i].equals(menuType)){
                return true;
            }
        }
        return false;
    }
    /**
     * Same scan over APPLE_MENU; APPLE_FORYOU is the only prefixed key that returns true.
     */
    public static boolean isAppleMenu(String menuType){
        for(int i = 0;i < APPLE_MENU.length;i++){
            if(APPLE_MENU[i].equals(menuType)){
                return true;
            }
        }
        return false;
    }
}
