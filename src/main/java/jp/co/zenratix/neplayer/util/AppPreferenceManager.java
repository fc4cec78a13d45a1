/*
 * Keeps the player's settings in one private SharedPreferences file, reached through a single
 * lazily created instance from sharedManager. Getters read one key each and fall back to a fixed
 * default when the key is absent. Setters write one key each, most with commit (a blocking write)
 * and a few with apply (an in-memory update written to disk in the background). The constructor
 * registers preferenceChangeListener on the file, so any write to a playback key re-reads that
 * value through its getter and passes it to every registered Callback. Callers register and
 * unregister callbacks themselves.
 */
package jp.co.zenratix.neplayer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.zenratix.neplayer.type.MenuType;

public class AppPreferenceManager {
    /**
     * Public key strings for getLibraryItemsList and setLibraryItemsList, which take the whole key
     * from the caller rather than building it here.
     */
    public final static String KEY_LIBRARY_LIST_ITEMS = "KEY_LIBRARY_LIST_ITEMS_";
    public final static String KEY_APPLE_LIST_ITEMS = "KEY_APPLE_LIST_ITEMS_";
    public final static String KEY_SPOTIFY_LIST_ITEMS = "KEY_SPOTIFY_LIST_ITEMS_";
    private final static String KEY_BREADCRUMB_CATEGORY = "KEY_BREADCRUMB_CATEGORY";
    private final static String KEY_BREADCRUMB_PLAYLIST_NAME = "KEY_BREADCRUMB_PLAYLIST_NAME";
    private final static String KEY_CURRENT_PRESET = "KEY_CURRENT_PRESET";
    private final static String KEY_CUSTOM_PRESETS = "KEY_CUSTOM_PRESETS";
    /**
     * Despite the trailing underscore, this string is used as a complete key as it stands, with
     * nothing appended.
     */
    private final static String KEY_CURRENT_PLAY_CONTENT = "KEY_CURRENT_PLAY_CONTENT_";
    private final static String KEY_IS_RANDOM = "KEY_IS_RANDOM";
    private final static String KEY_IS_FADE = "KEY_IS_FADE";
    private final static String KEY_IS_REPLAY = "KEY_IS_REPLAY";
    private final static String KEY_IS_PCM_BALANCE = "KEY_IS_PCM_BALANCE";
    private final static String KEY_PLAY_MODE = "KEY_PLAY_MODE";
    /**
     * Values stored under KEY_IMPORT_MODE; getImportMode returns IMPORT_MODE_INTERNAL when nothing
     * has been saved.
     */
    public static final int IMPORT_MODE_INTERNAL = 0;
    public static final int IMPORT_MODE_SD = 1;
    public static final int IMPORT_MODE_USB = 2;
    private final static String KEY_IMPORT_MODE = "KEY_IMPORT_MODE";
    private final static String KEY_URL_SD = "KEY_URL_SD";
    private final static String KEY_URL_USB = "KEY_URL_USB";
    private final static String KEY_VOLUME = "KEY_VOLUME";
    private final static String KEY_DAC_MAX_SAMPLINGRATE = "KEY_DAC_MAX_SAMPLINGRATE";
    private final static String KEY_REFRESH_MUSIC = "KEY_REFRESH_MUSIC";
    private final static String KEY_URL_LIST = "KEY_URL_LIST";
    private final static String KEY_PUSH_LAST_ID = "KEY_PUSH_LAST_ID";
    private final static String KEY_STORAGE = "KEY_STORAGE";
    private final static String KEY_STREAMING_STORAGE = "KEY_STREAMING_STORAGE";
    private final static String KEY_EQUALIZER_ENABLED = "KEY_EQUALIZER_ENABLED";
    private final static String KEY_APP_LAUNCH_COUNT = "KEY_APP_LAUNCH_COUNT";
    private final static String KEY_IS_SHOW_CONNECTION = "KEY_IS_SHOW_CONNECTION";
    private final static String KEY_IS_UPSAMPLING = "KEY_IS_UPSAMPLING";
    private final static String KEY_IS_DSD_OVER_PCM = "KEY_IS_DSD_OVER_PCM";
    private final static String KEY_IS_INTEGRAL_MULTIPLE = "KEY_IS_INTEGRAL_MULTIPLE";
    private final static String KEY_IS_SHOW_CONNECTION_DIALOG = "KEY_IS_SHOW_CONNECTION_DIALOG";
    /**
     * The stored key string differs from the constant's name. Settings already saved under this
     * string would no longer be found if it were changed.
     */
    private final static String KEY_IS_IGNORE_REVIEW_DIALOG = "KEY_IS_SHOW_REVIEW_DIALOG";
    private final static String KEY_IS_USB_DRIVER =  "KEY_IS_USB_DRIVER";
    private final static String KEY_IS_MEDIA_PLAYER_MODE = "KEY_IS_MEDIA_PLAYER_MODE";
    /**
     * Returned by getLHDCCodecBPS for any codec name that has no saved value.
     */
    public static final int DEFAULT_LHDC_BPS = 660;
    /**
     * Prefix for per-codec keys, joined with the upper-cased codec name; for example, name "x"
     * gives key "KEY_LHDC_BPS_BASE_X".
     */
    private final static String KEY_LHDC_BPS_BASE = "KEY_LHDC_BPS_BASE_";

