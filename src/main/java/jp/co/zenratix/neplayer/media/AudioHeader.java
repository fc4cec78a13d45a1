/*
 * Reads an audio file's technical properties (sample rate, bit depth, channels, bit rate, duration
 * and an integer format code), its text tags and, on request, its cover art into one holder
 * object. readHeader creates an instance and calls read, which first tries JAudioTagger and falls
 * back to the native metadata retriever when that reader fails or does not recognise the format.
 * Both readers write the same fields, so the getters return whatever the last reader to run
 * stored. Numbers default to 0, tags to empty strings, and cover art to null.
 */
package jp.co.zenratix.neplayer.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.util.AudioFileUtil;
import jp.co.zenratix.player.NeMetaData;
import jp.co.zenratix.player.NeMetaRetriever;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagField;
import org.jaudiotagger.tag.id3.AbstractID3v2Frame;
import org.jaudiotagger.tag.id3.AbstractID3v2Tag;
import org.jaudiotagger.tag.images.Artwork;

/**
 * オーディオファイルのヘッダー情報を保持するクラス。
 */
public class AudioHeader {

	/** コンテキスト */
	private Context mContext;

	/** サンプリング周波数 */
	private int mSamplingrate = 0;

	/** ビットカウント */
	private int mBitCount = 0;

	/** チャンネル数 */
	private int mChannels = 0;

	/** ビットレート */
	private int mBitRate = 0;

	/** 再生時間(ms) */
	private int mDurationMillSeconds = 0;

	/** フォーマット */
	private int mAudioFormat = 0;

	/** タグ：アルバム */
	private String mAlbum = "";

	/** タグ：アルバムアーティスト */
	private String mAlbumArtist = "";

	/** タグ：アーティスト */
	private String mArtist = "";

	/** タグ：作曲者 */
	private String mComposer = "";

	/** タグ：日付 */
	private String mDate = "";

	/** タグ：ディスク番号 */
	private String mDisc = "";

	/** タグ：ジャンル */
	private String mGenre = "";

	/** タグ：タイトル */
	private String mTitle = "";

	/** タグ：トラック番号 */
	private String mTrack = "";

	/** カバーアート画像 */
	private Bitmap mCoverArt = null;

	/**
	 * コンストラクタ。
	 * @param context コンテキスト
	 */
	private AudioHeader(Context context) {
		// The context is only used to look up genre name resources during the JAudioTagger read.
		mContext = context;
	}

	/**
	 * オーディオファイル識別文字列からオーディオ形式を判定する。
	 * @param formatdata 識別文字列
	 * @return オーディオ形式
	 */
	private static int analyzeAudioTaggerFormat(String formatdata) {
		// Maps JAudioTagger's format description to this class's integer format code, some by
		// exact match and some by prefix; e.g. a description starting with "FLAC" yields 1
		// whatever follows. Any unmatched text yields 0, which readAudioTagger treats as
		// unsupported and so triggers the fallback reader.
		if (formatdata.equals("AAC")) {
			return 3;
		}
		if (formatdata.startsWith("FLAC")) {
			return 1;
		}
		if (formatdata.startsWith("WAV-RIFF")) {
			return 2;
		}
		if (formatdata.equals("MPEG-1 Layer 3")) {
			return 6;
		}
		if (formatdata.startsWith("Ogg")) {
			return 5;
		}
		if (formatdata.startsWith("ASF (audio): 0x0161") || formatdata.startsWith("ASF (audio): 0x0162")) {
			return 4;
		}
		if (formatdata.startsWith("ASF (audio): 0x0163")) {
		}
		return 0;
	}

	/**
	 * JAudioTaggerからタグを取得する。
	 * @param tag
	 * @param key
	 * @return タグ内容
	 * @throws UnsupportedEncodingException
	 */
	private String getAudioTaggerField(final Tag tag, FieldKey key) throws UnsupportedEncodingException {
		// A missing field gives "" rather than null, so callers can test the length without a null
		// check.
		if ( !tag.hasField(key)) {
			return "";
		}
		String result = tag.getFirst(key);
		if (tag instanceof AbstractID3v2Tag) {
			AbstractID3v2Tag v2Tag = (AbstractID3v2Tag) tag;
			TagField tf = v2Tag.getFirstField(key);
			boolean isUnicode = false;
			if (tf instanceof AbstractID3v2Frame) {
				AbstractID3v2Frame f = (AbstractID3v2Frame) tf;
				// Re-decoding is only considered when the default locale is exactly Locale.JAPAN;
				// in any other locale the library's string is returned unchanged.
				if (Locale.JAPAN.equals(Locale.getDefault())) {
					isUnicode = java.nio.charset.StandardCharsets.ISO_8859_1.equals(f.getEncoding());
				}
			}
			if (isUnicode) {
				// For an ID3v2 frame stored as ISO-8859-1, the string's Latin-1 bytes are
				// recovered and decoded again with the Japanese charset named here, so text that
				// was written in that charset displays correctly. A charset failure propagates as
				// UnsupportedEncodingException.
				result = new String(result.getBytes("ISO-8859-1"), "windows-31j");
			}
		}
		return result;
	}

