/*
 * Finds an album's art as a Drawable. A file cache hit under the album id is returned at once;
 * otherwise the embedded picture of the album's first track is decoded and cached. When neither
 * step gives an image, the album is recorded as having no thumbnail and null is returned.
 * LoadAlbumArtCallback later checks that marker through isNoThumbnail.
 */
package jp.co.zenratix.neplayer.adapter.callback;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import jp.co.zenratix.neplayer.cache.ThumbnailCacheManager;
import jp.co.zenratix.neplayer.media.NeMediaStore;
import jp.co.zenratix.neplayer.util.AudioFileUtil;

public class CallbackCommon {

    /**
     * アルバムアートのDrawableを生成
     *
     * @param context
     *            {@link Context}
     * @param albumId
     *            アルバムアートを取得するアルバムID
     * @param thumbnailType
     *            アルバムアートの画質
     * @return アルバムアートのDrawable
     */
    public final static Drawable getAlbumArt(final Context context, final long albumId, final int thumbnailType) {

        Drawable drawable;

        // キャッシュがあるか確認
        String key = String.valueOf(albumId);
        if (ThumbnailCacheManager.getInstance().hasFileThumbnailCache(context, key, thumbnailType)) {

            // ファイルキャッシュから画像を取得を返却
            drawable = ThumbnailCacheManager.getInstance().getThumbanail(context, key, thumbnailType);
            // A cache entry that fails to load falls through to rebuilding the art from the audio
            // file.
            if (drawable != null) {
                return drawable;
            }
        }

        // 対象のアルバムから一番最初の楽曲を取得
        String url = CallbackCommon.getFirstAlbumMusic(context, albumId);

        // 楽曲が取得できたら、アルバムアートを生成
        if (url != null) {

            // 楽曲からアルバムアートBitmapを生成
            Bitmap image = AudioFileUtil.getMetadataBitmap(url);
            // No embedded image, or a cache write that returns null, ends at the no-thumbnail
            // marker below.
            if (image != null) {
                drawable = ThumbnailCacheManager.getInstance().createThumbnailCache(context, image, thumbnailType, key);
                if (drawable != null) {
                    return drawable;
                }
            }
        }

        // アルバムアートが無い場合としてキャッシュに登録
        ThumbnailCacheManager.getInstance().addNoThumbnail(String.valueOf(albumId));
        drawable = null;
        return drawable;
    }

    /**
     * アルバムから一番最初の楽曲を取得するメソッド
     *
     * @param context
     *            {@link Context}
     * @param albumId
     *            アルバムID
     * @return 楽曲のURL
     */
    private final static String getFirstAlbumMusic(final Context context, final long albumId) {

        // Only the file path column is read, for this album's rows sorted on the track column
        // through a SQL CAST, so the first row stands for the album's first track.
        final Cursor cursor = context.getContentResolver().query(
                NeMediaStore.Audio.CONTENT_URI, new String[] {
                    "_data"
                }, "album_id=?", new String[] {
                    String.valueOf(albumId)
                }, "CAST(track AS SINGED)");

        String url = null;

        // An empty result leaves url null, so getAlbumArt records the album as having no
        // thumbnail.
        if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
            cursor.moveToNext();
            url = cursor.getString(0);
        }

        cursor.close();
        return url;
    }

}
