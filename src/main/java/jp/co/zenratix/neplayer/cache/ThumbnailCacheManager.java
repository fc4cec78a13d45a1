/*
 * Produces and serves JPEG thumbnails at two pixel sizes, each in its own folder under the app's
 * external cache directory. An in-memory LRU of BitmapDrawables, keyed by absolute cache-file
 * path, backs both folders. createThumbnailCache decodes or takes a source bitmap, writes both the
 * cover-art file and the list file, and returns and memory-caches the one that matches decodeType.
 * getThumbanail serves later requests from memory first, then from the cache file. Folder Files
 * and pixel sizes are computed lazily on first use and kept in the singleton, and a separate name
 * set records files marked as having no thumbnail.
 */
package jp.co.zenratix.neplayer.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;

import androidx.collection.LruCache;

import java.io.File;
import java.util.HashSet;

import jp.co.zenratix.neplayer.util.ImageUtil;

public class ThumbnailCacheManager {

	public static final int THUMBNAIL_QUALITY		= 75;
	/**
	 * These are the only type values getThumbnailSize and getThumbanilCacheDir accept; any other
	 * value makes both throw IllegalArgumentException.
	 */
	public static final int THUMBNAIL_TYPE_SMALL	= 1;	// リスト用の小さいサムネイル
	public static final int THUMBNAIL_TYPE_LARGE	= 2;	// カバーアートなどの表示に用いるサムネイル本体

	private static final String THUMB_FOLDER_NAME_LIST = "thumb";
	private static final String THUMB_FOLDER_NAME_COVERART = "coverart";
	
	/**
	 * 44 is in dp and is converted to pixels by getThumbnailSize, while the cover-art size of 600
	 * is used directly as pixels.
	 */
	private static final int THUMB_SIZE_LIST = 44;
	private static final int THUMB_SIZE_COVERART = 600;

	private static ThumbnailCacheManager smInstance = new ThumbnailCacheManager();
	
	/**
	 * 0 means the size has not been computed yet; getThumbnailSize fills these in on first use.
	 */
	private int mThumbSizeSmall = 0;
	private int mThumbSizeLarge = 0;

	private BitmapCache mBitmapCache;
	private File mExternalCacheDirNameList = null;
	private File mExternalCacheDirCoverArt = null;
	
	/**
	 * Names are only ever added and checked, so a name stays marked for the life of the process.
	 */
	private HashSet<String> mNoThumbnailList;

	private ThumbnailCacheManager() {
		mNoThumbnailList = new HashSet<String>();
		mBitmapCache = new BitmapCache();
	}

	public static ThumbnailCacheManager getInstance() {
		return smInstance;
	}
	
	/**
	 * Each File is created once and reused, so the external cache directory of the first context
	 * passed decides the path for the whole process. With isCreateDir false, the folder is
	 * returned whether or not it exists.
	 */
	private File getThumbanilCacheDir(Context context, int thumbnailType, boolean isCreateDir) {
		File root;
		if (thumbnailType == THUMBNAIL_TYPE_SMALL) {
			// 曲名リストの場合
			if (mExternalCacheDirNameList == null)
				mExternalCacheDirNameList = new File(context.getExternalCacheDir(), THUMB_FOLDER_NAME_LIST);
			root = mExternalCacheDirNameList;
		} else if (thumbnailType == THUMBNAIL_TYPE_LARGE) {
			// カバーアートの場合
			if (mExternalCacheDirCoverArt == null)
				mExternalCacheDirCoverArt = new File(context.getExternalCacheDir(), THUMB_FOLDER_NAME_COVERART);
			root = mExternalCacheDirCoverArt;
		} else {
			throw new IllegalArgumentException("invalid thumbnail type.");
		}
		// 存在しない場合は作成
		if (isCreateDir)
			if (root.exists() == false)
				root.mkdirs();

		return root;
	}
	
	public void addNoThumbnail(String fileName) {
		mNoThumbnailList.add(fileName);
	}

