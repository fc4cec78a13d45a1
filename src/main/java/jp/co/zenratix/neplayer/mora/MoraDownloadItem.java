package jp.co.zenratix.neplayer.mora;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ダウンロードするアイテム<br>
 */
public class MoraDownloadItem implements Parcelable {
	/** ファイルID */
	private String mPurchaseId;
	/** 曲番 */
	private int mTrackNo;
	/** URL */
	private String mFileUrl;
	/** アルバムアーティスト名 */
	private String mAlbumArtist;
	/** アルバムタイトル */
	private String mAlbum;
	/** 曲タイトル */
	private String mTitle;
	/** ストアタイプ */
	private int mStoreType;
	/** 音声フォーマット */
	private int mFormat = 0;
	/** アルバムトラック番号 */
	private String mAlbumTrackNo = "";

	/**
	 * The read order must match writeToParcel exactly. Album comes before albumArtist on both
	 * sides, unlike the field order. Changing one side alone shifts every later value.
	 */
	private MoraDownloadItem(Parcel source) {
		// Parcelableからの復元
		mPurchaseId = source.readString();
		mTrackNo = source.readInt();
		mFileUrl = source.readString();
		mStoreType = source.readInt();
		mAlbum = source.readString();
		mAlbumArtist = source.readString();
		mTitle = source.readString();
		mFormat = source.readInt();
		mAlbumTrackNo = source.readString();
	}

	/**
	 * コンストラクタ
	 * @param purchaseId ファイルID
	 * @param trackNo 曲番
	 * @param url URL
	 * @param storeType ストアタイプ
	 */
	public MoraDownloadItem(String purchaseId, int trackNo, String url, int storeType) {
		// The text fields start as empty strings rather than null, and the format stays 0.
		mPurchaseId = purchaseId;
		mTrackNo = trackNo;
		mFileUrl = url;
		mStoreType = storeType;
		mAlbumArtist = "";
		mAlbum = "";
		mTitle = "";
		mAlbumTrackNo = "";
	}

	/**
	 * コンストラクタ
	 * @param purchaseId ファイルID
	 * @param trackNo 曲番
	 * @param url URL
	 * @param artist アルバムアーティスト名
	 * @param album アルバムタイトル
	 * @param title 曲タイトル
	 * @param storeType ストアタイプ
	 * @param format 音声フォーマット
	 * @param albumTrackNo アルバムトラック番号
	 */
	public MoraDownloadItem(String purchaseId, int trackNo, String url,
			String artist, String album, String title, int storeType, int format, String albumTrackNo) {
		// Arguments are stored as given, so nulls pass through. writeString and readString carry
		// null unchanged.
		mPurchaseId = purchaseId;
		mTrackNo = trackNo;
		mFileUrl = url;
		mAlbumArtist = artist;
		mAlbum = album;
		mTitle = title;
		mStoreType = storeType;
		mFormat = format;
		mAlbumTrackNo = albumTrackNo;
	}

	/**
	 * ファイルIDを返します。
	 * @return ファイルID
	 */
	public String getPurchaseId() {
		return mPurchaseId;
	}

	/**
	 * 曲番を返します。
	 * @return 曲番
	 */
	public int getTrackNo() {
		return mTrackNo;
	}

	/**
	 * ファイルIDを設定します。
	 * @param purchaseId ファイルID
	 */
	public void setPurchaseId(String purchaseId) {
		this.mPurchaseId = purchaseId;
	}

	/**
	 * 曲番を設定します。
	 * @param trackNo 曲番
	 */
	public void setTrackNo(int trackNo) {
		this.mTrackNo = trackNo;
	}

	/**
	 * URLを返します。
	 * @return URL
	 */
	public String getFileUrl() {
		return mFileUrl;
	}

	/**
	 * URLを設定します。
	 * @param mFileUrl URL
	 */
	public void setFileUrl(String mFileUrl) {
		this.mFileUrl = mFileUrl;
	}

	/**
	 * アルバムアーティスト名を返します。
	 * @return アルバムアーティスト名
	 */
	public String getAlbumArtist() {
		return mAlbumArtist;
	}

	/**
	 * アルバムタイトルを返します。
	 * @return アルバムタイトル
	 */
	public String getAlbum() {
		return mAlbum;
	}

	/**
	 * 曲タイトルを返します。
	 * @return 曲タイトル
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * アルバムトラック番号を返します。
	 * @return アルバムトラック番号
	 */
	public String getAlbumTrackNo() {
		return mAlbumTrackNo;
	}

	/**
	 * 音声フォーマットを返します。
	 * @return 音声フォーマット
	 */
	public int getFormat() {
		return mFormat;
	}

	/**
	 * アルバムアーティスト名を設定します。
	 * @param mAlbumArtist アルバムアーティスト名
	 */
	public void setAlbumArtist(String mAlbumArtist) {
		this.mAlbumArtist = mAlbumArtist;
	}

	/**
	 * アルバムタイトルを設定します。
	 * @param mAlbum アルバムタイトル
	 */
	public void setAlbum(String mAlbum) {
		this.mAlbum = mAlbum;
	}

	/**
	 * 曲タイトルを設定します。
	 * @param mTitle 曲タイトル
	 */
	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	/**
	 * アルバムトラック番号を設定します。
	 * @param mAlbumTrackNo アルバムトラック番号
	 */
	public void setAlbumTrackNo(String mAlbumTrackNo) {
		this.mAlbumTrackNo = mAlbumTrackNo;
	}

	/**
	 * 音声フォーマットを設定します。
	 * @param mFormat 音声フォーマット
	 */
	public void setFormat(int mFormat) {
		this.mFormat = mFormat;
	}

	/**
	 * ストアタイプを返します。
	 * @return ストアタイプ
	 */
	public int getStoreType() {
		return mStoreType;
	}

	/**
	 * ストアタイプを設定します。
	 * @param mStoreType ストアタイプ
	 */
	public void setStoreType(int mStoreType) {
		this.mStoreType = mStoreType;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Nine values are written in this order: purchaseId, trackNo, url, storeType, album,
		// albumArtist, title, format, albumTrackNo. Adding a field means adding it at the same
		// position in the Parcel constructor.
		dest.writeString(mPurchaseId);
		dest.writeInt(mTrackNo);
		dest.writeString(mFileUrl);
		dest.writeInt(mStoreType);
		dest.writeString(mAlbum);
		dest.writeString(mAlbumArtist);
		dest.writeString(mTitle);
		dest.writeInt(mFormat);
		dest.writeString(mAlbumTrackNo);
	}

	/**
	 * Parcelable作成機
	 */
	public static final Creator<MoraDownloadItem> CREATOR = new Creator<MoraDownloadItem>(){

		@Override
		public MoraDownloadItem createFromParcel(Parcel source) {
			return new MoraDownloadItem(source);
		}

		@Override
		public MoraDownloadItem[] newArray(int size) {
			return new MoraDownloadItem[size];
		}
	};
}
