/*
 * Holds the details of one track, such as location, format, tags, sampling rate, bit depth, album
 * art path and streaming flag, for display and for passing around in serialized form. A
 * constructor fills it either from a Music record or, without one, by reading the audio header of
 * the file. With a Music record, getAlbumArt finds or builds a thumbnail cache file for the album.
 * Every field has a setter, so callers can also build or change an instance field by field.
 */
package jp.co.zenratix.neplayer.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import jp.co.zenratix.neplayer.cache.ThumbnailCacheManager;
import jp.co.zenratix.neplayer.media.AudioHeader;
import jp.co.zenratix.neplayer.type.FormatType;
import jp.co.zenratix.neplayer.util.AudioFileUtil;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.StringUtil;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * 音楽一曲分の情報を格納している
 *  -Url（音楽の場所）
 *  -Format（PCM/DSD/etc・・・）
 *  -songname
 *  -song artist
 *  -album name
 *  -box graphic(getAlbumArt()で取得)
 *  -sampling rate
 */
public class MusicInfo implements Serializable{

	/**
	 * Fixed so serialized instances stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 3555013411764235556L;

	/**
	 * Strings start empty and numbers at 0, so any field that init does not set keeps these
	 * defaults.
	 */
	private String	mUrl = "";
	private String	mFormat = "";
	
	private String	mAlbum = "";
	private String	mArtist = "";
	private String	mTitle = "";

	private String mAlbumArtUrl = "";

	private int mSamplingrate = 0;
	private int mBit = 0;
	private int mBitRate = 0;
	private long mFileSize = 0;
	private long mTimeLength = 0;
	private int mFavorite = 0;
	private int mFormatType = 0;

	private boolean mStreaming = false;

	/**
	 * 初期化
	 */
	public MusicInfo() {
		super();
	}

	public MusicInfo(final Context context, final File file) throws IOException {
		super();

		init(context, file, null, false);
	}

	public MusicInfo(final Context context, final File file, Music metaData) throws IOException {
		super();

		init(context, file, metaData, false);
	}

	public MusicInfo(final Context context, final File file, Music metaData, boolean cacheMode) throws IOException {
		super();

		init(context, file, metaData, cacheMode);
	}

	/**
	 * metaData must not be null, because the file is built from its URL before init runs.
	 */
	public MusicInfo(final Context context, Music metaData, boolean cacheMode) throws IOException {
		super();

		init(context, new File(metaData.getUrl()), metaData, cacheMode);
	}

	private void init(final Context context, final File file, Music metaData, boolean cacheMode) throws IOException {
		if(null != metaData) {
			// A remote track keeps the URL from the record, while a local one uses the absolute
			// path of the given file.
			if (!metaData.isLocalFile()) {
				setUrl(metaData.getUrl());
			} else {
				setUrl(file.getAbsolutePath());
			}

			setFormat(FormatType.getFormat(metaData.getFormatType()));
			setFileSize(metaData.getSize());

			setAlbum(metaData.getAlbum());
			setArtist(metaData.getSinger());
			setTitle(metaData.getTitle());

			setTimeLength(metaData.getTime());

			setFavorite(metaData.getFavorite());

			setFormatType(metaData.getFormatType());

			// Album art comes first from the thumbnail cache, then from the streaming image URL,
			// and otherwise is the empty string.
			String cache = getAlbumArt(context, metaData, cacheMode);
			if (null != cache) {
				setAlbumArtUrl(cache);
			} else if (metaData.isStreamingService()) {
				setAlbumArtUrl(metaData.getStreamingServiceImageUrl());
			} else {
				setAlbumArtUrl("");
			}

			setSamplingrate(metaData.getSamplingrate());
			setBit(metaData.getBit());

			// Tracks from Apple Music or from any streaming service are both marked as streaming.
			if (metaData.isAppleMusic() || metaData.isStreamingService()) {
				setStreaming(true);
			} else {
				setStreaming(false);
			}

			setAlbumUrl(metaData.getAlbumUrl());
			setTrackIndex(metaData.getTrackIndex());
		} else {
			setUrl(file.getAbsolutePath());

			// With no record and a file that does not exist, only the URL is set and all other
			// fields keep their defaults.
			if (file.exists()) {
				final AudioHeader audioHeader = AudioHeader.readHeader(context, file, false);

				setFormat(FormatType.getFormat(audioHeader.getAudioFormat()));
				setFormatType(audioHeader.getAudioFormat());
				setSamplingrate(audioHeader.getSamplingrate());
				// A bit count of 0 from the header is stored as 16.
				setBit((audioHeader.getBitCount() != 0) ? audioHeader.getBitCount() : 16);
				// Integer division, so 320500 becomes 320.
				setBitRate(audioHeader.getBitRate() / 1000);
			}
		}
	}

