/*
 * Writes a track's favorite value back to the app's audio content provider. It addresses the row
 * by appending its id to the audio content URI and updates with no extra selection.
 */
package jp.co.zenratix.neplayer.query2;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import jp.co.zenratix.neplayer.media.NeMediaStore;

public class FavoriteHelper {
    public static void changeFavoriteMusic(@NonNull Context context, long id, int value) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media._ID, id);
        values.put("favorite", value);

        // The id is read back from values, so the URI and the written _ID agree.
        Uri uri = ContentUris.withAppendedId(
                NeMediaStore.Audio.CONTENT_URI, values.getAsLong(MediaStore.Audio.Media._ID));
        context.getContentResolver().update(
                uri
                , values, null, null);
    }
}