    /**
     * Per-index menu keys are this string plus the index with no separator; for example, index 2
     * gives "KEY_MENU_TYPE2".
     */
    private final static String KEY_MENU_TYPE = "KEY_MENU_TYPE";

    /**
     * Listeners that preferenceChangeListener walks on every change. Duplicates are kept, so a
     * callback registered twice is notified twice. It should not register or unregister from
     * inside a notification, because the list is being walked with a for-each loop at that point.
     */
    private List<Callback> mOnUpdateListCallback = new ArrayList<>();

    /**
     * Every method has an empty body, so a subclass overrides only the events it needs. Each
     * receives the value freshly read back from the preferences.
     */
    public abstract static class Callback {
        public void onChangePlayMode(int mode) {}
        public void onChangeFadeMode(boolean isFade) {}
        public void onChangeRandomMode(boolean isRandom) {}
        public void onChangeUpSamplingMode(boolean isUpSampling) {}
        public void onChangeIntegralMultipleMode(boolean isIntegralMultiple) {}
        public void onChangeDSDOverPCMMode(boolean isDSDOverPCM) {}
        public void onChangeReplayMode(boolean isReplay) {}
        public void onChangeDACMaxSamplingrate(int samplingrate) {}
        public void onChangeUSBDriver(boolean isUSBDriver) {}
        public void onChangeMediaPlayerMode(boolean mode) {}
        public void onChangeLHDCBps(String lhdcName, int bps) {}
    }

    private final static String PREFS_NAME = "NePlayerPreferenceFile";

    /**
     * Created on the first sharedManager call and reused afterwards.
     */
    private static AppPreferenceManager sSharedManager;

    private SharedPreferences mSharedPreference = null;

    /**
     * preferenceChangeListener is a field initializer, so it is already set when the constructor
     * body registers it. It is also held in a field because SharedPreferences keeps registered
     * listeners only weakly, and a listener with no other reference could be garbage-collected and
     * stop firing.
     */
    private AppPreferenceManager(Context context) {
        mSharedPreference = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mSharedPreference.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    /**
     * Only the context of the first call is used to open the file; contexts passed on later calls
     * are ignored.
     */
    public static AppPreferenceManager sharedManager(Context context) {
        if (sSharedManager == null) {
            sSharedManager = new AppPreferenceManager(context);
        }
        return sSharedManager;
    }

    /**
     * The caller's key is appended to the prefix; for example, "songs" is stored under
     * "KEY_BREADCRUMB_CATEGORYsongs", the same key getBreadcrumbCategory reads. apply updates
     * memory at once, so an immediate read already sees the value.
     */
    public void addBreadcrumbCategory(String key, String value) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putString(KEY_BREADCRUMB_CATEGORY + key, value);
        editor.apply();
    }