	/**
	 * ファイル名から拡張子を除いた文字列を取得する。
	 * @param filename ファイル名
	 * @return ファイル名から拡張子を削除した文字列
	 */
	public static String getPreffix(String filename) {
		// For example "track.flac" gives "track" and "a.b.mp3" gives "a.b" because only the last
		// dot counts. A name without a dot is returned as is, and ".hidden" gives "".
		if (filename == null) {
			return null;
		}
		String result = filename;
		int index = result.lastIndexOf(".");
		if (index != -1) {
			result = result.substring(0, index);
		}
		return result;
	}

	/**
	 * FFmpeg版のMetaRetrieverを利用してヘッダー情報を取得する。
	 * @param file 対象ファイル
	 * @param isGetCoverArt カバーアートの取得が必要ならtrue
	 * @param isLocalBGM 未使用
	 * @throws IOException
	 */
	private void readAudioFFmpeg(File file, boolean isGetCoverArt, boolean isLocalBGM) throws IOException {
		NeMetaRetriever metaRetriver = null;
		try {
			metaRetriver = new NeMetaRetriever(file);
			NeMetaData meta = metaRetriver.getMetaData();
			int format = meta.getAudioFormat();
			// When the retriever reports format code 6, the rate comes from getSamplingrateDSD
			// instead of getSamplingrate.
			if (format == 6) {
				mSamplingrate = meta.getSamplingrateDSD();
			} else {
				mSamplingrate = meta.getSamplingrate();
			}
			mChannels = meta.getChannels();
			mBitCount = meta.getBitCount();
			if (mBitCount == 0) {
				// ビット数が取得できない場合は16bitとする
				mBitCount = 16;
			}
			mBitRate = meta.getBitRate();
			// The retriever's duration value is narrowed to int when it is stored.
			mDurationMillSeconds = (int)meta.getDurationMillSeconds();
			String stringVal;
			stringVal = meta.getAlbum();
			// Each null tag from the retriever becomes "", except the track number, which is
			// stored exactly as returned.
			mAlbum = ( stringVal != null ? meta.getAlbum(): "");
			mAlbumArtist = ( (stringVal=meta.getAlbumArtist()) != null ? meta.getAlbumArtist(): "");
			mArtist = ( (stringVal=meta.getArtist()) != null ? meta.getArtist(): "");
			mComposer = ( (stringVal=meta.getComposer()) != null ? meta.getComposer(): "");
			mDate = ( (stringVal=meta.getDate()) != null ? meta.getDate(): "");
			mDisc = ( (stringVal=meta.getDisc()) != null ? meta.getDisc(): "");
			mGenre = ( (stringVal=meta.getGenre()) != null ? meta.getGenre(): "");
			mTitle = ( (stringVal=meta.getTitle()) != null ? meta.getTitle(): "");
			// A title that is still empty falls back to the file name without its extension, e.g.
			// "intro.wav" becomes "intro".
			if (mTitle.length() == 0) {
				mTitle = AudioHeader.getPreffix(file.getName());
			}
			mTrack = meta.getTrack();
			// メタデータのフォーマット種別をオーディオ形式に変換する
			int fileType;
			// The retriever numbers formats differently from this class, so each value is
			// remapped; e.g. retriever 1 is stored as 3 and retriever 7 as 2, and any unlisted
			// value becomes 0.
			switch (meta.getAudioFormat()) {
				case 1: {
					fileType = 3;
				}break;
				case 2: {
					fileType = 1;
				}break;
				case 3: {
					fileType = 6;
				}break;
				case 4: {
					fileType = 5;
				}break;
				case 5: {
					fileType = 7;
				}break;
				case 6: {
					fileType = 8;
				}break;
				case 7: {
					fileType = 2;
				}break;
				case 8: {
					fileType = 4;
				}break;
				default: {
					fileType = 0;
				}break;
			}
			mAudioFormat = fileType;

			if (isGetCoverArt) {
				Bitmap cover = meta.getCoverArt();
				if (cover != null) {
					// The cover is copied as a mutable ARGB_8888 bitmap before the finally block
					// releases the retriever.
					mCoverArt = cover.copy(Bitmap.Config.ARGB_8888, true);
				} else {
					mCoverArt = null;
				}
			}
		} catch (Exception e) {
			// Any failure, including runtime errors from the retriever, is rethrown as an
			// IOException carrying only the message, so callers of read only need to handle that
			// one exception type.
			throw new IOException(e.getMessage());
		} finally {
			if (metaRetriver != null) {
				// Runs on both success and failure once the retriever has been constructed.
				metaRetriver.release();
			}
		}
	}

