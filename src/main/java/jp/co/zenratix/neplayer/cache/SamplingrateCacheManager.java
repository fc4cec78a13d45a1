/*
 * Keeps a process-wide concurrent map from music ID to Samplingrate records. The records come from
 * the SamplingrateProvider content provider or, as a last resort, from reading the audio file
 * itself. getSamplingrate tries the map first, then the provider through getCacheOrDB and
 * getSamplingrateFromDB, then the file through getSamplingrateFromFile, which also inserts a new
 * provider row. updateCache bulk-loads every provider row into the map. getMusicIdList filters
 * only what the map already holds, so its result depends on earlier loads rather than on the
 * provider.
 */
package jp.co.zenratix.neplayer.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.zenratix.neplayer.SamplingrateProvider;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.music.MusicInfo;
import jp.co.zenratix.neplayer.util.Samplingrate;

@Deprecated
public class SamplingrateCacheManager {
	
	/**
	 * インスタンス
	 */
	private static SamplingrateCacheManager smInstance = new SamplingrateCacheManager();
	/**
	 * 楽曲ID と サンプリングレート のマップ
	 */
	private ConcurrentHashMap<Integer, Samplingrate> mSamplingrateMap;
	
	private SamplingrateCacheManager() {
		// 楽曲ID->サンプリングレート マッピング
		mSamplingrateMap = new ConcurrentHashMap<Integer, Samplingrate>();
	}
	
	/**
	 * インスタンスを取得
	 * @return サンプリングレートマネージャー
	 */
	public static SamplingrateCacheManager getInstance() {
		return smInstance;
	}
	
	/**
	 * 楽曲IDのサンプリングレートを取得する(キャッシュ限定)
	 * @param musicId		楽曲ID
	 * @return サンプリングレート
	 */
	public Samplingrate getCache(int musicId) {
		// キャッシュをチェック
		return mSamplingrateMap.get(musicId);
	}

	/**
	 * 楽曲IDのサンプリングレートを取得する
	 * @param context		コンテキスト
	 * @param musicId		楽曲ID
	 * @return サンプリングレート
	 */
	public Samplingrate getCacheOrDB(Context context, int musicId) {
		// キャッシュのチェック
		Samplingrate samplingrate = mSamplingrateMap.get(musicId);
		// Misses are not stored, so a music ID that the provider lacks is queried again on every
		// call.
		if (samplingrate == null) {
			// DBをチェック
			samplingrate = getSamplingrateFromDB(context, musicId);
			// 存在したらサンプリングレートキャッシュに追加
			if (samplingrate != null)
				mSamplingrateMap.put(musicId, samplingrate);
		}
		return samplingrate;
	}
	
	/**
	 * データベースの内容でサンプリングレートのキャッシュを更新する
	 * @param context		コンテキスト
	 */
	public void updateCache(Context context) {
		// MusicDBを検索
		Uri musicUri = SamplingrateProvider.CONTENT_URI;
		String where = "";
		// A null projection asks for every column. The column indexes are then looked up by name
		// once, before the row loop.
		Cursor musicCur = context.getContentResolver().query(musicUri, null, where, null, null);
		
		// 問い合わせ結果が帰ってこない場合
		if (musicCur == null)
			return;
		
		// カーソルの移動
		if (musicCur.moveToFirst()) {
			
			// カラムの移動
			int musicIdIndex = musicCur.getColumnIndex("_id");
			int musicIdColumnIndex = musicCur.getColumnIndex("music_id");
			int musicUrlIndex = musicCur.getColumnIndex("music_url");
			int albumIdColumnIndex = musicCur.getColumnIndex("album_id");
			int frequencyColumnIndex = musicCur.getColumnIndex("frequency");
			int bitColumnIndex = musicCur.getColumnIndex("bit");
			int bitrateColumnIndex = musicCur.getColumnIndex("bitrate");
			int formatTypeColumnIndex = musicCur.getColumnIndex("formattype");

			// The initial capacity of count * 4 / 3 keeps the default 0.75 load factor from being
			// exceeded while filling; for example, 300 rows ask for capacity 400. Rows are
			// gathered here and merged afterwards with putAll, which adds or replaces entries but
			// does not remove map entries whose rows are gone from the provider.
			Map<Integer, Samplingrate> map = new HashMap<Integer, Samplingrate>(musicCur.getCount() * 4 / 3);
			do {
				Samplingrate samplingrate = new Samplingrate();
				samplingrate.setId(musicCur.getInt(musicIdIndex));
				samplingrate.setMusicId(musicCur.getInt(musicIdColumnIndex));
				samplingrate.setMusicUrl(musicCur.getString(musicUrlIndex));
				samplingrate.setAlbumId(musicCur.getInt(albumIdColumnIndex));
				samplingrate.setBit(musicCur.getInt(bitColumnIndex));
				samplingrate.setBitrate(musicCur.getInt(bitrateColumnIndex));
				samplingrate.setSamplingrate(musicCur.getInt(frequencyColumnIndex));
				samplingrate.setFormatType(musicCur.getInt(formatTypeColumnIndex));

				// Entries are keyed by music_id, so when two rows share a music_id the later row
				// in cursor order wins.
				map.put(samplingrate.getMusicId(), samplingrate);

			} while (musicCur.moveToNext());
			
			// 全てのデータをキャッシュに移動
			mSamplingrateMap.putAll(map);
		}
		// カーソルを閉じる
		musicCur.close();
	}