	/**
	 * Writes the cover-art file from bitmap, downscaled if either side exceeds the large size, and
	 * the list file from a resize of the original bitmap, both under fileName. It then returns a
	 * Drawable for decodeType: LARGE gives the cover-art bitmap and SMALL gives the list bitmap.
	 * It returns null if that bitmap could not be made or decodeType is neither.
	 */
	public Drawable createThumbnailCache(Context context, Bitmap bitmap, int decodeType, String fileName) {
		Drawable decodedDrawable = null;
		Bitmap largeDecodedBitmap = bitmap;
		Bitmap smallDecodedBitmap = null;
		String resultPath = null;
		boolean isResized = false;
		
		if (bitmap == null) {
			return null;
		}
		int size;
		
		// カバーアートサイズを超える場合はそのサイズに縮小する
		int sizeLarge = getThumbnailSize(context, THUMBNAIL_TYPE_LARGE);
		largeDecodedBitmap = bitmap;
		// A 1200x800 source exceeds 600 on one side and is resized, while a 500x500 source is
		// saved unchanged and not marked as resized.
		if ((largeDecodedBitmap.getWidth() > sizeLarge)||
			(largeDecodedBitmap.getHeight() > sizeLarge)) {
			largeDecodedBitmap = ImageUtil.resizeBitmap(largeDecodedBitmap, sizeLarge, sizeLarge, true, false, Bitmap.Config.ARGB_8888);
			if (largeDecodedBitmap == null) {
				return null;
			}
			isResized = true;
		}
		
		// カバーアートの画像を保存(bitmapを解放してはいけない)
		if (largeDecodedBitmap != null) {
			File root = getThumbanilCacheDir(context, THUMBNAIL_TYPE_LARGE, true);
			File file = new File(root, fileName);
			resultPath = file.getAbsolutePath();
			ImageUtil.saveBitmap(resultPath, largeDecodedBitmap, Bitmap.CompressFormat.JPEG, THUMBNAIL_QUALITY);
			// デコードタイプがカバーアートでなければ返し用のデータを消す(リサイズした画像は解放)
			if (decodeType != THUMBNAIL_TYPE_LARGE) {
				// Recycling only a resized copy keeps the caller's original bitmap intact, and the
				// small thumbnail below still reads from that original.
				if (isResized)
					largeDecodedBitmap.recycle();
				largeDecodedBitmap = null;
				resultPath = null;
			}
		}
		
		// リスト用の小さい画像
		size = getThumbnailSize(context, THUMBNAIL_TYPE_SMALL);
		// The small thumbnail is resized from the original bitmap rather than the cover-art copy,
		// because that copy may already have been recycled or cleared above.
		smallDecodedBitmap = ImageUtil.resizeBitmap(bitmap, size, size, true, false, Bitmap.Config.ARGB_8888);
		if (smallDecodedBitmap != null) {
			File root = getThumbanilCacheDir(context, THUMBNAIL_TYPE_SMALL, true);
			File file = new File(root, fileName);
			String smallPath = file.getAbsolutePath();
			ImageUtil.saveBitmap(smallPath, smallDecodedBitmap, Bitmap.CompressFormat.JPEG, THUMBNAIL_QUALITY);
			// デコードタイプがリストの場合のみ返すbitmapを設定
			if (decodeType == THUMBNAIL_TYPE_SMALL) {
				resultPath = smallPath;
				largeDecodedBitmap = smallDecodedBitmap;
			} else {
				// リスト画像は解放
				smallDecodedBitmap.recycle();
			}
		}
		// 返し用のbitmapをDrawable化して、cacheに放り込む
		if (largeDecodedBitmap != null) {
			decodedDrawable = new BitmapDrawable(context.getResources(), largeDecodedBitmap);
			// resultPath names the file whose bitmap is returned, so a later getThumbanail for the
			// same fileName and type finds this memory entry.
			if (resultPath != null)
				mBitmapCache.putBitmap(resultPath, (BitmapDrawable)decodedDrawable);
		}
		
		return decodedDrawable;
	}
	
	/**
	 * サムネイルを作成
	 * @param context		コンテキスト
	 * @param filePath		元ファイル
	 * @param decodeType	返すサムネイルの種別
	 * @param fileName		キャッシュのファイル名
	 * @return 作成されたサムネイルのDrawable
	 */
	public Drawable createThumbnailCache(Context context, String filePath, int decodeType, String fileName) {
		Drawable decodedDrawable = null;
		Bitmap decodedBitmap = null;
		
		// The source is decoded within the cover-art size, because both thumbnails are derived
		// from this one bitmap.
		int size = getThumbnailSize(context, THUMBNAIL_TYPE_LARGE);
		
		// カバーアートを作成
		decodedBitmap = ImageUtil.getBitmap(context, Uri.fromFile(new File(filePath)), size, size);
		if (decodedBitmap == null) {
			return null;
		}

		decodedDrawable = createThumbnailCache(context, decodedBitmap, decodeType, fileName);

		return decodedDrawable;
	}
	/**
	 * Only builds the path, but with isCreateDir true the type's folder is created as a side
	 * effect.
	 */
	public File getCacheFile(Context context, String fileName, int decodeType, boolean isCreateDir) {
		File root = getThumbanilCacheDir(context, decodeType, isCreateDir);
		File file = new File(root, fileName);
		return file;
	}