    public void addPlayListName(String value) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putString(KEY_BREADCRUMB_PLAYLIST_NAME, value);
        editor.apply();
    }

    /**
     * Returns false and writes nothing when the URI string is already in the set. Otherwise it
     * stores the enlarged set and returns true.
     */
    public boolean addStorageGrant(Uri uri) {
        // Copy the stored set: the instance returned by getStringSet must not be modified
        Set<String> uris = new HashSet<>(mSharedPreference.getStringSet(KEY_URL_LIST, new HashSet<>()));
        String uriStr = uri.toString();
        if (uris.contains(uriStr)) {
            return false;
        }

        uris.add(uriStr);
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putStringSet(KEY_URL_LIST, uris);
        // commit blocks until the set is written, so the grant is on disk before true is returned.
        editor.commit();

        return true;
    }

    public void addStorageType(String storageType) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putString(KEY_STORAGE, storageType);
        editor.apply();
    }

    public void addStreamingType(String streamingType) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putString(KEY_STREAMING_STORAGE, streamingType);
        editor.apply();
    }

    /**
     * Returns 0 until setAppLaunchCount has stored a value.
     */
    public int getAppLaunchCount() {
        return mSharedPreference.getInt(KEY_APP_LAUNCH_COUNT, 0);
    }

    public String getBreadcrumbCategory(String key) {
        return mSharedPreference.getString(KEY_BREADCRUMB_CATEGORY + key, "");
    }

    /**
     * Returns null when nothing has been stored. Otherwise it hands the stored text, as written by
     * setCurrentPlayContent, to PlayContentExUtil to rebuild the object.
     */
    public PlayContentEx getCurrentPlayContent() {
        String data = mSharedPreference.getString(KEY_CURRENT_PLAY_CONTENT, "");
        if (data == null || data.isEmpty()) {
            return null;
        }
        PlayContentEx content = PlayContentExUtil.convertToPlayContentEx(data);
        return content;
    }

    public String getCurrentPreset() {
        return mSharedPreference.getString(KEY_CURRENT_PRESET, "");
    }

    /**
     * The default is the text "[]", so a caller that parses it as a JSON array gets an empty array
     * before setCustomPresets has ever run.
     */
    public String getCustomPresets() {
        return mSharedPreference.getString(KEY_CUSTOM_PRESETS, "[]");
    }

    public int getDACMaxSamplingrate() {
        // The default is 384 * 1000 = 384000.
        return mSharedPreference.getInt(KEY_DAC_MAX_SAMPLINGRATE, 384 * 1000);
    }

    public int getImportMode() {
        return mSharedPreference.getInt(KEY_IMPORT_MODE, IMPORT_MODE_INTERNAL);
    }

    /**
     * Upper-casing the name makes the lookup case-insensitive: "x" and "X" read the same key that
     * setLHDCCodecBPS wrote.
     */
    public int getLHDCCodecBPS(String lhdcName) {
        String key = KEY_LHDC_BPS_BASE + lhdcName.toUpperCase();
        return mSharedPreference.getInt(key, DEFAULT_LHDC_BPS);
    }

    /**
     * Returns null when the key was never written. A list saved empty reads back as an empty list,
     * so callers can tell the two cases apart.
     */
    public List<String> getLibraryItemsList(String key) {
        String json = mSharedPreference.getString(key, null);
        if (json == null) {
            return null;
        } else {
            // The anonymous TypeToken subclass keeps the full List<String> type, which erasure
            // would otherwise lose, so Gson knows the element type to build.
            Type type = new TypeToken<List<String>>() {
            }.getType();
            List<String> myModelList = new Gson().fromJson(json, type);
            return myModelList;
        }
    }

    /**
     * When no value has been saved for this index, the result comes from
     * MenuType.getDefaultMenu(index).
     */
    public String getMenuType(int index) {
        String value = mSharedPreference.getString(KEY_MENU_TYPE + index, MenuType.getDefaultMenu(index));
        return value;
    }

    public String getPlayListName() {
        return mSharedPreference.getString(KEY_BREADCRUMB_PLAYLIST_NAME, "");
    }

    public int getPlayMode() {
        return mSharedPreference.getInt(KEY_PLAY_MODE, 0);
    }

    public String getPushLastId() {
        return mSharedPreference.getString(KEY_PUSH_LAST_ID, "");
    }

    /**
     * Turns each saved string back into a Uri. The order follows the stored set's iteration and is
     * not the order in which the grants were added.
     */
    public List<Uri> getStorageGrant() {
        Set<String> uris = mSharedPreference.getStringSet(KEY_URL_LIST, new HashSet<>());
        List<Uri> returnList = new ArrayList<>();
        // The set from getStringSet is only read here, never modified, so no copy is needed as in
        // addStorageGrant.
        for (String uriStr : uris) {
            returnList.add(Uri.parse(uriStr));
        }
        return returnList;
    }

    public String getStorageType() {
        return mSharedPreference.getString(KEY_STORAGE, "");
    }

    public String getStreamingType() {
        return mSharedPreference.getString(KEY_STREAMING_STORAGE, "");
    }

    /**
     * An empty stored string means no URI was saved, so null is returned rather than an empty Uri.
     */
    public Uri getUrlSDCard() {
        String urlStr = mSharedPreference.getString(KEY_URL_SD, "");
        if (urlStr.length() == 0) return null;
        return Uri.parse(urlStr);
    }

    public Uri getUrlUSB() {
        String urlStr = mSharedPreference.getString(KEY_URL_USB, "");
        if (urlStr.length() == 0) return null;
        return Uri.parse(urlStr);
    }

    public int getVolume() {
        // The default is 50 when no volume has been saved.
        return mSharedPreference.getInt(KEY_VOLUME, 50);
    }

    public boolean isDSDOverPCMMode() {
        return mSharedPreference.getBoolean(KEY_IS_DSD_OVER_PCM, false);
    }

    public boolean isEqualizerEnabled() {
        return mSharedPreference.getBoolean(KEY_EQUALIZER_ENABLED, false);
    }

    public boolean isFadeMode() {
        return mSharedPreference.getBoolean(KEY_IS_FADE, false);
    }

    public boolean isIgnoreReviewDialog() {
        return mSharedPreference.getBoolean(KEY_IS_IGNORE_REVIEW_DIALOG, false);
    }

    public boolean isIntegralMultipleMode() {
        return mSharedPreference.getBoolean(KEY_IS_INTEGRAL_MULTIPLE, false);
    }

    public boolean isMediaPlayerMode() {
        return mSharedPreference.getBoolean(KEY_IS_MEDIA_PLAYER_MODE, false);
    }

    /**
     * The PCM play balance mode, 0 when unset.
     */
    public int getPCMBalanceMode() {
        return mSharedPreference.getInt(KEY_IS_PCM_BALANCE, 0);
    }

    public boolean isRandomMode() {
        return mSharedPreference.getBoolean(KEY_IS_RANDOM, false);
    }

    public boolean isReplayMode() {
        return mSharedPreference.getBoolean(KEY_IS_REPLAY, false);
    }

    /**
     * Unlike most flags here, this one defaults to true, so the dialog is shown until it is turned
     * off.
     */
    public boolean isShowConnectionDialogMode() {
        return mSharedPreference.getBoolean(KEY_IS_SHOW_CONNECTION_DIALOG, true);
    }

    /**
     * Also defaults to true when unset.
     */
    public boolean isShowConnectionMode() {
        return mSharedPreference.getBoolean(KEY_IS_SHOW_CONNECTION, true);
    }

    public boolean isUSBDriverMode() {
        return mSharedPreference.getBoolean(KEY_IS_USB_DRIVER, false);
    }

    public boolean isUpSamplingMode() {
        return mSharedPreference.getBoolean(KEY_IS_UPSAMPLING, false);
    }

    /**
     * Appends with no duplicate check; unregisterCallback must be called once for each
     * registration.
     */
    public void registerCallback(Callback callback) {
        mOnUpdateListCallback.add(callback);
    }

    public Boolean requireRefresh() {
        return mSharedPreference.getBoolean(KEY_REFRESH_MUSIC, false);
    }

    public void setAppLaunchCount(int count) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putInt(KEY_APP_LAUNCH_COUNT, count);
        editor.commit();
    }

    /**
     * While an external playlist is playing, nothing is written and any previously saved content
     * stays. playContent must not be null, since it is dereferenced first.
     */
    public void setCurrentPlayContent(PlayContentEx playContent) {
        if (playContent.isExternalPlaylistPlaying()) return;
        SharedPreferences.Editor editor = mSharedPreference.edit();
        // Stored as the Base64 text from PlayContentExUtil, which getCurrentPlayContent decodes.
        editor.putString(KEY_CURRENT_PLAY_CONTENT, PlayContentExUtil.convertToBase64String(playContent));
        editor.commit();
    }

    public void setCurrentPreset(String preset) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putString(KEY_CURRENT_PRESET, preset);
        editor.commit();
    }

    public void setCustomPresets(String presets) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putString(KEY_CUSTOM_PRESETS, presets);
        editor.commit();
    }

    public void setDACMaxSamplingrate(int samplingrate) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putInt(KEY_DAC_MAX_SAMPLINGRATE, samplingrate);
        editor.commit();
    }

    public void setDSDOverPCMMode(boolean isDSDOverPCM) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putBoolean(KEY_IS_DSD_OVER_PCM, isDSDOverPCM);
        editor.commit();
    }

    public void setEqualizerEnabled(boolean enabled) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putBoolean(KEY_EQUALIZER_ENABLED, enabled);
        editor.commit();
    }

    public void setFadeMode(boolean isFade) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putBoolean(KEY_IS_FADE, isFade);
        editor.commit();
    }

    public void setIgnoreReviewDialog(boolean isIgnore) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putBoolean(KEY_IS_IGNORE_REVIEW_DIALOG, isIgnore);
        editor.commit();
    }

    public void setImportMode(int mode) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putInt(KEY_IMPORT_MODE, mode);
        editor.commit();
    }

    public void setIntegralMultipleMode(boolean isIntegralMultiple) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putBoolean(KEY_IS_INTEGRAL_MULTIPLE, isIntegralMultiple);
        editor.commit();
    }

    public void setLHDCCodecBPS(String lhdcName, int bps) {
        String key = KEY_LHDC_BPS_BASE + lhdcName.toUpperCase();
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putInt(key, bps);
        editor.commit();
    }

    /**
     * Stores the list as JSON text under the caller's key, which getLibraryItemsList parses back
     * with Gson.
     */
    public void setLibraryItemsList(List<String> list, String key) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putString(key, new Gson().toJson(list));
        editor.apply();
    }

    public void setMediaPlayerMode(boolean mediaPlayerMode) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putBoolean(KEY_IS_MEDIA_PLAYER_MODE, mediaPlayerMode);
        editor.commit();
    }

    public void setMenuType(int index, String data) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putString(KEY_MENU_TYPE + index, data);
        editor.commit();
    }

    public void setPCMBalanceMode(int pcmBalance) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putInt(KEY_IS_PCM_BALANCE, pcmBalance);
        editor.commit();
    }

    public void setPlayMode(int mode) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putInt(KEY_PLAY_MODE, mode);
        editor.commit();
    }

    public void setPushLastId(String id) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putString(KEY_PUSH_LAST_ID, id);
        editor.commit();
    }

    public void setRandomMode(boolean isRandom) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putBoolean(KEY_IS_RANDOM, isRandom);
        editor.commit();
    }

    public void setReplayMode(boolean isReplay) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putBoolean(KEY_IS_REPLAY, isReplay);
        editor.commit();
    }

    /**
     * The Boolean is unboxed by putBoolean, so require must not be null.
     */
    public void setRequireRefresh(Boolean require) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putBoolean(KEY_REFRESH_MUSIC, require);
        editor.apply();
    }

    public void setShowConnectionDialogMode(boolean showConnectionDialog) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putBoolean(KEY_IS_SHOW_CONNECTION_DIALOG, showConnectionDialog);
        editor.commit();
    }

    public void setShowConnectionMode(boolean showConnection) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putBoolean(KEY_IS_SHOW_CONNECTION, showConnection);
        editor.commit();
    }

    public void setUSBDriverMode(boolean usbDriver) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putBoolean(KEY_IS_USB_DRIVER, usbDriver);
        editor.commit();
    }

    public void setUpSamplingMode(boolean isUpSampling) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putBoolean(KEY_IS_UPSAMPLING, isUpSampling);
        editor.commit();
    }

    /**
     * uri must not be null. Its string form is stored, and getUrlSDCard parses it back.
     */
    public void setUrlSDCard(Uri uri) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putString(KEY_URL_SD, uri.toString());
        editor.commit();
    }

    public void setUrlUSB(Uri uri) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putString(KEY_URL_USB, uri.toString());
        editor.commit();
    }

    public void setVolume(int volume) {
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putInt(KEY_VOLUME, volume);
        editor.commit();
    }

    /**
     * Removes one equal occurrence and does nothing when the callback is not present.
     */
    public void unregisterCallback(Callback callback) {
        mOnUpdateListCallback.remove(callback);
    }

    /**
     * Runs for every key written to this file, including keys this class never notifies about,
     * which match no branch and are ignored. Each value is read again through its getter, so a
     * removed key is reported as that getter's default.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Notify registered callbacks of the changed setting
            for (Callback e : mOnUpdateListCallback) {
                // The key is tested inside the loop, so every callback receives the same single
                // event for each change.
                if (KEY_PLAY_MODE.equals(key)) {
                    e.onChangePlayMode(getPlayMode());
                } else if (KEY_IS_FADE.equals(key)) {
                    e.onChangeFadeMode(isFadeMode());
                } else if (KEY_IS_RANDOM.equals(key)) {
                    e.onChangeRandomMode(isRandomMode());
                } else if (KEY_IS_UPSAMPLING.equals(key)) {
                    e.onChangeUpSamplingMode(isUpSamplingMode());
                } else if (KEY_IS_INTEGRAL_MULTIPLE.equals(key)) {
                    e.onChangeIntegralMultipleMode(isIntegralMultipleMode());
                } else if (KEY_IS_DSD_OVER_PCM.equals(key)) {
                    e.onChangeDSDOverPCMMode(isDSDOverPCMMode());
                } else if (KEY_IS_REPLAY.equals(key)) {
                    e.onChangeReplayMode(isReplayMode());
                } else if (KEY_DAC_MAX_SAMPLINGRATE.equals(key)) {
                    e.onChangeDACMaxSamplingrate(getDACMaxSamplingrate());
                } else if (KEY_IS_USB_DRIVER.equals(key)) {
                    e.onChangeUSBDriver(isUSBDriverMode());
                } else if (KEY_IS_MEDIA_PLAYER_MODE.equals(key)) {
                    e.onChangeMediaPlayerMode(isMediaPlayerMode());
                } else if (key.startsWith(KEY_LHDC_BPS_BASE)) {
                    // For example, key "KEY_LHDC_BPS_BASE_X" yields "X". getLHDCCodecBPS
                    // upper-cases it again without change and reads the same key back.
                    String name = key.replace(KEY_LHDC_BPS_BASE, "");
                    e.onChangeLHDCBps(name, getLHDCCodecBPS(name));
                }
            }
        }
    };
}