	/**
	 * 条件に会う楽曲IDリストを生成
	 * @param context
	 * @param samplingrate
	 * @param bit
	 * @return
	 */
	public List<Integer> getMusicIdList(Context context, int samplingrate, int bit) {
		// Scans only the in-memory map, so the result reflects what updateCache or earlier lookups
		// loaded. The list order follows the concurrent map's iteration order.
		List<Integer> resultList = new ArrayList<Integer>();
		// When both arguments are 0, every entry whose isHighResolution() is false is selected.
		// Any other pair needs an exact match on both values: (96000, 24) keeps only entries with
		// samplingrate 96000 and bit 24, and (0, 24) matches entries whose samplingrate is
		// literally 0.
		if (( samplingrate == 0 )&&
			( bit == 0 )) {
			// 対象がSP/SBの場合の処理
			Set<Map.Entry<Integer, Samplingrate>> entrys = mSamplingrateMap.entrySet();
			for (Map.Entry<Integer, Samplingrate> entry : entrys) {
				if (entry.getValue().isHighResolution() == false) {
					resultList.add(entry.getValue().getMusicId());
				}
			}
		} else {
			// 対象がHRの場合の処理
			Set<Map.Entry<Integer, Samplingrate>> entrys = mSamplingrateMap.entrySet();
			for (Map.Entry<Integer, Samplingrate> entry : entrys) {
				if ((entry.getValue().getSamplingrate() == samplingrate)&&
					(entry.getValue().getBit() == bit)) {
					resultList.add(entry.getValue().getMusicId());
				}
			}
		}
		return resultList;
	}

	/**
	 * 楽曲IDのサンプリングレートを取得する
	 * @param context		コンテキスト
	 * @param musicId		楽曲ID
	 * @param musicUrl		楽曲パス
	 * @param albumId		アルバムID
	 * @return サンプリングレート
	 */
	public Samplingrate getSamplingrate(Context context, int musicId, String musicUrl, int albumId) {
		// キャッシュ・DBをチェック
		Samplingrate samplingrate = getCacheOrDB(context, musicId);
		// キャッシュ・DBに存在しなかったら?
		if (samplingrate == null) {
			// ファイルを直接チェック
			samplingrate = getSamplingrateFromFile(context, musicId, musicUrl, albumId);
			// 存在したらサンプリングレートキャッシュに追加
			if (samplingrate != null)
				mSamplingrateMap.put(musicId, samplingrate);
		}
		// The result is null only when the cache, the provider and the file all yield nothing. A
		// record read from the file is cached here, while provider hits are cached inside
		// getCacheOrDB.
		return samplingrate;
	}
	
