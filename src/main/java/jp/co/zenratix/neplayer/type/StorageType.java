/*
 * Maps the five storage-type string constants to a numeric code, a button drawable and a display
 * label. Every method compares the given string against the constants with equals, so matching is
 * exact and case-sensitive.
 */
package jp.co.zenratix.neplayer.type;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import jp.co.zenratix.neplayer_ver2.R;

public class StorageType {
    public static final String DEVICE = "DEVICE";
    public static final String SD_CARD = "SD_CARD";
    public static final String USB = "USB";
    public static final String SPOTIFY = "SPOTIFY";
    public static final String APPLE = "APPLE";

    /**
     * Returns 1 through 5 in the order the constants are declared, so USB gives 3; null or any
     * unknown string falls through to 0, and because equals is called on the constant, null input
     * never throws.
     */
    public static int convMediaStoreStorageType(String storageType) {
        if (DEVICE.equals(storageType))
            return 1;
        else if (SD_CARD.equals(storageType)) {
            return 2;
        }
        else if (USB.equals(storageType)) {
            return 3;
        }
        else if (SPOTIFY.equals(storageType)) {
            return 4;
        }
        else if (APPLE.equals(storageType)) {
            return 5;
        }
        return 0;
    }

    /**
     * Unlike the other two methods, an unknown or null type is rejected with
     * IllegalArgumentException instead of a fallback value.
     */
    public static Drawable getDrawable(Resources resources, String storageType) {
        int drawableId;
        if (DEVICE.equals(storageType)) {
            drawableId = R.drawable.btn_song;
        } else if (SD_CARD.equals(storageType)) {
            drawableId = R.drawable.btn_sd;
        } else if (USB.equals(storageType)) {
            drawableId = R.drawable.btn_usb;
        } else if (StorageType.SPOTIFY.equals(storageType)) {
            drawableId = R.drawable.btn_spotify;
        } else if (StorageType.APPLE.equals(storageType)) {
            drawableId = R.drawable.btn_apple;
        } else {
            throw new IllegalArgumentException("invalid menu type.");
        }

        return resources.getDrawable(drawableId);
    }

    public static String getStorageName(Resources resources, String storage) {
        if (storage == null) return null;
        if (storage.equals(StorageType.DEVICE)) {
            return resources.getString(R.string.label_storage_internal);
        } else if (storage.equals(StorageType.SD_CARD)) {
            return resources.getString(R.string.label_storage_sdcard);
        } else if (storage.equals(StorageType.USB)) {
            return resources.getString(R.string.label_storage_usb);
        } else if (storage.equals(StorageType.SPOTIFY)) {
            // Spotify is the only label returned as a fixed string instead of being read from the
            // resources, so it is the same in every locale.
            return "Spotify";
        } else if (storage.equals(StorageType.APPLE)) {
            return resources.getString(R.string.apple_music);
        }
        // An unrecognised storage string gives null, the same as a null argument.
        return null;
    }
}
