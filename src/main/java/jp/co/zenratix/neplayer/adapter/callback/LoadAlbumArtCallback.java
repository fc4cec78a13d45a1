/*
 * Looks up album art for an AsyncImageView in the thumbnail caches at construction, so a hit needs
 * no further work. When nothing is found, isAsync reports true and getDrawable builds the art
 * through CallbackCommon. With fastLoad true the constructor consults only the no-thumbnail marker
 * and the memory cache, and file cache reads happen later in getDrawable.
 */
package jp.co.zenratix.neplayer.adapter.callback;

import android.content.Context;
import android.graphics.drawable.Drawable;

import jp.co.zenratix.neplayer.cache.ThumbnailCacheManager;
import jp.co.zenratix.neplayer.view.AsyncImageView;

/**
 * AsyncImageViewに渡す、AlbumArtを読み込むためのCallbackクラス.<br>
 * album_idからキャッシュある場合は即座にDrawableを取得して返す.<br>
 * キャッシュが無い場合は非同期でthumbnail画像を生成する.<br>
 */
public class LoadAlbumArtCallback implements AsyncImageView.OnLoadThumbnailListener {

    private Context context;
    private long album_id;
    private Drawable defaultImage;
    private Drawable albumCacheImage;
    private int mThumbnailType;

    /**
     * Defaults fastLoad to true.
     */
    public LoadAlbumArtCallback(Context context, long album_id, Drawable defaultImage, boolean large) {
        init(context, album_id, defaultImage, large, true);
    }

    public LoadAlbumArtCallback(Context context, long album_id, Drawable defaultImage, boolean large, boolean fastLoad) {
        init(context, album_id, defaultImage, large, fastLoad);
    }

    private void init(Context context, long album_id, Drawable defaultImage, boolean large, boolean fastLoad) {
        this.context = context;
        this.album_id = album_id;
        this.defaultImage = defaultImage;
        // large selects thumbnail type 1, otherwise 2; the same type is used for every cache
        // lookup and for getDrawable.
        mThumbnailType = large ? 1 : 2;

        // CALLBACKの初期化
        albumCacheImage = null;
        String key = String.valueOf(album_id);

        // アルバムアート無い場合は欠けをセット
        if (ThumbnailCacheManager.getInstance().isNoThumbnail(key)) {
            // The no-thumbnail marker gives the default image, but a memory cache hit checked next
            // replaces it.
            albumCacheImage = defaultImage;
        }

        // メモリキャッシュがある場合はその画像をセット
        if (ThumbnailCacheManager.getInstance().hasMemoryThumbnailCache(context, key,
                mThumbnailType)) {
            albumCacheImage = ThumbnailCacheManager.getInstance().getThumbanail(context,
                    String.valueOf(album_id), mThumbnailType);
        } else if (fastLoad == false) {
            // ファイルキャッシュがあれば画像を読み込んでセット
            if (ThumbnailCacheManager.getInstance().hasFileThumbnailCache(context, key,
                    mThumbnailType)) {
                // With fastLoad false the file cache is read here, on the constructing thread,
                // rather than in getDrawable.
                albumCacheImage = ThumbnailCacheManager.getInstance().getThumbanail(context,
                        String.valueOf(album_id), mThumbnailType);
            }
        }
    }

    @Override
    public Drawable getDefaultDrawable() {
        return defaultImage;
    }

    @Override
    public Drawable getDrawable() {
        if (albumCacheImage != null) {
            return albumCacheImage;
        }

        // Reached only when the constructor found nothing; this may decode the audio file and
        // write caches.
        return CallbackCommon.getAlbumArt(context, (int) album_id, mThumbnailType);
    }

    @Override
    public void onLoadComplete() {
        // 何もしない
    }

    @Override
    public boolean isAsync() {
        // True exactly when getDrawable still has work to do.
        return (albumCacheImage == null);
    }
}
