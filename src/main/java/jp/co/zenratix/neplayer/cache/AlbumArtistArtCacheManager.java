/*
 * Maps an artist ID to the album ID of the first matching audio row. The media store is queried
 * only on a cache miss, and the answer is kept in a process-wide singleton map.
 */
package jp.co.zenratix.neplayer.cache;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.collection.LongSparseArray;

import jp.co.zenratix.neplayer.media.NeMediaStore;

public class AlbumArtistArtCacheManager {

	private static AlbumArtistArtCacheManager smInstance = new AlbumArtistArtCacheManager();
	LongSparseArray<Long> mArtIdMap;
	
	private AlbumArtistArtCacheManager() {
		mArtIdMap = new LongSparseArray<Long>();
	}
	
	public static AlbumArtistArtCacheManager getInstance() {
		return smInstance;
	}
	
	/**
	 * アルバムアーティストIDに対応する最初のアルバムIDを取得
	 * @param artistId	アルバムアーティストID
	 * @param context	コンテキスト
	 * @return アルバムID(取得できない場合は0)
	 */
	private static long getAlbumArtistArtNoCache(long artistId, Context context) {
        Uri QUERY_URI = NeMediaStore.Audio.CONTENT_URI;
        final String[] projection = new String[] {
        		"album_id",
        };
        String selection = "artist_id = ?";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = Long.toString(artistId);
        Cursor cur = context.getContentResolver().query(
                QUERY_URI, projection, selection , selectionArgs, null);
        // カウントが0以上あるなら
        long res = 0;
        // Only the first row of the result is read, and no sort order is passed to the query, so
        // "first" means whatever order the provider returns.
        if ((cur != null)&&(cur.getCount() > 0 && cur.getColumnCount() > 0)) {
        	// nextすれば移動する
        	cur.moveToNext();
        	res = cur.getLong(0);
        }
        if (cur != null)
        	cur.close();
        
        // 負の値は0として扱う
        if (res < 0)
        	return 0;

        return res;
	}

	/**
	 * アルバムアーティストIDに対応するアルバムIDを取得する
	 * @param context	コンテキスト
	 * @param albumId	アルバムアーティストID
	 * @return アルバムID
	 */
	public synchronized long getAlbumArt(Context context, long albumId) {
		// キャッシュのチェック
		Long value = mArtIdMap.get(albumId);
		// A lookup that finds nothing returns 0, and that 0 is stored too, so an artist with no
		// rows is not queried again for the life of the process.
		if (value == null) {
			// なければ取得
			value = AlbumArtistArtCacheManager.getAlbumArtistArtNoCache(albumId, context);
			// マップに登録
			mArtIdMap.put(albumId, value);
		}
		return value;
	}
	/**
	 * 対応するアルバムIDを取得する(キャッシュ限定)
	 * @param albumId	アルバムアーティストID
	 * @return アルバムID(キャッシュがない場合はnull)
	 */
	public synchronized Long getCache(long albumId) {
		// Returns null rather than 0 when this key has never been looked up, so callers can tell a
		// lookup that never happened apart from a cached 0.
		return mArtIdMap.get(albumId);
	}
}