	/**
	 * 楽曲IDに対応するサンプリングレートを取得する
	 * @param context		コンテキスト
	 * @param musicId		楽曲ID
	 * @return サンプリングレート
	 */
	public Samplingrate getSamplingrateFromDB(Context context, int musicId) {
		// DBを問い合わせ
		Uri musicUri = SamplingrateProvider.CONTENT_URI;
		// Selects on music_id with a bound argument; if several rows match, only the first row the
		// cursor returns is read.
		String where = "music_id=?";
		String wherePara[] = new String[1];
		wherePara[0] = String.valueOf(musicId);
		Cursor musicCur = context.getContentResolver().query(musicUri, null, where, wherePara, null);
		
		// 問い合わせ結果が帰ってこない場合
		if (musicCur == null)
			return null;
		
		Samplingrate samplingrate = null;
		// 問い合わせ結果により機能
        if (musicCur.getCount() > 0 && musicCur.getColumnCount() > 0) {

        	// nextで移動
        	musicCur.moveToNext();

			// The object is created only when at least one row came back, so a missing row yields
			// null rather than an empty record.
			samplingrate = new Samplingrate();
			
			// カラムの移動
			int musicIdIndex = musicCur.getColumnIndex("_id");
			int musicIdColumnIndex = musicCur.getColumnIndex("music_id");
			int musicUrlIndex = musicCur.getColumnIndex("music_url");
			int albumIdColumnIndex = musicCur.getColumnIndex("album_id");
			int frequencyColumnIndex = musicCur.getColumnIndex("frequency");
			int bitColumnIndex = musicCur.getColumnIndex("bit");
			int bitrateColumnIndex = musicCur.getColumnIndex("bitrate");
			int formatTypeColumnIndex = musicCur.getColumnIndex("formattype");

			// _id becomes the record's own ID, which is separate from music_id, the value used as
			// the cache key.
			samplingrate.setId(musicCur.getInt(musicIdIndex));
			samplingrate.setMusicId(musicCur.getInt(musicIdColumnIndex));
			samplingrate.setMusicUrl(musicCur.getString(musicUrlIndex));
			samplingrate.setAlbumId(musicCur.getInt(albumIdColumnIndex));
			samplingrate.setBit(musicCur.getInt(bitColumnIndex));
			samplingrate.setBitrate(musicCur.getInt(bitrateColumnIndex));
			samplingrate.setSamplingrate(musicCur.getInt(frequencyColumnIndex));
			samplingrate.setFormatType(musicCur.getInt(formatTypeColumnIndex));
		}
		musicCur.close();
		
		return samplingrate;
	}

	/**
	 * 楽曲IDに対応するサンプリングレートを実際のファイルから直接取得する
	 * @param context		コンテキスト
	 * @param musicId		楽曲ID
	 * @param musicUrl		楽曲パス
	 * @param albumId		アルバムID
	 * @return サンプリングレート
	 */
	public Samplingrate getSamplingrateFromFile(Context context, int musicId, String musicUrl, int albumId) {
		// Returns null when no file exists at musicUrl. Otherwise the record carries the bit
		// depth, bitrate and sampling rate that MusicInfo reads from the file, plus the music and
		// album IDs passed in.
		Samplingrate samplingrate = null;
		
		File file = new File(musicUrl);
		if ( file.exists() ) {
			try {
				samplingrate = new Samplingrate();
				samplingrate.setMusicId(musicId);
				samplingrate.setMusicUrl(musicUrl);
				samplingrate.setAlbumId(albumId);
				
				MusicInfo info = new MusicInfo(context, file);
				samplingrate.setBit(info.getBit());
				samplingrate.setBitrate(info.getBitRate());
				samplingrate.setSamplingrate(info.getSamplingrate());
				
			} catch (IOException e) {
				LogExt.printStackTrace(e);
			}
			
			// DBに登録
			ContentValues values = new ContentValues();
			values.put("music_id", samplingrate.getMusicId());
			values.put("music_url", samplingrate.getMusicUrl());
			values.put("album_id", samplingrate.getAlbumId());
			values.put("frequency", samplingrate.getSamplingrate());
			values.put("bit", samplingrate.getBit());
			values.put("bitrate", samplingrate.getBitrate());
			
			// The row is inserted into the provider so that later getSamplingrateFromDB calls find
			// it. The last segment of the returned URI is parsed in base 10 and becomes the
			// record's ID; for example, a URI ending in /42 gives ID 42.
			Uri newuri = context.getContentResolver().insert(SamplingrateProvider.CONTENT_URI, values);
			samplingrate.setId(Integer.parseInt(newuri.getLastPathSegment(), 10));
		}
		return samplingrate;
	}
}