	/**
	 * サムネイルを取得する
	 * @param context		コンテキスト
	 * @param fileName		キャッシュのファイル名
	 * @param decodeType	サムネイルの種別
	 * @return サムネイルのDrawable
	 */
	public Drawable getThumbanail(Context context, String fileName, int decodeType) {
		Drawable decodedDrawable = null;
		Bitmap decodedBitmap = null;
		
		// リサイズサイズを取得
		int size = getThumbnailSize(context, decodeType);
		
		{
			// キャッシュに同じパスのBitmapがあるかをチェック
			File file = getCacheFile(context, fileName, decodeType, true);
			// The lookup uses the same absolute-path key that createThumbnailCache stores under,
			// so entries put by either method serve the other. The getCacheFile call above creates
			// the folder even on this read path.
			decodedDrawable = mBitmapCache.getBitmap(file.getAbsolutePath());
			
			if (decodedDrawable != null) {
				return decodedDrawable;
			}
			
			// キャッシュファイルから読み込み
			decodedBitmap = ImageUtil.getBitmap(context, Uri.fromFile(file), size, size);
			// A null decode result is returned as is, and nothing is put into memory.
			if (decodedBitmap == null) {
				return null;
			}
			decodedDrawable = new BitmapDrawable(context.getResources(), decodedBitmap);
			
			// 取得出来たDrawableをCacheに登録
			mBitmapCache.putBitmap(file.getAbsolutePath(), (BitmapDrawable)decodedDrawable);
		}

		return decodedDrawable;
	}
	
	/**
	 * 指定されたタイプのサムネイルのサイズを取得する
	 * @param context		コンテキスト
	 * @param thumbnailType	作成されるサムネイルの種別
	 * @return サムネイルサイズ(pixel)
	 */
	public int getThumbnailSize(Context context, int thumbnailType) {
		int size;
		if (thumbnailType == THUMBNAIL_TYPE_SMALL) {
			if (mThumbSizeSmall == 0) {
				// Converts dp to pixels with the display metrics of the first context seen; for
				// example, 44 dp at density 3.0 gives 132 px, and that value is reused for every
				// later call.
				mThumbSizeSmall = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, THUMB_SIZE_LIST, context.getResources().getDisplayMetrics());
			}
			size =  mThumbSizeSmall;
		} else if (thumbnailType == THUMBNAIL_TYPE_LARGE) {
			if (mThumbSizeLarge == 0)
				mThumbSizeLarge = THUMB_SIZE_COVERART;
			size = mThumbSizeLarge;
		} else {
			throw new IllegalArgumentException("invalid thumbnail type.");
		}
		
		return size;
	}

	public boolean hasFileThumbnailCache(Context context, String fileName, int decodeType) {
		// Passing isCreateDir false keeps this check from creating the folder it is checking.
		File root = getThumbanilCacheDir(context, decodeType, false);
		// ルートがそもそも未作成の場合
		if (root.exists() == false)
			return false;
		File file = new File(root, fileName);
		return file.exists();
	}
	public boolean hasMemoryThumbnailCache(Context context, String fileName, int decodeType) {
		// Checks memory only, so the file on disk may exist while this returns false once the LRU
		// has evicted the entry.
		File root = getThumbanilCacheDir(context, decodeType, false);
		File file = new File(root, fileName);

		BitmapDrawable decodedDrawable = mBitmapCache.getBitmap(file.getAbsolutePath());
		
		return decodedDrawable != null;
	}
	public boolean isNoThumbnail(String fileName) {
		return mNoThumbnailList.contains(fileName);
	}

	
	private static class BitmapCache {
        private LruCache<String, BitmapDrawable> mMemoryCache;

        BitmapCache() {
            // Get max available VM memory, exceeding this amount will throw an 
            // OutOfMemory exception. Stored in kilobytes as LruCache takes an 
            // int in its constructor.
            final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);

            // Use 1/8th of the available memory for this memory cache.
            final int cacheSize = maxMemory / 8;

            // The budget is in kilobytes. With a 256 MB heap limit, 262144 KB / 8 = 32768 KB,
            // which is room for about 23 cover-art bitmaps at 1406 KB each.
            mMemoryCache = new LruCache<String, BitmapDrawable>(cacheSize) {
                @Override
                protected int sizeOf(String key, BitmapDrawable drawable) {
                    // The cache size will be measured in kilobytes rather than
                    // number of items.
                	Bitmap bitmap = drawable.getBitmap();
                    // Integer division rounds down: a 132x132 ARGB_8888 bitmap counts as 528 * 132
                    // / 1024 = 68 KB, and one under 1 KB counts as 0.
                    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                }
            };
        }
        
        public BitmapDrawable getBitmap(String path) {
        	// A hit also marks the entry as most recently used, so thumbnails shown often are
        	// evicted last.
        	return mMemoryCache.get(path);
        }

        public void putBitmap(String path, BitmapDrawable drawable) {
        	// Putting an existing path replaces its drawable. When the total exceeds the budget,
        	// the least recently used entries are evicted.
        	mMemoryCache.put(path, drawable);
        }
	}
}