	public String getAlbum() {
		return mAlbum;
	}

	/**
	 * Returns the absolute path of the album's thumbnail cache file, creating it from the bitmap
	 * embedded at the track URL if needed, or null when neither works. In cacheMode it returns
	 * null as soon as the cache file is missing, without extracting a bitmap and without marking
	 * the album.
	 */
	public String getAlbumArt(Context context, Music metaData, boolean cacheMode) {
		String albumId = String.valueOf(metaData.getAlbum_id());
		File albumArt = ThumbnailCacheManager.getInstance().getCacheFile(context, albumId, 2, false);
		if(albumArt.exists()) {
			return albumArt.getAbsolutePath();
		} else {
			if (cacheMode) {
				return null;
			}

			String urlStr = metaData.getUrl();

			boolean create= false;
			if (urlStr != null) {
				final Bitmap bitmap = AudioFileUtil.getMetadataBitmap(urlStr);
				if(null != bitmap) {
					Drawable tmp = ThumbnailCacheManager.getInstance().createThumbnailCache(context, bitmap, 2, albumId);
					if(tmp != null) {
						create = true;
					}
				}
			}

			if(create) {
				// The cache file is looked up again after a thumbnail was created, now passing
				// true instead of false.
				albumArt = ThumbnailCacheManager.getInstance().getCacheFile(context, albumId, 2, true);
				if(albumArt.exists()) {
					return albumArt.getAbsolutePath();
				}
			}
		}

		// Reached only when no thumbnail could be found or created; the album id is recorded with
		// addNoThumbnail.
		ThumbnailCacheManager.getInstance().addNoThumbnail(albumId);
		return null;
	}

	public String getAlbumArtUrl() {
		return mAlbumArtUrl;
	}

	public String getAlbumUrl() {
		return mAlbumUrl;
	}

	public String getArtist() {
		return mArtist;
	}

	public int getBit() {
		return mBit;
	}

	public int getBitRate() {
		return mBitRate;
	}

	public String getBitString() {
		// For example 24 gives "24bit".
		return mBit + "bit";
	}

	/**
	 * @return the favorite
	 */
	public int getFavorite() {
		return mFavorite;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public String getFileSizeString(Context context) {
		// A size of 0 means unknown and shows the localized unknown label.
		if(mFileSize == 0) {
			return context.getString(R.string.label_unknown);
		} else {
			return StringUtil.getMvalue(mFileSize);
		}
	}

	public String getFormat() {
		return mFormat;
	}

	public int getFormatType() {
		return mFormatType;
	}

	public int getSamplingrate() {
		return mSamplingrate;
	}

	public String getSamplingrateString() {
		return AudioFileUtil.getSamplingrateString(mSamplingrate);
	}

	public long getTimeLength() {
		return mTimeLength;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getTrackIndex() {
		return mTrackIndex;
	}

	public String getUrl() {
		return mUrl;
	}

	public boolean isStreaming() {
		return mStreaming;
	}

	public void setAlbum(String album) {
		mAlbum = album;
	}

	public void setAlbumArtUrl(String albumArt) {
		mAlbumArtUrl = albumArt;
	}

	public void setAlbumUrl(String albumUrl) {
		mAlbumUrl = albumUrl;
	}

	public void setArtist(String artist) {
		mArtist = artist;
	}

	public void setBit(int bit) {
		mBit = bit;
	}

	public void setBitRate(int bitRate) {
		mBitRate = bitRate;
	}

	/**
	 * @param favorite
	 *            the favorite to set
	 */
	public void setFavorite(int favorite) {
		mFavorite = favorite;
	}

	public void setFileSize(long fileSize) {
		mFileSize = fileSize;
	}

	public void setFormat(String format) {
		mFormat = format;
	}

	public void setFormatType(int formatType) {
		mFormatType = formatType;
	}

	public void setSamplingrate(int samplingrate) {
		mSamplingrate = samplingrate;
	}

	public void setStreaming(boolean streaming) {
		mStreaming = streaming;
	}

	public void setTimeLength(long timeLength) {
		mTimeLength = timeLength;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTrackIndex(int trackIndex) {
		mTrackIndex = trackIndex;
	}

	public void setUrl(String url) {
		mUrl = url;
	}
	
	/**
	 * Set from the Music record in init; null and -1 remain when the object is built from a file
	 * alone.
	 */
	private String mAlbumUrl = null;
	private int mTrackIndex = -1;
}
