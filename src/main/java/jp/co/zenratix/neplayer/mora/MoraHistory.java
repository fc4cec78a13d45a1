/*
 * Holds one purchase-history entry, either an album (album flag set) or a single track, with its
 * display metadata and download status, and is Serializable so it can be stored or passed whole.
 * The history adapter reads one per row. canDownload and existsDownloadedFile combine the stored
 * download state with a file-system check, so an entry marked downloaded whose file has been
 * deleted is offered for download again.
 */
package jp.co.zenratix.neplayer.mora;

import java.io.File;
import java.io.Serializable;

public class MoraHistory implements Serializable {
	/**
	 * Fixed so serialized instances keep loading after compatible field changes; renaming or
	 * removing a field drops its stored value when an old instance is read.
	 */
	private static final long serialVersionUID = 6893767855698914649L;

	private boolean mAlbumFlg;
	private String mTitle;
	private String mArtist;
	private String mArtistKana;
	private String mThumbnailURL;
	private int mTrackNo;
	private int mSamplingrate;
	private int mBit;
	private String mDate;
	private int mFormat;
	private String mDownloadedFile;
	/**
	 * 0 downloadable, 1 waiting, 2 downloading, 3 downloaded, as the adapter's switch labels them;
	 * only 0 and 3 are interpreted in this class.
	 */
	private int mDownloadState;
	private int mDownloadProgress;
	private int mStoreType;
	private String mExtra1;
	private String mExtra2;
	private String mExtra3;
	private String mExtra4;
	private String mPurchaseId;
	
	/**
	 * Albums are never downloadable as a whole. For a track, state 0 returns true, and state 3
	 * returns true only when its file is missing: state 3 with a deleted file becomes 0 and yields
	 * true, while states 1 and 2 yield false.
	 */
	public boolean canDownload() {
		if (isAlbumFlg()) {
			return false;
		}
		
		int state = getDownloadState();
		// a downloaded entry whose file is gone can be downloaded again
		if (state == 3) {
			if (!existsDownloadedFile()) {
				state = 0;
			}
		}
		
		return (state == 0);
	}
	
	/**
	 * Each check short-circuits, so the disk is touched only for state 3 with a non-null path.
	 */
	public boolean existsDownloadedFile() {
		return (getDownloadState() == 3
				&& getDownloadedFile() != null
				&& new File(getDownloadedFile()).exists());
	}


	public String getArtist() {
		return mArtist;
	}
	public String getArtistKana() {
		return mArtistKana;
	}
	public int getBit() {
		return mBit;
	}
	public String getDate() {
		return mDate;
	}
	public int getDownloadProgress() {
		return mDownloadProgress;
	}
	public int getDownloadState() {
		return mDownloadState;
	}
	public String getDownloadedFile() {
		return mDownloadedFile;
	}
	public String getExtra1() {
		return mExtra1;
	}
	public String getExtra2() {
		return mExtra2;
	}
	public String getExtra3() {
		return mExtra3;
	}
	public String getExtra4() {
		return mExtra4;
	}
	public int getFormat() {
		return mFormat;
	}
	public String getPurchaseId() {
		return mPurchaseId;
	}
	public int getSamplingrate() {
		return mSamplingrate;
	}
	public int getStoreType() {
		return mStoreType;
	}
	public String getThumbnailURL() {
		return mThumbnailURL;
	}
	public String getTitle() {
		return mTitle;
	}
	public int getTrackNo() {
		return mTrackNo;
	}
	public boolean isAlbumFlg() {
		return mAlbumFlg;
	}
	public void setAlbumFlg(boolean albumFlg) {
		this.mAlbumFlg = albumFlg;
	}
	public void setArtist(String artist) {
		this.mArtist = artist;
	}
	public void setArtistKana(String artistKana) {
		this.mArtistKana = artistKana;
	}
	public void setBit(int bit) {
		this.mBit = bit;
	}
	public void setDate(String date) {
		this.mDate = date;
	}
	public void setDownloadProgress(int downloadProgress) {
		this.mDownloadProgress = downloadProgress;
	}
	public void setDownloadState(int downloadState) {
		this.mDownloadState = downloadState;
	}
	public void setDownloadedFile(String downloadedFile) {
		this.mDownloadedFile = downloadedFile;
	}
	public void setExtra1(String extra1) {
		this.mExtra1 = extra1;
	}
	public void setExtra2(String extra2) {
		this.mExtra2 = extra2;
	}
	public void setExtra3(String extra3) {
		this.mExtra3 = extra3;
	}
	public void setExtra4(String extra4) {
		this.mExtra4 = extra4;
	}
	public void setFormat(int format) {
		this.mFormat = format;
	}
	public void setPurchaseId(String purchaseId) {
		this.mPurchaseId = purchaseId;
	}
	public void setSamplingrate(int samplingrate) {
		this.mSamplingrate = samplingrate;
	}
	public void setStoreType(int storeType) {
		this.mStoreType = storeType;
	}
	public void setThumbnailURL(String thumbnailURL) {
		this.mThumbnailURL = thumbnailURL;
	}
	public void setTitle(String title) {
		this.mTitle = title;
	}
	public void setTrackNo(int trackNo) {
		this.mTrackNo = trackNo;
	}

}