	/**
	 * JAudioTaggerを利用してヘッダー情報を取得する。
	 * @param file 対象ファイル
	 * @param isGetCoverArt カバーアートの取得が必要ならtrue
	 * @return ヘッダー情報の取得が出来ればtrue
	 * @throws IOException
	 */
	private boolean readAudioTagger(File file, boolean isGetCoverArt) throws IOException {
		try {
			AudioFile audiofile = AudioFileIO.read(file);
			mSamplingrate = audiofile.getAudioHeader().getSampleRateAsNumber();
			int fileType = analyzeAudioTaggerFormat(audiofile.getAudioHeader().getFormat());
			mAudioFormat = fileType;
			// An unrecognised format returns false with mSamplingrate and mAudioFormat already
			// written; the fallback reader then overwrites both.
			if (fileType == 0) {
				return false;
			}
			String channelnum = audiofile.getAudioHeader().getChannels();
			// Channel text other than "1" or "2" leaves the count at 0.
			if ("1".equals(channelnum)) {
				mChannels = 1;
			} else if ("2".equals(channelnum)) {
				mChannels = 2;
			} else {
				mChannels = 0;
			}
			mBitCount = AudioFileUtil.getFormatTypeToBit(audiofile.getAudioHeader().getFormat());
			mBitRate = (int) audiofile.getAudioHeader().getBitRateAsNumber();
			// The library reports whole seconds, so e.g. 245 becomes 245000 ms and any fraction of
			// a second is lost.
			mDurationMillSeconds = audiofile.getAudioHeader().getTrackLength() * 1000;
			Tag tag = audiofile.getTag();
			if (tag != null) {
				mAlbum = getAudioTaggerField(tag, FieldKey.ALBUM);
				mAlbumArtist = getAudioTaggerField(tag, FieldKey.ALBUM_ARTIST);
				mArtist = getAudioTaggerField(tag,FieldKey.ARTIST);
				mComposer = getAudioTaggerField(tag,FieldKey.COMPOSER);
				mDate = getAudioTaggerField(tag,FieldKey.YEAR);
				mDisc = getAudioTaggerField(tag,FieldKey.DISC_NO);
				mGenre = getAudioTaggerField(tag,FieldKey.GENRE);
				// For a genre like "(13)", the digits between the parentheses are parsed as 13 and
				// looked up as the string resource IDS_GENRE_13. If that resource exists, the
				// whole genre text is replaced, including anything after the ")". Otherwise the
				// genre stays "(13)". The length check requires at least three characters, enough
				// for "(n)".
				if (mGenre.length() >= 3){
					// "(番号)"形式のジャンルはリソースのジャンル名に置き換える
					if (mGenre.indexOf('(') == 0) {
						try {
							int index = mGenre.indexOf(')');
							if (index != -1) {
								int num = Integer.parseInt(mGenre.substring(1,index), 10 );
								int resid = mContext.getResources().getIdentifier("IDS_GENRE_" + num, "string", mContext.getPackageName());
								if (resid > 0) {
									mGenre = mContext.getString(resid);
								}
							}
						} catch (NumberFormatException e) {
							// Non-numeric content such as "(RX)" ends up here; the error is logged
							// and the genre text is left unchanged.
							LogExt.printStackTrace(e);
						}
					}
				}
				mTitle = getAudioTaggerField(tag, FieldKey.TITLE);
				if (mTitle.length() == 0) {
					mTitle = AudioHeader.getPreffix(file.getName());
				}
				mTrack = getAudioTaggerField(tag, FieldKey.TRACK);

			}
			// Artwork is only decoded when requested. A null or empty image payload leaves
			// mCoverArt at its previous value.
			if (isGetCoverArt && tag != null) {
				Artwork arkwork = tag.getFirstArtwork();
				if (arkwork != null) {
					byte[] artworkData = arkwork.getBinaryData();
					if (artworkData != null && artworkData.length> 0) {
						try {
							// BitmapFactory returns null for data it cannot decode, so mCoverArt
							// can be null even when artwork is present.
							mCoverArt = BitmapFactory.decodeByteArray(artworkData, 0, artworkData.length);
						} catch (Exception e) {
							LogExt.printStackTrace(e);
							mCoverArt = null;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception from the library, such as for an unreadable or unsupported file, is
			// reported as false, so read falls back to the other reader instead of failing.
			return false;
		}
		return true;
	}

	/**
	 * ファイルからヘッダ情報を取得する。
	 * @param context コンテキスト
	 * @param file 対象ファイル
	 * @param isGetCoverArt カバーアートの取得が必要ならtrue
	 * @return ヘッダー情報
	 * @throws IOException
	 */
	public static AudioHeader readHeader(Context context, File file, boolean isGetCoverArt) throws IOException {
		// Each call creates a new instance, so the results for separate files never mix.
		AudioHeader result = new AudioHeader(context);
		result.read(file, isGetCoverArt);
		return result;
	}

	/**
	 * アルバムを取得する。
	 * @return アルバム名
	 */
	public String getAlbum() {
		return mAlbum;
	}

	/**
	 * アルバムアーティストを取得する。
	 * @return アルバムアーティスト文字列
	 */
	public String getAlbumArtist() {
		return mAlbumArtist;
	}

	/**
	 * アーティストを取得する。
	 * @return アーティスト文字列
	 */
	public String getArtist() {
		return mArtist;
	}

	/**
	 * オーディオフォーマットを取得する。
	 * @return オーディオフォーマット種別
	 */
	public int getAudioFormat() {
		return mAudioFormat;
	}

	/**
	 * ビットカウントを取得する。
	 * @return ビットカウント
	 */
	public int getBitCount() {
		return mBitCount;
	}

	/**
	 * ビットレートを取得する。
	 * @return ビットレート
	 */
	public int getBitRate() {
		return mBitRate;
	}

	/**
	 * チャンネル数を取得する。
	 * @return チャンネル数
	 */
	public int getChannels() {
		return mChannels;
	}

	/**
	 * 作曲者を取得する。
	 * @return 作曲者
	 */
	public String getComposer() {
		return mComposer;
	}

	/**
	 * カバーアート画像を取得する。
	 * @return カバーアート画像
	 */
	public Bitmap getCoverArt() {
		return mCoverArt;
	}

	/**
	 * 日付タグを取得する。
	 * @return 日付文字列
	 */
	public String getDate() {
		return mDate;
	}

	/**
	 * ディスク番号を取得する。
	 * @return ディスク番号
	 */
	public String getDisc() {
		return mDisc;
	}

	/**
	 * 再生時間を取得する。
	 * @return 再生時間(ms)
	 */
	public int getDurationMillSeconds() {
		return mDurationMillSeconds;
	}

	/**
	 * ジャンルを取得する。
	 * @return ジャンル
	 */
	public String getGenre() {
		return mGenre;
	}

	/**
	 * サンプリング周波数を取得する。
	 * @return サンプリング周波数
	 */
	public int getSamplingrate() {
		return mSamplingrate;
	}

	/**
	 * タイトルを取得する。
	 * @return タイトル名
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * トラック番号を取得する。
	 * @return トラック番号
	 */
	public String getTrack() {
		return mTrack;
	}

	/**
	 * ファイルからヘッダー情報を抽出する。
	 * @param file 対象ファイル
	 * @param isGetCoverArt カバーアートの取得が必要ならtrue
	 * @throws IOException
	 */
	public void read(File file,boolean isGetCoverArt) throws IOException {
		// A missing file throws FileNotFoundException before either reader runs.
		if ( !file.exists()) {
			throw new FileNotFoundException("file not found " + file.getAbsolutePath());
		}
		// A successful JAudioTagger read is final. Only on false does the retriever run, and its
		// IOException reaches the caller.
		if ( !readAudioTagger(file, isGetCoverArt)) {
			readAudioFFmpeg(file, isGetCoverArt, false);
		}
	}
}
