/*
 * Supplies thumbnails for an AsyncImageView from a URL, backed by one process-wide in-memory
 * cache. The constructor looks the URL up in that cache. On a hit, getDrawable returns the cached
 * image and isAsync reports false. On a miss, isAsync reports true and getDrawable downloads the
 * image with a blocking OkHttp call, decodes it and stores it under the URL. The cache manager is
 * a single static instance, so every callback and the static getThumbnail read and write the same
 * entries.
 */
package jp.co.zenratix.neplayer.adapter.callback;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.collection.LruCache;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.view.AsyncImageView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LoadUrlImageCallback implements AsyncImageView.OnLoadThumbnailListener {
    private Context context;
    private String url;
    private Drawable albumCacheImage;
    private Drawable defaultImage;

    /**
     * Only reads the shared cache: returns null when the URL was never downloaded or has been
     * evicted, and never starts a download.
     */
    public static Drawable getThumbnail(String url) {
        return NetworkThumbnailCacheManager.getInstance().getThumbnail(url);
    }
    public LoadUrlImageCallback(Context context, String url, Drawable defaultImage) {
        this.context = context;
        this.albumCacheImage = null;
        this.url = url;
        this.defaultImage = defaultImage;

        // The cache is checked once, here. An image another callback caches for the same URL later
        // is not seen through albumCacheImage, so getDrawable would download it again.
        Drawable thumb = NetworkThumbnailCacheManager.getInstance().getThumbnail(url);
        if(thumb != null) {
            albumCacheImage = thumb;
        }
    }

    @Override
    public Drawable getDefaultDrawable() {
        return this.defaultImage;
    }

    @Override
    public Drawable getDrawable() {
        if(albumCacheImage != null)
            return albumCacheImage;

        // Blocks on the network and returns null when the request, the decode or the memory
        // allocation fails.
        return NetworkThumbnailCacheManager.getInstance().requestThumbnail(this.context.getResources(), this.url);
    }

    @Override
    public boolean isAsync() {
        // True exactly when the constructor found no cached image, which is the case where
        // getDrawable goes to the network.
        return albumCacheImage == null;
    }

    @Override
    public void onLoadComplete() {

    }

    static private class NetworkThumbnailCacheManager {
        private static NetworkThumbnailCacheManager sManager = new NetworkThumbnailCacheManager();

        public static NetworkThumbnailCacheManager getInstance() {
            return sManager;
        }

        private BitmapCache mBitmapCache = new BitmapCache();
        private OkHttpClient mClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        private static class BitmapCache {
            private LruCache<String, BitmapDrawable> mMemoryCache;

            BitmapCache() {
                // The budget is one eighth of the heap limit, counted in kilobytes. For example, a
                // 256 MB limit gives 262144 KB, so the cache holds up to 32768 KB of bitmaps.
                final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
                final int cacheSize = maxMemory / 8;

                mMemoryCache = new LruCache<String, BitmapDrawable>(cacheSize) {
                    @Override
                    protected int sizeOf(String key, BitmapDrawable bitmap) {
                        // The cache size will be measured in kilobytes rather than number of items.
                        Bitmap b = bitmap.getBitmap();
                        // For example, a 250x250 ARGB_8888 bitmap has 1000 row bytes, so 1000 *
                        // 250 / 1024 counts as 244 KB. Integer division rounds down, so a bitmap
                        // under 1 KB counts as 0.
                        return b.getRowBytes() * b.getHeight() / 1024;
                    }
                };
            }

            /**
             * Gets and puts are synchronized on this cache object, so callbacks on different
             * threads go through one lock.
             */
            public synchronized BitmapDrawable getBitmap(String key) {
                return mMemoryCache.get(key);
            }

            public synchronized void putBitmap(String key, BitmapDrawable drawable) {
                mMemoryCache.put(key, drawable);
            }
        }

        public Drawable getThumbnail(String url) {
            return mBitmapCache.getBitmap(url);
        }

        /**
         * A non-2xx response is turned into an IOException so it ends in the same
         * log-and-return-null path as a network error. Only a decoded bitmap is cached, so any
         * failure is retried on the next request for that URL.
         */
        public Drawable requestThumbnail(Resources r, final String imageUrl) {
            BitmapDrawable drawable = null;

            Request request = new Request.Builder().url(imageUrl).build();
            Response response = null;
            try {
                try {
                    response = mClient.newCall(request).execute();
                    if (response.isSuccessful()) {
                        byte[] bytes = response.body().bytes();
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        if (bitmap != null) {
                            drawable = new BitmapDrawable(r, bitmap);
                            mBitmapCache.putBitmap(imageUrl, drawable);
                        }
                    } else {
                        throw new IOException("Unexpected code " + response);
                    }
                } finally {
                    // Closing the body in finally releases the connection whether decoding
                    // succeeded, returned null or threw.
                    if (response != null && response.body() != null)
                        response.body().close();
                }
            } catch (IOException | OutOfMemoryError ex) {
                // An OutOfMemoryError from reading or decoding a large image is caught here as
                // well, so the caller only sees a null drawable.
                LogExt.printStackTrace(ex);
            }
            return drawable;
        }
    }
}
