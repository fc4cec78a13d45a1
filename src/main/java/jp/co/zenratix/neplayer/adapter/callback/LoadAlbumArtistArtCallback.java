/*
 * Supplies an artist image for AsyncImageView by showing the art of an album mapped to the artist.
 * The constructor uses only in-memory state: the artist-to-album cache, the no-thumbnail marker
 * and the memory thumbnail cache. On a miss, getDrawable resolves the album through
 * AlbumArtistArtCacheManager.getAlbumArt and loads its art through CallbackCommon.
 */
package jp.co.zenratix.neplayer.adapter.callback;

import android.content.Context;
import android.graphics.drawable.Drawable;

import jp.co.zenratix.neplayer.cache.AlbumArtistArtCacheManager;
import jp.co.zenratix.neplayer.cache.ThumbnailCacheManager;
import jp.co.zenratix.neplayer.view.AsyncImageView;

/**
 * AsyncImageViewに渡す、AlbumArtistArtを読み込むためのCallbackクラス.<br>
 * artistIdからキャッシュある場合は即座にDrawableを取得して返す.<br>
 */
public class LoadAlbumArtistArtCallback implements AsyncImageView.OnLoadThumbnailListener {

    private Context context;
    private int artist_id;
    private Drawable defaultImage;
    private Drawable albumCacheImage;
    private int mThumbnailType;

    public LoadAlbumArtistArtCallback(Context context, int artist_id, Drawable defaultImage, boolean large) {
        this.context = context;
        this.artist_id = artist_id;
        this.defaultImage = defaultImage;
        this.mThumbnailType = large ? 1 : 2;

        // CALLBACKの初期化
        albumCacheImage = null;
        // Null when no album is cached for the artist yet, which leaves albumCacheImage null and
        // isAsync true.
        Long album = AlbumArtistArtCacheManager.getInstance().getCache(artist_id);

        // アルバムアート無い場合は欠けをセット
        if (album != null && ThumbnailCacheManager.getInstance().isNoThumbnail(String.valueOf(album))) {
            albumCacheImage = defaultImage;
        } else if (album != null && ThumbnailCacheManager.getInstance().hasMemoryThumbnailCache(context, String.valueOf(album),
                mThumbnailType)) {
            albumCacheImage = ThumbnailCacheManager.getInstance().getThumbanail(context,
                    String.valueOf(album), mThumbnailType);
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
        Long album = AlbumArtistArtCacheManager.getInstance().getAlbumArt(context, artist_id);

        // Without an album for the artist the view receives null.
        if (album != null) {

            return CallbackCommon.getAlbumArt(context, album.longValue(), mThumbnailType);
        }
        return null;
    }

    @Override
    public void onLoadComplete() {
        // 何もしない
    }

    @Override
    public boolean isAsync() {
        return (albumCacheImage == null);
    }
}
