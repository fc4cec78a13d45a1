package jp.co.zenratix.neplayer.cache;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;

/**
 * Process-wide cache from album ID to the album_art value read from the media provider. Instances
 * only come from getInstance.
 */
@Deprecated
public class AlbumArtCacheManager {
	
	/**
	 * インスタンス
	 */
	private static AlbumArtCacheManager smInstance = new AlbumArtCacheManager();
	/**
	 * アルバムID と アートID(MediaStore上の) のマップ
	 */
	SparseArray<String> mArtIdMap;
	private AlbumArtCacheManager() {
		// アルバムID -> アートID(MediaStore)マッピング
		mArtIdMap = new SparseArray<String>();
	}
	
	/**
	 * インスタンスを取得
	 * @return ArtIDマネージャー
	 */
	public static AlbumArtCacheManager getInstance() {
		return smInstance;
	}
	
	/**
	 * アルバムID に対応するArtIDを取得する
	 * @param context	コンテキスト
	 * @param albumId	アルバムID
	 * @return ArtID
	 */
	private static String getAlbumArtNoCache(int albumId, Context context) {
		String[] projection = { "album_art" };
		
		// 指定したAlbumArtのURIを取得
		Uri uri = Uri.parse("content://media/external/audio/albums/" + Integer.toString(albumId));
		// 問い合わせ
        Cursor cur = context.getContentResolver().query(uri, projection, null, null, null);
        // カウントが0以上あるなら
        String res = null;
        if (cur == null) {
        	return res;
        }
        if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
        	// nextすれば移動する
        	cur.moveToNext();
        	res = cur.getString(0);
        }
        cur.close();
        return res;
	}

	/**
	 * アルバムIDに対するアートIDを取得する
	 * @param context	コンテキスト
	 * @param albumId	アルバムID
	 * @return	ArtID
	 */
	public String getAlbumArt(Context context, int albumId) {
		// キャッシュのチェック
		String value = mArtIdMap.get(albumId);
		// A null result is stored but reads back as null, so an album with no art is queried again
		// on every call.
		if (value == null) {
			// なければ取得
			value = AlbumArtCacheManager.getAlbumArtNoCache(albumId, context);
			// マップに登録
			mArtIdMap.put(albumId, value);
		}
		return value;
	}
	
	/**
	 * 対応するArtIDを取得する(キャッシュ限定)
	 * @param albumId	アルバムID
	 * @return アートID(キャッシュがない場合はnull)
	 */
	public String getCache(int albumId) {
		// Null means either not fetched yet or fetched and found no art.
		return mArtIdMap.get(albumId);
	}
}
